/*
 * An activity that only forwards onCreate to its base class and overrides setViewContent and
 * onClick with empty bodies.
 */
package com.talletro.icam.view.test;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.talletro.icam.view.base.BaseFragmentActivity;

//测试回放
public class TestVideoPlayback extends BaseFragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setViewContent() {
	}

	@Override
	public void onClick(View v) {
	}

}
