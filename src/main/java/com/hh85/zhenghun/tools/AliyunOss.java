/*
 * Uploads a local file to one OSS bucket under an object key, and deletes objects from that bucket
 * by key. The constructor builds the client once from the endpoint it is given and an access key
 * pair read from string resources. Upload and delete then share that client and bucket. Each call
 * queues an asynchronous request and returns before it finishes. The callbacks log the outcome,
 * and the three-argument upload also runs the Runnable it was given, but only after the object is
 * stored successfully.
 */
package com.hh85.zhenghun.tools;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.hh85.zhenghun.R;

/**
 * Uploads and deletes objects in the app's OSS bucket. Both calls return at once and run on the
 * SDK's own threads; the outcome is logged, and an upload may also be given a Runnable that runs
 * on the SDK's thread once the object is stored.
 */
public class AliyunOss {
    /**
     * Created once in the constructor; every request this object makes goes through this client.
     */
    private OSS oss;
    /**
     * Read from resources once, so uploads and deletes always target the same bucket.
     */
    private String bucket;

    public AliyunOss(Context context, String endpoint) {
        bucket = context.getString(R.string.oss_bucket);
        // getApplicationContext() gives the client the app-wide context rather than the context
        // passed in, which may be an activity.
        oss = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret)));
    }

    /**
     * Passing null as the Runnable means a successful upload is only logged; the caller learns
     * nothing about the outcome.
     */
    public void upfile(String objectKey, String localPath) {
        upfile(objectKey, localPath, null);
    }

    public void upfile(String objectKey, String localPath, final Runnable stored) {
        oss.asyncPutObject(new PutObjectRequest(bucket, objectKey, localPath),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.i("OSS", "上传成功 " + request.getObjectKey());
                        // This null check is what lets the two-argument overload reuse this
                        // callback.
                        if (stored != null) {
                            stored.run();
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // The SDK reports either a local client error or a server-side error;
                        // whichever is non-null is attached, so the logged stack trace shows which
                        // side failed.
                        Log.e("OSS", "上传失败 " + request.getObjectKey(), clientException != null ? clientException : serviceException);
                    }
                });
    }

    /**
     * The caller gets no result from a delete; its outcome appears only in the log under the OSS
     * tag.
     */
    public void deleteFile(String objectKey) {
        oss.asyncDeleteObject(new DeleteObjectRequest(bucket, objectKey),
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        Log.i("OSS", "删除成功 " + request.getObjectKey());
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        Log.e("OSS", "删除失败 " + request.getObjectKey(), clientException != null ? clientException : serviceException);
                    }
                });
    }
}
