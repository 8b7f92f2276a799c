/*
 * Maps a category name to one of four drawable sets: pointer and overlay descriptors for
 * GoogleMap, and decoded Bitmaps for the category icon and its pointer. Each method compares the
 * name against the Categories constants in the same order and returns null for any other name.
 * Callers must therefore handle null, and a null name throws on the equals call.
 */
package com.peltevio.client.customservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import data.context.entities.Categories;

public class IconsProvider {
	/**
	 * Overlay descriptors for markers; for example, Categories.GasStation yields
	 * gasstationoverlay.
	 */
	public static BitmapDescriptor GetOverlayIconForMarker(String categoryName) {

		// equals is called on categoryName, so the match is exact and case-sensitive.
		if (categoryName.equals(Categories.CarWash)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.carwashoverlay);
		} else if (categoryName.equals(Categories.AutomobileRepairShop)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.automobilerepairshopoverlay);
		} else if (categoryName.equals(Categories.TireService)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.tireserviceoverlay);
		} else if (categoryName.equals(Categories.GasStation)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.gasstationoverlay);
		}

		return null;
	}

	/**
	 * Returns the pointer drawables as map descriptors; for example, CarWash gives pointercarwash.
	 */
	public static BitmapDescriptor GetIconForMarker(String categoryName) {

		if (categoryName.equals(Categories.CarWash)) {
			return BitmapDescriptorFactory.fromResource(R.drawable.pointercarwash);
		} else if (categoryName.equals(Categories.AutomobileRepairShop)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.pointerautomobilerepairshop);
		} else if (categoryName.equals(Categories.TireService)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.pointertireservice);
		} else if (categoryName.equals(Categories.GasStation)) {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.pointergasstation);
		}

		return null;
	}

	/**
	 * Decodes the plain category drawables into Bitmaps through the application's resources.
	 * Nothing is cached, so each call decodes again.
	 */
	public static Bitmap GetIconForCategory(String categoryName) {

		if (categoryName.equals(Categories.CarWash)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.carwash);
		} else if (categoryName.equals(Categories.AutomobileRepairShop)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.automobilerepairshop);
		} else if (categoryName.equals(Categories.TireService)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.tireservice);
		} else if (categoryName.equals(Categories.GasStation)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.gasstation);
		}

		return null;
	}
	
	/**
	 * Decodes the same pointer drawables that GetIconForMarker wraps, but as Bitmaps rather than
	 * map descriptors.
	 */
	public static Bitmap GetOverlayIconForCategory(String categoryName) {

		if (categoryName.equals(Categories.CarWash)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.pointercarwash);
		} else if (categoryName.equals(Categories.AutomobileRepairShop)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.pointerautomobilerepairshop);
		} else if (categoryName.equals(Categories.TireService)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.pointertireservice);
		} else if (categoryName.equals(Categories.GasStation)) {
			return BitmapFactory.decodeResource(PeltevioApplication.getAppContext().getResources(), R.drawable.pointergasstation);
		}

		return null;
	}
}
