/*
 * Shows a fixed web page in a WebView under a header titled as the gift-sending record. The
 * header's back area closes the activity, and the header's right-hand text is blanked.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

public class LiwuMoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_liwu_more);
        initHeader();

        WebView webView = (WebView) findViewById(R.id.id_webview);
        // Loads the page with the WebView's default settings, as no client or settings are
        // configured here.
        webView.loadUrl("https://api.app-backend.example/liwu/index");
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
        header_title.setText("送礼物记录");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        // A single space leaves the right-hand header text visibly empty.
        header_more.setText(" ");
    }
}
