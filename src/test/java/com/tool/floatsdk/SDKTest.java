/*
 * Drives the SDK through Robolectric the way a game would, against a GameServer started on a local
 * port. It checks what the game sees: listener answers in order, saved preferences, views found by
 * resource name and fragments on the activity. Server answers arrive on background threads and
 * reach the listeners only when the test idles the main looper, so the helpers poll with short
 * sleeps and idle calls. The test class is itself both the InitListener and the
 * RankSubmitListener, and it records each callback as a string in answers.
 */
package com.tool.floatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tool.floatsdk.entity.InitParams;
import com.tool.floatsdk.listener.InitListener;
import com.tool.floatsdk.listener.OnGameListener;
import com.tool.floatsdk.listener.RankSubmitListener;
import com.tool.floatsdk.ui.FloatFragment;
import com.tool.floatsdk.ui.PermissionFragment;
import com.tool.floatsdk.ui.ProtocolFragment;
import com.tool.floatsdk.ui.StatementFragment;
import com.tool.floatsdk.ui.StatementInterface;
import com.tool.floatsdk.utils.Utils;

import stubs.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part: the test apk ships tool_config.json with its host at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKTest implements InitListener, RankSubmitListener {

    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * tokens and best scores it holds carry across tests.
     */
    private static HttpServer server;
    private static String host;

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();
    private final SDK sdk = SDK.getInstance();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub.port system property must be set, because Integer.getInteger returns null when
        // it is missing and unboxing that fails; 0 lets the server pick a free port.
        server = GameServer.start(Integer.getInteger("stub.port"));
        // The bound port is read back, which matters when stub.port is 0.
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so fragments can attach and
        // views can be shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the main looper until the listeners have heard count answers.
     */
    private void awaitAnswers(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, and returns quietly on timeout; the
        // assertion that follows then reports the missing answers.
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            // Runs the callbacks that request threads have posted to the main looper so far.
            ShadowLooper.idleMainLooper();
        }
    }

    private void initWithToken() throws InterruptedException {
        // With READ_PHONE_STATE granted up front, init does not stop at the PermissionFragment
        // that the refusal test waits on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Cleared so the loop below can tell when init's answer has stored a new token.
        SDK.access_token = "";
        sdk.init(activity, this);
        // Waits up to about 5 seconds for a non-empty token; on timeout the test goes on and its
        // later assertions fail.
        for (int i = 0; i < 500 && SDK.access_token.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    public void initSuccess() {
        answers.add("init");
    }

    @Override
    public void submitSuccess() {
        answers.add("success");
    }

    @Override
    public void submitFail(String msg) {
        // The server's msg is kept so tests can assert the exact refusal.
        answers.add("fail: " + msg);
    }

    private <T extends View> T view(String name) {
        // Searches the whole activity by id name, so it finds views of every attached fragment,
        // and the splash tests use a null result to see that a view is gone.
        return activity.findViewById(Utils.getIdentifier(activity, name, "id"));
    }

    private String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    private void click(Dialog dialog, String name) {
        // Dialog views are not in the activity's hierarchy, so they are looked up on the dialog
        // itself.
        dialog.findViewById(Utils.getIdentifier(activity, name, "id")).performClick();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Compares exact classes, so asking for StatementFragment does not return a
        // ProtocolFragment even though it extends StatementFragment.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        // Null when no fragment of that exact class is attached.
        return null;
    }

    /**
     * Full init with the permission granted: values read from tool_config.json, the host, the
     * stored token and the game listener.
     */
    @Test
    public void initReportsDeviceAndStoresToken() throws Exception {
        OnGameListener gameListener = new OnGameListener() {
        };
        // Set before init to show that init leaves the game listener in place.
        sdk.setGameListener(gameListener);
        initWithToken();

        // These values come from the test app's tool_config.json.
        InitParams params = InitParams.getInitParams();
        assertEquals("app-1001", params.appid);
        assertEquals("1001", params.config.gameId);
        assertEquals("Maker", params.user.name);
        assertEquals(host, InitParams.host);
        // True because initWithToken granted READ_PHONE_STATE.
        assertTrue(sdk.getReadPhoneState());
        assertEquals(List.of("init"), answers);
        assertFalse(SDK.access_token.isEmpty());
        assertSame(gameListener, sdk.getGameListener());
    }

    /**
     * Without the permission, init waits on the PermissionFragment, and a refusal still lets init
     * complete.
     */
    @Test
    public void initGoesOnWhenPermissionIsRefused() {
        sdk.init(activity, this);
        // Runs the pending commit so the PermissionFragment is attached and can be found.
        ShadowLooper.idleMainLooper();
        PermissionFragment asking = fragment(PermissionFragment.class);
        // No initSuccess yet, because init is still waiting for the permission answer.
        assertTrue(answers.isEmpty());

        // Calls the result method directly to play the system's refusal; 1 matches the fragment's
        // REQUEST_CODE, which it does not check anyway.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertFalse(sdk.getReadPhoneState());
        // initSuccess is heard after a single idle, with no wait for a server answer.
        assertEquals(List.of("init"), answers);
        // The fragment removed itself after answering.
        assertNull(fragment(PermissionFragment.class));
    }

    /**
     * setSoundEffects and setBackgroundMusic write through to the float_sdk preferences.
     */
    @Test
    public void soundAndMusicAreSaved() throws Exception {
        initWithToken();
        sdk.setSoundEffects(false);
        sdk.setBackgroundMusic(true);
        SharedPreferences prefs = activity.getSharedPreferences("float_sdk", Context.MODE_PRIVATE);
        // Each default is the opposite of the expected value, so an assertion passes only if the
        // key was written.
        assertFalse(prefs.getBoolean("sound_effect", true));
        assertTrue(prefs.getBoolean("music", false));
    }

    /**
     * The handler installed by init logs the crash with its throwable and then hands it to the
     * handler that was the default before init.
     */
    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init, so init records this handler as the one to hand crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            initWithToken();
            RuntimeException crash = new RuntimeException("boom");
            // Called directly on this thread instead of letting a thread die, so the test keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SDK.TAG);
            // The crash's throwable is the last entry logged under SDK.TAG.
            assertSame(crash, logs.get(logs.size() - 1).throwable);
        } finally {
            // Puts back the runner's own handler, so later crashes no longer go into handedOn.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Repeated addFloat calls add only one float, and the float hides while the game is playing.
     */
    @Test
    public void floatIsAddedOnceAndFollowsPlayState() {
        sdk.addFloat(activity);
        sdk.addFloat(activity);
        // Called before the looper has run the add, so no float view exists yet at this point.
        sdk.setPlayState(true);
        ShadowLooper.idleMainLooper();
        // One fragment in all: the second addFloat added nothing.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertFalse(view("sdk_float_button").isShown());

        // Now that the view exists, the change shows at once without idling.
        sdk.setPlayState(false);
        assertTrue(view("sdk_float_button").isShown());

        sdk.removeFloat(activity);
        // Runs the remove commit.
        ShadowLooper.idleMainLooper();
        assertNull(fragment(FloatFragment.class));
    }

    /**
     * Tapping the float opens the statement page with its URL and JavaScript bridge; an empty
     * protocol URL opens nothing, and closeWebView removes the statement fragment.
     */
    @Test
    public void floatTapOpensStatementAndItsBridge() throws Exception {
        initWithToken();
        sdk.addFloat(activity);
        ShadowLooper.idleMainLooper();
        view("sdk_float_button").performClick();
        ShadowLooper.idleMainLooper();

        WebView statement = (WebView) fragment(StatementFragment.class).getView();
        // gameId 1001 from the config gives host plus statement?game_id=1001, the format built by
        // StatementFragment.getUrl.
        assertEquals(host + "statement?game_id=1001", shadowOf(statement).getLastLoadedUrl());
        assertTrue(statement.getSettings().getJavaScriptEnabled());
        StatementInterface bridge = (StatementInterface) shadowOf(statement).getJavascriptInterface("FloatSDK");

        // An empty URL adds no ProtocolFragment.
        bridge.openProtocolUrl("");
        ShadowLooper.idleMainLooper();
        assertNull(fragment(ProtocolFragment.class));

        bridge.openProtocolUrl(host + "protocol");
        ShadowLooper.idleMainLooper();
        // The exact-class lookup finds the ProtocolFragment here, not the statement page below it.
        WebView protocol = (WebView) fragment(ProtocolFragment.class).getView();
        assertEquals(host + "protocol", shadowOf(protocol).getLastLoadedUrl());

        // Called on the statement page's bridge, after which no StatementFragment is attached.
        bridge.closeWebView();
        ShadowLooper.idleMainLooper();
        assertNull(fragment(StatementFragment.class));
        sdk.removeFloat(activity);
    }

    /**
     * The first submit shows RankDialog; ticking the box and confirming saves the choice, so the
     * second submit goes to the server without a dialog.
     */
    @Test
    public void rankAsksOnceThenSubmitsDirectly() throws Exception {
        initWithToken();
        sdk.submitRankInfo(activity, "120", "weekly", this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ticking the box saves true on confirm, which makes later submits skip the dialog.
        click(dialog, "sdk_rank_ask_again");
        click(dialog, "sdk_rank_confirm");
        assertFalse(dialog.isShowing());
        // Two answers: the one from init plus the submit's.
        awaitAnswers(2);
        assertEquals(List.of("init", "success"), answers);

        sdk.submitRankInfo(activity, "150", "weekly", this);
        // The latest dialog is still the first one, so no new dialog was created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        awaitAnswers(3);
        // The server raises this token's weekly best from 120 to 150, but the SDK only hears
        // success.
        assertEquals(List.of("init", "success", "success"), answers);
    }

    /**
     * Cancel sends nothing, while an empty score and an unknown token each come back through
     * submitFail with the server's msg.
     */
    @Test
    public void rankCancelAndRefusalsReachTheGame() throws Exception {
        initWithToken();
        sdk.submitRankInfo(activity, "120", "weekly", this);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "sdk_rank_cancel");
        assertFalse(dialog.isShowing());
        // Gives a request time to answer, had one been sent, before checking that none came.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("init"), answers);

        // An empty score fails the server's whole-number parse.
        sdk.submitRankInfo(activity, "", "weekly", this);
        click(ShadowDialog.getLatestDialog(), "sdk_rank_confirm");
        awaitAnswers(2);
        // An emptied token is not one the server issued, so the next submit is refused.
        SDK.access_token = "";
        sdk.submitRankInfo(activity, "10", "weekly", this);
        click(ShadowDialog.getLatestDialog(), "sdk_rank_confirm");
        awaitAnswers(3);
        // The refusals arrive in request order because each one is awaited before the next submit.
        assertEquals(List.of("init", "fail: score is not a whole number", "fail: unknown access_token"), answers);
    }

    /**
     * The splash shows the app name, the creator's name, id and sign from the config, and the
     * progress; at 100% it goes away only after a delay.
     */
    @Test
    public void splashShowsCreatorAndProgressThenGoesAfterDelay() throws Exception {
        initWithToken();
        sdk.showSplashView(activity);
        // Set before the fragment's view exists, and the 100% text below shows the value still
        // reaches the view.
        sdk.setSplashProgress(100);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
                text("sdk_app_name"));
        assertEquals("Maker", text("sdk_creator_name"));
        // The config's id 42 is shown with an ID: prefix.
        assertEquals("ID:42", text("sdk_creator_id"));
        assertEquals("Makes games", text("sdk_creator_sign"));
        assertEquals("100%", text("tv_sdk_progress"));
        assertEquals(100, this.<ProgressBar>view("sdk_progressbar").getProgress());

        // Removing at 100% does not clear the view at once: after one idle the text is still
        // there, and it is gone only after 3 seconds of looper time.
        sdk.removeSplashView(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("100%", text("tv_sdk_progress"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(view("sdk_progressbar"));
    }

    /**
     * Below 100%, 3 seconds of looper time still leave the splash at 60%, while a second
     * removeSplashView made after 3.1 s of real time removes it.
     */
    @Test
    public void splashBelowFullStaysUntilMinimumTimeHasPassed() throws Exception {
        sdk.showSplashView(activity);
        sdk.setSplashProgress(60);
        sdk.removeSplashView(activity);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("60%", text("tv_sdk_progress"));

        // A real sleep, because advancing the looper by 3 seconds above did not end the splash.
        Thread.sleep(3100);
        sdk.removeSplashView(activity);
        ShadowLooper.idleMainLooper();
        assertNull(view("sdk_progressbar"));
    }
}
