/*
 * Covers ViewForumActivity, which shows one forum post chosen by its "id" extra, with a photo grid
 * and a reply list. The main test reaches forum post 4 from dongtai post 3's card. It then
 * replies, opens a photo, rewards and reports in one run, so each step sees the effects of the
 * ones before. The second test tries the same actions logged out. Reply rows, tips and the reward
 * dialog use the helpers shared from ViewDongtaiActivityTest.
 */
package com.hh85.zhenghun;

import static com.hh85.zhenghun.ViewDongtaiActivityTest.info;
import static com.hh85.zhenghun.ViewDongtaiActivityTest.reward;
import static com.hh85.zhenghun.ViewDongtaiActivityTest.rows;
import static com.hh85.zhenghun.ViewDongtaiActivityTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.hh85.zhenghun.activity.BrowsPhotoActivity;
import com.hh85.zhenghun.activity.RegActivity;
import com.hh85.zhenghun.activity.ViewDongtaiActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J28: a forum post with its photos and replies; replying, rewarding and reporting. */
@RunWith(RobolectricTestRunner.class)
public class ViewForumActivityTest {
    /**
     * Builds the activity with the forum post's id as its "id" extra.
     */
    private static ViewForumActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewForumActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(ViewForumActivity.class, intent).setup().get();
    }

    @Test
    public void j28_forumPostRepliesRewardsAndReports() throws Exception {
        Screens.login("2");
        ShadowMediaPlayer[] player = ViewDongtaiActivityTest.soundPlayer();
        ViewDongtaiActivity card = ViewDongtaiActivityTest.open("3");
        Screens.awaitText(card, "发布了帖子");
        card.findViewById(R.id.infobox).performClick();
        ViewForumActivity f = Screens.next(card, ViewForumActivity.class);
        ListView list = (ListView) f.findViewById(R.id.id_forum);
        // Forum post 4 has a single seeded reply.
        Screens.await("reply", () -> rows(list) == 1 && "说得很对，真诚最重要".equals(info(list, 0)));
        assertTrue(Screens.texts(f).containsAll(Arrays.asList("张伟", "杭州市", "已获打赏0金币",
                "分享一下我的相亲经验：真诚最重要，不要太在意第一印象。")));
        GridView grid = (GridView) f.findViewById(R.id.photolist);

        // Nine more replies (ids 2 to 10) make 10 before posting. The new reply is then expected
        // as row 10 of 11, appended after the older ones.
        for (int i = 2; i <= 10; i++) {
            Backend.list("replies").put(new JSONObject().put("id", "" + i).put("fid", "4").put("uid", "3")
                    .put("info", "回复" + i).put("shijian", "2024-05-04 10:00"));
        }
        EditText box = (EditText) f.findViewById(R.id.id_reply_info);
        box.setText("好的");
        f.findViewById(R.id.publish).performClick();
        // Two characters are refused at once with a plain toast, unlike the tip used in
        // ViewDongtaiActivity.
        assertEquals("评论大于2个字符", ShadowToast.getTextOfLatestToast());
        box.setText("非常赞同你的看法");
        f.findViewById(R.id.publish).performClick();
        Screens.await("replies", () -> rows(list) == 11 && "非常赞同你的看法".equals(info(list, 10)));
        // After the reload the grid still holds the post's single photo.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("", box.getText().toString());
        JSONObject r = Backend.find("replies", "info", "非常赞同你的看法");
        assertEquals(Arrays.asList("4", "2"), Arrays.asList(r.optString("fid"), r.optString("uid")));
        assertEquals(11, Backend.list("replies").length());
        // Opened after the reply: Robolectric hands the intent's photo list over unparcelled, and the
        // reply's reload empties that list.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BrowsPhotoActivity photos = Screens.next(f, BrowsPhotoActivity.class);
        assertEquals(Backend.find("forums", "id", "4").optJSONArray("photo").optString(0),
                photos.getIntent().getStringArrayListExtra("photos").get(0));
        assertEquals(0, ((ViewPager) photos.findViewById(R.id.photo_pager)).getCurrentItem());

        // 99999999999 is beyond int range (2147483647) and gets the same 请输入金币数量 toast as other
        // unusable input.
        reward(f.findViewById(R.id.id_dashang), "99999999999");
        Screens.await("too large", () -> "请输入金币数量".equals(ShadowToast.getTextOfLatestToast()));

        reward(f.findViewById(R.id.id_dashang), "50");
        Screens.await("reward", () -> "打赏成功，感谢您的支持".equals(tip()));
        // Traced for 50 coins: user 2 goes from 2000 to 1950, the author (user 1) from 50000 to
        // 50050, and the post's dafu from 0 to 50.
        assertEquals(1950, Backend.user("2").optInt("jifen"));
        assertEquals(50050, Backend.user("1").optInt("jifen"));
        assertEquals("50", Backend.find("forums", "id", "4").optString("dafu"));
        assertEquals(R.raw.gold, player[0].getSourceResId());
        assertTrue(player[0].isReallyPlaying());

        // Unlike the dongtai report, this dialog has a text field, and its text "广告" is stored as
        // the report's info.
        f.findViewById(R.id.jubao).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewDongtaiActivityTest.field(d.getWindow().getDecorView()).setText("广告");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await("report", () -> Backend.list("reports").length() == 1);
        assertEquals("谢谢您的举报，请等待客服处理！", ShadowToast.getTextOfLatestToast());
        JSONObject j = Backend.list("reports").optJSONObject(0);
        assertEquals(Arrays.asList("forum", "4", "2", "广告"),
                Arrays.asList(j.optString("type"), j.optString("tid"), j.optString("uid"), j.optString("info")));
    }

    /** Logged out, a reply gets the server's refusal, a report asks for login and a reward opens RegActivity. */
    @Test
    public void loggedOutReplyReportAndReward() {
        Screens.app();
        ViewForumActivity f = open("4");
        ListView list = (ListView) f.findViewById(R.id.id_forum);
        Screens.await("reply", () -> rows(list) == 1 && "说得很对，真诚最重要".equals(info(list, 0)));
        ((EditText) f.findViewById(R.id.id_reply_info)).setText("非常赞同你的看法");
        f.findViewById(R.id.publish).performClick();
        // The reply reaches the server, which answers 请先登录, so it is awaited. The report and
        // reward below are refused at once.
        Screens.await("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        f.findViewById(R.id.jubao).performClick();
        assertEquals("请先注册或登录", ShadowToast.getTextOfLatestToast());
        f.findViewById(R.id.id_dashang).performClick();
        assertEquals(RegActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        // Only the seeded reply remains, so the refused reply was not stored.
        assertEquals(1, Backend.list("replies").length());
    }
}
