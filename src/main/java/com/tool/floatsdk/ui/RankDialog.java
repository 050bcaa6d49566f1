/*
 * Inflates the host's sdk_rank_dialog layout by name and finds its checkbox and two buttons by id
 * name.
 */
package com.tool.floatsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.Utils;

/**
 * Asks before a score is submitted. Confirm saves the "don't ask again" tick and calls the
 * listener; cancel only closes the dialog.
 */
public class RankDialog extends Dialog {

    public RankDialog(final Activity activity, final View.OnClickListener listener) {
        super(activity);
        // Inflated with no parent, since the dialog supplies its own window.
        View view = LayoutInflater.from(activity).inflate(Utils.getIdentifier(activity, "sdk_rank_dialog", "layout"), null);
        setContentView(view);
        final CheckBox askAgain = Utils.findViewById(view, "sdk_rank_ask_again");
        Utils.findViewById(view, "sdk_rank_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the tick state either way: a ticked box saves true, and confirming without
                // it saves false, so the dialog keeps being shown.
                DataUtils.saveRankAskAgain(activity, askAgain.isChecked());
                dismiss();
                // Runs after dismiss, so the caller's listener sees the dialog already closed.
                listener.onClick(v);
            }
        });
        Utils.findViewById(view, "sdk_rank_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
