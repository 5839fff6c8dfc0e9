/*
 * Fetches a URL off the calling thread, retrying on failure, then either reports the failure or
 * passes the text to PushDispatcher.fetchAsyncPlaceholder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

final class RetryFetchThread extends Thread {
	final String url;
	final Context context;
	final String messageId;

	RetryFetchThread(String url, Context context, String messageId) {
		this.url = url;
		this.context = context;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		String content = null;
		boolean fetched = false;
		// At most four attempts, stopping at the first result that HttpFetcher.isFailed does not
		// flag.
		for (int i = 0; i < 4; i++) {
			content = HttpFetcher.fetch(url, 5, 8000L);
			if (!HttpFetcher.isFailed(content)) {
				fetched = true;
				break;
			}
		}

		// A successful fetch with empty content is treated as a failure: it is reported with code
		// 1021 and a detail string, then with 996.
		if ((!fetched) || (TextUtils.isEmpty(content))) {
			StatusReporter.report(messageId, 1021, ContextInfo.failureDetail(context, url), context);
			StatusReporter.report(messageId, 996, context);
			Logger.debug();
		} else {
			PushDispatcher.fetchAsyncPlaceholder(context, content);
		}

	}
}
