/*
 * Builds the dialog for styling text on the pane. It loads the text handler's style into its
 * fields, previews each change on an EditText, and on Apply or Done hands the style back to the
 * handler. The checkboxes and the font bar update the fields and the preview paint directly. Color
 * is chosen in a separate dialog through the fill panel, which calls back onValueChanged.
 * createDialog must run first, because onValueChanged reads the layout it inflates.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("unused")
public class TextStyleDialogBuilder implements IntCallback {


	private final int layoutId;
	private final HostActivity activity;
    /**
     * This is the style shown in the dialog. createDialog seeds it from the text handler, and
     * applyStyle and commitText send it back.
     */
    private int color = Color.rgb(255, 69, 0);
    private boolean bold;
	private boolean italic;
    private boolean underline;
    private boolean vertical;
    private int fontIndex;
	private RelativeLayout dialogLayout;


    TextStyleDialogBuilder(HostActivity act, int id) {
        activity = act;
        layoutId = id;
	}

	private void openColorPicker(View v) {

        // This object is registered as the fill panel's callback before dialog 6 is shown, so the
        // picked color arrives in onValueChanged.
        activity.getFillPanel().setCallback(this);
	    activity.showDialog(6);

    }


	private void setBold(EditText editText,CompoundButton view, boolean isChecked) {
		bold = isChecked;
		editText.getPaint().setFakeBoldText(bold);
		editText.invalidate();
	}

	private void setItalic(EditText editText, CompoundButton view, boolean isChecked) {
		italic = isChecked;
		// A negative skew slants the glyphs to the right, giving a synthetic italic on the preview
		// paint.
		editText.getPaint().setTextSkewX(italic ? -0.25f : 0);
		editText.invalidate();
	}


	private void setUnderline(EditText editText, CompoundButton view, boolean isChecked) {
		underline = isChecked;
		editText.getPaint().setUnderlineText(underline);
		editText.invalidate();
	}


	private void setVertical(CompoundButton view, boolean isChecked) {
		// Only the stored flag changes; the preview is left as it is.
		vertical = isChecked;
	}


	private void selectFont(EditText editText,View v) {
        // Font views get ids from 1 upward in createDialog, so subtracting 1 gives the list index.
        // The view with id 3 selects font 2.
        fontIndex = v.getId() - 1;
        editText.setTypeface(activity.getAppContext().getFonts().get(fontIndex));
        editText.invalidate();
	}


	private void applyStyle(EditText editText, View view) {
        activity.removeDialog(4);
        PaneView paneView = activity.getPaneView();

		// The preview's text size, in pixels and truncated to int, is sent along with the stored
		// style.
		paneView.getTextHandler().applyStyle((int)editText.getTextSize(),fontIndex, color, bold,italic, underline,vertical);

	}


	private void commitText(EditText editText, View view) {

        activity.removeDialog(4);
        PaneView paneView = activity.getPaneView();
        TextSticker textHandler = paneView.getTextHandler();

        // Non-empty text replaces the handler's text after the pane's image state is refreshed,
        // then triggers a redraw. Empty text only restyles the existing text.
        if (editText.getEditableText().toString() != null && editText.getEditableText().toString().length() > 0) {
            paneView.refreshImageState();
            textHandler.initText((int)editText.getTextSize(),
                    editText.getEditableText().toString(), fontIndex, color, bold, italic,
                    underline, vertical);
            paneView.invalidate();
        } else {
            textHandler.applyStyle((int)editText.getTextSize(),fontIndex, color, bold, italic,
                    underline, vertical);
        }

	}


	@Override
	public void onValueChanged(int v) {

        // The picked color is stored and shown on both the color button and the preview text.
        color = v;
        ((ImageButton) dialogLayout.findViewById(R.id.colorButton))
                .setImageDrawable(new ColorDrawable(color));

        EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
        editText.setTextColor(v);

    }


	@SuppressLint("ObsoleteSdkInt")
	Dialog createDialog() {

        PaneView paneView = activity.getPaneView();

        RelativeLayout.LayoutParams params;
        ImageButton colorButton;
        CheckBox checkBox;

		dialogLayout = (RelativeLayout) activity.getLayoutInflater().
                inflate(layoutId, null);

		Dialog dialog =(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)?
                DialogFactory.createTranslucentDialog(activity,dialogLayout):
				DialogFactory.createThemedDialog(activity, dialogLayout);

		EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);

        color = paneView.getTextHandler().getColor();
        bold = paneView.getTextHandler().isBold();
        italic = paneView.getTextHandler().isItalic();
        underline = paneView.getTextHandler().isUnderlined();
        vertical = paneView.getTextHandler().isVertical();
        Typeface typeface = paneView.getTextHandler().getTypeface();
        // fontIndex is the position of the handler's typeface in the app's font list, and it
        // indexes that list just below.
        fontIndex = activity.getAppContext().indexOfFont(typeface);

		editText.setTextColor(color);
        editText.getPaint().setTypeface(activity.getAppContext().getFonts().get(fontIndex));
		editText.getPaint().setFakeBoldText(bold);
		editText.getPaint().setTextSkewX(italic ? -0.25f : 0);
		editText.getPaint().setUnderlineText(underline);


		colorButton = (ImageButton) dialogLayout.findViewById(R.id.colorButton);
		colorButton.setImageDrawable(new ColorDrawable(color));
		colorButton.setOnClickListener(this::openColorPicker);

		checkBox = (CheckBox) dialogLayout.findViewById(R.id.boldCheck);
		// setChecked runs before the listener is attached, so seeding the boxes does not fire the
		// setters.
		checkBox.setChecked(bold);
		checkBox.setOnCheckedChangeListener((b,c)-> setBold(editText, b,c));

		checkBox = (CheckBox) dialogLayout.findViewById(R.id.italicCheck);
		checkBox.setChecked(italic);
		checkBox.setOnCheckedChangeListener((b,c)-> setItalic(editText,b,c));

		checkBox = (CheckBox) dialogLayout.findViewById(R.id.underlineCheck);
		checkBox.setChecked(underline);
		checkBox.setOnCheckedChangeListener((b,c)-> setUnderline(editText, b,c));

		checkBox = (CheckBox) dialogLayout.findViewById(R.id.verticalCheck);
		checkBox.setChecked(vertical);
		checkBox.setOnCheckedChangeListener((b,c)-> setVertical(b,c));


		RelativeLayout fontBar = (RelativeLayout) dialogLayout.findViewById(R.id.fontList);

		TextView[] font = new TextView[activity.getAppContext().getFonts().size()];

		for(int i = 0; i< activity.getAppContext().getFonts().size(); i++) {

			font[i] = new TextView(activity);
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Each font view after the first is placed right of the previous one by its id,
			// forming a single row.
			if (i >= 1) params.addRule(RelativeLayout.RIGHT_OF, font[i-1].getId());
			font[i].setText(R.string.abc);
			font[i].setId(i+1);
			font[i].setTextSize(18);
			font[i].setTextColor(Color.WHITE);
			font[i].setGravity(Gravity.CENTER_VERTICAL);
			font[i].setLayoutParams(params);
			// This is 5 density-independent pixels of padding on each side, converted to pixels.
			font[i].setPadding(
					(int)(5 * activity.getDensity()),(int)(5 * activity.getDensity()),(int)(5 * activity.getDensity()),
                    (int)(5 * activity.getDensity()));
			font[i].setTypeface(activity.getAppContext().getFonts().get(i));
            // The listener passes the clicked view, and selectFont maps that view's id back to a
            // font index.
            font[i].setOnClickListener(v -> selectFont(editText,v));
			font[i].setBackgroundResource(R.drawable.bg_white_border);
			fontBar.addView(font[i]);
		}


		Button button = (Button) dialogLayout.findViewById(R.id.applyButton);
		// Apply pushes the current style without changing the text, while Done also commits the
		// edited text.
		button.setOnClickListener(v-> applyStyle(editText,v));

		button = (Button) dialogLayout.findViewById(R.id.doneButton);
		button.setOnClickListener(v-> commitText(editText, v));

		return dialog;


	}


}
