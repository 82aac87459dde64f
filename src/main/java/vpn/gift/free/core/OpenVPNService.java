/*
 * Runs one tunnel at a time for the profile that LaunchVPN names by UUID. onStartCommand looks the
 * profile up and stops any engine already running. It then records the profile as connected in
 * ProfileManager and VpnStatus, reports the start state, and starts a TunnelEngine with the
 * "ovpn3" setting, which counts as true when unset. stopVPN, reached through the binder given for
 * the START_SERVICE action, stops the engine and then the service. onDestroy stops any engine
 * still running.
 */
package vpn.gift.free.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

import vpn.gift.free.R;
import vpn.gift.free.VpnProfile;
import vpn.gift.free.stubs.TunnelEngine;

/**
 * The VPN service: started by LaunchVPN with a profile's UUID, it runs the tunnel for that profile
 * and reports its states to VpnStatus; the screens bind it to stop the VPN.
 */
public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "vpn.gift.free.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "vpn.gift.free.profileUUID";

    private TunnelEngine engine;

    /**
     * Forwards to the service's own stopVPN, so bound screens and direct callers take the same
     * path.
     */
    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent with the START_SERVICE action gets this binder; any other gets
        // VpnService's own binder.
        if (intent != null && START_SERVICE.equals(intent.getAction())) return binder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            stopSelf(startId);
            // Not sticky: Android won't restart the service with a null intent after the process
            // is killed.
            return START_NOT_STICKY;
        }
        // Stopping the old engine first means a second start replaces the tunnel instead of
        // running two.
        if (engine != null) engine.stop();
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPN(profile.getUUIDString());
        VpnStatus.updateStateString("START", "", R.string.state_start, ConnectionStatus.LEVEL_START);
        engine = new TunnelEngine(profile, Preferences.getDefaultSharedPreferences(this).getBoolean("ovpn3", true));
        engine.start();
        return START_NOT_STICKY;
    }

    public boolean stopVPN(boolean replaceConnection) {
        if (engine != null) engine.stop();
        // Cleared so that onDestroy and a later start don't stop this engine a second time.
        engine = null;
        // reported once the caller has returned, as the tunnel's end is
        new Handler(Looper.getMainLooper()).post(() ->
                VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED));
        stopSelf();
        return true;
    }

    @Override
    public void onDestroy() {
        if (engine != null) engine.stop();
        super.onDestroy();
    }

    /** Base 1024: 512 gives "512 B", 1536 "1.5 kB"; with speed set, per second. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String perSecond = speed ? "/s" : "";
        if (bytes < 1024) return bytes + " B" + perSecond;
        // exp is the largest power of 1024 not above bytes: for 1536 the log ratio is about 1.06,
        // so exp is 1 and the prefix 'k'.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        char prefix = "kMGTPE".charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB%s", bytes / Math.pow(1024, exp), prefix, perSecond);
    }
}
