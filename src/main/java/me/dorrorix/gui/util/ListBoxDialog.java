/*
 * Uses a plain ListView of the items as the whole dialog, without CustomDialog's OK and Cancel
 * buttons. A tap stores the row's position and answers yes at once, which passes that Integer to
 * the callback and dismisses the dialog.
 */
package me.dorrorix.gui.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A list of choices; tapping one answers yes with its index (an Integer) as the result.
 */
public class ListBoxDialog extends CustomDialog {

	/**
	 * Stays -1 until a tap, which sets it before answer(true) reads it through getResult.
	 */
	private int selected = -1;

	public ListBoxDialog(Context context, IDialogCallback callback, CharSequence[] items) {
		super(context, callback);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				answer(true);
			}
		});
		setView(list);
	}

	@Override
	public Object getResult() {
		return Integer.valueOf(selected);
	}
}
