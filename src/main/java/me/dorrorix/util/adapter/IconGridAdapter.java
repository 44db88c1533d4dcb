/*
 * Adapts a list of IconTextContainer items into grid cells that show a label and a sport icon. The
 * one cell whose position equals the stored selected index gets a highlight background. Callers
 * set that index through setSelectedItem and read the chosen item back through getSelected or
 * getSelectedItem. getView consults the same index each time it binds a cell, so the highlight
 * follows the index whenever the grid redraws.
 */
package me.dorrorix.util.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.dorrorix.R;
import me.dorrorix.util.SportIconHelper;

public class IconGridAdapter extends ArrayAdapter<IconTextContainer> {
  /**
   * Index of the highlighted cell; -1 means none is highlighted.
   */
  private int mSelectedItem = -1;
  private View mPreviousSelected = null;
  private final int mTextViewResourceId;
  private final LayoutInflater mLayoutInflater;
  private List<IconTextContainer> listItems;
  private Context mContext;

  public IconGridAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    mLayoutInflater = LayoutInflater.from(context);
    mTextViewResourceId = textViewResourceId;
  }

  public IconGridAdapter(Context context, int textViewResourceId, List<IconTextContainer> icons) {
    super(context, textViewResourceId, icons);

    mLayoutInflater = LayoutInflater.from(context);
    mTextViewResourceId = textViewResourceId;
    this.mContext = context;
    this.listItems = icons;
  }

  public void setSelectedItem(int pos) {
    mSelectedItem = pos;
  }

  public void setSelectedItem(int pos, View view) {
    mSelectedItem = pos;
    mPreviousSelected = view;
  }

  /**
   * Needs the list-taking constructor and a valid selected index first, because with the initial
   * -1 the List.get call throws.
   */
  public int getSelected() {
    return listItems.get(mSelectedItem).getId();
  }

  public IconTextContainer getSelectedItem() {
    return listItems.get(mSelectedItem);
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = mLayoutInflater.inflate(mTextViewResourceId, null);
    }

    if (mPreviousSelected == null) {
      // The first view bound becomes the remembered previous view unless setSelectedItem(int,
      // View) already supplied one.
      mPreviousSelected = convertView;
    }
    TextView label = (TextView) convertView.findViewById(R.id.text1);

    label.setText(getItem(position).getText());

    // Both branches set the background because cells are recycled: clearing it with resource 0
    // stops an earlier highlight from showing on another position.
    if (mSelectedItem == position) {
      ((RelativeLayout) convertView.findViewById(R.id.iconBackground)).setBackgroundResource(R.drawable.icon_background);
      ((ImageView) convertView.findViewById(R.id.iconPlaceholder)).setImageResource(SportIconHelper.getIconById(getItem(position).getIconPath()));
    } else {
      ((ImageView) convertView.findViewById(R.id.iconPlaceholder)).setImageResource(SportIconHelper.getIconById(getItem(position).getIconPath()));
      ((RelativeLayout) convertView.findViewById(R.id.iconBackground)).setBackgroundResource(0);
    }

    return convertView;
  }

  /**
   * Stacks the background under the drawable, since LayerDrawable draws index 0 first; the
   * resources come from mContext, which only the list-taking constructor sets.
   */
  private Drawable mergeDrawableLayers(int drawable, int background) {
    Drawable drawables[] = new Drawable[2];
    drawables[0] = mContext.getResources().getDrawable(background);
    drawables[1] = mContext.getResources().getDrawable(drawable);
    LayerDrawable layerDrawable = new LayerDrawable(drawables);
    return layerDrawable;
  }


}
