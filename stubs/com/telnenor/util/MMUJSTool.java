// Stand-in for the MMU ad SDK's WebView JavaScript bridge types.
package com.telnenor.util;

public class MMUJSTool {

    /** Base of objects whose @JavascriptInterface methods a page may call. */
    public abstract static class JSHook {
    }

    public interface JsCallBack {
        void jsCallBackHeight(String height);
    }
}
