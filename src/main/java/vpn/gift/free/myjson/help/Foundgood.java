package vpn.gift.free.myjson.help;

/** Set once a server search has found a non-empty list. */
public class Foundgood extends BooVariable {
}
