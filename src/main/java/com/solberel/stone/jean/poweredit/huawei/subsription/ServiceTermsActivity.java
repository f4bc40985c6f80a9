/*
 * Shows a layout whose click target finishes the activity, and hides each of two views when its
 * paired string resource is empty.
 */
package com.solberel.stone.jean.poweredit.huawei.subsription;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solberel.stone.jean.poweredit.R;

public class ServiceTermsActivity extends Activity {

    private void closeActivity(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.c);
        // GONE also removes the view's layout space, unlike INVISIBLE.
        if (getResources().getString(R.string.l0).length() == 0) {
            findViewById(R.id.u3).setVisibility(View.GONE);
        }
        if (getResources().getString(R.string.k0).length() == 0) {
            findViewById(R.id.t3).setVisibility(View.GONE);
        }
        // Finishing returns to the previous screen.
        findViewById(R.id.Q2).setOnClickListener(view -> this.closeActivity(view));
    }

}
