/*
 * Lists the stored categories through CategoryListAdapter. When the user taps done or presses
 * back, it broadcasts HAPPY_PROCESS_ONE to start image downloading and then returns to MyActivity.
 * Both exit paths run the same three steps in order: broadcast, start MyActivity, finish.
 */
package com.main.happymorning;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

public class SelectCategory extends ListActivity {

	com.main.happymorning.Database.DatabaseHandler databaseHandler;
	
	ListView categoryListView;
	com.main.happymorning.adapters.CategoryListAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
		setContentView(R.layout.category_main);
		
		 databaseHandler = new com.main.happymorning.Database.DatabaseHandler(this);
		 categoryListView = (ListView)findViewById(android.R.id.list);
		
		 Cursor cursor = databaseHandler.get_Category();
		 // The adapter reads straight from this cursor, which is not closed here.
		 listAdapter = new com.main.happymorning.adapters.CategoryListAdapter(SelectCategory.this, cursor);
		 categoryListView.setAdapter(listAdapter);
		 Log.i(AlarmShow.ALARM_SHOW_TAG,databaseHandler.getExceptCategory());
	}
	public void doneButton(View v){
		broadcastTOImageDownloader();
		Intent nextScreen = new Intent(getApplicationContext(), MyActivity.class);
		startActivity(nextScreen);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	broadcastTOImageDownloader();
			Intent nextScreen = new Intent(getApplicationContext(), MyActivity.class);
			startActivity(nextScreen);
			finish();
	    }
	    // Back still goes on to the default handler after finish has been called.
	    return super.onKeyDown(keyCode, event);
	}
	
	public void broadcastTOImageDownloader(){
		Intent intent = new Intent();
		// Sent only by action string, so any receiver registered for HAPPY_PROCESS_ONE picks it
		// up.
		intent.setAction("HAPPY_PROCESS_ONE");
		Log.i(AlarmShow.ALARM_SHOW_TAG, "Start downloading");
		sendBroadcast(intent);
	}
	
}
