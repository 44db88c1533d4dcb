/*
 * Shows a list of two-string items, putting getItem1 into android.R.id.text1 and getItem2 into
 * android.R.id.text2 of each row. The row layout is android.R.layout.simple_list_item_2 unless
 * another is given, and it must contain both ids.
 */
package me.dorrorix.tracking.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TwoLineArrayAdapter extends ArrayAdapter<ITwoLineArrayAdapterItem> {

	private final LayoutInflater	mLayoutInflater;
	private final int				mTextViewResourceId;

	public TwoLineArrayAdapter(Context context) {
		this(context, android.R.layout.simple_list_item_2);
	}

	public TwoLineArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		mLayoutInflater = LayoutInflater.from(context);
		mTextViewResourceId = textViewResourceId;
	}

	/**
	 * The list passed here backs the adapter, and it holds the same layout id as the other
	 * constructors.
	 */
	public TwoLineArrayAdapter(Context context, int textViewResourceId, List<ITwoLineArrayAdapterItem> items) {
		super(context, textViewResourceId, items);

		mLayoutInflater = LayoutInflater.from(context);
		mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only when none is offered is a new one inflated from the
		// stored layout.
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(mTextViewResourceId, null);
		}

		final TextView textView1 = (TextView) convertView.findViewById(android.R.id.text1);
		textView1.setText(getItem(position).getItem1());

		final TextView textView2 = (TextView) convertView.findViewById(android.R.id.text2);
		textView2.setText(getItem(position).getItem2());
		return convertView;
	}

}
