/*
 * Robolectric tests for FreeVipActivity's ways of earning VIP minutes. Each starts from 20 minutes
 * stored through SessionManager2 and a freshly set-up activity. A rewarded ad adds 10 minutes but
 * is refused while a VPN connection is up, the daily prize adds 30 once a day, and a share doubles
 * the minutes once.
 */
package vpn.gift.free.myjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vpn.gift.free.AppTestSupport;
import vpn.gift.free.R;
import vpn.gift.free.core.ConnectionStatus;
import vpn.gift.free.core.VpnStatus;

@RunWith(RobolectricTestRunner.class)
public class FreeVipActivityTest extends AppTestSupport {
    private Context app;
    private SessionManager2 session;
    private FreeVipActivity vip;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager2(app);
        session.set_vipmin(20);
        vip = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
    }

    @Test
    public void rewardedAdAddsMinutesButNotWhileTheVpnRuns() {
        // The static VpnStatus is set to connected, so the ad click is refused with a toast and
        // the minutes stay at 20; the finally block resets it so the rest of the test and other
        // tests see no connection.
        VpnStatus.updateStateString("CONNECTED", "SUCCESS,10.8.0.2,fr1.vpnapp.example,1194", R.string.state_connected,
                ConnectionStatus.LEVEL_CONNECTED);
        try {
            vip.videoview.performClick();
            pump();
            assertEquals(20, session.get_vipmin());
            assertEquals(app.getString(R.string.can_not_watch_while_vpn), ShadowToast.getTextOfLatestToast());
        } finally {
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        // Once the VPN is down, the same click adds 10 minutes (20 + 10 = 30), and a dialog
        // reports the 10.
        vip.videoview.performClick();
        pump();
        assertEquals(30, session.get_vipmin());
        assertTrue(dialogTexts().contains(String.format(app.getString(R.string.vip_enabled), 10)));
    }

    @Test
    public void dailyPrizeOnceADay() {
        assertTrue(vip.giftbutton.isEnabled());
        // The prize takes 20 to 50 and disables the button.
        vip.giftbutton.performClick();
        assertEquals(50, session.get_vipmin());
        assertFalse(vip.giftbutton.isEnabled());
        // Calling addfreevip again the same day leaves 50, and a newly built activity starts with
        // the button disabled, so the once-a-day mark outlives the activity.
        vip.addfreevip(null);
        assertEquals(50, session.get_vipmin());
        assertFalse(Robolectric.buildActivity(FreeVipActivity.class).setup().get().giftbutton.isEnabled());
    }

    @Test
    public void shareDoublesTheMinutesOnce() {
        vip.likefacebook(null);
        assertEquals(40, session.get_vipmin());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://www.facebook.com/vpnapp.example",
                nextStarted().getDataString());
        // A second share leaves 40, not 80.
        vip.likefacebook(null);
        assertEquals(40, session.get_vipmin());
    }
}
