/*
 * Shows one post, named by the "id" intent extra, as a list header (author, text or linked forum
 * thread, place, reward total, photo grid) above a paged comment list, and lets the user comment,
 * report the post and reward it with coins. onCreate builds every view and adapter in initView,
 * then starts the header request and the first comment request on one shared Volley queue.
 * Responses fill the lists the adapters hold, then notify them. The page field is shared state:
 * pull-to-refresh, a posted comment and a successful reward set it to 1, and load-more raises it.
 * The comment request sends it, and its response reads it to decide whether to replace or append
 * and which indicator to stop.
 */
package com.hh85.zhenghun.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.hh85.zhenghun.adapter.CommentAdapter;
import com.hh85.zhenghun.adapter.PhotoListAdapter;
import com.hh85.zhenghun.data.CommentData;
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

public class ViewDongtaiActivity extends AppCompatActivity {
    private ImageView back;
    private MediaPlayer mediaPlayer;
    private Button replyBtn;
    private EditText replyInfo;
    private TextView jubaoText;
    /**
     * Post id from the starting intent; every request here sends it as the "id" parameter.
     */
    private String id;
    private ListView listview;
    private MyRefreshLayout myRefreshLayout;
    private AppTools mTools;
    private RequestQueue mQueue;
    /**
     * Backs commentAdapter, so it is filled and cleared in place and never replaced; a new list
     * object would not reach the adapter.
     */
    private ArrayList<CommentData> list;
    private CommentAdapter commentAdapter;
    private View headerview;

    private LinearLayout infoBox;
    private TextView infoText;
    private TextView forumTitle;
    private ImageView forumCover;
    /**
     * Comment page last requested, starting at 1. Load-more adds one, and every reset sets it back
     * to 1 so the next response clears the list first.
     */
    private int page=1;
    private ImageView avatarView;
    private ImageView dashang;
    private TextView nicknameText;
    private TextView diquText;
    private TextView addressText;
    private MyGridView photolist;
    private PhotoListAdapter photoListAdapter;
    /**
     * Full-size photo URLs, in the same order as thumbDatas, so a grid position also indexes this
     * list when it is handed to the photo browser.
     */
    private ArrayList<String> photoDatas;
    /**
     * Thumbnail URLs backing photoListAdapter; filled once by loadData.
     */
    private ArrayList<String> thumbDatas;
    private TextView shanginfo;
    /**
     * Author uid sent when the avatar is tapped; it stays "0" until the post details have loaded.
     */
    private String userid="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under it. Pan mode shifts the window up
        // for the keyboard instead of resizing it, so the reply field stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_view_dongtai);
        id=getIntent().getStringExtra("id");
        mTools=new AppTools(this);
        mQueue= Volley.newRequestQueue(this);
        list=new ArrayList<CommentData>();
        photoDatas=new ArrayList<>();
        thumbDatas=new ArrayList<>();

