/*
 * Mutable holder pairing a label with an integer id, plus a selected flag; adapters pass the id to
 * SportIconHelper.getIconById to pick an icon.
 */
package me.dorrorix.util.adapter;

public class IconTextContainer {
  private int mIconId;
  private String mText;
  private boolean selected = false;

  public IconTextContainer(String text, int id) {
    mText = text;
    mIconId = id;
  }

  /**
   * Returns the same value as getId.
   */
  public int getIconPath() {
    return mIconId;
  }

  public String getText() {
    return mText;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setText(String text) {
    this.mText = text;
  }

  public void setIconId(int iconId) {
    this.mIconId = iconId;
  }

  public int getId() {
    return mIconId;
  }

}
