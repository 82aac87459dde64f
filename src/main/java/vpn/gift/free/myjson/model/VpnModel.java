package vpn.gift.free.myjson.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The list server's answer: {"vpns": [...]}. */
public class VpnModel {
    private List<Vpn> vpns = new ArrayList<>();

    public int size() {
        return vpns == null ? 0 : vpns.size();
    }

    public Vpn get(int position) {
        return vpns.get(position);
    }

    public List<Vpn> getVpns() {
        return vpns;
    }

    public void setVpns(List<Vpn> vpns) {
        this.vpns = vpns;
    }

    /** A stable sort by vpntype; entries without a type come last. */
    public void sortByType() {
        if (vpns != null) vpns.sort(Comparator.comparing(Vpn::getVpntype, Comparator.nullsLast(Comparator.naturalOrder())));
    }
}
