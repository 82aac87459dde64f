package vpn.gift.free.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, among them "ovpn3" (true: the stable OpenVPN 3 engine, false: beta, OpenVPN 2).
 */
public class Preferences {
    public static SharedPreferences getDefaultSharedPreferences(Context c) {
        return c.getSharedPreferences(c.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
