/*
 * Shows a paged list of user rows fetched from a server by POST, sending uid and auth from
 * AppTools along with the current page number. Each successful reply appends its rows to list,
 * which the LookAdapter renders. Pull-to-refresh resets page and clears the list, while the load
 * listener raises page after a delay. A reply with status 3 opens a dialog whose buttons either
 * close the screen or start BuyVipActivity for a result, and a RESULT_OK return repeats loadData.
 * Tapping a row opens HomeActivity with that row's uid.
 */
package com.hh85.zhenghun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.adapter.LookAdapter;
import com.hh85.zhenghun.data.UserData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookActivity extends AppCompatActivity {
    private ListView listView;
    private LookAdapter lookAdapter;
    /**
     * The adapter is built on this same object, so rows added or cleared here show once
     * notifyDataSetChanged is called. A list view position is used directly as an index into it.
     */
    private ArrayList<UserData> list;
    private ImageView back;
    private RequestQueue mQueue;
    private MyRefreshLayout myRefreshLayout;
    private AppTools mTools;
    /**
     * Starts at 1. onRefresh sets it back to 1, and the load listener raises it by one before each
     * further request; a failed further request lowers it again.
     */
    private int page = 1;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_VIP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_look);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        // initView must run before loadData, because the reply listener uses myRefreshLayout, list
        // and lookAdapter, which initView creates.
        initView();

        loadData();
    }

    /**
     * Queues one POST whose reply either appends rows, shows the status 3 dialog or does nothing.
     * The page sent is whatever page holds when Volley builds the body.
     */
    private void loadData() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.matchmaker.example/user/look", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // page tells which spinner to stop: 1 means a refresh (including the first load
                // from onCreate), and anything higher means a load-more. Both are stopped before
                // parsing, so a malformed reply still ends the spinner.
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    // Status 3 adds no rows. Statuses other than 1 and 3 are ignored without any
                    // message.
                    if (status == 3) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LookActivity.this);
                        builder.setTitle("提示操作失败");
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setPositiveButton("升级VIP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(LookActivity.this, BuyVipActivity.class);
                                // The result is handled in onActivityResult under REQUEST_VIP, and
                                // only RESULT_OK triggers another load.
                                startActivityForResult(intent, REQUEST_VIP);
                            }
                        });
                        builder.show();
                    } else if (status == 1) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        // Rows are appended in reply order after any already shown. getString
                        // throws JSONException on an absent key, which ends the loop at that row
                        // and skips notifyDataSetChanged.
                        for (int i = 0; i < array.length(); i++) {
                            UserData userData = new UserData();
                            JSONObject lookObject = array.getJSONObject(i);
                            userData.setUid(lookObject.getString("uid"));
                            userData.setNickname(lookObject.getString("nickname"));
                            userData.setAvatar(lookObject.getString("avatar"));
                            userData.setXueli(lookObject.getString("xueli"));
                            userData.setGender(lookObject.getString("gender"));
                            userData.setCity(lookObject.getString("city"));
                            userData.setNian(lookObject.getString("nian"));
                            userData.setShijian(lookObject.getString("shijian"));
                            list.add(userData);
                        }
                        lookAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed later page is asked for again by the next load, not skipped.
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    page = page - 1;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", mTools.getSharedVal("uid"));
                hashMap.put("auth", mTools.getSharedVal("auth"));
                // Sent as a decimal string, for example "2" after one load-more from a fresh list.
                hashMap.put("page", page + "");
                return hashMap;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initView() {
        list = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The 1500 ms delay comes before page is raised, so page changes only when the
                // request is about to be queued. Example: with page 1 shown, one load asks for
                // page 2; if that fails, the error listener sets page back to 1.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = page + 1;
                        loadData();
                    }
                }, 1500);
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset and clear come before loadData, so the request asks for page 1 and its
                // rows are not appended after the old ones. The list view is told of the clear at
                // once, so a row tap before the reply cannot reach a row that is gone.
                page = 1;
                list.clear();
                lookAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        listView = (ListView) findViewById(R.id.looklist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(LookActivity.this, HomeActivity.class);
                // Position i indexes list directly, which holds because the adapter is given this
                // same list.
                intent.putExtra("userid", list.get(i).getUid());
                LookActivity.this.startActivity(intent);
            }
        });
        // The adapter exists before loadData is first called from onCreate, so the reply's
        // notifyDataSetChanged has an adapter to notify.
        lookAdapter = new LookAdapter(this, list);
        listView.setAdapter(lookAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return reloads with the current page, so the rows are appended to whatever
        // list already holds.
        if (requestCode == REQUEST_VIP && resultCode == RESULT_OK) {
            loadData();
        }
    }
}
