/*
 * Computes the MD5 digest of a byte array, giving null for null input or when digesting fails.
 */
package unnamed;

import java.security.MessageDigest;

public class Md5Util {
	public static byte[] md5(byte[] input) {
		byte[] ret = null;
		if (input != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(input);
				ret = md.digest();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
