/*
 * Relates the four facility categories across several forms: int ids, string ids, fixed source
 * names, localized display names from app resources, R.string ids and search hints. The localized
 * names are loaded from the application context on first need. Each lookup map is built once on
 * its first call and then cached in a static field. Every map keyed or valued by a localized name
 * therefore keeps the text loaded at that time. All accessors except IdsByResourceId need the
 * application context to be available.
 */
package data.context.entities;

import android.util.SparseArray;

import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.R;

import java.util.HashMap;
import java.util.Map;

import org.h2.util.StringUtils;

public class Categories {
	//ids
	public static final String CarWashIdStr = "1";
	public static final String AutomobileRepairShopIdStr = "2";
	public static final String TireServiceIdStr = "3";
	public static final String GasStationIdStr = "4";
	
	/**
	 * Each int id equals the numeric value of the matching string id above, so maps can be keyed
	 * by either form.
	 */
	public static final int CarWashId = 1;
	public static final int AutomobileRepairShopId = 2;
	public static final int TireServiceId = 3;
	public static final int GasStationId = 4;
	
	//sources
	public static final String SourceCarWash = "Car Wash";
	/**
	 * These fixed strings do not come from resources; NamesByLocalized maps the localized names
	 * onto them.
	 */
	public static final String SourceAutomobileRepairShop = "Automobile Repair Shop";
	public static final String SourceTireService = "Tire Service";
	public static final String SourceGasStation = "Gas Station";
	
	//localized names without spaces
	public static String AutomobileRepairShopTrimmed() {
		// Loads the names first, because the field may still be null. trim drops outer spaces and
		// replace drops inner ones, so "Tire Service" would become "TireService".
		InitStringValues();
		return AutomobileRepairShop.trim().replace(" ", "");
	}

	public static String TireServiceTrimmed() {
		InitStringValues();
		return TireService.trim().replace(" ", "");
	}

	public static String GasStationTrimmed() {
		InitStringValues();
		return GasStation.trim().replace(" ", "");
	}

	public static String CarWashTrimmed() {
		InitStringValues();
		return CarWash.trim().replace(" ", "");
	}

	//localized names
	public static String AutomobileRepairShop;
	/**
	 * Public and mutable, and null until InitStringValues runs, so reading a field directly before
	 * any accessor gives null.
	 */
	public static String TireService;
	public static String GasStation;
	public static String CarWash;

	/**
	 * Each map is null until its accessor first builds it.
	 */
	private static Map<String, Integer> idsByName;
	private static Map<Integer, Integer> idsByResourceId;
	private static Map<String, String> namesByLocalized;
	private static SparseArray<String> namesById;
	private static Map<String, String> searchHintsByName;
	private static Map<String, String> idsStrByName;
	private static Map<String, String> namesByIdStr;
	
	public static Map<String, Integer> IdsByName() {
		InitStringValues();
		// Keys are localized text, so if two categories get the same text from resources, the
		// later put wins and the map holds three entries.
		if (idsByName == null) {
			idsByName = new HashMap<String, Integer>();
			idsByName.put(CarWash, CarWashId);
			idsByName.put(AutomobileRepairShop, AutomobileRepairShopId);
			idsByName.put(TireService, TireServiceId);
			idsByName.put(GasStation, GasStationId);
		}
		return idsByName;
	}

	public static Map<Integer, Integer> IdsByResourceId() {
		// Needs no localized names, because its keys are resource ids rather than text.
		if (idsByResourceId == null) {
			idsByResourceId = new HashMap<Integer, Integer>();
			idsByResourceId.put(R.string.car_washes, CarWashId);
			idsByResourceId.put(R.string.car_services, AutomobileRepairShopId);
			idsByResourceId.put(R.string.tire_services, TireServiceId);
			idsByResourceId.put(R.string.gas_stations, GasStationId);
		}
		return idsByResourceId;
	}

	public static Map<String, String> IdsStrByName() {
		InitStringValues();
		if (idsStrByName == null) {
			idsStrByName = new HashMap<String, String>();
			idsStrByName.put(CarWash, CarWashIdStr);
			idsStrByName.put(AutomobileRepairShop, AutomobileRepairShopIdStr);
			idsStrByName.put(TireService, TireServiceIdStr);
			idsStrByName.put(GasStation, GasStationIdStr);
		}
		return idsStrByName;
	}
	
	public static Map<String, String> SearchHintByName() {
		InitStringValues();
		if (searchHintsByName == null) {
			searchHintsByName = new HashMap<String, String>();
			// Hint texts are read from resources once, when the map is built.
			searchHintsByName.put(CarWash, PeltevioApplication.getAppContext().getString(R.string.search_car_washes));
			searchHintsByName.put(AutomobileRepairShop, PeltevioApplication.getAppContext().getString(R.string.search_car_services));
			searchHintsByName.put(TireService, PeltevioApplication.getAppContext().getString(R.string.search_tire_services));
			searchHintsByName.put(GasStation, PeltevioApplication.getAppContext().getString(R.string.search_gas_stations));
		}
		return searchHintsByName;
	}
	
	public static SparseArray<String> NamesById() {
	    InitStringValues();
	    
	    if (namesById == null) {
	    	// SparseArray holds the int category ids as keys without boxing them.
	    	namesById = new SparseArray<String>();
	    	namesById.put(CarWashId, CarWash);
	    	namesById.put(AutomobileRepairShopId, AutomobileRepairShop);
	    	namesById.put(TireServiceId, TireService);
	    	namesById.put(GasStationId, GasStation);
		}
		return namesById;
	}
	
	//maps localized names to source names
	public static Map<String, String> NamesByLocalized() {
		InitStringValues();
		
		if (namesByLocalized == null) {
			// If two localized names are equal, the later source name wins.
			namesByLocalized = new HashMap<String, String>();
			namesByLocalized.put(CarWash, SourceCarWash);
			namesByLocalized.put(AutomobileRepairShop, SourceAutomobileRepairShop);
			namesByLocalized.put(TireService, SourceTireService);
			namesByLocalized.put(GasStation, SourceGasStation);		
		}
		return namesByLocalized;
	}
	
	public static Map<String, String> NamesByIdStr() {
	InitStringValues();
		
		if (namesByIdStr == null) {
			// Keys are fixed, so this map always has four entries, even when two localized names
			// are equal.
			namesByIdStr = new HashMap<String, String>();
			namesByIdStr.put(CarWashIdStr, CarWash);
			namesByIdStr.put(AutomobileRepairShopIdStr, AutomobileRepairShop);
			namesByIdStr.put(TireServiceIdStr, TireService);
			namesByIdStr.put(GasStationIdStr, GasStation);		
		}
		return namesByIdStr;
	}
	   
	//init content from resources
    private static void InitStringValues(){
    	//init only for first using
    	if (StringUtils.isNullOrEmpty(CarWash)) {
    		// The four names are loaded together, so checking CarWash alone is enough to decide
    		// whether loading is still needed.
    		CarWash = PeltevioApplication.getAppContext().getString(R.string.car_washes);
    		AutomobileRepairShop = PeltevioApplication.getAppContext().getString(R.string.car_services);
    		TireService = PeltevioApplication.getAppContext().getString(R.string.tire_services);
    		GasStation = PeltevioApplication.getAppContext().getString(R.string.gas_stations);
    	}
    }
}
