/*
 * Creates the Database package's handler once, when the app process starts; initSingletons and
 * customAppMethod have empty bodies.
 */
package com.main.happymorning;

import android.app.Application;

public class HappyMorningApplication extends Application {

	com.main.happymorning.Database.DatabaseHandler databaseHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		databaseHandler = new com.main.happymorning.Database.DatabaseHandler(this);
		initSingletons();
	}

	protected void initSingletons() {
	}
	
	public void customAppMethod() {
	}
}
