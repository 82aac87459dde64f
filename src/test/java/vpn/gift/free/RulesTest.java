/*
 * Robolectric tests that pin down the rules under the app's screens. They cover ConfigParser
 * turning config text into a VpnProfile, ProfileManager storing profiles so a newly built manager
 * finds them, VpnStatus telling listeners about states and byte-count changes, byte counts
 * formatted for people, and the order VpnModel.sortByType gives. Each test builds its input
 * inline. VpnStatus keeps its state in static fields, so the status test puts it back to NOPROCESS
 * in a finally block. The profile test clears the manager's static instance by reflection, so each
 * lookup goes through a freshly built manager.
 */
package vpn.gift.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import vpn.gift.free.core.ConfigParser;
import vpn.gift.free.core.ConnectionStatus;
import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.ProfileManager;
import vpn.gift.free.core.VpnStatus;
import vpn.gift.free.myjson.model.Vpn;
import vpn.gift.free.myjson.model.VpnModel;

/** The rules the jobs rest on: config parsing, stored profiles, the VPN state, byte counts, list order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * parseConfig has to read the whole text before convertProfile builds the profile, so the two
     * calls keep this order; any ConfigParseError thrown on the way leaves this helper unchanged,
     * which configParserErrors relies on.
     */
    private static VpnProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void configParserReadsBlocksQuotesCommentsAndDefaults() throws Exception {
        // Lines starting with # or ;, and blank lines, are expected to vanish; the <ca> and
        // <auth-user-pass> blocks land in profile fields, and options with no field of their own
        // go to mCustomConfigOptions.
        VpnProfile profile = parse("# comment\n; another\n\nclient\nport 1300\nproto tcp-client\nremote vpn.example\n"
                + "setenv NAME \"two words\" a\\\"b\n<ca>\nCA LINE\n</ca>\n<auth-user-pass>\nuser\nsecret\n</auth-user-pass>\npush-peer-info\n");
        assertEquals("vpn.example", profile.mServerName);
        assertEquals("1300", profile.mServerPort);
        assertFalse(profile.mUseUdp);
        // The <ca> block's content, trailing newline included, is kept in mCaFilename itself
        // rather than a file name.
        assertEquals("CA LINE\n", profile.mCaFilename);
        // In the auth block the first line is the user name and the second the password.
        assertEquals("user", profile.mUsername);
        assertEquals("secret", profile.mPassword);
        // setenv shows the quoting rule: the quoted "two words" loses its quotes, and the config's
        // a\"b (escaped quote) comes out as a"b; client and push-peer-info pass through in their
        // input order.
        assertEquals("client\nsetenv NAME two words a\"b\npush-peer-info\n", profile.mCustomConfigOptions);

        // With only a remote line, the port falls back to 1194 and the protocol to UDP.
        VpnProfile defaults = parse("remote other.example\n");
        assertEquals("1194", defaults.mServerPort);
        assertTrue(defaults.mUseUdp);
        // Port and protocol given on the remote line override the earlier proto udp line: 443 and
        // TCP.
        VpnProfile inRemote = parse("proto udp\nremote third.example 443 tcp\n");
        assertEquals("443", inRemote.mServerPort);
        assertFalse(inRemote.mUseUdp);
    }

    @Test
    public void configParserErrors() {
        // Three inputs that must be rejected: a <ca> block that never closes, a config with no
        // remote line, and a tap device.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote a.example\n<ca>\nnever ends\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\ndev tun\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("dev tap\nremote a.example\n"));
    }

    @Test
    public void storedProfilesAreFoundAgainByANewManager() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VpnProfile profile = parse("remote a.example 1195\n");
        profile.mName = "stored";
        ProfileManager pm = ProfileManager.getInstance(app);
        // The test does all three steps: addProfile puts the profile in the manager's list,
        // saveProfile writes the profile, and saveProfileList writes the list that a new manager
        // reads.
        pm.addProfile(profile);
        ProfileManager.saveProfile(app, profile);
        pm.saveProfileList(app);

        // Nulling the private static instance makes the next getInstance build a new manager, so
        // the lookups below check what was stored, not the old in-memory list.
        Field instance = ProfileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("1195", ProfileManager.getInstance(app).getProfileByName("stored").mServerPort);
        // get finds the same profile by its UUID string.
        assertEquals("stored", ProfileManager.get(app, profile.getUUIDString()).mName);

        // After removeProfile and another reset the name no longer resolves; a name never stored
        // also gives null rather than an exception.
        ProfileManager.getInstance(app).removeProfile(app, ProfileManager.getInstance(app).getProfileByName("stored"));
        instance.set(null, null);
        assertNull(ProfileManager.getInstance(app).getProfileByName("stored"));
        assertNull(ProfileManager.getInstance(app).getProfileByName("never stored"));
    }

    @Test
    public void vpnStatusTellsListenersAndCountsBytes() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> states = new ArrayList<>();
        // A two-element array lets the lambda write the latest diffIn and diffOut, which it
        // overwrites on each call.
        long[] diffs = new long[2];
        VpnStatus.StateListener listener = new VpnStatus.StateListener() {
            public void updateState(String state, String msg, int resId, ConnectionStatus level, Intent intent) {
                states.add(state);
            }

            public void setConnectedVPN(String uuid) {
            }
        };
        VpnStatus.addStateListener(listener);
        VpnStatus.addByteCountListener((in, out, diffIn, diffOut) -> {
            diffs[0] = diffIn;
            diffs[1] = diffOut;
        });
        try {
            // Adding a state listener replays the current state at once, so NOPROCESS is already
            // recorded before any update.
            assertEquals(Arrays.asList("NOPROCESS"), states);
            assertFalse(VpnStatus.isVPNActive());
            assertEquals("Not connected", VpnStatus.getLastCleanLogMessage(app));
            VpnStatus.updateStateString("WAIT", "", R.string.state_wait, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            // WAIT already counts as active, though no server has replied yet.
            assertTrue(VpnStatus.isVPNActive());
            VpnStatus.updateStateString("CONNECTED", "SUCCESS,10.8.0.2,a.example,1194", R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
            // While connected, the clean log message is "VPN running: " followed by the message
            // passed in.
            assertEquals("VPN running: SUCCESS,10.8.0.2,a.example,1194", VpnStatus.getLastCleanLogMessage(app));
            // The counts passed in are running totals, and the listener gets the change since the
            // previous call: 250 - 100 = 150 in, 50 - 40 = 10 out.
            VpnStatus.updateByteCount(100, 40);
            VpnStatus.updateByteCount(250, 50);
            assertEquals(150, diffs[0]);
            assertEquals(10, diffs[1]);
            VpnStatus.updateStateString("AUTH_FAILED", "", R.string.state_auth, ConnectionStatus.LEVEL_AUTH_FAILED);
            // AUTH_FAILED ends the active state.
            assertFalse(VpnStatus.isVPNActive());
            assertEquals(Arrays.asList("NOPROCESS", "WAIT", "CONNECTED", "AUTH_FAILED"), states);
        } finally {
            // Removing the listener and returning to NOPROCESS keeps this test's state from
            // reaching other tests through the static VpnStatus.
            VpnStatus.removeStateListener(listener);
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    @Test
    public void humanReadableByteCount() {
        // Sizes step by 1024: 512 stays in bytes, 1536 / 1024 = 1.5 gives "1.5 kB", and 5 *
        // 1048576 gives "5.0 MB" with one decimal; true as the second argument appends "/s" for
        // rates.
        assertEquals("512 B", OpenVPNService.humanReadableByteCount(512, false, null));
        assertEquals("1.5 kB", OpenVPNService.humanReadableByteCount(1536, false, null));
        assertEquals("5.0 MB", OpenVPNService.humanReadableByteCount(5 * 1048576, false, null));
        assertEquals("1.5 kB/s", OpenVPNService.humanReadableByteCount(1536, true, null));
    }

    @Test
    public void sortByTypeIsStable() {
        VpnModel model = new VpnModel();
        List<Vpn> vpns = new ArrayList<>();
        // udp and tcp alternate in the input; after sortByType every tcp entry comes first, and
        // entries of one type keep their input order, so b, d, then a, c.
        for (String entry : new String[]{"udp a", "tcp b", "udp c", "tcp d"}) {
            Vpn vpn = new Vpn();
            vpn.setVpntype(entry.split(" ")[0]);
            vpn.setCountryLong(entry.split(" ")[1]);
            vpns.add(vpn);
        }
        model.setVpns(vpns);
        model.sortByType();
        assertEquals(Arrays.asList("b", "d", "a", "c"),
                model.getVpns().stream().map(Vpn::getCountryLong).collect(Collectors.toList()));
    }
}
