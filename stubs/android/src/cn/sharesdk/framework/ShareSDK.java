package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point: a small replacement written from the app's callers. The
 * system share sheet needs no set-up, so initSDK does nothing.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
