package com.peltevio.client.customservices;

import android.widget.SearchView;

import com.peltevio.client.MapsApi.SuggestionClickHandler;

import data.context.entities.FacilityInfo;

import java.util.List;

public class CustomOnQueryTextListener implements SearchView.OnQueryTextListener,
		   SearchView.OnSuggestionListener {

	private SuggestionsAdapter suggestionsAdapter;
	private SuggestionClickHandler suggestionClickHandler;
	
	public CustomOnQueryTextListener(
    		SuggestionsAdapter suggestionsAdapter, 
    		SuggestionClickHandler suggestionClickHandler) {
		this.suggestionsAdapter = suggestionsAdapter;
		this.suggestionClickHandler = suggestionClickHandler;
	}
		
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView run its default submit behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every text change restarts the suggestion lookup. Returning true marks the change as
		// handled.
		suggestionsAdapter.resetSearchTask();
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		
		// position indexes the adapter's last suggestion list, so that list must match the rows
		// currently shown. The "no results" row has no facility behind it: choosing it does nothing.
		List<FacilityInfo> suggestions = suggestionsAdapter.GetLastSuggestions();
		if (position >= suggestions.size())
			return true;
		FacilityInfo facilityInfo = suggestions.get(position);
		
		suggestionClickHandler.NavigateToFacility(facilityInfo);
		return true;
	}

}
