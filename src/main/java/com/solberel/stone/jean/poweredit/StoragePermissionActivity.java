package com.solberel.stone.jean.poweredit;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Activity that handles storage permissions.
 */

abstract class StoragePermissionActivity extends Activity implements ActionListener{
	
    /* Activity override/re-definition methods */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keep the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
							 
		setContentView(R.layout.activity_main);
	}		 
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A request code other than 0 also goes through the denial handling. onPermissionsChecked
		// runs afterwards in every case.
		if (requestCode != 0 || !PermissionUtils.allGranted(grantResults)) {
			handleDeniedPermissions(permissions, grantResults);
		}
		onPermissionsChecked();
	}

    public void proceed() {
    	throw null;
	}
	
	/** 
	 * Called after the permission request has been answered
	 */
	
	void onPermissionsChecked() {
		throw null;
	}
	
	/** 
	 * Handle any required permissions that have not been granted
	 */
	
	void handleDeniedPermissions(String[] permissions, int[] grantResults) {
		// Check all permissions and show messages if necessary
		for(int i = 0; i < permissions.length; i++) {
			// Permissions and results are matched by index; only a denied write permission
			// produces a toast.
			if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
				ToastUtil.showToastText(this, true,
										this
										.getResources()
										.getString(R.string.toast_writePermissionError));
			}
		}
	}
		
	/**
	 * Check if it's the first run and, if true, display 
	 * the first-run dialog 
	 */
	void checkFirstRun() {

		// A missing preference counts as a first run, so the privacy dialog shows until
		// "showDialog" is stored as false.
		boolean firstRun = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("showDialog", true);
		if (firstRun) {
			new PrivacyDialog(this).show(this);
		} else {
			proceed();
		}
	}

	void startup() {
		// Always run privacy check first
		checkFirstRun();
	}
}
