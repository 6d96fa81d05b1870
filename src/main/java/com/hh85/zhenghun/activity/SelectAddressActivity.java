/*
 * Reverse-geocodes the latitude and longitude saved in AppTools into up to ten nearby addresses,
 * shows one line for each, and returns the tapped one to the caller. The Address list and the
 * displayed strings are built in the same order, so a row position indexes the addresses field
 * directly. Values an Address lacks are filled from the saved coordinates, city and district, and
 * each result extra is put as a String.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.tools.AppTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the addresses Geocoder finds near the saved location; choosing one returns RESULT_OK with
 * its address, lat, lng, city and district as strings.
 */
public class SelectAddressActivity extends AppCompatActivity {
    /**
     * Starts empty so the click handler has a list even when geocoding fails; on success it is
     * replaced by the Geocoder result.
     */
    private List<Address> addresses = new ArrayList<>();
    private AppTools mTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_select_address);
        mTools = new AppTools(this);
        initHeader();
        ArrayList<String> lines = new ArrayList<>();
        try {
            // Runs on the main thread. parseDouble throws if no coordinate was saved or it is not
            // numeric, and the catch handles that the same as a geocoder failure.
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
                    Double.parseDouble(mTools.getSharedVal("lat")), Double.parseDouble(mTools.getSharedVal("lng")), 10);
            for (Address a : addresses) {
                lines.add(line(a));
            }
        } catch (Exception e) {
            // No saved location or no geocoder answer.
            Toast.makeText(getApplicationContext(), "获取地址失败", Toast.LENGTH_SHORT).show();
        }
        ListView listView = (ListView) findViewById(R.id.address_list);
        // If the try failed before any line was added, lines is empty, so no row can be tapped and
        // addresses is never indexed.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Address a = addresses.get(i);
                Intent intent = new Intent();
                intent.putExtra("address", line(a));
                // getLatitude throws IllegalStateException when no latitude is set, hence the
                // hasLatitude check; e.g. 31.23 is sent as "31.23", and an Address without a
                // latitude falls back to the saved lat string.
                intent.putExtra("lat", a.hasLatitude() ? a.getLatitude() + "" : mTools.getSharedVal("lat"));
                intent.putExtra("lng", a.hasLongitude() ? a.getLongitude() + "" : mTools.getSharedVal("lng"));
                // getLocality and getSubLocality may return null, so or substitutes the saved city
                // and district.
                intent.putExtra("city", or(a.getLocality(), mTools.getSharedVal("city")));
                intent.putExtra("district", or(a.getSubLocality(), mTools.getSharedVal("district")));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private static String line(Address a) {
        return or(a.getAddressLine(0), or(a.getFeatureName(), ""));
    }

    // The callers post these values, and Volley refuses null parameters.
    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Back closes the screen without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void initHeader() {
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("选择地址");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
    }
}
