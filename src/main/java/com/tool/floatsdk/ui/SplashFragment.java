/*
 * Shows a splash screen that blocks input, with the host app's name and icon and the creator's
 * name, ID and description taken from InitParams.user. The layout and its views are looked up by
 * resource name at runtime. setSplashProgress posts updates to the main thread for the progress
 * bar and its percentage text, and getSplashProgress reads the value back from the bar.
 */
package com.tool.floatsdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.entity.User;
import com.tool.floatsdk.utils.AppUtils;
import com.tool.floatsdk.utils.Utils;

public class SplashFragment extends Fragment implements View.OnTouchListener {

    public final String TAG = this.getClass().getSimpleName();

    private ProgressBar sdkProgressbar;

    private TextView tvProgress;

    private ImageView creatorIcon;
    private TextView creatorName;
    private TextView creatorID;
    private TextView creatorSign;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name instead of through R, so it must exist in the host app's
        // resources under that name.
        int layout = Utils.getIdentifier(getActivity(), "sdk_splash_view", "layout");
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onTouch always returns true, so every touch is consumed and nothing beneath the splash
        // reacts.
        view.setOnTouchListener(this);
        creatorIcon = Utils.findViewById(view, "sdk_creator_icon");
        creatorName = Utils.findViewById(view, "sdk_creator_name");
        creatorID = Utils.findViewById(view, "sdk_creator_id");
        creatorSign = Utils.findViewById(view, "sdk_creator_sign");

        ImageView gameIcon = Utils.findViewById(view, "sdk_app_icon");
        TextView gameName = Utils.findViewById(view, "sdk_app_name");

        tvProgress = Utils.findViewById(view, "tv_sdk_progress");
        sdkProgressbar = Utils.findViewById(view, "sdk_progressbar");

        gameName.setText(AppUtils.getAppName(getActivity()));
        gameIcon.setImageDrawable(AppUtils.getAppIcon(getActivity()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the creator views are already bound; with no user set they
        // keep their layout text.
        User user = InitParams.getInitParams().user;
        if (user != null) {
            creatorName.setText(user.name);
            creatorID.setText("ID:" + user.id);
            creatorSign.setText(user.desc);
        }
        int resId = Utils.getIdentifier(getActivity(), "float_sdk_user_icon", "drawable");
        // The icon is replaced only when the named drawable resolves to a positive id.
        if (resId > 0) {
            creatorIcon.setImageResource(resId);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void setSplashProgress(int progress) {
        // Posted to the main looper so callers on any thread can report progress; for example, 42
        // sets the bar to 42 and the text to "42%".
        handler.post(new Runnable() {
            @Override
            public void run() {
                sdkProgressbar.setProgress(progress);
                tvProgress.setText(progress + "%");
            }
        });
    }

    public int getSplashProgress() {
        // Reads the bar directly, so an update still waiting in the handler is not yet reflected;
        // valid only after onViewCreated has bound the bar.
        return sdkProgressbar.getProgress();
    }

}
