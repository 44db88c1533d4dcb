/*
 * Callback pair that receives an object when a yes or no answer is chosen.
 */
package me.dorrorix.gui.util;

public abstract interface IDialogCallback
{
  public abstract void onSelectedYes(Object paramObject);

  public abstract void onSelectedNo(Object paramObject);
}
