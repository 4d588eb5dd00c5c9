/*
 * Starts the app-open ad manager once per process, before any activity is created.
 */
package com.torberex.camscreenrecorderforgame;

import android.app.Application;

/**
 * Creates the AppOpenManager, which shows the app-open ad whenever the app comes to the foreground.
 */
public class COM_TORBEREX_Application extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		new AppOpenManager(this);
	}
}
