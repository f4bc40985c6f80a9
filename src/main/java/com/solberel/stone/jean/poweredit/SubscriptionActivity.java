/*
 * Shows two subscription plans, opens a pay dialog for the one the user taps, and relabels the pay
 * button of the plan already subscribed. onResume registers a broadcast receiver and loads plan
 * data through PlanLoadTask unless both static plans already hold a name and a nonzero price,
 * while onPause unregisters the receiver. A pay tap stores the plan number and price in whichPlan
 * and selected and then shows dialog 17. onCreateDialog builds that dialog from those fields and
 * the login state in PayState, and onPrepareDialog sizes it by screen class. Broadcasts and
 * onLogin both rerun refreshButtonLabel.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Objects;

public class SubscriptionActivity extends Activity {

    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String productId = "YOUR_PRODUCT_ID";

    /**
     * These are static, so plan data loaded once is shared by later instances of this activity,
     * and a later onResume can skip reloading it.
     */
    static PlanInfo planFirst = new PlanInfo();
    static PlanInfo planSecond = new PlanInfo();

    private int width;
    private int height;
    private float m_density;
    /**
     * pay1 and pay2 set this to 1 or 2 before showing dialog 17, and set selected to that plan's
     * price.
     */
    int whichPlan;
    int selected;
    /**
     * Counts logo taps and is never reset.
     */
    int count = 0;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the filter registered in onResume relabels the button,
            // and the intent's contents are not read.
            refreshButtonLabel();
        }
    };

    private void pay1(Button thisButton, View v) {
        thisButton.startAnimation(AnimationHelper.clickAnimation());

        // A subscribed user gets a toast instead of the dialog, whichever plan is tapped.
        if (PayState.subscribed) {
            ToastUtil.showToastResource(this, false, R.string.success_subs);
        } else {
            // If either plan name has not loaded, the tap does nothing beyond the animation.
            if (planFirst.name != null &&
                    planSecond.name != null) {
                whichPlan = 1;
                selected = planFirst.price;
                showDialog(17);
            }
        }
    }

    private void pay2(Button thisButton, View v) {
        thisButton.startAnimation(AnimationHelper.clickAnimation());
        if (PayState.subscribed) {
            ToastUtil.showToastResource(this, false, R.string.success_subs);
        } else {
            //如果planSecond价格为0，说明获取失败
            if (planFirst.price != 0 && planSecond.price != 0) {
                whichPlan = 2;
                selected = planSecond.price;
                showDialog(17);
            }
        }
    }

    private void successCount(View v) {
        count++;
        // Only the fourth tap matches because count keeps growing, so later taps start nothing.
        if (count == 4) {
            @SuppressLint("StaticFieldLeak") CodeTask sleep = new CodeTask(this, "10086");
            sleep.execute();
        }
    }

    boolean isLargeScreen() {
        // Converts pixels to dp before comparing. For example, 1080 px at density 2.625 gives 411
        // dp, which is below 479, so the small dialog size is used.
        return (int) (width / m_density) >= 479 &&
                (int) (height / m_density) >= 639;
    }

    void setDialogSize(Dialog dialog, int width, int height, int smallWidth, int smallHeight) {
        boolean largeScreen = isLargeScreen();
        Objects.requireNonNull(dialog.getWindow())
                .setLayout(largeScreen ? width : smallWidth,
                        largeScreen ? height : smallHeight);
    }

    @SuppressLint("SetTextI18n")
    void showPlanDetails() {
        View plan1 = findViewById(R.id.plan1);
        // When a name is missing, the layout's own text stays. The price is written either way.
        if (planFirst.name != null) {
            ((TextView) plan1.findViewById(R.id.vip)).setText(planFirst.name);
        }
        ((TextView) plan1.findViewById(R.id.count)).setText(planFirst.price + getResources().getString(R.string.rmb));

        View plan2 = findViewById(R.id.plan2);
        if (planSecond.name != null) {
            ((TextView) plan2.findViewById(R.id.vip)).setText(planSecond.name);
        }
        ((TextView) plan2.findViewById(R.id.count)).setText(planSecond.price + getResources().getString(R.string.rmb));
    }

    void refreshButtonLabel() {
        if (PayState.subscribed) {
            Button selectedButton;
            View plan1 = findViewById(R.id.plan1);
            // A subscribedPlan of 2 picks the second card's button, and any other value falls back
            // to the first card.
            selectedButton = (PayState.subscribedPlan == 2) ? (Button) findViewById(R.id.plan2)
                    .findViewById(R.id.pay) : (Button) plan1.findViewById(R.id.pay);
            selectedButton.setText(R.string.success_subs_button);
        }
    }

    /**
     * Called once the WeChat sign-in has given the user's open id; the pay dialog then knows the
     * user. Signing in subscribes to nothing.
     */
    public void onLogin(String openId) {
        PayState.userInfo = openId;
        refreshButtonLabel();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_subscription);

        // API 30 and later use the Api30 helpers of ScreenInfo. Both branches fill width, height
        // and density, which the dialog sizing reads later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            width = ScreenInfo.getSizeApi30(this)[0];
            height = ScreenInfo.getSizeApi30(this)[1];
            m_density = ScreenInfo.getDensityApi30(this);
        } else {
            width = ScreenInfo.getSize(this)[0];
            height = ScreenInfo.getSize(this)[1];
            m_density = ScreenInfo.getDensity(this);
        }
        Button subscriptionButton = (Button) findViewById(R.id.plan1).findViewById(R.id.pay);
        subscriptionButton.setOnClickListener(v -> pay1(subscriptionButton, v));
        Button subscriptionButton2 = (Button) findViewById(R.id.plan2).findViewById(R.id.pay);
        subscriptionButton2.setOnClickListener(v -> pay2(subscriptionButton2, v));
        findViewById(R.id.logo).setOnClickListener(this::successCount);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        switch (id) {
            case 17:
                // The third argument is true when no open id is stored, or when one is stored but
                // not verified.
                return new PayDialog(this, R.layout.dialog_subscription)
                        .create(whichPlan, selected,
                                PayState.userInfo == null || !PayState.userVerified && PayState.userInfo != null);
            default:
                return null;
        }
    }

    /** onResume registers the receiver again. */
    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // A transparent window background leaves only the dialog layout's own drawing visible.
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawableResource(android.R.color.transparent);
        switch (id) {
            case 17:
                // On a large screen the dialog is 400 dp wide, otherwise 305 dp. At density 2.0
                // that is 800 or 610 pixels, and the height wraps its content.
                setDialogSize(dialog, (int) (400 * m_density),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) (305 * m_density),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with the unregister in onPause, so the receiver is registered only while the
        // activity is resumed.
        registerReceiver(receiver, new IntentFilter("broadcast_receiver_intent_filter"));
        // A missing name or a zero price in either plan starts PlanLoadTask. Otherwise the cached
        // static data is shown directly.
        if (planFirst.name == null ||
                planSecond.name == null ||
                planFirst.price == 0 ||
                planSecond.price == 0) {
            @SuppressLint("StaticFieldLeak") PlanLoadTask sleep = new PlanLoadTask(this);
            sleep.execute();
        } else {
            showPlanDetails();
        }
        if (PayState.subscribed) {
            refreshButtonLabel();
        }
    }
}
