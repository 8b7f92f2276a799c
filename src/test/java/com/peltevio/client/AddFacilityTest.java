/*
 * Runs the add-facility flow end to end against the ApiServer. The helpers put the main screen
 * into add mode, tap the map, and build the form activity from the intent that the tap started.
 * The first test covers field validation, the tag picker and its chips, and the thank-you dialog,
 * then reads the new facility back from the server. The second test covers a failed send and
 * leaving add mode. Address lookup, tag suggestions and the send all finish asynchronously, so
 * each is awaited with runUntil.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peltevio.client.Activities.AddFacilityActivity;
import com.peltevio.client.Activities.MainActivity;
import com.peltevio.client.Api.ApiClient;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;
import data.context.repositories.TagRepository;

import java.util.ArrayList;
import java.util.List;

import net.hydromatic.linq4j.Linq4j;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Add mode, a tap on the map, the form, and the server storing the new facility. */
public class AddFacilityTest extends AppTestBase {

    @Test
    public void tapInAddModeOpensFormThatChecksAndSavesTheFacility() throws Exception {
        AddFacilityActivity form = openFormAt(new LatLng(60.1840, 24.9500));
        EditText name = form.findViewById(R.id.txtName);
        EditText address = form.findViewById(R.id.txtAddress);
        // The address is filled asynchronously from the tapped point, so the test waits for it
        // before editing any field.
        runUntil(() -> address.getText().toString().equals("Helsinginkatu 5, 00500 Helsinki, Finland"));

        // The error is checked after an edit, so the name is set to some text and then back to
        // empty before the assertion.
        name.setText("x");
        name.setText("");
        assertEquals("Name is required", name.getError().toString());
        name.setText("Kallio Shine");
        assertNull(name.getError());
        ((EditText) form.findViewById(R.id.txtPhones)).setText("+358 9 555 1234");

        AutoCompleteTextView tags = form.findViewById(R.id.txtAddFacilityTags);
        // Sending with no tag chosen is refused with an error on the tag box.
        form.findViewById(R.id.btnCreateNewFacility).performClick();
        assertEquals("Choose at least one tag", tags.getError().toString());

        pickTag(tags, "Hand", "Hand wash");
        pickTag(tags, "align", "Wheel alignment");
        // Each picked tag becomes one chip, in the order picked, so the second chip holds the
        // second tag.
        ViewGroup chips = form.findViewById(R.id.newFacilityTagsContainer);
        assertEquals(2, chips.getChildCount());
        assertEquals("Wheel alignment", ((TextView) chips.getChildAt(1)).getText().toString());

        form.findViewById(R.id.btnCreateNewFacility).performClick();
        // waitForDialog waits for a dialog newer than the one current before the click, so an
        // older dialog cannot pass for the reply.
        AlertDialog thanks = waitForDialog();
        assertEquals("The facility was sent and will show once it is checked.", shadowOf(thanks).getMessage().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the button's handler, which finishes the form.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // Reads the facility back through the server's bounds query, with a box around the tapped
        // point and an empty id list, so the new facility must be among the results.
        List<FacilityInfo> served = new ApiClient().GetFacilitiesForBounds(Categories.TireService, 60.18, 24.94, 60.19, 24.96,
                Linq4j.asEnumerable(new ArrayList<Long>()));
        FacilityInfo added = null;
        for (FacilityInfo facility : served)
            if (facility.Name.equals("Kallio Shine"))
                added = facility;
        // The stored categories are expected to be those of the two picked tags, and the latitude
        // is the tapped point's.
        assertEquals("1;3", added.Categories);
        assertEquals(60.184, added.Latitude, 1e-9);
        assertEquals("+358 9 555 1234", added.Phones);
    }

    @Test
    public void refusedFacilityShowsTheFailureAndCancelLeavesAddMode() throws Exception {
        // a point in a country that has no locale on the device keeps the first answer's address
        AddFacilityActivity form = openFormAt(new LatLng(4.1755, 73.5093));
        // This tag exists only in the local database, so it appears among the suggestions; sending
        // a facility with it is expected to fail.
        TagInfo unknown = new TagInfo(99, "Ghost tag", 1);
        // position() matches on LocalizedName, so it is set to the name.
        unknown.LocalizedName = unknown.Name;
        new TagRepository().Insert(unknown);
        EditText address = form.findViewById(R.id.txtAddress);
        runUntil(() -> address.getText().toString().equals("Boduthakurufaanu Magu, Male, Maldives"));
        // Clearing the filled address raises the required-address error.
        address.setText("");
        assertEquals("Address is required", address.getError().toString());
        address.setText("Esplanadi 1");
        ((EditText) form.findViewById(R.id.txtName)).setText("Ghost Wash");
        AutoCompleteTextView tags = form.findViewById(R.id.txtAddFacilityTags);
        pickTag(tags, "Ghost", "Ghost tag");
        // a tap on a chip takes the tag back, chip and all
        pickTag(tags, "Hand", "Hand wash");
        ViewGroup chips = form.findViewById(R.id.newFacilityTagsContainer);
        // The tags were picked in the order local tag, then the second one, so clicking child 1
        // removes the second tag. Only the local-only tag is left to send.
        chips.getChildAt(1).performClick();
        assertEquals(1, chips.getChildCount());
        form.findViewById(R.id.btnCreateNewFacility).performClick();
        assertEquals("The facility could not be added.", shadowOf(waitForDialog()).getMessage().toString());

        // add mode, then its cancel item: back to normal
        MainActivity main = (MainActivity) PeltevioApplication.getMainActivity();
        Menu menu = menu(main);
        enterAddMode(main);
        // Cancel brings back the add item and hides cancel. A following map tap starts no
        // activity, which shows the mode is Normal again.
        assertTrue(menu.performIdentifierAction(R.id.cancelAddFacility, 0));
        assertTrue(menu.findItem(R.id.addFacilityItem).isVisible());
        assertFalse(menu.findItem(R.id.cancelAddFacility).isVisible());
        map().tapMap(new LatLng(60.17, 24.94));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Starts the main screen, enters add mode, taps the point and builds the form from the started
     * intent. The form's map marker must sit on the tapped point.
     */
    private static AddFacilityActivity openFormAt(LatLng point) {
        MainActivity main = startMainActivity();
        Menu menu = menu(main);
        enterAddMode(main);
        assertFalse(menu.findItem(R.id.searchMenuItem).isVisible());
        assertFalse(menu.findItem(R.id.addFacilityItem).isVisible());
        assertTrue(menu.findItem(R.id.cancelAddFacility).isVisible());

        map().tapMap(point);
        // The add item shows again right after the tap, since a tap in add mode leaves that mode.
        assertTrue(menu.findItem(R.id.addFacilityItem).isVisible());
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddFacilityActivity form = Robolectric.buildActivity(AddFacilityActivity.class, intent).setup().get();
        LatLng marker = ((com.google.android.gms.maps.MapFragment) form.getFragmentManager().findFragmentById(R.id.map))
                .getMap().getMarkers().get(0).getPosition();
        assertEquals(point.latitude, marker.latitude, 1e-9);
        return form;
    }

    /**
     * Add mode begins only after the instruction dialog is confirmed. Idling the looper runs that
     * confirm handler before the caller taps the map.
     */
    private static void enterAddMode(MainActivity main) {
        assertTrue(menu(main).performIdentifierAction(R.id.addFacilityItem, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tap the map where the facility is.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Typing starts a suggestion lookup; the test waits until the wanted tag is in the adapter. It
     * then calls the item click listener directly with that tag's position, passing null for the
     * parent and view. The box is expected to be empty afterwards.
     */
    private static void pickTag(AutoCompleteTextView tags, String typed, String tag) {
        tags.setText(typed);
        runUntil(() -> position(tags.getAdapter(), tag) >= 0);
        tags.getOnItemClickListener().onItemClick(null, null, position(tags.getAdapter(), tag), 0);
        assertEquals("", tags.getText().toString());
    }

    /**
     * Matches on LocalizedName, the shown text. Returning -1 when the tag is absent keeps a
     * runUntil condition polling.
     */
    private static int position(ListAdapter adapter, String tag) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (((TagInfo) adapter.getItem(i)).LocalizedName.equals(tag))
                return i;
        return -1;
    }

    /**
     * Compares by identity with the dialog current at the call, so a new dialog counts even if its
     * message matches an older one. If no new dialog appears, runUntil times out.
     */
    private static AlertDialog waitForDialog() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
