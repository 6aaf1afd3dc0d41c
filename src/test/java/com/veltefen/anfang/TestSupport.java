package com.veltefen.anfang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.bean.params.LoginParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/**
 * Shared by the tests: the stub servers, waiting on the paused main looper, and a stored login.
 */
public final class TestSupport {

    public static void servers() {
        StubServers.start();
    }

    /** Runs the main looper until done holds; work from background threads lands there. */
    public static void awaitMain(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in against the stub backend and stores the user as the login screen does. */
    public static User loginAs(String name, String password) {
        servers();
        AtomicReference<User> user = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        Http.login(new LoginParams(name, password, ""), new HttpListener<User>() {
            @Override
            public void onFailed(String errorCode) {
                failure.set(errorCode);
            }

            @Override
            public void onHttpFailed() {
                failure.set("http");
            }

            @Override
            public void onSuccess(User u) {
                user.set(u);
            }
        });
        awaitMain(() -> user.get() != null || failure.get() != null);
        assertNotNull("login failed: " + failure.get(), user.get());
        AppInfo.saveUser(user.get());
        return user.get();
    }
}
