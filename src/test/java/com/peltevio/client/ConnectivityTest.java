/*
 * Starts the main screen while the connectivity manager reports a disconnected network. It checks
 * that no tags were saved and no facility marker appears once the camera settles. It then reports
 * a connected network and waits for the markers and tags to arrive.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import data.context.Repository;
import data.context.entities.TagInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Started offline, the app downloads the tags and loads the map once the network is back. */
public class ConnectivityTest extends AppTestBase {

    @Test
    public void regainedConnectionRetriesTagsAndReloadsTheRegion() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Set before startMainActivity, so the app's first connectivity check already sees the
        // device offline.
        shadowOf(connectivity).setActiveNetworkInfo(offline);
        startMainActivity();
        // Waits for the camera to settle at zoom 15 before checking, so the empty tag table and
        // missing marker mean nothing was loaded, not that loading is still under way.
        runUntil(() -> map().getCameraPosition().zoom == 15);
        Repository<TagInfo, Long> tags = new Repository<TagInfo, Long>(TagInfo.class);
        assertEquals(0, tags.GetAll().size());
        assertNull(visibleMarker("Sparkle Wash"));

        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The manager's active network and the broadcast extra both say connected, so whatever the
        // app reads after the broadcast agrees.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online);
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        // The tags are expected to download once the network is back.
        assertEquals(12, tags.GetAll().size());
    }
}
