/*
 * Gathers values through setters and two lists that can only be added to. There are no getters, so
 * the fields are read only when the whole object is serialized, either as Java Serializable in an
 * intent extra or by Gson. Every field, ArrayList included, must stay serializable for the extra
 * to work.
 */
package vpn.gift.free.myjson.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a screen knows of the app's state, handed to ReportActivity as the "appinfo" extra and sent
 * as Gson text with a problem report.
 */
public class DebugInfo implements Serializable {
    /**
     * Gson writes each field under its own name, so renaming a field changes the keys of the
     * report.
     */
    private int vpncount;
    private String selectedvpn;
    private boolean foundgood;
    private String sdknumber;
    private String BRAND;
    private String fbcurl;
    private String model;
    private boolean wifi;
    private String userCountry;
    private boolean restore;
    /**
     * Lines and errors keep the order in which they were added; the lists are final, but their
     * contents grow.
     */
    private final ArrayList<String> lines = new ArrayList<>();
    private final ArrayList<String> errors = new ArrayList<>();

    public void setVpncount(int vpncount) {
        this.vpncount = vpncount;
    }

    public void setSelectedvpn(String selectedvpn) {
        this.selectedvpn = selectedvpn;
    }

    public void setFoundgood(boolean foundgood) {
        this.foundgood = foundgood;
    }

    public void setSdknumber(String sdknumber) {
        this.sdknumber = sdknumber;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public void setFbcurl(String fbcurl) {
        this.fbcurl = fbcurl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void addline(String line) {
        lines.add(line);
    }

    public void addError(String error) {
        errors.add(error);
    }
}
