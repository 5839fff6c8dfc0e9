package unnamed;

import java.util.Locale;

/**
 * 距离、金额与容量的显示格式。
 */
public class DistanceFormatter {
	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** 公里数，保留一位小数 */
	public static String format(float km) {
		// Locale.US keeps '.' as the decimal point in any device language.
		return String.format(Locale.US, "%.1fkm", km);
	}

	/** 金额（分）显示为元，保留两位小数；plain 为 true 时不带单位 */
	public static String format(long fen, boolean plain) {
		// e.g. 1234 fen gives "12.34"; -5 gives "-0.05".
		String yuan = String.format(Locale.US, "%.2f", fen / 100.0);
		return plain ? yuan : yuan + "元";
	}

	/** 字节数显示为 B/KB/MB/GB/TB，digits[0] 为小数位数 */
	public static String formatSize(long size, int[] digits) {
		double value = size;
		int unit = 0;
		// Stops at TB; 1536 with digits {1} gives "1.5KB".
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Null or empty digits means no decimals.
		int scale = digits != null && digits.length > 0 ? digits[0] : 0;
		return String.format(Locale.US, "%." + scale + "f%s", value, SIZE_UNITS[unit]);
	}
}
