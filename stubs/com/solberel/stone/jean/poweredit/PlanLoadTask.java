// Stand-in for the billing service's plan loader: fills in two fixed plans, then shows them.
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public class PlanLoadTask extends AsyncTask<Void, Void, Void> {

    public static final String FIRST_NAME = "Monthly";
    public static final int FIRST_PRICE = 12;
    public static final String SECOND_NAME = "Yearly";
    public static final int SECOND_PRICE = 98;

    @SuppressLint("StaticFieldLeak")
    private final SubscriptionActivity activity;

    public PlanLoadTask(SubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        SubscriptionActivity.planFirst.name = FIRST_NAME;
        SubscriptionActivity.planFirst.price = FIRST_PRICE;
        SubscriptionActivity.planSecond.name = SECOND_NAME;
        SubscriptionActivity.planSecond.price = SECOND_PRICE;
        activity.showPlanDetails();
    }
}
