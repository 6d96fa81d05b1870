/*
 * Wraps the runtime-permission round trip so each subclass only supplies a request code and
 * overrides the hook it cares about.
 */
package com.hh85.zhenghun;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that asks for runtime permissions. The answer to getPermissions(permission, code)
 * arrives as permissionSuccess(code) or permissionError(code), which subclasses override.
 */
public class BaseActivity extends AppCompatActivity {

    public boolean checkPermissions(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void getPermissions(String permission, int code) {
        // Always requests a single permission, so only grantResults[0] matters in the callback
        // below.
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted, is
        // routed to permissionError like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionSuccess(requestCode);
        } else {
            permissionError(requestCode);
        }
    }

    /**
     * The default hooks do nothing, so a subclass that ignores one outcome does not need to
     * override it.
     */
    protected void permissionSuccess(int code) {
    }

    protected void permissionError(int code) {
    }
}
