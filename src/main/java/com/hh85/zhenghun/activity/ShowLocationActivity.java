/*
 * Displays an address and a coordinate pair passed in as string extras, under a back header;
 * nothing is fetched or stored.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

/**
 * Shows a chat location message: extras address, lat and log (longitude), as text.
 */
public class ShowLocationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_show_location);
        initHeader();
        TextView address = (TextView) findViewById(R.id.location_address);
        // Extras are read with getStringExtra, so a caller that puts doubles gets null here.
        address.setText(getIntent().getStringExtra("address"));
        TextView coord = (TextView) findViewById(R.id.location_coord);
        // Longitude is read from the key "log", so callers must put it under that key. A missing
        // extra is concatenated as the text "null".
        coord.setText("纬度：" + getIntent().getStringExtra("lat") + "  经度：" + getIntent().getStringExtra("log"));
    }

    private void initHeader() {
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("位置");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
    }
}
