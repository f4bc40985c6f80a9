/*
 * Shows a progress dialog while background work runs. onPreExecute opens the dialog, and
 * onPostExecute closes it once the work is done. doInBackground throws, so a subclass must
 * override it.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

class LoadingTask extends AsyncTask<Void, Void, Void> {
	@SuppressLint("StaticFieldLeak")
	protected Context context;
	
	LoadingTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		throw new AbstractMethodError();
	}
	private ProgressDialog dialog;

    @Override
    protected void onPostExecute(Void v) {
        dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.showProgress(context, false, null, null);
    }

}
