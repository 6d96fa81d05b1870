/*
 * Shows one user's profile page, whose owner id arrives as the "userid" intent extra. onCreate
 * builds the views and adapters in initView, then calls loadData, which posts to the viewhome
 * endpoint and fills the owner's details, the "mate" block, the dynamic list and, through
 * loadLiwuData, the gift grid. The chat, follow and gift taps act only when checkLogin() is true:
 * chat goes through checkVip, follow through guanzhu, and the gift flow comes back through
 * onActivityResult, which reloads the page. All requests share one Volley queue, and Volley
 * delivers responses on the main thread, so the listeners update views directly.
 */
package com.hh85.zhenghun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.hh85.zhenghun.adapter.DynamicAdapter;
import com.hh85.zhenghun.adapter.LiwuAdapter;
import com.hh85.zhenghun.data.DynamicData;
import com.hh85.zhenghun.data.LiwuData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.tools.MyTip;
import com.hh85.zhenghun.view.MyGridView;
import com.hh85.zhenghun.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity{
    /**
     * Supplies checkLogin() and the stored "uid" and "auth" values that the requests here send.
     */
    private AppTools mTools;

    private ImageView back;
    private ImageView avatar;
    private ImageView gender;
    private TextView fensiText;
    private TextView nickname;
    private TextView nianling;
    private TextView renzhengText;
    private TextView tabChatText;
    private TextView tabGuanzhuText;
    private TextView tabLiwuText;
    /**
     * Id of the profile being shown. It is sent as "uid" by loadData and as "userid" by guanzhu,
     * passed to LiwuActivity, and used as the chat target in checkVip.
     */
    private String userid;
    private TextView remark;
    private TextView shengao;
    private TextView tizhong;
    private TextView xueli;
    private TextView shouru;
    private TextView fang;
    private TextView che;

    /**
     * The m_ views show the response's "mate" object; the unprefixed views above show its "user"
     * object.
     */
    private TextView m_shengao;
    private TextView m_nianling;
    private TextView m_xueli;
    private TextView m_shouru;
    private TextView m_che;
    private TextView m_fang;

    /**
     * Follower count, seeded from the server's "follow" value in loadData and incremented locally
     * by guanzhu so fensiText updates without a reload; for example, a value of 12 becomes 13
     * after one successful follow.
     */
    private int follow = 0;
    private TextView jifen;
    private TextView liwu;
    /**
     * The adapter reads this same list instance, so each clear or add has to be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<DynamicData> dynamicDatas;
    private MyListView dynamiclist;
    private DynamicAdapter dynamicAdapter;

    /**
     * Gift items shown by liwuAdapter; it follows the same shared-list rule as dynamicDatas.
     */
    private ArrayList<LiwuData> list;
    private MyGridView liwuList;
    private LiwuAdapter liwuAdapter;

    /**
     * One queue per activity, created in onCreate and used by every request here.
     */
    private RequestQueue mQueue;
    /**
     * Request code that onActivityResult matches to recognise a return from LiwuActivity.
     */
    private static final int REQUEST_LIWU = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_home);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        userid = getIntent().getStringExtra("userid");
        // initView has to run before loadData, because the response handler writes into the views
        // and adapters that initView creates.
        initView();
        // 判断用户是否已经登录，已登录时以当前用户身份查看
        if(mTools.checkLogin()){
            // The logged-in user's stored uid goes to loadData as lookuid, meaning the viewer
            // rather than the profile owner.
            loadData(mTools.getSharedVal("uid"));
        }else{
            // "0" is sent as the viewer id when nobody is logged in.
            loadData("0");
        }

    }
    /**
     * Looks up every view, attaches the click handlers and binds each adapter to its list field,
     * which stays the same instance for the life of the activity.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatar = (ImageView) findViewById(R.id.id_avatar);
        gender = (ImageView) findViewById(R.id.id_gender);
        fensiText = (TextView) findViewById(R.id.id_fensi);
        nianling = (TextView) findViewById(R.id.id_nian);
        nickname = (TextView) findViewById(R.id.id_nickname);
        jifen = (TextView) findViewById(R.id.jifen);
        liwu = (TextView) findViewById(R.id.liwu);
        remark = (TextView) findViewById(R.id.id_remark);
        renzhengText = (TextView) findViewById(R.id.renzheng);
        TextView more_liwu = (TextView) findViewById(R.id.more_liwu);
        more_liwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gift page with no extras, so it does not depend on which profile is
                // shown.
                Intent intent = new Intent(HomeActivity.this, LiwuMoreActivity.class);
                startActivity(intent);
            }
        });

        shengao = (TextView) findViewById(R.id.user_shengao);
        tizhong = (TextView) findViewById(R.id.user_tizhong);
        xueli = (TextView) findViewById(R.id.user_xueli);
        shouru = (TextView) findViewById(R.id.user_shouru);
        fang = (TextView) findViewById(R.id.user_fang);
        che = (TextView) findViewById(R.id.user_che);

        m_nianling = (TextView) findViewById(R.id.mate_nianling);
        m_shengao = (TextView) findViewById(R.id.mate_shengao);
        m_xueli = (TextView) findViewById(R.id.mate_xueli);
        m_shouru = (TextView) findViewById(R.id.mate_shouru);
        m_che = (TextView) findViewById(R.id.mate_che);
        m_fang = (TextView) findViewById(R.id.mate_fang);

        dynamicDatas = new ArrayList<>();
        dynamiclist = (MyListView) findViewById(R.id.dynamic_list);
        dynamiclist.setFocusable(false);
        dynamicAdapter = new DynamicAdapter(HomeActivity.this, dynamicDatas, "viewhome");
        dynamiclist.setAdapter(dynamicAdapter);



        tabChatText = (TextView) findViewById(R.id.id_chat);
        tabChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录后先检查聊天权限，通过后进入私聊
                if(mTools.checkLogin()){
                    // The server decides first whether chat is allowed; checkVip opens the chat
                    // only on status 1.
                    checkVip();
                } else {
                    Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tabGuanzhuText = (TextView) findViewById(R.id.id_guanzhu);
        tabGuanzhuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTools.checkLogin()){
                    guanzhu();
                } else {
                    Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tabLiwuText = (TextView) findViewById(R.id.id_liwu);
        tabLiwuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTools.checkLogin()){
                    songliwu();
                } else {
                    Toast.makeText(getBaseContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });


        list = new ArrayList<>();
        liwuList = (MyGridView) findViewById(R.id.liwu_list);
        liwuAdapter = new LiwuAdapter(HomeActivity.this, list);
        liwuList.setAdapter(liwuAdapter);

    }

    /**
     * Posts the viewer's uid and auth to checkChat. On status 1 it starts a RongIM private chat
     * with userid, titled with whatever the nickname view holds at that moment, which loadData
     * sets. On any other status it shows the server's "msg" in a dialog whose positive button
     * opens BuyVipActivity.
     */
    private void checkVip() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/user/checkChat", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status") == 1){
                        RongIM.getInstance().startPrivateChat(
                                HomeActivity.this,
                                userid,
                                nickname.getText().toString());
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(jsonObject.getString("msg"));
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("升级VIP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(HomeActivity.this, BuyVipActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.show();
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
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Starts LiwuActivity for a result, passing the target's id; only a RESULT_OK return under
     * REQUEST_LIWU triggers a reload.
     */
    private void songliwu() {
        Intent intent = new Intent(HomeActivity.this, LiwuActivity.class);
        intent.putExtra("userid", userid);
        startActivityForResult(intent, REQUEST_LIWU);
    }

    /**
     * Posts the viewer's credentials plus the target userid to the follow endpoint. On status 1 it
     * bumps the local count and shows the server's message in a MyTip. Any other status shows that
     * message as a toast.
     */
    private void guanzhu() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/user/follow", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status") == 1){
                        // The count is not re-read from the server, so each successful response
                        // adds exactly one to the value loadData last set.
                        follow++;
                        new MyTip(HomeActivity.this, R.mipmap.ok, jsonObject.getString("msg")).show();
                        fensiText.setText("粉丝："+follow);
                    }else{
                        Toast.makeText(getBaseContext(), jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));
                params.put("userid", userid);
                return params;
            }
        };
        mQueue.add(request);
    }


    /**
     * Posts the profile owner's id as "uid" and the viewer's id (or "0") as "lookuid". A response
     * whose status is not 1 leaves every view as it was.
     */
    protected void loadData(final String lookuid) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app-backend.example/user/viewhome", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status")==1){
                        // 重新加载时清空旧数据，避免重复
                        dynamicDatas.clear();
                        dynamicAdapter.notifyDataSetChanged();
                        list.clear();
                        liwuAdapter.notifyDataSetChanged();
                        // 用户数据模块
                        JSONObject obj = jsonObject.getJSONObject("user");
                        // 显示实名认证状态
                        if(obj.getString("renzheng").equals("1")){
                            renzhengText.setText(" 已认证");
                            Drawable drawable1 = getResources().getDrawable(R.mipmap.jy_icon_idcard);
                            // setCompoundDrawables uses the drawable's existing bounds, so the
                            // bounds are set from its minimum size first; otherwise the icon would
                            // not be drawn.
                            drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                            renzhengText.setCompoundDrawables(drawable1,null,null,null);
                        }else{
                            Drawable drawable1 = getResources().getDrawable(R.mipmap.jy_icon_idcard_grey);
                            drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                            renzhengText.setCompoundDrawables(drawable1,null,null,null);
                            renzhengText.setText(" 未认证");
                        }
                        ImageLoader.getInstance().displayImage(obj.getString("thumb"), avatar);
                        // "1" selects the male icon; every other value, including an empty one,
                        // selects the woman icon.
                        if(obj.getString("gender").equals("1")){
                            gender.setImageResource(R.mipmap.male_icon);
                        }else{
                            gender.setImageResource(R.mipmap.woman_icon);
                        }
                        nickname.setText(obj.getString("nickname"));
                        // The VIP icon and its 4-pixel padding are added only when vip is "1";
                        // this branch never removes them.
                        if(obj.getString("vip").equals("1")){
                            Drawable drawable = getResources().getDrawable(R.mipmap.vip);
                            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            nickname.setCompoundDrawables(drawable,null, null, null);
                            nickname.setCompoundDrawablePadding(4);
                        }
                        // The literal 未填 blanks the age label; any other value gets the 岁 suffix,
                        // so "28" is shown as 28岁.
                        if(obj.getString("nianling").equals("未填")){
                            nianling.setText("");
                        }else{
                            nianling.setText(obj.getString("nianling")+"岁");
                        }
                        jifen.setText("金币："+obj.getString("jifen"));
                        liwu.setText("礼物："+obj.getString("liwu"));
                        fensiText.setText("粉丝："+obj.getString("follow"));
                        // Integer.parseInt needs "follow" to be a plain integer string; the parsed
                        // value seeds the counter that guanzhu increments.
                        follow = Integer.parseInt(obj.getString("follow"));
                        remark.setText(obj.getString("remark"));

                        shengao.setText("身高："+obj.getString("shengao"));
                        tizhong.setText("体重："+obj.getString("tizhong"));
                        xueli.setText("学历："+obj.getString("xueli"));
                        shouru.setText("收入："+obj.getString("shouru"));
                        fang.setText("住房："+obj.getString("fang"));
                        che.setText("车子："+obj.getString("che"));

                        JSONObject objj = jsonObject.getJSONObject("mate");
                        m_nianling.setText("年龄："+objj.getString("nianling"));
                        m_shengao.setText("身高："+objj.getString("shengao"));
                        m_xueli.setText("学历："+objj.getString("xueli"));
                        m_shouru.setText("收入："+objj.getString("shouru"));
                        m_fang.setText("住房："+objj.getString("fang"));
                        m_che.setText("车子："+objj.getString("che"));

                        // 动态列表
                        JSONArray arr = jsonObject.getJSONArray("dongtai");
                        // An empty array skips the loop and the notify; the list was already
                        // cleared and notified above, so it is shown empty.
                        if(arr.length()>0){
                            for (int i=0; i<arr.length(); i++){
                                JSONObject objArray = arr.getJSONObject(i);
                                DynamicData data = new DynamicData();
                                data.setId(objArray.getString("id"));
                                data.setShijian(objArray.getString("shijian"));
                                data.setInfo(objArray.getString("info"));
                                data.setComment(objArray.getString("comment"));
                                data.setZan(objArray.getString("zan"));
                                data.setNickname(objArray.getString("nickname"));
                                data.setAvatar(objArray.getString("avatar"));
                                data.setJuli(objArray.getString("juli"));
                                data.setShang(objArray.getString("shang"));
                                data.setTypes(objArray.getString("types"));
                                data.setGoid(objArray.getString("goid"));
                                // Only entries of type "2" read "cover" and "title", so other
                                // entries need not carry those keys.
                                if(objArray.getString("types").equals("2")){
                                    data.setForumCover(objArray.getString("cover"));
                                    data.setForumTitle(objArray.getString("title"));
                                }
                                data.setAddress(objArray.getString("address"));
                                data.setUserinfo(objArray.getString("userinfo"));
                                data.setGender(objArray.getString("gender"));
                                // "photo" is read only when the thumb array has items; otherwise
                                // the thumb list is set empty and no photo list is set.
                                JSONArray array = objArray.getJSONArray("thumb");
                                if(array.length()!=0 && array != null) {
                                    ArrayList<String> thumblist = new ArrayList<>();
                                    for (int a = 0; a < array.length(); a++) {
                                        thumblist.add(array.get(a).toString());
                                    }
                                    data.setThumb(thumblist);
                                    JSONArray array1 = objArray.getJSONArray("photo");
                                    ArrayList<String> photolist = new ArrayList<>();
                                    for (int a = 0; a < array1.length(); a++) {
                                        photolist.add(array1.get(a).toString());
                                    }
                                    data.setPhoto(photolist);
                                }else{
                                    data.setThumb(new ArrayList<String>());
                                }
                                // A missing key in any entry throws JSONException and jumps to the
                                // catch below. Entries added before it remain in the list, but the
                                // notify and the gift section are skipped.
                                dynamicDatas.add(data);
                            }
                            dynamicAdapter.notifyDataSetChanged();
                        }

                        // 加载礼物列表
                        JSONObject liwuobj = jsonObject.getJSONObject("liwu");
                        // The gift block has its own status, and its result array is passed on
                        // only when that status is 1.
                        if(liwuobj.getInt("status")==1){
                            JSONArray liwuArray = liwuobj.getJSONArray("result");
                            loadLiwuData(liwuArray);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uid", userid);
                params.put("lookuid", lookuid);
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Appends to list, which loadData has just cleared, so gifts do not repeat across reloads.
     * Each item is parsed in its own try block, so an entry with a missing key is skipped while
     * the others are still added, and the adapter is notified once at the end.
     */
    protected void loadLiwuData(JSONArray liwuArray) {
        Log.i("TAG", liwuArray.toString());
        for (int i=0; i<liwuArray.length(); i++){
            try {
                JSONObject object = liwuArray.getJSONObject(i);
                LiwuData data = new LiwuData();
                data.setName(object.getString("name"));
                data.setJifen(object.getString("jifen"));
                data.setCover(object.getString("cover"));
                data.setNumber(object.getString("number"));
                list.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        liwuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled or failed results do nothing, and the page keeps its
        // current data.
        if(requestCode == REQUEST_LIWU && resultCode == RESULT_OK){
            // Reloads after a gift was sent, as the logged-in viewer like the first load.
            loadData(mTools.getSharedVal("uid"));
        }
    }
}
