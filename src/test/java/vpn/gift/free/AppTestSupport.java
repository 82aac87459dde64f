package vpn.gift.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vpn.gift.free.core.OpenVPNService;
import vpn.gift.free.core.VpnStatus;
import vpn.gift.free.stubs.StandInServers;

/** What the tests and the start example share: the stand-in servers, the main loop, Android's part. */
public class AppTestSupport {
    protected static StandInServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        timerRunning = false;
        // the night mode that Main7 sets is in force from the start, as after its first start on a phone,
        // so that no screen is recreated under a test
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        servers = StandInServers.start(Paths.get("stubs/data"));
    }

    /** The host pauses the screens of an earlier test, so they listen to the VPN no more. */
    @Before
    public void forgetEarlierScreens() throws Exception {
        for (String name : new String[]{"stateListeners", "byteCountListeners"}) {
            Field listeners = VpnStatus.class.getDeclaredField(name);
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        }
    }

    /** Set while a screen's timer reposts itself at once, which an idle() of the main loop would follow forever. */
    protected static boolean timerRunning;

    /** Runs the main thread's due tasks; with a running timer a bounded number, one at a time, each of
     * which may move the clock on to it. */
    public static void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (!timerRunning) {
            looper.idle();
            return;
        }
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Android's part of a service: created by the host, and bound to whoever asks for it. */
    public static OpenVPNService bindableService() {
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        return service;
    }

    /** Android's part of a connect: LaunchVPN made from the intent the screen started, whose consent request
     * the user accepts, and the service that it then starts. Returns LaunchVPN before the consent. */
    public static LaunchVPN openLaunchVpn() {
        return Robolectric.buildActivity(LaunchVPN.class, nextStarted()).create().get();
    }

    public static void consent(LaunchVPN launch, OpenVPNService service) {
        shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent started;  // Robolectric lists the screens' bindings among the started services too
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !started.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        service.onStartCommand(started, 0, 1);
    }

    /** Follows the intent that activity started, as the host would, and returns the new activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no activity started", next);
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The texts of every dialog shown in this test. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) out.addAll(texts(dialog.getWindow().getDecorView()));
        return out;
    }

    /** The first view of that type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the visible TextViews (and Buttons) under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
