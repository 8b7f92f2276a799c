package com.peltevio.client.customservices;

import android.content.res.Resources;

import com.peltevio.client.PeltevioApplication;

public class DataResourceLocalization {
	
	private static final String replaceRegex = "[^A-Za-z0-9\\.]";
	
	/**
	 * Checks, whether android resources contain translation for the specified string
	 * @param name - string that should be translated
	 * @return translation if exists, otherwise the string as it is
	 */
	public static String GetTranslationForTag(String name) {
		// Every character other than ASCII letters, digits and dots becomes "_". For example, "24
		// hours" becomes "24_hours".
		String resourceTagName = name.replaceAll(replaceRegex, "_");
		
        // Resource names cannot start with a digit, so "24_hours" becomes "_24_hours".
        if (resourceTagName.startsWith("24"))
        	resourceTagName = "_" + resourceTagName;
        
        Resources res = PeltevioApplication.getAppContext().getResources();
        
        int resId = res.getIdentifier(
        			resourceTagName, 
        			"string", 
        			PeltevioApplication.getAppContext().getPackageName());
        
        // getIdentifier returns 0 when no such string exists, and the name is then returned
        // unchanged.
        if (resId > 0)
        	try {
        		return res.getString(resId);
        	} catch (Resources.NotFoundException e) {
        		return name;
        	}
        else 
        	return name;
		
	}
}
