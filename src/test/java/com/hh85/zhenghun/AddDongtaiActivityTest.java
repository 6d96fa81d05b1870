/*
 * Robolectric tests for writing a feed post. They open the editor from the find screen, add photos
 * through an action sheet that first asks for album or camera permission, remove a photo, pick an
 * address and publish. The helper choose drives the sheet and answers the permission request, and
 * sheet and tip read the dialog that is showing. uploads lists the Backend objects stored under
 * the post-image prefix, and jpeg writes a small real JPEG where the activity expects the picked
 * or captured file. The post count of 4 checked after a refused publish is the number of posts
 * already in Backend.
 */
package com.hh85.zhenghun;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hh85.zhenghun.activity.AddDongtaiActivity;
import com.hh85.zhenghun.activity.SelectAddressActivity;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J8: 发布 from the feed, photos from album and camera uploaded at once, an address, publish, the 附近 feed. */
@RunWith(RobolectricTestRunner.class)
public class AddDongtaiActivityTest {
    @Test
    public void j8_postWithPhotosAndAddressShowsInNearFeed() throws Exception {
        // Logs in as uid 2; the published post must carry this uid.
        Screens.login("2");
        // Primes the geocoder with one nearby address in the 上城区 district; the address screen
        // lists it first, and the post stores that district.
        Device.NearGeocoder.near(Device.NearGeocoder.address("杭州市上城区河坊街1号", 30.2425, 120.1692, "杭州市", "上城区"));
        // The first argument, 1, is the same segment index asserted at the end, so publishing must
        // not switch the feed to another segment.
        MainActivity main = FindFragmentTest.openFind(1, "30.2425", "120.1692");
        main.findViewById(R.id.add).performClick();
        // Keeps the intent that the add button started, so its result can later be delivered back
        // to main.
        Intent started = shadowOf(main).getNextStartedActivity();
        AddDongtaiActivity add = Robolectric.buildActivity(AddDongtaiActivity.class, started).setup().get();

        // The album comes first: choose grants storage permission and returns the pick intent the
        // activity started afterwards.
        Intent pick = choose(add, 0, READ_EXTERNAL_STORAGE, true);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore yields a content Uri whose DATA column gives a file path; jpeg
        // writes a decodable image there, so the activity can load and upload it.
        Uri picked = add.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor c = add.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            jpeg(c.getString(0));
        }
        // Delivering the pick result starts the upload right away; the await polls until exactly
        // one object exists under Data/dongtai/.
        shadowOf(add).receiveResult(pick, RESULT_OK, new Intent().setData(picked));
        Screens.await("album photo uploaded", () -> uploads().size() == 1);
        // Key of the album upload, used later to prove that removing the photo deletes this object
        // and no other.
        String first = uploads().get(0);
        Intent camera = choose(add, 1, CAMERA, true);
        // The camera intent carries EXTRA_OUTPUT; the test writes the photo to that path itself,
        // as a camera app would, then returns RESULT_OK with no data.
        jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(add).receiveResult(camera, RESULT_OK, null);
        Screens.await("camera photo uploaded", () -> uploads().size() == 2);
        GridView photos = (GridView) add.findViewById(R.id.photo_list);
        // Three cells: the add cell at position 0, then the album photo at 1 and the camera photo
        // at 2.
        assertEquals(3, photos.getCount());
        // Clicking the photo at position 1 removes it and deletes its uploaded object, leaving 2
        // cells: the add cell and the camera photo.
        photos.performItemClick(null, 1, 1);
        Screens.await("album photo removed", () -> uploads().size() == 1 && !uploads().contains(first));
        assertEquals(2, photos.getCount());

