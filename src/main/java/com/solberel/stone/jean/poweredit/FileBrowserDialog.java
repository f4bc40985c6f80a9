/*
 * Shows a dialog for picking a folder: loadDirectory fills the entries and icons arrays from the
 * current folder, createDialog inflates the layout and wires the list and buttons, and clicking a
 * folder reloads those arrays and swaps in a new adapter. Confirm hands the current folder to the
 * callback; confirm and cancel both remove this dialog and show the one given by returnDialogId.
 * createDialog must run before any click, since it sets the layout that the click handler reads.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class FileBrowserDialog {
   private final int layoutId;
   private final int dialogId;
   private final int returnDialogId;
   private final Activity activity;
   private final FileCallback callback;
   private RelativeLayout layout;
   private File currentDir;
   private String[] entries;
   private Integer[] icons;
   private ArrayAdapter<String> adapter;

   FileBrowserDialog(Activity activity, int layoutId, int dialogId, int returnDialogId, File startDir, FileCallback callback) {
      this.activity = activity;
      this.layoutId = layoutId;
      this.dialogId = dialogId;
      this.returnDialogId = returnDialogId;
      this.currentDir = startDir;
      this.callback = callback;
      this.loadDirectory(startDir);
   }

   private File resolveFile(String name) {
      // ".." maps to the parent; loadDirectory only adds that entry when the parent is not null.
      return name.equals("..")?this.currentDir.getParentFile():new File(this.currentDir, name);
   }

   private void onEntryClicked(AdapterView<?> parent, View itemView, int position, long id) {
      File file = this.resolveFile(this.entries[position]);
      if(file.isDirectory()) {
         this.loadDirectory(file);
         TextView titleText = (TextView)this.layout.findViewById(R.id.file_browser_title);
         titleText.setText(this.activity.getString(R.string.file_browser_folder) + this.currentDir);
         this.adapter = new IconListAdapter(this.activity, this.entries, this.icons);
         // The clicked row's parent is the ListView itself, so the fresh adapter replaces the old
         // list in place.
         ListView listView = (ListView)itemView.getParent();
         listView.setAdapter(this.adapter);
      }

   }

   private void onCancel(View view) {
      this.activity.removeDialog(this.dialogId);
      this.activity.showDialog(this.returnDialogId);
   }

   private void onConfirm(View view) {
      // The callback receives the folder being shown, not a clicked entry.
      this.callback.addFile(this.currentDir);
      this.activity.removeDialog(this.dialogId);
      this.activity.showDialog(this.returnDialogId);
   }

   private static boolean isVisibleEntry(File dir, String name) {
      File file = new File(dir, name);
      if(!file.canRead()) {
         return false;
      } else {
         // Only readable, non-hidden directories pass, so plain files never appear in the list.
         return !file.isDirectory() || file.isHidden()?false:true;
      }
   }

   private void loadDirectory(File dir) {
      this.currentDir = dir;
      ArrayList<String> entryList = new ArrayList<>();
      if(dir.exists()) {
         // ".." is left out at the filesystem root and at a folder whose path ends with the
         // external storage path, so browsing stops going upward there.
         if(dir.getParentFile() != null && !dir.getAbsolutePath().endsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            entryList.add("..");
         }

         String[] names = dir.list((parent, name) -> {
            return isVisibleEntry(parent, name);
         });
         if(names != null && names.length > 1) {
            Arrays.sort(names, String::compareTo);
         }

         // dir.list returns null when the folder cannot be listed, and then this throws
         // NullPointerException instead of leaving an empty list.
         Objects.requireNonNull(names);
         entryList.addAll(Arrays.asList(names));
      }

      this.entries = entryList.toArray(new String[0]);
      entryList.clear();
      this.resetIcons();
   }

   private void resetIcons() {
      this.icons = new Integer[this.entries.length];
      // Every entry gets the folder icon, which fits because the filter admits only directories
      // and ".." is itself a folder.
      Arrays.fill(this.icons, Integer.valueOf(R.drawable.icon_folder));
   }

   @SuppressLint({"ObsoleteSdkInt", "SetTextI18n"})
   public Dialog createDialog() {
      this.layout = (RelativeLayout)this.activity.getLayoutInflater().inflate(this.layoutId, null);
      // Versions before Honeycomb get the translucent dialog, later ones the themed dialog.
      Dialog dialog = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?DialogFactory.createTranslucentDialog(this.activity, this.layout):DialogFactory.createThemedDialog(this.activity, this.layout);
      ListView listView = (ListView)this.layout.findViewById(R.id.file_browser_list);
      this.adapter = new IconListAdapter(this.activity, this.entries, this.icons);
      TextView titleText = (TextView)this.layout.findViewById(R.id.file_browser_title);
      titleText.setText(this.activity.getString(R.string.file_browser_folder) + "  " + this.currentDir);
      listView.setAdapter(this.adapter);
      listView.setOnItemClickListener((parent, itemView, position, id) -> {
         this.onEntryClicked(parent, itemView, position, id);
      });
      Button cancelButton = (Button)this.layout.findViewById(R.id.file_browser_cancel);
      cancelButton.setOnClickListener((view) -> {
         this.onCancel(view);
      });
      Button confirmButton = (Button)this.layout.findViewById(R.id.file_browser_confirm);
      confirmButton.setOnClickListener((view) -> {
         this.onConfirm(view);
      });
      return dialog;
   }
}
