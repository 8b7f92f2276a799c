package com.google.maps.android;

/**
 * Contains string constants used for permissions.
 */
final public class Manifest {
  /**
   * The value uses the app's package prefix, not this library's package.
   */
  public static final class permission {
	  
    /**
     * Allows an application to receive data from Google Maps-related services.
     */
    public static final String MAPS_RECEIVE = "com.peltevio.client.permission.MAPS_RECEIVE";
  }
}
