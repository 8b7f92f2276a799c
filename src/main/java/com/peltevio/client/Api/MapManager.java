/*
 * Drives a facility map: it registers itself as the map's camera and marker listener and as the
 * clustering manager's item listeners, and loads facilities for whatever area is on screen. Each
 * camera change asks the FacilitiesProvider for the current category inside the visible bounds,
 * and each answer is added as clustered markers on the UI thread. Init picks a starting point from
 * the freshest last-known fix, else the stored user position, else a lookup by IP, then shows the
 * position marker and moves the camera there. Marker and camera changes go through a Handler, and
 * clicks are forwarded to optional listeners.
 */
package com.peltevio.client.Api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.peltevio.client.Api.Callbacks.FacilitiesListCallback;
import com.peltevio.client.PeltevioApplication;
import com.peltevio.client.MapsApi.FacilityInfoWindowClickListener;
import com.peltevio.client.MapsApi.FacilityMarkerClickListener;
import com.peltevio.client.R;
import com.peltevio.client.adapters.CustomInfoWindowAdapter;
import com.peltevio.client.customservices.Logger;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;

import data.context.Repository;
import data.context.entities.FacilityInfo;
import data.context.entities.UserInfo;

import entities.FacilityMarkerInfo;
import entities.FacilityMarkerManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.h2.util.StringUtils;
import org.json.JSONException;

public class MapManager implements GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterItemClickListener<FacilityMarkerInfo>, GoogleMap.OnMarkerClickListener, ClusterManager.OnClusterItemInfoWindowClickListener<FacilityMarkerInfo> {
    public GoogleMap googleMap;
    public FacilityMarkerManager facilityMarkerManager;
    private String CurrentCategory;
    private FacilitiesProvider facilitiesProvider;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so
     * posted marker and camera work runs later on that thread, in posting order.
     */
    Handler synchronizationHandler = new Handler();
    /**
     * Set only by Init, and only when a starting location was found.
     */
    public Location CurrentLocation;
    /**
     * Created by the first posted location update and moved by later ones; null until then.
     */
    public Marker YourPositionMarker;

    public MapManager(Context context, GoogleMap googleMap, FacilitiesProvider facilitiesProvider) {
        facilityMarkerManager = new FacilityMarkerManager(googleMap, context);
        // Markers are grouped by a grid-based algorithm wrapped in a pre-caching decorator.
        facilityMarkerManager.setAlgorithm(new PreCachingAlgorithmDecorator<FacilityMarkerInfo>(
                new GridBasedAlgorithm<FacilityMarkerInfo>()));

        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setCompassEnabled(false);
        // Every camera change, including the animated moves this class starts, reloads facilities
        // for the new visible area.
        this.googleMap.setOnCameraChangeListener(this);

        this.googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(context, facilityMarkerManager));
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.facilitiesProvider = facilitiesProvider;

        facilityMarkerManager.setOnClusterItemClickListener(this);
        facilityMarkerManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * First starts the tag download, then picks a starting location, then queues the marker update
     * and the camera move. CurrentLocation is assigned at once, before the queued steps have run.
     * With no location at all, the map and the marker wait for the first location update.
     */
    public void Init(LocationManager locMgr) throws IOException, JSONException, SQLException, InstantiationException, IllegalAccessException {
        StartTagsLoading();
        List<String> matchingProviders = locMgr.getAllProviders();
        Location bestLocation = getBestAvailableLocation(locMgr, matchingProviders);
        if (bestLocation == null)
            return;
        UpdateUserCurrentLocation(bestLocation);
        MoveMapToTheLocation(bestLocation);
        CurrentLocation = bestLocation;
    }

