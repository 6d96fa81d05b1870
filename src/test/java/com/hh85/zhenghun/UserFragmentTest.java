/*
 * Opens MainActivity on tab 3 and checks the 我的 tab. With a valid login it shows the user's coins
 * and nickname, hides the login button, and each entry starts its activity. With a login the
 * server refuses, or with none, the entries lead to RegActivity, except the forum entry. The
 * helpers open the tab, click an entry and return the intent it started, and reduce that intent to
 * a bare activity name.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.tools.AppTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J10: the 我的 tab's header and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    /**
     * Idling after selecting tab 3 lets the fragment's views exist before the tests look them up.
     */
    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the intent queued by the click, or null if the click started nothing.
     */
    private static Intent open(Activity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Short class names have the form ".activity.MateActivity"; removing ".activity." leaves
        // "MateActivity".
        return intent.getComponent().getShortClassName().replace(".activity.", "");
    }

    @Test
    public void j10_headerAndEntriesOpenTheirScreens() {
        Screens.login("1");
        MainActivity main = myTab();
        Screens.awaitText(main, "金币：" + Backend.user("1").optString("jifen"));
        assertTrue(Screens.texts(main).contains(Backend.user("1").optString("nickname")));
        assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());
        // ids and screens are paired by index. user_home comes last, so the intent left afterwards
        // is HomeActivity's, and its userid extra is checked below.
        int[] ids = {R.id.user_edit, R.id.user_mate, R.id.user_jifen_list, R.id.user_gold, R.id.user_look, R.id.user_forum, R.id.user_home};
        String[] screens = {"EditUserActivity", "MateActivity", "JifenActivity", "GoldActivity", "LookActivity",
                "ForumCateActivity", "HomeActivity"};
        Intent intent = null;
        for (int i = 0; i < ids.length; i++) {
            intent = open(main, ids[i]);
            assertEquals(screens[i], screen(intent));
        }
        assertEquals("1", intent.getStringExtra("userid"));
        // The camera permission is granted before user_video is clicked, which is expected to
        // start a video-capture intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, open(main, R.id.user_video).getAction());
    }

    /** A login the server refuses shows 登录/注册; with none, entries open RegActivity (forums stay open). */
    @Test
    public void refusedOrNoLoginShowsLoginButton() {
        AppTools tools = Screens.app();
        tools.setSharedVal("uid", "1");
        // A real uid with a wrong auth makes the server refuse the header load, and the nickname
        // view is then hidden.
        tools.setSharedVal("auth", "wrong");
        MainActivity main = myTab();
        Screens.await("header refused", () -> main.findViewById(R.id.user_nickname).getVisibility() == View.GONE);
        assertTrue(Screens.texts(main).contains("登录/注册"));
        // Clearing uid after the tab has loaded makes the entries act as logged out when they are
        // clicked.
        tools.setSharedVal("uid", "");
        assertEquals("RegActivity", screen(open(main, R.id.user_login)));
        assertEquals("RegActivity", screen(open(main, R.id.user_gold)));
        assertEquals("ForumCateActivity", screen(open(main, R.id.user_forum)));
    }
}
