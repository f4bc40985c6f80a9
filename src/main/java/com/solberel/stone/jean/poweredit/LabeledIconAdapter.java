/*
 * Fills list rows from parallel arrays, showing the label and icon resource at each position.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class LabeledIconAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final String[] labels;
    private final Integer[] icons;

    public LabeledIconAdapter(Activity activity, String[] labels, Integer[] icons) {
        // Only labels is given to ArrayAdapter, so the row count follows it and icons needs at
        // least as many entries.
        super(activity, R.layout.layout_adapter, labels);
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated without a parent on every call; the view passed in is not reused.
        View rowView = inflater.inflate(R.layout.layout_adapter, null, true);

        TextView labelView = rowView.findViewById(R.id.info_text_id);
        ImageView iconView = rowView.findViewById(R.id.icon_id);
        labelView.setText(labels[position]);
        iconView.setImageResource(icons[position]);

        return rowView;
    }
}
