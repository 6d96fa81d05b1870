/*
 * Shows and edits a user profile identified by stored uid and auth values. On creation it posts
 * those values to a view endpoint and fills the labels from the JSON result, or closes if the
 * status is not 1. Each row click opens a dialog, picker, action sheet or another activity; a
 * choice updates its label at once and is posted through setUserInfo as one val parameter to an
 * endpoint for that field. Avatar changes go through the album or camera, behind runtime
 * permission checks. onActivityResult then scales and saves the image, and setUserAvatar registers
 * a name with the server before uploading the file through AliyunOss.
 */
package com.hh85.zhenghun.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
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
import com.bigkoo.pickerview.OptionsPickerView;
import com.hh85.zhenghun.BaseActivity;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.tools.ActionSheet;
import com.hh85.zhenghun.tools.AliyunOss;
import com.hh85.zhenghun.tools.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the row clicks itself: initView registers this activity as the click listener on the
 * back button and every set_ row, and onClick switches on the view id.
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener {
    private AliyunOss aliyunOss;
    private AppTools tools;
    private ImageView back;
    private ImageView avatar;
    private LinearLayout setavatar;
    private LinearLayout setnickname;
    private LinearLayout setGender;
    private LinearLayout setShouru;
    private LinearLayout setXueli;
    private LinearLayout setShengao;
    private LinearLayout setTizhong;
    private LinearLayout setFang;
    private LinearLayout setChe;
    private LinearLayout setNianling;
    private TextView nickname;
    private TextView username;
    private TextView jifen;
    private TextView genderText;
    private TextView shouruText;
    private TextView xueliText;
    private TextView shengaoText;
    private TextView tizhongText;
    private TextView fangText;
    private TextView cheText;
    private TextView nianlingText;
    
    /**
     * Static, so it is shared by all instances and replaced by a new queue on each onCreate; the
     * request methods add to whichever queue was created last.
     */
    private static RequestQueue mQueue;
    /**
     * Evaluated once, when the class is initialized, not once per capture. Every camera shot in
     * the same process therefore writes to, and is read back from, the same file name at the
     * storage root.
     */
    private static final String IMAGE_FILE_NAME = System.currentTimeMillis() + ".png";
    /**
     * These codes serve both as startActivityForResult request codes and as the codes passed to
     * getPermissions, so permissionSuccess and permissionError use the same values to tell which
     * action to resume.
     */
    private static final int REQUESTCODE_PICK = 0; 
    private static final int REQUESTCODE_TAKE = 1;
    private static final int REQUESTCODE_NICKNAME = 3;
    /**
     * Built when the instance is created, as Data/avatar/ followed by year, month and day folders
     * and a trailing slash. setUserAvatar appends a timestamped file name to form the remote name,
     * so every avatar set from one instance lands in the folder for the day it was opened.
     */
    private String filePath = "Data/avatar/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_edit_user);
        
        // tools and mQueue must be set before loadData, whose request and params callback use
        // both. initView must also run first, because the response handler writes into the views
        // it looks up.
        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        // setUserAvatar calls this helper's upfile only after the server has accepted the new
        // avatar name.
        aliyunOss = new AliyunOss(this, "http://oss-cn-hangzhou.aliyuncs.com");

        initView();
        loadData();
    }
    
    /**
     * Only the back button and the row containers get a click listener; the value labels are
     * written by loadData and by the edit handlers.
     */
    private void initView() {
    	back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    	setavatar = (LinearLayout) findViewById(R.id.set_avatar);
        setavatar.setOnClickListener(this);
        avatar = (ImageView) findViewById(R.id.avatar);
        nickname = (TextView) findViewById(R.id.nickname);
        jifen = (TextView) findViewById(R.id.jifen);
        username = (TextView) findViewById(R.id.username);
        setnickname = (LinearLayout) findViewById(R.id.set_nickname);
        setnickname.setOnClickListener(this);
        setGender = (LinearLayout) findViewById(R.id.set_gender);
        setGender.setOnClickListener(this);
        genderText = (TextView) findViewById(R.id.gender);
        setShouru = (LinearLayout) findViewById(R.id.set_shouru);
        setShouru.setOnClickListener(this);
        shouruText = (TextView) findViewById(R.id.shouru);
        setXueli = (LinearLayout) findViewById(R.id.set_xueli);
        setXueli.setOnClickListener(this);
        xueliText = (TextView) findViewById(R.id.xueli);
        setShengao = (LinearLayout) findViewById(R.id.set_shengao);
        setShengao.setOnClickListener(this);
        shengaoText = (TextView) findViewById(R.id.shengao);
        setTizhong = (LinearLayout) findViewById(R.id.set_tizhong);
        setTizhong.setOnClickListener(this);
        tizhongText = (TextView) findViewById(R.id.tizhong);
        setFang = (LinearLayout) findViewById(R.id.set_fang);
        setFang.setOnClickListener(this);
        fangText = (TextView) findViewById(R.id.fang);
        setChe = (LinearLayout) findViewById(R.id.set_che);
        setChe.setOnClickListener(this);
        cheText = (TextView) findViewById(R.id.che);
        nianlingText = (TextView) findViewById(R.id.nianling);
        setNianling = (LinearLayout) findViewById(R.id.set_nianling);
        setNianling.setOnClickListener(this);
    }
    
    /**
     * Posts uid and auth to the view endpoint and copies the result fields into the labels. A
     * missing key or a malformed body throws JSONException, which is only printed, so labels set
     * before the failing key keep their new text and the later ones keep their layout text.
     */
    protected void loadData() {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.matchmaker.example/user/view_user",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                	try {
						JSONObject object = new JSONObject(response);
						if (object.getInt("status") == 1) {
							JSONObject result = object.getJSONObject("result");			
							jifen.setText(result.getString("jifen"));
							nickname.setText(result.getString("nickname"));
							username.setText(result.getString("username"));
							// Gender arrives as a string. "1" shows 男 and any other value,
							// including "0", shows 女, which matches the gender sheet, where index
							// 1 posts "1" for 男 and index 0 posts "0" for 女.
							if (result.getString("gender").equals("1")) {
								genderText.setText("男");
							} else {
								genderText.setText("女");
							}
							// The URL is handed to the shared ImageLoader, which fills the view
							// when the image arrives rather than during this callback.
							ImageLoader.getInstance().displayImage(result.getString("avatar"), avatar);
							shouruText.setText(result.getString("shouru"));
							xueliText.setText(result.getString("xueli"));
							shengaoText.setText(result.getString("shengao"));
							tizhongText.setText(result.getString("tizhong"));
							cheText.setText(result.getString("che"));
							fangText.setText(result.getString("fang"));
							nianlingText.setText(result.getString("nianling"));
						}else {
							// Any status other than 1 closes the screen without a message.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Network and HTTP failures only show a toast; the screen stays open with its
            	// layout text.
            	Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("uid", tools.getSharedVal("uid"));
                params.put("auth", tools.getSharedVal("auth"));
                return params;
            }
        };
        // Add the request to the RequestQueue.
        mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // RESULT_OK is reported whether or not any field was changed.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.set_avatar:
            	setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                	.setCancelButtonTitle("取消")
                	.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
							// ignore
						}
						
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							// Index 0 is the album button and index 1 the camera button, in the
							// order passed to setOtherButtonTitles. When the permission is
							// missing, the matching request code goes to getPermissions and the
							// action resumes in permissionSuccess or ends in permissionError.
							if (index == 0) {
								if(checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
									selectAlbum();
								} else {
									getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, REQUESTCODE_PICK);
								}
							}
							if (index == 1) {
								if(checkPermissions(Manifest.permission.CAMERA)) {
					                selectCamera();
				                } else {
									getPermissions(Manifest.permission.CAMERA, REQUESTCODE_TAKE);
				                }
							}
						}
					}).setOtherButtonTitles("从相册上传","拍照上传").show();
                break;
            case R.id.set_nickname:
            	// The current nickname goes in as an extra. The edited value comes back through
            	// onActivityResult under REQUESTCODE_NICKNAME.
            	Intent intent = new Intent(EditUserActivity.this, NicknameActivity.class);
            	intent.putExtra("nickname", nickname.getText());
                startActivityForResult(intent, REQUESTCODE_NICKNAME);
            	break;
            case R.id.set_gender:
            	setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(getBaseContext(), getSupportFragmentManager())
                	.setCancelButtonTitle("关闭")
                	.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
							// ignore
						}
						
						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							// The sheet lists 女 before 男, so index 0 shows 女 and index 1 shows 男.
							// The value posted is the index itself turned into text, "0" or "1".
							if (index == 0) {
								genderText.setText("女");
							} else {
								genderText.setText("男");
							}
							setUserInfo("https://api.matchmaker.example/user/set_gender", index + "");
						}
					}).setOtherButtonTitles("女","男").show();
                break;
            case R.id.set_shouru:
            	// Declared final so the anonymous button listener can read what was typed after
            	// the dialog is confirmed.
            	final EditText inputServer = new EditText(this);
            	AlertDialog.Builder shouruDialog = new AlertDialog.Builder(this);
            	shouruDialog.setTitle("输入月收入").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
            	shouruDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	// Only input of two or more characters is taken: "5" is ignored with no
            	    	// message, while "50" updates the label and is posted. The text is sent as
            	    	// typed, with no number check.
            	    	if (inputServer.getText().length() > 1) {
            	    		shouruText.setText(inputServer.getText().toString());
            	    		setUserInfo("https://api.matchmaker.example/user/set_shouru", inputServer.getText().toString());
                		}
            	    }
            	});
            	shouruDialog.show();
                break;
            case R.id.set_xueli:
        		// Only option1 matters because a single list is set. The label string itself is
        		// shown and posted, not its position; for example, position 3 sends 本科.
        		OptionsPickerView xueliPicker = new OptionsPickerView(this);
            	final ArrayList<String> list = new ArrayList<String>();
            	list.add("初中");
            	list.add("高中");
            	list.add("大专");
            	list.add("本科");
            	list.add("硕士");
            	list.add("博士");
            	xueliPicker.setPicker(list);
            	xueliPicker.setTitle("选择您的学历");
            	xueliPicker.setCyclic(false, false, false);
            	xueliPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int option1, int option2,
							int option3) {
						xueliText.setText(list.get(option1));
						setUserInfo("https://api.matchmaker.example/user/set_xueli", list.get(option1));
					}
				});
            	xueliPicker.show();
            	break;
            case R.id.set_shengao:
            	final EditText shengaoEdit = new EditText(this);
            	AlertDialog.Builder shengaoDialog = new AlertDialog.Builder(this);
            	shengaoDialog.setTitle("输入您的身高(厘米)").setIcon(android.R.drawable.ic_dialog_info).setView(shengaoEdit).setNegativeButton("取消", null);
            	shengaoDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	// Same two-character rule as the shouru dialog: "9" is dropped and "170"
            	    	// is shown and posted. The label changes before the server replies, and a
            	    	// failed reply only shows a toast.
            	    	if (shengaoEdit.getText().length() > 1) {
            	    		shengaoText.setText(shengaoEdit.getText().toString());
            	    		setUserInfo("https://api.matchmaker.example/user/set_shengao", shengaoEdit.getText().toString());
                		}
            	    }
            	});
            	shengaoDialog.show();
                break;
            case R.id.set_tizhong:
            	final EditText editText = new EditText(this);
            	AlertDialog.Builder tizhongDialog = new AlertDialog.Builder(this);
            	tizhongDialog.setTitle("输入您的体重(公斤)").setIcon(android.R.drawable.ic_dialog_info).setView(editText).setNegativeButton("取消", null);
            	tizhongDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	    	// Same rule again, so a one-digit weight such as "8" is never sent.
            	    	if (editText.getText().length() > 1) {
            	    		tizhongText.setText(editText.getText().toString());
            	    		setUserInfo("https://api.matchmaker.example/user/set_tizhong", editText.getText().toString());
                		}
            	    }
            	});
            	tizhongDialog.show();
                break;
            case R.id.set_fang:
        		// As with the xueli picker, the chosen string itself is posted, so the server
        		// receives 有房 or 无房.
        		OptionsPickerView fangPicker = new OptionsPickerView(this);
            	final ArrayList<String> fangList = new ArrayList<String>();
            	fangList.add("有房");
            	fangList.add("无房");
            	fangPicker.setPicker(fangList);
            	fangPicker.setTitle("选择房");
            	fangPicker.setCyclic(false, false, false);
            	fangPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int option1, int option2,
							int option3) {
						fangText.setText(fangList.get(option1));
						setUserInfo("https://api.matchmaker.example/user/set_fang", fangList.get(option1));
					}
				});
            	fangPicker.show();
            	break;
            case R.id.set_che:
        		// Same pattern with two entries; choosing position 1 shows and posts 无车.
        		OptionsPickerView chePicker = new OptionsPickerView(this);
            	final ArrayList<String> cheList = new ArrayList<String>();
            	cheList.add("有车");
            	cheList.add("无车");
            	chePicker.setPicker(cheList);
            	chePicker.setTitle("选择车");
            	chePicker.setCyclic(false, false, false);
            	chePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int option1, int option2,
							int option3) {
						cheText.setText(cheList.get(option1));
						setUserInfo("https://api.matchmaker.example/user/set_che", cheList.get(option1));
					}
				});
            	chePicker.show();
            	break;
            case R.id.set_nianling:
            	AlertDialog.Builder nianlingBuilder = new AlertDialog.Builder(this);
            	// ages 18 to 61
            	final String[] items = new String[44];
            	// Entry i holds i + 18 as text, so position 0 is "18" and position 43 is "61".
            	for (int i = 0; i < 44; i++) {
            		items[i] = ""+(i+18);
				}
				nianlingBuilder.setTitle("请选择年龄");
            	// Position 0 starts checked, and tapping an entry applies it at once, so no
            	// confirm button is needed. Position 7 shows 25岁 while the server gets the bare
            	// "25", and then the dialog is dismissed.
            	nianlingBuilder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
            	        @Override
            	        public void onClick(DialogInterface dialog, int which) {
            	        	nianlingText.setText(items[which]+"岁");
            	        	setUserInfo("https://api.matchmaker.example/user/set_nianling", items[which]);
            	            dialog.dismiss();
            	        }
            	});
            	nianlingBuilder.show();
            	break;
        }
    }

    /**
     * Opens a picker over the external image store. The chosen image comes back as a content URI
     * under REQUESTCODE_PICK, and onActivityResult resolves its file path through the DATA column.
     */
    private void selectAlbum() {
        // System Album
    	Intent picture = new Intent();
    	picture.setType("image/*");
    	picture.setAction(Intent.ACTION_PICK);
    	picture.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(picture, REQUESTCODE_PICK);
    }

    private void selectCamera() {
        // EXTRA_OUTPUT asks the camera app to write the photo to IMAGE_FILE_NAME at the storage
        // root. That is why onActivityResult rebuilds the same path instead of reading the
        // returned intent.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        startActivityForResult(cameraIntent, REQUESTCODE_TAKE);
    }

    @Override
    protected void permissionSuccess(int permission) {
        super.permissionSuccess(permission);
        if(permission == REQUESTCODE_TAKE) {
            selectCamera();
        }
        if (permission == REQUESTCODE_PICK) {
        	selectAlbum();
        }
    }

    @Override
    protected void permissionError(int permission) {
        super.permissionError(permission);
        if(permission == REQUESTCODE_TAKE) {
        	tools.tipDialog(this, "提示", "摄像头权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
        if (permission == REQUESTCODE_PICK) {
        	tools.tipDialog(this, "提示", "读取相册权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
    }    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns before any branch runs, for the album, the camera and the
		// nickname screen alike.
		if(resultCode==RESULT_CANCELED) {
			return;
		}
		// The album branch only requires that the result was not cancelled, not that it equals
		// RESULT_OK.
		if(requestCode == REQUESTCODE_PICK) {
			Uri uri = data.getData();
			// The picked image is shown at once from its URI, then replaced by the scaled copy
			// once that copy is saved.
			avatar.setImageURI(uri);
			String[] filePathColumns = {MediaStore.Images.Media.DATA};
			// The query maps the content URI to a file path; a null cursor means no path was
			// found, and only a toast is shown.
			Cursor c = getContentResolver().query(uri,filePathColumns, null, null,null);
			if(c!=null) {
				// Only the first row is read. The DATA column gives the file path that
				// compressBySize reads.
				c.moveToFirst();
	            int columnIndex = c.getColumnIndex(filePathColumns[0]);
	            String imagePath = c.getString(columnIndex);
	            c.close();
	            // Scales the image with limits of 600 and 400, then saves it as a timestamped copy
	            // at the storage root, so the picked original is left untouched. The upload reads
	            // that copy afterwards.
	            Bitmap bitmap = tools.compressBySize(imagePath, 600, 400);
	            String newPath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
	            try {
	            	tools.saveFile(bitmap, newPath);
	            	File newFile = new File(newPath);
	            	Uri newUri = Uri.fromFile(newFile);
	    			avatar.setImageURI(newUri);
	            	setUserAvatar(newPath); 
                } catch (Exception e) {
                	e.printStackTrace();
                	Toast.makeText(getBaseContext(), "获取图片出错", Toast.LENGTH_SHORT).show();
                }
			} else {
				Toast.makeText(getBaseContext(), "获取图片出错", Toast.LENGTH_SHORT).show();
			}
			
        }
		// The scaled bitmap is written back over the captured file, so the same path is shown and
		// uploaded. Because IMAGE_FILE_NAME is fixed per process, the next capture overwrites this
		// file.
		if(requestCode == REQUESTCODE_TAKE && resultCode == RESULT_OK) {
            String imagePath = Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME;
            Bitmap bitmap = tools.compressBySize(imagePath, 600, 400);
            try {
            	tools.saveFile(bitmap, imagePath);
            	File newFile = new File(imagePath);
            	Uri newUri = Uri.fromFile(newFile);
    			avatar.setImageURI(newUri);
            	setUserAvatar(imagePath); 
            } catch (Exception e) {
            	e.printStackTrace();
            	Toast.makeText(getBaseContext(), "获取图片出错", Toast.LENGTH_SHORT).show();
            }
        }
		if(requestCode == REQUESTCODE_NICKNAME && resultCode == RESULT_OK) {
			// Only the label changes here; this screen sends no request for the nickname.
			nickname.setText(data.getStringExtra("nickname"));
		}
    }
	
	// Registers the new avatar name with the server, then uploads the local file to OSS
	private void setUserAvatar(final String myavatar) {
		// The remote name is fixed once per call and captured by both callbacks, so the name
		// registered with the server and the key used for the upload are the same string: the day
		// folder, a millisecond timestamp and .png.
		final String avatarName = filePath + System.currentTimeMillis() + ".png";
        StringRequest avatarRequest = new StringRequest(Request.Method.POST, "https://api.matchmaker.example/user/set_avatar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	try {
							JSONObject object = new JSONObject(response);
							// The file goes up only after status 1. Any other status shows the
							// server's msg and uploads nothing, and a reply that is not valid JSON
							// is only printed. The success toast appears before the upload starts,
							// and the upload's outcome is not reported here.
							if (object.getInt("status") == 1) {
								Toast.makeText(getBaseContext(), "修改头像成功！", Toast.LENGTH_SHORT).show();
								aliyunOss.upfile(avatarName, myavatar);
							}else {
								Toast.makeText(getBaseContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("uid", tools.getSharedVal("uid"));
                    params.put("auth", tools.getSharedVal("auth"));
                    params.put("avatar", avatarName);
                    return params;
                }
            };
            mQueue.add(avatarRequest);
	}

	/**
	 * Used by every text, picker and sheet edit; it posts uid, auth and the single value val to
	 * the given endpoint. Both status branches show the server's msg, so success and refusal
	 * differ only in that text. The caller has already changed the label, and nothing here changes
	 * it back.
	 */
	private void setUserInfo(String url, final String val) {
		StringRequest infoRequest = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("status") == 1) {
								Toast.makeText(getBaseContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(getBaseContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	            }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
	            }
	        }) {
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String,String> params = new HashMap<String, String>();
	                params.put("uid", tools.getSharedVal("uid"));
	                params.put("auth", tools.getSharedVal("auth"));
	                params.put("val", val);
	                return params;
	            }
	        };
	        // Requests go through the shared static queue, so this needs onCreate to have created
	        // one first.
	        mQueue.add(infoRequest);
	}
}
