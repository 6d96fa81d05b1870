/*
 * Shows article summaries page by page. Each POST carries the current page, and each JSON result
 * becomes a map with id, title and info in the list that backs a two-line SimpleAdapter.
 * Pull-to-refresh resets page to 1 and the load listener increments it. The response handler reads
 * the same field to decide whether to clear or append, so page is the only state shared between
 * the listeners and the request. A row tap reads id and title from the list at the tapped
 * position.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of articles (title and info per row). Tapping a row opens ViewArticleActivity with
 * extras "id" and "title".
 */
public class ArticleActivity extends AppCompatActivity {

    private RequestQueue mQueue;
    private ArrayList<Map<String, String>> list;
    private SimpleAdapter adapter;
    private MyRefreshLayout myRefreshLayout;
    /** Page sent with the next request; page 1 replaces the list, higher pages append. */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag lets the layout draw behind the system status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_article);
        mQueue = Volley.newRequestQueue(this);
        // The list must exist before initView, because the adapter is built on this exact instance
        // and sees later additions only through notifyDataSetChanged.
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
        header_title.setText("爱情宝典");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page to 1 before loading makes the response handler clear the old rows
                // instead of appending.
                page = 1;
                loadData();
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is advanced before the request is queued. getParams reads the field when
                // Volley sends the request, so it carries the new value, e.g. page 2 becomes 3.
                page++;
                loadData();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ArticleActivity.this, ViewArticleActivity.class);
                // position indexes list directly, since this ListView adds no header rows.
                intent.putExtra("id", list.get(position).get("id"));
                intent.putExtra("title", list.get(position).get("title"));
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/article/get_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than 1 leaves the rows untouched.
                    if (jsonObject.getInt("status") == 1) {
                        // Clearing happens only on success, so a refresh that fails keeps the old
                        // rows on screen until fresh ones arrive.
                        if (page == 1) {list.clear();}
                        JSONArray result = jsonObject.getJSONArray("result");
                        // A JSONException on a missing field jumps to the catch. Rows added before
                        // it stay in list, but notifyDataSetChanged is skipped for them.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.getJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("id", obj.getString("id"));
                            row.put("title", obj.getString("title"));
                            row.put("info", obj.getString("info"));
                            list.add(row);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        // "没有更多了": stay on the last page that had rows.
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are reset because the handler cannot tell whether a refresh or a
                // load triggered it. This also runs after a JSONException, because the catch does
                // not return.
                myRefreshLayout.setRefreshing(false);
                myRefreshLayout.setLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field string, e.g. page 3 becomes "3".
                params.put("page", "" + page);
                return params;
            }
        };
        // Volley delivers onResponse on the main thread, so list and adapter are only changed
        // there.
        mQueue.add(request);
    }
}
