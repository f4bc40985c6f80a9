/*
 * Shows a list of scale mode names in a popup and marks the chosen entry with a radio icon. show
 * builds the list and places the popup at an anchor view. Tapping an item moves the radio mark,
 * writes the item's name into the given text view, reports the position to the listener and
 * dismisses the popup. The icons array passed in is edited in place, so the caller's array
 * reflects the latest choice.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Scale mode selection popup window
 */
class ScaleModePopup {
    private final TextView selectedView;
    private final String[] items;
    private final Integer[] icons;
    private final Context context;
    /**
     * This must be set through setListener before any tap, because onItemClick calls it without a
     * null check.
     */
    private ScaleModeListener listener;

    ScaleModePopup(Context context, int selectedIndex, TextView selectedView,
                   String[] items, Integer[] icons) {
        this.context = context;
        this.selectedView = selectedView;
        this.items = items;
        this.icons = icons;
    }

    private void onItemClick(PopupWindow window, AdapterView<?> adapterView, View v, int position, long id) {
        for(int i = 0; i < icons.length; i++) {
            icons[i] = R.drawable.img_none;
        }
        icons[position] = R.drawable.icon_radio;
        LabeledIconAdapter adapter = new LabeledIconAdapter((Activity) context, items, icons);
        // The tapped row's parent is the list, so a fresh adapter over the updated icons redraws
        // the radio mark at the new position.
        ListView listView = (ListView) v.getParent();
        listView.setAdapter(adapter);
        if(selectedView != null)
            selectedView.setText(items[position]);
        listener.onScaleModeChanged(position);
        window.dismiss();
    }

    void setListener(ScaleModeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    void show(View anchorView) {
        // The context must be an Activity for inflating, and on API 23 and later it must also be a
        // HostActivity, which supplies the density.
        Activity parent = (Activity) context;
        @SuppressLint("InflateParams") View view = parent.getLayoutInflater().inflate(R.layout.scroll_popup, null);
        ListView lv = view.findViewById(R.id.scrollPopupList);
        LabeledIconAdapter adapter = new LabeledIconAdapter(parent, items, icons);
        lv.setAdapter(adapter);
        lv.setScrollContainer(false);
        PopupWindow window;
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (80 * ((HostActivity)context).getDensity()), true);
        } else {
            window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        lv.setOnItemClickListener((adapterView, v, position, id)->
                onItemClick(window, adapterView, v, position, id));
        window.setOutsideTouchable(true);
        // An empty background drawable is set so that touches outside the popup dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable());
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int extraSpacing = (int) (80 * ((HostActivity)context).getDensity());
            // The offset lifts the popup by its own height plus the anchor's height, so its bottom
            // edge meets the anchor's top. At density 2 with a 48-pixel anchor, the offset is -160
            // - 48 = -208.
            window.showAsDropDown(anchorView, 0, -extraSpacing - anchorView.getHeight());
        } else {
            window.showAsDropDown(anchorView);
        }
    }
}
