/*
 * Shows a full-screen splash ad at launch, then opens the target activity and finishes itself.
 * onCreate requests the ad, and the listener callbacks drive the rest: onADTick updates the
 * countdown label, onADPresent hides the placeholder branding views, onADDismissed exits through
 * the foreground check, and onNoAD exits after a minimum display time via the main-thread handler.
 * The isForeground flag, shared by the lifecycle methods and proceedWhenResumed, defers the exit
 * when the ad ends while the screen is paused.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtWelcomeActivity extends Activity implements SplashADListener {

    private TextView countdownView;
    /**
     * False while paused; proceedWhenResumed also sets it true to mark a dismissal that the next
     * onResume must complete.
     */
    public boolean isForeground = false;
    /**
     * Set just before the fetch and read by onNoAD to measure how long the splash has been shown.
     */
    private long adRequestTime = 0L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void requestSplashAd(Activity activity, ViewGroup adContainer, View skipView, String appId,
                                 String posId, SplashADListener adListener, int fetchDelay) {
        adRequestTime = System.currentTimeMillis();
        new SplashAD(activity, skipView, appId, posId, adListener, fetchDelay).fetchAndShowIn(adContainer);
    }

    private void navigateToMain() {
        startActivity(new Intent(this, this.getTargetActivity()));
        finish();
    }

    // Only leaves the splash screen while in the foreground; otherwise defers until the next resume.
    private void proceedWhenResumed() {
        if (isForeground) {
            startActivity(new Intent(this, this.getTargetActivity()));
            finish();
        } else {
            // Setting the flag while paused records the pending exit; onResume then calls back
            // here and takes the first branch.
            isForeground = true;
        }
    }

    Class<?> getTargetActivity() {
        return HostActivity.class;
    }

    void showSplashAd() {
        // countdownView is assigned inside the call, so onADTick writes to the same view the ad
        // uses as its skip view.
        requestSplashAd(
                this,
                findViewById(R.id.adContainer),
                countdownView = findViewById(R.id.tryKipView), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this, 0);
    }

    @Override
    public void onADClicked() {}

    @Override
    public void onADDismissed() {
        proceedWhenResumed();
    }

    @Override
    public void onADExposure() {}

    @Override
    public void onADLoaded(long expireTimestamp) {}

    @Override
    public void onADPresent() {
        findViewById(R.id.adLogo).setVisibility(View.INVISIBLE);
        findViewById(R.id.topTitleView).setVisibility(View.INVISIBLE);
        findViewById(R.id.adDescView).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // The division uses floats so the fraction survives rounding; for example, 4600 ms gives
        // 4.6 and shows 5.
        countdownView.setText(
                String.format(
                        this.getResources().getString(R.string.buku_ad_skip_format), Math.round(millisUntilFinished / 1000.0f)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gdt_welcome);
        this.showSplashAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any navigateToMain still queued by onNoAD, so it can't start the next activity
        // after this one is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so back can't close the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onNoAD(AdError adError) {
        // Keep the splash screen visible for at least two seconds after the request.
        long duration = System.currentTimeMillis() - adRequestTime;
        // For example, no ad after 500 ms waits 1500 ms more; after 2500 ms it waits 0.
        long delay = duration > 2000 ? 0 : (2000 - duration);
        mainHandler.postDelayed(() -> this.navigateToMain(), delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is true only if proceedWhenResumed ran while paused, because onPause cleared the
        // flag; on the first resume it is still false.
        if (isForeground) {
            proceedWhenResumed();
        }
        this.isForeground = true;
    }
}
