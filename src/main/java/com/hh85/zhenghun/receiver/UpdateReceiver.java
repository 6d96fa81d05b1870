package com.hh85.zhenghun.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.hh85.zhenghun.R;
import com.hh85.zhenghun.data.UpdateInformation;

/**
 * Answers "update_notice_action" once UpdateInformation holds the server's version: a newer
 * version shows the update dialog (立即更新 downloads updateurl into Download/downloadDir; lastForce 1
 * leaves no way to close it otherwise). With nothing newer it tells "已经是最新版本" only when
 * made with true. The dialog gets the app's theme: a host may hand in the registering activity's
 * base context rather than the activity.
 */
public class UpdateReceiver extends BroadcastReceiver {
    private boolean isToast;

    public UpdateReceiver(boolean isToast) {
        this.isToast = isToast;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (UpdateInformation.serverVersion > UpdateInformation.localVersion) {
            boolean force = UpdateInformation.lastForce == 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme))
                    .setTitle("发现新版本")
                    .setMessage(UpdateInformation.upgradeinfo)
                    .setCancelable(!force)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(context);
                        }
                    });
            if (!force) {
                builder.setNegativeButton("以后再说", null);
            }
            builder.show();
        } else if (isToast) {
            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void download(Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UpdateInformation.updateurl));
        // Download/<downloadDir>/<appname>.apk: newer systems accept only the standard public folders.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                UpdateInformation.downloadDir + "/" + UpdateInformation.appname + ".apk");
        request.setTitle(UpdateInformation.appname);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
    }
}
