/*
 * Opens the details screen the way a user does, through a marker's info window. It then follows
 * one facility through what the server sends: tags, rating, address, phones and stored visits,
 * plus the address and phone actions and up navigation. The same intent is reused with other
 * FacilityId extras to check reopening, filling a locally bare facility, and a facility the
 * database lacks. Server data arrives asynchronously, so views are awaited with runUntil.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.client.Activities.DetailsActivity;
import com.peltevio.client.Activities.MainActivity;

import data.context.entities.FacilityInfo;
import data.context.entities.Visit;
import data.context.entities.VisitService;
import data.context.repositories.FacilityRepository;
import data.context.repositories.VisitRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The details screen, opened from a marker's info window. */
public class DetailsTest extends AppTestBase {

    @Test
    public void infoWindowOpensDetailsThatFillFromTheServerAndAct() throws Exception {
        MainActivity main = startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        // The info-window tap starts the details activity; its intent carries the facility id and
        // the category title the screen shows.
        map().tapInfoWindow(visibleMarker("Sparkle Wash"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Car washes", details.getActionBar().getTitle());
        assertEquals("Sparkle Wash", MapJobsTest.text(details.findViewById(android.R.id.content), R.id.facilityName));

        ViewGroup tags = details.findViewById(R.id.tagsContainer);
        // Tags arrive from the server after the screen opens, so the test waits for two chips.
        runUntil(() -> tags.getChildCount() == 2);
        assertEquals("Hand wash", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Wax polish", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tagsPanel).getVisibility());
        // The panel's first child is its handle and the tag container is its content. Two taps
        // hide the content, then show it again.
        View handle = ((ViewGroup) details.findViewById(R.id.expandableTagsPanel)).getChildAt(0);
        handle.performClick();
        assertEquals(View.GONE, tags.getVisibility());
        handle.performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
        View content = details.findViewById(android.R.id.content);
        assertEquals("3.5", MapJobsTest.text(content, R.id.facilityRating));
        assertEquals("Esplanadi 1, Helsinki", MapJobsTest.text(content, R.id.facilityAddress));
        assertEquals("Hand wash and wax in the centre", MapJobsTest.text(content, R.id.facilityDescription));
        ViewGroup phones = details.findViewById(R.id.phonesContainer);
        assertEquals(2, phones.getChildCount());
        assertEquals("+358 40 555 0101", ((TextView) phones.getChildAt(1)).getText().toString());

        // the server's visits and their services are stored
        assertEquals(2, new FacilityRepository().GetById(1L).VisitsCount);
        VisitRepository visits = new VisitRepository();
        assertEquals(2, visits.GetAll().size());
        int services = 0;
        for (Visit visit : visits.GetAll())
            for (VisitService service : visit.Services)
                services++;
        assertEquals(3, services);

        content.findViewById(R.id.facilityAddress).performClick();
        Intent geo = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The address opens a geo: URI with the coordinates at six decimals, followed by a query.
        assertTrue(geo.getData().toString().startsWith("geo:60.167000,24.944000?q="));

        // The first phone only asks for confirmation. The call intent starts after the positive
        // button is pressed and the looper has run its handler.
        phones.getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to call +358 9 100 000?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+358 9 100 000", call.getData().toString());

        // Up is handled, and the parent declared for the screen is MainActivity.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        assertTrue(details.onOptionsItemSelected(up));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(details));

        // opened again, the facility keeps its category
        DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        runUntil(() -> ((ViewGroup) again.findViewById(R.id.tagsContainer)).getChildCount() == 2);
        // A second load must leave Categories as "1".
        assertEquals("1", new FacilityRepository().GetById(1L).Categories);

        // stored with no address or description, the facility shows both once the server sends them
        FacilityInfo bare = new FacilityInfo();
        bare.Id = 2;
        bare.Name = "Bubble Bay";
        bare.Categories = "1";
        new FacilityRepository().Insert(bare);
        // Only the FacilityId extra changes; the rest of the intent, including the category title,
        // is reused.
        intent.putExtra("FacilityId", 2L);
        DetailsActivity filled = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        runUntil(() -> ((ViewGroup) filled.findViewById(R.id.tagsContainer)).getChildCount() == 1);
        // One tag chip marks the end of the load. Both panels then show, because the server filled
        // fields the local row lacked.
        assertEquals(View.VISIBLE, filled.findViewById(R.id.addressPanel).getVisibility());
        assertEquals(View.VISIBLE, filled.findViewById(R.id.descriptionPanel).getVisibility());
        assertEquals("Car wash", MapJobsTest.text(filled.findViewById(android.R.id.content), R.id.facilityDescription));

        // a facility not stored yet (a server search result) has nothing to show: the screen closes
        intent.putExtra("FacilityId", 14L);
        // isFinishing is checked right after setup, so the finish happens between onCreate and
        // onResume.
        assertTrue(Robolectric.buildActivity(DetailsActivity.class, intent).setup().get().isFinishing());
    }
}
