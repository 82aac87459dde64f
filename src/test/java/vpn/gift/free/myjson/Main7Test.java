/*
 * Robolectric tests for the Main7 screen: its server spinner, connect button, toolbar and drawer
 * menus, and the VIP minute rules. Before each test the session is marked as opened at version 21,
 * the service from bindableService is kept, and the servers log is emptied. Tests launch Main7
 * with launch or launchLoaded, then drive it with clicks, menu actions and looper idling. connect
 * and disconnect run an action, then wait on VpnStatus, the flag view and MainButton's progress.
 * Shared preferences written here persist between launches within a test, which the daily-minute
 * and tester-code tests depend on.
 */
package vpn.gift.free.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import vpn.gift.free.AppTestSupport;
import vpn.gift.free.R;
import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.Preferences;
import vpn.gift.free.core.ProfileManager;
import vpn.gift.free.core.VpnStatus;
import vpn.gift.free.myjson.model.DebugInfo;
import vpn.gift.free.myjson.model.Vpn;

@RunWith(RobolectricTestRunner.class)
public class Main7Test extends AppTestSupport {
    private Context app;
    private SessionManager2 session;
    private OpenVPNService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager2(app);
        service = bindableService();
        // Clearing the log lets the list-request assertions see only this test's traffic.
        servers.log.clear();
        // the installed version has been opened before, so the session is kept
        app.getSharedPreferences("app_name", 0).edit().putInt("last_version", 21).commit();
    }

    private static Main7 launch() {
        // Runs Main7 through create, start and resume and returns it without waiting for the list.
        return Robolectric.buildActivity(Main7.class).setup().get();
    }

    private Main7 launchLoaded() {
        Main7 main = launch();
        // Five entries alone are not enough; foundgood.isBoo() must also be true before the screen
        // counts as loaded.
        waitFor("the server list", () -> main.VpnListData != null && main.VpnListData.size() == 5 && main.foundgood.isBoo());
        return main;
    }

    /**
     * The action leads to a LaunchVPN screen, where consent is given with the bound service;
     * connected means the flag view is visible and MainButton's progress has reached 100.
     */
    private void connect(Main7 main, Runnable button) {
        button.run();
        consent(openLaunchVpn(), service);
        waitFor("connected", () -> main.vpnflag.getVisibility() == View.VISIBLE && main.MainButton.getProgress() == 100);
    }

    private void disconnect(Main7 main, Runnable button) {
        button.run();
        // Done once VpnStatus reports no active VPN and the progress is back at 0.
        waitFor("disconnected", () -> !VpnStatus.isVPNActive() && main.MainButton.getProgress() == 0);
    }

    /**
     * Opens the list, selects the position without animation, then idles the main looper so posted
     * work, including the selection handling, runs before the caller checks the profile.
     */
    private static void choose(Main7 main, int position) {
        main.openvpnlist(null);
        main.spin.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAsksEveryHostSortsByScoreAndStoresTheCountry() throws Exception {
        // Two hosts separated by ':'; a list request to each must appear in the log.
        session.set_configurls("config.vpnapp.example:config2.vpnapp.example");
        Main7 main = launchLoaded();
        assertTrue(servers.log.stream().anyMatch(l -> l.startsWith("list config.vpnapp.example ")));
        assertTrue(servers.log.stream().anyMatch(l -> l.startsWith("list config2.vpnapp.example ")));
        // The five servers from both answers come out ordered by score, highest first.
        assertEquals(Arrays.asList(8800.0, 5200.0, 4100.0, 3000.0, 1500.0),
                main.VpnListData.getVpns().stream().map(Vpn::getScore).collect(Collectors.toList()));
        assertEquals(5, main.spin.getAdapter().getCount());
        // Loading also stores the country code FR in the session as user_cc2.
        assertEquals("FR", session.get_user_cc2());

        // An empty vpns array from one host does not replace the loaded list; it stays at five.
        main.processvpn(new JSONObject("{\"vpns\":[]}"), "https://config2.vpnapp.example/v3list");
        assertEquals(5, main.VpnListData.size());
    }

    @Test
    public void choosingAServerBuildsTheProfileAndVipNeedsMinutes() {
        Main7 main = launchLoaded();
        // Position 1 stores a profile named vpngift whose server is that entry's host.
        choose(main, 1);
        assertEquals("fr1.vpnapp.example", ProfileManager.getInstance(app).getProfileByName("vpngift").mServerName);

        // With zero VIP minutes, position 0 removes the vpngift profile and shows the no-VIP
        // dialog; the main button then starts nothing and stays at progress 0.
        session.set_vipmin(0);
        choose(main, 0);
        assertNull(ProfileManager.getInstance(app).getProfileByName("vpngift"));
        assertTrue(dialogTexts().contains(app.getString(R.string.novip_free)));
        main.MainButton.performClick();
        assertNull(nextStarted());
        assertEquals(0, main.MainButton.getProgress());
    }

    @Test
    public void connectAndDisconnectByButtonAndMenu() {
        Main7 main = launchLoaded();
        connect(main, main.MainButton::performClick);
        // While connected, the status text names the connected server's country (Germany here) and
        // the list button is hidden.
        assertEquals("Germany", main.appstate.getText().toString());
        assertEquals(View.INVISIBLE, main.openlistbtn.getVisibility());
        disconnect(main, main.MainButton::performClick);

        Menu menu = main.toolbar.getMenu();
        // The toolbar's connectnow item toggles like the button: the first call connects, the
        // second disconnects.
        connect(main, () -> menu.performIdentifierAction(R.id.connectnow, 0));
        disconnect(main, () -> menu.performIdentifierAction(R.id.connectnow, 0));
    }

    @Test
    public void vipConnectionSpendsAMinuteEachMinuteAndStopsAtZero() {
        Main7 main = launchLoaded();
        // With 2 minutes, one is spent soon after connecting (2 to 1), the next after a minute of
        // looper time (1 to 0) while the VPN stays up, and the minute after that stops the
        // connection.
        session.set_vipmin(2);
        connect(main, main.MainButton::performClick);
        waitFor("the first minute", () -> session.get_vipmin() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, session.get_vipmin());
        assertTrue(VpnStatus.isVPNActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the stop at zero", () -> !VpnStatus.isVPNActive());
    }

    @Test
    public void dailyVipMinutesOnOpening() {
        Main7 main = launch();
        // The first launch leaves 30 minutes in the session, with the gift button disabled and
        // labelled done; a second launch the same day adds nothing.
        assertEquals(30, session.get_vipmin());
        assertFalse(main.giftbutton.isEnabled());
        assertEquals(app.getString(R.string.done), main.giftbutton.getText().toString());
        launch();
        assertEquals(30, session.get_vipmin());

        // clear() drops everything else in my_sp, after which a launch grants again: days 4 adds
        // 38 (30 + 38 = 68), days 10 adds 40 (68 + 40 = 108).
        SharedPreferences days = app.getSharedPreferences("my_sp", 0);
        days.edit().clear().putInt("days", 4).commit();
        launch();
        assertEquals(30 + 38, session.get_vipmin());
        days.edit().clear().putInt("days", 10).commit();
        launch();
        assertEquals(30 + 38 + 40, session.get_vipmin());
    }

    @Test
    public void rewardedAdAddsItsMinutes() {
        Main7 main = launch();
        // The ad click adds 10 to the 30 from opening and hides the ad button.
        main.videoview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30 + 10, session.get_vipmin());
        assertEquals(View.INVISIBLE, main.videoview.getVisibility());
    }

    /**
     * Runs a drawer item and reports where it led. For credits and policy this is the URL last
     * loaded in the dialog's WebView. Otherwise it is the started intent's short class name, or
     * its action and data when it has no component, or null when nothing started.
     */
    private String drawer(Main7 main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (item == R.id.drawer_credits || item == R.id.drawer_policy) {
            return shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        }
        Intent started = nextStarted();
        return started == null ? null : started.getComponent() != null ? started.getComponent().getShortClassName()
                : started.getAction() + " " + started.getDataString();
    }

    @Test
    public void drawer() {
        Main7 main = launchLoaded();
        assertEquals("file:///android_asset/full_licenses.html", drawer(main, R.id.drawer_credits));
        assertEquals("https://app.example/privacy-policy.html", drawer(main, R.id.drawer_policy));
        // Contact us is checked directly because the started intent must carry a DebugInfo as its
        // appinfo extra.
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_contact_us, 0);
        assertTrue(nextStarted().getSerializableExtra("appinfo") instanceof DebugInfo);
        // The speed test starts nothing and writes its result to appstate, beginning with "Speed
        // :".
        assertNull(drawer(main, R.id.drawer_testspeed));
        waitFor("the speed", () -> main.appstate.getText().toString().startsWith("Speed :"));
        assertEquals(Intent.ACTION_CHOOSER + " null", drawer(main, R.id.drawer_invite));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=vpn.gift.free", drawer(main, R.id.drawer_rate));
        // With no list in memory, fix_no_vpn rebuilds the five entries from the session; with the
        // stored list also cleared it falls back to the built-in list, whose first entry is France
        // X.
        main.VpnListData = null;
        drawer(main, R.id.drawer_fix_no_vpn);
        assertEquals(5, main.spin.getAdapter().getCount());
        session.setvpns(null);
        drawer(main, R.id.drawer_fix_no_vpn);
        assertEquals("France X", main.VpnListData.get(0).getCountryLong());
        assertEquals(".myjson.Testervpn", drawer(main, R.id.drawer_dev_test));
        assertEquals(".myjson.FreeVipActivity", drawer(main, R.id.drawer_viptime));
        // vpn_mode turns ovpn3 off in the default preferences and retitles the item with
        // enable_v3_0.
        drawer(main, R.id.drawer_vpn_mode);
        assertFalse(Preferences.getDefaultSharedPreferences(app).getBoolean("ovpn3", true));
        assertEquals(app.getString(R.string.enable_v3_0), main.drawer_vpn_mode.getTitle().toString());
    }

    @Test
    public void developerMessage() {
        // The message is split on ':' into lines; set to "-", the view is gone on the next launch.
        session.set_msg("first:second");
        session.set_msg_show(true);
        Main7 main = launch();
        assertEquals(View.VISIBLE, main.dev_msg.getVisibility());
        assertEquals("first\nsecond", main.dev_msg.getText().toString());
        session.set_msg("-");
        assertEquals(View.GONE, launch().dev_msg.getVisibility());
    }

    @Test
    public void newVersionCodeClearsTheSession() {
        // A stored version of 20, below the installed 21, makes the launch clear the session,
        // dropping the tester code, and store 21.
        app.getSharedPreferences("app_name", 0).edit().putInt("last_version", 20).commit();
        session.set_tester_code("old");
        launch();
        assertNull(session.get_tester_code());
        assertEquals(21, app.getSharedPreferences("app_name", 0).getInt("last_version", 0));
    }

    @Test
    public void notOnWifiAlert() {
        // On Wi-Fi no notwifi dialog appears; on a mobile connection it does.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        assertFalse(dialogTexts().contains(app.getString(R.string.notwifi)));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        assertTrue(dialogTexts().contains(app.getString(R.string.notwifi)));
    }

    @Test
    public void remoteConfigNewerVersionShowsTheUpdatePrompt() throws Exception {
        // The system property named by SERVER_PROPERTY points at a properties file of
        // remote-config values. lastapknumber 99 is newer than the app, so the update prompt shows
        // and 99 is stored as versioncode. The property is cleared in finally so later launches
        // read no file.
        Path values = Files.createTempFile("remote-config", ".properties");
        Files.writeString(values, "lastapknumber=99\n");
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, values.toString());
        try {
            launch();
            waitFor("the update prompt", () -> dialogTexts().contains(app.getString(R.string.need_update)));
            assertEquals(99, session.get_versioncode());
        } finally {
            System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY);
        }
    }

    private static void saveTesterCode(String code) {
        // Saves the code through Testervpn's save button and checks the screen finishes, then
        // takes the controller through pause, stop and destroy.
        ActivityController<Testervpn> controller = Robolectric.buildActivity(Testervpn.class).setup();
        controller.get().testercode.setText(code);
        controller.get().findViewById(R.id.savecode).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void testerCodeTurnsDevModeOnAndGoesWithTheListRequests() {
        // With t123 saved, the title gains " - Dev Mode" and list requests carry code=t123; saving
        // an empty code brings back the plain title.
        saveTesterCode("t123");
        assertEquals(app.getString(R.string.app_name) + " - Dev Mode", launch().toolbar.getTitle().toString());
        waitFor("a list request with the code", () -> servers.log.stream().anyMatch(l -> l.contains(" code=t123 ")));
        saveTesterCode("");
        assertEquals(app.getString(R.string.app_name), launch().toolbar.getTitle().toString());
    }
}
