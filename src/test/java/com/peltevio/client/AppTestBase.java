package com.peltevio.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.peltevio.client.Activities.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** Starts the server stand-in, and the main screen as the device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    protected static MainActivity startMainActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Runs the main looper (and lets the app's background threads work) until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
