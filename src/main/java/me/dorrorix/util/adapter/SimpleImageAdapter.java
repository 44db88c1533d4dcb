/*
 * Shows an array of strings as list rows in the report row layout. Each string is handed to the
 * ImageLoader for the icon view and is also set as the date text. Rows are inflated only when no
 * recycled view is offered.
 */
package me.dorrorix.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrorix.R;
import me.dorrorix.imageloader.ImageLoader;

public class SimpleImageAdapter extends ArrayAdapter<String> {

  private final LayoutInflater inflater;
  private final String[] mItems;
  private final ImageLoader imageLoader;

  public SimpleImageAdapter(Context context, int textViewResourceId, String[] objects, ImageLoader imageLoader) {
    super(context, textViewResourceId, objects);
    mItems = objects;
    inflater = LayoutInflater.from(context);
    this.imageLoader = imageLoader;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.report_list_item, parent, false);
    }
    // The same string serves as the image source for ImageLoader and as the visible label.
    imageLoader.displayImage(getItem(position), (ImageView) convertView.findViewById(R.id.iconPlaceholder));
    ((TextView) convertView.findViewById(R.id.dateTextView)).setText(getItem(position));
    return convertView;
  }
}
