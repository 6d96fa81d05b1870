package io.rong.message;

import android.net.Uri;

/**
 * Stand-in for the RongIM kit's LocationMessage: a small replacement written from the app's
 * callers. A place: latitude, longitude, its name (poi) and a map picture.
 */
public class LocationMessage {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public Uri getImgUri() {
        return imgUri;
    }
}
