/*
 * Tests cashing coins out on GoldActivity, reached from MainActivity's fourth tab. open waits
 * until the balance on screen equals the user's jifen in the backend. cashOut picks an amount from
 * the dialog and, when name is not null, fills in the payee and account and taps 提现. The tests
 * then check the price shown, the toasts, and the tixian and jifen records in the backend.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.GoldActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J15: cashing coins out at 8元 per 1000 coins. */
@RunWith(RobolectricTestRunner.class)
public class GoldActivityTest {
    static GoldActivity open(String uid) {
        Screens.login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_gold).performClick();
        GoldActivity g = Screens.next(main, GoldActivity.class);
        // Matching the backend balance shows that the page's first load has finished.
        Screens.await("balance", () -> text(g, R.id.id_jifen).equals(Backend.user(uid).optString("jifen")));
        return g;
    }

    static String text(GoldActivity g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    /** Picks an amount in the dialog, then fills in name and account and taps 提现 when given. */
    static void cashOut(GoldActivity g, int item, String name, String account) {
        g.findViewById(R.id.id_number).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        if (name != null) {
            ((EditText) g.findViewById(R.id.id_name)).setText(name);
            ((EditText) g.findViewById(R.id.id_account)).setText(account);
            g.findViewById(R.id.id_tixian).performClick();
        }
    }

    @Test
    public void j15_cashOut50000CoinsFor400Yuan() throws Exception {
        GoldActivity g = open("1");
        cashOut(g, 4, "张伟", "zw@example.com");
        // 50000 coins at 8 per 1000 gives 50000 × 8 / 1000 = 400元.
        assertEquals("50000个 400元", text(g, R.id.id_number) + " " + text(g, R.id.id_price));
        ListView list = (ListView) g.findViewById(R.id.id_gold_list);
        // The balance drops to 0 and the list reloads with two rows once the request is done.
        Screens.await("reload", () -> text(g, R.id.id_jifen).equals("0") && list.getAdapter().getCount() == 2);
        assertEquals("提现申请已提交，请等待打款", ShadowToast.getTextOfLatestToast());
        Screens.awaitText(g, "zw@example.com");
        assertTrue(Screens.texts(g).contains("等待打款"));
        assertEquals("0", Backend.user("1").getString("jifen"));
        JSONObject t = Backend.list("tixian").getJSONObject(0), j = Backend.find("jifen", "remark", "提现");
        assertEquals("张伟 zw@example.com 50000 400", t.getString("name") + " " + t.getString("account")
                + " " + t.getString("number") + " " + t.getString("price"));
        // The coin record has type 0 and the full amount, and is found by the remark 提现.
        assertEquals("1 0 50000", j.getString("uid") + " " + j.getString("type") + " " + j.getString("number"));
    }

    @Test
    public void everyAmountPricedAndShortInputOrTooFewCoinsRefused() throws Exception {
        GoldActivity g = open("2");
        for (int i = 0; i < 6; i++) {
            cashOut(g, i, null, null);
            int n = Integer.parseInt(text(g, R.id.id_number).replace("个", ""));
            // Integer arithmetic; for example, 10000 coins price as 10000 × 8 / 1000 = 80元.
            assertEquals(n * 8 / 1000 + "元", text(g, R.id.id_price));
        }
        // A one-character payee name is refused before any request is sent, as is a one-character
        // account below.
        cashOut(g, 0, "李", "lina@example.com");
        assertEquals("请输入支付宝收款人", ShadowToast.getTextOfLatestToast());
        cashOut(g, 0, "李娜", "l");
        assertEquals("请输入支付宝账户", ShadowToast.getTextOfLatestToast());
        cashOut(g, 0, "李娜", "lina@example.com");
        // User 2's 2000 coins do not cover the first amount, so the server refuses, and neither
        // the balance nor the tixian list changes.
        Screens.await("refusal", () -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2000", Backend.user("2").getString("jifen"));
        assertEquals(0, Backend.list("tixian").length());
    }

    @Test
    public void cashOutWithoutDialogSendsTheShownAmount() throws Exception {
        GoldActivity g = open("1");
        ((EditText) g.findViewById(R.id.id_name)).setText("张伟");
        ((EditText) g.findViewById(R.id.id_account)).setText("zw@example.com");
        // Without opening the dialog, the amount shown on screen, 10000个, is the one sent.
        g.findViewById(R.id.id_tixian).performClick();
        Screens.await("cash-out", () -> Backend.list("tixian").length() == 1);
        assertEquals("10000个", text(g, R.id.id_number));
        assertEquals("10000", Backend.list("tixian").getJSONObject(0).getString("number"));
    }
}
