/*
 * Splash screen that shows a splash ad, then opens the activity returned by getNextActivityClass.
 * onCreate calls startup(), and the onConfirm and proceed callbacks lead to
 * checkPermissionAndLoadAd. That method asks for storage write permission on API 23 and above and
 * fetches the ad directly once it is granted; onPermissionsChecked also fetches it. The ad SDK
 * then drives the rest through listener callbacks: a dismissed ad moves on through jumpWhenReady,
 * and a missing ad waits out a 2-second minimum. The resumed flag, shared by the lifecycle methods
 * and jumpWhenReady, keeps the jump from happening while the activity is in the background.
 */
package com.solberel.stone.jean.poweredit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 闪屏欢迎页, 加入广告播放代码.
 */
public class LoadActivity extends StoragePermissionActivity implements SplashADListener {
    // 第一次调用jumpWhenReady()只做标记, 第二次调用才跳转
    public boolean resumed = false;
    private ViewGroup adContainer;
    private TextView skipText;
    /**
     * Time the ad fetch started. onNoAD measures the minimum splash time from it.
     */
    private long fetchStartTime = 0;
    /**
     * Posts the delayed jump on the main thread; onDestroy removes anything still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void fetchSplashAd(Activity activity, ViewGroup adContainer, View skipContainer
            , String appId, String posId, SplashADListener adListener, int fetchDelay) {
        fetchStartTime = System.currentTimeMillis();
        SplashAD splashAD = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    // 广告结束后要打开的Activity.
    Class<?> getNextActivityClass() {
        return HostActivity.class;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, getNextActivityClass());
        startActivity(intent);
        finish();
    }


    /**
     * resumed being true means the activity is in the foreground. Called while resumed, this
     * method jumps at once. Called while paused, for example after the user left through the ad,
     * it only sets the flag; the next onResume sees the flag and calls again, and that call jumps.
     */
    private void jumpWhenReady() {
        if(!this.resumed) {
            this.resumed = true;
        } else {
            Intent intent = new Intent(LoadActivity.this, getNextActivityClass());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startup();
    }

    @Override
    public void onConfirm() {
        checkPermissionAndLoadAd();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void proceed() {
        checkPermissionAndLoadAd();
    }

    @Override
    void onPermissionsChecked() {
        fetchSplashAd(this, adContainer, skipText, "GDT_APP_ID_PLACEHOLDER", "GDT_SPLASH_POS_ID_PLACEHOLDER", this, 0);
    }

    void checkPermissionAndLoadAd() {
        adContainer = this.findViewById(R.id.splash_container);
        skipText = this.findViewById(R.id.skip_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only write-external-storage is checked. A non-empty denied list means a request goes
            // out and no ad is fetched here.
            List<String> permissionList = PermissionUtils.getDeniedPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (permissionList.size() > 0) {
                PermissionUtils.requestPermissions(this, permissionList, 0);
            } else {
                // 符合系统版本，已授权, 可直接展示广告。
                fetchSplashAd(this, adContainer, skipText, "GDT_APP_ID_PLACEHOLDER", "GDT_SPLASH_POS_ID_PLACEHOLDER", this, 0);
            }
        } else {   // API lower than M, 默认已经授权了.
            fetchSplashAd(this, adContainer, skipText, "GDT_APP_ID_PLACEHOLDER", "GDT_SPLASH_POS_ID_PLACEHOLDER", this, 0);
        }
    }

    @Override
    public void onADDismissed() {
        jumpWhenReady();
    }
    @Override
    public void onNoAD(AdError error) {
        // 无广告时至少停留2000ms再跳转, 加载时间一并计入总时长
        long totalLoadTime = System.currentTimeMillis() - fetchStartTime;
        // Pads the splash to at least 2000 ms, counting the failed load. For example, a failure
        // after 600 ms waits 1400 ms more, and one after 2500 ms opens at once.
        long delay = totalLoadTime > 2000 ? 0 : 2000 - totalLoadTime;
        mainHandler.postDelayed(this::openMainActivity, delay);
    }
    @Override
    public void onADPresent() {
        // Hides the app's own description and logo once the ad is showing.
        findViewById(R.id.appdesc).setVisibility(View.INVISIBLE);
        findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        findViewById(R.id.logo_text).setVisibility(View.INVISIBLE);
    }
    @Override
    public void onADClicked() {

    }
    @Override
    public void onADTick(long millisUntilFinished) {
        // Remaining time is rounded to whole seconds for the skip label; for example, 2600 ms
        // shows 3.
        skipText.setText(String.format(getResources().
                        getString(R.string.app_ad_skip),Math.round(millisUntilFinished/1000f)));
    }
    @Override
    public void onADExposure() {

    }
    @Override
    public void onADLoaded(long expireTimestamp) {

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // 界面销毁后阻止尚未执行的跳转.
        mainHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as being in the background, so a dismissal now only sets the flag.
        this.resumed = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(this.resumed) {
            jumpWhenReady();
        }
        this.resumed = true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key presses are consumed rather than passed on, so back cannot close the
        // splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
