/*
 * Sets up process-wide services once at startup and hands them out through static getters: the app
 * context, a UI-thread handler, the location manager, the facilities provider and the connectivity
 * receiver. Crash reports go through ACRA, are shown as a toast and are posted to the API server.
 * The main activity registers itself so that any thread can toggle its loading icon and search
 * hint. One analytics tracker is created on first request and cached.
 */
package com.peltevio.client;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.peltevio.client.Activities.MainActivity;
import com.peltevio.client.Api.FacilitiesProvider;
import com.peltevio.client.Api.MapManager;
import com.peltevio.client.customservices.ConnectivityChangeReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * A crash raises a toast with the errorOccured text; where reports are uploaded is set at run time
 * in onCreate.
 */
@ReportsCrashes(
        formKey = "",
        resToastText = R.string.errorOccured,
        mode = ReportingInteractionMode.TOAST
        )
public class PeltevioApplication extends Application{

    /**
     * Host used to build the crash-report URI. It is read once in onCreate, so a later change
     * doesn't redirect reports.
     */
    public static String ApiServerPath = "repairs.example";
    
	//This is the reference of the main activity
	private static MainActivity mainActivity;
	private static Context		context;
	//Handler to control the whole UI thread
	private static Handler		uiHandler;
	private static LocationManager locationManager;
	/**
	 * Null until SetMainActivity has been called.
	 */
	public static MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public static Context getAppContext() {
        return PeltevioApplication.context;
    }

	public static Handler getUiHandler() {
		return uiHandler;
	}
	
	private static ConnectivityChangeReceiver connectivityChangeReceiver;
	
	/**
	 * Null until setMapManager is called.
	 */
	private static MapManager mapManager;
	
	public static void setMapManager(MapManager mapManager) {
		PeltevioApplication.mapManager = mapManager;
	}

	public static MapManager getMapManager() {
		return mapManager;
	}

	private static FacilitiesProvider facilitiesProvider;
	public static FacilitiesProvider getFacilitiesProvider() {
		return facilitiesProvider;
	}
	
	@Override
	public void onCreate() {
		// Statics are filled here because Application.onCreate runs before any activity, so
		// activities can use the getters in their own onCreate.
		PeltevioApplication.context = getApplicationContext();
		// Created on the main thread inside onCreate, so the handler posts to the UI thread's
		// looper.
		uiHandler = new Handler();
		ACRA.init(this);
		ACRAConfiguration config = ACRA.getConfig();
		config.setFormUri("http://" + ApiServerPath + "/MobileApi/SubmitAndroidError");
        ACRA.setConfig(config);
        // ACRA.init chose its senders while the form URI was still empty: choose again for it.
        ACRA.getErrorReporter().setDefaultReportSenders();
        
        //Register receiver to handle network connectivity changes
        connectivityChangeReceiver = new ConnectivityChangeReceiver();	
        // Listens for system connectivity changes for the whole life of the process. The receiver
        // is kept so other code can reach it through GetConnectivityChangeReceiver.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        
		super.onCreate();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// getFacilitiesProvider returns null until this line has run.
		facilitiesProvider = new FacilitiesProvider();
		
	}
	
	//Set the main activity to the application level
	public static void SetMainActivity(MainActivity mainActivity){
		PeltevioApplication.mainActivity = mainActivity;
	}
	
	public static void ShowLoadingIcon()
	{
		// SetMainActivity must have been called first, or mainActivity is null. runOnUiThread lets
		// background threads call this method.
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.GetLoadingActionBarItem().setVisible(true);
				
			}
		});
	}
	
	public static void HideLoadingIcon()
	{
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.GetLoadingActionBarItem().setVisible(false);
				
			}
		});
	}
	
	public static void SetSearchHint(final String hint)
	{
		// Like the icon toggles, this may be called from any thread and needs SetMainActivity to
		// have run first.
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.GetSearchViewActionBarItem().setQueryHint(hint);
				
			}
		});
	}
	
	public static ConnectivityChangeReceiver GetConnectivityChangeReceiver(){
		return connectivityChangeReceiver;
	}

	public static LocationManager getLocationManager() {
		return locationManager;
	}
	
	/**
	 * Replaces the system location manager fetched in onCreate for every later caller of
	 * getLocationManager.
	 */
	public static void setLocationManager(LocationManager manager) {
		locationManager = manager;
	}
	
	//Name enum for trackers id
	public enum TrackerName {
	    APP_TRACKER,
	    GLOBAL_TRACKER,
	    ECOMMERCE_TRACKER,
	}

	/**
	 * Per-application cache of trackers, guarded by getTracker being synchronized.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	synchronized public Tracker getTracker() {
		TrackerName trackerId = TrackerName.APP_TRACKER;
	    // Only APP_TRACKER is ever requested here, so the map holds at most one tracker, built
	    // from the app_tracker XML settings on the first call.
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = analytics.newTracker(R.xml.app_tracker);
	      mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	  }
}
