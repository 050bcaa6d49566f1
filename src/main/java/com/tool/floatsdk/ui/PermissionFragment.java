/*
 * Requests a list of runtime permissions through a headless, retained fragment and reports one
 * combined boolean. requestPermission checks each permission first and answers synchronously when
 * all are granted. Otherwise it adds the fragment, whose onCreate starts the system request;
 * onRequestPermissionsResult then removes the fragment and calls the listener.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Headless fragment that asks for runtime permissions and removes itself once answered.
 */
public class PermissionFragment extends Fragment {

    /**
     * Each fragment makes one request only, so the result's requestCode is not checked.
     */
    private static final int REQUEST_CODE = 1;

    private ArrayList<String> permissions;
    private PermissionResultListener listener;

    public interface PermissionResultListener {
        void onPermissionResult(boolean ret);
    }

    /**
     * Answers at once when every permission is granted already.
     */
    public static void requestPermission(Activity activity, ArrayList<String> permissions, PermissionResultListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= still checks every permission; one denied entry makes the answer false, and an
            // empty list counts as granted.
            granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionResult(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.listener = listener;
        // Retained, so a configuration change keeps this instance with its listener and permission
        // list, which are held only in fields and not in arguments.
        fragment.setRetainInstance(true);
        // Added with a tag and no container, since the fragment has no view.
        activity.getFragmentManager()
                .beginTransaction()
                .add(fragment, PermissionFragment.class.getName())
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance gets onCreate only once, so the request is not repeated after
        // rotation.
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android gives empty arrays when the request is interrupted, and that case counts as
        // refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The fragment removes itself before the listener runs, and the listener is always called,
        // with false if anything was denied.
        getFragmentManager().beginTransaction().remove(this).commit();
        listener.onPermissionResult(granted);
    }
}
