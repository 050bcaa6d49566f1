/*
 * Provides the game-facing entry point of a floating-button SDK as one lazily created instance.
 * init reads the game's configuration from the Activity and copies game, user and account values
 * into the shared InitParams. It installs the crash handler and asks for READ_PHONE_STATE; the
 * permission callback then fills the device fields, starts SDKAPI and reports success. The
 * FromGameListener calls either reach the float fragment, which is held weakly, or store sound and
 * music settings through DataUtils; the settings are ignored until init has set the context.
 * showSplashView and removeSplashView together keep the splash on screen for at least three
 * seconds.
 */
package com.tool.floatsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tool.floatsdk.api.SDKAPI;
import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.entity.TopicGameConfig;
import com.tool.floatsdk.entity.User;
import com.tool.floatsdk.listener.FromGameListener;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.OnGameListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.PermissionFragment;
import com.tool.floatsdk.ui.RankDialog;
import com.tool.floatsdk.utils.ConfigUtils;
import com.tool.floatsdk.utils.CrashHandler;
import com.tool.floatsdk.utils.DataUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class SDK implements FromGameListener {

    /**
     * Created on first getInstance call and shared process-wide.
     */
    private static SDK sdk;
    /**
     * Application context taken in init, so it never pins an Activity; stays null until init runs.
     */
    private Context context;
    /**
     * Parsed by ConfigUtils at the start of init; getConfig reads it, so it must be assigned
     * before getConfig is called.
     */
    public static JSONObject toolConfig;
    public static String access_token = "";
    public static int jumpMapping = 0;

    /**
     * Weak so the SDK does not keep a removed fragment alive; a null reference or a cleared
     * referent both mean addFloat will add a fresh fragment.
     */
    private WeakReference<FloatFragment> reference;

    private OnGameListener listener;

    public static String TAG = "Float_SDK";

    // 用户协议的Url
    public static String protocolUrl = "";
    /**
     * Outcome of the READ_PHONE_STATE request; reads as false until the permission callback has
     * run.
     */
    private static boolean isGrant = false;

    private Handler handler;

    /**
     * Set by showSplashView; removeSplashView subtracts it from the current time to get the
     * elapsed display time.
     */
    private long startTime;

    // 启动界面最小时间
    private static final long minTime = 3000;

    private SDK() {
    }

    public static SDK getInstance() {
        if (sdk == null) {
            sdk = new SDK();
            // Bound to the main looper so the delayed splash removal runs on the UI thread
            // whatever thread calls removeSplashView.
            sdk.handler = new Handler(Looper.getMainLooper());
        }
        return sdk;
    }

    public void init(final Activity activity, final InitListener listener) {
        Log.i(TAG, "init: start...");
        Log.i(TAG, "version : 1.0.14");
        context = activity.getApplicationContext();
        // 获取游戏传过来的参数
        toolConfig = ConfigUtils.getConfigData(activity);
        // getConfig both returns the game config and writes user, appid, campaign_id,
        // package_version, appkey and host into InitParams, all from toolConfig set just above.
        InitParams.getInitParams().config = getConfig(activity);
        // 注册Android异常捕获回调
        CrashHandler.getInstance().init(context);
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_PHONE_STATE);
        PermissionFragment.requestPermission(activity, list, new PermissionFragment.PermissionResultListener() {
            @Override
            public void onPermissionResult(boolean ret) {
                // Static, so getReadPhoneState reports it to any caller after init.
                isGrant = ret;
                Log.i(TAG, "init: isGrant..." + isGrant);
                // Device fields are filled only now, after the permission answer, so SDKAPI.init
                // gets the complete parameters; initSuccess is reported even when the permission
                // was refused.
                InitParams.init(activity, ret);
                SDKAPI.init(activity, InitParams.getInitParams(), listener);
                listener.initSuccess();
            }
        });
    }

    // 获取游戏的配置参数
    private TopicGameConfig getConfig(Activity activity) {

        TopicGameConfig config = new TopicGameConfig();
        config.gameId = toolConfig.optString("gameId");
        config.gameName = toolConfig.optString("gameName");
        config.gameIcon = toolConfig.optString("gameIcon");
        config.skinId = toolConfig.optString("skinId");
        config.gameUrl = toolConfig.optString("gameUrl");

        // 从配置读取用户的名字/id/描述
        InitParams.getInitParams().user = new User();
        InitParams.getInitParams().user.name = toolConfig.optString("userName");
        InitParams.getInitParams().user.id = toolConfig.optString("userId");
        InitParams.getInitParams().user.desc = toolConfig.optString("userDesc");

        // 从配置读取包版本/渠道id/游戏包id/appkey/host
        InitParams.getInitParams().package_version = toolConfig.optString("buildTime");
        InitParams.getInitParams().campaign_id = toolConfig.optString("agent");
        InitParams.getInitParams().appid = toolConfig.optString("appId");
        InitParams.appkey = toolConfig.optString("appkey");
        String host = toolConfig.optString("host");
        // An empty or absent "host" entry keeps InitParams' default host.
        if (!TextUtils.isEmpty(host)) {
            InitParams.host = host;
        }
        return config;
    }

    @Override
    public void setPlayState(boolean play) {
        // Calls before addFloat, after removeFloat, or after the fragment was collected are
        // silently dropped.
        if (reference == null) {
            return;
        }
        FloatFragment floatFragment = reference.get();
        if (floatFragment == null) {
            return;
        }
        floatFragment.setPlayState(play);
    }

    /**
     * 设置是否开启音效
     * @param isOpen
     */
    @Override
    public void setSoundEffects(boolean isOpen) {
        if (context == null) {
            return;
        }
        // Needs init to have run; before that the setting is not stored.
        DataUtils.saveSoundEffect(context, isOpen);
    }

    /**
     * 设置是否开启背景音乐
     * @param isOpen
     */
    @Override
    public void setBackgroundMusic(boolean isOpen) {
        if (context == null) {
            return;
        }
        DataUtils.saveMusic(context, isOpen);
    }

    @Override
    public void setRevive(boolean revive) {
    }

    /**
     * 添加浮动按钮View
     * @param activity
     */
    @Override
    public void addFloat(Activity activity) {
        // Only one float fragment is added while the previous one is still reachable; repeated
        // calls are no-ops.
        if (reference != null) {
            FloatFragment f = reference.get();
            if (f != null) {
                return;
            }
        }
        FloatFragment floatFragment = (FloatFragment) Fragment.instantiate(activity, FloatFragment.class.getName());
        reference = new WeakReference<>(floatFragment);
        // Added over android.R.id.content, the Activity's content root, so the button overlays the
        // game view.
        activity.getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, floatFragment)
                .commit();
    }

    /**
     * 移除浮动按钮View
     * @param activity
     */
    @Override
    public void removeFloat(Activity activity) {
        if (reference != null) {
            FloatFragment floatFragment = reference.get();
            // If the fragment was already collected, the stale reference is left in place;
            // addFloat treats it as absent.
            if (floatFragment == null) {
                return;
            }
            activity.getFragmentManager().beginTransaction()
                    .remove(floatFragment)
                    .commit();
            // Clearing the reference lets a later addFloat add a new fragment.
            reference = null;
        }
    }

    /**
     * 设置该方法通知SDK回调OnGameListener里面的函数
     * @param listener
     */
    public void setGameListener(OnGameListener listener) {
        this.listener = listener;
    }

    // 得到SDK里面的OnGameListener对象
    public OnGameListener getGameListener() {
        return listener;
    }

    public boolean getReadPhoneState() {
        return isGrant;
    }

    /**
     * 提交排行榜信息
     * @param activity
     * @param score
     * @param ranking_list_id
     * @param listener
     */
    public void submitRankInfo(final Activity activity, final String score, final String ranking_list_id, final RankSubmitListener listener) {
        // When DataUtils' flag is set the score goes straight to SDKAPI; otherwise a RankDialog
        // that cannot be dismissed by back or outside touch is shown first, and the submission
        // happens only from its click listener.
        if (DataUtils.getRankAskAgain(activity)) {
            SDKAPI.submitRankInfo(activity, score, ranking_list_id, listener);
        } else {
            RankDialog dialog = new RankDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKAPI.submitRankInfo(activity, score, ranking_list_id, listener);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 显示启动图界面
     * @param activity
     */
    public void showSplashView(Activity activity) {
        SDKAPI.showSplashView(activity);
        startTime = System.currentTimeMillis();
        Log.i(TAG, "showSplashView startTime = " + startTime);
    }

    /**
     * 移除启动图界面
     * @param activity
     */
    public void removeSplashView(final Activity activity) {
        // Example: splash shown at 10000 ms and removal requested at 11200 ms gives costTime 1200,
        // so the delay below is 1800 ms.
        long costTime = System.currentTimeMillis() - startTime;
        Log.i(TAG, "removeSplashView time = " + costTime);
        // Strictly greater, so exactly 3000 ms takes the delayed path with a delay of 0.
        if (costTime > minTime) {
            SDKAPI.removeSplashView(activity);
            Log.i(TAG, "removeSplashView");
            return;
        }
        final long delay = minTime - costTime;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the delay the splash is removed only if progress has reached 100;
                // otherwise this call leaves it on screen.
                if (SDKAPI.getSplashProgress() == 100) {
                    SDKAPI.removeSplashView(activity);
                }
            }
        }, delay);
        Log.i(TAG, "removeSplashView postDelayed = " + delay);
    }

    /**
     * 设置加载进度
     * @param progress
     */
    public void setSplashProgress(int progress) {
        SDKAPI.setSplashProgress(progress);
    }

}
