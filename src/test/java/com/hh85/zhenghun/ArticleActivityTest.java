/*
 * Robolectric tests for the article list. The first test goes from the home feed's article section
 * to the list and then to one article page. It finds the feed row of view type 10, scrolls to it,
 * and clicks the id_more view in the row titled 爱情宝典. The second test adds seven articles (ids 5
 * to 11) to the four already in Backend. It checks that scrolling to the end appends the next
 * page, that an empty page changes nothing, and that a refresh replaces the rows with page 1.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.zhenghun.activity.ArticleActivity;
import com.hh85.zhenghun.activity.ViewArticleActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J29: the article list and an article page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    @Test
    public void j29_homeMoreOpensListAndArticlePage() {
        Screens.app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.id_home);
        Screens.await("feed", () -> feed.getAdapter().getItemCount() > 0);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            // Scrolling to each row of type 10 makes the RecyclerView bind it, because only bound
            // children can be searched for the title below.
            if (feed.getAdapter().getItemViewType(i) == 10) {
                feed.scrollToPosition(i);
            }
        }
        Screens.awaitText(main, "爱情宝典");
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView title = (TextView) feed.getChildAt(i).findViewById(R.id.id_title);
            if (title != null && "爱情宝典".contentEquals(title.getText())) {
                feed.getChildAt(i).findViewById(R.id.id_more).performClick();
            }
        }
        ArticleActivity list = Screens.next(main, ArticleActivity.class);
        Screens.awaitText(list, "第一次约会要注意什么");
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Four rows, the number of articles already in Backend.
        assertEquals(4, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        ViewArticleActivity page = Screens.next(list, ViewArticleActivity.class);
        String id = ((Map<?, ?>) rows.getAdapter().getItem(0)).get("id").toString();
        // The page header shows the title Backend holds for the clicked row's id.
        assertEquals(Backend.find("articles", "id", id).optString("title"),
                ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        // The page shows the article by loading its id-based URL in a WebView.
        assertEquals("https://api.app-backend.example/article/view?id=" + id,
                shadowOf((WebView) page.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    /** Scrolling to the end appends page 2, an empty page 3 changes nothing, pull to refresh replaces with page 1. */
    @Test
    public void pagesAppendAndRefreshReplaces() throws Exception {
        Screens.app();
        // With seven more there are eleven articles: page 1 holds 10, page 2 the one left over,
        // and page 3 is empty.
        for (int i = 5; i <= 11; i++) {
            Backend.list("articles").put(new JSONObject().put("id", "" + i).put("title", "文章" + i).put("info", "简介"));
        }
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        android.widget.Adapter shown = rows.getAdapter();
        Screens.await("page 1", () -> shown.getCount() == 10);
        // Selecting row 9 brings the last row into view, which triggers the page 2 load.
        rows.setSelection(9);
        Screens.await("page 2", () -> shown.getCount() == 11);
        assertEquals("第一次约会要注意什么", ((Map<?, ?>) shown.getItem(10)).get("title"));
        rows.setSelection(10);
        // An empty page adds no row that could be waited for, so the test waits at least 1.5 s and
        // until the loading footer is gone.
        long until = System.currentTimeMillis() + 1500;
        Screens.await("page 3", () -> System.currentTimeMillis() > until && rows.getFooterViewsCount() == 0);
        assertEquals(11, shown.getCount());
        // SwipeRefreshLayout keeps its listener in a private field; reading it by reflection lets
        // the test call onRefresh directly, as a pull gesture would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.findViewById(R.id.refresh))).onRefresh();
        // A refresh replaces the rows rather than appending, so the count drops back from 11 to
        // 10.
        Screens.await("page 1 again", () -> shown.getCount() == 10);
    }
}
