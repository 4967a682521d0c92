/*
 * Shows one local image from the "picPath" extra, with its file name as the title. The back button
 * closes the screen and the title-bar operator is hidden.
 */
package com.talletro.icam.view.device.play;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletro.icam.R;

import java.io.File;

public class PictureShowActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_show);
		String picPath = getIntent().getStringExtra("picPath");
		
		ImageView iv_show = (ImageView) findViewById(R.id.iv_show);
		ImageLoader.getInstance().displayImage("file://"+picPath, iv_show);
		
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		// getName keeps only the last path segment, so "/a/b/c.jpg" shows as "c.jpg".
		titlebar_title.setText(new File(picPath).getName());
		
		findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.titlebar_operator).setVisibility(View.INVISIBLE);
	}
}
