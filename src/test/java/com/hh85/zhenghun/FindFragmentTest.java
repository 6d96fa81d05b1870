/*
 * Exercises both pages of the 缘分 tab: the user list and the post list. openFind saves a location
 * in shared values, opens MainActivity on the tab and picks a page. The tests add rows to Backend
 * lists so the data runs past one page of 10, then scroll to the end, pull to refresh and tap
 * rows. rows counts rows without the loading footer, text renders a single row through the
 * adapter, and pull performs the swipe gesture. assertOpened reads the next started activity from
 * the field main, so each test must assign main before calling it.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.HomeActivity;
import com.hh85.zhenghun.activity.ViewDongtaiActivity;
import com.hh85.zhenghun.activity.ViewForumActivity;
import com.hh85.zhenghun.tools.AppTools;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J6-J7: the 缘分 tab's two pages, users and posts: paging, pull to refresh, row taps. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {
    /**
     * Set by each test; assertOpened reads the activities this MainActivity started.
     */
    private MainActivity main;

    @Test
    public void j6_usersPagedRefreshedAndOpenProfile() throws Exception {
        Screens.app();
        // Eight extra Beijing users, ids 10 to 17; with the seeded users the list ends at 12 rows,
        // one page of 10 plus a page of 2.
        for (int i = 10; i < 18; i++) {
            Backend.list("users").put(new JSONObject().put("uid", "" + i).put("nickname", "远方" + i)
                    .put("lat", "39.9").put("lng", "116.4").put("city", "北京市"));
        }
        main = openFind(0, "30.2741", "120.1551");
        ListView list = (ListView) main.findViewById(R.id.user_list);
        Screens.await("page 1", () -> rows(list) == 10);
        Screens.awaitText(main, "张伟");
        // The first row is expected at a distance of 0.0km from the saved Hangzhou point, while
        // the added Beijing users come last.
        assertEquals("0.0km", text(list, 0, R.id.id_juli));
        // Showing the last row of page 1 triggers the load of the next page.
        list.setSelection(9);
        Screens.await("page 2 appended", () -> rows(list) == 12 && list.getFooterViewsCount() == 0);
        assertEquals("远方17", text(list, 11, R.id.id_nickname));
        // Reaching the end again asks for a page that is empty; the expected answer is a 没有更多了
        // toast, with the footer removed and the count left at 12.
        list.setSelection(11);
        Screens.await("end of list", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        Screens.await("footer gone", () -> list.getFooterViewsCount() == 0 && rows(list) == 12);

        // Renaming user 1 in the backend lets the check below tell a fresh page 1 from the rows
        // already on screen.
        Backend.user("1").put("nickname", "张伟伟");
        pull(list);
        // Ten rows, not 12, shows that the refresh replaced the list rather than appending to it.
        Screens.await("page 1 replaces", () -> rows(list) == 10 && "张伟伟".equals(text(list, 0, R.id.id_nickname)));
        list.performItemClick(null, 0, 0);
        assertOpened(HomeActivity.class, "userid", "1");
    }

    @Test
    public void j7_postsPagedRefreshedSegmentedAndRowTaps() throws Exception {
        Screens.app();
        // Posts 100 to 107 by user 3; the newest, 107, is expected at the top of the 新 page.
        for (int i = 100; i < 108; i++) {
            post(i);
        }
        main = openFind(1, "30.2741", "120.1551");
        ListView list = (ListView) main.findViewById(R.id.dynamic_list);
        Screens.await("new, page 1", () -> rows(list) == 10 && "北京动态107".equals(text(list, 0, R.id.info)));
        list.setSelection(9);
        Screens.await("page 2 appended", () -> rows(list) == 12 && list.getFooterViewsCount() == 0);
        assertEquals("今天天气真好，去西湖边走了走", text(list, 11, R.id.info));
        // Post 108 carries two photos, so after the refresh its row's photo grid should hold 2
        // cells.
        post(108, PHOTO + "photo1.png", PHOTO + "photo2.png");
        pull(list);
        Screens.await("page 1 replaces", () -> rows(list) == 10 && "北京动态108".equals(text(list, 0, R.id.info)));
        // Rendering row 0 through the adapter reaches its photo grid even if the row has not been
        // laid out.
        GridView grid = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.photo_list);
        assertEquals(2, grid.getAdapter().getCount());

        ((ViewGroup) main.findViewById(R.id.scv)).getChildAt(1).performClick();
        // The second segment button switches to the near ordering, where a forum post is expected
        // first.
        Screens.await("near", () -> rows(list) == 10 && "分享一下我的相亲经验".equals(text(list, 0, R.id.info)));
        // The tap checks below need real child views, so they wait until the list has laid out
        // rows from the top.
        Screens.await("rows shown", () -> list.getChildCount() > 1 && list.getFirstVisiblePosition() == 0);
        // Row 0 is a forum post, so it opens ViewForumActivity; row 1 is a post in the feed, so it
        // opens ViewDongtaiActivity.
        list.getChildAt(0).findViewById(R.id.info).performClick();
        assertOpened(ViewForumActivity.class, "id", "4");
        list.getChildAt(1).findViewById(R.id.info).performClick();
        assertOpened(ViewDongtaiActivity.class, "id", "1");
        list.getChildAt(0).findViewById(R.id.avatar).performClick();
        assertOpened(HomeActivity.class, "userid", "1");
    }

    /** A failed load stops the spinner; a failure that comes after the tab is left is dropped. */
    @Test
    public void failedPostsLoadStopsSpinnerAndIsDroppedOffScreen() throws Exception {
        Screens.app();
        main = openFind(1, "30.2741", "120.1551");
        ListView list = (ListView) main.findViewById(R.id.dynamic_list);
        Screens.await("page 1", () -> rows(list) > 0);
        // With Backend.state cleared, the refresh request fails, and the app answers with a 网络请求错误
        // toast.
        Backend.state = null;
        pull(list);
        Screens.await("spinner stops", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals("网络请求错误", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record means any toast from here on must come from the failure that
        // arrives after the tab was left.
        ShadowToast.reset();
        // The segment tap starts a load, and the tab is left before this block releases Backend's
        // class lock, so the load's answer arrives while the page is off screen.
        synchronized (Backend.class) {
            ((ViewGroup) main.findViewById(R.id.scv)).getChildAt(1).performClick();
            MainActivityTest.tap(main, 0);
        }
        // Nothing on screen marks the moment the dropped answer would have arrived, so the test
        // waits a full second before checking that no toast appeared.
        long end = System.currentTimeMillis() + 1000;
        Screens.await("the failure's answer", () -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
    }

    /** MainActivity at 缘分 on the given page, with the location App saved (lat, lng in 杭州市). */
    static MainActivity openFind(int page, String lat, String lng) {
        // The location must be saved before MainActivity is built, because the 缘分 pages read it
        // when they load.
        AppTools tools = new AppTools(RuntimeEnvironment.getApplication());
        tools.setSharedVal("lat", lat);
        tools.setSharedVal("lng", lng);
        tools.setSharedVal("city", "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        // Waits until the tab's pages are inflated before their indicator is tapped.
        Screens.await("缘分", () -> main.findViewById(R.id.dynamic_list) != null);
        ((ViewGroup) main.findViewById(R.id.find_indicator)).getChildAt(page).performClick();
        return main;
    }

    private static final String PHOTO = "https://zhenghun.oss-cn-hangzhou.aliyuncs.com/Data/seed/";

    /**
     * Adds a post by user 3 at the Beijing point, with types 0, goid 0 and the given photo URLs.
     */
    private static void post(int id, String... photos) throws Exception {
        Backend.list("posts").put(new JSONObject().put("id", "" + id).put("uid", "3").put("types", "0")
                .put("goid", "0").put("info", "北京动态" + id).put("photo", new JSONArray(Arrays.asList(photos))).put("lat", "39.9")
                .put("lng", "116.4").put("address", "").put("shijian", "2024-05-01 10:00"));
    }

    /**
     * Once the loading footer is attached, getCount includes it; subtracting it leaves only data
     * rows.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a fresh row view for position row, so rows that are off screen can be read too.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * A finger pulls the list's refresh layout down from the top. The spinner's move ends in
     * View.onAnimationEnd, which only a drawing pass calls; Robolectric draws nothing, so it is called here.
     */
    private static void pull(ListView list) throws Exception {
        // SwipeRefreshLayout starts a refresh only when the list is at its top.
        list.setSelection(0);
        Screens.await("at top", () -> list.getFirstVisiblePosition() == 0);
        ViewGroup layout = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves in seven steps of 60 from 40 to 400, and lifts at
        // 400, a drag far enough to trigger a refresh.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever child of the layout is not the list.
        end.invoke(layout.getChildAt(layout.getChildAt(0) == list ? 1 : 0));
    }

    /**
     * Consumes the next intent main started and checks its target class and one string extra.
     */
    private void assertOpened(Class<?> type, String key, String value) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }
}
