package com.telnenor.util;

import android.webkit.JavascriptInterface;

final class JsSetHeightHook extends MMUJSTool.JSHook {

	private final MMUJSTool.JsCallBack callBack;

	JsSetHeightHook(final MMUJSTool.JsCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Called from page JavaScript; passes the reported height on to the callback.
	 */
	@JavascriptInterface
	public void jsCallSetHeight(final String message) {
		// A null callback is allowed; the page's height report is then silently dropped.
		if (callBack != null) {
			callBack.jsCallBackHeight(message);
		}
	}
}
