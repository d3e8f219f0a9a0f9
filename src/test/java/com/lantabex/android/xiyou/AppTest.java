package com.lantabex.android.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.elvavio.android.app.ui.LoginActivity2;
import com.elvavio.android.widget.XiYouEditTextView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import com.lantabex.stubs.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test class and points the app's settings at it. */
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class})
public abstract class AppTest {
    /**
     * Robolectric's own TabHost shadow keeps the tabs without their buttons in the tab bar; these
     * empty ones let Android's code run, as on a device.
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        String self = "http://127.0.0.1:" + server.getPort();
        System.setProperty("xiyou.baseUrl", server.getBaseUrl());
        System.setProperty("xiyou.hosts", "www.campus-portal.example=" + self + ",api.weixin.qq.com=" + self
                + ",agreement.example=" + self);
    }

    /** Each case starts from the seed data, and without the event subscribers of earlier cases. */
    @Before
    public void resetServer() throws Exception {
        server.reset();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The local store outlives a case inside one sandbox: start each from a fresh install.
        com.elvavio.android.app.DataStore.INSTANCE.init(app());
        for (org.greenrobot.greendao.AbstractDao<?, ?> dao : com.elvavio.android.app.DataStore.INSTANCE.getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
        com.lantabex.android.xiyou.teacher.CaptchaUtil.INSTANCE.reset();
        // A logout an earlier case left waiting for its answer would block every later one.
        com.elvavio.android.app.helper.XiYouHelper.INSTANCE.setLogouting(false);
        // As the start does for the chosen school (an earlier case may have chosen another server).
        com.jalsatix.android.Si.resetBaseUrl(server.getBaseUrl());
    }

    /**
     * The app's calls still under way, and what their answers start, end in this case: late they
     * would reach the next one, whose server no longer knows their token.
     */
    @After
    public void finishCallsUnderWay() throws Exception {
        callsEnded();
    }

    /** Runs the main looper until the app has no call to the server under way (5 s at the most). */
    protected static void callsEnded() throws Exception {
        java.lang.reflect.Field field = com.jalsatix.android.Si.class.getDeclaredField("service");
        field.setAccessible(true);
        Object service = field.get(com.jalsatix.android.Si.Companion.getInstance());
        Object handler = java.lang.reflect.Proxy.getInvocationHandler(service);
        java.lang.reflect.Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) outer.get(handler)).callFactory()).dispatcher();
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 5_000; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper (where Retrofit calls back) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Calls the stand-in server directly, as another client would; answers the body. */
    protected static String http(String method, String path, String token) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void type(android.view.View root, int id, String text) {
        android.view.View view = root.findViewById(id);
        EditText edit = view instanceof XiYouEditTextView ? ((XiYouEditTextView) view).getEditText() : (EditText) view;
        edit.setText(text);
    }

    /** Clicks as a user would, a moment after the last click (the app ignores double taps). */
    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(android.view.View root, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.view.View view = root.findViewById(id);
        // A user can tap only what is shown and has a size.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("not tappable: " + root.getResources().getResourceEntryName(id)
                    + (view.isShown() ? " (" + view.getWidth() + "x" + view.getHeight() + ")" : " (not shown)"));
        }
        view.performClick();
    }

    protected static LoginActivity2 login(String account, String password) {
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.accountEdt, account);
        type(login, R.id.passwordEdt, password);
        click(login, R.id.loginBtn);
        return login;
    }

    /** Waits for the app to start the given screen and answers its intent. */
    protected static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = nextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
