/*
 * Composes a forum post with text, up to six photos, a visibility switch and a location, then
 * posts it to the server. Picked or shot photos are shrunk by AppTools, copied to external storage
 * and uploaded to OSS at once. imglist (add tile at index 0) and ossImageItem (the OSS keys) are
 * kept in step, so grid position i maps to key i-1. Location starts from saved shared values and
 * may be replaced by the SelectAddressActivity result. Save joins the keys and sends them with the
 * form fields; the activity finishes with RESULT_OK only when the server answers status 1.
 */
package com.hh85.zhenghun.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.zhenghun.BaseActivity;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.adapter.PhotoAdapter;
import com.hh85.zhenghun.tools.ActionSheet;
import com.hh85.zhenghun.tools.AliyunOss;
import com.hh85.zhenghun.tools.AppTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddForumActivity extends BaseActivity implements View.OnClickListener {

    private GridView photolist;
    private EditText infoText;
    private PhotoAdapter photoAdapter;
    /**
     * Grid items: index 0 is the add-tile bitmap, followed by one decoded bitmap per added photo
     * in the order added.
     */
    private ArrayList<Object> imglist;
    private ArrayList<String> sdImageItem;
    /**
     * OSS object keys of the uploaded photos, one per imglist entry after the tile; a removal must
     * hit both lists at matching indices.
     */
    private ArrayList<String> ossImageItem;
    private TextView saveBtn;
    private ImageView backBtn;
    /**
     * Sent as the ifshow field: "1" while the switch is off, "0" once it is checked.
     */
    private String ifshow = "1";
    private Switch mSwitch;
    private RequestQueue mQueue;
    private AppTools tools;
    /**
     * Fixed when the activity is created, so every camera shot in one session writes to and reads
     * from the same file in external storage.
     */
    private String photoName = System.currentTimeMillis() + ".jpg";
    /**
     * Date folder prefix for photo keys, computed once at construction as Data/forum/ plus
     * year/month/day and a trailing slash.
     */
    private String filePath = "Data/forum/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";
    private AliyunOss aliyunOss;
    private static final int REQUESTCODE_PICK = 0;        // 相册选图标记
    private static final int REQUESTCODE_TAKE = 1;        // 相机拍照标记
    /**
     * Request code for SelectAddressActivity; unlike the other two, it is not passed to
     * getPermissions.
     */
    private static final int REQUESTCODE_ADDRESS = 2;
    private LinearLayout selectAddress;

    private TextView addressText;

    /**
     * Location fields sent with the post; seeded from shared values in onCreate and replaced when
     * an address is chosen.
     */
    String lat, lng, city, district, address;

    /**
     * Sent as cid. onCreate overwrites this default with the launching intent's extra, which is
     * null if the caller put none.
     */
    private String cid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_forum);
        cid = getIntent().getStringExtra("cid");
        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        aliyunOss = new AliyunOss(this, "https://oss-cn-hangzhou.aliyuncs.com");
        imglist = new ArrayList<Object>();
        sdImageItem = new ArrayList<String>();
        ossImageItem = new ArrayList<String>();

        // Defaults to the location last saved in shared values, so a post can be sent without
        // opening the address picker.
        lat = tools.getSharedVal("lat");
        lng = tools.getSharedVal("lng");
        city = tools.getSharedVal("city");
        district = tools.getSharedVal("district");
        address = tools.getSharedVal("address");
        initView();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        saveBtn = (TextView) findViewById(R.id.save);
        saveBtn.setOnClickListener(this);
        mSwitch = (Switch) findViewById(R.id.ifshow);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //选中
                    ifshow = "0";
                } else {
                    ifshow = "1";
                }
            }
        });


        // The add tile goes in first so it sits at position 0; the click handler below relies on
        // that.
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.add_img);
        imglist.add(image);
        photoAdapter = new PhotoAdapter(getBaseContext(), imglist);
        photolist = (GridView) findViewById(R.id.photo_list);
        photolist.setAdapter(photoAdapter);
        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TAG", "" + position);
                // Position 0 opens the picker while fewer than six photos exist (size 7 means tile
                // plus six); any other position removes that photo.
                if (position == 0) {
                    if (imglist.size() < 7) {
                        selectPhoto();
                    } else {
                        Toast.makeText(AddForumActivity.this, "图片数6张已满", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Deletes the photo's uploaded object, then drops it from both lists; grid
                    // position p is key p-1, so tapping position 2 removes imglist[2] and
                    // ossImageItem[1].
                    aliyunOss.deleteFile(ossImageItem.get(position - 1));
                    imglist.remove(position);
                    ossImageItem.remove(position - 1);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });

        selectAddress = (LinearLayout) findViewById(R.id.select_address);
        selectAddress.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.address);
        infoText = (EditText) findViewById(R.id.info);

    }

    public void selectPhoto() {
        // The ActionSheet style is set on the activity before the sheet is built.
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getBaseContext(), getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择", "拍照上传")
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
                        // Index 0 is the album button and 1 the camera button, following the order
                        // given to setOtherButtonTitles. Each asks for its permission only when it
                        // is missing, and passes the action's own request code so
                        // permissionSuccess can resume it.
                        if (index == 0) {
                            String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                            if (checkPermissions(permission)) {
                                selectAlbum();
                            } else {
                                getPermissions(permission, REQUESTCODE_PICK);
                            }
                        }
                        if (index == 1) {
                            String permission = Manifest.permission.CAMERA;
                            if (checkPermissions(permission)) {
                                selectCamera();
                            } else {
                                getPermissions(permission, REQUESTCODE_TAKE);
                            }

                        }
                    }
                }).show();
    }

    // 本地相册选图
    private void selectAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    // 相机拍照
    private void selectCamera() {
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full image to the photoName file rather than returning it in the
        // result intent; onActivityResult reads it back from there.
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName)));
        startActivityForResult(getImageByCamera, REQUESTCODE_TAKE);
    }

    @Override
    protected void permissionSuccess(int code) {
        super.permissionSuccess(code);
        if (code == REQUESTCODE_TAKE) {
            selectCamera();
        }
        if (code == REQUESTCODE_PICK) {
            selectAlbum();
        }
    }

    @Override
    protected void permissionError(int code) {
        super.permissionError(code);
        if (code == REQUESTCODE_TAKE) {
            tools.tipDialog(getBaseContext(), "提示", "摄像头权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
        if (code == REQUESTCODE_PICK) {
            tools.tipDialog(getBaseContext(), "提示", "读取相册权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // A successful publish returns RESULT_OK instead.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                // Counts characters of the text, so a post needs at least five.
                if (infoText.getText().length() < 5) {
                    Toast.makeText(getBaseContext(), "动态内容不少于5个字符", Toast.LENGTH_SHORT).show();
                } else {
                    // Keys are prepended, so ["a","b"] gives "b,a,", newest first with a trailing
                    // comma; with no photos the field is sent empty.
                    if (ossImageItem.size() > 0) {
                        String arr = "";
                        for (int i = 0; i < ossImageItem.size(); i++) {
                            arr = ossImageItem.get(i) + "," + arr;
                        }
                        publish(arr);
                    } else {
                        publish("");
                    }
                }
                break;
            case R.id.select_address:
                Intent intent = new Intent(this, SelectAddressActivity.class);
                startActivityForResult(intent, REQUESTCODE_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, shot or address choice changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUESTCODE_PICK) {
            Uri uri = data.getData();
            // Resolves the picked content URI to a file path through the DATA column, then
            // AppTools loads a bitmap from that path.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Timestamp-named PNG copy in external storage; this local copy, not the original, is
            // what gets uploaded.
            String filename = System.currentTimeMillis() + ".png";
            String mFilePath = Environment.getExternalStorageDirectory() + "/" + filename;
            Bitmap bm = tools.getimage(cursor.getString(index));
            cursor.close();
            try {
                tools.saveFile(bm, mFilePath);
            } catch (Exception e) {
                // Without the copy there is nothing to upload, so the photo is not added.
                e.printStackTrace();
                Toast.makeText(getBaseContext(), "获取图片出错", Toast.LENGTH_SHORT).show();
                return;
            }
            // The name variable is reused for the OSS key: date folder plus a new millisecond
            // name. The bitmap goes into the grid and its key into ossImageItem in the same step,
            // which keeps both lists aligned.
            filename = filePath + System.currentTimeMillis() + ".jpg";
            imglist.add(bm);
            photoAdapter.notifyDataSetChanged();
            aliyunOss.upfile(filename, mFilePath);
            ossImageItem.add(filename);
        }
        if (requestCode == REQUESTCODE_TAKE) {
            // The shrunken bitmap is written back over the camera's own file, which is then
            // uploaded under a new date-folder key; as with the album path, grid and key list grow
            // together.
            Bitmap bm = tools.getimage(Environment.getExternalStorageDirectory() + "/" + photoName);
            try {
                tools.saveFile(bm, Environment.getExternalStorageDirectory() + "/" + photoName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imglist.add(bm);
            String filename = filePath + System.currentTimeMillis() + ".jpg";
            photoAdapter.notifyDataSetChanged();
            aliyunOss.upfile(filename, Environment.getExternalStorageDirectory() + "/" + photoName);
            ossImageItem.add(filename);
        }
        if (requestCode == REQUESTCODE_ADDRESS) {
            Log.i("TAG", "选择地址回调");
            // RESULT_CANCELED has already returned above, so this check only filters out other
            // non-OK codes.
            if (resultCode == RESULT_OK) {
                // The picker's extras replace all five location fields, while addressText shows
                // only the address name.
                String addressname = data.getStringExtra("address");
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
                city = data.getStringExtra("city");
                district = data.getStringExtra("district");
                addressText.setText(addressname);
                address = addressname;
            }
        }
    }

    /**
     * photoList is the joined key string built in onClick, or empty when there are no photos.
     */
    private void publish(final String photoList) {
        String url = "https://api.matchapp.example/forum/add";
        StringRequest postPhoto = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // Status 1 means success, and the caller gets RESULT_OK. Any other status
                    // shows the server's msg. An unparsable reply is only logged and the screen
                    // stays open.
                    if (obj.getInt("status") == 1) {
                        AddForumActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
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
                params.put("uid", tools.getSharedVal("uid"));
                params.put("auth", tools.getSharedVal("auth"));
                params.put("info", infoText.getText().toString());
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("city", city);
                params.put("district", district);
                params.put("photo", photoList);
                params.put("address", address);
                params.put("ifshow", ifshow);
                params.put("cid", cid);
                return params;
            }
        };
        mQueue.add(postPhoto);
    }
}
