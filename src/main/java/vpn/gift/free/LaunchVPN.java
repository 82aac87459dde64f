/*
 * Looks up the VPN profile whose UUID the starting intent carries, gets the user's VPN consent
 * from Android, and then starts OpenVPNService with that UUID. onCreate either shows the system
 * consent screen or, when consent is already held, calls onActivityResult itself, so both paths
 * run the same start code. VpnStatus is told the app is waiting for the user before consent, and
 * not connected if consent is refused.
 */
package vpn.gift.free;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

import vpn.gift.free.core.ConnectionStatus;
import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.ProfileManager;
import vpn.gift.free.core.VpnStatus;

/**
 * Starts the profile named by "vpn.gift.free.shortcutProfileUUID": asks Android for VPN consent,
 * then starts OpenVPNService with it.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "vpn.gift.free.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;
    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onActivityResult needs its UUID later; a missing or unknown UUID
        // gives null.
        profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            Log.e("LaunchVPN", "no profile " + getIntent().getStringExtra(EXTRA_KEY));
            finish();
            return;
        }
        VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            // VpnService.prepare returned null, so consent is already held and the start runs at
            // once, as if the user had accepted.
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(consent, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request returns before finish, so the activity stays open.
        if (requestCode != START_VPN_PROFILE) return;
        if (resultCode == RESULT_OK) {
            Intent start = new Intent(this, OpenVPNService.class);
            start.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
            startService(start);
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        // Reached after both a start and a refusal, so the activity never outlives its one
        // request.
        finish();
    }
}
