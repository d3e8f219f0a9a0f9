package com.lantabex.android.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantabex.stubs.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test class and points the app's settings at it. */
public abstract class AppTest {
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
        // As the start does for the chosen school (an earlier case may have chosen another server).
        com.jalsatix.android.Si.resetBaseUrl(server.getBaseUrl());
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

    protected static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