        // initView must run first, since it creates the views and adapters that both response
        // handlers write to.
        initView();
        loadData();
        loadCommentData();
    }
    /**
     * Fetches one page of comments for the post, posting id and the current page. On status 1,
     * page 1 replaces the list and later pages append to it. For example, page 2 with 10 rows
     * grows a 10-row list to 20. Any other status shows the server message only when paging.
     */
    private void loadCommentData(){
        StringRequest sr=new StringRequest(Request.Method.POST, "https://api.app.example/dongtai/comment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject o=new JSONObject(s);
                    if(o.getInt("status")==1){
                        // The list is cleared only after a successful status, so a failed refresh
                        // keeps the comments already shown.
                        if(page==1){
                            list.clear();
                        }
                      JSONArray a=o.getJSONArray("result");

                      // Each row needs every key read below. A missing key throws JSONException
                      // and jumps to the catch, leaving rows added so far in the list without the
                      // notify call.
                      for(int i=0;i<a.length();i++){
                          JSONObject o1=a.getJSONObject(i);
                          CommentData c=new CommentData();
                          c.setAvatar(o1.getString("avatar"));
                          c.setCity(o1.getString("city"));

                          c.setNickname(o1.getString("nickname"));
                          c.setInfo(o1.getString("info"));

                          c.setUid(o1.getString("uid"));

                          c.setDistrict(o1.getString("district"));
                          c.setId(o1.getString("id"));

                          c.setShijian(o1.getString("shijian"));
                          c.setGender(o1.getString("gender"));
                          list.add(c);
                      }
                        commentAdapter.notifyDataSetChanged();

                    }else {
                        // On page 1 a non-success status is silent. On later pages the server
                        // message is shown as a toast.
                        if(page>1) {
                            Toast.makeText(getBaseContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops whichever indicator started this request: the pull-to-refresh spinner
                // for page 1, the load-more footer otherwise. It also runs after a parse error.
                if (page==1){
                    myRefreshLayout.setRefreshing(false);
                }else {
                    myRefreshLayout.setLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures also stop the refresh spinner or load-more footer, so neither
                // stays on screen.
                Toast.makeText(getBaseContext(),"网络请求错误",Toast.LENGTH_SHORT).show();
                if (page==1){
                    myRefreshLayout.setRefreshing(false);
                }else {
                    myRefreshLayout.setLoading(false);
                }
            }
        }){
            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the page value at send time
                // is what goes out.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",id);
                params.put("page",page+"");
                return params;
            }
        };
        mQueue.add(sr);
    }
    /**
     * Fetches the post itself and fills the header views, the author uid and the photo lists. Only
     * a status of 1 changes anything.
     */
    private void loadData(){
        StringRequest sr=new StringRequest(Request.Method.POST, "https://api.app.example/dongtai/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject o=new JSONObject(s);
                    if(o.getInt("status")==1){
                        JSONObject r=o.getJSONObject("result");
                        nicknameText.setText(r.getString("nickname"));
                        // Gender "1" gets one icon and any other value the other, drawn left of
                        // the nickname. setBounds is needed because setCompoundDrawables uses the
                        // drawable's bounds as given.
                        if(r.getString("gender").equals("1")){
                            Drawable dw = getResources().getDrawable(R.mipmap.nan_1);
                            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                            nicknameText.setCompoundDrawables(dw, null, null, null);
                            nicknameText.setCompoundDrawablePadding(4);
                        }else {
                            Drawable dw = getResources().getDrawable(R.mipmap.nv_1);
                            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                            nicknameText.setCompoundDrawables(dw, null, null, null);

                            nicknameText.setCompoundDrawablePadding(4);
                        }
                        // Type "2" is a post that links a forum thread. It shows the info box with
                        // the thread title and cover, puts a fixed label in the text view, and
                        // tapping opens ViewForumActivity with goid. Other types hide the box and
                        // show the post text.
                        if(r.getString("types").equals("2")){
                            // Final so the click listener below can capture it.
                            final String goid=r.getString("goid");
                            infoBox.setVisibility(View.VISIBLE);
                            infoText.setText("发布了帖子");
                            forumTitle.setText(r.getString("forum_title"));
                            // The cover is loaded only when a URL is given; otherwise the image
                            // view keeps its layout default.
                            if(!r.getString("forum_cover").isEmpty()) {
                                ImageLoader.getInstance().displayImage(r.getString("forum_cover"), forumCover);
                            }
                            infoBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent=new Intent(ViewDongtaiActivity.this,ViewForumActivity.class);
                                    intent.putExtra("id",goid);
                                    startActivity(intent);

                                }
                            });
                        }else {
                            infoBox.setVisibility(View.GONE);
                            infoText.setText(r.getString("info"));
                        }
                        ImageLoader.getInstance().displayImage(r.getString("avatar"),avatarView);
                        // Only from here on does an avatar tap send the real author uid instead of
                        // "0".
                        userid=r.getString("uid");
                        // An empty city falls back to the "juli" value. Otherwise city and
                        // district are joined, e.g. "A" and "B" become "A-B".
                        if(r.getString("city").isEmpty()){
                            diquText.setText(r.getString("juli"));
                        }else{
                            diquText.setText(r.getString("city")+"-"+r.getString("district"));
                        }
                        shanginfo.setText(r.getString("dashang"));
                        // The address line is hidden when the value is empty and shown with the
                        // text otherwise.
                        if(r.getString("address").isEmpty()||r.getString("address").equals("")){
                            addressText.setVisibility(View.GONE);
                        }else {
                            addressText.setVisibility(View.VISIBLE);
                            addressText.setText(r.getString("address"));
                        }

                      // Photos fill only for non-forum posts that have thumbnails. Forum posts
                      // show the thread cover instead.
                      JSONArray thumb=r.getJSONArray("thumb");
                        if(thumb.length()==0||thumb==null)
                        {

                        }else{
                            if(r.getString("types").equals("2")) {

                            }else {
                                for (int i = 0; i < thumb.length(); i++) {

                                    thumbDatas.add(thumb.get(i).toString());
                                }
                                // The grid is refreshed after the thumbnails are added. photoDatas
                                // is filled right after; it is read only when a photo is tapped,
                                // so it needs no notify.
                                photoListAdapter.notifyDataSetChanged();

                                JSONArray photo=r.getJSONArray("photo");
                                for (int i = 0; i < photo.length(); i++) {
                                    photoDatas.add(photo.get(i).toString());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",id);

                return params;
            }
        };
        mQueue.add(sr);
    }
    /**
     * Finds the views, wires every click, refresh and load-more listener, and inflates the header
     * that holds the post details into the comment list. The adapters created here hold list and
     * thumbDatas, which the request handlers fill later.
     */
    private void initView(){
        replyInfo=(EditText)findViewById(R.id.reply_info);

        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewDongtaiActivity.this.finish();
            }
        });
        replyBtn=(Button)findViewById(R.id.id_reply);
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get a tip only; nothing is posted.
                if(mTools.checkLogin()){
                    // More than two characters are needed: "ab" is refused, "abc" is sent.
                    if(replyInfo.getText().length()>2){
                        reply();
                    }else {
                        MyTip mt=new MyTip(getBaseContext(),R.mipmap.ok,"评论不能少于2个字符");
                        mt.show();
                    }
                }else {
                    MyTip mt=new MyTip(getBaseContext(),R.mipmap.ok,"请先登录");
                    mt.show();
                }
            }
        });
        jubaoText=(TextView)findViewById(R.id.jubao);
        jubaoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report dialog is shown only to logged-in users; others get a toast.
                if(mTools.checkLogin()){
                    final EditText editText=new EditText(ViewDongtaiActivity.this);
                    editText.setHint("请输入举报理由");
                    AlertDialog.Builder inputDialog =new AlertDialog.Builder(ViewDongtaiActivity.this);
                    inputDialog.setTitle("举报不良内容") ;
                    inputDialog.setView(editText);
                    // The report request is sent and the thank-you toast is shown at once, without
                    // waiting for the server's reply. The request carries the post id, uid, auth
                    // and the typed reason.
                    inputDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    jubao(editText.getText().toString());
                                    Toast.makeText(ViewDongtaiActivity.this,"谢谢您的举报，请等待客服处理！",Toast.LENGTH_SHORT).show();
                                }
                    });
                    // The confirm label sits on the negative button and the cancel label on the
                    // positive one. A null listener here only closes the dialog.
                    inputDialog.setPositiveButton("取消",null);
                    inputDialog.show();
                }else{
                    Toast.makeText(ViewDongtaiActivity.this, "请先注册或登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myRefreshLayout=(MyRefreshLayout)findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The footer stays visible for 1500 ms before the next page is asked for. Either
                // response listener in loadCommentData stops it once page is above 1.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       page++;
                        loadCommentData();
                    }
                }, 1500);
            }
        });

        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response clear the list and stop the refresh
                // spinner.
                page=1;
                loadCommentData();
            }
        });
        listview=(ListView)findViewById(R.id.listview);
        // Inflated without a parent because the ListView adopts it as a header. All post views
        // below are looked up inside it, not in the activity layout.
        headerview=LayoutInflater.from(this).inflate(R.layout.layout_dongtai_header,null);
        infoBox=(LinearLayout)headerview.findViewById(R.id.infobox);
        forumCover=(ImageView)headerview.findViewById(R.id.info_cover);
        forumTitle=(TextView)headerview.findViewById(R.id.info_title);
        avatarView=(ImageView)headerview.findViewById(R.id.avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile with whatever userid holds now.
                Intent intent=new Intent(getBaseContext(),HomeActivity.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        dashang=(ImageView)headerview.findViewById(R.id.id_dashang);
        dashang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to RegActivity instead of seeing the coin dialog.
                if(mTools.checkLogin()){
                    final EditText editText =new EditText(ViewDongtaiActivity.this);
                    AlertDialog.Builder inputDialog =new AlertDialog.Builder(ViewDongtaiActivity.this);
                    inputDialog.setMessage("请输入打赏金币数量");
                    inputDialog.setView(editText);
                    inputDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!editText.getText().toString().isEmpty()) {
                                        // Only a positive whole number is sent. An empty field, text
                                        // that is no whole number (or too large) and 0 or less are
                                        // rejected with a toast.
                                        int num;
                                        try {
                                            num = Integer.parseInt(editText.getText().toString());
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(ViewDongtaiActivity.this, "请输入金币数量", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (num > 0) {
                                            // The parsed value is sent, so input such as "007"
                                            // goes out as "7".
                                            dashang(num + "");
                                        }else{
                                            Toast.makeText(ViewDongtaiActivity.this," 打赏金币最少一个", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(ViewDongtaiActivity.this, "请输入金币数量", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    inputDialog.setNegativeButton("取消",null);
                    inputDialog.show();
                }else {
                    // RegActivity is started from the base context, like the other screens opened
                    // here.
                    Intent intent=new Intent(getBaseContext(),RegActivity.class);
                    startActivity(intent);
                }
            }
        });
       shanginfo= (TextView)headerview.findViewById(R.id.id_shang_info);
        nicknameText=(TextView)headerview.findViewById(R.id.nickname);
        diquText=(TextView)headerview.findViewById(R.id.diqu);
        infoText=(TextView)headerview.findViewById(R.id.info);
        addressText=(TextView)headerview.findViewById(R.id.id_address);
        photolist=(MyGridView)headerview.findViewById(R.id.photo_list);
        // The browser gets the tapped position as a string and the whole full-size list, so it can
        // open on that photo.
        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent=new Intent(getBaseContext(),BrowsPhotoActivity.class);
                intent.putExtra("index",position+"");
                intent.putStringArrayListExtra("photos",photoDatas);
                startActivity(intent);
            }
        });
        // Wraps thumbDatas directly, so loadData's additions appear once it calls
        // notifyDataSetChanged.
        photoListAdapter=new PhotoListAdapter(this,thumbDatas);
        photolist.setAdapter(photoListAdapter);
        // The header is added before setAdapter; older Android versions only accept headers before
        // an adapter is set.
        listview.addHeaderView(headerview);
        commentAdapter=new CommentAdapter(this,list);
        listview.setAdapter(commentAdapter);

    }

    /**
     * Sends a report for this post with the user's uid, auth and reason. The response is parsed but
     * not acted on.
     */
    private void jubao(final String info){
        StringRequest sr=new StringRequest(Request.Method.POST, "https://api.app.example/dongtai/jubao", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject o=new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }){
            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",id);
                // Identity comes from the stored uid and auth values, read when Volley builds the
                // request body.
                params.put("uid",mTools.getSharedVal("uid"));
                params.put("auth",mTools.getSharedVal("auth"));
                params.put("info",info);
                return params;
            }
        };
        mQueue.add(sr);
    }
    /**
     * Rewards the post with the given coin count, posting uid, auth, post id and number. On status
     * 1 it plays the coin sound, reloads the comments from page 1 and shows the server message
     * with a happy icon. Any other status shows the message with an unhappy icon.
     */
    private void dashang(final String number){
        StringRequest sr=new StringRequest(Request.Method.POST, "https://api.app.example/dongtai/dashang", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject o=new JSONObject(s);
                    if(o.getInt("status")==1){
                        playMedia(R.raw.gold);
                        // A reset to page 1 makes the reload replace the comment list rather than
                        // append to it.
                        page=1;
                        loadCommentData();
                        MyTip mt=new MyTip(ViewDongtaiActivity.this,R.mipmap.happy,o.getString("msg"));
                        mt.show();
                    }else {
                        MyTip mt=new MyTip(ViewDongtaiActivity.this,R.mipmap.unhappy,o.getString("msg"));
                        mt.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }){
            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid",mTools.getSharedVal("uid"));
                params.put("auth",mTools.getSharedVal("auth"));
                params.put("id",id);
                params.put("number",number);
                return params;
            }
        };
        mQueue.add(sr);
    }


    /**
     * Posts the reply text with the user's stored identity and location. On success it reloads
     * comments from page 1, clears the field and hides the keyboard; otherwise it toasts the
     * server message.
     */
    private void reply(){
        StringRequest sr=new StringRequest(Request.Method.POST, "https://api.app.example/dongtai/add_comment", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject o=new JSONObject(s);
                    if(o.getInt("status")==1){
                        // The reload starts before the field is cleared. That is safe because this
                        // request's body was already built from the text when it was sent.
                        page=1;
                        loadCommentData();
                        replyInfo.setText("");
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden with the reply field's window token, the window
                        // that holds the focused input.
                        imm.hideSoftInputFromWindow(replyInfo.getWindowToken(), 0);
                        Toast.makeText(getBaseContext(),"发布评论成功!",Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(getBaseContext(),o.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getBaseContext(),"网络请求错误",Toast.LENGTH_SHORT).show();
            }
        }){
            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",id);
                params.put("uid",mTools.getSharedVal("uid"));
                params.put("auth",mTools.getSharedVal("auth"));
                // Reads the field at send time; the click handler has already checked it is longer
                // than two characters.
                params.put("info",replyInfo.getText().toString());
                // Latitude, longitude, city and district come from shared values stored elsewhere
                // in the app and are sent as strings.
                params.put("lat",mTools.getSharedVal("lat"));
                params.put("lng",mTools.getSharedVal("lng"));
                params.put("district",mTools.getSharedVal("district"));
                params.put("city",mTools.getSharedVal("city"));
                return params;
            }
        };
        mQueue.add(sr);
    }
    /**
     * 播放
     */
    private void playMedia(int src_id) {

        // A previous player is stopped and reset so a second reward does not overlap the sound
        // still playing from the first, then released.
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // create returns a player already prepared, so start can follow directly.
        mediaPlayer = MediaPlayer.create(this, src_id);
        mediaPlayer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer is still null if no reward succeeded on this screen. Otherwise the last
        // player created by playMedia is freed here.
        if (mediaPlayer!=null) {
            mediaPlayer.release();
        }
    }
}
