// Stand-in for the WeChat open SDK's request base; the app only receives it, and never does here.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
