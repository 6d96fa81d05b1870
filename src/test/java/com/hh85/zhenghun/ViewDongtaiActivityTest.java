/*
 * Exercises ViewDongtaiActivity, which shows one post chosen by its "id" extra: a header, a photo
 * grid and a paged comment list, plus commenting, rewarding with coins and reporting. Shared
 * helpers open a post and count comment rows through the wrapped adapter, so the header is left
 * out. Other helpers read a row's text, read the custom toast's tip text, find the EditText inside
 * a dialog and drive the reward dialog; ViewForumActivityTest reuses several of them. Each test
 * starts from the seed through Screens.app or Screens.login, and rows put directly into Backend
 * lists are seen by the next load.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.zhenghun.activity.BrowsPhotoActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.activity.ViewDongtaiActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/** J24-J27: a post with its comments, commenting, rewarding and reporting. */
@RunWith(RobolectricTestRunner.class)
public class ViewDongtaiActivityTest {
    /**
     * Passes the post id as the "id" extra, the way another screen starts this activity.
     */
    static ViewDongtaiActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewDongtaiActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ViewDongtaiActivity.class, intent).setup().get();
    }

    /** Post 5 (two photos, two comments) once its header and comments are shown. */
    private static ViewDongtaiActivity post5() {
        ViewDongtaiActivity a = open("5");
        // The header and the comments load separately, so both are awaited; 2 is the number of
        // seeded comments on post 5.
        Screens.await("post 5", () -> rows((ListView) a.findViewById(R.id.listview)) == 2
                && Screens.texts(a).contains("周末爬山，风景不错"));
        return a;
    }

    static int rows(ListView list) {
        // The header view makes the ListView wrap its adapter. The wrapped count is comment rows
        // only, while list.getCount() would include the header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The text row i of the list shows. */
    static String info(ListView list, int i) {
        // Builds a fresh row from the adapter instead of reading a child view, so it also works
        // for rows that are not laid out.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.id_info)).getText().toString();
    }

    static String tip() {
        // Some messages appear as a toast with a custom view holding tip_info. A toast without
        // that view, or no toast at all, gives "".
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView t = v == null ? null : (TextView) v.findViewById(R.id.tip_info);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    static EditText field(View v) {
        EditText e = v instanceof EditText ? (EditText) v : null;
        for (int i = 0; e == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            e = field(((ViewGroup) v).getChildAt(i));
        }
        return e;
    }

    /** Opens the amount dialog from the given view, types the amount and confirms. */
    static void reward(View dashang, String amount) {
        // The click is expected to open an AlertDialog holding one text field for the amount.
        dashang.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        field(d.getWindow().getDecorView()).setText(amount);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lets MediaPlayer.create find raw/gold (Robolectric needs its media info) and catches the player. */
    static ShadowMediaPlayer[] soundPlayer() {
        // Registers media info for the raw/gold resource URI, with a 60000 ms duration, so the
        // shadow player can load it when the app creates it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.gold), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The listener stores the shadow of each created player, so the last one wins; the
        // one-element array lets the lambda write to it.
        ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = s);
        return player;
    }

    @Test
    public void j24_postShowsHeaderCommentsAndOpensPhotosProfileAndForum() {
        Screens.app();
        ViewDongtaiActivity a = post5();
        assertTrue(Screens.texts(a).containsAll(Arrays.asList("陈杰", "杭州市-拱墅区", "杭州市拱墅区半山", "已获打赏200金币")));
        assertEquals("我也喜欢爬山", info((ListView) a.findViewById(R.id.listview), 1));
        GridView grid = (GridView) a.findViewById(R.id.photo_list);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1 should open the photo browser on page 1, holding the post's whole
        // photo list.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        BrowsPhotoActivity photos = Screens.next(a, BrowsPhotoActivity.class);
        // The list extra is turned into a JSON array string and compared with the seed's photo
        // field, so both order and values must match.
        assertEquals(Backend.find("posts", "id", "5").optString("photo"),
                new JSONArray(photos.getIntent().getStringArrayListExtra("photos")).toString());
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_pager)).getCurrentItem());
        a.findViewById(R.id.avatar).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        // Joining the class name and the userid extra lets one assert check both: HomeActivity for
        // user 4, the post's author.
        assertEquals(HomeActivity.class.getName() + "4", home.getComponent().getClassName() + home.getStringExtra("userid"));

        // Post 3 is a card for forum post 4. Its text is shortened with "…", and clicking its info
        // box should open that forum post.
        ViewDongtaiActivity card = open("3");
        Screens.awaitText(card, "发布了帖子");
        assertTrue(Screens.texts(card).contains("分享一下我的相亲经验：真诚最重要，不要太…"));
        card.findViewById(R.id.infobox).performClick();
        Intent forum = shadowOf(card).getNextStartedActivity();
        assertEquals(ViewForumActivity.class.getName() + "4", forum.getComponent().getClassName() + forum.getStringExtra("id"));
    }

    /** Load-more appends the next page, an empty page says so, and a new comment reloads page 1 in place. */
    @Test
    public void commentPagesAppendAndReloadReplaces() throws Exception {
        // Adds comments 10 to 19 to post 1. Together with its one seeded comment that makes 11: a
        // full page of 10 and a second page of 1.
        Screens.login("2");
        for (int i = 10; i < 20; i++) {
            Backend.list("comments").put(new JSONObject().put("id", "" + i).put("pid", "1").put("uid", "3").put("info", "评论" + i));
        }
        ViewDongtaiActivity a = open("1");
        ListView list = (ListView) a.findViewById(R.id.listview);
        Screens.await("page 1", () -> rows(list) == 10);
        // Selecting the last item scrolls to the end, which is expected to load the next page.
        list.setSelection(list.getCount() - 1);
        Screens.await("page 2", () -> rows(list) == 11);
        // The seeded comment comes last, at row 10, after the ten added ones.
        assertEquals("风景真美，下次一起去", info(list, 10));
        list.setSelection(list.getCount() - 1);
        // The third page is empty, so no rows are added and the 没有更多了 toast is shown instead.
        Screens.await("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        list.setSelection(0);
        ((EditText) a.findViewById(R.id.reply_info)).setText("新的评论内容");
        a.findViewById(R.id.id_reply).performClick();
        // The new comment reloads page 1 in place: still 10 rows, with the new comment first,
        // rather than appended.
        Screens.await("page 1 again", () -> rows(list) == 10 && "新的评论内容".equals(info(list, 0)));
    }

    @Test
    public void failedCommentLoadStopsTheSpinnerAndSaysSo() throws Exception {
        Screens.app();
        ViewDongtaiActivity a = post5();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh);
        // The seed object is kept so it can be restored after the failed load. With state cleared,
        // the reload is expected to end in 网络请求错误.
        JSONObject seed = Backend.state;
        Backend.state = null;
        // The spinner is turned on by hand so the check at the end shows that the failure path
        // turns it off.
        refresh.setRefreshing(true);
        JifenActivityTest.pull(refresh);
        Screens.await("error", () -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        Backend.state = seed;
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void j25_commentNeedsMoreThanTwoCharsThenReloads() {
        Screens.login("3");
        ViewDongtaiActivity a = post5();
        EditText box = (EditText) a.findViewById(R.id.reply_info);
        // "好的" has only two characters, so it is refused at once with a tip and no request.
        box.setText("好的");
        a.findViewById(R.id.id_reply).performClick();
        assertEquals("评论不能少于2个字符", tip());
        box.setText("风景真不错啊");
        a.findViewById(R.id.id_reply).performClick();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Two seeded comments plus the new one make 3 rows. The new one is row 0, and the box is
        // cleared.
        Screens.await("reload", () -> rows(list) == 3);
        assertEquals("风景真不错啊", info(list, 0));
        assertEquals("", box.getText().toString());
        assertEquals("发布评论成功!", ShadowToast.getTextOfLatestToast());
        JSONObject c = Backend.find("comments", "info", "风景真不错啊");
        assertEquals(Arrays.asList("5", "3"), Arrays.asList(c.optString("pid"), c.optString("uid")));
        // The seed holds 3 comments in all, so 4 means exactly one was added.
        assertEquals(4, Backend.list("comments").length());
    }

    @Test
    public void j26_rewardMovesCoinsPlaysSoundAndReloadsComments() {
        Screens.login("2");
        ShadowMediaPlayer[] player = soundPlayer();
        ViewDongtaiActivity a = post5();
        // Sends 100 coins from user 2 to post 5's author, user 4.
        reward(a.findViewById(R.id.id_dashang), "100");
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The reward also shows as a new top comment, 打赏了100金币.
        Screens.await("reload", () -> rows(list) == 3 && "打赏了100金币".equals(info(list, 0)));
        assertEquals("打赏成功，感谢您的支持", tip());
        // Traced: user 2 goes from 2000 to 1900, user 4 from 800 to 900, and the post's shang from
        // 200 to 300, the 已获打赏200金币 shown earlier.
        assertEquals(1900, Backend.user("2").optInt("jifen"));
        assertEquals(900, Backend.user("4").optInt("jifen"));
        assertEquals("300", Backend.find("posts", "id", "5").optString("shang"));
        assertEquals(R.raw.gold, player[0].getSourceResId());
        assertTrue(player[0].isReallyPlaying());
    }

    @Test
    public void rewardRefusesEmptyZeroAndMoreThanOwned() {
        Screens.login("3");
        ViewDongtaiActivity a = post5();
        View dashang = a.findViewById(R.id.id_dashang);
        // An empty amount, "0" and "abc" are each answered with a plain toast; these are awaited
        // one by one because the toast text changes between them.
        reward(dashang, "");
        Screens.await("empty", () -> "请输入金币数量".equals(ShadowToast.getTextOfLatestToast()));
        reward(dashang, "0");
        // The expected text keeps its leading space.
        Screens.await("zero", () -> " 打赏金币最少一个".equals(ShadowToast.getTextOfLatestToast()));
        reward(dashang, "abc");
        Screens.await("not a number", () -> "请输入金币数量".equals(ShadowToast.getTextOfLatestToast()));
        reward(dashang, "500");
        // 500 is more than user 3's 100 coins, so it is refused with the 金币不足 tip.
        Screens.await("refusal", () -> "金币不足".equals(tip()));
        // Both balances are unchanged: user 3 keeps 100 and the author keeps 800.
        assertEquals(100, Backend.user("3").optInt("jifen"));
        assertEquals(800, Backend.user("4").optInt("jifen"));
    }

    @Test
    public void j27_reportThanksAndIsRecorded() {
        Screens.login("3");
        ViewDongtaiActivity a = open("5");
        a.findViewById(R.id.jubao).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await("report", () -> Backend.list("reports").length() == 1);
        assertEquals("谢谢您的举报，请等待客服处理！", ShadowToast.getTextOfLatestToast());
        JSONObject r = Backend.list("reports").optJSONObject(0);
        assertEquals(Arrays.asList("dongtai", "5", "3"), Arrays.asList(r.optString("type"), r.optString("tid"), r.optString("uid")));
    }

    @Test
    public void loggedOutCommentRewardAndReportAskForLogin() {
        Screens.app();
        // No login is saved, so all three actions below are refused, each in its own way: a tip, a
        // plain toast, or RegActivity.
        ViewDongtaiActivity a = post5();
        ((EditText) a.findViewById(R.id.reply_info)).setText("风景真不错啊");
        a.findViewById(R.id.id_reply).performClick();
        assertEquals("请先登录", tip());
        a.findViewById(R.id.jubao).performClick();
        assertEquals("请先注册或登录", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.id_dashang).performClick();
        assertEquals(RegActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Still the 3 seeded comments, so the refused comment was not posted.
        assertEquals(3, Backend.list("comments").length());
    }
}
