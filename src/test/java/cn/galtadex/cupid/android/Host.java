/*
 * Each Robolectric test runs as a fresh start of the app against its own StubServer. The
 * constructor clears the app's statics by reflection, starts the server and saves its address, so
 * every request the app makes goes there. Tests drive screens with open and follow, which build
 * them through ActivityController and record them in started. deliver routes new intents to those
 * screens, and close tears them down before stopping the server. waitFor and advance run the main
 * looper, so work the app posts to it fires inside those calls. installWeChat, toWeChat and
 * answerFromWeChat together play WeChat's side of an SDK round trip.
 */
package cn.galtadex.cupid.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.BackgroundService;
import cn.galtadex.cupid.android.common.NetStateReceiver;
import cn.galtadex.cupid.android.common.cache.FileCache;
import cn.galtadex.cupid.android.common.ServerConfig;
import cn.galtadex.cupid.android.common.net.HttpClient;
import cn.galtadex.cupid.android.common.net.RequestResult;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.ConfigCache;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.stubserver.StubServer;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: starts the stand-in server and points the app at it, runs the
 * main looper while the app waits on its servers, and starts the screens the app asks for.
 */
public final class Host {

    /**
     * Public so tests can set the version it offers and read its push aliases; its baseUrl is what
     * the constructor saves as the app's server.
     */
    public final StubServer server;
    /**
     * Every controller built here, in order of opening; deliver searches it front to back, and
     * close tears each one down, finished or not.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public Host() throws Exception {
        // Runs before anything else touches the app, so nothing held from an earlier test's App is
        // reused by the steps that follow.
        freshProcess();
        server = StubServer.start();
        // Saved before any screen opens, so every request in this test goes to this server's port.
        ServerConfig.saveEnvConfig(server.baseUrl(), false, false);
    }

    /**
     * Each test is a new start of the app; Robolectric gives it a new App but keeps the app's static state, so
     * the per-process parts that hold the old App or its clock are dropped here, as a new process would.
     */
    private static void freshProcess() throws Exception {
        set(BackgroundService.class, "instance", null);
        set(NetStateReceiver.class, "receiver", null);
        ((List<?>) get(NetStateReceiver.class, "listeners")).clear();
        set(FileCache.class, "instance", null);
        set(ConfigCache.class, "cachedConfig", null);
        set(ToastUtils.class, "lastMessage", "");
    }

    /**
     * Reads a private static field by name; a field the class no longer declares throws
     * NoSuchFieldException, which fails the Host constructor and so every test.
     */
    private static Object get(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The null receiver requires a static field, otherwise Field.set throws NullPointerException.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Logs in with a WeChat auth code through AccountApi, as LoginActivity does, and returns the uid. */
    public String login(String code) throws Exception {
        // One-element array lets the anonymous callback hand back the uid; it stays null until
        // onSuccess runs, and that is what waitFor polls.
        final String[] uid = new String[1];
        AccountApi.login(Collections.singletonMap("code", code), new ResponseCallback<String>() {
            @Override
            public void onSuccess(HttpClient client, String data) {
                // Saved before uid[0] is set, so once waitFor sees the uid, AccountManager already
                // holds it for later requests.
                AccountManager.saveUid(data);
                uid[0] = data;
            }

            @Override
            public void onError(HttpClient client, RequestResult result) {
                throw new AssertionError("login failed: " + result.message);
            }
        });
        // Returns once onSuccess has run on the main looper, or fails after waitFor's ten seconds.
        waitFor("login", () -> uid[0] != null);
        return uid[0];
    }

    /**
     * WeChat is on the device: the package the WeChat SDK looks for, with the signature it checks and the pay
     * entry it names in its meta-data.
     */
    public static void installWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Takes the signature string from the SDK itself by reflection, so the installed package
        // matches whatever the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Installed in Robolectric's package manager, so the SDK's package queries find it.
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    /** Waits for the request the app sends WeChat: the next screen it starts, which must be WeChat's. */
    public static Intent toWeChat() throws Exception {
        // peek leaves the intent queued, so nextStarted below can still take it.
        waitFor("a request to WeChat", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent request = nextStarted();
        // Only the target package is checked, not the activity class.
        if (!"com.tencent.mm".equals(request.getComponent().getPackageName())) {
            throw new AssertionError("expected a request to WeChat, got " + request);
        }
        return request;
    }

    /**
     * WeChat answers a request where WeChat would: at the package the request names plus entry (such as
     * ".wxapi.WXEntryActivity"), as the package manager resolves it, with its answer, WeChat's token and the
     * SDK's message checksum. Returns the screen that received it.
     */
    public Activity answerFromWeChat(Intent request, String entry, BaseResp resp) throws Exception {
        // The answer is addressed to the package the request carried, so the test follows whatever
        // package name the app sent.
        String target = request.getStringExtra("_mmessage_appPackage");
        Bundle bundle = new Bundle();
        // The response's fields go into the extras through the SDK's own toBundle, the same form
        // the app reads back.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        String appPackage = "com.tencent.mm";
        // The component is target plus entry: package p with entry .wxapi.WXEntryActivity gives
        // p.wxapi.WXEntryActivity. content, sdkVersion and appPackage go into both the extras and
        // the checksum, so the two must stay equal.
        Intent answer = new Intent().setClassName(target, target + entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, appPackage));
        // Resolving through the package manager requires the app's manifest to declare that
        // activity; an undeclared entry resolves to null and fails below.
        ResolveInfo resolved = app().getPackageManager().resolveActivity(answer, 0);
        if (resolved == null) {
            throw new AssertionError("nothing in the app answers " + answer.getComponent());
        }
        // Loaded by the resolved name and opened like any other screen, so it joins started and
        // close tears it down.
        return open(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), answer);
    }

