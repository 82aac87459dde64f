/*
 * Holds the remote-config cache time and a session limit in minutes, with a minute in
 * milliseconds.
 */
package vpn.gift.free.myjson.appconfig;

public class StaticTxt {
    /** Seconds between remote-config fetches. */
    public static Long cacheExpiration = 3600L;
    public static int MAX_VPN_SESSION_TIME_MINUTES = 60;
    public static long ONE_MINUTES_IN_MIllIS = 60000L;
}
