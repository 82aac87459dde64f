/*
 * Turns an OpenVPN client config into a VpnProfile in two steps. parseConfig reads each line into
 * a list of words, or into a tag and its text for an inline block, and keeps these in the options
 * field. convertProfile then walks that list: the first remote fixes the server, and its own port
 * and protocol win over port and proto lines. Inline certificates, keys and credentials go to
 * their fields, a tap device is refused, and every other option is written back as one line of
 * custom options. parseConfig must run first, and a second call adds to the same list.
 */
package vpn.gift.free.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import vpn.gift.free.VpnProfile;

/**
 * Reads an OpenVPN client config into a VpnProfile: the server, port and protocol, inline
 * certificates and keys, the user name and password, and the remaining options in their order.
 */
public class ConfigParser {

    /**
     * Thrown for a config that can't become a profile: an inline block with no end tag, a tap
     * device, or no remote with a host.
     */
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /**
     * Tags whose inline text goes into a profile field rather than into the custom options.
     */
    private static final List<String> INLINE_TAGS = Arrays.asList("ca", "cert", "key", "tls-auth", "auth-user-pass");
    /**
     * Each entry is one option: its words in order, or for an inline block the tag and the whole
     * block text.
     */
    private final List<List<String>> options = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            String trimmed = line.trim();
            // A # or ; marks a comment only at the start of a line; later in a line it stays part
            // of the words.
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";")) continue;
            // A stray closing tag such as "</ca>" does not match this test and is kept as an
            // ordinary one-word option.
            if (trimmed.startsWith("<") && trimmed.endsWith(">") && !trimmed.startsWith("</")) {
                String tag = trimmed.substring(1, trimmed.length() - 1);
                // Any tag is read as a block, not only those in INLINE_TAGS; "<ca>" followed by
                // lines A and B gives ["ca", "A\nB\n"].
                options.add(Arrays.asList(tag, readInlineBlock(br, tag)));
                continue;
            }
            options.add(splitArguments(trimmed));
        }
    }

    private String readInlineBlock(BufferedReader br, String tag) throws IOException, ConfigParseError {
        StringBuilder block = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // The end tag is matched after trimming, but kept lines keep their spacing, and each
            // ends with '\n', so a non-empty block always contains a newline.
            if (line.trim().equals("</" + tag + ">")) return block.toString();
            block.append(line).append('\n');
        }
        throw new ConfigParseError("inline block <" + tag + "> has no end");
    }

    /** Splits on white space; double quotes group words, a backslash takes the next character as it is. */
    static List<String> splitArguments(String line) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false, hasArg = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A backslash as the last character fails this test and is kept as a plain character
            // by the last branch.
            if (c == '\\' && i + 1 < line.length()) {
                current.append(line.charAt(++i));
                hasArg = true;
            } else if (c == '"') {
                inQuotes = !inQuotes;
                hasArg = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (hasArg) args.add(current.toString());
                current.setLength(0);
                hasArg = false;
            } else {
                current.append(c);
                hasArg = true;
            }
        }
        if (hasArg) args.add(current.toString());
        return args;
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile profile = new VpnProfile();
        String port = "1194", proto = "udp";
        List<String> remote = null;
        StringBuilder custom = new StringBuilder();
        for (List<String> option : options) {
            String name = option.get(0);
            // Option names are matched case-sensitively, and only the first argument is read here.
            String arg = option.size() > 1 ? option.get(1) : null;
            switch (name) {
                case "remote":
                    // Later remote lines are dropped and are not written to the custom options
                    // either.
                    if (remote == null) remote = option;
                    break;
                case "port":
                    // port and proto are used only when the remote line lacks them, and neither is
                    // copied to the custom options.
                    if (arg != null) port = arg;
                    break;
                case "proto":
                    if (arg != null) proto = arg;
                    break;
                case "dev":
                    // Compared case-insensitively, so "tap0" or "TAP" is refused; a tun device, or
                    // a dev with no argument, goes on to the custom options.
                    if (arg != null && arg.toLowerCase(Locale.US).startsWith("tap")) {
                        throw new ConfigParseError("dev tap is not supported, only tun");
                    }
                    custom.append(String.join(" ", option)).append('\n');
                    break;
                default:
                    // The newline test tells inline text from a file name, so "ca ca.crt" or a
                    // bare "auth-user-pass" stays among the custom options.
                    if (INLINE_TAGS.contains(name) && arg != null && arg.contains("\n")) {
                        setInline(profile, name, arg);
                    } else {
                        custom.append(String.join(" ", option)).append('\n');
                    }
            }
        }
        // "remote host 443 tcp" gives server "host", port "443" and TCP; "remote host" with "port
        // 1195" and no proto gives port "1195" and UDP.
        if (remote == null || remote.size() < 2) throw new ConfigParseError("no remote in the config");
        profile.mServerName = remote.get(1);
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : port;
        String useProto = (remote.size() > 3 ? remote.get(3) : proto).toLowerCase(Locale.US);
        // Only "tcp" and "tcp-client", in any case, select TCP; every other value leaves UDP.
        profile.mUseUdp = !(useProto.equals("tcp") || useProto.equals("tcp-client"));
        profile.mCustomConfigOptions = custom.toString();
        return profile;
    }

    private static void setInline(VpnProfile profile, String tag, String content) {
        switch (tag) {
            case "ca": profile.mCaFilename = content; break;
            case "cert": profile.mClientCertFilename = content; break;
            case "key": profile.mClientKeyFilename = content; break;
            case "tls-auth": profile.mTLSAuthFilename = content; break;
            // Only auth-user-pass reaches this branch, since convertProfile calls setInline only
            // for INLINE_TAGS.
            default: useEmbbedUserAuth(profile, content);
        }
    }

    /** The user name is the first line of the inline text, the password the second. */
    public static void useEmbbedUserAuth(VpnProfile profile, String inline) {
        // split drops trailing empty strings, so "user\n" gives one line and leaves the password
        // unset, while "user\npass\n" sets both.
        String[] lines = inline.split("\n");
        profile.mUsername = lines[0];
        if (lines.length > 1) profile.mPassword = lines[1];
    }
}
