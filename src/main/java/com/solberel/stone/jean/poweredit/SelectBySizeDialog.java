/*
 * Builds the select-by-size dialog from the given layout and applies the entered width and height
 * to the pane's current handler. createDialog must run first, because it stores the inflated
 * layout in the field that onOkClick later reads its inputs from. Both buttons close the dialog
 * through the host's removeDialog with id 16. OK first checks the size against the pane's
 * dimensions and toasts the limit that was broken.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Asks for a width and height for the current selection. The last accepted size is kept statically
 * and prefilled next time.
 */
class SelectBySizeDialog {
   private final HostActivity activity;
   private final int layoutId;
   private RelativeLayout layout;
   /**
    * Shared by every instance. Zero is the default and means no size has been accepted yet, so
    * createDialog falls back to its 80% default.
    */
   private static int savedWidth;
   private static int savedHeight;

   SelectBySizeDialog(HostActivity activity, int layoutId) {
      this.activity = activity;
      this.layoutId = layoutId;
   }

   private void onCancelClick(View view) {
      this.activity.removeDialog(16);
   }

   private void onOkClick(View view) {
      EditText widthInput = (EditText)this.layout.findViewById(R.id.select_size_width);
      EditText heightInput = (EditText)this.layout.findViewById(R.id.select_size_height);
      // Nothing happens unless both fields are non-empty.
      if(widthInput.getEditableText().toString() != null && widthInput.getEditableText().toString().length() != 0 && heightInput.getEditableText().toString() != null && heightInput.getEditableText().toString().length() != 0) {
         int width = Integer.parseInt(widthInput.getEditableText().toString());
         int height = Integer.parseInt(heightInput.getEditableText().toString());
         // A size is accepted only if it fits within the pane. The dialog closes either way, but
         // the size is applied and remembered only when the current handler is a
         // TransformSelectionTool.
         if(width <= this.activity.getPaneView().getWidth() && height <= this.activity.getPaneView().getHeight()) {
            this.activity.removeDialog(16);
            if(this.activity.getPaneView().getCurrentHandler() instanceof TransformSelectionTool) {
               // The size goes to the handler's setPosition. DRAW_REGION_BY_NUMBER is then queued
               // so the pane's next draw runs it, and invalidate requests that draw.
               this.activity.getPaneView().getCurrentHandler().setPosition(width, height);
               this.activity.getPaneView().queueAction(DrawAction.DRAW_REGION_BY_NUMBER);
               this.activity.getPaneView().invalidate();
               savedWidth = width;
               savedHeight = height;
            }
         } else if(width > this.activity.getPaneView().getWidth()) {
            ToastUtil.showToastText(this.activity, false, this.activity.getResources().getText(R.string.toast_width_limit) + " " + this.activity.getPaneView().getWidth());
         } else {
            if(height <= this.activity.getPaneView().getHeight()) {
               return;
            }

            ToastUtil.showToastText(this.activity, false, this.activity.getResources().getText(R.string.toast_height_limit) + " " + this.activity.getPaneView().getHeight());
         }
      }

   }

   @SuppressLint({"ObsoleteSdkInt", "SetTextI18n"})
   public Dialog createDialog() {
      // Inflated with no parent, and kept in the field so onOkClick can find the inputs later.
      this.layout = (RelativeLayout)this.activity.getLayoutInflater().inflate(this.layoutId, null);
      // Below Honeycomb the translucent variant is used, otherwise the themed one. Both wrap the
      // same inflated layout.
      Dialog dialog = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?DialogFactory.createTranslucentDialog(this.activity, this.layout):DialogFactory.createThemedDialog(this.activity, this.layout);
      EditText widthInput = (EditText)this.layout.findViewById(R.id.select_size_width);
      EditText heightInput = (EditText)this.layout.findViewById(R.id.select_size_height);
      // Without a saved size, the fields default to 80% of the pane, truncated. For example, a
      // 1000×600 pane gives 800×480.
      if(savedWidth > 0  && SelectBySizeDialog.savedHeight > 0) {
         widthInput.setText(savedWidth + "");
         heightInput.setText(SelectBySizeDialog.savedHeight + "");
      } else {
         widthInput.setText((int)(this.activity.getPaneView().getWidth() * 0.8F) + "");
         heightInput.setText((int)(this.activity.getPaneView().getHeight() * 0.8F) + "");
      }

      Button cancelButton = (Button)this.layout.findViewById(R.id.select_size_cancel);
      cancelButton.setOnClickListener((view) -> {
         this.onCancelClick(view);
      });
      Button okButton = (Button)this.layout.findViewById(R.id.select_size_ok);
      okButton.setOnClickListener((view) -> {
         this.onOkClick(view);
      });
      return dialog;
   }
}
