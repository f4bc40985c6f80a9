/*
 * Shows the image path and the current scale mode and lets the user pick another mode from a
 * popup. On OK, it removes dialog 1 and asks the pane to load imageUri with the chosen mode. The
 * popup reports back through onScaleModeChanged, which updates the static modeIndex and scaleMode.
 * loadImage reads scaleMode when OK is pressed, so the last pick made before OK is the one used.
 * Cancelling, with the button or by cancelling the dialog, only removes dialog 1.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Dialog that picks a scale mode and then loads the image at imageUri with it. modeIndex and
 * scaleMode are static, so the last choice carries over to later instances of this dialog.
 */
class ScaleModeDialog implements ScaleModeListener {
   private final int layoutId;
   private final HostActivity activity;
   private final Uri imageUri;
   /**
    * Set by createDialog. showModePicker finds its views in it, so the picker must not open before
    * createDialog runs.
    */
   private RelativeLayout layout;
   private static int modeIndex;
   /**
    * Loaded from the same string array in createDialog and again in showModePicker.
    */
   private String[] modeNames;
   private static ImageLoadTask.ScaleMode scaleMode;
   private Integer[] modeIcons;

   ScaleModeDialog(HostActivity activity, int layoutId, Uri imageUri) {
      this.activity = activity;
      this.layoutId = layoutId;
      this.imageUri = imageUri;
   }

   private void showModePicker(View view) {
      this.modeNames = this.activity.getResources().getStringArray(R.array.scale_mode_names);
      // One icon for each mode name, so the popup's rows and icons line up by index.
      this.modeIcons = new Integer[this.modeNames.length];
      // Every entry gets the same icon except the current mode, which is marked with a different
      // one. modeIndex must be a valid index into the mode name array.
      Arrays.fill(this.modeIcons, Integer.valueOf(R.drawable.img_none));
      this.modeIcons[modeIndex] = R.drawable.icon_radio;
      TextView modeText = (TextView)this.layout.findViewById(R.id.scale_mode_text);
      ScaleModePopup popup = new ScaleModePopup(this.activity, modeIndex, modeText, this.modeNames, this.modeIcons);
      popup.setListener(this);
      // On large screens the popup is anchored to the image view inside the layout; otherwise it
      // is anchored to the tapped row.
      popup.show(this.activity.isLargeScreen() ? (ImageView)this.layout.findViewById(R.id.scale_mode_image) : view);
   }

   private void loadImage(View view) {
      // The dialog is removed before the pane's loadImage is called.
      this.activity.removeDialog(1);
      String path = this.imageUri.getPath();
      this.activity.getPaneView().loadImage(this.activity.getContentResolver(), this.imageUri, path, scaleMode);
   }

   private void cancel(View view) {
      this.activity.removeDialog(1);
   }

   @Override
   public void onScaleModeChanged(int modeIndex) {
      // The parameter hides the static field, so the class name is needed to assign it.
      ScaleModeDialog.modeIndex = modeIndex;
      // Only indexes 0 and 1 map to a mode. Any other index still updates modeIndex but leaves
      // scaleMode as it was.
      switch(modeIndex) {
      case 0:
         scaleMode = ImageLoadTask.ScaleMode.FIT_SCREEN;
         break;
      case 1:
         scaleMode = ImageLoadTask.ScaleMode.MAX_SIZE;
      }

   }

   @SuppressLint("ObsoleteSdkInt")
   Dialog createDialog() {
      this.layout = (RelativeLayout)this.activity.getLayoutInflater().inflate(this.layoutId, null);
      // Below API 11 the translucent factory dialog is used, otherwise the themed one, as in the
      // other dialogs.
      Dialog dialog = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?DialogFactory.createTranslucentDialog(this.activity, this.layout):DialogFactory.createThemedDialog(this.activity, this.layout);
      // Cancelling the dialog, for example with back, takes the same path as the cancel button, so
      // dialog 1 is removed either way.
      dialog.setOnCancelListener((d) -> this.cancel(null));
      RelativeLayout pickerRow = (RelativeLayout)this.layout.findViewById(R.id.scale_mode_row);
      TextView modeText = (TextView)this.layout.findViewById(R.id.scale_mode_text);
      this.modeNames = this.activity.getResources().getStringArray(R.array.scale_mode_names);
      // Shows the name of the last chosen mode, which starts at index 0.
      modeText.setText(this.modeNames[modeIndex]);
      pickerRow.setOnClickListener((view) -> this.showModePicker(view));
      TextView pathText = (TextView)this.layout.findViewById(R.id.scale_mode_path);
      pathText.setText(this.imageUri.getPath());
      Button okButton = (Button)this.layout.findViewById(R.id.scale_mode_ok);
      okButton.setOnClickListener((view) -> this.loadImage(view));
      Button cancelButton = (Button)this.layout.findViewById(R.id.scale_mode_cancel);
      cancelButton.setOnClickListener((view) -> this.cancel(view));
      return dialog;
   }

   static {
      // FIT_SCREEN matches the default modeIndex of 0 until the user picks a mode.
      scaleMode = ImageLoadTask.ScaleMode.FIT_SCREEN;
   }
}
