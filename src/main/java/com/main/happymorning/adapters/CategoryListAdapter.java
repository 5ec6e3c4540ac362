/*
 * Shows category rows from a database cursor, each as a radio button whose checked state mirrors
 * the row's cat_selected column, on alternating background colours. A click flips that flag
 * through the database handler and then swaps in a fresh category cursor, so the list is redrawn
 * from the stored values rather than from the button's own state.
 */
package com.main.happymorning.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.main.happymorning.Database.DatabaseHandler;
import com.main.happymorning.R;

public class CategoryListAdapter extends CursorAdapter {
	Context _mContext;
	Cursor cursor;
	DatabaseHandler databaseHandler;
	private LayoutInflater mInflater;

	public CategoryListAdapter(Context context, Cursor c) {
		super(context, c);
		this.cursor = c;
		this._mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final View view = mInflater.inflate(R.layout.category_item, viewGroup, false);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearcategory);
		int resId;

		// Odd cursor positions get textColor and even ones get even_row_color; for example,
		// position 3 gives 3 % 2 == 1, so textColor.
		if (cursor.getPosition() % 2 == 1) {
			resId = R.color.textColor;
			linearLayout.setBackgroundColor(context.getResources().getColor(resId));
		} else {
			resId = R.color.even_row_color;
			linearLayout.setBackgroundColor(context.getResources().getColor(resId));
		}

		final RadioButton radioButton = (RadioButton) view.findViewById(R.id.categoryname);
		radioButton.setText(cursor.getString(cursor.getColumnIndex("cat_name")));
		// The tag holds column 0 of the row, which the click listener reads back as the id whose
		// flag it flips.
		radioButton.setTag(cursor.getString(0));
		listener(radioButton);

		//Setting the radio button with database values
		if (cursor.getInt(cursor.getColumnIndex("cat_selected")) == 1) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
	}

	public void listener(final RadioButton radioButton) {
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String radioId = (String) view.getTag();
				// Any stored value other than 1 counts as unselected, so the click sets it to 1.
				databaseHandler = new DatabaseHandler(_mContext);

				if (databaseHandler.getRadioButtonValue(radioId) == 1) {
					databaseHandler.setRadioButtonValue(radioId, 0);
					radioButton.setChecked(false);
				} else {
					databaseHandler.setRadioButtonValue(radioId, 1);
					radioButton.setChecked(true);
				}
				// changeCursor replaces the adapter's cursor and closes the old one, which
				// triggers a rebind of the visible rows.
				changeCursor(databaseHandler.get_Category());

			}
		});
	}
}
