/*
 * Shows one stored facility, chosen by the FacilityId and DisplayAsCategory extras, with its map
 * pin and details. onCreate takes the shared map manager and provider from PeltevioApplication.
 * PrepareFacilityInfo then shows a spinner, reads the stored record, fills the text panels and
 * places the pin, or closes the screen if there is no record. The provider's later
 * OnFacilityLoadCallback fills the same panels again, adds the tag chips, and only then dismisses
 * the spinner. The address opens a map viewer by geo URI, and each phone number opens a confirm
 * dialog before calling; onStart also starts the provider's queue checker and reports a screen
 * view.
 */
package com.peltevio.client.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.client.Activities.UIElements.ExpandablePanel;
import com.peltevio.client.Activities.UIElements.FlowLayout;
import com.peltevio.client.Api.Callbacks.FacilityLoadCallback;
import com.peltevio.client.Api.FacilitiesProvider;
import com.peltevio.client.Api.MapManager;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;
import com.peltevio.client.customservices.IconsProvider;
import com.peltevio.client.customservices.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import data.context.entities.FacilityInfo;
import data.context.entities.TagInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.h2.util.StringUtils;

public class DetailsActivity extends Activity implements FacilityLoadCallback, ExpandablePanel.OnExpandListener {

	private MapFragment mapFragment;
	private MapManager mapManager;
	private FacilitiesProvider facilitiesProvider;
	private Marker facilityMarker;
	private FlowLayout flowLayout;
	
	/**
	 * One builder is reused by every phone entry. Each click overwrites its message and buttons
	 * before creating a new dialog, so nothing carries over from an earlier click.
	 */
	AlertDialog.Builder builder;
	
	private ExpandablePanel expandablePanel;
	
	 private ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    builder = new AlertDialog.Builder(this);
	    setContentView(R.layout.details_layout);
	    this.getActionBar().setDisplayHomeAsUpEnabled(true);
	    mapManager = PeltevioApplication.getMapManager();
	    facilitiesProvider = PeltevioApplication.getFacilitiesProvider();
	    
	    //Initialize progress dialog
	    progress = new ProgressDialog(this);
	    
	    //Get reference to the panel
	    flowLayout = (FlowLayout)findViewById(R.id.tagsContainer);

	    //Subscribe the expand event for the expandable panel
	    expandablePanel = (ExpandablePanel)findViewById(R.id.expandableTagsPanel);
	    expandablePanel.setOnExpandListener(this);
	    
