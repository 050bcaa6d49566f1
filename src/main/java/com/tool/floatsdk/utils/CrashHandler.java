/*
 * Installs one shared instance as the process-wide default uncaught exception handler. It
 * remembers the handler it replaced, so a crash is first logged with the stored context's package
 * name and then still reaches that handler.
 */
package com.tool.floatsdk.utils;

import android.content.Context;
import android.util.Log;

import com.tool.floatsdk.SDK;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    /**
     * Set by init; each later init call replaces it.
     */
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // A second init must not chain the handler to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // If no handler was installed before, this stays null and the crash is only logged.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(SDK.TAG, "uncaughtException in " + t.getName() + " of " + context.getPackageName(), e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
