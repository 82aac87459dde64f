/*
 * Robolectric tests for the path from SplashActivity to MainVpnActivity. The splash forwards and
 * finishes, and the server list comes from the list server, else the list stored in the session,
 * else the two built-in backups. The main screen connects and disconnects, switches engine, tests
 * speed, asks for a rating and opens the report screen. launch follows the splash to the main
 * activity, and launchLoaded also waits until the session holds the answer and the recycler has
 * five items. Tests that connect use the service kept in setUp.
 */
package vpn.gift.free.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import vpn.gift.free.AppTestSupport;
import vpn.gift.free.LaunchVPN;
import vpn.gift.free.R;
import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.Preferences;
import vpn.gift.free.core.VpnStatus;
import vpn.gift.free.myjson.model.DebugInfo;

@RunWith(RobolectricTestRunner.class)
public class MainVpnActivityTest extends AppTestSupport {
    private Context app;
    private SessionManager2 session;
    private OpenVPNService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager2(app);
        service = bindableService();
    }

    private MainVpnActivity launch() throws Exception {
        // The splash finishes at once, so follow is used to get the MainVpnActivity it started.
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private MainVpnActivity launchLoaded() throws Exception {
        MainVpnActivity main = launch();
        waitFor("the list server's answer", () -> session.getvpn() != null && main.mRecyclerView.getAdapter().getItemCount() == 5);
        return main;
    }

    private static String rowText(RecyclerView list, int row) {
        // Measuring and laying the list out on a tall area creates the row views; the first text
        // of a row is its country name.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return texts(list.getChildAt(row)).get(0);
    }

    @Test
    public void launcherForwardsToTheMainScreenAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(MainVpnActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listLoadsFromTheListServerElseStoredElseBackups() throws Exception {
        MainVpnActivity main = launchLoaded();
        View screen = main.getWindow().getDecorView();
        // Laying the whole window out at 800 x 1520 makes all five rows child views; the default
        // selection has level 1, and the status reads France.
        screen.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1520, MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 1520);
        assertEquals(5, main.mRecyclerView.getChildCount());
        assertEquals(1, main.selectvpn.getLevel());
        assertEquals("France", main.status.getText().toString());
        assertTrue(session.getvpn().contains("\"vpns\""));

        // The request to the second host is logged with code null, currentversion 21 and the
        // session uuid, the exact line the assertion builds.
        session.set_configurls("down.vpnapp.example:config.vpnapp.example");
        session.setvpns(null);
        launchLoaded();
        assertTrue(servers.log.contains("list config.vpnapp.example code=null currentversion=21 uuid=" + session.getuuid()));

        session.set_configurls("down.vpnapp.example");
        // With only that host and a stored list of one entry, the screen falls back to the stored
        // entry, whose row reads Stored.
        session.setvpns("{\"vpns\":[{\"countryLong\":\"Stored\",\"countryShort\":\"se\",\"level\":1,\"vpntype\":\"udp\",\"vpn\":[\"eA==\"]}]}");
        MainVpnActivity stored = launch();
        waitFor("the stored list", () -> stored.try_index >= 1);
        assertEquals("Stored", rowText(stored.mRecyclerView, 0));

        session.set_configurls("down.vpnapp.example");
        // With no stored list either, the two built-in backup servers show, France X first.
        session.setvpns(null);
        MainVpnActivity backups = launch();
        waitFor("the backup list", () -> backups.try_index >= 1);
        assertEquals(2, backups.mRecyclerView.getAdapter().getItemCount());
        assertEquals("France X", rowText(backups.mRecyclerView, 0));
    }

    @Test
    public void rowTapSelectsThatServer() throws Exception {
        MainVpnActivity main = launchLoaded();
        assertEquals("Germany", rowText(main.mRecyclerView, 0));
        // Tapping the first row, Germany, selects it: the country code becomes de and the status
        // text follows.
        main.mRecyclerView.getChildAt(0).performClick();
        assertEquals("de", main.selectvpn.getCountryShort());
        assertEquals("Germany", main.status.getText().toString());
    }

    @Test
    public void connectAndDisconnect() throws Exception {
        MainVpnActivity main = launchLoaded();
        timerRunning = true;
        main.startvpn.performClick();
        LaunchVPN launch = openLaunchVpn();
        // Between the click and the consent the button shows the trying text.
        pump();
        assertEquals(app.getString(R.string.trying), main.startvpn.getText().toString());
        consent(launch, service);
        try {
            waitFor("connected", () -> main.startvpn.getText().toString().equals(app.getString(R.string.disconnect)));
            // Once connected, the down count has left "0 B", and a logged request ends with
            // UV_test2 and the session uuid.
            waitFor("byte counts", () -> !main.down_data.getText().toString().equals("0 B"));
            assertTrue(servers.log.stream().anyMatch(l -> l.endsWith("UV_test2=" + session.getuuid())));
            // After the clock moves 3 seconds the shown time is at least calculateTime(3);
            // comparing strings works because both are fixed-width hh:mm:ss.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            pump();
            assertTrue(MainVpnActivity.calculateTime(3).compareTo(main.time_data.getText().toString()) <= 0);
        } finally {
            // Clicking in finally disconnects even when an assertion fails, so the VPN does not
            // stay up for later tests.
            main.startvpn.performClick();
        }
        pump();
        // Afterwards the button reads connect_now and its tag is back to connect.
        assertEquals(app.getString(R.string.connect_now), main.startvpn.getText().toString());
        assertEquals("connect", main.startvpn.getTag());
        timerRunning = false;
    }

    @Test
    public void stableBetaButtonFlipsTheEngine() throws Exception {
        MainVpnActivity main = launch();
        // Each click flips ovpn3 and the label: the first turns it off, labels the button beta and
        // shows vpn2Enable; the second labels it stable and shows vpn3Enable.
        main.vpnmode.performClick();
        assertEquals(false, Preferences.getDefaultSharedPreferences(app).getBoolean("ovpn3", true));
        assertEquals(app.getString(R.string.beta), main.vpnmode.getText().toString());
        assertTrue(dialogTexts().contains(app.getString(R.string.vpn2Enable)));
        main.vpnmode.performClick();
        assertEquals(app.getString(R.string.stable), main.vpnmode.getText().toString());
        assertTrue(dialogTexts().contains(app.getString(R.string.vpn3Enable)));
    }

    @Test
    public void speedTestReportsARate() throws Exception {
        MainVpnActivity main = launch();
        // The dialog's final message is Speed, a whole number of KB/s, spaces, then Done [No vpn],
        // since no VPN runs here.
        main.testspeedbutton.performClick();
        waitFor("the speed", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .matches("Speed \\d+ KB/s +Done \\[No vpn\\]"));
    }

    @Test
    public void supportButtonAndLowRatingOpenTheReportScreen() throws Exception {
        // With starts stored as 29, launching shows a rating dialog; one star and the positive
        // button lead to ReportActivity with a DebugInfo as appinfo.
        app.getSharedPreferences("fivestars", 0).edit().putInt("starts", 29).commit();
        MainVpnActivity main = launch();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(1);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getSerializableExtra("appinfo") instanceof DebugInfo);

        // The support button opens the same report screen.
        main.supportbutton.performClick();
        assertEquals(ReportActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newerVersionInTheSessionShowsTheUpdatePrompt() throws Exception {
        // A stored versioncode of 99, above the installed 21, makes launching show need_update.
        session.set_versioncode(99);
        launch();
        assertEquals(app.getString(R.string.need_update),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offlineSnackbar() throws Exception {
        // With no active network and the probe host set to the loopback address, the no_connect
        // snackbar appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        session.set_probehost("127.0.0.1");
        MainVpnActivity main = launch();
        waitFor("the snackbar", () -> texts(main.getWindow().getDecorView()).contains(app.getString(R.string.no_connect)));
    }

    @Test
    public void countryCodeLandsInTheSession() throws Exception {
        launch();
        // Launching stores the country code FR in the session as user_cc1.
        waitFor("the country code", () -> session.get_user_cc1().equals("FR"));
    }

    @Test
    public void calculateTimeAndExtractUrls() throws Exception {
        // 3725 s = 1 h 2 min 5 s gives 01:02:05; 90061 s = 25 h 1 min 1 s gives 01:01:01, so hours
        // wrap after a day.
        assertEquals("01:02:05", MainVpnActivity.calculateTime(3725));
        assertEquals("01:01:01", MainVpnActivity.calculateTime(90061));
        MainVpnActivity main = launch();
        // extract_urls splits on ':' and drops empty parts and duplicates; the test sorts the
        // result because it does not rely on any order, and an empty string gives an empty list.
        List<String> urls = main.extract_urls("a.example::b.example:x:a.example");
        urls.sort(null);
        assertEquals(Arrays.asList("a.example", "b.example"), urls);
        assertTrue(main.extract_urls("").isEmpty());
    }
}
