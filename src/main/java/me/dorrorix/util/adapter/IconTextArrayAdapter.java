/*
 * Adapts IconTextContainer items for a spinner-style widget. getView binds the closed view with a
 * label and sport icon from one layout. getDropDownView binds each drop-down row from a second
 * layout and checks the CheckedTextView of the row whose position equals the index given to
 * setSelectedItem. That index is kept apart from the widget's own selection, so callers keep the
 * two in step themselves.
 */
package me.dorrorix.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.dorrorix.R;
import me.dorrorix.util.SportIconHelper;

public class IconTextArrayAdapter extends ArrayAdapter<IconTextContainer> {
  private int mSelectedItem = -1;
  /**
   * Drop-down layout id; only the four-argument constructor sets it, so getDropDownView relies on
   * that constructor.
   */
  private int mDropDownViewIf;
  private final int mTextViewResourceId;
  private final LayoutInflater mLayoutInflater;
  private List<IconTextContainer> mItems;

  public IconTextArrayAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    mLayoutInflater = LayoutInflater.from(context);
    mTextViewResourceId = textViewResourceId;

  }

  public IconTextArrayAdapter(Context context, int textViewResourceId,
      int dropDownViewResourceId, List<IconTextContainer> objects) {
    super(context, textViewResourceId, objects);
    mLayoutInflater = LayoutInflater.from(context);
    mTextViewResourceId = textViewResourceId;
    mDropDownViewIf = dropDownViewResourceId;
    mItems = objects;
    // Also registers the layout with ArrayAdapter, although getDropDownView here inflates it
    // directly.
    setDropDownViewResource(dropDownViewResourceId);
  }

  public IconTextArrayAdapter(Context context, int textViewResourceId, List<IconTextContainer> objects) {
    super(context, textViewResourceId, objects);

    mLayoutInflater = LayoutInflater.from(context);
    mTextViewResourceId = textViewResourceId;
    mItems = objects;

  }

  public void setSelectedItem(int pos) {
    mSelectedItem = pos;
  }

  /**
   * Returns the id of the item at the stored index. The list comes only from the list-taking
   * constructors and the index starts at -1, so a valid position must be set first.
   */
  public int getSelected() {
    return mItems.get(mSelectedItem).getId();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(mTextViewResourceId, null);
    }

    ((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getText());
    ((ImageView) convertView.findViewById(R.id.iconPlaceholder)).setImageResource(SportIconHelper.getIconById(getItem(position).getIconPath()));

    return convertView;
  }

  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(mDropDownViewIf, null);
    }

    ((CheckedTextView) convertView.findViewById(R.id.text1)).setText(getItem(position).getText());
    ((ImageView) convertView.findViewById(R.id.image1)).setImageResource(SportIconHelper.getIconById(getItem(position).getIconPath()));

    // Checked state is set in both branches because recycled rows keep the state from their last
    // position.
    if (position == mSelectedItem) {
      ((CheckedTextView) convertView.findViewById(R.id.text1)).setChecked(true);
    } else {
      ((CheckedTextView) convertView.findViewById(R.id.text1)).setChecked(false);
    }

    return convertView;
  }

}
