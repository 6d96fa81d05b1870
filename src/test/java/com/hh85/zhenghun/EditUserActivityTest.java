/*
 * Drives the profile editor through the real screens under Robolectric. open logs a user in, goes
 * from MainActivity's fourth bottom tab to EditUserActivity and waits for the profile to load. The
 * helpers act as a finger: sheet taps an action-sheet button, enter types into the latest input
 * dialog, and image puts a JPEG on disk where a gallery or camera would leave one. Saves land in
 * the backend after the taps, so the tests poll the JSONObject that Backend.user returns until a
 * value appears, and awaitAvatar does the same for an uploaded avatar.
 */
package com.hh85.zhenghun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hh85.zhenghun.activity.EditUserActivity;
import com.hh85.zhenghun.activity.NicknameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J12: the profile editor, opened from 我的 → 编辑资料. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditUserActivityTest {
    /**
     * Returns the editor for user uid only once its fields show that user's data.
     */
    private static EditUserActivity open(String uid) {
        Screens.login(uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        // Runs the work that selectTab(3) posted to the main looper, so the tab's views, user_edit
        // among them, exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_edit).performClick();
        EditUserActivity edit = Screens.next(main, EditUserActivity.class);
        // Waiting for the username shows the profile request has answered, so later reads of the
        // screen see loaded values rather than empty ones.
        Screens.awaitText(edit, Backend.user(uid).optString("username"));
        return edit;
    }

    /**
     * Taps the action-sheet entry whose text equals button; if no entry matches, nothing is
     * tapped.
     */
    private static void sheet(EditUserActivity edit, String button) {
        // The sheet is a DialogFragment added through a transaction, so the looper must run before
        // findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("actionSheet");
        // The buttons are the children of the first view inside the dialog's content frame; each
        // child is cast to TextView, so any other kind of child would throw.
        ViewGroup panel = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (((TextView) panel.getChildAt(i)).getText().equals(button)) {
                panel.getChildAt(i).performClick();
            }
        }
        // Lets the work posted by the click (dismissing the sheet, starting a pick or a request)
        // run before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text into the single EditText inside the latest AlertDialog's custom frame and
     * confirms with the positive button.
     */
    private static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Writes a 1200×900 JPEG at quality 90 to file, creating its parent folders first, since the
     * media row or camera Uri may point into a folder that does not exist yet.
     */
    private static void image(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Waits until set_avatar has named an OSS key and the file is stored under it. */
    private static void awaitAvatar(JSONObject user) {
        Screens.await("avatar uploaded", () -> {
            String url = user.optString("avatar");
            return url.contains("Data/avatar/") && Backend.objects.containsKey(url.substring(url.indexOf("Data/avatar/")));
        });
    }

    @Test
    public void j12_editProfileSavesEachField() throws Exception {
        EditUserActivity edit = open("2");
        JSONObject user = Backend.user("2");
        assertTrue(Screens.texts(edit).containsAll(Arrays.asList("李娜", "2000", "女", "硕士", "8000", "26")));
        // With read access already granted, 从相册上传 goes straight to the picker instead of asking
        // first.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.set_avatar).performClick();
        sheet(edit, "从相册上传");
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media provider assigns the row a file path; querying DATA reads that path back so
        // the JPEG can be written where the app will open the Uri.
        Uri photo = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = edit.getContentResolver().query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File original = new File(row.getString(0));
        image(original);
        // These bytes are compared after the upload to show that preparing the avatar did not
        // overwrite the picked gallery file.
        byte[] picked = Files.readAllBytes(original.toPath());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        awaitAvatar(user);
        assertArrayEquals("the gallery photo stays as it was", picked, Files.readAllBytes(original.toPath()));

        edit.findViewById(R.id.set_nickname).performClick();
        NicknameActivity nick = Screens.next(edit, NicknameActivity.class);
        EditText name = (EditText) nick.findViewById(R.id.nickname_val);
        assertEquals("李娜", name.getText().toString());
        name.setText("娜娜");
        nick.findViewById(R.id.nickname_save).performClick();
        Screens.await("nickname saved", nick::isFinishing);
        ShadowActivity shadowNick = shadowOf(nick);
        // The result NicknameActivity set is handed to the editor by hand, together with the
        // intent that started it.
        shadowOf(edit).receiveResult(nick.getIntent(), shadowNick.getResultCode(), shadowNick.getResultIntent());

        edit.findViewById(R.id.set_gender).performClick();
        sheet(edit, "男");
        edit.findViewById(R.id.set_shouru).performClick();
        enter("9000");
        edit.findViewById(R.id.set_xueli).performClick();
        // Education item 5 is expected to save as 博士, as the wait below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        edit.findViewById(R.id.set_nianling).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 10, 10);
        // Gender 男 is stored as "1". The four fields are awaited together, so it does not matter
        // in which order their saves land.
        Screens.await("fields saved", () -> user.optString("nianling").equals("28") && user.optString("xueli").equals("博士")
                && user.optString("shouru").equals("9000") && user.optString("gender").equals("1"));
        // The nickname was already saved by NicknameActivity itself, so it is checked directly
        // without waiting.
        assertEquals("娜娜", user.optString("nickname"));
        assertTrue(Screens.texts(edit).containsAll(Arrays.asList("娜娜", "男", "9000", "博士", "28岁")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** Camera avatar: a refused permission shows the tip, a granted one takes and uploads; one-char input is ignored. */
    @Test
    public void cameraAvatarAfterPermissionAndShortInputIgnored() throws Exception {
        EditUserActivity edit = open("3");
        JSONObject user = Backend.user("3");
        edit.findViewById(R.id.set_avatar).performClick();
        sheet(edit, "拍照上传");
        // Choosing 拍照上传 without camera permission asks for it first, and this captures the request
        // so its code can be answered below.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Drains any intent already recorded, so the assertNull after the denial sees only what
        // the denial itself started.
        shadowOf(edit).getNextStartedActivity();
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(tip.getText().toString().startsWith("摄像头权限被禁止"));
        assertNull(shadowOf(edit).getNextStartedActivity());
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT; Device.FileMediaScan makes that a
        // file Uri whose path can be written to directly.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // No data Intent is needed, because the app reads the photo from the output file it chose.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        awaitAvatar(user);

        edit.findViewById(R.id.set_tizhong).performClick();
        // A single character is ignored: the weight keeps its old value, 52, both on screen and in
        // the backend.
        enter("5");
        assertTrue(Screens.texts(edit).contains("52"));
        assertEquals("52", user.optString("tizhong"));
    }
}
