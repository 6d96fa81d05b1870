/*
 * Shows a contact screen with a back header and one button that hands a chat link to the system.
 * The activity keeps no state of its own, so everything is wired once in onCreate.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.zhenghun.R;

/**
 * Contact screen: one button opens the service QQ chat (the link HomeAdapter's "加入展示" uses).
 */
public class QQActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a translucent status bar so the layout draws under it, as every screen in this
        // document does.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_qq);
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("联系客服");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        // Blanks the header's right-hand text; every screen in this document fills the shared
        // header the same way.
        header_more.setText(" ");
        Button button = (Button) findViewById(R.id.qq_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with this URI scheme goes to whichever installed app claims it; if
                // no app does, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
            }
        });
    }
}
