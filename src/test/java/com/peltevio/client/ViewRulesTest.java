/*
 * Checks two view rules away from the map. FlowLayout moves a child to the next row when it would
 * pass the width. Logger.LogError shows an error dialog whose message chains the exception and its
 * cause.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.peltevio.client.Activities.UIElements.FlowLayout;
import com.peltevio.client.customservices.Logger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The views' own rules: chips wrap, errors show in the dialog. */
public class ViewRulesTest extends AppTestBase {

    @Test
    public void flowLayoutWrapsChipsThatDoNotFit() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            View chip = new View(RuntimeEnvironment.getApplication());
            chip.setLayoutParams(new ViewGroup.LayoutParams(100, 30));
            flow.addView(chip);
        }
        // The width is exactly 250 and the height is unspecified, so the layout chooses it. Two
        // chips take 100 + 100 = 200 and fit, but a third would reach 300. It moves to a second
        // row at left 0, top 30, which makes the height 2 × 30 = 60.
        flow.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 250, flow.getMeasuredHeight());
        assertEquals(60, flow.getMeasuredHeight());
        assertEquals(100, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(30, flow.getChildAt(2).getTop());
    }

    @Test
    public void errorsShowInTheErrorDialogWithTheirCause() {
        startMainActivity();
        Logger.LogError(new IllegalStateException("outer", new RuntimeException("inner")));
        // Runs the queued main-thread work so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The message lists each message in the cause chain, one per line.
        assertEquals("outer\ninner", shadowOf(dialog).getMessage().toString());
    }
}
