/*
 * Keeps the last reported VPN state and the traffic totals in static fields, and passes each
 * update on to the registered listeners. updateStateString stores the state and tells every state
 * listener. A not-connected level also zeroes the totals, so the next byte count's growth is
 * measured from zero. A new state listener is told the stored state at once. The lists are
 * copy-on-write, so a listener may remove itself while it is being told.
 */
package vpn.gift.free.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vpn.gift.free.R;

/**
 * The VPN's current state and traffic, as the service reports them and the screens follow them.
 */
public class VpnStatus {
    private static final String TAG = "VpnStatus";

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    /**
     * Until the first update, the stored state is not connected.
     */
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId = R.string.state_noprocess;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn, lastOut;

    public static synchronized void addStateListener(StateListener listener) {
        // A repeated add does nothing, so the stored state is replayed only on the first add.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastMessage, lastResId, lastLevel, null);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static boolean isVPNActive() {
        // Every other level counts as active, including waiting for user input.
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    /** The state's text, then ": " and the state's message when it has one. */
    public static String getLastCleanLogMessage(Context c) {
        String text = c.getString(lastResId);
        // With an empty message only the state's text is shown; with message "x" the text is
        // followed by ": x".
        return lastMessage.isEmpty() ? text : text + ": " + lastMessage;
    }

    public static void logException(Exception e) {
        Log.e(TAG, "VPN error", e);
    }

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        lastState = state;
        // A null message is stored as "" so getLastCleanLogMessage can test it.
        lastMessage = msg == null ? "" : msg;
        lastResId = resId;
        lastLevel = level;
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            lastIn = 0;
            lastOut = 0;
        }
        for (StateListener listener : stateListeners) {
            listener.updateState(state, lastMessage, resId, level, null);
        }
    }

    /** Totals in and out; each listener also gets the growth since the last call. */
    public static synchronized void updateByteCount(long in, long out) {
        // If the last totals were 1000 in and the new one is 1500, diffIn is 500; after a reset,
        // the diff equals the whole total.
        long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    /**
     * The UUID is not stored, so only listeners already added hear of it.
     */
    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }
}
