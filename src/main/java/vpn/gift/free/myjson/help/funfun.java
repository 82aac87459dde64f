package vpn.gift.free.myjson.help;

import android.content.Context;
import android.content.pm.PackageManager;

public class funfun {
    /** The installed versionCode, 0 when the package can't be read. */
    public static int getVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
