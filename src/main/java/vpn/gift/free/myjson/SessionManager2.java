/*
 * Wraps one private SharedPreferences file with typed getters and setters for app state: flags,
 * URLs, timestamps, the free VIP minute balance, a saved VPN list, a user message and country
 * codes. Each getter supplies its own default when its key is absent. firstTime, isnewuser and
 * user_msg_show default to true; the others default to false, zero, null or fixed strings. Every
 * setter writes through the one editor created in the constructor and commits synchronously; only
 * clear applies asynchronously. Every instance opens the same named file, so separate instances in
 * different activities see each other's writes.
 */
package vpn.gift.free.myjson;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SessionManager2 {

    private SharedPreferences pref;
    Context context;
    /**
     * Shared by all writes. Each setter commits right away, so changes never pile up unsaved
     * between calls.
     */
    private SharedPreferences.Editor editor;
    private static final String PREF_NAME = "mag1";
    private static String TAG = "SessionManager2";

    private Gson gson = new Gson();



    public SessionManager2(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }
    /**
     * Removes every key in this file, so all getters fall back to their defaults. apply writes
     * asynchronously, unlike the setters.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }
    /**
     * Returns null when no code has been stored.
     */
    public String get_tester_code() {
        return pref.getString("tester", null);
    }

    public void set_tester_code(String x) {
        editor.putString("tester", x);
        editor.commit();
    }
    public boolean isTesterEnable() {
        return pref.getBoolean("isTester", false);
    }

    public void setTester(boolean x) {
        editor.putBoolean("isTester", x);
        editor.commit();
    }

    public boolean isFilterSystemEnable() {
        return pref.getBoolean("fire_filtersystem", false);
    }

    public void setFilterSystem(boolean x) {
        editor.putBoolean("fire_filtersystem", x);
        editor.commit();
    }
    public boolean isfilterUser() {
        return pref.getBoolean("filterUser", false);
    }

    public void SetfilterUser(boolean x) {
        editor.putBoolean("filterUser", x);
        editor.commit();
    }
    /**
     * Defaults to true, so it reports a first run until setfirstTime(false) is saved. isnewuser
     * behaves the same way.
     */
    public boolean firstTime() {
        return pref.getBoolean("firstTime", true);
    }

    public void setfirstTime(boolean x) {
        editor.putBoolean("firstTime", x);
        editor.commit();
    }
    public boolean facebooklike() {
        return pref.getBoolean("facebooklike", false);
    }

    public void setfacebooklike(boolean x) {
        editor.putBoolean("facebooklike", x);
        editor.commit();
    }

    public boolean isdataupdate() {
        return pref.getBoolean("dataupdate", false);
    }

    public void setdataupdate(boolean x) {
        editor.putBoolean("dataupdate", x);
        editor.commit();
    }
    public boolean isnewuser() {
        return pref.getBoolean("isnewuser", true);
    }

    public void setnewuser(boolean x) {
        editor.putBoolean("isnewuser", x);
        editor.commit();
    }

    /**
     * Falls back to a built-in host name when nothing is stored. ReportActivity copies this value
     * into its debug report.
     */
    public String get_configurls() {
        return pref.getString("configurls", "config.vpnapp.example");
    }

    public void set_configurls(String x) {
        editor.putString("configurls", x);
        editor.commit();
    }

    /**
     * ReportActivity posts its problem flags to this address. Until setsupport stores another, the
     * built-in default is used.
     */
    public String getsupport() {
        return pref.getString("supporturl", "https://api.vpnservice.example/bug");
    }

    public void setsupport(String x) {
        editor.putString("supporturl", x);
        editor.commit();
    }

    public void set_configTime(long cc) {
        editor.putLong("configTime", cc);
        editor.commit();
    }
    /**
     * Returns 0 when no time has been stored.
     */
    public long get_configTime() {
        return pref.getLong("configTime", 0);
    }

    public long getlastTimeShowFullAdd() {
        return pref.getLong("lastTimeShowFullAdd", 0);
    }
    public void setlastTimeShowFullAdd(long cc) {
        editor.putLong("lastTimeShowFullAdd", cc);
        editor.commit();
    }
    // user free vip
    public void set_vipmin(int cc) {
        editor.putInt("vipmin", cc);
        editor.commit();
    }

    public int get_vipmin() {
        return pref.getInt("vipmin", 0);
    }
    public void set_versioncode(int cc) {
        editor.putInt("versioncode", cc);
        editor.commit();
    }

    public int get_versioncode() {
        return pref.getInt("versioncode", 0);
    }

    // save vpn
    public void setvpns(String list) {
        editor.putString("savevpns", list);
        editor.commit();
    }
    /**
     * Returns the string stored by setvpns, or null if none was stored.
     */
    public String getvpn() {
        return pref.getString("savevpns", null);
    }


    public void set_msg(String s) {
        editor.putString("user_msg", s);
        editor.commit();
    }
    /**
     * Defaults to true until set_msg_show(false) is stored.
     */
    public Boolean get_msg_show() {
        return pref.getBoolean("user_msg_show", true);
    }

    public void set_msg_show(Boolean s) {
        editor.putBoolean("user_msg_show", s);
        editor.commit();
    }
    public String get_msg() {
        return pref.getString("user_msg", "-");
    }

    /**
     * ReportActivity writes the SIM country here.
     */
    public void set_user_cc1(String s) {
        editor.putString("user_cc1", s);
        editor.commit();
    }
    public String get_user_cc1() {
        return pref.getString("user_cc1", "-");
    }

    public void set_user_cc2(String s) {
        editor.putString("user_cc2", s);
        editor.commit();
    }
    /**
     * Unlike get_user_cc1, returns null when unset.
     */
    public String get_user_cc2() {
        return pref.getString("user_cc2", null);
    }

    public String get_probehost() {
        return pref.getString("probehost", "8.8.8.8");
    }

    public void set_probehost(String s) {
        editor.putString("probehost", s);
        editor.commit();
    }

    public void setuuid(String s) {
        editor.putString("uuid", s);
        editor.commit();
    }
    /**
     * Returns a fixed dash string when no id has been stored.
     */
    public String getuuid() {
        return pref.getString("uuid", "---");
    }
}
