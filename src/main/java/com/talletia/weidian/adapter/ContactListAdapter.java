/*
 * Backs an auto-complete dropdown with phone entries from the Contacts provider. Each row shows
 * the display name, but convertToString returns the number, so choosing a suggestion puts the
 * number into the field. runQueryOnBackgroundThread builds the filtered cursor from the typed
 * text. If a FilterQueryProvider has been set, that provider runs the query instead.
 */
package com.talletia.weidian.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

public class ContactListAdapter extends CursorAdapter implements Filterable {
	private ContentResolver resolver;
	/**
	 * bindView, newView and convertToString read these columns by index, so their order matters: 0
	 * is the id, 1 the name and 2 the number. CursorAdapter also needs the _id column to be
	 * present.
	 */
	private String[] columns = new String[] {Phone._ID,
			Phone.DISPLAY_NAME,
			Phone.NUMBER
			};
	
	public ContactListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.resolver = context.getContentResolver();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView)view;
		tv.setText(cursor.getString(1));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with the parent but attachToRoot false gives the row the dropdown's layout
		// params without adding it to the parent.
		final TextView view = (TextView) inflater.inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false);
		view.setText(cursor.getString(1));
		return view;
	}

	/**
	 * 通过cursor获取number
	 */
	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(2);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		FilterQueryProvider filter = getFilterQueryProvider();
		if (filter != null) {
			cursor = filter.runQuery(constraint);
		}else if(!TextUtils.isEmpty(constraint)){
			
			Uri uri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
		            Uri.encode("+86"+constraint.toString()));
			cursor = resolver.query(
					uri, 
					columns, 
					null, 
					null, 
					null);
			Log.d("fish", "cursor count: " + cursor.getCount());
			// This pass only logs. CursorAdapter moves the cursor to each row's position before
			// binding, so running to the end here does not change what is shown.
			while (cursor.moveToNext()) {
				int columnCount = cursor.getColumnCount();
				Log.d("fish", "cursor columnNames: " + cursor.getColumnNames());
				Log.d("fish", "cursor columnCount: " + columnCount);
				Log.d("fish", "cursor: number = "
						+ cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
				
			}
		}

		return cursor;
	}

}
