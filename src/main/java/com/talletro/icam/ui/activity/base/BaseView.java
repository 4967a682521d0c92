/*
 * Empty base type whose constructor takes an Activity but keeps nothing.
 */
package com.talletro.icam.ui.activity.base;

import android.app.Activity;

public class BaseView {
    public BaseView(Activity c){}
}
