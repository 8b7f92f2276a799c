/*
 * Turns typed text into a list of nearby facility suggestions. Because the adapter registers
 * itself as its own filter query provider, filtering calls runQuery with the typed text. runQuery
 * asks the facilities provider for name and tag matches and waits for the result, then sorts each
 * list by distance from CurrentLocation. It writes each match as an id, highlighted title and
 * distance/address row in a MatrixCursor, which newView and bindView render as two-line items. The
 * caller must set CurrentCategory and CurrentLocation before filtering, and resetSearchTask can
 * cancel the search in flight.
 */
package com.peltevio.client.customservices;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.peltevio.client.Api.AsyncOperations.FacilitySearchResult;
import com.peltevio.client.Api.AsyncOperations.SearchFacilitiesTask;
import com.peltevio.client.Api.FacilitiesProvider;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;

import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;

public class SuggestionsAdapter extends CursorAdapter implements FilterQueryProvider {
	/* Column names from SearchManager. */
	final static String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2 };
	private List<String> items;
	/**
	 * Passed unchanged as the category of every search.
	 */
	public String CurrentCategory;
	/**
	 * Replaced by each search that reaches a result, then sorted nearest first if non-empty;
	 * GetLastSuggestions reads both lists.
	 */
	List<FacilityInfo> searchFacilitiesByName = null;
	List<FacilityInfo> searchFacilitiesByTag = null;
	FacilitiesProvider facilitiesProvider;
	/**
	 * Holds only the most recent task, so resetSearchTask can cancel it.
	 */
	private SearchFacilitiesTask searchFacilitiesTask;
	/**
	 * Origin for both the search and every distance. runQuery reads it for any constraint of two
	 * or more characters; if it is null, the outer catch absorbs the exception and the cursor
	 * comes back empty.
	 */
	public Location CurrentLocation;

	public SuggestionsAdapter(Context context, FacilitiesProvider facilitiesProvider) {
		// Starts with no cursor; rows only appear once the filter runs runQuery and the adapter
		// takes the returned cursor.
		super(context, null);
		this.facilitiesProvider = facilitiesProvider;
		// With itself as provider, getFilter().filter(text) runs runQuery on the filter's worker
		// thread, which keeps the blocking get off the UI thread.
		setFilterQueryProvider(this);
	}
	
	/**
	 * Returns name matches followed by tag matches from the last completed runQuery, each in
	 * distance order. Before any search, or for a list the search did not return, it adds nothing.
	 */
	public List<FacilityInfo> GetLastSuggestions(){
		List<FacilityInfo> result = new ArrayList<FacilityInfo>();
		
		if (searchFacilitiesByName != null)
			result.addAll(searchFacilitiesByName);
		if (searchFacilitiesByTag != null)
			result.addAll(searchFacilitiesByTag);
		return result;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// This layout supplies the text1 and text2 views that bindView fills.
		return LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		TextView text2 = (TextView) view.findViewById(android.R.id.text2);

		// Columns are found by name, so binding does not depend on the column order in COLUMNS.
		int text1Col = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
		int text2Col = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);

		// Html.fromHtml is needed because highlighted text carries the b/i/u tags added by
		// HighlightQueryInText.
		text1.setText(Html.fromHtml(cursor.getString(text1Col)));
		text2.setText(Html.fromHtml(cursor.getString(text2Col)));
	}

	/**
	 * A null, empty or one-character constraint returns an empty cursor without searching and
	 * leaves the previous result lists as they were. The first column holds the facility id
	 * because CursorAdapter needs an _id column.
	 */
	public Cursor runQuery(final CharSequence constraint) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
	
		try {
			try {
			if (constraint != null && constraint.length() > 1) {	
					String text1;
					String text2;
					boolean wasAddedResult = false;
					
					// get() blocks until the task ends, so the rows are complete when this method
					// returns. If resetSearchTask cancels the task, get throws a
					// CancellationException; only the outer Throwable catch handles it, and the
					// cursor comes back empty.
					searchFacilitiesTask = facilitiesProvider.SearchFacilities(this.CurrentCategory, this.CurrentLocation.getLatitude(), this.CurrentLocation.getLongitude(), constraint.toString());
					FacilitySearchResult searchResults = searchFacilitiesTask.get();	
					searchFacilitiesByName = searchResults.ResultByName;
					searchFacilitiesByTag = searchResults.ResultByTag;
					
					if (searchFacilitiesByName != null && searchFacilitiesByName.size() > 0) {
						
						// The distance in kilometres is the sort key, so the nearest facility
						// comes first; the sorted copy replaces the field.
						searchFacilitiesByName = Linq4j.asEnumerable(searchFacilitiesByName).orderBy(new Function1<FacilityInfo, Comparable>() {
							@Override
							public Comparable apply(FacilityInfo fac) {
								return GetFacilityDistance(fac);
							}
						}).toList();
						
						for (FacilityInfo fac : searchFacilitiesByName){
							// For example, the name "Wash Plus" with the query "wa" becomes
							// "<b><i><u>Wa</u></i></b>sh Plus" in text1.
							text1 = HighlightQueryInText(fac.Name, constraint.toString());
							text2 = GetFormattedFacilityAddress(fac);
							cursor.addRow(new String[] { Long.toString(fac.Id), text1, text2 });
						}
						wasAddedResult = true;
					}
					if (searchFacilitiesByTag != null && searchFacilitiesByTag.size() > 0) {
						
						searchFacilitiesByTag = Linq4j.asEnumerable(searchFacilitiesByTag).orderBy(new Function1<FacilityInfo, Comparable>() {
							@Override
							public Comparable apply(FacilityInfo fac) {
								return GetFacilityDistance(fac);
							}
						}).toList();
						
						for (FacilityInfo fac : searchFacilitiesByTag){
							// Tag matches show the plain name. text2 starts with the first tag
							// whose localized name contains the query (case-insensitive),
							// highlighted, followed by the address in parentheses; if no tag
							// matches, only the parenthesised part remains.
							text1 = fac.Name;
							text2 = "";
							// Iterating the lazy Tags collection queries the database once per
							// facility.
							List<TagInfo> tagsInfo = fac.GetTagsArray();
							for (TagInfo info : tagsInfo) {
								String currentName = info.LocalizedName.toLowerCase();
								
								if (currentName.contains(constraint.toString().toLowerCase())) {
									text2 = HighlightQueryInText(info.LocalizedName, constraint.toString());
									break;
								}
							}
							text2 += " (" + GetFormattedFacilityAddress(fac) + ")";
							cursor.addRow(new String[] { Long.toString(fac.Id), text1, text2 });
						}
						wasAddedResult = true;
					}
					// When both lists are null or empty, a single placeholder row with id "0"
					// shows the no-results messages; it stands for no facility.
					if (!wasAddedResult){
						cursor.addRow(new String[] { "0", PeltevioApplication.getAppContext().getString(R.string.noResultsFound), PeltevioApplication.getAppContext().getString(R.string.tryAnotherQuery) });
					}
				}
			} catch(SQLException ex){
					// These checked failures are only logged, and the rows added so far are still
					// returned.
					Logger.LogError(ex);
			} catch (IOException e) {
					Logger.LogError(e);
			} catch (InterruptedException e) {
				Logger.LogError(e);
			} catch (ExecutionException e) {
				Logger.LogError(e);
			}
		} catch (Throwable e) {
			// any other failure returns whatever rows were added so far
		}
		
		return cursor;
	}
	
	/**
	 * Builds the distance to one decimal, then the km suffix, then ", " and the address. Addresses
	 * longer than 30 characters are cut to 30 and get "...". For example, 2.345 km and a
	 * 40-character address give "2.3", the suffix, ", ", the first 30 characters and "...". "%.1f"
	 * uses the default locale, so the decimal separator may be a comma.
	 */
	private String GetFormattedFacilityAddress(FacilityInfo fac) {
		String resultPattern = "%1$s%2$s%3$s";
		// An address of exactly 30 characters is kept whole; only longer ones are cut.
		int longAddressSymbolsCount = 30; 
		double facilityDistance = GetFacilityDistance(fac);
		String address = "";
		if (fac.Address != null && fac.Address.length() > 0){
			address = fac.Address;
			address = String.format(", %1$s", address.length() > longAddressSymbolsCount ? address.substring(0, longAddressSymbolsCount) + "..." : address);
		}
		return String.format(resultPattern, String.format("%.1f", facilityDistance),
				PeltevioApplication.getAppContext().getResources()
						.getString(R.string.kmSuffix), address);
	}

	/**
	 * distanceBetween writes metres into the first array slot; dividing by 1000 gives kilometres,
	 * so 1500 m becomes 1.5.
	 */
	private double GetFacilityDistance(FacilityInfo fac) {
		float distanceInMeters[] = new float[1];
		android.location.Location.distanceBetween(this.CurrentLocation.getLatitude(), this.CurrentLocation.getLongitude(), fac.Latitude, fac.Longitude, distanceInMeters);
		return (double) distanceInMeters[0] / 1000;
	}

	/**
	 * Finds the first case-insensitive occurrence, takes that span in the text's own casing, and
	 * wraps every exact-case copy of the span. "Wash wash" with the query "wash" finds "Wash" at
	 * index 0, so only "Wash" is wrapped. The tag path checks with contains that the query occurs
	 * before calling.
	 */
	private String HighlightQueryInText(String text, String query){
			int queryIndex = text.toLowerCase().indexOf(query.toLowerCase());
			String foundQuery = text.substring(queryIndex, query.length() + queryIndex);
			text = text.replace(foundQuery, "<b><i><u>" + foundQuery + "</u></i></b>");
			return text;
	
	}
	
	/**
	 * cancel(true) may interrupt the thread running the task; the field keeps the task, so a
	 * second call cancels the same one again.
	 */
	public void resetSearchTask(){
		if (searchFacilitiesTask != null)
			searchFacilitiesTask.cancel(true);
	}

}
