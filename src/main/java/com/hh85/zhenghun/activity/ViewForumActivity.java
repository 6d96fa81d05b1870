/*
 * Shows one forum post with its author header, photo grid and replies, and lets a logged-in user
 * reply, tip gold or report the post. onCreate reads the post id from the intent and calls
 * loadData before initView. Volley hands the response back on the main thread, so it is handled
 * only after onCreate returns and initView has built the views and lists it fills. loadData's
 * response appends to the shared photo, thumb and reply lists and notifies the adapters. addReply
 * clears those lists and calls loadData again, and every request goes through the one Volley
 * queue.
 */
package com.hh85.zhenghun.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.hh85.zhenghun.adapter.PhotoListAdapter;
import com.hh85.zhenghun.adapter.ReplyAdapter;
import com.hh85.zhenghun.data.ReplyData;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.tools.MyTip;
import com.hh85.zhenghun.view.MyGridView;
import com.hh85.zhenghun.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewForumActivity extends AppCompatActivity {
    private TextView dafuText,replyInfo;
    private ImageView dashang,avatar;
    private TextView jubaoText;
    private ListView listView;
    private TextView nickname,nianling,city,infoText,shijian;
    private AppTools mTools;
    private MyRefreshLayout myRefreshLayout;
    private ReplyAdapter replyAdapter;
    private ArrayList<ReplyData> list;
    private RequestQueue mQueue;
    private Button publish;
    /**
     * Sent as the page parameter of each view request, and it decides whether a response stops the
     * pull-to-refresh or the load-more indicator. A successful tip sets it back to 1.
     */
    private int page=1;
    /**
     * Post id taken from the launching intent; it is sent as id to the view, tip and report
     * endpoints and as forum_id with a reply.
     */
    private String id="";
    /**
     * The player of the sound now playing; playMedia replaces it and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    private MyGridView photolist;
    private PhotoListAdapter photoListAdapter;
    /**
     * Parallel lists filled together from the same photo entries: index i of thumb is drawn in the
     * grid, and the same index of photo is the full image handed to the browser.
     */
    private ArrayList<String> thumb,photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_view_forum);
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);
        // Read before loadData because its request parameters use this id.
        id = getIntent().getStringExtra("id");
        // Runs before initView without touching null views, because the request only completes on
        // a later main-thread pass, after initView has assigned the views, lists and adapters.
        loadData();
        initView();
    }
    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        replyInfo = (TextView) findViewById(R.id.id_reply_info);
        publish = (Button) findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than two characters are needed, so "ab" is refused with a toast and "abc"
                // is sent.
                if(replyInfo.getText().length()>2) {
                    addReply();
                }else{
                    Toast.makeText(ViewForumActivity.this,"评论大于2个字符",Toast.LENGTH_SHORT).show();
                }
            }
        });
        list = new ArrayList<>();
        thumb = new ArrayList<>();
        photo = new ArrayList<>();
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        replyAdapter = new ReplyAdapter(this, list);
        // The header is inflated without a parent and attached to the list below, so it scrolls
        // with the replies.
        View topView = getLayoutInflater().inflate(R.layout.item_view_forum_header, null);
        avatar = (ImageView) topView.findViewById(R.id.id_avatar);
        nickname = (TextView) topView.findViewById(R.id.id_nickname);
        nianling = (TextView) topView.findViewById(R.id.id_nianling);
        city = (TextView) topView.findViewById(R.id.id_city);
        shijian = (TextView) topView.findViewById(R.id.id_shijian);
        dafuText = (TextView) topView.findViewById(R.id.id_dafu);
        infoText = (TextView) topView.findViewById(R.id.id_info);
        photolist = (MyGridView) topView.findViewById(R.id.photolist);
        photoListAdapter = new PhotoListAdapter(this,thumb);
        photolist.setAdapter(photoListAdapter);
        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ViewForumActivity.this,BrowsPhotoActivity.class);
                // The index goes as a string, so tapping the third thumbnail sends "2". The
                // full-size list goes with it, and its entries line up with the thumbnails by
                // position.
                intent.putExtra("index",""+i);
                intent.putExtra("photos",photo);
                startActivity(intent);
            }
        });

        dashang = (ImageView) topView.findViewById(R.id.id_dashang);
        dashang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to RegActivity instead of seeing the tip
                // dialog.
                if(mTools.checkLogin()) {
                    final EditText gold = new EditText(ViewForumActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewForumActivity.this);
                    builder.setMessage("请输入打赏金币数量");
                    builder.setView(gold);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Empty input, text that is no whole number (or too large) and amounts
                            // of zero or less are refused; only a positive count is sent, as a
                            // decimal string such as "5".
                            if(!gold.getText().toString().isEmpty()) {
                                int number;
                                try {
                                    number = Integer.parseInt(gold.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(ViewForumActivity.this, "请输入金币数量", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(number>0) {
                                    dashang(number + "");
                                }else{
                                    Toast.makeText(ViewForumActivity.this," 打赏金币最少一个",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(ViewForumActivity.this, "请输入金币数量", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }else{
                    Intent intent = new Intent(getBaseContext(), RegActivity.class);
                    startActivity(intent);
                }
            }
        });
        jubaoText = (TextView) findViewById(R.id.jubao);
        jubaoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTools.checkLogin()) {
                    final EditText jubao  = new EditText(ViewForumActivity.this);
                    jubao.setHint("请输入举报理由");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewForumActivity.this);
                    builder.setTitle("举报不良内容");
                    builder.setView(jubao);
                    // Here the negative button is the one labelled confirm, and it sends the
                    // report; the positive button only cancels.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The reason is sent even when empty, and the thank-you toast appears
                            // at once, without waiting for the server's answer.
                            jubao(jubao.getText().toString());
                            Toast.makeText(ViewForumActivity.this,"谢谢您的举报，请等待客服处理！",Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setPositiveButton("取消", null);

                    builder.show();
                }else {
                    Toast.makeText(ViewForumActivity.this,"请先注册或登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView = (ListView) findViewById(R.id.id_forum);
        // The header is added before setAdapter, as ListView requires on older platform versions,
        // and passing false keeps the header itself from being selected.
        listView.addHeaderView(topView,null,false);
        listView.setAdapter(replyAdapter);
    }

    /**
     * Posts a tip of the given gold count for this post. On status 1 it plays the gold sound and
     * shows the server's message with a happy icon; any other status shows the message with an
     * unhappy icon. Network errors are dropped without feedback.
     */
    private void dashang(final String number) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/dongtai/dashang", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        playMedia(R.raw.gold);
                        page = 1;
                        MyTip tip = new MyTip(ViewForumActivity.this,R.mipmap.happy,jsonObject.getString("msg"));
                        tip.show();
                    } else {
                        MyTip tip = new MyTip(ViewForumActivity.this,R.mipmap.unhappy,jsonObject.getString("msg"));
                        tip.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Parameters are built when Volley sends the request, so the stored uid and auth
                // current at that moment are used.
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("id", id);
                map.put("number", number);
                return map;
            }
        };
        mQueue.add(loginRequest);
    }

    private void playMedia(int resid) {
        // The previous player is stopped, reset and released before a new one is created, so a
        // new sound never overlaps one that is still playing.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // Keeps the new player in the field so the next call or onDestroy can release it.
        mediaPlayer = MediaPlayer.create(this,resid);
        mediaPlayer.start();
    }

    /**
     * Posts the reply text with the user's uid and auth. On status 1 it reloads the whole post,
     * clears the input and hides the keyboard; otherwise it shows the server's message.
     */
    private void addReply(){
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/forum/reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // loadData only appends to these lists, so they are emptied first. Without
                        // this, every photo and earlier reply would appear twice after the reload.
                        list.clear();
                        photo.clear();
                        thumb.clear();
                        loadData();
                        // Cleared only after a successful reply, so on failure the text stays for
                        // another try. getParams has already read it by the time this runs.
                        replyInfo.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(replyInfo.getWindowToken(), 0);
                        Toast.makeText(getBaseContext(), "发布评论成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ViewForumActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("forum_id", id);
                map.put("info", replyInfo.getText().toString());
                return map;
            }
        };
        mQueue.add(loginRequest);
    }

    /**
     * Sends a report with the given reason. The response is only parsed and then ignored, and
     * network errors are dropped.
     */
    private void jubao(final String info){
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/forum/jubao", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("info", info);
                return map;
            }
        };
        mQueue.add(loginRequest);
    }

    /**
     * Requests the post and the given page of replies. On status 1 it fills the header views and
     * appends photos and replies to the shared lists. A JSONException on any missing key stops the
     * filling at that point, leaving the views set so far.
     */
    protected void loadData() {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/forum/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both the success and error paths stop the indicator matching the page, so
                // neither spinner is left running once the request ends.
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        ImageLoader.getInstance().displayImage(result.getString("avatar"),avatar);
                        nickname.setText(result.getString("nickname"));
                        city.setText(result.getString("city"));
                        nianling.setText(result.getString("nianling"));
                        Drawable drawable=null;
                        // A gender of "1" selects the nan_1 icon; any other value, including an
                        // empty string, selects nv_1.
                        if(result.getString("gender").equals("1")){
                            drawable = getResources().getDrawable(R.mipmap.nan_1);
                        }else{
                            drawable = getResources().getDrawable(R.mipmap.nv_1);
                        }
                        Log.i("TAG",result.toString());
                        // setCompoundDrawables draws nothing for a drawable without bounds, so
                        // they are set here from its minimum size.
                        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        nianling.setCompoundDrawables(drawable,null,null,null);
                        nianling.setCompoundDrawablePadding(4);
                        dafuText.setText(result.getString("dafu"));
                        shijian.setText(result.getString("shijian"));
                        infoText.setText(result.getString("info"));
                        //图片
                        JSONArray photos = result.getJSONArray("photo");
                        // Entries are appended, not replaced; callers that reload must clear photo
                        // and thumb first, as addReply does.
                        if(photos.length()>0){
                            for(int i=0;i<photos.length();i++){
                                JSONObject photos_data = photos.getJSONObject(i);
                                photo.add(photos_data.getString("photo"));
                                thumb.add(photos_data.getString("thumb"));
                            }
                            // The grid adapter was given the thumb list itself, so this
                            // notification is enough for it to draw the new entries.
                            photoListAdapter.notifyDataSetChanged();
                        }

                        JSONArray reply = result.getJSONArray("reply");
                        if (reply.length() > 0) {
                            for (int i = 0; i < reply.length(); i++) {
                                ReplyData replyData = new ReplyData();
                                JSONObject reply_data = reply.getJSONObject(i);
                                replyData.setId(reply_data.getString("id"));
                                replyData.setAvatar(reply_data.getString("avatar"));
                                replyData.setInfo(reply_data.getString("info"));
                                replyData.setNickname(reply_data.getString("nickname"));
                                replyData.setShijian(reply_data.getString("shijian"));
                                // The reply adapter shares this list, so added items appear after
                                // the notification below.
                                list.add(replyData);
                            }
                            replyAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                // The page number is sent as a decimal string, for example "1".
                map.put("page", page + "");
                return map;
            }
        };
        mQueue.add(loginRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the audio resource held by the last played sound when the screen is closed.
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
    }
}
