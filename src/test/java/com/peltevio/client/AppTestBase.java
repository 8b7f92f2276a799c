/*
 * Base class for the Robolectric tests. One ApiServer is started per test class. startMainActivity
 * clears the stored user rows, grants permissions, and runs the main activity through setup until
 * its position marker exists. The other helpers reach the main screen's menu, map and markers.
 * runUntil is how every test waits for asynchronous work: it polls a condition while advancing the
 * main looper.
 */
package com.peltevio.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.Menu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peltevio.client.Activities.MainActivity;

import data.context.Repository;
import data.context.entities.UserInfo;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * Starts the server stand-in, and the main screen as the device would: the manifest's permissions
 * granted, the activity built from the manifest, its options menu created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The main screen that startMainActivity started, to take it through its lifecycle. */
    protected static ActivityController<MainActivity> mainScreen;

    /**
     * Runs once per test class, before any test in it. CrashReportTest later reads error reports
     * through the value start() returns.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    /** Starts the main screen with no point stored yet, as on a fresh install. */
    protected static MainActivity startMainActivity() {
        try {
            // Deletes every UserInfo row, so no point left by an earlier test changes where the
            // screen starts.
            new Repository<UserInfo, Long>(UserInfo.class).DataContext.deleteBuilder().delete();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
        // Permissions are granted before the activity is built, because setup runs create, start
        // and resume in one call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mainScreen.get();
        // setup returns before the map's asynchronous work is done; the position marker's
        // appearance marks the screen as ready.
        runUntil(() -> PeltevioApplication.getMapManager().YourPositionMarker != null);
        return activity;
    }

    /** The menu that MainActivity got in onCreateOptionsMenu: the action bar's items. */
    protected static Menu menu(MainActivity activity) {
        try {
            // mainMenu is private, so it is read by reflection. If the field is renamed, every
            // caller fails with an AssertionError.
            Field field = MainActivity.class.getDeclaredField("mainMenu");
            field.setAccessible(true);
            return (Menu) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static GoogleMap map() {
        return PeltevioApplication.getMapManager().googleMap;
    }

    /**
     * Only visible markers count. The method returns the first match, or null, which the runUntil
     * conditions poll on.
     */
    protected static Marker visibleMarker(String title) {
        for (Marker marker : map().getMarkers())
            if (marker.isVisible() && title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /** Runs the main looper (and lets the app's background threads work) until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Advances the main looper's clock by 50 ms and runs what falls due, so posted and
            // delayed UI work proceeds. The sleep then gives background threads real time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
