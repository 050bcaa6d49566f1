/*
 * Shows the host app's sdk_float_view layout as a floating button over the game, and a tap adds a
 * StatementFragment over the activity's content. The play field keeps the last play state, so a
 * state set before the view exists is applied in onViewCreated. While play is true the whole view
 * is hidden.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tool.floatsdk.utils.Utils;

/**
 * Floating button over the game's content. A tap opens the statement page.
 */
public class FloatFragment extends Fragment {

    private boolean play;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name in the host package; a missing name gives 0, which inflate
        // cannot load.
        int layout = Utils.getIdentifier(getActivity(), "sdk_float_view", "layout");
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utils.findViewById(view, "sdk_float_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap adds another StatementFragment on top; nothing here removes an earlier
                // one.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, Fragment.instantiate(getActivity(), StatementFragment.class.getName()))
                        .commit();
            }
        });
        // A state set before the view existed is applied now.
        setPlayState(play);
    }

    /**
     * The float is hidden while the game plays.
     */
    public void setPlayState(boolean play) {
        this.play = play;
        View view = getView();
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden float also takes no layout space.
            view.setVisibility(play ? View.GONE : View.VISIBLE);
        }
    }
}
