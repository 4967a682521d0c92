/*
 * Shows a bare screen whose only content is a text view holding the help guide title string; it
 * reads no extras.
 */
package com.talletro.icam.view.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talletro.icam.R;

/**
 * Help, opened from the main screen's side menu. It shows its title.
 */
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.help_guide);
		setContentView(title);
	}
}
