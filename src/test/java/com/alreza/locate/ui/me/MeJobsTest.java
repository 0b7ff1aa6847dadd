/*
 * Drives the app's "me" screens under Robolectric against the server the base class exposes as
 * server. Each test logs an account in, builds a screen, taps its entries, then checks the screens
 * they start, the dialogs shown and what the server state holds afterwards. Started screens are
 * read in order from the application shadow's queue of started intents, so next() and openAll()
 * consume that queue and must meet intents in the order the taps made them. Taps go through
 * click(), which idles the main looper so posted work has run before any check. The map test
 * resets static map settings in a finally block so later tests start from provider 1 with traffic
 * and satellite off.
 */
package com.alreza.locate.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ServerTestBase;
import com.alreza.locate.ui.base.BaseWebViewActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.me.account.AccountBindActivity;
import com.alreza.locate.ui.me.menu.ActivityMe;
import com.alreza.locate.ui.me.menu.ActivityMeMore;
import com.alreza.locate.ui.me.menu.FeedbackActivity;
import com.alreza.locate.ui.me.menu.MeInfoActivity;
import com.alreza.locate.ui.me.setting.ActivityAbout;
import com.alreza.locate.ui.me.setting.FAQListActivity;
import com.alreza.locate.ui.me.setting.MapSettingAcitivity;
import com.alreza.locate.ui.me.setting.ModifyPwdActivity;
import com.alreza.locate.ui.me.setting.PermissionGuideActivity;
import com.alreza.locate.ui.me.setting.ServiceActivity;
import com.alreza.locate.ui.me.setting.WhiteListSettingActivity;
import com.alreza.locate.ui.me.share.ShareLocationActivity;
import com.alreza.locate.ui.me.vip.VIPBuyActivity;
import com.alreza.locate.ui.msg.MessageActivity;
import com.alreza.locate.ui.sign.SignCenterActivity;
import com.alreza.locate.utils.SettingsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import localserver.DiscoveryModule;
import sun.mappal.HybridMapView;
import sun.mappal.MapProvider;
import sun.mappal.models.map.HybridMap;

public class MeJobsTest extends ServerTestBase {

