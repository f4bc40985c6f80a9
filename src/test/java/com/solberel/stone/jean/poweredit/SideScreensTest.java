/*
 * Starts each secondary screen the way the app or the external sign-in SDK starts it, and checks
 * what the user sees and which screen or state follows. Activities are built with Robolectric, and
 * a screen that another screen starts is rebuilt from the intent its caller queued, through
 * started. Several tests change static fields of PayState, SubscriptionActivity and
 * PreloadActivity, and the After method puts fresh values back so no test sees another's state.
 * AsyncTask work runs inline on the calling thread, and the main looper is idled after each step
 * so posted work lands before the checks.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberel.stone.jean.poweredit.huawei.subsription.ServiceTermsActivity;
import com.solberel.stone.jean.poweredit.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

/** The side screens, each started as a user or the other app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    /**
     * Section names in the order the help screen's ids use them; ids are built from them as
     * help_NAME_head, help_NAME_toggle and help_NAME_content.
     */
    private static final String[] SECTIONS = {"first", "second", "third", "fourth", "fifth", "sixth",
            "seventh", "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth"};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs every AsyncTask body on the calling thread, so background work a screen starts
        // finishes within the same test step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetServiceState() {
        // Runs after every test, pass or fail, and replaces plan and sign-in data with fresh
        // PlanInfo and AuthInfo objects.
        PayState.subscribed = false;
        PayState.subscribedPlan = 0;
        PayState.userInfo = null;
        SubscriptionActivity.planFirst = new PlanInfo();
        SubscriptionActivity.planSecond = new PlanInfo();
        PreloadActivity.authInfo = new PreloadActivity.AuthInfo();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the next intent the caller started, fails if it targets another class, and then
        // builds the target from that intent so its extras arrive as sent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private View view(Activity activity, String name) {
        // Looks the view up by its id name at run time, so the SECTIONS loop can form ids from
        // strings.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static int toggleIcon(View toggle) {
        // Reads which drawable resource the toggle's image was made from, as recorded by
        // Robolectric's drawable shadow.
        return shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpFromMainMenuFoldsAndUnfoldsEachSectionAndBackCloses() {
        HostActivity host = Editor.start();
        Editor.click(Editor.dialog(), R.id.dialog_main_menu_help);
        HelpActivity help = started(host, HelpActivity.class);
        for (int i = 0; i < SECTIONS.length; i++) {
            String s = SECTIONS[i];
            // Sections one and two hold two picture lines each, the others a text.
            String[] content = i == 0 ? new String[]{"help_first_line", "help_second_line"}
                    : i == 1 ? new String[]{"help_second_content_line", "help_third_line"}
                    : new String[]{"help_" + s + "_content"};
            // Each section starts folded. One click on its head shows its content, and the toggle
            // then shows ic_toggle_expand.
            for (String c : content) assertEquals(s, View.GONE, view(help, c).getVisibility());
            view(help, "help_" + s + "_head").performClick();
            for (String c : content) assertEquals(s, View.VISIBLE, view(help, c).getVisibility());
            assertEquals(s, R.drawable.ic_toggle_expand, toggleIcon(view(help, "help_" + s + "_toggle")));
        }
        idle();
        Screens.save(help, "help-open");
        // A second click on each head folds the section again and sets the toggle back to
        // ic_toggle_collapse. A sample of the contents is then checked hidden.
        for (String s : SECTIONS) {
            view(help, "help_" + s + "_head").performClick();
            assertEquals(s, R.drawable.ic_toggle_collapse, toggleIcon(view(help, "help_" + s + "_toggle")));
        }
        for (String c : new String[]{"help_first_line", "help_second_line", "help_second_content_line",
                "help_third_line", "help_third_content", "help_fourteenth_content"}) {
            assertEquals(c, View.GONE, view(help, c).getVisibility());
        }
        help.findViewById(R.id.help_back).performClick();
        assertTrue(help.isFinishing());
    }

    /** The document screen as it was started: which asset it loads, under which title. */
    private void assertDocument(ProtocolAndPrivacyActivity doc, String asset, int title) throws IOException {
        WebView web = (WebView) ((LinearLayout) doc.findViewById(R.id.llmain)).getChildAt(0);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        // The asset must exist and hold at least one byte, so a correct URL to a missing or empty
        // file still fails.
        try (InputStream in = doc.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
        assertEquals(doc.getString(title), ((TextView) doc.findViewById(R.id.title_bar)).getText().toString());
        doc.findViewById(R.id.btnClose).performClick();
        assertTrue(doc.isFinishing());
    }

    @Test
    public void consentLinksAndMenuItemsOpenTheirDocuments() throws IOException {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.tvInfo);
        // The consent text must carry exactly two clickable spans: the first opens the user
        // agreement and the second the privacy policy.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span is clicked directly, as a tap on the linked text would click it.
        links[0].onClick(info);
        assertDocument(started(load, ProtocolAndPrivacyActivity.class), "docs/protocol.html", R.string.user_agreement);
        links[1].onClick(info);
        ProtocolAndPrivacyActivity privacy = started(load, ProtocolAndPrivacyActivity.class);
        Screens.save(privacy, "privacy");
        assertDocument(privacy, "docs/privacy.html", R.string.privacy_policy);

        HostActivity host = Editor.start();
        Editor.click(Editor.dialog(), R.id.dialog_main_menu_protocol);
        assertDocument(started(host, ProtocolAndPrivacyActivity.class), "docs/protocol.html", R.string.user_agreement);
        Editor.click(Editor.dialog(), R.id.dialog_main_menu_privacy);
        assertDocument(started(host, ProtocolAndPrivacyActivity.class), "docs/privacy.html", R.string.privacy_policy);
    }

    private static TextView planText(Activity sub, int plan, int id) {
        return sub.findViewById(plan).findViewById(id);
    }

    @Test
    public void subscriptionShowsPlansOpensPayDialogAndUnlocksNothing() {
        // Started with an explicit intent; the idle lets posted work run before the plan labels
        // are read.
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class)).setup().get();
        idle();
        assertEquals("Monthly", planText(sub, R.id.plan1, R.id.vip).getText().toString());
        assertEquals("12 RMB", planText(sub, R.id.plan1, R.id.count).getText().toString());
        assertEquals("Yearly", planText(sub, R.id.plan2, R.id.vip).getText().toString());
        assertEquals("98 RMB", planText(sub, R.id.plan2, R.id.count).getText().toString());
        Screens.save(sub, "subscription");

        // Each row holds the plan view id, the plan number expected in whichPlan, and the price
        // expected in selected.
        int[][] plans = {{R.id.plan1, 1, 12}, {R.id.plan2, 2, 98}};
        for (int[] plan : plans) {
            // Reset so that getLatestDialog can only return the dialog this click opens.
            ShadowDialog.reset();
            planText(sub, plan[0], R.id.pay).performClick();
            idle();
            Dialog pay = ShadowDialog.getLatestDialog();
            assertTrue(pay.isShowing());
            assertEquals(plan[1], sub.whichPlan);
            assertEquals(plan[2], sub.selected);
            // The default screen is not large: the dialog is 305 dp wide.
            float density = sub.getResources().getDisplayMetrics().density;
            // 305 dp converted to pixels and truncated to an int; at density 1 that is 305.
            assertEquals((int) (305 * density), pay.getWindow().getAttributes().width);
            Screens.save(pay, "pay-" + plan[1]);
            pay.dismiss();
        }

        // The fourth logo tap asks for the code check, which refuses it; nothing is unlocked.
        for (int i = 0; i < 3; i++) sub.findViewById(R.id.logo).performClick();
        idle();
        // Three taps show no toast, so the fourth is the first to act.
        assertNull(ShadowToast.getTextOfLatestToast());
        sub.findViewById(R.id.logo).performClick();
        idle();
        assertEquals(CodeTask.REFUSED_TEXT, ShadowToast.getTextOfLatestToast());
        assertFalse(PayState.subscribed);
        // Both pay buttons keep the subscribe label after the refusal.
        assertEquals(sub.getString(R.string.subscribe), planText(sub, R.id.plan1, R.id.pay).getText().toString());
        assertEquals(sub.getString(R.string.subscribe), planText(sub, R.id.plan2, R.id.pay).getText().toString());
    }

    @Test
    public void subscribedUserGetsLabelAndToastInsteadOfPayDialog() {
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class)).setup().get();
        idle();
        // The subscribed state goes into the shared PayState first. The broadcast then makes the
        // open screen refresh its labels from it.
        PayState.subscribed = true;
        PayState.subscribedPlan = 2;
        app.sendBroadcast(new Intent("broadcast_receiver_intent_filter"));
        idle();
        // Only plan 2, the subscribed plan, shows the subscribed label.
        assertEquals(sub.getString(R.string.success_subs_button), planText(sub, R.id.plan2, R.id.pay).getText().toString());
        assertEquals(sub.getString(R.string.subscribe), planText(sub, R.id.plan1, R.id.pay).getText().toString());
        ShadowDialog.reset();
        // With a subscription, a tap on the other plan opens no pay dialog and only shows a toast.
        planText(sub, R.id.plan1, R.id.pay).performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(sub.getString(R.string.success_subs), ShadowToast.getTextOfLatestToast());
    }

    private WXEntryActivity wechatAnswer(int type, int err) {
        // Builds the answer the sign-in SDK delivers to WXEntryActivity, using the SDK's extra
        // keys: command type, error code and a fixed auth code.
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_COMMAND_TYPE, type)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, err)
                .putExtra(IWXAPI.EXTRA_AUTH_CODE, "auth-code");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The token request's answer, as the HTTP helper hands it to the sign-in screen. */
    private static void tokenAnswer(String json) throws ReflectiveOperationException {
        // The handler is a private static field, read by reflection; get(null) works only because
        // the field is static.
        Field field = WXEntryActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(null);
        Message msg = handler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putString("result", json);
        msg.setData(data);
        // The message carries what 1 and the JSON under "result"; the idle that follows runs it.
        handler.sendMessage(msg);
        idle();
    }

    @Test
    public void wechatAnswerDeniedCancelledOtherAndOk() throws Exception {
        // A denied answer and a cancelled answer each finish the screen and record the matching
        // status in the shared PreloadActivity.authInfo.
        assertTrue(wechatAnswer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertEquals(AuthorizationStatus.AUTHORIZATION_STATUS_DENIED, PreloadActivity.authInfo.authorizationStatus);
        assertTrue(wechatAnswer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals(AuthorizationStatus.AUTHORIZATION_STATUS_CANCELED, PreloadActivity.authInfo.authorizationStatus);
        // Another command's answer goes to the sign-in service and leaves the status alone.
        PreloadActivity.authInfo.authorizationStatus = null;
        // A type other than COMMAND_SENDAUTH keeps the screen open.
        assertFalse(wechatAnswer(2, BaseResp.ErrCode.ERR_OK).isFinishing());
        assertNull(PreloadActivity.authInfo.authorizationStatus);

        // OK: the token request goes out (refused here before it leaves the machine) and the
        // status is set before any answer; the screen waits for that answer.
        ProxySelector proxies = ProxySelector.getDefault();
        // A default ProxySelector that throws makes the token request fail before it connects. The
        // old selector is restored in finally.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                throw new IllegalArgumentException("no network in tests");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            assertFalse(wechatAnswer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK).isFinishing());
            assertEquals(AuthorizationStatus.AUTHORIZATION_STATUS_ALLOWED, PreloadActivity.authInfo.authorizationStatus);
            // An account with no union id is still signed in; an error answer is not.
            tokenAnswer("{\"openid\":\"open-1\",\"access_token\":\"token-1\"}");
            assertEquals("open-1", PreloadActivity.authInfo.openId);
            assertNull(PreloadActivity.authInfo.unionId);
            assertEquals(AuthorizationStatus.AUTHORIZATION_STATUS_ALLOWED, PreloadActivity.authInfo.authorizationStatus);
            // An errcode answer turns the status to denied, even after an allowed one.
            tokenAnswer("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            assertEquals(AuthorizationStatus.AUTHORIZATION_STATUS_DENIED, PreloadActivity.authInfo.authorizationStatus);
            // Waits up to 10 s for each thread named HttpHelper, so the refused request has ended
            // before the proxy selector is restored.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("HttpHelper")) t.join(10000);
            }
        } finally {
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void serviceTermsShowsBothTermsAndQ2Closes() {
        ServiceTermsActivity terms = Robolectric.buildActivity(ServiceTermsActivity.class,
                new Intent(app, ServiceTermsActivity.class)).setup().get();
        // Both term texts, u3 and t3, must be shown, and u3 must hold the l0 string.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.u3).getVisibility());
        assertEquals(terms.getString(R.string.l0), ((TextView) terms.findViewById(R.id.u3)).getText().toString());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.t3).getVisibility());
        Screens.save(terms, "service-terms");
        // One click on Q2 finishes the screen.
        terms.findViewById(R.id.Q2).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void gdtWelcomeOpensEditorAfterTwoSecondsUnlessClosedFirst() {
        GdtWelcomeActivity gdt = Robolectric.buildActivity(GdtWelcomeActivity.class,
                new Intent(app, GdtWelcomeActivity.class)).setup().get();
        // No start at 1900 ms; by 2100 ms the editor has started and the welcome is finishing, so
        // the delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(gdt).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HostActivity.class.getName(), shadowOf(gdt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gdt.isFinishing());

        // Closed before the two seconds are up: the pending start is dropped.
        ActivityController<GdtWelcomeActivity> closed = Robolectric.buildActivity(GdtWelcomeActivity.class,
                new Intent(app, GdtWelcomeActivity.class)).setup();
        // The idle runs only work that is due now and leaves the delayed start pending.
        idle();
        // Destroying the screen must drop the delayed start: 3000 ms later, past the two seconds,
        // nothing has been started.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(closed.get()).peekNextStartedActivity());
    }

    @Test
    public void mmuWelcomeClosesWhenTheWelcomeCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get();
        // Built alone with a plain intent, SplashActivity is already finishing once setup returns.
        assertTrue(splash.isFinishing());
    }
}
