/*
 * Holds one boolean, false at first, and one listener; setting another listener replaces the last.
 */
package vpn.gift.free.myjson.help;

/** A boolean whose listener is told after every set. */
public class BooVariable {
    public interface ChangeListener {
        void onChange();
    }

    private boolean boo = false;
    private ChangeListener listener;

    public boolean isBoo() {
        return boo;
    }

    /**
     * The listener runs even when the value doesn't change, and reads the new one through isBoo.
     */
    public void setBoo(boolean boo) {
        this.boo = boo;
        if (listener != null) listener.onChange();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
