/*
 * Binds category rows from a cursor to radio buttons with alternating row colours. Each button's
 * checked state comes from the "cat_selected" column and its tag holds the column-0 id. A click
 * flips the stored selection through DatabaseHandler and swaps in a fresh get_Category cursor, so
 * every row rebinds from the database.
 */
package com.main.happymorning;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class CategoryListAdapter extends CursorAdapter {

	Cursor cursor;
    private LayoutInflater mInflater;
    DatabaseHandler databaseHandler;
    Context _mContext;

    public CategoryListAdapter(Context context, Cursor c) {
        super(context, c);
        cursor = c;
        _mContext = context; 
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = mInflater.inflate(R.layout.category_item, viewGroup, false);
        
        return view;
    }

	@Override
    public void bindView(View view, Context context, Cursor cursor) {
   
    	// Row color
        LinearLayout layout=(LinearLayout) view.findViewById(R.id.linearcategory);
        // Position 0 counts as even, so rows alternate starting with even_row_color.
        if(cursor.getPosition()%2==1)
        {
       	 layout.setBackgroundColor(context.getResources().getColor(R.color.textColor));
       	 
        }
        else
        {
       	 layout.setBackgroundColor(context.getResources().getColor(R.color.even_row_color));
       	
        }
       
        RadioButton radioButton = (RadioButton)view.findViewById(R.id.categoryname);
        radioButton.setText(cursor.getString(cursor.getColumnIndex("cat_name")));
        radioButton.setTag(cursor.getString(0));//getting category id from columnindex 0
        // Rows are recycled, so each bind sets a new click listener that replaces the one left
        // from the previous row.
        listener(radioButton);
        // Any value other than 1 shows the button unchecked.
        if(cursor.getInt(cursor.getColumnIndex("cat_selected"))==1){
        	 radioButton.setChecked(true);
        }		
		else{
			radioButton.setChecked(false);
		}

    }

    public void listener(RadioButton radioButton) {

         radioButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Reads the id stored by bindView, which is how the click finds its database row.
				String cat_id= (String) v.getTag();
				databaseHandler = new DatabaseHandler(_mContext);
				
				int name = databaseHandler.getRadioButtonValue(cat_id);
				
				// toggling the stored selection of the category
				if(name == 1){
					
					databaseHandler.setRadioButtonValue(cat_id, 0);
					// The button is updated right away; the rebind after changeCursor then shows
					// the same state read from the database.
					radioButton.setChecked(false);

				}else{
					
					databaseHandler.setRadioButtonValue(cat_id, 1);
					radioButton.setChecked(true);

				}
				// changeCursor closes the previous cursor; the cursor field keeps the
				// constructor's cursor.
				changeCursor(databaseHandler.get_Category());
				
			}
		});	
       
       
    }


}
