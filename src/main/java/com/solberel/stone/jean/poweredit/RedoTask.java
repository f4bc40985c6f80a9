/*
 * Runs one redo on the active image's undo stack off the main thread, using LoadingTask's before
 * and after steps unchanged.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;

class RedoTask extends LoadingTask {
   /**
    * The pane stays referenced until the task ends. The annotation only silences the lint warning
    * about it.
    */
   @SuppressLint("StaticFieldLeak")
   private final PaneView pane;

   RedoTask(PaneView pane) {
      super(pane.getContext());
      this.pane = pane;
   }

   /**
    * This override and onPreExecute only call the superclass, so no pane update is started in this
    * file after the redo.
    */
   @Override
   protected void onPostExecute(Void result) {
      super.onPostExecute(result);
   }

   /**
    * Redo button: steps the active image forward one edit. If no ImageSlot matches the active
    * bitmap, this throws a NullPointerException.
    */
   @Override
   protected Void doInBackground(Void... params) {
      this.pane.findImageInfoByBitmap(this.pane.getActiveImage()).getUndoStack().redo();
      return null;
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
   }
}
