/*
 * Drives the 我的 screen from AppTools' login state. On each resume, loadHeader either shows the
 * logged-out header or posts uid and auth to user/view_user and fills name, coins and avatar from
 * the reply. onClick routes each entry to its screen. The video entry is a chain over three
 * callbacks: a camera permission check or request, onRequestPermissionsResult starting the
 * capture, and onActivityResult turning the returned Uri into a file path for AddVideoActivity.
 */
package com.hh85.zhenghun.fragment;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.activity.AddVideoActivity;
import com.hh85.zhenghun.activity.EditUserActivity;
import com.hh85.zhenghun.activity.ForumCateActivity;
import com.hh85.zhenghun.activity.GoldActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.JifenActivity;
import com.hh85.zhenghun.activity.LookActivity;
import com.hh85.zhenghun.activity.MateActivity;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.tools.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 tab: header from user/view_user and the entries to the user's own screens. Entries other
 * than the forums open RegActivity when nobody is logged in. The header reloads on every resume,
 * which also covers the return from EditUserActivity and from RegActivity.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * One code serves both the camera permission request and the capture activity; they come back
     * through different callbacks, so the shared value 1 does not clash.
     */
    private static final int REQUEST_VIDEO = 1;
    private ImageView avatar;
    private TextView nickname, jifen;
    private Button loginBtn;
    private AppTools tools;
    private RequestQueue mQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        tools = new AppTools(getActivity());
        mQueue = Volley.newRequestQueue(getActivity());
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText("我的");
        avatar = (ImageView) view.findViewById(R.id.user_avatar);
        nickname = (TextView) view.findViewById(R.id.user_nickname);
        jifen = (TextView) view.findViewById(R.id.user_jifen);
        loginBtn = (Button) view.findViewById(R.id.user_login);
        // Every id here must exist in fragment_user, or findViewById returns null and
        // setOnClickListener throws. user_login has no case in onClick: when logged out it reaches
        // RegActivity through the login check, and when logged in it matches nothing.
        int[] ids = {R.id.user_login, R.id.user_edit, R.id.user_mate, R.id.user_jifen_list, R.id.user_gold,
                R.id.user_look, R.id.user_forum, R.id.user_home, R.id.user_video};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and after returning from any screen opened here, so the header always
        // reflects the current login and coin count.
        loadHeader();
    }

    /**
     * Resets the avatar to the launcher icon, so a previous user's picture does not stay after
     * logout.
     */
    private void showLoggedOut() {
        loginBtn.setVisibility(View.VISIBLE);
        nickname.setVisibility(View.GONE);
        jifen.setVisibility(View.GONE);
        avatar.setImageResource(R.mipmap.ic_launcher);
    }

    private void loadHeader() {
        // With no login, no request is sent at all.
        if (!tools.checkLogin()) {
            showLoggedOut();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/user/view_user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any status other than 1 falls back to the logged-out header, though
                            // AppTools' login check itself is left unchanged.
                            if (obj.getInt("status") == 1) {
                                JSONObject result = obj.getJSONObject("result");
                                loginBtn.setVisibility(View.GONE);
                                nickname.setVisibility(View.VISIBLE);
                                jifen.setVisibility(View.VISIBLE);
                                nickname.setText(result.getString("nickname"));
                                // Example: a jifen of "120" shows as 金币：120.
                                jifen.setText("金币：" + result.getString("jifen"));
                                // Universal Image Loader must have been initialized with a
                                // configuration before getInstance().displayImage is used.
                                ImageLoader.getInstance().displayImage(result.getString("avatar"), avatar);
                            } else {
                                showLoggedOut();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network error the header keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // uid and auth are read from AppTools when the request is sent.
                map.put("uid", tools.getSharedVal("uid"));
                map.put("auth", tools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_forum) {
            startActivity(new Intent(getActivity(), ForumCateActivity.class));
            return;
        }
        // 登录/注册 (shown only when logged out) lands here too.
        if (!tools.checkLogin()) {
            startActivity(new Intent(getActivity(), RegActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.user_edit:
                startActivity(new Intent(getActivity(), EditUserActivity.class));
                break;
            case R.id.user_mate:
                startActivity(new Intent(getActivity(), MateActivity.class));
                break;
            case R.id.user_jifen_list:
                startActivity(new Intent(getActivity(), JifenActivity.class));
                break;
            case R.id.user_gold:
                startActivity(new Intent(getActivity(), GoldActivity.class));
                break;
            case R.id.user_look:
                startActivity(new Intent(getActivity(), LookActivity.class));
                break;
            case R.id.user_home:
                Intent home = new Intent(getActivity(), HomeActivity.class);
                // Passes the logged-in user's own uid under the same userid key that FindFragment
                // uses, so HomeActivity opens this user's own page.
                home.putExtra("userid", tools.getSharedVal("uid"));
                startActivity(home);
                break;
            case R.id.user_video:
                // The manifest declares CAMERA, so the camera app may only be asked once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    recordVideo();
                } else {
                    // The fragment's own requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult below.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO);
                }
                break;
        }
    }

    private void recordVideo() {
        // No EXTRA_OUTPUT is given, so the camera app picks where to save and returns the
        // recording's Uri in the result data. If no app handles ACTION_VIDEO_CAPTURE,
        // startActivityForResult throws ActivityNotFoundException.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result when the request is interrupted, does nothing; the user
        // must tap the entry again.
        if (requestCode == REQUEST_VIDEO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recordVideo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera app hands back the recording's Uri; AddVideoActivity needs a file path.
        if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // A file Uri's path is used as is. A content Uri is looked up in MediaStore's DATA
            // column, and if the cursor is null or empty, the content Uri's own path is kept.
            String path = uri.getPath();
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    // The cursor is closed whether or not it had a row.
                    cursor.close();
                }
            }
            Intent intent = new Intent(getActivity(), AddVideoActivity.class);
            // The videourl extra carries a local file path, not a web address.
            intent.putExtra("videourl", path);
            startActivity(intent);
        }
    }
}
