/*
 * Holds only a static syntax check for literal host addresses; it does no name lookup.
 */
package prirono;

/** Base of network endpoints. */
public abstract class EndpointBase {

    /** True for a dotted IPv4 address or an IPv6 address in hex-and-colon form. */
    public static boolean isNumericAddress(String name) {
        if (name == null || name.length() == 0)
            return false;
        // Any colon selects the IPv6 path, which checks only the characters: "::1" passes, while
        // "fe80::1%eth0" fails on the percent sign.
        if (name.indexOf(':') >= 0) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (!(c == ':' || c == '.' || Character.digit(c, 16) >= 0))
                    return false;
            }
            return true;
        }
        String[] parts = name.split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() == 0 || parts[i].length() > 3)
                return false;
            for (int j = 0; j < parts[i].length(); j++)
                if (!Character.isDigit(parts[i].charAt(j)))
                    return false;
            if (Integer.parseInt(parts[i]) > 255)
                return false;
        }
        return true;
    }
}
