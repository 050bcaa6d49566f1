/*
 * Holds the device, app and game parameters that SDK.init passes to SDKAPI.init, as one
 * process-wide instance. The instance is filled in two stages: SDK.getConfig sets appid,
 * campaign_id, package_version, user, config and the static appkey and host, and init then reads
 * the package name, device identifiers, network, versions and screen size. IMEI and operator are
 * read only when the phone-state permission was granted. The uuid is derived from the IMEI when
 * one is available; otherwise a random one is generated once and kept through DataUtils.
 */
package com.tool.floatsdk.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tool.floatsdk.utils.DataUtils;
import com.tool.floatsdk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class InitParams {

    private static final String TAG = InitParams.class.getSimpleName();

    /**
     * Created eagerly; getInitParams always returns this same instance, and fields are changed in
     * place.
     */
    private static InitParams initParams = new InitParams();

    // 游戏包id
    public String appid;
    // 渠道id
    public String campaign_id;
    // 版本号名称
    public String sdk_version;
    // 应用版本时间
    public String package_version;
    // 游戏版本号
    public String game_version;
    // 游戏包名
    public String package_name;
    // 设备类型(固定为1)
    public final int device = 1;
    // 设备唯一标识(imei不为空则用imei生成,否则随机生成)
    public String uuid;
    // Android Id
    public String android_id;
    // IMEI
    public String imei;
    // 生产商(手机品牌)
    public final String manufacturer = Build.MANUFACTURER;
    // 系统版本
    public final String version = Build.VERSION.RELEASE;
    // 机型
    public String device_type;
    // 网络状态
    public String network;
    // 设备分辨率
    public String resolution;
    // 运营商
    public String operator;
    // 游戏内版本号(游戏版本号)
    public int innerVersion;

    public static String host = "https://api.example/";

    public TopicGameConfig config;

    public static String appkey;

    public User user;

    public static void init(Context context, boolean isGrant) {
        initParams.package_name = context.getPackageName();
        if (isGrant) {
            // Without the permission, imei and operator stay null, which sends uuid to the
            // stored-value path below.
            initParams.imei = getIMEI(context);
            initParams.operator =  NetworkUtils.getOperator(context);
        }
        initParams.android_id = getAndroidId(context);
        try {
            // URL-encodes the model name, so "Pixel 3" becomes "Pixel+3"; if encoding fails,
            // device_type stays null.
            initParams.device_type = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(initParams.imei)) {
            // nameUUIDFromBytes is deterministic, so the same IMEI always yields the same uuid,
            // even across reinstalls.
            initParams.uuid = UUID.nameUUIDFromBytes(initParams.imei.getBytes()).toString();
        } else {
            String uuid = DataUtils.getUUID(context);
            // The first run without an IMEI generates and saves a random uuid; later runs reuse
            // the saved one.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                DataUtils.saveUUID(context, uuid);
            }
            initParams.uuid = uuid;
        }
        initParams.network = NetworkUtils.getNetworkState(context);
        initParams.innerVersion = getAppVersion(context);
        // Both sdk_version and game_version take the host app's versionName.
        initParams.sdk_version = getAppVersionName(context);
        initParams.game_version = getAppVersionName(context);
        int[] size = DataUtils.getScreenSize(context);
        // Joined as the two values from getScreenSize, e.g. {1080, 1920} gives "1080*1920".
        initParams.resolution = size[0] + "*" + size[1];
        Log.i(TAG, initParams.toString());
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // Above Android 9 (API 28) this returns null, so android_id is null there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return null;
        } else {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getIMEI(Context context) {
        // Same API cutoff as getAndroidId; above it imei is null even when the permission was
        // granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return null;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        }
    }

    private static int getAppVersion(@NonNull Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Falls back to 1 when the package lookup fails.
        return 1;
    }

    private static String getAppVersionName(@NonNull Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Falls back to an empty string when the package lookup fails.
        return "";
    }

    @NonNull
    public static InitParams getInitParams() {
        return initParams;
    }

    @NonNull
    @Override
    public String toString() {
        // Covers every instance field except user; the static appkey and host are not included.
        // Logged at the end of init.
        return "InitParams{" +
                "appid='" + appid + '\'' +
                ", campaign_id='" + campaign_id + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", package_version='" + package_version + '\'' +
                ", game_version='" + game_version + '\'' +
                ", package_name='" + package_name + '\'' +
                ", device=" + device +
                ", uuid='" + uuid + '\'' +
                ", android_id='" + android_id + '\'' +
                ", imei='" + imei + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", version='" + version + '\'' +
                ", device_type='" + device_type + '\'' +
                ", network='" + network + '\'' +
                ", resolution='" + resolution + '\'' +
                ", operator='" + operator + '\'' +
                ", innerVersion=" + innerVersion +
                ", config=" + config +
                '}';
    }
}
