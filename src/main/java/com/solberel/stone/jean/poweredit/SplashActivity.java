/*
 * Full-screen splash screen that hands its welcome display to the SDK and stays open until the SDK
 * reports the welcome closed. onCreate sets the window flags and a layout, then showWelcome gets
 * the SDK, initialises it with the application, builds WelcomeProperties with a style, an
 * animation, an inflated container and the listener, and attaches them. The listener's onClose is
 * what finishes the activity.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telnenor.listener.MMUWelcomeListener;
import com.telnenor.mobile.sdk.MMUSDK;
import com.telnenor.mobile.sdk.config.MMUSDKFactory;
import com.telnenor.mobile.sdk.config.MmuProperties.ACCT;
import com.telnenor.mobile.sdk.config.WelcomeProperties;

public class SplashActivity extends Activity {

	private MMUSDK sdk;


	@SuppressLint("InflateParams")
	private void showWelcome(Activity activity, String mmuid) {
		sdk = MMUSDKFactory.getMMUSDK();
		sdk.init(getApplication());
		WelcomeProperties properties = new WelcomeProperties(activity, mmuid, 1000L, 3000L, welcomeListener);
		properties.setStyle(R.style.MMU_CUBE);
		properties.setAnimations(R.style.MMU_CUBE_ANIMATION);// 自定义动画，可覆盖原有动画
		// Inflated with no parent, so the root layout params from the XML are not applied, and the
		// SDK receives a detached container.
		properties.setWelcomeContainer((ViewGroup) getLayoutInflater().inflate(R.layout.welcome, null));
		properties.setAcct(ACCT.VIEW);
		sdk.attach(properties);
	}


	MMUWelcomeListener welcomeListener = new MMUWelcomeListener() {

		@Override
		public void onSkip() {
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onClose() {
			// Finishing happens only here; the other three callbacks leave the activity open.
			finish();

		}

		@Override
		public void onClick() {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.temporary_layout);
		showWelcome(SplashActivity.this, "YOUR_MMU_SLOT_ID");
	}



}
