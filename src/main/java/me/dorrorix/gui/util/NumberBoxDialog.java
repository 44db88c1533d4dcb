/*
 * Dialog with a numeric text field whose result is the entered text parsed as a Double.
 */
package me.dorrorix.gui.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import me.dorrorix.R;

public class NumberBoxDialog extends CustomDialog {
  /**
   * The context must be an Activity whose layout holds a view with id layout_root, since it is
   * cast and searched for that view.
   */
  public NumberBoxDialog(Context context, IDialogCallback callbackObject)
  {
    super(context, callbackObject);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    inflater.inflate(R.layout.number_box_dialog, (ViewGroup)((Activity)context).findViewById(R.id.layout_root));

    super.createDialog(R.layout.number_box_dialog, ((Activity)context).findViewById(R.id.layout_root));
  }

  @Override
  public Object getResult()
  {
    EditText field = (EditText)this.layout.findViewById(R.id.editText1);
    String result = field.getText().toString();
    // Double.parseDouble trims surrounding whitespace and throws NumberFormatException for empty
    // or non-numeric text.
    return Double.valueOf(Double.parseDouble(result));
  }

  @Override
  protected void answer(boolean yes)
  {
    // OK on an empty field, or one that is not a number, stores nothing, as Cancel does.
    try {
      super.answer(yes);
    } catch (NumberFormatException e) {
      super.answer(false);
    }
  }
}
