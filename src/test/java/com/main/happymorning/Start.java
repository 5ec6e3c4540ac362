package com.main.happymorning;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as the launcher does, with the server stand-in up, and prints what the screen
 * shows. Not part of the test run: mvn -q test -Dtest=Start (see README).
 */
public class Start extends AppTestBase {

	@Test
	public void printScreen() {
		MyActivity activity = launch();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getName() + ")");
		System.out.println("registered with the server: " + server.registered + ", images stored: "
				+ db.getNotDownlodedImages().getCount() + " waiting, image for the next alarm: " + db.getNewImageLocation());
		System.out.println("alarms: " + list.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			print(list.getExpandableListAdapter().getGroupView(i, false, null, list), "  ");
		print(activity.findViewById(R.id.add_more), "");
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + "[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