	    PrepareFacilityInfo();
			 
	}
	
	@Override
	protected void onStart() {
		// This runs on every start, including returns to this screen, not only after the first
		// creation.
		PeltevioApplication.getFacilitiesProvider().StartEndlessQueueChecker();
		
		// The screen view is reported under the class name written as a literal, so renaming the
		// class won't change what is sent.
		Tracker t = ((PeltevioApplication)getApplication()).getTracker();
		// Set screen name.
	    t.setScreenName("com.peltevio.client.Activities.DetailsActivity");
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    super.onStart();
	}
	

	//Fill facility info into the view elements
	private void PrepareFacilityInfo()
	{
		//Show progress dialog
		progress.setMessage(getString(R.string.loading));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();
		Bundle b = getIntent().getExtras();
		// getLong gives 0 if FacilityId is missing, and that id is then looked up like any other.
		long facilityId = b.getLong("FacilityId");
		String displayAsCategory = b.getString("DisplayAsCategory");
		FacilityInfo fullFacilityInfo = null;
		try {
			// This returns data now, and the same call later delivers OnFacilityLoadCallback to
			// this activity. On SQLException, or for a facility not stored yet, the value stays null.
			fullFacilityInfo = facilitiesProvider.GetFullFacilityInfoIncludingServer(facilityId, this);
		} catch (SQLException e) {
			Logger.LogError(e);
		}
		// Without the stored facility there is nothing to show, and no callback follows.
		if (fullFacilityInfo == null) {
			progress.dismiss();
			finish();
			return;
		}
		// The category string passed in becomes the title and also picks the pin icon below.
		this.getActionBar().setTitle(displayAsCategory);
		
		// This first fill uses the stored record. The callback fills the same views again, so
		// whatever it receives replaces these values.
		FillFacilityInfoData(fullFacilityInfo);
		
		//Draw marker of the selected facility
	    mapFragment = (MapFragment)this.getFragmentManager().findFragmentById(R.id.map);
		GoogleMap googleMap = mapFragment.getMap();
		// The marker is placed once from the stored coordinates; the callback does not move it.
		LatLng facilityLatLng = new LatLng(fullFacilityInfo.Latitude , fullFacilityInfo.Longitude);
		//Add marker to the map
		facilityMarker = googleMap.addMarker(new MarkerOptions().icon(IconsProvider.GetIconForMarker(displayAsCategory)).title(fullFacilityInfo.Name).position(facilityLatLng));
		//Move the map to the marker position
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(facilityLatLng, 16));

	}
	
	private void FillFacilityInfoData(final FacilityInfo fullFacilityInfo) {
		
		//Set facility name
		TextView facilityNameView = (TextView)findViewById(R.id.facilityName);
		facilityNameView.setText(fullFacilityInfo.Name);
		
		//Set facility rating
		TextView facilityRating = (TextView)findViewById(R.id.facilityRating);
		facilityRating.setText(String.valueOf(fullFacilityInfo.Rating));
		
		//Set facility address
		if(!StringUtils.isNullOrEmpty(fullFacilityInfo.Address)){
			// The address is shown underlined as a link only when it has text; a blank address
			// hides the whole panel instead.
			TextView facilityAddressView = (TextView)findViewById(R.id.facilityAddress);
			facilityAddressView.setText(fullFacilityInfo.Address);
			facilityAddressView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			findViewById(R.id.addressPanel).setVisibility(View.VISIBLE);
			facilityAddressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locale.ENGLISH keeps a dot as the decimal separator. %f prints six decimals,
					// so latitude 42.5 becomes 42.500000, and the name in parentheses labels the
					// pin in the map viewer.
					String geoUri = String.format(Locale.ENGLISH,"geo:%f,%f?q=%f,%f(%s)",fullFacilityInfo.Latitude,fullFacilityInfo.Longitude, fullFacilityInfo.Latitude, fullFacilityInfo.Longitude, fullFacilityInfo.Name);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
					startActivity(mapIntent);
				}
			});
			
		}
		else
			findViewById(R.id.addressPanel).setVisibility(View.GONE);
		
		//Set facility description 
		if(!StringUtils.isNullOrEmpty(fullFacilityInfo.Description)){
			TextView facilityDescriptionView = (TextView)findViewById(R.id.facilityDescription);
			facilityDescriptionView.setText(fullFacilityInfo.Description);
			findViewById(R.id.descriptionPanel).setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.descriptionPanel).setVisibility(View.GONE);
				
		//Show facility phones
		fillPhoneNumbers(fullFacilityInfo);
		
	}

	private void fillPhoneNumbers(final FacilityInfo fullFacilityInfo) {
		if(!StringUtils.isNullOrEmpty(fullFacilityInfo.Phones)){
			FlowLayout facilityPhonesContainer = (FlowLayout)findViewById(R.id.phonesContainer);
			// Clearing first lets the callback's second fill replace, rather than append to, the
			// numbers from the first fill.
			facilityPhonesContainer.removeAllViews();
			// Commas are tried first and semicolons only when that gives a single piece. For
			// example, "111, 222" yields "111" and " 222" (trimmed below), while "111;222" has no
			// comma and splits on the semicolon into two.
			String[] phoneNumbers = fullFacilityInfo.Phones.split(",");
			if(phoneNumbers.length==1){
				phoneNumbers = fullFacilityInfo.Phones.split(";");
			}
			for(String phone : phoneNumbers){
				TextView facilityPhone = new TextView(this);
				facilityPhone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				facilityPhone.setText(phone.trim());
				facilityPhone.setPadding(0, 2, 8, 0);
				// The panel becomes visible once the loop sees any piece. A string made only of
				// commas, such as ",", splits into zero pieces, so the loop never runs.
				findViewById(R.id.phonesPanel).setVisibility(View.VISIBLE);	
				final DetailsActivity activity = this;
				facilityPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number is read back from the tapped view, so each listener dials
						// whatever text its own entry shows.
						final CharSequence phoneNumber = ((TextView)v).getText();
						builder.setMessage(String.format(activity.getString(R.string.are_you_want_to_call), phoneNumber))
				               .setCancelable(false)
				               .setPositiveButton(activity.getString(R.string.yes_string), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                   // ACTION_CALL places the call directly after the user confirms,
				                   // with the trimmed text appended to tel: as it is.
				                   Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:"+phoneNumber));
									startActivity(callIntent);
				                   }
				               })
				               .setNegativeButton(activity.getString(R.string.no_string), new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                        dialog.cancel();
				                   }
				               });
				        AlertDialog alert = builder.create();
				        alert.show();
					}
				});
				facilityPhonesContainer.addView(facilityPhone);		
			}
			
		}
		else
			findViewById(R.id.phonesPanel).setVisibility(View.GONE);
	}

	private void FillTagsList(final FacilityInfo fullFacilityInfo){
		LinearLayout tagsPanel = (LinearLayout) findViewById(R.id.tagsPanel);
		// A null or empty tag collection hides the tags panel. Otherwise the chips come from
		// GetTagsArray, not from Tags directly.
		if(fullFacilityInfo.Tags!=null && fullFacilityInfo.Tags.size()>0){
			tagsPanel.setVisibility(View.VISIBLE);
			//Fill the panel with the tags
			LayoutInflater inflater = getLayoutInflater();
			List<TagInfo> tagInfos = fullFacilityInfo.GetTagsArray();
			for(TagInfo tag : tagInfos){
				// Each chip keeps its TagInfo via setTag, like the add screen's chips, but no
				// click handler is set here, so these chips only display.
				final View tagView = inflater.inflate(R.layout.tag_item_view, null);
				TextView name =  (TextView)tagView.findViewById(R.id.tagTxtName);
				name.setTag(tag);
				//Set the text and add the view to the tag panel
				name.setText(tag.LocalizedName);
				// Chips are appended without clearing flowLayout first, and the callback is this
				// method's only caller.
				flowLayout.addView(tagView);
			}
		}
		else{
			tagsPanel.setVisibility(View.GONE);
		}
			
            
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up goes to the parent activity declared for this screen, not to whichever screen
	            // came before.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void OnFacilityLoadCallback(final FacilityInfo info) {
		
		// Moves to the UI thread because the provider may deliver from another thread. The spinner
		// is dismissed only after both fills finish.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				//Fill facility info data to the corresponding ui elements
				FillFacilityInfoData(info);
				//Show the list of the tags
				FillTagsList(info);
				//Hide loading spinner
				progress.dismiss();
			}
		});
		
		
		
	}

	@Override
	public void onExpand(View handle, View content) {
		
		
	}

	@Override
	public void onCollapse(View handle, View content) {
		
		
	}

}
