/*
 * Updates the action bar title as the navigation drawer settles. When the drawer opens, the title
 * shows the choose-category prompt. When it closes, the title shows the map's current category and
 * the search hint is reset to match it.
 */
package com.peltevio.client.customservices;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;

import data.context.entities.Categories;

public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {
	Activity mainActivity;

	public CustomActionBarDrawerToggle(Activity activity,
			DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
				closeDrawerContentDescRes);

		mainActivity = activity;
	}

	/** Called when a drawer has settled in a completely closed state. */
	@Override
	public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
		// The current-category name read from the map manager is used both as the key for the
		// search hint and as the new title.
		PeltevioApplication.SetSearchHint(Categories.SearchHintByName().get(
				PeltevioApplication.getMapManager().GetCurrentCategory()));
		mainActivity.getActionBar().setTitle(
				PeltevioApplication.getMapManager()
						.GetCurrentCategory());
	}

	/** Called when a drawer has settled in a completely open state. */
	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		mainActivity.getActionBar().setTitle(
				PeltevioApplication.getAppContext().getString(
						R.string.chooseCategory));
	}

}
