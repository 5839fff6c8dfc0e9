package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示：以分为单位的金额字符串显示为元，保留两位小数，不带单位（调用方自加“元”或“￥”）。
 */
public class MoneyFormatter {

	public static String format(String fen) {
		if (fen == null || fen.trim().length() == 0) {
			return "0.00";
		}
		// e.g. "12345" gives "123.45", "5" gives "0.05"; non-numeric text throws
		// NumberFormatException.
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
