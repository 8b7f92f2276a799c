/*
 * Runs the main map screen: a side drawer of four service categories, a map of facilities, a
 * search box with suggestions, a short-details panel and an add-facility mode. onCreate fills the
 * drawer, onPostCreate builds the suggestions adapter, drawer toggle and MapManager and starts
 * location updates, and onCreateOptionsMenu wires search and menu items from the map manager's
 * current category. The category lives in mapManager and is copied into
 * suggestionsAdapter.CurrentCategory whenever it changes. A marker tap fills the short-details
 * panel, and an info window or panel tap opens DetailsActivity. In AddFacility mode the next map
 * tap opens AddFacilityActivity with that point's coordinates.
 */
package com.peltevio.client.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.peltevio.client.Api.MapManager;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.MapsApi.FacilityInfoWindowClickListener;
import com.peltevio.client.MapsApi.FacilityMarkerClickListener;
import com.peltevio.client.MapsApi.SuggestionClickHandler;
import com.peltevio.client.R;
import com.peltevio.client.adapters.ShortFacilityDetailsManager;
import com.peltevio.client.customservices.ConnectionStateChangeEvent;
import com.peltevio.client.customservices.CustomActionBarDrawerToggle;
import com.peltevio.client.customservices.CustomLocationListener;
import com.peltevio.client.customservices.CustomOnQueryTextListener;
import com.peltevio.client.customservices.DialogManager;
import com.peltevio.client.customservices.Logger;
import com.peltevio.client.customservices.SuggestionsAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import data.context.entities.Categories;
import data.context.entities.FacilityInfo;

import entities.enums.MainActivityMode;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONException;

public class MainActivity extends Activity implements ConnectionStateChangeEvent, AdapterView.OnItemClickListener, FacilityMarkerClickListener, SuggestionClickHandler, FacilityInfoWindowClickListener {

	private MapFragment mapFragment;
	private MapManager mapManager;
	private DrawerLayout drawer;
	private ListView drawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ShortFacilityDetailsManager shortDetailsManager;

	private SearchView searchView;
	private MenuItem searchMenuItem;

