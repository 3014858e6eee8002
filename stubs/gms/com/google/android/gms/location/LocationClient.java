/*
 * Stand-in for the Google Play services location client. On a phone the Play services app fuses
 * the providers; here the fixes come from Android's LocationManager: the last known GPS fix, else
 * the network one, and updates from the GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private android.location.LocationListener updates;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** Reports onConnected from the main looper, as the real client does once bound. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
        connected = false;
    }

    public Location getLastLocation() {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return last;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (!connected) {
            return;
        }
        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                updates, Looper.getMainLooper());
    }
}
