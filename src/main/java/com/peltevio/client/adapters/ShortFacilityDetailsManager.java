/*
 * Fills and shows a panel with a facility's name, description, id, visit count, rating and
 * distance from the user, and hides it again. Each call looks up all the views inside the panel
 * given to the constructor.
 */
package com.peltevio.client.adapters;

import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;

import data.context.entities.FacilityInfo;

import org.h2.util.StringUtils;

public class ShortFacilityDetailsManager {

	private LinearLayout shortDetailsPanel;

	public ShortFacilityDetailsManager(LinearLayout shortDetailsPanel) {
		super();
		this.shortDetailsPanel = shortDetailsPanel;
	}

	public void ShowShortDetailsForFacility(FacilityInfo info,
			Location currentLocation) {
		shortDetailsPanel.setVisibility(View.VISIBLE);

		TextView facilityRating = (TextView) shortDetailsPanel
				.findViewById(R.id.facilityRating);
		TextView distance = (TextView) shortDetailsPanel
				.findViewById(R.id.distance);
		TextView userWasHereCount = (TextView) shortDetailsPanel
				.findViewById(R.id.userWasHereCount);
		TextView facilityHiddenId = (TextView) shortDetailsPanel
				.findViewById(R.id.facilityHiddenId);

		TextView title = ((TextView) shortDetailsPanel.findViewById(R.id.title));
		TextView description = ((TextView) shortDetailsPanel
				.findViewById(R.id.description));

		title.setText(info.Name);
		
		// A null or empty description collapses its view with GONE, so no blank line remains.
		if (StringUtils.isNullOrEmpty(info.Description)){
			description.setVisibility(View.GONE);
		} else {
			description.setText(info.Description);
			description.setVisibility(View.VISIBLE);
		}
		
		facilityHiddenId.setText(String.valueOf(info.Id));
		
		userWasHereCount.setText(String.valueOf(info.VisitsCount));
		facilityRating.setText(String.valueOf(info.Rating));
		// With no location known yet there is no distance to show.
		distance.setText("");
		if (currentLocation == null)
			return;
		// distanceBetween writes the distance in meters into result[0]. For example, 2345 m
		// becomes 2.345 km, which is formatted with one decimal as "2.3" followed by the kmSuffix
		// string, using the default locale's decimal separator.
		float[] result = new float[1];
		Location.distanceBetween(currentLocation.getLatitude(),
				currentLocation.getLongitude(), info.Latitude, info.Longitude,
				result);
		double distanceInKm = result[0] / 1000.0;
		String distanceValue = String.format("%.1f%2$s", distanceInKm, PeltevioApplication.getAppContext().getString(R.string.kmSuffix));

		distance.setText(distanceValue);
	}

	/**
	 * INVISIBLE keeps the panel's layout space, unlike GONE.
	 */
	public void HideShortDetailsInfo() {
		shortDetailsPanel.setVisibility(View.INVISIBLE);
	}
}
