package vpn.gift.free.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpn.gift.free.AppTestSupport;
import vpn.gift.free.R;
import vpn.gift.free.myjson.model.DebugInfo;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends AppTestSupport {
    private Context app;
    private ReportActivity report;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The servers start once per class and their log outlives each test, so clearing it here
        // makes any "bug " line found later belong to this test alone.
        servers.log.clear();
        DebugInfo info = new DebugInfo();
        info.addline("from the main screen");
        Intent intent = new Intent(app, ReportActivity.class).putExtra("appinfo", info);
        report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        waitFor("the address lines", () -> report.ip_debug_info2.equals("127.0.0.1"));
    }

    @Test
    public void mailNeedsADescriptionAndCarriesTheDebugInformation() {
        // Android's part: a mail app that takes mailto: intents
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registering a package for the bare mailto: SENDTO intent makes that intent resolve in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        // With the description still empty, the need_feedback dialog must appear and no activity
        // may be started.
        report.sendeNewEmail(null);
        assertTrue(dialogTexts().contains(app.getString(R.string.need_feedback)));
        assertNull(nextStarted());

        report.feedback_text.setText("nothing connects");
        report.findViewById(R.id.send_email).performClick();
        String mail = nextStarted().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(mail.startsWith("nothing connects"));
        assertTrue(mail.contains("user country : France"));
        assertTrue(mail.contains("user ip : 127.0.0.1"));
        assertTrue(mail.contains("from the main screen"));
    }

    @Test
    public void checkboxFlagsReachTheSupportApi() {
        // The assertions below tie check_no_vpn to allvpnnotworking and check_no_sound to
        // vpncalls; the country-list box is never touched, so its flag must stay false.
        for (int id : new int[]{R.id.check_no_vpn, R.id.check_no_sound}) report.findViewById(id).performClick();
        View twice = report.findViewById(R.id.check_slow);
        // A second tap unchecks the box again, so vpnareslow must be posted as false; this shows
        // the report reads the state at send time and does not count taps.
        twice.performClick();
        twice.performClick();
        assertEquals(false, ((CheckBox) twice).isChecked());
        report.findViewById(R.id.send_report).performClick();
        // The post is made off the main thread, so the log is polled until a line starting with
        // "bug " appears.
        waitFor("the report at the support API", () -> servers.log.stream().anyMatch(l -> l.startsWith("bug ")));
        String posted = servers.log.stream().filter(l -> l.startsWith("bug ")).findFirst().get();
        assertTrue(posted, posted.contains("\"allvpnnotworking\":true") && posted.contains("\"vpncalls\":true"));
        assertTrue(posted, posted.contains("\"vpnareslow\":false") && posted.contains("\"notcountrylist\":false"));
    }
}
