package unnamed;

/**
 * 手机号遮掩显示与命令串转换。
 */
public class PhoneMasker {

	/**
	 * 把第 start 到第 end 位（含两端，从 0 起）替换为“*”，如 mask("13812345678", 3, 6, true) 为 "138****5678"。
	 *
	 * @param hide 为 false 时原样返回
	 */
	public static String mask(String phone, int start, int end, boolean hide) {
		if (phone == null) {
			return "";
		}
		// A start past the end leaves the number unchanged.
		if (!hide || start >= phone.length()) {
			return phone;
		}
		StringBuilder sb = new StringBuilder(phone);
		// A negative start counts from 0; an end past the string stops at its last character.
		for (int i = Math.max(start, 0); i <= end && i < sb.length(); i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	/** 十六进制字符串（如 "A1B2"）转字节数组，用于蓝牙命令 */
	public static byte[] toBytes(String hex) {
		// Odd length drops the last digit; a non-hex pair throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
