/*
 * Drives RegActivity through its two buttons, register (reg_submit) and login (reg_login). After a
 * successful register, the first test checks that the server's new user row, the values saved
 * through AppTools and RongIM's token all agree. It also checks that the 我的 tab shows the new
 * account after the main screen resumes. The second test sends refusals first, checking that each
 * shows the server's message and saves nothing, then logs in correctly.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.tools.AppTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imkit.RongIM;

/** J11: register or log in through RegActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
    /**
     * Overwrites both fields on each call so earlier input never carries over, then presses the
     * given button id.
     */
    private static void submit(RegActivity reg, String name, String password, int button) {
        ((EditText) reg.findViewById(R.id.reg_username)).setText(name);
        ((EditText) reg.findViewById(R.id.reg_password)).setText(password);
        reg.findViewById(button).performClick();
    }

    private static void awaitToast(String text) {
        // Only the latest toast is checked, so each expected text must be awaited before the next
        // submit can replace it.
        Screens.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j11_registerSavesLoginAndMyTabShowsNewUser() {
        AppTools tools = Screens.app();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_login).performClick();
        RegActivity reg = Screens.next(main, RegActivity.class);
        submit(reg, "xiaoming", "654321", R.id.reg_submit);
        // RegActivity finishing is taken as the sign that the server accepted the register.
        Screens.await("registered", reg::isFinishing);
        JSONObject user = Backend.find("users", "username", "xiaoming");
        assertEquals("654321", user.optString("password"));
        // A fresh account has vip "0" and no coins, which is why the tab later shows 金币：0.
        assertEquals("0", user.optString("vip"));
        assertEquals(user.optString("uid"), tools.getSharedVal("uid"));
        assertEquals(user.optString("auth"), tools.getSharedVal("auth"));
        assertEquals(user.optString("imToken"), tools.getSharedVal("imToken"));
        assertEquals(user.optString("imToken"), RongIM.getInstance().getToken());
        // The pause and resume give MainActivity a new resume pass, during which the 我的 header is
        // expected to pick up the saved login.
        controller.pause().resume();
        Screens.awaitText(main, "金币：0");
        assertTrue(Screens.texts(main).contains("xiaoming"));
    }

    /** Empty or taken names and a wrong password show the server's msg and save nothing; the right one logs in. */
    @Test
    public void refusalsShowServerMsgThenLoginSaves() {
        AppTools tools = Screens.app();
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        submit(reg, "", "", R.id.reg_submit);
        awaitToast("请输入用户名和密码");
        submit(reg, "lina", "x", R.id.reg_submit);
        awaitToast("用户名已被注册");
        submit(reg, "lina", "bad", R.id.reg_login);
        awaitToast("用户名或密码错误");
        // The seed holds four users, so this shows that no refused register added a row.
        assertEquals(4, Backend.list("users").length());
        // An empty uid shows that none of the refusals saved a login.
        assertEquals("", tools.getSharedVal("uid"));
        submit(reg, "lina", "123456", R.id.reg_login);
        Screens.await("logged in", reg::isFinishing);
        assertEquals("2", tools.getSharedVal("uid"));
        assertEquals(Backend.user("2").optString("auth"), tools.getSharedVal("auth"));
    }
}
