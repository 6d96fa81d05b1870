/*
 * Fetches the forum categories once when the screen opens and keeps them in two parallel lists.
 * names feeds the ArrayAdapter, and ids holds the matching id at the same index. A tap turns the
 * row position into that id and passes it on as the "id" extra.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum categories by name. Tapping one opens ForumActivity with the category's extra "id".
 */
public class ForumCateActivity extends AppCompatActivity {

    /**
     * Both lists gain one entry per result in the same loop iteration, so they keep the same
     * length and order.
     */
    private ArrayList<String> ids, names;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_forum_cate);
        ids = new ArrayList<>();
        names = new ArrayList<>();
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("情感社区");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter wraps names directly, so adding to names and then calling
        // notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ForumCateActivity.this, ForumActivity.class);
                // position indexes ids because the two lists are filled in step with each other.
                intent.putExtra("id", ids.get(position));
                startActivity(intent);
            }
        });
        // Called only here, once per activity instance, so the lists do not need clearing before
        // they are filled.
        loadData();
    }

    private void loadData() {
        // A new RequestQueue is created for this single request and kept only in a local variable.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        // There is no getParams override, so this POST carries no form fields.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/forum/cate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than 1 leaves the list empty and shows no message.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray result = jsonObject.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            ids.add(result.getJSONObject(i).getString("id"));
                            names.add(result.getJSONObject(i).getString("name"));
                        }
                        adapter.notifyDataSetChanged();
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
}
