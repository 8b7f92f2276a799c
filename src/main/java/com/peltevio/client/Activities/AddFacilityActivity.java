/*
 * Lets the user describe a new facility at a map point passed in by the launching intent, then
 * submits it through the app's facilities provider. onCreate wires up the form. FillInitialInfo
 * then pins the point on the map and starts a background address lookup, and SetupAutoCompleteTags
 * turns picked suggestions into removable chips. The chips and resultTags are kept in step, and
 * resultTags is what gets sent. Name and address are re-checked on every edit, and saving stops
 * silently if either is blank or flags the tag box if no tag is chosen. The provider answers
 * through OnFacilityAdded, whose dialogs both leave the screen on OK.
 */
package com.peltevio.client.Activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevio.client.Activities.UIElements.FlowLayout;
import com.peltevio.client.Api.AsyncOperations.FacilityAddResult;
import com.peltevio.client.Api.AsyncOperations.GetAddressFromLatlngTask;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;
import com.peltevio.client.adapters.TagsSuggestionAdapter;
import com.peltevio.client.customservices.DialogManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import data.context.entities.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.h2.util.StringUtils;

public class AddFacilityActivity extends Activity implements FacilityAddResult {

	private ActionBar actionBar;
	/**
	 * Tags chosen so far, in pick order. Only the chip handlers in SetupAutoCompleteTags add or
	 * remove entries, and the list is sent as it stands when saving.
	 */
	private List<TagInfo> resultTags= new ArrayList<TagInfo>();

	private MapFragment mapFragment;
	private Marker facilityMarker;
	
	private AutoCompleteTextView txtAddFacilityTags;
	private FlowLayout flowLayout;
	
	private EditText txtName;
	private EditText txtDescription;
	private EditText txtAddress;
	private EditText txtPhones;
	private Button btnCreateNewFacility;
	
	private ProgressDialog progress;
	
	/**
	 * Point read from the intent extras in FillInitialInfo and sent with the new facility, so it
	 * stays the launch point even if the address text is edited.
	 */
	private double lat, lng;
	
