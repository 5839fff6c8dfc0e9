/*
 * Checks that MoneyFormatter turns fen strings into yuan with two decimals (150000 gives 1500.00,
 * empty gives 0.00, 12.5 rounds to 0.13) and that PhoneMasker masks only when its flag is true.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyFormatterTest {

	@Test
	public void fenShownAsYuanWithTwoDecimals() {
		assertEquals("1500.00", MoneyFormatter.format("150000"));
		assertEquals("0.05", MoneyFormatter.format("5"));
		assertEquals("-12.30", MoneyFormatter.format("-1230"));
		assertEquals("0.00", MoneyFormatter.format(""));
	}

	@Test
	public void fractionOfAFenIsRounded() {
		assertEquals("0.13", MoneyFormatter.format("12.5"));
	}

	@Test
	public void phoneMiddleDigitsMasked() {
		// Indices 3 to 6 become four asterisks: 13812345678 gives 138****5678.
		assertEquals("138****5678", PhoneMasker.mask("13812345678", 3, 6, true));
		assertEquals("13812345678", PhoneMasker.mask("13812345678", 3, 6, false));
	}
}