    /**
     * Takes the oldest intent the application started and asserts its target class. With nothing
     * started, the expected name is compared with null, so the test fails with an assertion
     * message rather than a NullPointerException. The intent is returned so the caller can build
     * the screen from it with its extras.
     */
    private Intent next(Class<?> expected) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), started == null ? null : started.getComponent().getClassName());
        return started;
    }

    /** A tap, then the main looper runs (ButterKnife's click debounce is released there). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps ids[i] on the host and builds screens[i] from the intent that tap started, for each
     * index in order; the two arrays are parallel and must have equal length. The queue is cleared
     * first so intents the host started while being set up are not taken as answers to the taps.
     * The returned array keeps the same order, which is how settings() finds the white list page
     * at index 3 and the help page at index 4.
     */
    private Activity[] openAll(Activity host, int[] ids, Class<?>[] screens) {
        shadowOf(app).clearNextStartedActivities();
        Activity[] opened = new Activity[ids.length];
        for (int i = 0; i < ids.length; i++) {
            click(host.findViewById(ids[i]));
            opened[i] = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next(screens[i])).setup().get();
        }
        return opened;
    }

    /**
     * Presses the positive button of the most recently shown alert dialog, then lets the main
     * looper run the work that press posted.
     */
    private static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The me tab shows the server's profile and opens its screens. */
    @Test
    public void meTab() throws Exception {
        guideSeen();
        login("10001", "123456");
        // The name and VIP flag are set on the server before Main is built, so the profile the me
        // tab fetches already carries them.
        server.state().account("10001").name = "Alice Smith";
        server.state().account("10001").vip = 1;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main.findViewById(R.id.rb_me));
        TextView name = main.findViewById(R.id.tv_me_name);
        // The profile arrives asynchronously, so the check polls until the name is shown; with VIP
        // 1 the status line is then expected to read hub_me_vip_on.
        await(() -> "Alice Smith".equals(name.getText().toString()));
        assertEquals(main.getString(R.string.hub_me_vip_on), ((TextView) main.findViewById(R.id.tv_me_vip)).getText().toString());
        openAll(main, new int[]{R.id.ll_me_header, R.id.tv_me_vip_buy, R.id.tv_me_messages, R.id.tv_me_share, R.id.tv_me_sign, R.id.tv_me_setting},
                new Class<?>[]{MeInfoActivity.class, VIPBuyActivity.class, MessageActivity.class, ShareLocationActivity.class,
                        SignCenterActivity.class, ActivityMeMore.class});
        click(main.findViewById(R.id.tv_me_ad_free));
        // The ad-free entry reuses VIPBuyActivity; the test pins the extras it passes: TYPE 3, and
        // the logged-in account's id as ID.
        Intent adFree = next(VIPBuyActivity.class);
        assertEquals(3, adFree.getIntExtra("TYPE", -1));
        assertEquals("10001", adFree.getStringExtra("ID"));
    }

    /** The settings' entries open their screens and pages, about finds a newer version, the white list's feedback link opens feedback, which shows in the list, the frequency is saved. */
    @Test
    public void settings() throws Exception {
        guideSeen();
        login("10001", "123456");
        // A client version of 1.1 on the server is what the about screen compares against, and the
        // checks below expect it to be treated as newer than the installed app.
        server.state().moduleData("system").put("ClientVer", "1.1");
        ActivityMeMore more = Robolectric.buildActivity(ActivityMeMore.class).setup().get();
        Activity[] opened = openAll(more, new int[]{R.id.rl_item_rpwd, R.id.rl_sys_account_bind, R.id.rl_share, R.id.rl_item_white_setting, R.id.rl_item_help},
                new Class<?>[]{ModifyPwdActivity.class, AccountBindActivity.class, ShareLocationActivity.class,
                        WhiteListSettingActivity.class, BaseWebViewActivity.class});
        page(opened[4], "Help");
        // The white list page must contain a call to alreza.onClickFeedback; the next lines then
        // call the same Java method the page would reach through the JavaScript interface
        // registered under that name.
        assertTrue(page(opened[3], "White list").contains("javascript:alreza.onClickFeedback()"));
        Object js = shadowOf((WebView) opened[3].findViewById(R.id.webview)).getJavascriptInterface("alreza");
        Method onClickFeedback = js.getClass().getMethod("onClickFeedback");
        // setAccessible lets invoke succeed even when the interface object's class is not public
        // to this package.
        onClickFeedback.setAccessible(true);
        onClickFeedback.invoke(js);
        // The feedback intent is taken now, before the about tap queues its own intent behind it;
        // the feedback screen is built from it further down.
        Intent feedbackOpened = next(FeedbackActivity.class);
        click(more.findViewById(R.id.rl_about));
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, next(ActivityAbout.class)).setup().get();
        // The version check is asynchronous; once the new-version marker shows, the update
        // dialog's title is expected to name version 1.1, and the settings list shows its own
        // marker too.
        await(() -> about.findViewById(R.id.iv_isnew_tip).getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.tip_str_find_version, "1.1"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.iv_isnew_tip).getVisibility());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackOpened).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The map is slow");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("alice@example.com");
        click(feedback.findViewById(R.id.btn_feedback_submit));
        LinearLayout advice = feedback.findViewById(R.id.ll_advice_list);
        // Submitting sends the advice to the server, and the screen's advice list is expected to
        // grow to exactly one row showing the text just typed.
        await(() -> advice.getChildCount() == 1);
        assertEquals("The map is slow", ((TextView) advice.getChildAt(0).findViewById(R.id.tv_advice_content)).getText().toString());

        // The frequency dialog's view is a NumberPicker. Picker value 4 is expected to be stored
        // as frequency 10, shown through the ctrl_freq format and saved in the account's Freq
        // property.
        click(more.findViewById(R.id.rl_freq));
        ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setValue(4);
        confirm();
        TextView freq = more.findViewById(R.id.tv_freq);
        await(() -> String.format(more.getString(R.string.ctrl_freq), 10).equals(freq.getText().toString()));
        assertEquals(10, server.state().account("10001").props.get("Freq"));
    }

    /** The frequency's answer reaches the settings screen after the user has left it. */
    @Test
    public void frequencyAnswerAfterLeaving() throws Exception {
        login("10001", "123456");
        // The controller is kept so the screen can be taken through pause, stop and destroy once
        // the answer is waiting.
        ActivityController<ActivityMeMore> more = Robolectric.buildActivity(ActivityMeMore.class).setup();
        click(more.get().findViewById(R.id.rl_freq));
        ((NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setValue(4);
        confirm();
        // the answer is stored and posted to the main thread, not yet run
        awaitPosted(() -> SettingsHelper.getInstance(app).getFrequency() == 10);
        // The screen is destroyed while the answer still waits in the main looper. Running it
        // afterwards must not throw, and the server must still end with Freq 10.
        more.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, server.state().account("10001").props.get("Freq"));
    }

    /** ActivityAbout with the server's version equal to the app's: no update offered; the protocol entry opens its page. */
    @Test
    public void aboutSameVersion() throws Exception {
        guideSeen();
        login("10001", "123456");
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // No ClientVer is set here, so the marker is expected to end up hidden and no update
        // dialog to have been shown.
        await(() -> about.findViewById(R.id.iv_isnew_tip).getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clears intents started during setup so that next() sees only the protocol entry's
        // intent.
        shadowOf(app).clearNextStartedActivities();
        click(about.findViewById(R.id.tv_pro));
        page(Robolectric.buildActivity(BaseWebViewActivity.class, next(BaseWebViewActivity.class)).setup().get(), "User agreement");
    }

    /** The map settings, reached from the map's "me" screen: the switches and the provider, which the map follows. */
    @Test
    public void mapSettingsMapFollows() throws Exception {
        guideSeen();
        login("10001", "123456");
        ActivityController<Main> mainController = Robolectric.buildActivity(Main.class).setup();
        Main main = mainController.get();
        HybridMapView mapView = main.findViewById(R.id.hy_map);
        // The map must be loaded before any setting changes, since the checks read Main's live
        // map.
        await(() -> mapView.getMap() != null && mapView.getMap().isLoaded());
        // The finally block restores the static MapProvider type and the AppRecord flags, which
        // would otherwise stay changed for later tests in the same process.
        try {
            click(main.findViewById(R.id.tv_me));
            ActivityMe me = Robolectric.buildActivity(ActivityMe.class, next(ActivityMe.class)).setup().get();
            click(me.findViewById(R.id.tv_me_map_setting));
            MapSettingAcitivity settings = Robolectric.buildActivity(MapSettingAcitivity.class, next(MapSettingAcitivity.class)).setup().get();
            click(settings.findViewById(R.id.sv_map_w));
            // Each switch acts on Main's live map at once: sv_map_w sets map type 2, and sv_map_r
            // turns traffic on.
            assertEquals(2, mapView.getMap().getMapType());
            click(settings.findViewById(R.id.sv_map_r));
            assertTrue(mapView.getMap().isTrafficEnabled());

            click(settings.findViewById(R.id.rl_change_map));
            confirm();
            // With no package named com.google.android.gms installed, confirming the provider
            // change leaves the provider at 1. Once that package is installed, the same steps
            // switch it to 2 and change the label to tip_change_map_name_google.
            assertEquals(1, MapProvider.getMapType());
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(gms);
            click(settings.findViewById(R.id.rl_change_map));
            confirm();
            assertEquals(2, MapProvider.getMapType());
            assertEquals(settings.getString(R.string.tip_change_map_name_google),
                    ((TextView) settings.findViewById(R.id.tv_map_name)).getText().toString());
            // Main picks up the new provider on resume and builds a new map; the map type chosen
            // earlier is expected to carry over to it.
            mainController.pause().resume();
            await(() -> mapView.getMap() != null && mapView.getMap().getProvider() == 2);
            assertEquals(2, mapView.getMap().getMapType());
            HybridMap map = mapView.getMap();
            // A second pause and resume with no provider change must keep the very same map
            // instance.
            mainController.pause().resume();
            assertSame(map, mapView.getMap());
        } finally {
            MapProvider.setMapType(1);
            AppRecord.trafficEnabled = false;
            AppRecord.satelliteEnabled = false;
        }
    }

    /** FAQ list (a row opens its page), permission guide (ends in the white list, with Back), service open as their callers ask. */
    @Test
    public void helpScreens() throws Exception {
        guideSeen();
        login("10001", "123456");
        ListView faqs = Robolectric.buildActivity(FAQListActivity.class).setup().get().findViewById(R.id.listview);
        await(() -> faqs.getCount() > 0);
        // The list is expected to show one row per entry of the Guides array served by the
        // server's discovery module.
        assertEquals(DiscoveryModule.content(server.state()).getJSONArray("Guides").size(), faqs.getCount());
        shadowOf(app).clearNextStartedActivities();
        // A view for row 1 is made from the adapter and clicked. This needs at least two rows, and
        // row 1 is expected to open the watch guide page.
        click(faqs.getAdapter().getView(1, null, faqs));
        assertTrue(next(BaseWebViewActivity.class).getStringExtra("loadUrl").endsWith("/pages/guide-watch.html"));

        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        // The guide moves on by itself after a delay, so five seconds of main-looper time are run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent white = shadowOf(app).getNextStartedActivity();
        // Intents without a component are skipped until the first one aimed at a class. If none is
        // found, white ends up null and the check below throws.
        while (white != null && white.getComponent() == null) {
            white = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WhiteListSettingActivity.class.getName(), white.getComponent().getClassName());
        // The guide finishes as it hands over to the white list, and the white list opened that
        // way shows its Back button.
        assertTrue(guide.isFinishing());
        View back = Robolectric.buildActivity(WhiteListSettingActivity.class, white).setup().get().findViewById(R.id.ib_back);
        assertEquals(View.VISIBLE, back.getVisibility());

        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals(service.getString(R.string.ctrl_online_service_), ((TextView) service.findViewById(R.id.tv_title_center)).getText().toString());
    }
}
