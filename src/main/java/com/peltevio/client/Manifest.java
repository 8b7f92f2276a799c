/*
 * Holds the app's own maps-receive permission name as a string constant.
 */
package com.peltevio.client;

public final class Manifest { 
    public static final class permission { 
        public static final String MAPS_RECEIVE="com.peltevio.client.permission.MAPS_RECEIVE"; 
    } 
}
