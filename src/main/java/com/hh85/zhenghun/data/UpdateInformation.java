/*
 * Holds process-wide mutable static values: version numbers and flags, an info text, a URL, a
 * download folder name and display names, each with a default.
 */
package com.hh85.zhenghun.data;

public class UpdateInformation {
    public static int serverVersion = 1;
    public static int serverFlag = 0;
    public static String upgradeinfo = "";
    public static String updateurl = "";
    public static int localVersion = 1;
    public static String versionName = "本地版本名";
    public static String downloadDir = "zhenghun";
    public static String appname = "app名字";
    public static int lastForce = 0;
}
