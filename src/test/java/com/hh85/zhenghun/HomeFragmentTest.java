/*
 * Robolectric tests for the home feed that MainActivity shows on its first tab. The feed is a
 * RecyclerView whose rows are told apart by view type, and the tests check the exact sequence of
 * types before checking single rows. row() scrolls to a position and waits until its holder is
 * attached, so rows far down the feed can be cast and clicked. started() pops the next intent the
 * activity started, which tests use to check where each tap leads. Saved location values are
 * written through AppTools before MainActivity is built, so the screen reads them when it is
 * created.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh85.zhenghun.activity.ArticleActivity;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.ViewArticleActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;
import com.hh85.zhenghun.adapter.HomeAdapter;
import com.hh85.zhenghun.tools.AppTools;
import com.hh85.zhenghun.viewholder.HomeArticleHolder;
import com.hh85.zhenghun.viewholder.HomeDongtaiHolder;
import com.hh85.zhenghun.viewholder.HomeNewUserHolder;
import com.hh85.zhenghun.viewholder.SideHolder;
import com.hh85.zhenghun.viewholder.TitleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J4-J5: the home feed and sharing. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Test
    public void j4_homeFeedFillsRows() throws Exception {
        // The shared values must be in place before the activity is built, because the city label
        // is read at creation and must show "上海市".
        AppTools tools = Screens.app();
        tools.setSharedVal("city", "上海市");
        tools.setSharedVal("district", "浦东新区");
        tools.setSharedVal("lat", "31.23");
        tools.setSharedVal("lng", "121.47");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("上海市", ((TextView) activity.findViewById(R.id.city)).getText().toString());
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.id_home);
        // The feed loads asynchronously and starts out with no rows.
        Screens.await("home feed", () -> feed.getAdapter().getItemCount() > 0);

        List<Integer> types = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            types.add(feed.getAdapter().getItemViewType(i));
        }
        // Each pair is {view type, row count}, and nCopies expands it into the expected list. For
        // example, {11, 3} adds 11, 11, 11, and {5, min(9, users)} caps that section at 9 rows
        // even if users has more.
        int[][] rows = {{1, 1}, {2, 1}, {3, Backend.list("mx").length()}, {10, 1}, {11, 3}, {4, 1},
                {5, Math.min(9, Backend.list("users").length())}, {6, 1}, {7, Math.min(10, Backend.list("posts").length())}};
        for (int[] r : rows) {
            expected.addAll(Collections.nCopies(r[1], r[0]));
        }
        assertEquals(expected, types);

        // Row 0 is the banner carousel, with one page per banners row.
        SideHolder side = (SideHolder) row(feed, 0);
        assertEquals(Backend.list("banners").length(), side.mRollViewPager.getViewPager().getAdapter().getCount());
        // Waits for the carousel to move to page 1 by itself, with no swipe.
        Screens.await("banner turns", () -> side.mRollViewPager.getViewPager().getCurrentItem() == 1);

        JSONObject mx = Backend.list("mx").getJSONObject(0);
        HomeNewUserHolder star = (HomeNewUserHolder) row(feed, 2);
        assertEquals(mx.getString("info"), star.info.getText().toString());
        // The QQ and phone texts on the first mx row start intents built from that row's qq and
        // phone values.
        star.qqText.performClick();
        assertTrue(started(activity).getDataString().endsWith("uin=" + mx.getString("qq")));
        star.phoneText.performClick();
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + mx.getString("phone"), dial.getDataString());

        // indexOf returns the first row of type 10, which is a title row, and the article row for
        // articles id "4" follows it at love + 1.
        int love = types.indexOf(10);
        ((TitleHolder) row(feed, love)).more.performClick();
        assertEquals(ArticleActivity.class.getName(), started(activity).getComponent().getClassName());
        JSONObject article = Backend.find("articles", "id", "4");
        HomeArticleHolder baodian = (HomeArticleHolder) row(feed, love + 1);
        assertEquals(article.getString("title"), baodian.title.getText().toString());
        baodian.title.performClick();
        Intent view = started(activity);
        assertEquals(ViewArticleActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("4", view.getStringExtra("id"));
        assertEquals(article.getString("title"), view.getStringExtra("title"));

        // The first type-5 row shows user 3, and tapping its image opens the profile for userid
        // "3".
        HomeNewUserHolder local = (HomeNewUserHolder) row(feed, types.indexOf(5));
        assertEquals(Backend.user("3").getString("nickname"), local.info.getText().toString());
        local.imageView.performClick();
        assertEquals("3", started(activity).getStringExtra("userid"));

        // At the first type-7 row is user 4's post; the row after it has a visible infobox that
        // opens ViewForumActivity with the goid of the first posts row whose types is "2".
        int news = types.indexOf(7);
        HomeDongtaiHolder post = (HomeDongtaiHolder) row(feed, news);
        assertEquals(Backend.user("4").getString("nickname"), post.nickname.getText().toString());
        post.avatar.performClick();
        Intent home = started(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4", home.getStringExtra("userid"));
        HomeDongtaiHolder card = (HomeDongtaiHolder) row(feed, news + 1);
        assertEquals(View.VISIBLE, card.infobox.getVisibility());
        card.infobox.performClick();
        Intent forum = started(activity);
        assertEquals(ViewForumActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals(Backend.find("posts", "types", "2").getString("goid"), forum.getStringExtra("id"));
    }

    @Test
    public void j5_shareOpensChooser() {
        Screens.app();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.share).performClick();
        // Share wraps an ACTION_SEND intent in a chooser, and the subject also begins the text,
        // which ends with the download link.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("征婚圈-同城交友 同城征婚", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("征婚圈-同城交友 同城征婚\nhttp://www.dating-app.example/app.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A tab switch while the feed loads still shows it, and a failed load says so. */
    @Test
    public void feedShownAfterTabSwitchWhileLoadingAndFailureToasts() {
        Screens.app();
        MainActivity activity;
        // The activity is built and the tabs are switched away and back while the Backend class
        // monitor is held, so any backend work synchronized on that class waits until the switch
        // is done.
        synchronized (Backend.class) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainActivityTest.tap(activity, 1);
            MainActivityTest.tap(activity, 0);
        }
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.id_home);
        Screens.await("home feed", () -> feed.getAdapter().getItemCount() > 0);
        // With state null, the next activity's load fails and must show the network error toast.
        Backend.state = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.await("error toast", () -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A post card without a cover, bound to a holder that showed another post's cover, shows none. */
    @Test
    public void coverlessCardDropsRecycledCover() throws Exception {
        Screens.app();
        // The added post has an empty info and address, which makes it a post without a cover.
        Backend.list("posts").put(new JSONObject().put("id", "9").put("uid", "2").put("types", "2").put("goid", "6")
                .put("info", "").put("address", "").put("shijian", "2024-06-01 10:00"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.id_home);
        Screens.await("home feed", () -> feed.getAdapter().getItemCount() > 0);
        int news = 0;
        while (feed.getAdapter().getItemViewType(news) != 7) {
            news++;
        }
        // Rows are counted from the first type-7 row, so news + 2 is the third post card; it must
        // have a visible infobox before the rebind.
        HomeDongtaiHolder card = (HomeDongtaiHolder) row(feed, news + 2);
        assertEquals(View.VISIBLE, card.infobox.getVisibility());
        // Putting an image on the cover means the rebind below must clear it, and not just leave
        // it as it was.
        card.infoCover.setImageResource(R.mipmap.home);
        ((HomeAdapter) feed.getAdapter()).onBindViewHolder(card, news);
        assertNull(card.infoCover.getDrawable());
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not attached, so the scroll
     * and the wait are both needed before returning.
     */
    private static RecyclerView.ViewHolder row(RecyclerView feed, int i) {
        feed.scrollToPosition(i);
        Screens.await("row " + i, () -> feed.findViewHolderForAdapterPosition(i) != null);
        return feed.findViewHolderForAdapterPosition(i);
    }

    /**
     * Pops the next queued started intent, or null if there is none; each call consumes one
     * intent.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
