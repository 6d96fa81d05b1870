/*
 * Sets up app-wide services when the process starts: the image loader with its default
 * configuration, the IM kit, and the installed version code and name, which go into
 * UpdateInformation's static fields. It then stores the last known location in shared values, but
 * only if fine-location permission was already granted. It tries GPS first and falls back to the
 * network provider. Latitude and longitude are saved before reverse geocoding, so a failed geocode
 * still leaves coordinates behind.
 */
package com.hh85.zhenghun;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.hh85.zhenghun.data.UpdateInformation;
import com.hh85.zhenghun.tools.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;

/**
 * Application: sets up ImageLoader and the IM kit once, reads the installed version, and saves the
 * device's last known location (lat, lng, city, district, address) when location is allowed.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every later displayImage
        // call, such as the one in BrowsPhotoActivity, finds the loader already initialized.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        try {
            // Flag 0 asks for no extra package data. Looking up the app's own package name is not
            // expected to fail, but the checked exception must still be caught.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            UpdateInformation.localVersion = info.versionCode;
            UpdateInformation.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs on the main thread during startup, after the version fields are set.
        saveLocation();
    }

    /**
     * Hands the saved IM token to the IM kit.
     */
    public static void connect(String imToken) {
        RongIM.connect(imToken);
    }

    private void saveLocation() {
        // No permission is requested here. Without an earlier grant the method stores nothing, and
        // any values saved on a previous run stay as they were.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation returns a cached fix, or null when that provider has none.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        AppTools tools = new AppTools(this);
        // Concatenating with an empty string turns the double into text, e.g. 39.9 becomes "39.9".
        tools.setSharedVal("lat", location.getLatitude() + "");
        tools.setSharedVal("lng", location.getLongitude() + "");
        try {
            // Asks for at most one result. Geocoder can throw IOException when no backend or
            // network is available. The catch below absorbs it, so startup continues with only lat
            // and lng saved.
            List<Address> list = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                // getLocality and getSubLocality may return null for some places, and those values
                // are passed to setSharedVal as they are.
                tools.setSharedVal("city", address.getLocality());
                tools.setSharedVal("district", address.getSubLocality());
                tools.setSharedVal("address", address.getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
