/*
 * Robolectric tests for LookActivity, the list of users who visited the logged-in user. It is
 * reached from the fourth tab and loads ten rows a page. open() walks that route from MainActivity
 * and returns the started screen. The first test seeds extra visits and checks the paging, the row
 * text, that a tap opens the visitor's profile, and that a refresh empties and reloads the list.
 * The second test checks that a user refused by the VIP dialog is sent to BuyVipActivity, or that
 * the screen closes.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.BuyVipActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.LookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** J16: who visited me, ten a page, for VIPs; others are offered VIP. */
@RunWith(RobolectricTestRunner.class)
public class LookActivityTest {
    static LookActivity open() {
        // selectTab switches to the fourth tab, and idling the main looper lets that fragment
        // attach before user_look is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_look).performClick();
        return Screens.next(main, LookActivity.class);
    }

    @Test
    public void j16_visitorsPageByPageAndTapOpensProfile() throws Exception {
        Screens.login("1");
        // Ten visits to user 1, alternating lookuid "4" and "2", timed 2024-06-10 to 2024-06-19.
        // With the 2 seeded visits that makes 12 rows, so page 1 has 10 and page 2 adds 2.
        for (int i = 0; i < 10; i++) {
            Backend.list("visits").put(new JSONObject().put("id", "" + (100 + i)).put("uid", "1")
                    .put("lookuid", i % 2 == 0 ? "4" : "2").put("shijian", "2024-06-1" + i + " 10:00"));
        }
        LookActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.looklist);
        Adapter rows = list.getAdapter();
        Screens.await("page 1", () -> rows.getCount() == 10);
        // The newest visit is i = 9, which is odd, so its visitor is user 2, whose nickname and
        // "city|nianling|xueli" line are checked.
        Screens.awaitText(a, "来访时间：2024-06-19 10:00");
        JSONObject lina = Backend.user("2");
        assertTrue(Screens.texts(a).containsAll(java.util.Arrays.asList(lina.getString("nickname"),
                lina.getString("city") + "|" + lina.getString("nianling") + "|" + lina.getString("xueli"))));
        list.setSelection(9);
        Screens.await("page 2", () -> rows.getCount() == 12);
        // Row 10 is a seeded visit, and tapping it opens the profile of user "3".
        list.performItemClick(null, 10, 10);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("3", home.getStringExtra("userid"));
        JifenActivityTest.pull(a.findViewById(R.id.refresh));
        // A refresh empties the list at once and then refills it with page 1.
        assertEquals(0, list.getCount());
        Screens.await("refresh", () -> list.getCount() == 10);
    }

    @Test
    public void nonVipIsOfferedVipOrLeaves() {
        // User 2 is refused, so a dialog appears instead of rows.
        Screens.login("2");
        LookActivity a = open();
        Screens.await("dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员后才能查看谁看过我", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // No rows are loaded for a refused user.
        assertEquals(0, ((ListView) a.findViewById(R.id.looklist)).getAdapter().getCount());
        // A second screen built from the same intent shows a new dialog, so the await compares
        // with d to skip the old one.
        LookActivity b = Robolectric.buildActivity(LookActivity.class, a.getIntent()).setup().get();
        Screens.await("second dialog", () -> ShadowDialog.getLatestDialog() != d);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button must finish the screen.
        assertTrue(b.isFinishing());
    }
}
