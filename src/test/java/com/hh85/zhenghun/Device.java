package com.hh85.zhenghun;

import android.content.ContentResolver;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test inputs for device services that Robolectric does not emulate as the jobs need them;
 * registered for every test in robolectric.properties.
 */
public final class Device {
    private Device() {
    }

    /** Robolectric's own shadow resolves host names, so the OSS SDK took its endpoint for an IP address. */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
    public static class NumericHosts {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) throws Exception {
            return address.matches("[\\d.]+|[\\p{XDigit}:.]*:[\\p{XDigit}:.]*") ? InetAddress.getByName(address) : null;
        }
    }

    /**
     * Starting the camera, the framework scans a file:// EXTRA_OUTPUT into the media store (target SDK
     * below 30); Robolectric's media provider has no scan call, so here the scan answers with the
     * file's own Uri: the camera writes to the file the app then reads.
     */
    @Implements(MediaStore.class)
    public static class FileMediaScan {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /**
     * Robolectric's ShadowGeocoder takes addresses per Geocoder instance (setFromLocation), and the
     * app makes its own instances; this shadow answers every instance with the addresses given.
     */
    @Implements(Geocoder.class)
    public static class NearGeocoder {
        static final List<Address> NEAR = new ArrayList<>();
        static double lat;
        static double lng;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            lat = latitude;
            lng = longitude;
            return new ArrayList<>(NEAR.subList(0, Math.min(max, NEAR.size())));
        }

        static void near(Address... addresses) {
            NEAR.clear();
            NEAR.addAll(Arrays.asList(addresses));
        }

        static Address address(String line, double latitude, double longitude, String city, String district) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, line);
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            a.setLocality(city);
            a.setSubLocality(district);
            return a;
        }
    }
}
