/*
 * Builds the global ICamGlobal instance with the application context as soon as the app process
 * starts.
 */
package com.talletro.icam;

import android.app.Application;

public class ICamApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Create and init global instance
		ICamGlobal app = ICamGlobal.createInstance();
		app.init(this.getApplicationContext());
	}
}
