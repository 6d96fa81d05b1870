/*
 * Logs in as seeded user 2 and opens the partner-wish screen from tab 3. It waits until the wishes
 * loaded from the server are shown, then picks one item in each of six pickers. After each pick it
 * checks that the server's stored wish for that key changes to the expected label. The arrays
 * rows, keys, items and chosen are read by the same index, so they must keep the same length and
 * order.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.MateActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J13: partner wishes, loaded from mate/get_mate and saved picker by picker. */
@RunWith(RobolectricTestRunner.class)
public class MateActivityTest {
    @Test
    public void j13_eachPickerSavesItsWish() {
        Screens.login("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_mate).performClick();
        MateActivity mate = Screens.next(main, MateActivity.class);
        // The wishes come from a network load, so one value is awaited first; once it shows, the
        // others are asserted directly.
        Screens.awaitText(mate, "7000-10000");
        assertTrue(Screens.texts(mate).containsAll(Arrays.asList("25-30", "175-180", "本科", "有房", "不限")));
        int[] rows = {R.id.select_nianling, R.id.set_shouru, R.id.set_xueli, R.id.set_shengao, R.id.set_che, R.id.set_fang};
        String[] keys = {"nianling", "shouru", "xueli", "shengao", "che", "fang"};
        int[] items = {3, 9, 5, 6, 1, 2};
        String[] chosen = {"30-40", "100000以上", "硕士", "190以上", "有车", "无房"};
        // wishes is fetched once, before any clicks. The awaits below only see saves that change
        // this same JSON object.
        JSONObject wishes = Backend.user("2").optJSONObject("mate");
        for (int i = 0; i < rows.length; i++) {
            mate.findViewById(rows[i]).performClick();
            // items[i] is the position clicked in that picker's list dialog. For example, row 0
            // clicks position 3 and expects "30-40" under nianling.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items[i]);
            String key = keys[i], value = chosen[i];
            // Each save is awaited before the next picker opens, so the requests never overlap.
            Screens.await(key, () -> value.equals(wishes.optString(key)));
        }
        assertTrue(Screens.texts(mate).containsAll(Arrays.asList(chosen)));
        Screens.await("toast", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
