package com.talletro.icam.view.base;

import android.app.Activity;

/**
 * Base of the plain lock and test screens, which need no more than Activity: they reach the
 * account through ICamGlobal and send no server requests of their own.
 */
public class BaseActivity extends Activity {
}
