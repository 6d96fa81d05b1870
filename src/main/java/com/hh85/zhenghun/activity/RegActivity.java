/*
 * Sends the typed username and password to the server as a form POST and acts on its JSON reply.
 * Both buttons call submit, which changes only the last path segment, so registering and logging
 * in share one request builder and one reply handler. Every request goes through the queue made in
 * onCreate; Volley does the network work off the main thread and calls the listeners back on it,
 * so the toasts and finish run on the UI thread. On success the reply's credentials are saved
 * before the IM connection starts and the screen closes.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.hh85.zhenghun.App;
import com.hh85.zhenghun.R;
import com.hh85.zhenghun.tools.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register (user/reg) or log in (user/login) with a username and password. Success saves uid,
 * auth and imToken, connects the IM and closes; a refusal shows the server's msg.
 */
public class RegActivity extends AppCompatActivity {
    /**
     * Bound in onCreate and read only when a button is tapped, so they are set by the time submit
     * runs.
     */
    private EditText username, password;
    private AppTools mTools;
    /**
     * One queue per activity instance, made in onCreate; each tap adds its own request to it.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_reg);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        initHeader();
        username = (EditText) findViewById(R.id.reg_username);
        password = (EditText) findViewById(R.id.reg_password);
        Button regBtn = (Button) findViewById(R.id.reg_submit);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("reg");
            }
        });
        Button loginBtn = (Button) findViewById(R.id.reg_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit("login");
            }
        });
    }

    /**
     * action becomes the last path segment, e.g. "login" gives .../user/login. The field texts are
     * read here, at tap time, into finals so the anonymous getParams can still reach them when
     * Volley builds the body later.
     */
    private void submit(String action) {
        final String name = username.getText().toString();
        final String pass = password.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app-backend.example/user/" + action,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // status 1 is success; any other value counts as a refusal, shows the
                            // server's msg and leaves the screen open. Each getString throws
                            // JSONException if its key is absent, so in a success reply that lacks
                            // auth, uid is already saved when the catch is reached.
                            if (obj.getInt("status") == 1) {
                                mTools.setSharedVal("uid", obj.getString("uid"));
                                mTools.setSharedVal("auth", obj.getString("auth"));
                                mTools.setSharedVal("imToken", obj.getString("imToken"));
                                // The token goes to App.connect only after it is saved, then
                                // finish returns to the previous screen.
                                App.connect(obj.getString("imToken"));
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks status or msg, ends here: only
                            // the stack trace is logged, with no toast, and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends every transport failure here, such as no connection, a timeout or a
                // non-2xx status, so each shows the same generic message.
                Toast.makeText(getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it encodes the form body; both keys are always
                // present, and an empty field is sent as an empty string.
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", name);
                map.put("password", pass);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * Back closes the screen without sending anything; the right-hand header text is blanked.
     */
    private void initHeader() {
        LinearLayout header_back = (LinearLayout) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("登录/注册");
        TextView header_more = (TextView) findViewById(R.id.header_more);
        header_more.setText(" ");
    }
}
