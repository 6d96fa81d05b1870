/*
 * Shows six partner-requirement values and lets the user change each one. On creation, loadData
 * posts with uid and auth as headers and, on status 1, fills the six text views from the result
 * object. Each of the six rows opens a single-column OptionsPickerView built from a fixed list of
 * labels. Picking one writes the label into its text view at once and hands it, with a per-field
 * endpoint, to setMate. setMate posts the label as the id parameter with the same headers and
 * shows the server's msg as a toast.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.tools.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no data of its own beyond the views; the current choices live only in the text views and
 * on the server.
 */
public class MateActivity extends AppCompatActivity {
    /**
     * Written both by loadData's reply and by each picker's select listener, so whichever runs
     * last decides what is shown.
     */
    TextView nianlingText, shouruText, xueliText, shengaoText, cheText, fangText;
    /**
     * Tappable rows, each opening its own picker, found in initView together with the matching
     * text view.
     */
    LinearLayout sNianling, sShouru, sXueli, sShengao, sChe, sFang;
    private AppTools tools;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_mate);
        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        // initView goes first because loadData's reply calls setText on views that initView looks
        // up.
        initView();
        loadData();
    }

    /**
     * Fetches the saved requirements. No form parameters are sent; the identity travels only in
     * the headers set by getHeaders.
     */
    private void loadData() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.matchmaker.example/mate/get_mate", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only status 1 fills the views; any other status leaves them as the layout
                    // set them, with no message. getString throws on an absent key, so earlier
                    // setText calls stay applied: if "che" were absent, xueli and shengao would be
                    // updated and the other four would not.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject getmate = jsonObject.getJSONObject("result");

                        xueliText.setText(getmate.getString("xueli"));
                        shengaoText.setText(getmate.getString("shengao"));
                        cheText.setText(getmate.getString("che"));
                        fangText.setText(getmate.getString("fang"));
                        nianlingText.setText(getmate.getString("nianling"));
                        shouruText.setText(getmate.getString("shouru"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed, and the views keep whatever they showed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown for failures reported by Volley; the text views keep their current
                // contents.
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("uid", tools.getSharedVal("uid"));
                headers.put("auth", tools.getSharedVal("auth"));
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sNianling = (LinearLayout) findViewById(R.id.select_nianling);
        nianlingText = (TextView) findViewById(R.id.nianling);
        sNianling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker and option list are built on every tap, so no picker state is kept
                // between taps.
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("18-25");
                list.add("25-30");
                list.add("30-40");
                list.add("40-50");
                list.add("50-60");
                // Only the first list is given, so the picker has one column, and option2 and
                // options3 in the select listener are not used.
                pickerView.setPicker(list);
                pickerView.setTitle("年龄要求");
                // Turns off wrap-around on all three columns, so scrolling stops at the first and
                // last label.
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 is an index into list. The label is shown before the server
                        // replies, and setMate's listeners never revert it.
                        nianlingText.setText(list.get(options1));
                        // The label itself is sent, not the index: choosing the second entry sends
                        // "18-25" as id.
                        setMate("https://api.matchmaker.example/mate/set_nianling", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
        sShouru = (LinearLayout) findViewById(R.id.set_shouru);
        shouruText = (TextView) findViewById(R.id.shouru);
        sShouru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("1000-2000");
                list.add("2000-3500");
                list.add("3500-5000");
                list.add("5000-7000");
                list.add("7000-10000");
                list.add("10000-20000");
                list.add("20000-50000");
                list.add("50000-100000");
                list.add("100000以上");
                pickerView.setPicker(list);
                pickerView.setTitle("月收入要求");
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Ten labels, index 0 to 9. Index 0 is the same first label every picker
                        // here starts with, and choosing index 3 sends "3500-5000".
                        shouruText.setText(list.get(options1));
                        setMate("https://api.matchmaker.example/mate/set_shouru", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
        sXueli = (LinearLayout) findViewById(R.id.set_xueli);
        xueliText = (TextView) findViewById(R.id.xueli);
        sXueli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("初中");
                list.add("高中");
                list.add("大专");
                list.add("本科");
                list.add("硕士");
                list.add("博士");
                pickerView.setPicker(list);
                pickerView.setTitle("最低学历要求");
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Seven labels, so options1 from 0 to 6 maps one-to-one onto list; the
                        // label string, not its position, goes to setMate.
                        xueliText.setText(list.get(options1));
                        setMate("https://api.matchmaker.example/mate/set_xueli", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
        sShengao = (LinearLayout) findViewById(R.id.set_shengao);
        shengaoText = (TextView) findViewById(R.id.shengao);
        sShengao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("150-160");
                list.add("160-170");
                list.add("170-175");
                list.add("175-180");
                list.add("180-190");
                list.add("190以上");
                pickerView.setPicker(list);
                pickerView.setTitle("身高要求cm");
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Seven height labels; picking index 2 writes and sends "160-170".
                        shengaoText.setText(list.get(options1));
                        setMate("https://api.matchmaker.example/mate/set_shengao", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
        sChe = (LinearLayout) findViewById(R.id.set_che);
        cheText = (TextView) findViewById(R.id.che);
        sChe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("有车");
                list.add("无车");
                pickerView.setPicker(list);
                pickerView.setTitle("购车要求");
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Three labels, so options1 is 0, 1 or 2; index 1 writes and sends "有车".
                        cheText.setText(list.get(options1));
                        setMate("https://api.matchmaker.example/mate/set_che", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
        sFang = (LinearLayout) findViewById(R.id.set_fang);
        fangText = (TextView) findViewById(R.id.fang);
        sFang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OptionsPickerView pickerView = new OptionsPickerView(MateActivity.this);
                final ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                list.add("有房");
                list.add("无房");
                pickerView.setPicker(list);
                pickerView.setTitle("购房要求");
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // Same three-entry pattern as the row above, posting to its own endpoint;
                        // the requests differ only by url, since the label alone does not say
                        // which field it is for.
                        fangText.setText(list.get(options1));
                        setMate("https://api.matchmaker.example/mate/set_fang", list.get(options1));
                    }
                });
                pickerView.show();
            }
        });
    }

    /**
     * Posts one changed requirement: url picks the endpoint and id is the chosen label. id is
     * final because getParams, an anonymous override, reads it when Volley builds the body.
     */
    private void setMate(String url, final String id) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both outcomes toast the server's msg, and the other branch also logs it. An
                    // absent msg key throws, and no toast appears.
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(getBaseContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("TAG", jsonObject.getString("msg"));
                        Toast.makeText(getBaseContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure gives a generic toast, and the text view keeps the label
                // picked, since nothing here resets it.
                Toast.makeText(getBaseContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The only body field is id, holding the label text, for example "不限" for the
                // first entry of any list.
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same identity headers as loadData, read from AppTools on each request.
                Map<String, String> headers = new HashMap<>();
                headers.put("uid", tools.getSharedVal("uid"));
                headers.put("auth", tools.getSharedVal("auth"));
                return headers;
            }
        };
        mQueue.add(stringRequest);
    }
}
