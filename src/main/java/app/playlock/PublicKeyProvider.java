/*
 * Supplies a fixed encoded public key string and a fixed list of two product identifiers.
 * getPublicKey joins literal pieces with getPaddingValue between them. Because that returns the
 * int 0, string concatenation inserts the character "0" at each of the four joins.
 */
package app.playlock;

import java.util.Arrays;
import java.util.List;

public abstract class PublicKeyProvider {

    private final static String[] lockKeys = {
        "play_lock42pro",
        "play_lock30off_duration"
    };

    public static String getPublicKey() {

        String k = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkb2BxM5SWMImWFBoT+k2rI7TIc3bNr6Li"
                    + getPaddingValue()
                    + "DlE1X9aZ27idgxiGyg5IkwzOfav9h922CA7ptWDsqoiOnSe0l4BTP"
                    + getPaddingValue()
                    + "bhApS8/iRnk5m29XlWfD11g6CttA7vRfvVkDxweSoEGrTaG/6jB0Pv093gw+rQWRcvoe5AaXK4fdPkFePldZXKCaehjl8TEEKCWxB"
                    + getPaddingValue()
                    + "k88TIxl1egQ13jq6vCV4hQGloSjEbHvVoXvdRrE03Zd08bmv7bnMpS2dtD1wXfLDGto9jB2xe7wSj9NoKhOJ0l3i8d3isDRybXzFsXnpSQ0q"
                    + getPaddingValue()
                    + "y3jooU61+zq3MveuEtQxyj2OAgPe/BltKMWWhf0FZiwIDAQAB";

            return k;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by lockKeys. Adding or removing throws, and
     * set would change the shared array.
     */
    public static List getKeyList() {

        return Arrays.asList(lockKeys);
    }

    public static int getPaddingValue() {
        return 0;
    }
}
