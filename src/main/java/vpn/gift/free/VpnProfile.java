package vpn.gift.free;

import java.util.UUID;

/**
 * One VPN connection as ConfigParser reads it from an OpenVPN config. ProfileManager stores it with
 * Gson, so every field here is what a stored profile keeps.
 */
public class VpnProfile {
    public String mName;
    public int mCompatMode;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mUsername;
    public String mPassword;
    /** The options the profile has no field for, one per line, in the config's order. */
    public String mCustomConfigOptions = "";
    private UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    @Override
    public String toString() {
        return mName;
    }
}
