/*
 * Opens a server-rendered article page in a WebView, taking the page id and header title from the
 * launching intent; the activity holds no state.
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

/**
 * Shows the article in extra "id" as a server page in a WebView, with extra "title" in the
 * header.
 */
public class ViewArticleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_view_article);
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        // TextView treats a null text as empty, so a missing title extra leaves the header blank.
        header_title.setText(getIntent().getStringExtra("title"));
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");

        WebView webView = (WebView) findViewById(R.id.id_webview);
        // The id is appended to the query as given, without encoding, and a missing extra yields
        // id=null. setJavaScriptEnabled is never called, so the page runs with JavaScript off.
        webView.loadUrl("https://api.app-backend.example/article/view?id=" + getIntent().getStringExtra("id"));
    }
}
