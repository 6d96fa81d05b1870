/*
 * Robolectric tests for HomeActivity, the profile screen opened with a "userid" extra. They run
 * against the in-process Backend rows and check what the screen shows and what it writes back.
 * Each test first sets the session with Screens.login or Screens.app, then builds the screen
 * through open(), which blocks until an expected text is on screen so that asserts see loaded
 * data. has() confirms that a visit or follow row was written, and text() reads one TextView. The
 * follow, chat and gift flows are each traced from the tap to the started activity or toast, then
 * to the Backend counts.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.hh85.zhenghun.activity.BuyVipActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.LiwuActivity;
import com.hh85.zhenghun.activity.LiwuMoreActivity;

import java.util.List;

import org.json.JSONArray;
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

/** J20-J23: the profile page, follow, chat and gifts. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Runs the activity through setup() with the userid extra, then waits on Screens.awaitText, so
     * callers never assert against a layout whose data has not arrived yet.
     */
    private static HomeActivity open(String userid, String shown) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("userid", userid)).setup().get();
        Screens.awaitText(home, shown);
        return home;
    }

    /**
     * Returns true on the first row of Backend.list(list) whose k1 and k2 string values equal v1
     * and v2, and false for an empty list. optString gives a string even for an absent key, so
     * v1.equals is never handed null.
     */
    private static boolean has(String list, String k1, String v1, String k2, String v2) {
        JSONArray a = Backend.list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.optJSONObject(i);
            if (v1.equals(r.optString(k1)) && v2.equals(r.optString(k2))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast requires that the view with this id is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j20_profileShowsDetailsPostsGiftsAndRecordsVisit() {
        Screens.login("1");
        // Waits for user 2's nickname, so the later texts come from the loaded profile.
        HomeActivity home = open("2", "李娜");
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("26岁", "粉丝：0", "礼物：1",
                "身高：163", "今天天气真好，去西湖边走了走", "玫瑰", "x1")));
        assertEquals(" 未认证", text(home, R.id.renzheng));
        assertTrue(text(home, R.id.mate_nianling).startsWith("年龄："));
        // A visit row has uid set to the profile owner ("2") and lookuid set to the viewer ("1"),
        // so this proves that opening the profile recorded a visit.
        assertTrue(has("visits", "uid", "2", "lookuid", "1"));
        home.findViewById(R.id.more_liwu).performClick();
        LiwuMoreActivity more = Screens.next(home, LiwuMoreActivity.class);
        assertEquals("送礼物记录", text(more, R.id.header_title));
        assertEquals("https://api.app-backend.example/liwu/index",
                shadowOf((WebView) more.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutLogin_noVisitAndActionsAskForLogin() {
        Screens.app();
        HomeActivity home = open("2", "李娜");
        // Logged out, no visit with lookuid "0" is written, and visits stays at the two rows it
        // was seeded with.
        assertFalse(has("visits", "uid", "2", "lookuid", "0"));
        assertEquals(2, Backend.list("visits").length());
        // Checks the follow, chat and gift buttons in turn. The toast is reset before each click
        // so the latest toast comes from that click alone.
        for (int id : new int[]{R.id.id_guanzhu, R.id.id_chat, R.id.id_liwu}) {
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // The condition holds at once, so this is only a single pass through Screens.await before
        // checking that no activity was started and that follows still has its one seeded row.
        Screens.await("idle", () -> true);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, Backend.list("follows").length());
    }

    @Test
    public void j21_followRaisesFansCountOnce() {
        Screens.login("1");
        // Opening on "粉丝：0" makes sure the follower count has loaded before the tap, so the later
        // "粉丝：1" really comes from the follow.
        HomeActivity home = open("2", "粉丝：0");
        home.findViewById(R.id.id_guanzhu).performClick();
        Screens.awaitText(home, "粉丝：1");
        // This toast uses a custom view, so its text is read from the tip_info TextView rather
        // than through getTextOfLatestToast.
        assertEquals("关注成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip_info)).getText());
        assertTrue(has("follows", "uid", "1", "userid", "2"));
        // A second tap must not follow twice: the toast changes, the count stays at 1, and follows
        // holds 2 rows (the seeded one plus this one).
        home.findViewById(R.id.id_guanzhu).performClick();
        Screens.await("msg", () -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("粉丝：1", text(home, R.id.id_fensi));
        assertEquals(2, Backend.list("follows").length());
    }

    @Test
    public void j22_vipChatOpensPrivateChatWithShownNickname() {
        Screens.login("1");
        HomeActivity home = open("2", "李娜");
        home.findViewById(R.id.id_chat).performClick();
        // peek leaves the started intent queued, so getNextStartedActivity below can still read
        // its data.
        Screens.await("chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The private conversation must target user 2 and carry the nickname that the profile
        // showed.
        Conversation c = RongIM.getInstance().getConversationList().get(0);
        assertEquals("2", c.getTargetId());
        assertEquals("李娜", c.getConversationTitle());
        assertEquals("2", shadowOf(home).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void nonVipChatRefusedOffersVip() {
        // User 2's chat attempt is refused, so the tap shows the VIP dialog instead of opening a
        // chat.
        Screens.login("2");
        HomeActivity home = open("1", "张伟");
        home.findViewById(R.id.id_chat).performClick();
        Screens.await("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("只有VIP会员才能发起聊天，请先升级VIP",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await("vip", () -> shadowOf(home).peekNextStartedActivity() != null);
        // Screens.next is used in these tests to obtain the started activity of the given class.
        Screens.next(home, BuyVipActivity.class);
    }

    @Test
    public void j23_sendGiftMovesCoinsAndProfileShowsIt() {
        Screens.login("1");
        HomeActivity home = open("2", "礼物：1");
        home.findViewById(R.id.id_liwu).performClick();
        // The request intent is captured with peek before Screens.next consumes it, because
        // receiveResult later needs this same intent to route the result back to home.
        Intent request = shadowOf(home).peekNextStartedActivity();
        LiwuActivity liwu = Screens.next(home, LiwuActivity.class);
        GridView grid = (GridView) liwu.findViewById(R.id.liwu_grid);
        // The gift grid fills asynchronously; it is expected to hold 4 gifts.
        Screens.await("gifts", () -> grid.getAdapter().getCount() == 4);
        Screens.awaitText(liwu, "巧克力");
        // Picking the gift at position 1 must finish LiwuActivity with RESULT_OK and change both
        // users' jifen values in Backend.
        shadowOf(grid).performItemClick(1);
        Screens.await("sent", liwu::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(liwu).getResultCode());
        assertEquals("49700", Backend.user("1").optString("jifen"));
        assertEquals("2300", Backend.user("2").optString("jifen"));
        // The result is handed to home by hand, and home must then reload so that the gift count
        // goes from 1 to 2 and the new gift is listed.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        Screens.awaitText(home, "礼物：2");
        assertTrue(Screens.texts(home).contains("巧克力"));
    }

    @Test
    public void giftWithoutEnoughCoinsShowsMsg() {
        // User 3 holds jifen "100", as the unchanged balance below shows.
        Screens.login("3");
        HomeActivity home = open("2", "李娜");
        home.findViewById(R.id.id_liwu).performClick();
        LiwuActivity liwu = Screens.next(home, LiwuActivity.class);
        GridView grid = (GridView) liwu.findViewById(R.id.liwu_grid);
        Screens.awaitText(liwu, "钻戒");
        // The gift at position 2 costs more than user 3 has, so the screen stays open, jifen stays
        // at "100" and liwu keeps its single row.
        shadowOf(grid).performItemClick(2);
        Screens.await("msg", () -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(liwu.isFinishing());
        assertEquals("100", Backend.user("3").optString("jifen"));
        assertEquals(1, Backend.list("liwu").length());
    }
}