	/**
	 * Shared by the name and address fields. A change in either one re-checks both.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
	

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both fields are checked on any keystroke, so an error on an untouched empty field
			// appears as soon as the other one is edited.
			validateRequiredTextBox(txtName);			
			validateRequiredTextBox(txtAddress);
		}

		@Override
		public void afterTextChanged(Editable s) {
						
		}};
	
	private InputMethodManager imm;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    actionBar = getActionBar();
	    actionBar.hide();
	    
	    setContentView(R.layout.add_facility_layout);
	    
	    
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    //Initialize progress dialog
	    progress = new ProgressDialog(this);
	    
	    //Get reference to the AutoCompleteTextView
		txtAddFacilityTags = (AutoCompleteTextView) findViewById(R.id.txtAddFacilityTags);
		
		txtName = (EditText)findViewById(R.id.txtName);
		txtName.addTextChangedListener(textWatcher);
		txtDescription = (EditText)findViewById(R.id.txtDescription);
		txtAddress = (EditText)findViewById(R.id.txtAddress);
		txtAddress.addTextChangedListener(textWatcher);
		txtPhones = (EditText)findViewById(R.id.txtPhones);
		btnCreateNewFacility = (Button)findViewById(R.id.btnCreateNewFacility);
		btnCreateNewFacility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNewFacility();				
			}
		});
		
		
		
		// Every field must be looked up before these calls, because FillInitialInfo hands
		// txtAddress to the lookup task and the tag setup needs txtAddFacilityTags.
		FillInitialInfo();
		SetupAutoCompleteTags();
		
		
	}
	
	private void saveNewFacility() {
		String name = txtName.getText().toString();
		String description = txtDescription.getText().toString();
		String address = txtAddress.getText().toString();
		String phones = txtPhones.getText().toString();
		// A blank name or address ends the save with no message here. The watcher's field errors
		// are the only feedback, and they appear only once some field has been edited.
		if(StringUtils.isNullOrEmpty(name))
			return;
		if(StringUtils.isNullOrEmpty(address))
			return;
		// At least one chip is required; otherwise the error is set on the tag input and nothing
		// is sent.
		if(resultTags.size()==0){
			this.txtAddFacilityTags.setError(getString(R.string.addFacilityErrorTagsRequired));
		}else{
			this.txtAddFacilityTags.setError(null);
			
			
			//Show progress dialog
			progress.setMessage(getString(R.string.loading));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(true);
			progress.show();
			
			// Passing this as the callback makes OnFacilityAdded the only place that dismisses the
			// spinner shown above.
			PeltevioApplication.getFacilitiesProvider().CreateNewFacility
					(name, description, address, phones, resultTags, lat, lng, this);
			
		}

		
	}

	private void FillInitialInfo()
	{
		Bundle b = getIntent().getExtras();
		// getDouble yields 0.0 for an absent key, so a launch without these extras puts the pin at
		// 0,0.
		lat = b.getDouble("Latitude");
		lng = b.getDouble("Longitude");

		LatLng latlng = addMarkerToMap(lat, lng);
		//Address
		GetAddressFromLatlngTask task = new GetAddressFromLatlngTask(txtAddress, this);
				// The task is given the address field and this activity, and the point it looks up
				// is the same one just pinned.
				task.execute(latlng);
    }

	private LatLng addMarkerToMap(double latitude, double longitude) {
		mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
		GoogleMap googleMap = mapFragment.getMap();
		LatLng latlng = new LatLng(latitude , longitude);
		facilityMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pointerpinother)).position(latlng));
		// Zoom level 16 centres the camera closely on the new pin.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
		return latlng;
	}

	private void SetupAutoCompleteTags(){
		flowLayout = (FlowLayout)findViewById(R.id.newFacilityTagsContainer);
		//Set the created adapter to the AutoCompleteTextView
		final TagsSuggestionAdapter adapter = new TagsSuggestionAdapter(this, R.layout.tag_suggestion_item);
		txtAddFacilityTags.setAdapter(adapter);
		final LayoutInflater inflater = getLayoutInflater();
		
		txtAddFacilityTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The suggestion object itself is stored on the chip's text view through setTag,
				// so the removal handler below can tell which entry to drop.
				final TagInfo tag = (TagInfo) adapter.getItem(position);
				final View tagView = inflater.inflate(R.layout.tag_item_view, null);
				TextView txtTag =  (TextView)tagView.findViewById(R.id.tagTxtName);
				txtTag.setTag(tag);
				//Set the text and add the view to the tag panel
				txtTag.setText(tag.LocalizedName);
				flowLayout.addView(tagView);
				// Clearing the input readies it for the next pick. Picking the same suggestion
				// twice adds two chips and two list entries, and each chip click removes one equal
				// entry.
				txtAddFacilityTags.setText("");
				resultTags.add(tag);
				txtTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TagInfo tagToRemove = (TagInfo)v.getTag();
						// The tag leaves both resultTags and, with its chip, flowLayout.
						resultTags.remove(tagToRemove);
						flowLayout.removeView(tagView);
					}
				});
			}
		});
	}
	
	private void validateRequiredTextBox(EditText txt)
	{
		// The field's hint fills the format's placeholder, so the message names the field being
		// checked; a null error clears the marker.
		if(StringUtils.isNullOrEmpty(txt.getText().toString()))
			txt.setError(String.format(getString(R.string.addFacilityIsRequired), txt.getHint()));
		else
			txt.setError(null);
	}

	@Override
	public void OnFacilityAdded(final boolean result) {
		// Switches to the UI thread because the provider may call back from a worker thread.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				//Dismiss the progress dialog
				progress.dismiss();
				if(result){
					//Show thank you message
					DialogManager.ShowOKDialog(AddFacilityActivity.this, getString(R.string.thankYou), 
							getString(R.string.facilityAddedMessage), new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							});
				}
				else{
					DialogManager.ShowOKDialog(AddFacilityActivity.this, getString(R.string.error), 
							getString(R.string.failedToAddFacility), new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							});
				}
				
				
			}
			
		});
		
		
	}


}
