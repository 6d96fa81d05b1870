/*
 * Prefills an EditText with the current nickname and, on 保存, posts the edited text with the stored
 * uid and auth. When the server answers status 1, the screen returns that same text to the caller.
 * A server refusal shows its msg, and a network error shows a fixed toast. The screen stays open
 * in both cases, so the user can retry.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.tools.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the nickname handed in as extra "nickname"; 保存 posts user/set_nickname and returns the
 * new name as extra "nickname" with RESULT_OK.
 */
public class NicknameActivity extends AppCompatActivity {
    private EditText nicknameText;
    private AppTools mTools;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_nickname);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        initHeader();
        nicknameText = (EditText) findViewById(R.id.nickname_val);
        // EditUserActivity puts the TextView's text, a CharSequence, not necessarily a String.
        CharSequence old = getIntent().getCharSequenceExtra("nickname");
        if (old != null) {
            // setText accepts the CharSequence as it is, keeping any spans it carries.
            nicknameText.setText(old);
        }
        Button save = (Button) findViewById(R.id.nickname_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The text is captured once per tap as a final local. The request body and the returned
        // extra both use exactly this value, even if the field is edited while the request is
        // running.
        final String val = nicknameText.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/user/set_nickname",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") == 1) {
                                Intent intent = new Intent();
                                // The value returned to the caller is the local text, not anything
                                // parsed from the server response.
                                intent.putExtra("nickname", val);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a timeout, a lost connection or a non-2xx reply. The screen stays
                // open, so the user can tap 保存 again.
                Toast.makeText(getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                // Sent exactly as typed, including an empty string, because the client does no
                // length or blank check.
                map.put("val", val);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Same header pattern as the other screens: back finishes without a result, so the caller gets
     * RESULT_CANCELED.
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
        header_title.setText("修改昵称");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
    }
}
