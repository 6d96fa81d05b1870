/*
 * Loads the gift catalog into a grid through LiwuAdapter, reading id, name, jifen and cover from
 * each result. Tapping a gift posts its id together with the stored uid and auth and the target
 * userid from the intent. The catalog is fetched once in onCreate. On a successful send the screen
 * finishes with RESULT_OK, and otherwise the server's msg is shown and the grid stays open.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.hh85.zhenghun.adapter.LiwuAdapter;
import com.hh85.zhenghun.data.LiwuData;
import com.hh85.zhenghun.tools.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift grid for the user in extra "userid". Tapping a gift sends it; on success the screen
 * returns RESULT_OK so the caller's profile reloads.
 */
public class LiwuActivity extends AppCompatActivity {

    /**
     * Supplies uid and auth from shared values at send time.
     */
    private AppTools mTools;
    private RequestQueue mQueue;
    private ArrayList<LiwuData> list;
    private LiwuAdapter liwuAdapter;
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_liwu);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        // The recipient, read once and sent with every gift.
        userid = getIntent().getStringExtra("userid");
        list = new ArrayList<>();
        initView();
        loadData();
    }

    private void initView() {
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("送礼物");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
        GridView gridView = (GridView) findViewById(R.id.liwu_grid);
        liwuAdapter = new LiwuAdapter(this, list);
        gridView.setAdapter(liwuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap issues its own send request for the gift at that grid position.
                send(list.get(position).getId());
            }
        });
    }

    private void loadData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/liwu/get_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than 1 leaves the grid empty and shows no message.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray result = jsonObject.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.getJSONObject(i);
                            LiwuData data = new LiwuData();
                            data.setId(obj.getString("id"));
                            data.setName(obj.getString("name"));
                            data.setJifen(obj.getString("jifen"));
                            data.setCover(obj.getString("cover"));
                            // The catalog carries no count; the adapter's number shows empty.
                            data.setNumber("");
                            list.add(data);
                        }
                        liwuAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mQueue.add(request);
    }

    /**
     * Sends gift id to userid. Status 1 closes the screen with RESULT_OK; otherwise the server's
     * msg is shown and the grid stays open.
     */
    private void send(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/liwu/send", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        // setResult must come before finish so the caller's onActivityResult
                        // receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(LiwuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The shared values are read when Volley builds the body, so they reflect what is
                // stored at send time.
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));
                params.put("userid", userid);
                // id is the tapped gift's id, captured as a final parameter for use in this
                // anonymous request.
                params.put("id", id);
                return params;
            }
        };
        mQueue.add(request);
    }
}
