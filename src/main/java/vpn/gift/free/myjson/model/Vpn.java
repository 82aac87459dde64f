/*
 * Holds plain data, with a getter and a setter for most fields. port can only be set, and the
 * config list can only be read or added to.
 */
package vpn.gift.free.myjson.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One server of the list server's answer; Gson maps it from the JSON keys of the same names. vpn
 * holds the server's Base64 OpenVPN configs.
 */
public class Vpn {
    private String countryLong;
    private String countryShort;
    private String ip;
    private String port;
    private int level;
    private double score;
    private String vpntype;
    /**
     * A key missing from the JSON leaves this empty list, as Gson builds the object through its
     * no-argument constructor.
     */
    private List<String> vpn = new ArrayList<>();

    public String getCountryLong() {
        return countryLong;
    }

    public void setCountryLong(String countryLong) {
        this.countryLong = countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public void setCountryShort(String countryShort) {
        this.countryShort = countryShort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getVpntype() {
        return vpntype;
    }

    public void setVpntype(String vpntype) {
        this.vpntype = vpntype;
    }

    public List<String> getVpn() {
        return vpn;
    }

    public void addvpn(String config) {
        // getVpn returns this same list, so changes made through it change this server.
        vpn.add(config);
    }
}
