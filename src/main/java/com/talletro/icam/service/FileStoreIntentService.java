/*
 * A bound service whose binder hands clients the service instance itself, so they can read and
 * write its public saved flag, handler and device id directly. saved is reset to false whenever
 * startService is called on this instance.
 */
package com.talletro.icam.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class FileStoreIntentService extends Service {

	public boolean saved = false;
	/**
	 * Handler created when the service is bound.
	 */
	public Handler handler;
	private String did;
	public FileStoreIntentService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	
	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	@Override
	public IBinder onBind(Intent intent) {
		 // Each bind replaces handler with a new one tied to the thread running onBind.
		 handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            };
        };
		return new  FileStoreBinder();
	}
	
	

	@Override
	public ComponentName startService(Intent service) {
		saved = false;
		return super.startService(service);
		
	}
	/**
	 * The binder class.
	 * 
	 */
	public class FileStoreBinder extends Binder {
		public FileStoreIntentService getService(){
			return FileStoreIntentService.this;
		}
	}
}
