/*
 * Hosts two swipeable pages, with an indicator above them that names each page and follows the
 * pager. The first page, UserListFragment, posts the saved lat, lng and city plus a page number to
 * user/find and turns each returned user into a UserData row. A swipe-down refresh and a load-more
 * at the list end both go through loadData. The shared page field decides whether a reply replaces
 * or extends the list, and a row tap opens HomeActivity for that user's uid.
 */
package com.hh85.zhenghun.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.adapter.UserItemAdapter;
import com.hh85.zhenghun.data.UserData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.view.IndicatorViewPager;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缘分 tab: two pages under an IndicatorViewPager, the nearby users (缘分) and the post feed (动态).
 */
public class FindFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.find_pager);
        // The pages are nested fragments, so they belong to the child fragment manager and live
        // and die with this fragment rather than with the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only position 0 gets the user list; every other position, which with a count of
                // 2 means position 1, gets the feed.
                return position == 0 ? new UserListFragment() : new DynamicFragment();
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of tab titles given to the indicator below, or
                // tabs and pages stop lining up.
                return 2;
            }
        });
        IndicatorViewPager indicator = (IndicatorViewPager) view.findViewById(R.id.find_indicator);
        indicator.setTabItems(new String[]{"缘分", "动态"});
        // Runs after the adapter is set, so the indicator links to a pager that already has its
        // two pages, opening on page 0.
        indicator.setViewPager(viewPager, 0);
        return view;
    }

    /**
     * Users near the saved location from user/find, page 1 on refresh, the next page on load-more.
     */
    public static class UserListFragment extends Fragment {
        /**
         * Stops the refresh spinner and the load-more footer once a reply or an error arrives.
         */
        private MyRefreshLayout myRefreshLayout;
        /**
         * The same list object is handed to the adapter, so clearing or adding here and then
         * calling notifyDataSetChanged is what updates the rows.
         */
        private ArrayList<UserData> list;
        private UserItemAdapter adapter;
        private RequestQueue mQueue;
        private AppTools tools;
        private Context context;
        /**
         * The next page to request. Both listeners and getParams read and write it, and the reply
         * handlers use it to choose between replace and append.
         */
        private int page = 1;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_find_users, container, false);
            // Toasts use the application context captured here, which stays usable even if a reply
            // arrives after the fragment has left its activity.
            context = getActivity().getApplicationContext();
            tools = new AppTools(getActivity());
            // Each UserListFragment creates its own Volley queue; requests added in loadData run
            // on it.
            mQueue = Volley.newRequestQueue(getActivity());
            list = new ArrayList<>();
            adapter = new UserItemAdapter(getActivity(), list);
            ListView listView = (ListView) view.findViewById(R.id.user_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    // The load-more footer is not a user row.
                    if (i < list.size()) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("userid", list.get(i).getUid());
                        startActivity(intent);
                    }
                }
            });
            myRefreshLayout = (MyRefreshLayout) view.findViewById(R.id.refresh);
            myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting to 1 makes the next reply clear the list before adding rows.
                    page = 1;
                    loadData();
                }
            });
            myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // The page is advanced before the request is sent. The reply handlers step it
                    // back when the server refuses or the network fails, so the same page is asked
                    // for again next time.
                    page++;
                    loadData();
                }
            });
            // The first load runs as soon as the view is built, with page still at 1.
            loadData();
            return view;
        }

        /**
         * Page 1 replaces the list, a later page appends; an empty later page steps page back.
         */
        private void loadData() {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/user/find",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Handling keys off the current page field, not the page that was
                            // sent. Both indicators are stopped before parsing, so they stop even
                            // when the JSON is malformed.
                            if (page == 1) {
                                myRefreshLayout.setRefreshing(false);
                            } else {
                                myRefreshLayout.setLoading(false);
                            }
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only status 1 counts as success; any other status shows the
                                // server's msg text as a toast.
                                if (obj.getInt("status") == 1) {
                                    if (page == 1) {
                                        // The list is cleared only after a successful page-1
                                        // reply, so a failed refresh keeps the rows already shown.
                                        list.clear();
                                    }
                                    JSONArray users = obj.getJSONArray("users");
                                    // Rows are appended in server order. For example, with 10 rows
                                    // already shown, a page-2 reply of 10 users grows the list to
                                    // 20.
                                    for (int i = 0; i < users.length(); i++) {
                                        JSONObject jo = users.getJSONObject(i);
                                        UserData userData = new UserData();
                                        // getString throws JSONException for a missing key, which
                                        // skips the remaining entries and the notifyDataSetChanged
                                        // call.
                                        userData.setUid(jo.getString("uid"));
                                        userData.setNickname(jo.getString("nickname"));
                                        userData.setAvatar(jo.getString("avatar"));
                                        userData.setCity(jo.getString("city"));
                                        userData.setGender(jo.getString("gender"));
                                        userData.setNian(jo.getString("nian"));
                                        userData.setXueli(jo.getString("xueli"));
                                        userData.setRemark(jo.getString("remark"));
                                        userData.setJuli(jo.getString("juli"));
                                        list.add(userData);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Example: a load-more moved page to 3 and the server answers
                                    // with a status other than 1, so page drops back to 2 and the
                                    // next load-more asks for page 3 again. Page 1 is never
                                    // lowered to 0.
                                    if (page > 1) {
                                        page--;
                                    }
                                    Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A parse failure does not step page back, unlike a refused reply
                                // or a network error.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The same split as in the success path: page 1 stops the spinner, and later
                    // pages stop the footer and step page back by one.
                    if (page == 1) {
                        myRefreshLayout.setRefreshing(false);
                    } else {
                        myRefreshLayout.setLoading(false);
                        page--;
                    }
                    Toast.makeText(context, "网络请求错误", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // getParams is read when Volley sends the request, so lat, lng, city and page
                    // take the values they have at that moment, read from AppTools' saved values.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("lat", tools.getSharedVal("lat"));
                    map.put("lng", tools.getSharedVal("lng"));
                    map.put("city", tools.getSharedVal("city"));
                    // The page number is sent as decimal text, for example "2".
                    map.put("page", page + "");
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }
    }
}
