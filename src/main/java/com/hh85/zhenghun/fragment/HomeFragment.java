/*
 * Builds a home screen in a RecyclerView from one POST that returns several sections, each turned
 * into HomeData rows whose type code sets the row's grid width. initData adds rows in a fixed
 * order: the side block, then the star-member title and members, the guide title and entries, the
 * same-city title and members, and the latest-posts title and posts, and then notifies the adapter
 * once. A three-column GridLayoutManager gives same-city member rows one column and every other
 * row the full width. The view, list and queue are made once and reused when the fragment shows
 * its view again, so data is requested only on the first creation. A share button opens the
 * ShareSDK share panel.
 */
package com.hh85.zhenghun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.adapter.HomeAdapter;
import com.hh85.zhenghun.data.HomeData;
import com.hh85.zhenghun.tools.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{
    /**
     * Rows shown by homeAdapter, in section order; only initData and getMingXing add to it, and it
     * is never cleared.
     */
    private ArrayList<HomeData> list;
    private TextView share,city;
    private View rootView;
    private RecyclerView mRecyclerView;
    private HomeAdapter homeAdapter;
    private RequestQueue mQueue;
    private AppTools tools;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter keeps the list passed to it in initView, so the list and the queue are made
        // with rootView, once: a response that arrives after the view is shown again still fills
        // the adapter's list.
        if(rootView == null){
            // Made together with rootView, so the rows stay in the list for as long as this
            // fragment instance keeps its view.
            list = new ArrayList<HomeData>();
            mQueue = Volley.newRequestQueue(getActivity());
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
            initData();
        }
        return rootView;
    }

    private void initData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.dating-app.example/index/home",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // side is stored whole as one JSONArray on a single type 1 row, which
                            // is always the first row in the list.
                            JSONArray sideArray = jsonObject.getJSONArray("side");
                            HomeData sidedata = new HomeData();
                            sidedata.setType("1");
                            sidedata.setSideData(sideArray);
                            list.add(sidedata);
                            // Section titles are rows of their own: types 2, 10, 4 and 6 carry a
                            // title (type 2 also an info line), and each one comes just before its
                            // section's items.
                            HomeData memtitle = new HomeData();
                            memtitle.setType("2");
                            memtitle.setTitle("明星会员");
                            memtitle.setInfo("(可以获得更多的关注)");
                            list.add(memtitle);
                            JSONArray mingxingArray = jsonObject.getJSONArray("mx");
                            // Star-member rows (type 3) are added by getMingXing right after their
                            // title, so their order in the list matches the order on screen.
                            getMingXing(mingxingArray);
                            HomeData lovetitle = new HomeData();
                            // Types 10 and 11 have no case in the span switch, so they fall to the
                            // default and take all three columns.
                            lovetitle.setType("10");
                            lovetitle.setTitle("爱情宝典");
                            list.add(lovetitle);
                            JSONArray baodianArray = jsonObject.getJSONArray("baodian");
                            for (int i = 0;i<baodianArray.length();i++){
                                JSONObject jsonObject1 = baodianArray.getJSONObject(i);
                                HomeData homeData = new HomeData();
                                homeData.setType("11");
                                homeData.setId(jsonObject1.getString("id"));
                                homeData.setTitle(jsonObject1.getString("title"));
                                homeData.setInfo(jsonObject1.getString("info"));
                                list.add(homeData);
                            }
                            HomeData ctitle = new HomeData();
                            ctitle.setType("4");
                            ctitle.setTitle("同城会员");
                            list.add(ctitle);

                            JSONArray chengshiArray = jsonObject.getJSONArray("tongcheng");
                            for(int i = 0;i<chengshiArray.length();i++){
                                JSONObject jsonObject1 = chengshiArray.getJSONObject(i);
                                HomeData homeData = new HomeData();
                                // Type 5 is the only one-column type, e.g. six same-city members
                                // fill two rows of three.
                                homeData.setType("5");
                                homeData.setInfo(jsonObject1.getString("info"));
                                homeData.setCover(jsonObject1.getString("avatar"));
                                homeData.setUid(jsonObject1.getString("uid"));
                                homeData.setGender(jsonObject1.getString("gender"));
                                list.add(homeData);
                            }
                            HomeData ttitle = new HomeData();
                            ttitle.setType("6");
                            ttitle.setTitle("最新动态");
                            list.add(ttitle);
                            JSONArray dongtaiArray = jsonObject.getJSONArray("dongtai");
                            for (int i = 0;i<dongtaiArray.length();i++){
                                JSONObject jsonObject1 = dongtaiArray.getJSONObject(i);
                                HomeData homeData = new HomeData();
                                // Latest-post rows (type 7) copy every field of the entry. cover
                                // and title are read for every entry, so an entry without those
                                // keys throws JSONException and parsing stops there.
                                homeData.setType("7");
                                homeData.setId(jsonObject1.getString("id"));
                                homeData.setUid(jsonObject1.getString("uid"));
                                homeData.setVip(jsonObject1.getString("vip"));
                                homeData.setTypes(jsonObject1.getString("types"));
                                homeData.setAvatar(jsonObject1.getString("avatar"));
                                homeData.setNickname(jsonObject1.getString("nickname"));
                                homeData.setUserinfo(jsonObject1.getString("userinfo"));
                                homeData.setJuli(jsonObject1.getString("juli"));
                                homeData.setGoid(jsonObject1.getString("goid"));
                                homeData.setGender(jsonObject1.getString("gender"));
                                homeData.setShijian(jsonObject1.getString("shijian"));
                                homeData.setInfo(jsonObject1.getString("info"));
                                homeData.setZan(jsonObject1.getString("zan"));
                                homeData.setCover(jsonObject1.getString("cover"));
                                homeData.setTitle(jsonObject1.getString("title"));
                                homeData.setComment(jsonObject1.getString("comment"));
                                homeData.setShang(jsonObject1.getString("shang"));
                                homeData.setAddress(jsonObject1.getString("address"));
                                list.add(homeData);
                            }
                            // Runs only after all sections are added; a JSONException earlier
                            // skips this call, and the rows already added stay in the list.
                            homeAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // rootView's context, since the fragment may be off screen by now.
                Toast.makeText(rootView.getContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends only the location values stored through AppTools: city, district, lat and
                // lng.
                HashMap<String, String> homeMap = new HashMap<>();
                String city = tools.getSharedVal("city");
                String district = tools.getSharedVal("district");
                String lat = tools.getSharedVal("lat");
                String lng = tools.getSharedVal("lng");
                homeMap.put("city",city);
                homeMap.put("district",district);
                homeMap.put("lat",lat);
                homeMap.put("lng",lng);
                return homeMap;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Adds one type 3 row per star-member entry. Each entry is parsed in its own try, so an entry
     * with a missing key is skipped while the others are still added.
     */
    private void getMingXing(JSONArray mingxingArray) {
        if(mingxingArray.length()>0){
            for (int i = 0; i < mingxingArray.length(); i++) {
                try {
                    JSONObject jsonObject1 = mingxingArray.getJSONObject(i);
                    HomeData homeData = new HomeData();
                    homeData.setType("3");
                    homeData.setInfo(jsonObject1.getString("info"));
                    homeData.setCover(jsonObject1.getString("cover"));
                    homeData.setQq(jsonObject1.getString("qq"));
                    homeData.setPhone(jsonObject1.getString("phone"));
                    list.add(homeData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        // tools is created here, before initData runs, because getParams and onActivityCreated
        // both read stored values through it.
        tools = new AppTools(getActivity());
        city = (TextView) rootView.findViewById(R.id.city);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        share = (TextView) rootView.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_home);

        // Three spans per row; getSpanSize below asks the adapter for the view type at each
        // position and returns how many of the three spans that row takes.
        GridLayoutManager mgr = new GridLayoutManager(getActivity(),3);
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a type 5 row returns 1 and can sit beside up to two more; types 1 to 4,
                // 6, 7 and any other type return 3, a full row.
                switch(mRecyclerView.getAdapter().getItemViewType(position)){
                    case 1:
                        return 3;
                    case 2:
                        return 3;
                    case 3:
                        return 3;
                    case 4:
                        return 3;
                    case 5:
                        return 1;
                    case 6:
                        return 3;
                    case 7:
                        return 3;
                    default:
                        return 3;
                }
            }
        });
        mRecyclerView.setLayoutManager(mgr);
        // The adapter gets the list made in onCreateView, so rows that initData adds to that list
        // later appear after notifyDataSetChanged.
        homeAdapter = new HomeAdapter(getActivity(), list);
        mRecyclerView.setAdapter(homeAdapter);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 模拟联网刷新，1.5秒后停止刷新
                swipeRefresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                        , 1500);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after every onCreateView, so the city label is set again from the stored value even
        // when rootView is reused.
        city.setText(tools.getSharedVal("city"));
    }


    /**
     * Initialises ShareSDK and opens its one-key share panel with a fixed title, text, comment and
     * image. The title link, link and site link all point to the same app page.
     */
    private void showShare() {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("征婚圈-同城交友 同城征婚");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.dating-app.example/app.html");
        // text是分享文本
        oks.setText("征婚圈-同城交友 同城征婚");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.dating-app.example/logo.png");
        oks.setUrl("http://www.dating-app.example/app.html");
        // comment是对这条分享的评论
        oks.setComment("征婚圈-同城交友 同城征婚");
        // site是分享此内容的网站名称
        oks.setSite("征婚圈-同城交友 同城征婚");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.dating-app.example/app.html");
        // 启动分享GUI
        oks.show(getActivity());

    }
}
