/*
 * Robolectric test in which a non-VIP user, uid 2, reaches the VIP page from the visitors screen
 * and leaves it without paying. It opens tab 3 of MainActivity and clicks user_look, then waits
 * for an AlertDialog whose message mentions VIP and confirms it. It then checks the VIP page's
 * text, the content served at its WebView URL, and that going back leaves the user's vip field at
 * "0".
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.BuyVipActivity;
import com.hh85.zhenghun.activity.LookActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** J17: the VIP page, reached as a non-VIP user does: 我的 → 谁看过我 → 升级VIP. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {
    private static String message(AlertDialog dialog) {
        // Returns empty text while the dialog has no message view, so the await condition can poll
        // without a null check.
        TextView view = (TextView) dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void j17_vipPageFromVisitorsShowsOfferAndReturnsUnpaid() throws Exception {
        Screens.login("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_look).performClick();
        LookActivity look = Screens.next(main, LookActivity.class);
        // The dialog appears only after LookActivity has loaded, so it is polled.
        Screens.await("VIP dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message((AlertDialog) ShadowDialog.getLatestDialog()).contains("VIP"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the activity it starts is queued before
        // Screens.next reads it.
        shadowOf(Looper.getMainLooper()).idle();
        BuyVipActivity vip = Screens.next(look, BuyVipActivity.class);
        assertTrue(Screens.texts(vip).contains("开通VIP"));
        String url = shadowOf((WebView) vip.findViewById(R.id.id_webview)).getLastLoadedUrl();
        // Fetches the URL directly to check the served page, because the WebView shadow only
        // records which URL was loaded.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("VIP会员可以"));
        }
        vip.findViewById(R.id.header_back).performClick();
        assertTrue(vip.isFinishing());
        // Leaving with the back button sets no result, so the page finishes with RESULT_CANCELED,
        // and the user's vip field in Backend stays "0".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        assertEquals("0", Backend.user("2").optString("vip"));
    }
}
