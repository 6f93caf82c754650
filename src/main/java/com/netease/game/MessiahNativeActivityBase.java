package com.netease.game;

import android.app.Activity;

/**
 * Base of the game activity. The engine attaches its own native surface to this window; the Java
 * side adds the modules and lifecycle forwards in MessiahNativeActivity.
 */
public class MessiahNativeActivityBase extends Activity
{
}
