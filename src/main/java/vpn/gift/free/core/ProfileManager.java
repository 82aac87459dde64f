/*
 * Loads every profile into one shared instance on first use, from the "VPNList" preferences. The
 * "vpnlist" set names the UUIDs, and each UUID's own key holds that profile as Gson text.
 * addProfile changes memory only, saveProfile writes one profile, and saveProfileList writes the
 * UUID set, so a new profile is found after a restart only once all three have run. The connected
 * profile's UUID is stored under its own key.
 */
package vpn.gift.free.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import vpn.gift.free.VpnProfile;

/**
 * Keeps the VPN profiles in the "VPNList" preferences: each profile as Gson text under its UUID, and
 * the list of UUIDs, so that a new instance finds them again. Also records the profile that the
 * service connected.
 */
public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String LIST_KEY = "vpnlist";
    private static final String CONNECTED_KEY = "connectedProfile";
    private static final Gson gson = new Gson();
    /**
     * Made once per process by getInstance; a Context passed to any later call is not used for
     * loading.
     */
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager(Context context) {
        SharedPreferences prefs = prefs(context);
        // The order comes from the stored string set, whose iteration order HashSet does not fix,
        // so profiles may reload in another order.
        for (String uuid : prefs.getStringSet(LIST_KEY, new HashSet<>())) {
            String json = prefs.getString(uuid, null);
            // A UUID in the list with no stored text is skipped.
            if (json != null) profiles.put(uuid, gson.fromJson(json, VpnProfile.class));
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context gives every caller the same preferences, whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager(context);
        return instance;
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            // name must not be null; with duplicate names the first in map order wins.
            if (name.equals(profile.mName)) return profile;
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        // commit writes to storage before returning; the UUID list is then rewritten without this
        // profile.
        prefs(context).edit().remove(profile.getUUIDString()).commit();
        saveProfileList(context);
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).commit();
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(profile.getUUIDString(), gson.toJson(profile)).commit();
    }

    public static VpnProfile get(Context context, String uuid) {
        // A null UUID returns null without creating the instance; any other UUID loads all
        // profiles on the first call.
        return uuid == null ? null : getInstance(context).profiles.get(uuid);
    }

    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        // Written by OpenVPNService when it starts a profile.
        prefs(context).edit().putString(CONNECTED_KEY, profile.getUUIDString()).commit();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().remove(CONNECTED_KEY).commit();
    }
}
