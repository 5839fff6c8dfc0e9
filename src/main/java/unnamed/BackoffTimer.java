/*
 * Each call returns the next delay and counts it: 1 s, 2 s, 4 s up to 32 s, then 60 s.
 */
package unnamed;

/**
 * 重试退避：每次取下一次延时，从 1 秒起每次加倍，最长 60 秒；retryCount 为已取的次数。
 */
public class BackoffTimer {
	private static final long BASE_DELAY = 1000;
	private static final long MAX_DELAY = 60000;

	public int retryCount = 0;

	public long nextDelay() {
		// The shift stops at 6, so 64 s is cut to 60 s and large counts cannot overflow.
		long delay = Math.min(BASE_DELAY << Math.min(retryCount, 6), MAX_DELAY);
		retryCount++;
		return delay;
	}
}
