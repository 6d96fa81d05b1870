/*
 * Runs the forum through the screens: MainActivity's fourth tab opens the categories, a category
 * opens ForumActivity, and its header button opens AddForumActivity to write a post. publish fills
 * in the text, taps save, waits for AddForumActivity to finish and hands RESULT_OK to the forum
 * list, which then reloads. Each test checks what the backend stored afterwards: the forum row,
 * the uploaded photo key, and whether a matching entry was added to the posts feed.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.AddForumActivity;
import com.hh85.zhenghun.activity.ForumActivity;
import com.hh85.zhenghun.activity.ForumCateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J19: forum categories, a category's posts page by page, and 发帖. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /** Publishes from AddForumActivity and hands its result back to the forum list. */
    static void publish(ForumActivity f, AddForumActivity add, String text) {
        ((EditText) add.findViewById(R.id.info)).setText(text);
        // save publishes only text of at least five characters; shorter text gets a toast instead,
        // as the second test shows.
        add.findViewById(R.id.save).performClick();
        Screens.await("published", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The list reloads only when it receives this result, which is handed over by hand with
        // the intent that started AddForumActivity.
        shadowOf(f).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void j19_postWithPhotoAndAddressReloadsListAndFeed() throws Exception {
        Screens.login("1");
        // With camera permission granted ahead of time, 拍照上传 starts the camera at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_forum).performClick();
        ForumCateActivity cate = Screens.next(main, ForumCateActivity.class);
        Screens.awaitText(cate, "婚恋话题");
        ((ListView) cate.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ForumActivity f = Screens.next(cate, ForumActivity.class);
        Adapter rows = ((ListView) f.findViewById(R.id.list)).getAdapter();
        // Waiting for category 1's seeded post ensures the list has loaded before the rows adapter
        // is counted.
        Screens.awaitText(f, Backend.find("forums", "cid", "1").getString("info"));
        f.findViewById(R.id.header_more).performClick();
        AddForumActivity add = Screens.next(f, AddForumActivity.class);
        ((GridView) add.findViewById(R.id.photo_list)).performItemClick(null, 0, 0);
        Screens.await("sheet", () -> ShadowDialog.getLatestDialog() != null);
        ArrayList<View> take = new ArrayList<>();
        // The sheet buttons are found by their text in the dialog's view tree.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(take, "拍照上传", View.FIND_VIEWS_WITH_TEXT);
        take.get(0).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The photo is written where the camera would put it, at the path of the EXTRA_OUTPUT Uri.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        add.findViewById(R.id.select_address).performClick();
        // Returns a picked address, with its coordinates, city and district, as extras of the
        // picker's result.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", "文三路")
                .putExtra("lat", "30.28").putExtra("lng", "120.13").putExtra("city", "杭州市").putExtra("district", "西湖区"));
        publish(f, add, "周末一起去爬山吧");
        // Two rows: the category's seeded post plus the new one.
        Screens.await("reload", () -> rows.getCount() == 2);
        Screens.awaitText(f, "周末一起去爬山吧");
        JSONObject post = Backend.find("forums", "info", "周末一起去爬山吧");
        assertEquals("1 1 文三路", post.getString("cid") + " " + post.getString("uid") + " " + post.getString("address"));
        String key = post.getJSONArray("photo").getString(0).replaceFirst(".*\\.com/", "");
        Screens.await("photo upload", () -> Backend.objects.containsKey(key));
        // With ifshow left off, the forum post is also put in the feed as a post of types 2, whose
        // goid is the forum post's id.
        assertEquals("2", Backend.find("posts", "goid", post.getString("id")).getString("types"));
    }

    @Test
    public void laterPageAppendsAndShortOrHiddenPost() throws Exception {
        Screens.login("2");
        // Nineteen posts in category 2; together with the category's seeded post that makes 20,
        // two full pages.
        for (int i = 0; i < 19; i++) {
            Backend.list("forums").put(new JSONObject().put("id", "" + (100 + i)).put("cid", "2").put("uid", "3")
                    .put("info", "帖子" + i).put("photo", new JSONArray()).put("top", "0").put("shijian", "2024-06-01"));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForumActivity.class).putExtra("id", "2");
        ForumActivity f = Robolectric.buildActivity(ForumActivity.class, open).setup().get();
        ListView list = (ListView) f.findViewById(R.id.list);
        Adapter rows = list.getAdapter();
        Screens.await("page 1", () -> rows.getCount() == 10);
        list.setSelection(9);
        Screens.await("page 2", () -> rows.getCount() == 20);
        list.setSelection(0);
        f.findViewById(R.id.header_more).performClick();
        AddForumActivity add = Screens.next(f, AddForumActivity.class);
        ((Switch) add.findViewById(R.id.ifshow)).setChecked(true);
        ((EditText) add.findViewById(R.id.info)).setText("四个字啊");
        add.findViewById(R.id.save).performClick();
        assertEquals("动态内容不少于5个字符", ShadowToast.getTextOfLatestToast());
        publish(f, add, "只在社区里说");
        // After publishing, the list reloads page 1 alone, so the count drops from 20 back to 10.
        Screens.await("page 1 again", () -> rows.getCount() == 10);
        Screens.awaitText(f, "只在社区里说");
        assertNull(Backend.find("posts", "goid", Backend.find("forums", "info", "只在社区里说").getString("id")));
    }
}
