/*
 * Stand-in for Unity's player activity, which would show the game: a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