    /** Runs the main looper until cond holds (network replies arrive on other threads), or fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        // The deadline is wall time from nanoTime; idle does not move the looper's clock, so
        // delayed posts still need advance.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            // Idling before the check means pending main-looper work runs at least once, even when
            // cond already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            // Checked after cond, so a condition met on the last pass still succeeds.
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Gives network threads time to post their replies before the next idle.
            Thread.sleep(5);
        }
    }

    /** Lets ms of the app's clock pass, running what falls due. */
    public static void advance(long ms) {
        // Moves the looper's clock, unlike waitFor; advance(1500) runs everything posted with a
        // delay of up to 1500 ms, but does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Opens a screen as the launcher or another app would, through its whole start. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the screen through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so deliver can find it and close tears it down.
        started.add(controller);
        return controller.get();
    }

    /** The next screen the app has asked for, or null. */
    public static Intent nextStarted() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each start is
        // returned once; it returns null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen the app asked for, which must be of class cls. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Class<T> cls) throws Exception {
        Intent intent = nextStarted();
        // A null intent or a screen of another class fails here, and the message names what did
        // start.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return open(cls, intent);
    }

    /** Hands the intent to the open screen of its class, as the system does for CLEAR_TOP | SINGLE_TOP. */
    public void deliver(Intent intent) {
        // Matches by class name only and takes the first screen in opening order that isn't
        // finishing.
        for (ActivityController<? extends Activity> controller : started) {
            Activity open = controller.get();
            if (open.getClass().getName().equals(intent.getComponent().getClassName()) && !open.isFinishing()) {
                // The intent goes to that instance instead of building a new screen, so started
                // does not grow.
                controller.newIntent(intent);
                return;
            }
        }
        throw new AssertionError("no open screen for " + intent);
    }

    /** Pauses, stops and destroys the screens that are still open, then stops the server. */
    public void close() throws Exception {
        for (ActivityController<? extends Activity> controller : started) {
            try {
                // Tearing down a screen the app already ended can throw; the catch lets close go
                // on to the rest and to the server.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the app
            }
        }
        // ActivityStack is not reset by the constructor, so the screens registered in this test
        // are removed here before the next one.
        for (Activity left : ActivityStack.getActivities()) {
            ActivityStack.removeActivity(left);
        }
        server.shutdown();
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> texts(View view) {
        // Depth-first, parent before children; buttons are TextViews, so their labels count too.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE prune the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Throws ClassCastException if Robolectric's application is not the app's App class.
     */
    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }
}
