package unnamed;

public class MD5 {

    /** MD5 摘要，小写十六进制 */
    public static String getMessageDigest(byte[] buffer) {
        StringBuilder hex = new StringBuilder();
        for (byte b : Md5Util.md5(buffer)) {
            // & 0xff maps negative bytes to 00–ff, so each byte gives exactly two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