    public void UpdateUserCurrentLocation(final Location location) {
        synchronizationHandler.post(new Runnable() {
            @Override
            public void run() {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The first update creates the marker with the youAreHere string as title and the
                // car icon; later updates only move it.
                if (YourPositionMarker == null) {
                    YourPositionMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                            .title(PeltevioApplication.getAppContext().getString(R.string.youAreHere))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
                } else
                    YourPositionMarker.setPosition(latLng);

                Repository<UserInfo, Long> userInfoRepository = null;
                try {
                    userInfoRepository = new Repository<UserInfo, Long>(UserInfo.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                assert userInfoRepository != null;
                UserInfo userInfo = null;
                try {
                    userInfo = userInfoRepository.GetSingleOrDefault();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Keeps a single UserInfo row, given Id 1 when created here, holding the last
                // position; getBestAvailableLocation falls back to it when no provider has a fix.
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    userInfo.Id = 1;
                    userInfo.LastViewedLatitude = location.getLatitude();
                    userInfo.LastViewedLongitude = location.getLongitude();

                    try {
                        userInfoRepository.Insert(userInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    userInfo.LastViewedLatitude = location.getLatitude();
                    userInfo.LastViewedLongitude = location.getLongitude();
                    try {
                        userInfoRepository.Update(userInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void MoveMapToTheLocation(Location location) {
        MoveMapToTheLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public void MoveMapToTheLocation(final LatLng latLng) {
        synchronizationHandler.post(new Runnable() {

            @Override
            public void run() {
                CameraPosition.Builder builder = CameraPosition.builder();
                builder.target(latLng);
                // Every move uses zoom 15 and a 400 ms animation, whatever the current zoom.
                builder.zoom(15);
                CameraPosition cameraPosition = builder.build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.animateCamera(cameraUpdate, 400, null);
            }
        });


    }

    public void FillCurrentBounds() {
        // The visible region is read now and kept, so markers are refreshed for the area that was
        // on screen when the request began, even if the camera has moved since.
        final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        // CurrentCategory is passed as it stands; it stays null until ChangeCategory or
        // GetCurrentCategory sets it.
        facilitiesProvider.GetFacilitiesForBounds(CurrentCategory, latLngBounds.southwest.latitude, latLngBounds.southwest.longitude,
                latLngBounds.northeast.latitude, latLngBounds.northeast.longitude, new FacilitiesListCallback() {
            @Override
            public void FillFacilities(final List<FacilityInfo> facilities) {
                // A copy, since the task goes on extending the list it passed while this runs.
                final List<FacilityInfo> loaded = new ArrayList<FacilityInfo>(facilities);
                PeltevioApplication.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facilityMarkerManager.AddFacilities(loaded);
                        // CurrentCategory is read when this runnable runs, so a category change
                        // made in between applies to the refresh.
                        facilityMarkerManager.RefreshMarkersOnMap(CurrentCategory, latLngBounds);
                    }
                });

            }
        });
    }

    public void ChangeCategory(String category) {
        // Markers of the old category are removed before switching, then the visible area is
        // reloaded for the new one.
        facilityMarkerManager.RemoveMarkersForCategory(CurrentCategory);
        CurrentCategory = category;

        FillCurrentBounds();
    }

    /**
     * Both loads that need the network are restarted once connectivity returns.
     */
    public void OnInternetTurnedOn() {
        StartTagsLoading();
        FillCurrentBounds();
    }

    private void StartTagsLoading(){
        try {
            facilitiesProvider.CheckAndDownloadAllTags(null);
        } catch (ExecutionException e1) {
            Logger.LogError(e1);
        } catch (InterruptedException e1) {
            Logger.LogError(e1);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        FillCurrentBounds();
    }

    public void NavigateToFacility(FacilityInfo facilityInfo) {
        MoveMapToTheLocation(new LatLng(facilityInfo.Latitude, facilityInfo.Longitude));
        // The camera move is posted to the Handler while the highlight runs at once, so the
        // highlight comes before the camera moves.
        facilityMarkerManager.HighlightFacilityOnMap(facilityInfo);
    }

    private FacilityInfoWindowClickListener facilityInfoWindowClickListener;
    private FacilityMarkerClickListener facilityMarkerClickListener;

    public void setOnFacilityInfoWindowClickListener(FacilityInfoWindowClickListener listener) {
        this.facilityInfoWindowClickListener = listener;
    }

    public void setOnFacilityMarkerClickListener(FacilityMarkerClickListener listener) {
        this.facilityMarkerClickListener = listener;
    }


    @Override
    public void onClusterItemInfoWindowClick(FacilityMarkerInfo facilityMarkerInfo) {
        // Info window clicks with no listener set are ignored.
        if (facilityInfoWindowClickListener != null) {
            facilityInfoWindowClickListener.onFacilityInfoWindowClick(facilityMarkerInfo.FacilityInfo);
        }
    }

    @Override
    public boolean onClusterItemClick(FacilityMarkerInfo facilityMarkerInfo) {
        if (facilityMarkerClickListener != null) {
            facilityMarkerClickListener.onFacilityMarkerClick(facilityMarkerInfo.FacilityInfo);
        }
        // Returns true so the click counts as handled whether or not a listener is set.
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // For the own-position marker, returning false leaves the map's default click handling in
        // place.
        if (YourPositionMarker != null && marker.getId().equals(YourPositionMarker.getId()))
            return false;

        if (facilityMarkerClickListener != null) {
            FacilityInfo facilityInfo = facilityMarkerManager.GetFacilityInfoFromMarker(marker);
            // Markers the marker manager does not know give no FacilityInfo and are not forwarded.
            if (facilityInfo != null)
                facilityMarkerClickListener.onFacilityMarkerClick(facilityInfo);
        }
        // Facility markers show their info window here; returning true keeps the map from also
        // applying its default behaviour.
        marker.showInfoWindow();
        return true;
    }

    public String GetCurrentCategory() {
        // The default category is stored, so later reloads use it too.
        if(StringUtils.isNullOrEmpty(CurrentCategory))
            CurrentCategory = PeltevioApplication.getAppContext().getString(R.string.car_washes);

        return CurrentCategory;
    }

    /**
     * Needs the position marker, which exists only after a posted UpdateUserCurrentLocation has
     * run. Until then the map stays where it is.
     */
    public void MoveMapToTheCurrentLocation() {
        if (YourPositionMarker != null)
            MoveMapToTheLocation(YourPositionMarker.getPosition());
    }

    private Location getBestAvailableLocation(LocationManager locMgr, List<String> matchingProviders) throws SQLException, IOException, JSONException {
        // Every fix's time, a long, is below minTime, so a fix becomes the result when its time is
        // later than the best so far; with fixes at 1000 and 2000 ms the 2000 ms fix is returned,
        // and on equal times the first one stays.
        float bestAccuracy = Float.MAX_VALUE;
        Location bestResult = null;
        long bestTime = Long.MIN_VALUE;
        float minTime = Float.MAX_VALUE;

        for (String provider : matchingProviders) {
            Location location = locMgr.getLastKnownLocation(provider);

            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                if (time > minTime && accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time < minTime && time > bestTime) {
                    bestResult = location;
                    bestTime = time;
                }
            }
        }

        // No provider had a fix: fall back to the stored last position, and only when none is
        // stored, to the IP lookup.
        if (bestResult == null) {
            Repository<UserInfo, Long> userInfoRepository = new Repository<>(UserInfo.class);
            UserInfo userInfo = userInfoRepository.GetSingleOrDefault();
            if (userInfo != null) {
                // Built from the stored coordinates only, with no accuracy or time set.
                bestResult = new Location("");
                bestResult.setLatitude(userInfo.LastViewedLatitude);
                bestResult.setLongitude(userInfo.LastViewedLongitude);
            } else {
                try {
                    bestResult = facilitiesProvider.GetMyLocationByIp();
                } catch (ExecutionException e) {
                    Logger.LogError(e);
                } catch (InterruptedException e) {
                    Logger.LogError(e);
                }
            }
        }
        return bestResult;
    }
}
