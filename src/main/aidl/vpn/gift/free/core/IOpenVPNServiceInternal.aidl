package vpn.gift.free.core;

interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection);
}
