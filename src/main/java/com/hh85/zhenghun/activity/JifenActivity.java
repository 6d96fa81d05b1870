/*
 * Shows the logged-in user's jifen records as a paged list inside a MyRefreshLayout. The page
 * field tracks the current page: pull-to-refresh resets it to 1, and load-more raises it after a
 * 1.5-second delay. Both then call loadData, which captures page at call time. A page-1 response
 * replaces the list while later pages append to it, and each response stops the indicator that
 * matches the kind of request.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.adapter.JifenAdapter;
import com.hh85.zhenghun.data.JifenData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenActivity extends AppCompatActivity {

    private AppTools mTools;
    private RequestQueue mQueue;
    private ArrayList<JifenData> list;
    private JifenAdapter jifenAdapter;
    private ListView listView;
    private MyRefreshLayout myRefreshLayout;
    /**
     * Starts at 1, so the first load in onCreate counts as a refresh and its response stops the
     * refresh indicator.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jifen);
        mTools = new AppTools(JifenActivity.this);
        mQueue = Volley.newRequestQueue(this);
        list = new ArrayList<>();
        initView();
        loadData();
    }

    /**
     * Posts the captured page number with the stored uid and auth, and fills or extends list from
     * the "result" array.
     */
    private void loadData() {
        // The page this request asks for; a refresh or load-more started meanwhile moves page on.
        final int requested = page;
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/jifen/getlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status")==1){
                        // Only a page-1 response clears, so a refresh replaces the list while, for
                        // example, a page-3 response is appended after pages 1 and 2.
                        if(requested == 1){list.clear();}
                        JSONArray result = jsonObject.getJSONArray("result");
                        for (int i=0; i<result.length(); i++){
                            JifenData data = new JifenData();
                            JSONObject obj = result.getJSONObject(i);
                            data.setId(obj.getString("id"));
                            data.setType(obj.getString("type"));
                            data.setNumber(obj.getString("number"));
                            data.setRemark(obj.getString("remark"));
                            data.setShijian(obj.getString("shijian"));
                            list.add(data);
                        }
                        jifenAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the indicator stops even when the body fails
                // to parse or the status is not 1.
                if (requested == 1){
                    myRefreshLayout.setRefreshing(false);
                }else{
                    myRefreshLayout.setLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the indicator too, and a failed later page is asked for again by the next
                // load, not skipped.
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
                if (requested == 1){
                    myRefreshLayout.setRefreshing(false);
                }else{
                    myRefreshLayout.setLoading(false);
                    page--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The captured value is sent instead of page, so the parameter always matches the
                // page this response is handled as.
                params.put("page", ""+requested);
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));
                return params;
            }
        };
        mQueue.add(request);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is raised inside the delayed runnable, so the increment and the request
                // happen together 1500 ms after the load-more trigger.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next response clear the list before adding rows.
                page = 1;
                loadData();
            }
        });
        listView = (ListView) findViewById(R.id.jifen_list);
        // The adapter holds the activity's list instance, which loadData changes in place before
        // notifying.
        jifenAdapter = new JifenAdapter(this, list);
        listView.setAdapter(jifenAdapter);
    }
}
