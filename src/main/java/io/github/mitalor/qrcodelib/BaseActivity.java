package io.github.mitalor.qrcodelib;

import android.app.Activity;

/**
 * Base of the app's screens. Nothing beyond Activity's own members is used.
 */
public class BaseActivity extends Activity {
}
