/*
 * Lets a signed-in user compose a text post with up to six photos and a location, then publishes
 * it. Each picked or captured photo is shrunk, saved to external storage, shown in the grid, and
 * uploaded under a date-based object key. The key is recorded so the photo can later be deleted or
 * listed in the post. The grid's bitmap list and the key list stay aligned one slot apart. Saving
 * checks the text length, joins the keys and POSTs everything with Volley, closing the screen with
 * RESULT_OK when the server reports success.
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
import android.widget.EditText;
import android.widget.GridView;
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

public class AddDongtaiActivity extends BaseActivity implements View.OnClickListener {

    private GridView photolist;
    private TextView tagsText,addressText;
    private AppTools tools;
    private PhotoAdapter photoAdapter;
    /**
     * Slot 0 always holds the "add" placeholder bitmap; each later slot i shows the photo whose
     * upload key sits at ossImageItem index i-1.
     */
    private ArrayList<Object> imglist;
    private final static int REQUESTCODE_PICK = 0;      //相册选图标记
    private final static int REQUESTCODE_TAKE = 1;      //相机拍照标记
    private final static int REQUESTCODE_ADDRESS = 2;      //选择地址回调标记
    /**
     * Fixed once per activity instance, so every camera shot taken on this screen is written to
     * and read back from the same file name.
     */
    private String photoName = System.currentTimeMillis()+".jpg";
    /**
     * The date part is formatted when the activity is created, giving keys under
     * Data/dongtai/yyyy/MM/dd/ for that day.
     */
    private String filePath = "Data/dongtai/"+new SimpleDateFormat("yyyy/MM/dd").format(new Date())+"/";

    private AliyunOss aliyunOss;

    private ImageView backBtn;
    private TextView saveBtn;

    private RequestQueue mQueue;

    private EditText infoText;

    private LinearLayout selectAddress;

    /**
     * Location sent with the post; starts from stored values and is replaced only by a successful
     * address pick.
     */
    String lat,lng,city,district,address;

    private ArrayList<String> sdImageItem;
    /**
     * Upload keys in the order photos were added; these are what get deleted on removal and joined
     * into the "photo" parameter.
     */
    private ArrayList<String> ossImageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_dongtai);

        tools = new AppTools(AddDongtaiActivity.this);
        mQueue = Volley.newRequestQueue(AddDongtaiActivity.this);
        aliyunOss = new AliyunOss(AddDongtaiActivity.this,"http://oss-cn-hangzhou.aliyuncs.com");

        imglist = new ArrayList<>();
        sdImageItem = new ArrayList<>();
        ossImageItem = new ArrayList<>();


        // Seeding from stored values lets a post go out with the last known location even if the
        // user never opens the address picker.
        lat = tools.getSharedVal("lat");
        lng = tools.getSharedVal("lng");
        city = tools.getSharedVal("city");
        district = tools.getSharedVal("district");
        address = tools.getSharedVal("address");
        initView();
    }

    private void initView(){
        backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        saveBtn = (TextView) findViewById(R.id.save);
        saveBtn.setOnClickListener(this);


        // The placeholder goes in first so position 0 of the grid is the tap target for adding a
        // photo.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.mipmap.add_img);
        imglist.add(bitmap);
        photoAdapter = new PhotoAdapter(getBaseContext(),imglist);
        photolist = (GridView) findViewById(R.id.photo_list);
        photolist.setAdapter(photoAdapter);

        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TAG",position+"");
                if (position == 0){
                    // The size includes the placeholder, so 7 means six photos are already
                    // present; for example, with 5 photos the size is 6 and picking is still
                    // allowed.
                    if (imglist.size()<7){
                        selectPhoto();
                    }else{
                        Toast.makeText(AddDongtaiActivity.this,"图片数6张已满",Toast.LENGTH_SHORT).show();
                    }
                }else{

                    // The remote file is deleted by key before both lists drop their entries,
                    // which keeps the two lists aligned. Tapping position 3 removes imglist[3] and
                    // key 2.
                    aliyunOss.deleteFile(ossImageItem.get(position-1));
                    imglist.remove(position);
                    ossImageItem.remove(position-1);
                    photoAdapter.notifyDataSetChanged();
                }

            }
        });


        selectAddress = (LinearLayout) findViewById(R.id.select_address);
        selectAddress.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.address);


        infoText = (EditText) findViewById(R.id.info);

    }

    public void selectPhoto(){
        // Applies the sheet's style to the activity theme before the sheet is built.
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getBaseContext(), getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择", "拍照上传")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Button index 0 is the album and 1 is the camera, matching the order of
                        // the titles above.
                        if (index == 0){
                            if (checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                selectAlbum();
                            }else{
                                // The request code doubles as the permission code so
                                // permissionSuccess can resume the same action once access is
                                // granted.
                                getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,REQUESTCODE_PICK);
                            }
                        }
                        if (index == 1){
                            if (checkPermissions(Manifest.permission.CAMERA)){
                                selectCamera();
                            }else{
                                getPermissions(Manifest.permission.CAMERA,REQUESTCODE_TAKE);
                            }
                        }
                    }
                }).show();
    }

    private void selectAlbum(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,REQUESTCODE_PICK);
    }

    private void selectCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),photoName)));
        startActivityForResult(intent,REQUESTCODE_TAKE);
    }


    @Override
    protected void permissionSuccess(int code) {
        super.permissionSuccess(code);
        if (code == REQUESTCODE_TAKE){
            selectCamera();
        }
        if (code == REQUESTCODE_PICK){
            selectAlbum();
        }
    }

    @Override
    protected void permissionError(int code) {
        super.permissionError(code);

        if (code == REQUESTCODE_TAKE){
            tools.tipDialog(getBaseContext(),"提示","摄像头权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
        if (code == REQUESTCODE_PICK){
            tools.tipDialog(getBaseContext(),"提示","读取相册权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                // Counts characters in the editor, so a four-character post is rejected before any
                // request is sent.
                if (infoText.getText().length()<5){
                    Toast.makeText(getBaseContext(),"动态内容不少于5个字符",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ossImageItem.size()>0){
                    // Each key is prepended with a trailing comma, so keys [a, b] produce "b,a,",
                    // with newest first and a trailing comma.
                    String photo = "";
                    for (int i=0;i<ossImageItem.size();i++){
                        photo = ossImageItem.get(i)+","+photo;
                    }
                    publish(photo);
                }else{
                    publish("");
                }
                break;
            case R.id.select_address:
                Intent i = new Intent(AddDongtaiActivity.this,SelectAddressActivity.class);
                startActivityForResult(i,REQUESTCODE_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result of any kind, whether album, camera or address, changes nothing.
        if (resultCode == RESULT_CANCELED)return;


        if (requestCode == REQUESTCODE_PICK){
            // Resolves the picked content URI to a file path through the media store's DATA
            // column; the first row is assumed to hold it.
            Uri originalUri = data.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            // The shrunk bitmap is written to a new timestamped file, and that file is what gets
            // uploaded, not the original.
            String newPath = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".png";
            Bitmap newBitmap = tools.getimage(path);

            try {
                tools.saveFile(newBitmap,newPath);
            } catch (Exception e) {
                // Without the copy there is nothing to upload, so the photo is not added.
                e.printStackTrace();
                Toast.makeText(getBaseContext(),"获取图片出错",Toast.LENGTH_SHORT).show();
                return;
            }

            // The object key ends in .jpg even though the local copy is named .png.
            String pathname = filePath+System.currentTimeMillis()+".jpg";
            imglist.add(newBitmap);
            photoAdapter.notifyDataSetChanged();

            // The key is recorded right after the upload is started, so deletion and publishing
            // use the same key.
            aliyunOss.upfile(pathname,newPath);
            ossImageItem.add(pathname);


        }
        if (requestCode == REQUESTCODE_TAKE){

            // Reads back the file the camera wrote to photoName, shrinks it and overwrites that
            // same file before uploading.
            Bitmap camera_bm = tools.getimage(Environment.getExternalStorageDirectory()+"/"+photoName);

            try {
                tools.saveFile(camera_bm,Environment.getExternalStorageDirectory()+"/"+photoName);
            } catch (Exception e) {
                // Unlike the album branch, a failed save here is only logged and the photo is
                // still added and uploaded.
                e.printStackTrace();
            }
            imglist.add(camera_bm);

            String pathname = filePath+System.currentTimeMillis()+".jpg";
            photoAdapter.notifyDataSetChanged();

            aliyunOss.upfile(pathname,Environment.getExternalStorageDirectory()+"/"+photoName);
            ossImageItem.add(pathname);
        }
        if (requestCode == REQUESTCODE_ADDRESS){
            Log.i("TAG","选择地址回调");
            // The address branch is reached only after the cancelled check, and fields change only
            // on RESULT_OK, so anything else keeps the previous location.
            if (resultCode == RESULT_OK){
                address = data.getStringExtra("address");
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
                city = data.getStringExtra("city");
                district = data.getStringExtra("district");
                addressText.setText(address);
            }
        }

    }

    /**
     * Sends the post asynchronously on the activity's queue; the photos argument is the
     * comma-joined key string or empty when there are no photos.
     */
    private void publish(final String photos){
        final StringRequest request = new StringRequest(Request.Method.POST, "https://api.sample.example/dongtai/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A status of 1 means success and closes the screen for the caller.
                            // Any other status shows the server's msg text and keeps the draft
                            // open.
                            if (obj.getInt("status") == 1){
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                Toast.makeText(AddDongtaiActivity.this.getBaseContext(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AddDongtaiActivity.this.getBaseContext(),"网络请求错误",Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("uid",tools.getSharedVal("uid"));
                map.put("auth",tools.getSharedVal("auth"));
                map.put("info",infoText.getText().toString());
                map.put("lat",lat);
                map.put("lng",lng);
                map.put("city",city);
                map.put("district",district);
                map.put("photo",photos);
                map.put("address",address);
                return map;
            }
        };
        mQueue.add(request);
    }

}
