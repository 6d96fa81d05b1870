package com.hh85.zhenghun.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saved values (login, location), the tip dialog, and image scaling and saving.
 */
public class AppTools {
    private Context context;
    private SharedPreferences sp;

    public AppTools(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("zhenghun", Context.MODE_PRIVATE);
    }

    /**
     * Logged in when a uid is saved.
     */
    public boolean checkLogin() {
        return !getSharedVal("uid").isEmpty();
    }

    public String getSharedVal(String key) {
        return sp.getString(key, "");
    }

    public void setSharedVal(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * A dialog needs an activity window: a context that is not an activity (getBaseContext())
     * falls back to the activity this AppTools was made with, else the message is toasted.
     */
    public void tipDialog(Context c, String title, String msg) {
        if (!(c instanceof Activity)) {
            c = context;
        }
        if (c instanceof Activity) {
            new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
        } else {
            Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the image scaled down to about 480x800.
     */
    public Bitmap getimage(String path) {
        return compressBySize(path, 480, 800);
    }

    /**
     * Decodes the image sampled down (inSampleSize) to about width x height.
     */
    public Bitmap compressBySize(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int scale = Math.max((int) Math.ceil(opts.outWidth / (float) width), (int) Math.ceil(opts.outHeight / (float) height));
        opts.inSampleSize = Math.max(scale, 1);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Writes the bitmap as JPEG to path, making its folder if needed.
     */
    public void saveFile(Bitmap bitmap, String path) throws Exception {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
