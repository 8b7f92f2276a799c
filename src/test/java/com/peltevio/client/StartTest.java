package com.peltevio.client;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.peltevio.client.Activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void mainScreenShowsCategoryDrawerAndPosition() {
        MainActivity activity = startMainActivity();
        runUntil(() -> PeltevioApplication.getMapManager().YourPositionMarker != null);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        System.out.println("title " + activity.getActionBar().getTitle());
    }
}
