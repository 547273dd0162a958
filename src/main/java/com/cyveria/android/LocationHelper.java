/*
 * Finds the device's location, reverse-geocodes it in the background and stores the resulting
 * address through UserSession.setUserLocation, then reports through CyveriaApiClient. A
 * LocationUpdateListener handles one fix: it starts a ReverseGeocodeTask, whose result reaches
 * sendLocationStats on the main thread, and then unregisters itself. The locationManager and
 * locationListener fields are shared between the outer class and that listener.
 */
package com.cyveria.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

public final class LocationHelper {
    Context context;
    LocationManager locationManager;
    LocationUpdateListener locationListener;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the last fix from the first enabled provider that has one, in the order getProviders
     * lists them, or null.
     */
    final Location getLastKnownLocation() {
        Location l = null;
        LocationManager mLocationManager = (LocationManager) this.context.getSystemService("location");
        for (String provider : mLocationManager.getProviders(true)) {
            l = mLocationManager.getLastKnownLocation(provider);
            if (l != null) {
                break;
            }
        }
        return l;
    }

    /**
     * Runs resolveAddress off the main thread; onPostExecute then hands its boolean to
     * sendLocationStats on the main thread.
     */
    final class ReverseGeocodeTask extends AsyncTask {
        Location location;

        public ReverseGeocodeTask(Location location) {
            this.location = location;
        }

        protected final Object doInBackground(Object[] params) {
            return LocationHelper.this.resolveAddress(this.location);
        }

        protected final void onPostExecute(Object result) {
            LocationHelper.this.sendLocationStats((Boolean) result);
        }
    }

    public final class LocationUpdateListener implements LocationListener {
        public final void onLocationChanged(Location location) {
            try {
                // Acts only while both fields are set, and clears them after handling one fix, so
                // later callbacks do nothing.
                if (LocationHelper.this.locationManager != null && LocationHelper.this.locationListener != null) {
                    if (location != null) {
                        new ReverseGeocodeTask(location).execute(new Void[0]);
                    } else {
                        LocationHelper.this.sendLocationStats(false);
                    }
                    LocationHelper.this.locationManager.removeUpdates(LocationHelper.this.locationListener);
                    LocationHelper.this.locationManager = null;
                    LocationHelper.this.locationListener = null;
                }
            } catch (Exception e) {
                // A failure still reports stats, as with no address found.
                LocationHelper.this.sendLocationStats(false);
            }
        }

        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public final void onProviderEnabled(String provider) {
        }

        public final void onProviderDisabled(String provider) {
        }
    }

    final void sendLocationStats(Boolean isAddressFound) {
        try {
            // The location is sent only when a check is not due and an address was found; user
            // stats are sent whenever this block does not throw.
            if (!CampaignLauncher.isLocationCheckDue(true) && isAddressFound.booleanValue()) {
                new CyveriaApiClient(this.context).executeTask(SdkUtils.ApiAction.UpdateUserLocationInfo, null);
            }
            new CyveriaApiClient(this.context).executeTask(SdkUtils.ApiAction.RecordAppUserStats, null);
        } catch (Exception e) {
        }
    }

    protected final boolean resolveAddress(Location location) {
        try {
            if (location == null) {
                location = getLastKnownLocation();
            }
            if (location != null) {
                // Asks the Geocoder, with English locale, for at most one address.
                List<Address> addrs = new Geocoder(this.context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (!(addrs == null || addrs.size() <= 0)) {
                    Address currentAddr = addrs.get(0);
                    UserSession.setUserLocation((currentAddr.getMaxAddressLineIndex() >= 0 ? currentAddr.getAddressLine(0) + ", " : "") + (currentAddr.getMaxAddressLineIndex() >= 1 ? currentAddr.getAddressLine(1) : ""), currentAddr.getLocality(), currentAddr.getAdminArea(), currentAddr.getCountryName(), currentAddr.getSubLocality());
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