	private SuggestionsAdapter suggestionsAdapter;
	private Menu mainMenu;
	CustomOnQueryTextListener queryListener;
	LocationListener locationListener;
	private MenuItem addFacilityMenuItem;
	private MenuItem cancelAddFacilityMenuItem;
	private MainActivityMode currentMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers this instance with the application early, because onPostCreate passes
		// PeltevioApplication.getMainActivity() to the drawer toggle and onDestroy compares it
		// with this.
		PeltevioApplication.SetMainActivity(this);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		// set up the drawer's list view with items and click listener
		String[] sections = new String[] {
				getString(R.string.car_washes),
				getString(R.string.car_services),
				getString(R.string.tire_services),
				getString(R.string.gas_stations) };
		// The list order matters: GetCategoryByPosition turns a list position p into category id p
		// + 1, so these entries must follow the ids in Categories.
		drawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.itemmenu, sections));
		drawerList.setOnItemClickListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Created before SetupLocationTracking, because the CustomLocationListener built there
		// receives this adapter.
		suggestionsAdapter = new SuggestionsAdapter(getActionBar().getThemedContext(), PeltevioApplication.getFacilitiesProvider());

		// this adds the click handling for the action menu item left of the
		// title
		mDrawerToggle = new CustomActionBarDrawerToggle(
				PeltevioApplication.getMainActivity(), /* host Activity */
				drawer, /* DrawerLayout object */
				R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description */
				R.string.drawer_close);/* "close drawer" description */

		// A failure here is only logged, so the screen still opens; mapManager and
		// locationListener may then be unset, which onDestroy allows for.
		try {
			SetupLocationTracking();
		} catch (JSONException e) {
			Logger.LogError(e);
		} catch (SQLException e) {
			Logger.LogError(e);
		} catch (IOException e) {
			Logger.LogError(e);
		}
		
		drawer.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		LinearLayout detailsPanel = (LinearLayout) findViewById(R.id.shortDetailsPanel);
		detailsPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDetailsPanelClick();				
			}
		});
		shortDetailsManager = new ShortFacilityDetailsManager(detailsPanel);
		
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	/**
	 * Binds a MapManager to the map fragment's GoogleMap, hooks marker, info-window and map-tap
	 * callbacks back into this activity, publishes the manager to the application and starts
	 * network location updates.
	 */
	private void SetupLocationTracking() throws JSONException, SQLException, IOException {		
		
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		GoogleMap googleMap = mapFragment.getMap();
		mapManager = new MapManager(this, googleMap, PeltevioApplication.getFacilitiesProvider());
		mapManager.setOnFacilityMarkerClickListener(this);
		mapManager.setOnFacilityInfoWindowClickListener(this);
		
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {					
				HandleMapClick(latLng);			
			}
		});
		
		// An Init failure is logged and setup goes on, so the manager is still published and
		// location updates still start.
		try {
			mapManager.Init(PeltevioApplication.getLocationManager());
		} catch (InstantiationException e) {
			Logger.LogError(e);
		} catch (IllegalAccessException e) {
			Logger.LogError(e);
		}
		PeltevioApplication.setMapManager(mapManager);

		locationListener = new CustomLocationListener(mapManager, suggestionsAdapter);     
      		
		// A minimum time of 0 ms and distance of 0 m asks for every network location update.
		PeltevioApplication.getLocationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * Reads mapManager for the search hint, category and title, so it needs the map setup from
	 * onPostCreate to have created the manager.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mainMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		
		queryListener = new CustomOnQueryTextListener(suggestionsAdapter, this);
		MenuItem locateMeMenuItem = menu.findItem(R.id.locateMeMenuItem);
		locateMeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				mapManager.MoveMapToTheCurrentLocation();
				return true;
			}
		});
		
		searchView = new SearchView(getActionBar().getThemedContext());
		// The hint is looked up by the current category's name, so each category can show its own
		// prompt.
		searchView.setQueryHint(Categories.SearchHintByName().get(mapManager.GetCurrentCategory()));
		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnSuggestionListener(queryListener);
		
		searchMenuItem = menu.findItem(R.id.searchMenuItem);
		searchMenuItem.setActionView(searchView);
		searchView.setSuggestionsAdapter(suggestionsAdapter);

		// Gives the adapter the same category and location as the map so suggestions match what is
		// displayed.
		suggestionsAdapter.CurrentCategory = mapManager.GetCurrentCategory();
		suggestionsAdapter.CurrentLocation = mapManager.CurrentLocation;
		getActionBar().setTitle(mapManager.GetCurrentCategory());
		
		// From here on, connectivity changes reach StateChangedCallback; onDestroy clears this
		// handler.
		PeltevioApplication.GetConnectivityChangeReceiver().setChangeHandler(this);

		addFacilityMenuItem = menu.findItem(R.id.addFacilityItem);
		addFacilityMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				HandleAddFacilityBtn();
				return true;
			}
		});
		
		cancelAddFacilityMenuItem = menu.findItem(R.id.cancelAddFacility);
		cancelAddFacilityMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				SwitchToMode(MainActivityMode.Normal);
				return true;
			}
		});
				
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: tapping the third entry (position 2) activates the category whose id is 3.
		String serviceCategory = GetCategoryByPosition(position);
		ActivateCategory(serviceCategory);
		drawerList.setItemChecked(position, true);
		drawer.closeDrawer(drawerList);
	}
	
	/**
	 * Only a change to connected is acted on; a lost connection leaves the map as it is.
	 */
	@Override
	public void StateChangedCallback(NetworkInfo currentNetworkInfo) {
		if(currentNetworkInfo.isConnected()){
			mapManager.OnInternetTurnedOn();
		}
	}
	
	/**
	 * Switches the map's category, keeps the suggestions in step when the adapter exists, and
	 * hides details of a facility from the previous category.
	 */
	private void ActivateCategory(String serviceName) {		
		mapManager.ChangeCategory(serviceName);
		if(suggestionsAdapter != null)
		{
			suggestionsAdapter.CurrentCategory = serviceName;
		}
		shortDetailsManager.HideShortDetailsInfo();
	}

	/**
	 * Re-marks the drawer entry of the map's current category before the menu is shown, so the
	 * drawer matches a category that changed elsewhere.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int selectedItem = GetPositionByCategory(mapManager.GetCurrentCategory());
		drawerList.setItemChecked(selectedItem, true);		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		// Pairs with onStart, so the provider's queue checker runs only while the screen is
		// visible.
		PeltevioApplication.getFacilitiesProvider().StopEndlessQueueChecker();
		super.onStop();
	}

	@Override
	protected void onStart() {
		PeltevioApplication.getFacilitiesProvider().StartEndlessQueueChecker();
		// Sends a screen view hit under this activity's name each time the screen starts.
		Tracker t = ((PeltevioApplication) getApplication()).getTracker();
		t.setScreenName("com.peltevio.client.Activities.MainActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Location updates and connectivity callbacks asked for in onPostCreate and
		// onCreateOptionsMenu end with this activity. The listener is missing when the map setup
		// failed before asking for updates, and a main screen started since keeps the callbacks.
		if (locationListener != null)
			PeltevioApplication.getLocationManager().removeUpdates(locationListener);
		if (PeltevioApplication.getMainActivity() == this)
			PeltevioApplication.GetConnectivityChangeReceiver().setChangeHandler(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFacilityMarkerClick(FacilityInfo facility) {
		shortDetailsManager.ShowShortDetailsForFacility(facility, mapManager.CurrentLocation);
	}
	
	/**
	 * Looked up on each call; mainMenu is set only once onCreateOptionsMenu has run.
	 */
	public MenuItem GetLoadingActionBarItem(){
		return mainMenu.findItem(R.id.loadingMenuItem);
	}

	public SearchView GetSearchViewActionBarItem() {
		return searchView;
	}

	@Override
	public void onFacilityInfoWindowClick(FacilityInfo facility) {
		showFacilityDetailsActivity(facility.Id);
	}

	/**
	 * Closes the search box and clears its text without submitting, then centres the map on the
	 * chosen facility and shows its short details.
	 */
	@Override
	public void NavigateToFacility(FacilityInfo facility) {
		searchMenuItem.collapseActionView();
		searchView.setQuery("", false);
		
		mapManager.NavigateToFacility(facility);
		shortDetailsManager.ShowShortDetailsForFacility(facility, mapManager.CurrentLocation);
	}
	
	/**
	 * Every map tap hides the details panel; only in AddFacility mode does it also start adding a
	 * facility.
	 */
	private void HandleMapClick(LatLng latLng) {
		shortDetailsManager.HideShortDetailsInfo();
		if(currentMode == MainActivityMode.AddFacility)
		{
			// Mode returns to Normal first, so a second tap does not open another add screen.
			SwitchToMode(MainActivityMode.Normal);
			Intent addFacilityActivity = new Intent(getApplicationContext(), AddFacilityActivity.class);
			
			Bundle b = new Bundle();				
            // AddFacilityActivity receives the tapped point as "Latitude" and "Longitude" doubles.
            b.putDouble("Latitude", latLng.latitude);
            b.putDouble("Longitude", latLng.longitude);            
            addFacilityActivity.putExtras(b);
			
			startActivity(addFacilityActivity);
		}
	}
	
	/**
	 * OK enters AddFacility mode and Cancel returns to Normal, so the mode changes only through
	 * this dialog or the cancel menu item.
	 */
	private void HandleAddFacilityBtn() {
		DialogManager.ShowOKCancelDialog(this, getString(R.string.addFacilityMsgTitle), getString(R.string.clickOnMapToAddFacility), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SwitchToMode(MainActivityMode.AddFacility);				
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SwitchToMode(MainActivityMode.Normal);	
			}
		});
	}
	
	/**
	 * The menu items must already exist, so this runs only after onCreateOptionsMenu.
	 */
	private void SwitchToMode(MainActivityMode mode) {
		// The field is set before the switch, so a value with no case still changes the mode
		// without touching the menu.
		currentMode = mode;
		switch (mode) {
		// Hides search and add and shows cancel while waiting for a map tap.
		case AddFacility:
			searchMenuItem.setVisible(false);
			addFacilityMenuItem.setVisible(false);
			cancelAddFacilityMenuItem.setVisible(true);			
			shortDetailsManager.HideShortDetailsInfo();
			break;
		case Normal:
			searchMenuItem.setVisible(true);
			addFacilityMenuItem.setVisible(true);
			cancelAddFacilityMenuItem.setVisible(false);
			shortDetailsManager.HideShortDetailsInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drawer positions start at 0 and category ids at 1, hence the + 1.
	 */
	private String GetCategoryByPosition(int position)
	{
		return Categories.NamesById().get(position + 1);
	}
	
	private int GetPositionByCategory(String category)
	{
		// Reverses GetCategoryByPosition; a name missing from the map gives null, and unboxing it
		// throws NullPointerException.
		return Categories.IdsByName().get(category) - 1;
	}
	
	/**
	 * Reads the facility id from the text of the hidden view facilityHiddenId; text that is not a
	 * whole number makes parseLong throw NumberFormatException.
	 */
	private void onDetailsPanelClick()
	{
		TextView view = (TextView) findViewById(R.id.facilityHiddenId);
		long facilityId = Long.parseLong((String) view.getText());
		
		showFacilityDetailsActivity(facilityId);
	}

	/**
	 * Opens DetailsActivity with the facility id and the current category name under "FacilityId"
	 * and "DisplayAsCategory"; both the panel and the info window come here.
	 */
	private void showFacilityDetailsActivity(long facilityId) {
		
		Intent detailsScreen = new Intent(getApplicationContext(), DetailsActivity.class);
		
		Bundle b = new Bundle();
		
        b.putLong("FacilityId", facilityId);
        b.putString("DisplayAsCategory", mapManager.GetCurrentCategory());
        detailsScreen.putExtras(b);
        
		startActivity(detailsScreen);
		
	}
}
