/*
 * WebViewClient that, after a page finishes loading, calls the page's setCreativeHeight JavaScript
 * function with the stored message inserted as the argument text, unquoted and unchanged.
 */
package com.telnenor.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * webview初始化完成，调用前端
 */
final class CreativeHeightWebViewClient extends WebViewClient {

	private final String message;

	CreativeHeightWebViewClient(final String message) {
		this.message = message;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (view != null) {
			view.loadUrl("javascript:setCreativeHeight(" + message + ")");
		}
	}
}
