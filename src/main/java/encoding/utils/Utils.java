package encoding.utils;

import java.util.HexFormat;

public class Utils {

    public static String toHexString(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /**
     * Takes two hex digits per byte, in either case.
     */
    public static byte[] hexStringToByteArray(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
