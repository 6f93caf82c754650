/*
 * Holds a static handle to the activity-backed RUM object, which is published by initialize()
 * rather than by the constructor, and loads the native library.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

public class RUM {
	static{
		System.loadLibrary("Game");
	}

	public static RUM instance = null;
	private Activity mActivity = null;

	public RUM(Activity activity){
		mActivity = activity;
	}
	
	public void initialize() {
		instance = this;
	}

	public static RUM getInstance(){
		// Until initialize() has run, this logs an error and returns null.
		if (instance == null) {
			Log.e("Messiah RUM", "instance is null");
		}
		return instance;
	}
}
