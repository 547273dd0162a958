/*
 * An Activity subclass with no members, inheriting all its behaviour.
 */
package com.melterio.app;

import android.app.Activity;

public class MelterioIntro extends Activity {
}
