// Stand-in for the billing and sign-in services' user state. Nothing here sets it; it stays
// unsubscribed and signed out unless a test sets it.
package com.solberel.stone.jean.poweredit;

public final class PayState {
    public static boolean subscribed = false;
    /** 1 or 2: the plan subscribed to, when subscribed. */
    public static int subscribedPlan = 0;
    /** Open id of the signed-in user, or null when signed out. */
    public static String userInfo = null;
    public static boolean userVerified = false;

    private PayState() {
    }
}
