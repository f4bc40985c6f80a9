/*
 * Array adapter for dialog lists that shows each string with a drawable to the left of its text.
 * The drawable comes from the icon array at the same position, and each row is restyled with fixed
 * padding, colour and size.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class IconListAdapter extends ArrayAdapter<String> {

  private final List<Integer> icons;
  private final Context context;

  public IconListAdapter(Context context, String[] items, Integer[] icons) {
    super(context, android.R.layout.select_dialog_item, items);
    // Icons are matched to items by position, so the icon array needs at least as many entries as
    // the item array.
    this.icons = Arrays.asList(icons);
    this.context = context;
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {

    // Takes the standard select_dialog_item row from the superclass, then restyles its text1 view.
    View view = super.getView(position, convertView, parent);
    TextView textView = view.findViewById(android.R.id.text1);

    textView.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);

    Resources r = getContext().getResources();

    // 12 dp is turned into pixels for the icon gap; at a display density of 3.0 that is 36 px.
    int dimension = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        12,
        r.getDisplayMetrics()
    );


    textView.setCompoundDrawablePadding(dimension);
    textView.setTextColor(context.getResources()
        .getColor(R.color.popupTextColor));

    // The single-argument setTextSize is in sp.
    textView.setTextSize(13.0f);

    return view;

  }
}
