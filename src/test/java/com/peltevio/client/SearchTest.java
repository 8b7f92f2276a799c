/*
 * Types queries into the action bar SearchView of a started MainActivity and reads back the
 * suggestion rows, each as its two text columns. The tests check name matches, tag matches, the
 * no-results row, and what choosing a row does. search sets the query and waits until the
 * adapter's cursor holds rows for that exact query. rowsFor copies those rows out and reports
 * whether they belong to the query.
 */
package com.peltevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.peltevio.client.Activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The action bar's search box. */
public class SearchTest extends AppTestBase {

    @Test
    public void typingListsNameAndTagMatchesAndChoosingOneLandsOnIt() throws Exception {
        MainActivity activity = startMainActivity();
        runUntil(() -> visibleMarker("Sparkle Wash") != null);
        MenuItem searchItem = menu(activity).findItem(R.id.searchMenuItem);
        searchItem.expandActionView();
        SearchView searchView = activity.GetSearchViewActionBarItem();

        // by name: the stored ones, nearest first, with the match highlighted; then the server's by tag
        List<String[]> rows = search(searchView, "Wash");
        // Matched text is wrapped in <b><i><u> tags. The second column starts with the distance,
        // here under one kilometre, followed by the address.
        assertEquals("Crystal <b><i><u>Wash</u></i></b>", rows.get(0)[0]);
        assertTrue(rows.get(0)[1].matches("0\\.\\d km, Esplanadi 8, Helsinki"));
        // There are six rows in all. Row 4 is already a tag match: its second column starts with
        // the matched tag, then the distance in brackets.
        assertEquals(6, rows.size());
        assertEquals("Foam Corner", rows.get(4)[0]);
        assertTrue(rows.get(4)[1].startsWith("Hand <b><i><u>wash</u></i></b> (0."));

        // by a tag alone
        rows = search(searchView, "wax");
        assertEquals(5, rows.size());
        for (String[] row : rows)
            assertTrue(row[1].startsWith("<b><i><u>Wax</u></i></b> polish ("));

        rows = search(searchView, "zzz");
        assertEquals(1, rows.size());
        assertEquals("No results found", rows.get(0)[0]);
        // choosing that row does nothing
        searchBox(searchView).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(searchItem.isActionViewExpanded());

        rows = search(searchView, "Rinse");
        assertEquals(1, rows.size());
        assertEquals("<b><i><u>Rinse</u></i></b> Garage", rows.get(0)[0]);
        searchBox(searchView).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Choosing a real row collapses the search box and moves the camera to the facility's
        // point, 60.1676, 24.9458.
        assertFalse(searchItem.isActionViewExpanded());
        // The latitude is compared with exact ==, so the camera is expected to land on the stored
        // coordinate unchanged.
        runUntil(() -> map().getCameraPosition().target.latitude == 60.1676);
        assertEquals(24.9458, map().getCameraPosition().target.longitude, 1e-9);
        assertEquals("Rinse Garage", MapJobsTest.text(activity.findViewById(R.id.shortDetailsPanel), R.id.title));
        assertEquals("Rinse Garage", MapJobsTest.text(map().getInfoWindow(), R.id.title));
    }

    private static List<String[]> search(SearchView searchView, String query) {
        // Passing false sets the text without submitting it, so only the suggestions path runs.
        searchView.setQuery(query, false);
        List<String[]> rows = new ArrayList<String[]>();
        // Each part of the condition guards against a stale cursor. The cursor from the previous
        // query can still be open and non-empty, so the box text must equal the query and the rows
        // must mention it.
        runUntil(() -> {
            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
            return cursor != null && cursor.getCount() > 0 && !cursor.isClosed()
                    && searchBox(searchView).getText().toString().equals(query) && rowsFor(cursor, query, rows);
        });
        return rows;
    }

    private static boolean rowsFor(Cursor cursor, String query, List<String[]> rows) {
        // Cleared on every poll, so failed attempts leave no rows behind.
        rows.clear();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            rows.add(new String[] {cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2))});
        // Joins both columns of every row and lower-cases them, so "wax" is found inside
        // "<b><i><u>Wax</u></i></b>". The "no results" check accepts the single row of an empty
        // answer.
        String all = String.join(" ", rows.stream().map(r -> r[0] + " " + r[1]).toArray(String[]::new)).toLowerCase();
        return all.contains(query.toLowerCase()) || all.contains("no results");
    }

    private static AutoCompleteTextView searchBox(View searchView) {
        // search_src_text is the id of the text field inside SearchView. It is looked up by name
        // from the system resources because it is not a public android.R id.
        return searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
    }
}
