/*
 * A broadcast receiver that sorts each incoming intent by its action and hands the work to helper
 * classes. Some actions schedule or restart the service, report package installs and removals, or
 * open an installer for an APK push. Push-message actions are parsed, dispatched and the broadcast
 * aborted. Notice actions show a styled toast or re-broadcast the extras to the app, and network
 * changes update the shared connection flag. Every action name, extra key and log text is looked
 * up by index in the static strings table.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.data.ApkPushTask;
import cn.jpush.android.data.NotificationLimits;
import cn.jpush.android.data.PushMessage;

import java.io.File;

import unnamed.AppContext;
import unnamed.AppStorage;
import unnamed.EventReporter;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.PackageInstaller;
import unnamed.PushDispatcher;
import unnamed.PushHelper;
import unnamed.ServiceScheduler;
import unnamed.StringUtils;
import unnamed.TimedConnectionCheck;
import unnamed.UrlParser;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Decoded text looked up by index everywhere below, so positions must stay aligned with the
	 * encoded array.
	 */
	private static final String[] strings;

	/**
	 * Set to null during class loading; being static, it outlives any single receiver instance.
	 */
	public static PushMessage pendingMessage;

	// All strings are stored XOR-obfuscated and decoded once when the class is loaded.
	static {
		// The loop fills decoded by position, so more than 51 entries would throw
		// ArrayIndexOutOfBoundsException and fewer would leave trailing nulls.
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
				, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
				, "", "", "", "", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String[51];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		strings = decoded;
		pendingMessage = null;
	}

	/**
	 * Static initializers run in source order, so strings is already filled here; moving this
	 * above the static block would fail at class load.
	 */
	private static final String TAG = strings[11];

	/**
	 * XORs each character with a key picked by its position modulo 5, so the character at index 7
	 * uses the key for 7 % 5 = 2. Interning lets equal results share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Logger.warn(TAG, strings[22]);
			return;
		}

		String action;
		// A failure while reading and logging the action ends handling with only a warning.
		try {
			action = intent.getAction();
			Logger.info(TAG, new StringBuilder(strings[30]).append(action).toString());
		} catch (NullPointerException e) {
			Logger.warn(TAG, strings[39]);
			return;
		}
		// Nothing is handled unless AppContext.init accepts the application context.
		if (AppContext.init(context.getApplicationContext())) {
			if (action.equals(strings[19])) {
				AppStorage.restore(context);
				ServiceScheduler.scheduleStart(context, 500);

			} else if (action.equals(strings[25])) {
				// Requires a trimmed length above 8 and the expected prefix; the package name is
				// everything after the first 8 characters, so a 20-character data string yields a
				// 12-character name.
				String dataString = intent.getDataString();
				if (dataString != null) {
					if (dataString.trim().length() > 8 && dataString.startsWith(strings[44])) {
						String packageName = dataString.substring(8);
						// The install report is sent whether or not a stored record was found for
						// the package.
						String message = PackageInstaller.takeRecord(context, packageName);
						EventReporter.reportPackage(context, UrlParser.installReport(packageName));

						try {
							if (!TextUtils.isEmpty(message)) {
								// Fields are taken by position: the push id, then an optional
								// launch action and an optional notification key, each left empty
								// when absent.
								String[] messages = message.split("");
								if (messages.length > 0) {
									String pushId = messages[0];
									EventReporter.reportEvent(pushId, 1002, context);
									String action2 = "";
									if (messages.length >= 2) {
										action2 = messages[1];
									}
									String notificationKey = "";
									if (messages.length >= 3) {
										notificationKey = messages[2];
									}
									Logger.logError();

									// Unless the action equals the skip marker, the app is
									// launched; a failed launch reports event 1100 for the same
									// push id.
									if (!action2.equals(strings[48])) {
										if (!PushHelper.launchApp(context, packageName, action2)) {
											Logger.logDebug();
											EventReporter.reportEvent(pushId, 1100, context);
										}
									}

									// With no stored key, the notification is dismissed by push
									// id.
									if (StringUtils.isEmpty(notificationKey)) {
										notificationKey = pushId;
									}
									NotificationHelper.dismiss(context, notificationKey);
								}
							}
						} catch (Exception e) {
							// Any failure here is only logged, and the install report already sent
							// stands.
							e.getMessage();
							Logger.logError();
						}
					} else {
						Logger.warn(TAG, new StringBuilder(strings[2]).append(dataString).toString());
					}
				} else {
					Logger.warn(TAG, action + strings[4]);
				}
			} else if (action.equals(strings[21])) {
				String dataString = intent.getDataString();
				if (dataString != null) {
					// Same checks as for installs, but only an uninstall report is sent, with no
					// record lookup or notification dismissal.
					if (dataString.trim().length() > 8 && dataString.startsWith(strings[44])) {
						EventReporter.reportPackage(context, UrlParser.uninstallReport(dataString.substring(8)));
					} else {
						Logger.warn(TAG, new StringBuilder(strings[2]).append(dataString).toString());
					}
				} else {
					Logger.warn(TAG, action + strings[4]);
				}
			} else if (action.equals(strings[50])) {
				ServiceScheduler.restart(context);

			} else if (action.equals(strings[9])) {
				PushMessage pushMessage = (PushMessage) intent.getSerializableExtra(strings[20]);
				// The cast relies on isApkPush implying the ApkPushTask subtype; NEW_TASK is
				// needed because a receiver context is not an Activity.
				if (pushMessage != null && pushMessage.isApkPush()) {
					EventReporter.reportEvent(pushMessage.messageId, 1015, context);

					ApkPushTask apkPushTask = (ApkPushTask) pushMessage;

					Intent intent2 = new Intent();
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.setAction(strings[37]);
					intent2.setDataAndType(Uri.fromFile(new File(apkPushTask.apkPath)),
							strings[47]);
					context.startActivity(intent2);
				}
			} else if (action.startsWith(strings[24])) {
				// Absent type defaults to 0, and only type 0 is blocked when the service is
				// stopped or pushes are not allowed.
				int messageType = intent.getIntExtra(strings[34], 0);
				new StringBuilder(strings[13]).append(messageType);
				Logger.logDebug();
				if (messageType == 0) {
					if (ServiceScheduler.isStopped(context)) {
						Logger.logInfo();
						return;
					}
					if (!PushHelper.isPushAllowed(context)) {
						Logger.logInfo();
						return;
					}
				}

				String xml = intent.getStringExtra(strings[36]);
				if (StringUtils.isEmpty(xml)) {
					return;
				}

				String url = intent.getStringExtra(strings[43]);

				// A null parse result returns before abortBroadcast, so later receivers still get
				// the broadcast.
				NotificationLimits limits = PushDispatcher.parse(context, xml, intent.getStringExtra(strings[23])
						, url, intent.getStringExtra(strings[17]));
				if (limits == null) {
					Logger.logWarn();
					return;
				}
				// Only enabled limits are marked handled and dispatched, but any successful parse
				// aborts the broadcast.
				if (limits.enabled) {
					limits.handled = true;
					PushDispatcher.dispatch(context, limits);
				}
				abortBroadcast();
			} else if (action.startsWith(strings[1])) {
				boolean isServerNotice = intent.getBooleanExtra(strings[28], false);
				if (isServerNotice) {
					String text = intent.getStringExtra(strings[3]);
					int gravity = intent.getIntExtra(strings[35], -1);
					// An absent gravity (-1) gives a plain toast whose text may be replaced by a
					// second extra.
					if (gravity == -1) {
						String describeContents = intent.getStringExtra(strings[12]);
						Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
						View view = toast.getView();
						// Styling is applied only when the toast view is a LinearLayout whose
						// first child is a TextView; otherwise the toast shows unstyled.
						if (view instanceof LinearLayout) {
							View child = ((LinearLayout) view).getChildAt(0);
							if (child instanceof TextView) {
								TextView textView = (TextView) child;
								if (!StringUtils.isEmpty(describeContents)) {
									textView.setText(describeContents);
								}
								textView.setTextSize(13.0F);
							}
						}
						toast.show();
					} else {
						if (!StringUtils.isEmpty(text)) {
							String first = strings[46];
							String last = strings[41];
							String boldPrefix = strings[16];
							String boldSuffix = strings[40];

							// Gravity 1 and 2 swap in a different tail and highlighted suffix; any
							// other value keeps the defaults.
							switch (gravity) {
								case 1:
									last = strings[26];
									boldPrefix = strings[16];
									boldSuffix = strings[5];
									break;
								case 2:
									last = strings[49];
									boldPrefix = strings[16];
									boldSuffix = strings[27];
									break;
							}

							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append(first).append(text).append(last).append(boldPrefix).append(boldSuffix).append(strings[42]);

							SpannableStringBuilder spannable = new SpannableStringBuilder(stringBuilder);
							ForegroundColorSpan foregroundColorSpan = null;
							// With lengths first 3, text 5, last 6, boldPrefix 4, boldSuffix 2,
							// the spans cover [3,8), [10,14) and [18,20): the text, last without
							// its first two characters, and boldSuffix. If last has fewer than 2
							// characters, end falls before start and setSpan throws.
							int start = first.length();
							int end = start + text.length();
							foregroundColorSpan = new ForegroundColorSpan(0xFF3197FF);
							spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							start = end + 2;
							end = start + last.length() - 2;
							foregroundColorSpan = new ForegroundColorSpan(0xFF3197FF);
							spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							start = end + boldPrefix.length();
							end = start + boldSuffix.length();
							foregroundColorSpan = new ForegroundColorSpan(0xFF3197FF);
							spannable.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The toast is built with the plain text; the TextView then receives
							// the spannable.
							Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
							View view = toast.getView();
							if (view instanceof LinearLayout) {
								View child = ((LinearLayout) view).getChildAt(0);
								if (child instanceof TextView) {
									TextView textView = (TextView) child;
									if (spannable != null) {
										textView.setText(spannable);
									}
									textView.setTextSize(13.0F);
								}
							}
							toast.show();
						}
					}
				} else {
					String pushInfo = intent.getStringExtra(strings[0]);
					if (!StringUtils.isEmpty(pushInfo)) {
						String alert = intent.getStringExtra(strings[38]);
						new StringBuilder(strings[6]).append(alert);
						Logger.logDebug();
						// Event 1000 is reported unless alert is exactly the empty string, so a
						// missing alert still reports.
						if (1 != (alert != null && "".equals(alert) ? 1 : 0)) {
							EventReporter.reportEvent(pushInfo, 1000, context);
						}
					}

					// Without a registered receiver for the forwarding action, onNoReceiver runs
					// instead of a broadcast.
					if (!PushHelper.hasReceiver(context, strings[14], true)) {
						Logger.info(TAG, strings[31]);
						PushHelper.onNoReceiver(context);
					} else {
						Intent foundIntent = new Intent(strings[14]);
						foundIntent.putExtras(intent.getExtras());
						String category = intent.getStringExtra(strings[33]);
						if (StringUtils.isEmpty(category)) {
							category = context.getPackageName();
						}
						foundIntent.addCategory(category);
						new StringBuilder(strings[18]).append(category);
						Logger.logInfo();
						// Only holders of a permission named after the category can receive the
						// copy; the category defaults to this package name.
						context.sendBroadcast(foundIntent, category + strings[32]);
					}
				}
			} else if (action.equalsIgnoreCase(strings[7])) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(strings[8]);
				if (networkInfo == null) {
					Logger.logWarn();
					return;
				}
				new StringBuilder(strings[45]).append(networkInfo.toString());
				Logger.logDebug();
				// These two network types are ignored and leave the connection state untouched.
				if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
					Logger.logDebug();
					return;
				} else {
					boolean connected;
					// This flag overrides the reported state: when true, the network counts as
					// disconnected even if the info says connected.
					if (intent.getBooleanExtra(strings[29], false)) {
						Logger.logDebug();
						TimedConnectionCheck.connected = false;
						ServiceScheduler.onDisconnected(context);
						connected = false;
					} else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
						Logger.logDebug();
						ServiceScheduler.onConnected(context);
						// The flag is set after onConnected, and pending downloads resume only on
						// this branch.
						TimedConnectionCheck.connected = true;
						if (DownloadService.hasPendingDownloads()) {
							DownloadService.resumeDownloads(context);
						}
						connected = true;
					} else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
						Logger.logDebug();
						TimedConnectionCheck.connected = false;
						ServiceScheduler.onDisconnected(context);
						connected = false;
					} else {
						// Any other state counts as disconnected without calling onDisconnected.
						new StringBuilder(strings[15]).append(networkInfo.getState()).append(strings[10]);
						connected = false;
						Logger.logDebug();
					}
					// Every path that reaches here stores the final connection value.
					PushHelper.setConnected(context, connected);
				}
			}
		}
	}
}