        add.findViewById(R.id.select_address).performClick();
        Intent where = shadowOf(add).getNextStartedActivity();
        // Builds SelectAddressActivity from the intent the editor started and clicks its first
        // row; that screen's result intent is then handed back to the editor, as if it had
        // returned.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, where).setup().get();
        ((ListView) select.findViewById(R.id.address_list)).performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(where, RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("杭州市上城区河坊街1号", ((TextView) add.findViewById(R.id.address)).getText().toString());
        ((EditText) add.findViewById(R.id.info)).setText("周末去西湖划船啦");
        // Publishing is asynchronous; the editor finishes with RESULT_OK once Backend has accepted
        // the post.
        add.findViewById(R.id.save).performClick();
        Screens.await("published", add::isFinishing);
        assertEquals(RESULT_OK, shadowOf(add).getResultCode());
        JSONObject post = Backend.find("posts", "info", "周末去西湖划船啦");
        JSONArray photo = post.getJSONArray("photo");
        // The fields are joined into one string so a mismatch shows all of them at once: uid 2,
        // types 1, the chosen address, its district and one photo, the camera shot left after the
        // removal.
        assertEquals("2 1 杭州市上城区河坊街1号 上城区 1", String.join(" ", post.getString("uid"), post.getString("types"),
                post.getString("address"), post.getString("district"), "" + photo.length()));
        // The stored photo URL ends with the one remaining object key, so the post refers to the
        // upload that was kept.
        assertTrue(photo.getString(0).endsWith("/" + uploads().get(0)));

        // Returning RESULT_OK for the original start intent makes main reload; the new post must
        // then come before the post that was already in the feed.
        shadowOf(main).receiveResult(started, RESULT_OK, null);
        ListView feed = (ListView) main.findViewById(R.id.dynamic_list);
        Screens.await("附近 with the post first", () -> feed.getCount() > 1
                && "周末去西湖划船啦".equals(FindFragmentTest.text(feed, 0, R.id.info))
                && "今天天气真好，去西湖边走了走".equals(FindFragmentTest.text(feed, 1, R.id.info)));
        assertEquals(1, ((SegmentControlView) main.findViewById(R.id.scv)).getSelectedIndex());
    }

    /** 发布 without login toasts; text under 5 chars is refused; refused permissions show the tips. */
    @Test
    public void loginTextLengthAndRefusedPermissions() {
        // Screens.app() starts without a login, so the add button only toasts and starts nothing.
        Screens.app();
        MainActivity main = FindFragmentTest.openFind(1, "30.2425", "120.1692");
        main.findViewById(R.id.add).performClick();
        assertEquals("请选登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Screens.login("2");
        main.findViewById(R.id.add).performClick();
        AddDongtaiActivity add = Robolectric.buildActivity(AddDongtaiActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.info)).setText("四个字啊");
        add.findViewById(R.id.save).performClick();
        assertEquals("动态内容不少于5个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(4, Backend.list("posts").length());
        // A denied permission starts nothing (null) and shows a tip dialog naming the refused
        // permission.
        assertNull(choose(add, 0, READ_EXTERNAL_STORAGE, false));
        assertTrue(tip().startsWith("读取相册权限被禁止"));
        assertNull(choose(add, 1, CAMERA, false));
        assertTrue(tip().startsWith("摄像头权限被禁止"));
    }

    /** Taps the add cell, then the sheet's button (0 album, 1 camera), answers the permission request; returns what started. */
    private static Intent choose(AddDongtaiActivity add, int button, String permission, boolean grant) {
        ((GridView) add.findViewById(R.id.photo_list)).performItemClick(null, 0, 0);
        // The sheet is a dialog that appears asynchronously, so it is polled rather than read at
        // once.
        Screens.await("sheet", () -> sheet() != null);
        ((ViewGroup) sheet().getChildAt(0)).getChildAt(button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // Drops anything the permission request itself queued, so the returned intent is only what
        // the activity starts after the answer.
        shadowOf(add).clearNextStartedActivities();
        if (grant) {
            // Granting on the application too makes the activity's later permission checks agree
            // with the result delivered below.
            shadowOf(add.getApplication()).grantPermissions(permission);
        }
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return shadowOf(add).getNextStartedActivity();
    }

    /** The showing ActionSheet's content, or null. */
    private static ViewGroup sheet() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Tip dialogs are AlertDialogs, so they are excluded; only a showing dialog of another
        // type counts as the sheet.
        boolean shown = dialog != null && dialog.isShowing() && !(dialog instanceof android.support.v7.app.AlertDialog);
        return shown ? (ViewGroup) dialog.findViewById(android.R.id.content) : null;
    }

    private static String tip() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is a showing AlertDialog.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> uploads() {
        // Sorted so that positions stay stable between calls; after a removal, get(0) is the only
        // key left.
        return Backend.objects.keySet().stream().filter(k -> k.startsWith("Data/dongtai/")).sorted().collect(Collectors.toList());
    }

    private static void jpeg(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 40x30 bitmap compressed to JPEG gives a file that actually decodes, which an empty
            // file would not.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
