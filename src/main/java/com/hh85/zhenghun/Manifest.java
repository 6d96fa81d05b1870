/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.hh85.zhenghun;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.hh85.zhenghun.permission.JPUSH_MESSAGE";
	}
}
