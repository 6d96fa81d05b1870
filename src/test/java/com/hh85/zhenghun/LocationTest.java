/*
 * Robolectric tests for how the app gets and uses the device's location. App.onCreate reads the
 * last known GPS fix, looks up nearby addresses through Device.NearGeocoder and saves lat, lng,
 * city, district and address as shared values. SelectAddressActivity then lists addresses near the
 * saved position and returns the chosen one as result extras, which AddDongtaiActivity shows.
 * startApp() sets the permission and the GPS fix, then runs App.onCreate again, so each test picks
 * the conditions the app starts under. Without permission nothing is saved, and an address lacking
 * its own fields takes them from the saved values.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.zhenghun.activity.AddDongtaiActivity;
import com.hh85.zhenghun.activity.SelectAddressActivity;
import com.hh85.zhenghun.tools.AppTools;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30: the location App saves from the device's last known one, and SelectAddressActivity's addresses near it. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void j30_lastKnownLocationSavedAndNearbyAddressPicked() {
        Screens.app();
        // Registers the addresses the geocoder returns; the first one becomes the saved address
        // line.
        Device.NearGeocoder.near(Device.NearGeocoder.address("浙江省杭州市西湖区文三路90号", 30.2771, 120.1305, "杭州市", "西湖区"),
                Device.NearGeocoder.address("杭州市西湖区黄龙体育中心", 30.268, 120.145, "杭州市", "西湖区"));
        AppTools tools = startApp(true);
        // lat and lng come from the GPS fix (30.2741), not from the geocoded address (30.2771).
        assertEquals(Arrays.asList("30.2741", "120.1551", "杭州市", "西湖区", "浙江省杭州市西湖区文三路90号"), saved(tools));

        AddDongtaiActivity add = Robolectric.buildActivity(AddDongtaiActivity.class).setup().get();
        add.findViewById(R.id.select_address).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        // NearGeocoder.lat and lng hold the position the picker searched near, which must be the
        // saved one.
        assertEquals(30.2741, Device.NearGeocoder.lat, 1e-9);
        assertEquals(120.1551, Device.NearGeocoder.lng, 1e-9);
        Screens.awaitText(select, "杭州市西湖区黄龙体育中心");
        ((ListView) select.findViewById(R.id.address_list)).performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Arrays.asList("杭州市西湖区黄龙体育中心", "30.268", "120.145", "杭州市", "西湖区"), chosen(select));
        // The result is passed back to add by hand, and add then shows the chosen address text.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("杭州市西湖区黄龙体育中心", ((TextView) add.findViewById(R.id.address)).getText().toString());
    }

    /** No permission: nothing saved, the picker toasts; an address without its own place falls back to the saved one. */
    @Test
    public void noPermissionSavesNothingAndPartialAddressFallsBack() {
        Screens.app();
        // An Address with only a feature name has no coordinates, locality or district of its own.
        Address bare = new Address(Locale.CHINA);
        bare.setFeatureName("文三路");
        Device.NearGeocoder.near(bare);
        AppTools tools = startApp(false);
        // Without permission, all five saved values stay empty strings.
        assertEquals(Arrays.asList("", "", "", "", ""), saved(tools));
        SelectAddressActivity none = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        // With nothing saved, the picker shows the failure toast and its list stays empty.
        assertEquals("获取地址失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) none.findViewById(R.id.address_list)).getCount());

        // Once a position is saved by hand, the bare address takes its coordinates, city and
        // district from these values, with the feature name as its text.
        tools.setSharedVal("lat", "30.2741");
        tools.setSharedVal("lng", "120.1551");
        tools.setSharedVal("city", "杭州市");
        tools.setSharedVal("district", "西湖区");
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        ((ListView) select.findViewById(R.id.address_list)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("文三路", "30.2741", "120.1551", "杭州市", "西湖区"), chosen(select));
    }

    /** The device knows it is at 张伟's place; App.onCreate runs again with location allowed or not. */
    private static AppTools startApp(boolean allowed) {
        // The application object already exists, so onCreate is called on it directly to rerun
        // start-up under the new conditions.
        Application app = RuntimeEnvironment.getApplication();
        if (allowed) {
            // The permission is granted only when allowed is true, so the false case starts
            // without it.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(30.2741);
        gps.setLongitude(120.1551);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        ((App) app).onCreate();
        return new AppTools(app);
    }

    /**
     * Returns the extras in the order address, lat, lng, city, district.
     */
    private static List<String> chosen(SelectAddressActivity select) {
        Intent r = shadowOf(select).getResultIntent();
        return Arrays.asList(r.getStringExtra("address"), r.getStringExtra("lat"), r.getStringExtra("lng"),
                r.getStringExtra("city"), r.getStringExtra("district"));
    }

    /**
     * Returns the values in the order lat, lng, city, district, address, which differs from
     * chosen().
     */
    private static List<String> saved(AppTools tools) {
        return Arrays.asList(tools.getSharedVal("lat"), tools.getSharedVal("lng"), tools.getSharedVal("city"),
                tools.getSharedVal("district"), tools.getSharedVal("address"));
    }
}
