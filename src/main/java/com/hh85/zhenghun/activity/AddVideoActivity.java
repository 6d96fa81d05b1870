/*
 * Publishes a video recorded elsewhere, given as a local path in the videourl extra. onCreate
 * starts the video's OSS upload; initView grabs a frame as the cover, saves it to external storage
 * and uploads it too. Each upload's callback stores its key only once the file is stored. publish
 * refuses to send until both keys are present and the description has at least four characters,
 * then posts the keys, the frame's size and location values read from shared storage.
 */
package com.hh85.zhenghun.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hh85.zhenghun.tools.AliyunOss;
import com.hh85.zhenghun.tools.AppTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoActivity extends AppCompatActivity {

    /**
     * Local file path from the launching intent; used both as the upload source and as the data
     * source for the frame grab.
     */
    private String videoUrl;
    private ImageView videoCover;
    /**
     * Taken from the grabbed frame's bitmap, not from video metadata, and sent as videoheight and
     * videowidth.
     */
    private int videoHeight;
    private int videoWidth;
    private EditText videoInfo;
    private Button videoPublish;
    /**
     * Null until the matching upload callback runs; volatile so a value written by that callback
     * is seen by the later click check in publish.
     */
    private volatile String videoOssPath;
    private volatile String videoOssCover;
    private AppTools mTools;
    private AliyunOss aliyunOss;

    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_video);
        videoUrl = getIntent().getStringExtra("videourl");
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);
        aliyunOss = new AliyunOss(this, "https://oss-cn-hangzhou.aliyuncs.com");
        // The key is the date folder plus a millisecond name. The upload starts before the views
        // are set up, and videoOssPath takes the key only once the file is stored.
        final String videoKey ="Data/video/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + System.currentTimeMillis() + ".mp4";
        aliyunOss.upfile(videoKey, videoUrl, new Runnable() {
            @Override
            public void run() {
                videoOssPath = videoKey;
            }
        });

        initHeader();
        initView();
    }

    private void initView() {
        // With no arguments, getFrameAtTime returns a representative frame of the video. That
        // frame becomes the on-screen cover, the uploaded cover and the source of the dimensions.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoUrl);
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        // Timestamp-named PNG in external storage that holds the cover before upload.
        String filename = System.currentTimeMillis() + ".png";
        String mFilePath = Environment.getExternalStorageDirectory() + "/" + filename;
        try {
            // If saveFile throws, the cover is not uploaded and videoOssCover stays unset, so
            // publish never sends the video without its cover. Otherwise it takes the key once
            // the cover is stored.
            mTools.saveFile(bitmap, mFilePath);
            final String coverKey = "Data/video/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + System.currentTimeMillis() + ".png";
            aliyunOss.upfile(coverKey, mFilePath, new Runnable() {
                @Override
                public void run() {
                    videoOssCover = coverKey;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "获取图片出错", Toast.LENGTH_SHORT).show();
        }
        videoCover = (ImageView) findViewById(R.id.video_cover);
        videoCover.setImageBitmap(bitmap);
        videoInfo = (EditText) findViewById(R.id.video_info);
        videoPublish = (Button) findViewById(R.id.video_publish);
        videoPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    protected void publish() {
        final String info = videoInfo.getText().toString();
        // Counts raw characters, spaces included, so at least four are needed.
        if (info.length() < 4) {
            Toast.makeText(getApplicationContext(), "视频介绍不少于4个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both keys are set only once their files are stored.
        if (videoOssPath == null || videoOssPath.isEmpty() || videoOssCover == null) {
            Toast.makeText(getApplicationContext(), "视频上传中请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest add = new StringRequest(Request.Method.POST, "https://api.matchapp.example/video/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    // Status 1 means the server accepted the video, and the screen closes. Other
                    // statuses show the server's msg; an unparsable reply is only logged.
                    if (obj.getInt("status") == 1) {
                        Toast.makeText(getApplicationContext(), "发布成功 等待审核！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));
                params.put("info", info);
                // Unlike the forum screen, location comes straight from shared values at send
                // time, since this screen has no address picker.
                params.put("lat", mTools.getSharedVal("lat"));
                params.put("lng", mTools.getSharedVal("lng"));
                params.put("city", mTools.getSharedVal("city"));
                params.put("district", mTools.getSharedVal("district"));
                params.put("videourl", videoOssPath);
                params.put("videoheight", videoHeight + "");
                params.put("videowidth", videoWidth + "");
                params.put("cover", videoOssCover);
                return params;
            }
        };
        mQueue.add(add);
    }

    /**
     * The header's back area only finishes the activity; no result code is set.
     */
    private void initHeader() {
        LinearLayout header = (LinearLayout) findViewById(R.id.header_back);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.header_title);
        mTitle.setText("发布视频");
    }

}
