/*
 * Robolectric tests for JifenActivity, the coin record list reached from the fourth tab. The list
 * loads ten rows a page: scrolling to the end appends the next page, and pulling down replaces the
 * list with page 1. record() adds rows for user 1 to Backend before or during a test. pull()
 * stands for the end of the pull-down gesture, and the load-more listener is called in the same
 * way, so the refresh and paging logic run without any touch events. The second half checks that a
 * failed load-more hides its footer and requests the same page again.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.JifenActivity;
import com.hh85.zhenghun.adapter.JifenAdapter;
import com.hh85.zhenghun.view.MyRefreshLayout;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J14: coin records, ten a page; load-more appends, pull-to-refresh replaces with page 1. */
@RunWith(RobolectricTestRunner.class)
public class JifenActivityTest {
    /**
     * Every row belongs to uid "1" with type "1", and the number and remark come from the id; type
     * "1" is expected to show as "增加".
     */
    static void record(int id) throws Exception {
        Backend.list("jifen").put(new JSONObject().put("id", "" + id).put("uid", "1").put("type", "1")
                .put("number", "" + id).put("remark", "收到礼物" + id).put("shijian", "2024-06-01 10:00"));
    }

    /** What the pull-down gesture ends in (through a view animation that Robolectric does not draw). */
    static void pull(View refresh) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly;
        // this breaks if the library renames that field.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(refresh)).onRefresh();
    }

    @Test
    public void j14_coinRecordsPageByPage() throws Exception {
        Screens.login("1");
        // Adds 11 records (100 to 110) on top of the seeded ones. Page 1 takes 10, and page 2
        // brings the count to 13.
        for (int i = 100; i < 111; i++) {
            record(i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_jifen_list).performClick();
        JifenActivity a = Screens.next(main, JifenActivity.class);
        ListView list = (ListView) a.findViewById(R.id.jifen_list);
        Adapter rows = list.getAdapter();
        Screens.await("page 1", () -> rows.getCount() == 10);
        Screens.awaitText(a, "收到礼物110");
        assertTrue(Screens.texts(a).containsAll(java.util.Arrays.asList("增加", "110", "2024-06-01 10:00")));
        // Selecting the last row of page 1 reaches the end of the list, which starts load-more.
        list.setSelection(9);
        Screens.await("page 2", () -> rows.getCount() == 13);
        // Row 12 is the oldest record, a seeded gift sent by user 1, whose type shows as "减少".
        JifenAdapter.MyViewHolder last = (JifenAdapter.MyViewHolder) rows.getView(12, null, list);
        assertEquals("送出礼物玫瑰 减少", last.remark.getText() + " " + last.type.getText());
        list.setSelection(0);
        // The record is added after page 2 has loaded, so only a refresh can show it, and the
        // refresh must leave just the first 10 rows.
        record(200);
        Screens.await("top", () -> list.getFirstVisiblePosition() == 0);
        pull(a.findViewById(R.id.refresh));
        Screens.awaitText(a, "收到礼物200");
        assertEquals(10, rows.getCount());
        // A failed load-more (as the end of the list starts it) stops its footer, says so, and the
        // next load asks for the same page.
        MyRefreshLayout refresh = (MyRefreshLayout) a.findViewById(R.id.refresh);
        Field load = MyRefreshLayout.class.getDeclaredField("mOnLoadListener");
        load.setAccessible(true);
        JSONObject seed = Backend.state;
        Backend.state = null;
        // setLoading(true) adds the footer the way reaching the list end does, so the test can
        // check that the failed load removes it again.
        refresh.setLoading(true);
        ((MyRefreshLayout.OnLoadListener) load.get(refresh)).onLoad();
        Screens.await("error", () -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // The state is restored only after the failure toast, so the next onLoad succeeds.
        Backend.state = seed;
        assertEquals(0, list.getFooterViewsCount());
        ((MyRefreshLayout.OnLoadListener) load.get(refresh)).onLoad();
        // 14 = 10 rows from the refreshed page 1 plus the 4 on page 2; page 2 is asked for again,
        // not page 3.
        Screens.await("page 2 again", () -> rows.getCount() == 14);
    }
}
