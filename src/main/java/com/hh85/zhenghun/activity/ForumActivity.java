/*
 * Shows the posts of one forum category page by page. Each result object becomes a ForumData,
 * including its list of thumbnail URLs, in the list shared with ForumAdapter. The category id from
 * the intent goes out as cid with every page request and is passed to the post editor. Refresh,
 * load and a successful return from the editor all change page before calling loadData. The
 * response handler then clears on page 1 and appends on later pages.
 */
package com.hh85.zhenghun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.hh85.zhenghun.adapter.ForumAdapter;
import com.hh85.zhenghun.data.ForumData;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged posts of the forum category in extra "id". 发帖 opens AddForumActivity with that id as
 * "cid"; a RESULT_OK return reloads page 1.
 */
public class ForumActivity extends AppCompatActivity {

    /** Request code for AddForumActivity. */
    private static final int REQUEST_ADD = 1;

    private RequestQueue mQueue;
    private ArrayList<ForumData> list;
    private ForumAdapter forumAdapter;
    private MyRefreshLayout myRefreshLayout;
    private String id;
    /** Page sent with the next request; page 1 replaces the list, higher pages append. */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_forum);
        mQueue = Volley.newRequestQueue(this);
        // Read once. Every page request and every add-post intent reuse this value.
        id = getIntent().getStringExtra("id");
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
        header_title.setText("情感社区");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText("发帖");
        header_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForumActivity.this, AddForumActivity.class);
                intent.putExtra("cid", id);
                // The answer comes back in onActivityResult and is matched by REQUEST_ADD.
                startActivityForResult(intent, REQUEST_ADD);
            }
        });
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: after page 3 has loaded, a load asks for page 4. If the server answers
                // with a status other than 1, the else branch rolls page back to 3, so the next
                // load asks for 4 again.
                page++;
                loadData();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        forumAdapter = new ForumAdapter(this, list);
        listView.setAdapter(forumAdapter);
    }

    private void loadData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/forum/get_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        // Clearing only on a page-1 success keeps the current posts visible when a
                        // refresh fails.
                        if (page == 1) {list.clear();}
                        JSONArray result = jsonObject.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.getJSONObject(i);
                            ForumData data = new ForumData();
                            data.setId(obj.getString("id"));
                            data.setTop(obj.getString("top"));
                            data.setNickname(obj.getString("nickname"));
                            data.setNianling(obj.getString("nianling"));
                            data.setGender(obj.getString("gender"));
                            data.setCity(obj.getString("city"));
                            data.setAvatar(obj.getString("avatar"));
                            // An empty thumb array adds nothing, and the post gets an empty list.
                            ArrayList<String> thumb = new ArrayList<>();
                            JSONArray thumbs = obj.getJSONArray("thumb");
                            for (int j = 0; j < thumbs.length(); j++) {
                                thumb.add(thumbs.getString(j));
                            }
                            data.setThumb(thumb);
                            data.setNumber(obj.getString("number"));
                            data.setInfo(obj.getString("info"));
                            data.setShijian(obj.getString("shijian"));
                            list.add(data);
                        }
                        forumAdapter.notifyDataSetChanged();
                    } else {
                        // A later page past the end answers "没有更多了": stay on the last full page.
                        if (page > 1) {page--;}
                        // The server's msg is shown for every status other than 1, including a
                        // failed page-1 refresh, where page stays 1.
                        Toast.makeText(ForumActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are reset after every parsed response, including one that threw
                // a JSONException, because the catch does not return.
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
                // cid selects the category on the server, and page is sent as text, e.g. "2".
                params.put("cid", id);
                params.put("page", "" + page);
                return params;
            }
        };
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload. Backing out of the editor returns RESULT_CANCELED, and
        // the list is left as it is.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            // page is reset so the reply clears the list and shows the first page again.
            page = 1;
            loadData();
        }
    }
}
