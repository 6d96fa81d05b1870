/*
 * Shows the user's jifen balance and list of tixian records, and lets the user submit a tixian of
 * a chosen amount to a named account. onCreate builds the views, then sends two independent POST
 * requests through one Volley queue: loadData fills the balance text in the list header, and
 * loadTixian fills the shared list that TixianAdapter renders below it. The header button checks
 * the two text fields and calls tixian, which posts the name, the account and the amount chosen in
 * a dialog. On success it reruns both loads, so the balance and the records include the new entry.
 * Every request sends the uid and auth values read through mTools.
 */
package com.hh85.zhenghun.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.hh85.zhenghun.adapter.TixianAdapter;
import com.hh85.zhenghun.data.TixianData;
import com.hh85.zhenghun.tools.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldActivity extends AppCompatActivity {

    /**
     * One Volley queue shared by all three requests. It is created in onCreate before any load
     * runs.
     */
    private RequestQueue mQueue;
    private AppTools mTools;

    private ImageView back;
    private ListView listView;
    private View headerview;
    /**
     * These views belong to headerview, not to the activity layout, so they are found through
     * headerview.findViewById.
     */
    private TextView jifenText, priceText, numberText;
    private EditText accountEdit, nameEdit;
    private Button tixianBtn;

    /**
     * Amount sent as "number". It starts at 10000, the dialog's preselected index 0, since that
     * entry is not applied until clicked.
     */
    private int number = 10000;
    private TixianAdapter tixianAdapter;
    /**
     * Backing list shared with tixianAdapter. loadTixian changes it in place and then notifies the
     * adapter, so it must stay the same instance.
     */
    private ArrayList<TixianData> list;

    /**
     * Dialog labels. Their indexes 0 to 5 match the switch cases that set number and priceText.
     */
    private String items[] = {"1万个", "2万个", "3万个", "4万个", "5万个", "10万个"};
    /**
     * When this is 1, loadTixian clears the list before adding rows, so a reload replaces the
     * records instead of appending to them.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent, so the layout can draw behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_gold);

        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);

        // Created before initView because the adapter built there wraps this list.
        list = new ArrayList<>();

        // initView runs before the loads because their responses write into the header views and
        // the adapter.
        initView();
        loadData();
        loadTixian();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.id_gold_list);
        // Inflated with a null parent. Its child views are looked up on headerview itself.
        headerview = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_gold_header, null);
        jifenText = (TextView) headerview.findViewById(R.id.id_jifen);
        priceText = (TextView) headerview.findViewById(R.id.id_price);
        numberText = (TextView) headerview.findViewById(R.id.id_number);
        accountEdit = (EditText) headerview.findViewById(R.id.id_account);
        nameEdit = (EditText) headerview.findViewById(R.id.id_name);
        tixianBtn = (Button) headerview.findViewById(R.id.id_tixian);


        tixianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields need at least two characters. If either is shorter, a toast is shown
                // and no request is sent.
                if (nameEdit.getText().length() < 2) {
                    Toast.makeText(getBaseContext(), "请输入支付宝收款人", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (accountEdit.getText().length() < 2) {
                    Toast.makeText(getBaseContext(), "请输入支付宝账户", Toast.LENGTH_SHORT).show();
                    return;
                }

                tixian();


            }
        });

        numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GoldActivity.this);
                builder.setTitle("选择兑换金币数量");
                // Index 0 is preselected each time the dialog opens, whatever number currently
                // holds. Tapping an item applies it at once and dismisses the dialog, since there
                // is no confirm button.
                builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each 10000 costs 80. For example, which 3 sets number to 40000 and
                        // priceText to "320元", and numberText then shows "40000个".
                        switch (which) {
                            case 0:
                                priceText.setText("80元");
                                number = 10000;
                                break;
                            case 1:
                                priceText.setText("160元");
                                number = 20000;
                                break;
                            case 2:
                                priceText.setText("240元");
                                number = 30000;
                                break;
                            case 3:
                                number = 40000;
                                priceText.setText("320元");
                                break;
                            case 4:
                                number = 50000;
                                priceText.setText("400元");
                                break;
                            case 5:
                                number = 100000;
                                priceText.setText("800元");
                                break;

                            default:
                                number = 10000;
                                priceText.setText("80元");
                                break;
                        }
                        // Built after the switch, so the label always matches the number that will
                        // be sent.
                        numberText.setText(number + "个");
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // The header is added before setAdapter, which ListView on older Android versions
        // requires. The header then scrolls with the list as its first row.
        listView.addHeaderView(headerview);
        tixianAdapter = new TixianAdapter(this, list);
        listView.setAdapter(tixianAdapter);
    }

    private void loadTixian() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.service.example/user/tixian_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //JSON解析
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A status other than 1 leaves the list and the adapter untouched.
                            if (jsonObject.getInt("status") == 1) {


                                if (page == 1) {
                                    list.clear();
                                }

                                // A missing key in any element throws JSONException. That skips
                                // the rest of the handler, including the notify call, and the
                                // exception is only printed.
                                JSONArray array = jsonObject.getJSONArray("result");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    TixianData data = new TixianData();
                                    data.setId(object.getString("id"));
                                    data.setAccount(object.getString("account"));
                                    data.setName(object.getString("name"));
                                    data.setPrice(object.getString("price"));
                                    data.setShijian(object.getString("shijian"));
                                    data.setStatus(object.getString("status"));
                                    list.add(data);
                                }


                                // Safe to call here because Volley delivers responses on the main
                                // thread.
                                tixianAdapter.notifyDataSetChanged();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network failures are ignored, so the list keeps its current rows.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("uid", mTools.getSharedVal("uid"));
                maps.put("auth", mTools.getSharedVal("auth"));
                return maps;
            }
        };
        mQueue.add(stringRequest);
    }

    private void tixian() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.service.example/user/tixian",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //JSON解析
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getInt("status") == 1) {
                                // Reloads the balance, because the tixian changed it.
                                loadData();

                                // Resetting page makes loadTixian clear the list, so the new
                                // record appears without duplicating older ones.
                                page = 1;
                                loadTixian();

                                // The server's msg is shown for both success and refusal. Only a
                                // network error uses the fixed text.
                                Toast.makeText(GoldActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GoldActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(GoldActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("uid", mTools.getSharedVal("uid"));
                maps.put("auth", mTools.getSharedVal("auth"));
                // The name, account and number are read when Volley builds the body, not when the
                // button was tapped.
                maps.put("name", nameEdit.getText().toString());
                maps.put("account", accountEdit.getText().toString());
                // Sent as a decimal string, for example "40000".
                maps.put("number", number + "");


                return maps;
            }
        };
        mQueue.add(stringRequest);
    }

    protected void loadData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.service.example/user/view_user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //JSON解析
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getInt("status") == 1) {

                                JSONObject object = jsonObject.getJSONObject("result");

                                // The balance is shown exactly as the server returns it, with no
                                // formatting.
                                jifenText.setText(object.getString("jifen"));
                            } else {
                                Toast.makeText(GoldActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored here too, so the balance text keeps its last value.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("uid", mTools.getSharedVal("uid"));
                maps.put("auth", mTools.getSharedVal("auth"));
                return maps;
            }
        };
        mQueue.add(stringRequest);
    }

}
