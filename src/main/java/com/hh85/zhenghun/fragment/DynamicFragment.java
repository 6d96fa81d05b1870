/*
 * Shows a paged feed of DynamicData posts in a ListView, with two segments that switch the request
 * type between "new" and "near". Pull-to-refresh, a segment change and a successful return from
 * AddDongtaiActivity reset page to 1, while load-more waits 1.5 s and then advances page. All of
 * these go through loadData, which posts the current page and type with the stored location, then
 * rebuilds or extends the shared list before notifying the adapter. page and type are fields of
 * the fragment, so they keep their values when the view is rebuilt.
 */
package com.hh85.zhenghun.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.activity.AddDongtaiActivity;
import com.hh85.zhenghun.adapter.DynamicAdapter;
import com.hh85.zhenghun.data.DynamicData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends Fragment{
    private View mView;
    private SegmentControlView mSegmentControlView;
    private MyRefreshLayout myRefreshLayout;
    private DynamicAdapter dynamicAdapter;
    private ArrayList<DynamicData> list;
    private RequestQueue mQueue;
    private AppTools tools;
    private ListView dynamiclist;
    /**
     * 1-based page sent with each request; 1 makes the response replace the list, and any higher
     * page makes it append.
     */
    private int page = 1;
    /**
     * Request type sent to the server: "new" for segment 0, "near" for any other segment.
     */
    private String type = "new";
    /**
     * Request code that onActivityResult matches to recognise the return from AddDongtaiActivity.
     */
    private static final int REQUEST_ADD = 1;
    private TextView addBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is kept across calls, but initView still runs each time. That replaces
        // list and adapter with fresh empty ones and creates a new request queue (onDestroyView
        // stops the old one).
        if (this.mView == null) {
            mView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        }
        // AppTools supplies the login check and the stored lat, lng and city values that each
        // request sends.
        tools = new AppTools(getActivity());
        this.mQueue = Volley.newRequestQueue(getActivity());
        initView();
        return this.mView;
    }

    private void initView() {
        addBtn = (TextView)mView.findViewById(R.id.add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a logged-in user; otherwise only a toast is shown and no activity
                // starts.
                if(tools.checkLogin()){
                    Intent i = new Intent(getActivity(), AddDongtaiActivity.class);
                    // Started for a result so that onActivityResult can reload the feed once a
                    // post is added.
                    startActivityForResult(i,REQUEST_ADD);
                }else{
                    Toast.makeText(getActivity(),"请选登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        myRefreshLayout = (MyRefreshLayout)mView.findViewById(R.id.refresh);
        dynamiclist = (ListView)mView.findViewById(R.id.dynamic_list);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page advances only when the delayed Runnable fires, e.g. page 2 becomes 3
                // after 1.5 s, and the request for page 3 follows straight after.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                },1500);
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes loadData clear the list and stop the refresh spinner when the
                // response arrives.
                page = 1;
                loadData();
            }
        });
        // loadData fills this same instance and then notifies the adapter built from it.
        list = new ArrayList<>();
        dynamicAdapter = new DynamicAdapter(getActivity(), list, "home");
        dynamiclist.setAdapter(dynamicAdapter);
        mSegmentControlView = (SegmentControlView)mView.findViewById(R.id.scv);
        mSegmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int selectedIndex) {
                // A segment change always restarts at page 1, so the first page of the new type
                // replaces the old items.
                if(selectedIndex == 0){
                    type = "new";
                    page = 1;
                    loadData();
                }else{
                    page = 1;
                    type = "near";
                    loadData();
                }
                
            }
        });
    }
    /**
     * Posts lat, lng, city, page and type. On status 1, page 1 replaces the list and stops the
     * refresh spinner. Any other page appends and stops the load-more footer. A non-1 status only
     * shows msg and leaves both indicators running; a failed request stops both.
     */
    private void loadData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.dating-app.example/dongtai/get_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("status") == 1) {
                                // Reads the field when the response arrives: on page 1 the old
                                // items are cleared first so the result replaces them, otherwise
                                // the result is added after them.
                                if(DynamicFragment.this.page == 1){
                                    list.clear();
                                    myRefreshLayout.setRefreshing(false);
                                }else{
                                    // Later pages stop only the load-more footer; the refresh
                                    // spinner is left as it is.
                                    myRefreshLayout.setLoading(false);
                                }
                                // Each element of result becomes one DynamicData. A missing key
                                // throws JSONException, which the catch below handles; items added
                                // before it stay in the list.
                                JSONArray jar = jsonObject.getJSONArray("result");
                                for(int i = 0;i<jar.length();i++){
                                    JSONObject jo = jar.getJSONObject(i);
                                    DynamicData dd = new DynamicData();
                                    dd.setId(jo.getString("id"));
                                    dd.setShijian(jo.getString("shijian"));
                                    dd.setInfo(jo.getString("info"));
                                    dd.setComment(jo.getString("comment"));
                                    dd.setZan(jo.getString("zan"));
                                    dd.setNickname(jo.getString("nickname"));
                                    dd.setAvatar(jo.getString("avatar"));
                                    dd.setJuli(jo.getString("juli"));
                                    dd.setUid(jo.getString("uid"));
                                    dd.setShang(jo.getString("shang"));
                                    dd.setAddress(jo.getString("address"));
                                    dd.setGender(jo.getString("gender"));
                                    dd.setUserinfo(jo.getString("userinfo"));
                                    dd.setTypes(jo.getString("types"));
                                    dd.setGoid(jo.getString("goid"));
                                    // Only entries whose types is "2" carry forum_cover and
                                    // forum_title; other types leave those fields unset.
                                    if(jo.getString("types").equals("2")){
                                        dd.setForumCover(jo.getString("forum_cover"));
                                        dd.setForumTitle(jo.getString("forum_title"));
                                    }
                                    JSONArray thumb = jo.getJSONArray("thumb");
                                    // When thumb has elements, photo is read as well and both are
                                    // copied into string lists; an empty thumb gives an empty
                                    // thumb list and leaves photo unset.
                                    if(thumb.length()!=0 && thumb != null){
                                        ArrayList<String> thumblist = new ArrayList<String>();
                                        for(int j=0;j<thumb.length();j++){
                                            thumblist.add(thumb.get(j).toString());
                                        }
                                        dd.setThumb(thumblist);
                                        JSONArray photo = jo.getJSONArray("photo");
                                        ArrayList<String> photolist = new ArrayList<String>();
                                        for(int j=0;j<photo.length();j++){
                                            photolist.add(photo.get(j).toString());
                                        }
                                        dd.setPhoto(photolist);
                                    }else{
                                        dd.setThumb(new ArrayList<String>());
                                    }
                                    list.add(dd);
                                }

                                // A single notify after the whole page is parsed, so the list view
                                // redraws once per response.
                                dynamicAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stopping both indicators covers a failed refresh as well as a failed load-more.
                myRefreshLayout.setRefreshing(false);
                myRefreshLayout.setLoading(false);
                Toast.makeText(getActivity(),"网络请求错误",Toast.LENGTH_SHORT).show();
            }

        }) {
            // Volley asks for these values when it builds the request body, so lat, lng and city
            // are the values stored through AppTools at that moment, sent together with the
            // current page and type.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                String lat = tools.getSharedVal("lat");
                String lng = tools.getSharedVal("lng");
                String city = tools.getSharedVal("city");
                map.put("lat",lat);
                map.put("lng",lng);
                map.put("city",city);
                map.put("page",page+"");
                map.put("type",type);
                return map;
            }
        };
        // The tag is the fragment itself, which lets onDestroyView cancel this fragment's pending
        // requests by that tag.
        stringRequest.setTag(this);
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A response for the gone view is dropped; onCreateView makes a new queue and
        // onActivityCreated loads again.
        mQueue.cancelAll(this);
        mQueue.stop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load for each view: onCreateView has already built the list, the adapter and the
        // queue that loadData uses.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_ADD){
            // After a successful post, selects segment index 1 and reloads from page 1, so the
            // fetched first page replaces the list.
            if(resultCode == getActivity().RESULT_OK){
                page = 1;
                mSegmentControlView.setSelectedIndex(1);
                loadData();
            }
        }
    }
}
