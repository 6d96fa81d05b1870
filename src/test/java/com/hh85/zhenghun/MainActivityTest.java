/*
 * Robolectric tests for MainActivity: the start-up, the four bottom tabs, the update check and the
 * links into RongIM. Sessions come from Screens.login or Screens.app, and the version check is
 * driven by editing Backend.state's "version" object before the activity is built. tap() clicks a
 * tab view as a user does and idles the main looper, so fragment swaps are done before the
 * asserts. frame() reads the fragment in main_frame. The IM test calls RongIM's user info
 * provider, location provider, behaviour listener and unread listener straight from the test, and
 * checks the intents, toasts and badge text they cause.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.activity.ShowLocationActivity;
import com.hh85.zhenghun.data.UpdateInformation;
import com.hh85.zhenghun.fragment.FindFragment;
import com.hh85.zhenghun.fragment.HomeFragment;
import com.hh85.zhenghun.fragment.MessageFragment;
import com.hh85.zhenghun.fragment.UserFragment;
import com.hh85.zhenghun.tools.AppTools;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/** J1-J3: the start, the four tabs and the IM wiring. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void j1_startShowsTabsHomeAndConnectsIm() {
        Screens.login("1");
        // Clearing upgradeinfo lets the later await notice when the version check has filled it
        // in.
        UpdateInformation.upgradeinfo = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Screens.texts(activity).containsAll(Arrays.asList("首页", "缘分", "消息", "我的")));
        assertTrue(frame(activity) instanceof HomeFragment);
        // The IM connection uses the logged-in user's imToken from Backend.
        assertEquals(Backend.user("1").optString("imToken"), RongIM.getInstance().getToken());
        Screens.awaitText(activity, "明星会员");
        Screens.await("checkVer", () -> !UpdateInformation.upgradeinfo.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // When the server has no newer version, no update dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j1_newerForcedVersionDownloadsUpdate() throws Exception {
        Screens.app();
        JSONObject version = Backend.state.getJSONObject("version");
        // serverVersion "2" with lastForce "1" forces the update: the dialog cannot be cancelled
        // and has no negative button.
        version.put("serverVersion", "2").put("lastForce", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(version.getString("upgradeinfo"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The positive button queues exactly one download, from updateurl to a file
        // "zhenghun/<appname>.apk".
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(version.getString("updateurl"), shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("zhenghun/" + version.getString("appname") + ".apk"));
    }

    /** An update that is not forced can be put off. */
    @Test
    public void updateNotForcedCanBeDismissed() throws Exception {
        Screens.app();
        // serverVersion "3" with lastForce "0" gives an optional update, with a cancelable dialog
        // and a "以后再说" button.
        Backend.state.getJSONObject("version").put("serverVersion", "3").put("lastForce", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.await("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void j2_tabsSwapFragmentsAndMessagesNeedLogin() {
        Screens.app();
        // recreate() checks that rebuilding the activity still leaves a single child in
        // main_frame.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.main_frame)).getChildCount());
        assertNull(RongIM.getInstance().getToken());
        // Indexed by tab; slot 2 is null because the loop visits only tabs 1, 3 and 0.
        Class<?>[] shown = {HomeFragment.class, FindFragment.class, null, UserFragment.class};
        for (int i : new int[] {1, 3, 0}) {
            tap(activity, i);
            assertEquals(shown[i], frame(activity).getClass());
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.main_frame)).getChildCount());
        }
        // Logged out, the message tab opens RegActivity, and the bar returns to tab 0 with
        // HomeFragment still shown.
        tap(activity, 2);
        assertEquals(RegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(frame(activity) instanceof HomeFragment);
        assertEquals(0, ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).getCurrentSelectedPosition());
        Screens.login("2");
        tap(activity, 0);
        tap(activity, 2);
        assertTrue(frame(activity) instanceof MessageFragment);
    }

    @Test
    public void j3_imProvidersAndListeners() {
        AppTools tools = Screens.login("1");
        tools.setSharedVal("lat", "30.25");
        tools.setSharedVal("lng", "120.17");
        tools.setSharedVal("address", "西湖区文三路");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RongIM im = RongIM.getInstance();

        // The provider returns null at first, then fetches the user so that getUserInfo later
        // holds the nickname and avatar from Backend.
        assertNull(im.getUserInfoProvider().getUserInfo("2"));
        Screens.await("user info", () -> im.getUserInfo("2") != null);
        assertEquals(Backend.user("2").optString("nickname"), im.getUserInfo("2").getName());
        assertEquals(Backend.user("2").optString("avatar"), im.getUserInfo("2").getPortraitUri().toString());

        LocationMessage[] sent = new LocationMessage[1];
        // The location provider builds its message at once from the saved lat, lng and address.
        im.getLocationProvider().onStartLocation(activity, m -> sent[0] = m);
        assertEquals(30.25, sent[0].getLat(), 1e-9);
        assertEquals(120.17, sent[0].getLng(), 1e-9);
        assertEquals("西湖区文三路", sent[0].getPoi());
        // With lat empty, the provider shows the failure toast instead of building a message.
        tools.setSharedVal("lat", "");
        im.getLocationProvider().onStartLocation(activity, m -> sent[0] = null);
        assertEquals("获取地址失败", ShadowToast.getTextOfLatestToast());

        RongIM.ConversationBehaviorListener behaviour = im.getConversationBehaviorListener();
        // A portrait click is handled (it returns true) and opens the profile for user "3".
        assertTrue(behaviour.onUserPortraitClick(activity, Conversation.ConversationType.PRIVATE, new UserInfo("3", "王芳", null)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("3", home.getStringExtra("userid"));
        // A text message click starts nothing; a location message opens ShowLocationActivity with
        // its lat, its lng under the "log" key, and its poi as address.
        behaviour.onMessageClick(activity, null, new Message("RC:TxtMsg", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        behaviour.onMessageClick(activity, null, new Message("RC:LBSMsg", sent[0]));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.25", map.getStringExtra("lat"));
        assertEquals("120.17", map.getStringExtra("log"));
        assertEquals("西湖区文三路", map.getStringExtra("address"));

        View bar = activity.findViewById(R.id.bottom_navigation_bar);
        // An unread count of 17 shows on the tab bar, and 0 must hide it again.
        im.getOnReceiveUnreadCountChangedListener().onMessageIncreased(17);
        Screens.await("badge 17", () -> shows(bar, "17"));
        im.getOnReceiveUnreadCountChangedListener().onMessageIncreased(0);
        Screens.await("badge hidden", () -> !shows(bar, "17"));
    }

    /** Taps a tab as a user does (selectTab(i) skips onTabUnselected). */
    static void tap(MainActivity activity, int tab) {
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(tab).performClick();
        // Idling runs the fragment transaction the click queued, so callers can read frame()
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment frame(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * Searches the view tree depth-first for a shown TextView with exactly this text. A view that
     * is not VISIBLE, or has scaleX 0, counts as hidden together with all its children.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view.getScaleX() == 0) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
