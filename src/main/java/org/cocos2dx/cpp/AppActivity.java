package org.cocos2dx.cpp;

import android.app.Activity;

/**
 * The game's launcher activity, which a notification's tap opens. The cocos2d-x engine that fills
 * its screen is not part of these sources and is not rebuilt here.
 */
public class AppActivity extends Activity {
}
