/*
 * Robolectric tests for recording and publishing a video from the 我的 tab. mine logs in as uid 1,
 * opens MainActivity, selects bottom tab 3 and idles the main looper, so the tab's views exist
 * before they are clicked. The first test prepares a recorded file and a frame for it, follows the
 * camera intent into AddVideoActivity and checks the length toast and the upload-in-progress
 * toast. It then publishes and checks the Backend record and the stored objects. The second test
 * checks that the camera permission is requested first and that a cancelled recording opens
 * nothing.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.AddVideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J18: 发布视频 records through the camera app, uploads the video and its cover, posts video/add. */
@RunWith(RobolectricTestRunner.class)
public class AddVideoActivityTest {
    static MainActivity mine() {
        Screens.login("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void j18_recordUploadAndPublishVideo() throws Exception {
        MainActivity main = mine();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        // These bytes are compared with the stored video object at the end.
        byte[] bytes = "recorded video".getBytes("UTF-8");
        Files.write(video.toPath(), bytes);
        // Registers a 64x48 frame at time 1 for this path; the cover is taken from it, which is
        // why the record ends up with width 64 and height 48.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Granted beforehand, so clicking the video button goes straight to the camera intent
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.user_video).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        AddVideoActivity a;
        // While the lock is held, neither upload can finish, so the second publish click is
        // certain to get the still-uploading toast.
        synchronized (Backend.class) { // the stand-in stores no upload meanwhile
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            a = Screens.next(main, AddVideoActivity.class);
            EditText info = (EditText) a.findViewById(R.id.video_info);
            // Three characters, below the four-character minimum.
            info.setText("三个字");
            a.findViewById(R.id.video_publish).performClick();
            assertEquals("视频介绍不少于4个字符", ShadowToast.getTextOfLatestToast());
            info.setText("西湖散步");
            a.findViewById(R.id.video_publish).performClick();
            assertEquals("视频上传中请稍后", ShadowToast.getTextOfLatestToast());
        }
        // Each poll clears the toasts and clicks publish again; the first click that shows no
        // toast is the one that went through, after both uploads were done.
        Screens.await("uploads stored", () -> {
            ShadowToast.reset();
            a.findViewById(R.id.video_publish).performClick();
            return ShadowToast.shownToastCount() == 0;
        });
        Screens.await("published", a::isFinishing);
        assertEquals("发布成功 等待审核！", ShadowToast.getTextOfLatestToast());
        JSONObject v = Backend.list("videos").getJSONObject(0);
        assertEquals("1 西湖散步 64 48", v.getString("uid") + " " + v.getString("info") + " "
                + v.getString("videowidth") + " " + v.getString("videoheight"));
        // The record holds full URLs; removing everything up to ".com/" leaves the object keys
        // used in Backend.objects.
        String key = v.getString("video").replaceFirst(".*\\.com/", ""), cover = v.getString("cover").replaceFirst(".*\\.com/", "");
        Screens.await("uploads", () -> Backend.objects.containsKey(key) && Backend.objects.containsKey(cover));
        // The uploaded video must match the recorded file byte for byte.
        assertArrayEquals(bytes, Backend.objects.get(key));
    }

    @Test
    public void cameraAskedFirstAndCancelledRecordingOpensNothing() {
        MainActivity main = mine();
        main.findViewById(R.id.user_video).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity whose action ends in
        // REQUEST_PERMISSIONS; it has to be read off here before the camera intent can be reached.
        assertTrue(shadowOf(main).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // A cancelled recording must not open AddVideoActivity or any other screen.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
