/*
 * Hosts the app's four bottom tabs and connects the app-wide RongIM chat callbacks. onCreate
 * connects to the IM server if the user is logged in, then registers the user-info, location and
 * conversation-click callbacks. It builds the fragment list and then the navigation bar, whose tab
 * positions index that list. The update receiver is registered before checkUpdate sends its
 * request, because a successful reply fills the static UpdateInformation fields and broadcasts the
 * action that receiver listens for. Both server requests go through one Volley queue, which
 * onDestroy stops after unregistering the receiver.
 */
package com.hh85.zhenghun;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.activity.ShowLocationActivity;
import com.hh85.zhenghun.data.UpdateInformation;
import com.hh85.zhenghun.fragment.FindFragment;
import com.hh85.zhenghun.fragment.HomeFragment;
import com.hh85.zhenghun.fragment.MessageFragment;
import com.hh85.zhenghun.fragment.UserFragment;
import com.hh85.zhenghun.receiver.UpdateReceiver;
import com.hh85.zhenghun.tools.AppTools;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationBar bottomNavigationBar;
    /**
     * Badge on the messages tab. It starts hidden, and the unread-count listener in initView sets
     * and shows it.
     */
    private BadgeItem badgeItem;
    private HomeFragment homeFragment;
    /**
     * Tab fragments in bar order: home, find, messages, user. A tab position from the bar is used
     * directly as an index here.
     */
    private ArrayList<Fragment> fragments;
    private AppTools tools;
    /**
     * Shared by getuinfo and checkUpdate. It is created in onCreate and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    //广播接受者
    private UpdateReceiver mUpdateReceiver;
    private IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setContentView(R.layout.activity_main);
        tools = new AppTools(this);
        // Created before the providers are registered, since the user-info callback sends its
        // requests through this queue.
        mQueue = Volley.newRequestQueue(this);
        // The IM connection uses the value stored under "imToken" and is only attempted when
        // checkLogin passes.
        if (tools.checkLogin()) {
            App.connect(tools.getSharedVal("imToken"));
        }

        UserInfoProvider();
        LocationProvider();
        ConversationBehaviorListener();
        CallListener();
        // initFragment must run before initView, because the tab listener indexes the list built
        // here and both start at tab 0.
        initFragment();
        initView();
        //注册广播
        registerBroadcast();
        //检查更新
        checkUpdate();

    }
    /**
     * 注册广播
     */
    private void registerBroadcast() {

        mUpdateReceiver = new UpdateReceiver(false);
        // The action string must equal the one checkUpdate broadcasts, or the update notice never
        // reaches the receiver.
        mIntentFilter = new IntentFilter("update_notice_action");
        registerReceiver(mUpdateReceiver, mIntentFilter);
    }

    /**
     * 注销广播
     */
    private void unRegisterBroadcast() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and only printed.
        try {
            unregisterReceiver(mUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void initView(){
        badgeItem = new BadgeItem();
        badgeItem.hide();
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        //设置底部按钮
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.home, "首页"))
                .addItem(new BottomNavigationItem(R.mipmap.love, "缘分"))
                .addItem(new BottomNavigationItem(R.mipmap.msg, "消息").setBadgeItem(badgeItem))
                .addItem(new BottomNavigationItem(R.mipmap.user, "我的"))
                .setFirstSelectedPosition(0)
                .setActiveColor("#F15151")
                .setInActiveColor("#CCCCCC")
                .initialise();
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Position 2 is the messages tab. Without a login, selecting it opens registration
                // and swaps no fragment; onTabUnselected then moves the bar back.
                if ((position == 2) && !tools.checkLogin()) {
                    Intent intent = new Intent(getBaseContext(), RegActivity.class);
                    startActivity(intent);
                } else {
                    /**
                     *  切换到当前被选中的fragment
                     */
                    if (fragments != null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = fragments.get(position);
                        // A fragment already added is put in with replace, which clears the frame.
                        // Otherwise it is added, and the old tab's fragment is removed in
                        // onTabUnselected.
                        if (fragment.isAdded()) {
                            ft.replace(R.id.main_frame, fragment);
                        } else {
                            ft.add(R.id.main_frame, fragment);
                        }
                        // Lets the switch go through even after the activity state has been saved,
                        // though such a change may be missing after a restore.
                        ft.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                // The messages tab without a login only opened registration: the bar goes back to
                // this tab, whose fragment stays shown.
                if (bottomNavigationBar.getCurrentSelectedPosition() == 2 && !tools.checkLogin()) {
                    // Passing false re-selects the old tab without calling this listener again, so
                    // no fragment transaction runs for it.
                    bottomNavigationBar.selectTab(position, false);
                    return;
                }
                /**
                 * 移除当前不被选中的
                 */
                if (fragments != null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = fragments.get(position);
                    // The fragment is removed rather than hidden, so when its tab is chosen again
                    // the same instance is re-added and builds its view anew.
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        // Counts only private conversations. For example, 3 unread shows "3" on the messages tab,
        // and 0 hides the badge.
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int i) {
                if (i == 0){
                    badgeItem.hide();
                }else {
                    badgeItem.setText(i + "");
                    // Keeps the badge visible while the messages tab itself is selected.
                    badgeItem.setHideOnSelect(false);
                    badgeItem.setBackgroundColorResource(R.color.rc_draft_color);
                    badgeItem.show();
                }
            }
        }, Conversation.ConversationType.PRIVATE);

    }


    protected void initFragment(){
        fragments = new ArrayList<>();
        // homeFragment is reused if it already exists; the other three fragments are new instances
        // on each call.
        if (homeFragment  == null) {
            homeFragment = new HomeFragment();
        }
        fragments.add(homeFragment);
        fragments.add(new FindFragment());
        fragments.add(new MessageFragment());
        fragments.add(new UserFragment());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment restored after a recreation is dropped, since the bar starts again at tab 0.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (restored != null) {
            ft.remove(restored);
        }
        // Tab 0 is shown first to match setFirstSelectedPosition(0) in initView.
        ft.add(R.id.main_frame, fragments.get(0));
        ft.commitAllowingStateLoss();

    }
    private void ConversationBehaviorListener() {
        //设置用户头像和昵称点击事件
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
               // Tapping an avatar opens that user's home page, with the id passed under "userid".
               // Returning true marks the click as handled.
               Intent intent = new Intent(MainActivity.this,HomeActivity.class);
                intent.putExtra("userid", userInfo.getUserId());
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Only location messages ("RC:LBSMsg") get extra handling here. Every case returns
                // false, so RongIM still treats the click as unhandled.
                switch(message.getObjectName()) {
                    case "RC:ImgMsg":
                        break;
                    case "RC:TxtMsg":
                        break;
                    case "RC:LBSMsg":
                        LocationMessage locationMessage = (LocationMessage) message.getContent();
                        Intent intent = new Intent(MainActivity.this, ShowLocationActivity.class);
                        // Coordinates are passed as strings, and longitude goes under the key
                        // "log".
                        intent.putExtra("lat",locationMessage.getLat()+"");
                        intent.putExtra("log",locationMessage.getLng()+"");
                        intent.putExtra("address",locationMessage.getPoi());
                        startActivity(intent);
                        break;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
    }
    private void LocationProvider(){
        RongIM.setLocationProvider(new RongIM.LocationProvider() {
            @Override
            public void onStartLocation(Context context, LocationCallback locationCallback) {
                // Uses the last position saved under lat, lng and address instead of asking the
                // device for a fresh fix.
                String lat = tools.getSharedVal("lat");
                String lng = tools.getSharedVal("lng");
                String address = tools.getSharedVal("address");
                // Static map preview centred and marked at the saved point, with longitude first
                // in both parameters. For lat 30.5 and lng 114.3 it reads center=114.3,30.5.
                Uri uri = Uri.parse("http://api.map.baidu.com/staticimage?center=" + lng + "," + lat + "&width=400&height=300&zoom=11&markers=" + lng + "," + lat + "&markerStyles=m,A");
                // Double.parseDouble throws on a missing value, so without a saved location
                // nothing is sent.
                if (lat.isEmpty() || lng.isEmpty()) {
                    Toast.makeText(context, "获取地址失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                LocationMessage locationMessage = LocationMessage.obtain(Double.parseDouble(lat),
                        Double.parseDouble(lng), address, uri);
                // Hands the finished location message back to RongIM through its callback.
                locationCallback.onSuccess(locationMessage);
            }
        });
    }

    private void CallListener(){
    }

    /**
     * 设置用户的提供者，充当用户数据源。
     */
    private void UserInfoProvider(){
        // The true argument asks RongIM to cache the user info that the provider supplies.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String uid) {
                getuinfo(uid, new GetUserInfoListener() {
                    @Override
                    public UserInfo onSuccess(UserInfo userInfo) {
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                        return null;
                    }

                    @Override
                    public void onError(String s, Exception e) {

                    }
                });

                return null;
            }
        }, true);
    }
    /**
     * Callback used by getuinfo: onSuccess receives the UserInfo parsed from the server reply.
     */
    public interface GetUserInfoListener {
        public UserInfo onSuccess(UserInfo userInfo);
        public void onError(String key, Exception e);
    }
    /**
     * Posts uid to the user-info endpoint and, on status 1, builds a UserInfo from result.thumb as
     * the avatar URI and result.nickname. The listener gets it from Volley's response callback, so
     * this method itself returns null.
     */
    private UserInfo getuinfo(final String uid, final GetUserInfoListener listener) {

        String urls = "https://api.app-backend.example/user/view_user_info";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            // Any other status leaves the listener uncalled. A reply missing one
                            // of these keys throws JSONException, which is only logged.
                            if (status == 1) {
                                JSONObject result = obj.getJSONObject("result");
                                String icon = result.getString("thumb");
                                String name = result.getString("nickname");
                                UserInfo userInfo2 = new UserInfo(uid,name, Uri.parse(icon));
                                listener.onSuccess(userInfo2);
                            }
                        } catch (JSONException e) {
                            Log.i("网络请求", "解析JSON异常");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                return map;
            }
        };

        mQueue.add(stringRequest);
        return null;
    }
    /**
     * Asks the server for the current version data. On status 1 it fills UpdateInformation and
     * broadcasts update_notice_action to the receiver set up in registerBroadcast.
     */
    protected void checkUpdate() {
        String url = "https://api.app-backend.example/index/checkVer";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.i("TAG",obj.toString());
                            int status = obj.getInt("status");
                            if (status == 1) {

                                // The numeric fields arrive as strings and are parsed to int, so
                                // "12" becomes 12.
                                UpdateInformation.serverVersion = Integer.parseInt(obj.getString("serverVersion"));
                                UpdateInformation.serverFlag = Integer.parseInt(obj.getString("serverFlag"));
                                UpdateInformation.lastForce = Integer.parseInt(obj.getString("lastForce"));
                                UpdateInformation.updateurl = obj.getString("updateurl");
                                UpdateInformation.upgradeinfo = obj.getString("upgradeinfo");
                                UpdateInformation.appname = obj.getString("appname");
                                // 发送更新广播
                                sendBroadcast(new Intent("update_notice_action"));
                            }
                            // Runs for every reply that parses. Without status 1, it logs whatever
                            // serverVersion UpdateInformation already held.
                            Log.i("TAG", "serverVersion" + UpdateInformation.serverVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        mQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the shared queue's dispatchers are stopped when the
        // activity is destroyed.
        unRegisterBroadcast();
        mQueue.stop();
    }
}
