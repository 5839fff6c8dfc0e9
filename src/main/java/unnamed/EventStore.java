package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

	// decoded string table
	static final String[] strings;

	// thread management
	private static ExecutorService executor;
	
	// tag
	private static final String tag = EventStore.class.getSimpleName();

	// in-memory representation for log data
	public static JSONObject cache;

	private static Object lock;

	// endpoint
	private static final String baseUrl;
	private static String defaultHost;
	private static String host;

	// returned when the host cannot be resolved
	private static String fallbackHost = "";

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[37];
		for (int n = 0; n < decoded.length; n++) {
			decoded[n] = decode(encoded[n]);
		}
		strings = decoded;
		defaultHost = decode("");
		host = decode("");
		baseUrl = new StringBuilder(strings[23]).append(defaultHost).toString();
		executor = Executors.newSingleThreadExecutor();
		cache = null;
		lock = new Object();
	}

	/**
	 * Reverses the xor encoding of a string from the string table.
	 */
	private static String decode(String encoded) {

		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 81;
				break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		} while (index < length);
		return new String(chars).intern();
	}

	/**
	 * 
	 * Try to get a device specific key based on user id and user
	 * secret.
	 * 
	 * @return A device key, or null if it cannot be found.
	 */
	public static String getDeviceKey() {

		String preKey = AppContext.secret;
		long userId = AppContext.userId;

		if (userId == 0) {
			Logger.logWarning();
			return null;
		}

		String device = PushHelper.md5Utf8(userId
				+ PushHelper.md5Utf8(preKey));
		if (StringUtils.isEmpty(device)) {
			return null;
		}
		return userId + "" + device;
	}

	// check connectivity synchronously
	public static String getServerUrl(int timeout) {

		try {
			InetAddress.getByName(strings[22]);
		} catch (Exception e) {
			return fallbackHost;
		}
		return new StringBuilder(strings[23]).append(host).toString();
	}

	public static String encode(String data) {

		String result = null;
		try {
			result = Codec.encode(data.getBytes(), 10);
		} catch (Exception e) {
			Logger.logError();
		}
		return result;
	}

	/**
	 * 
	 * Hash data and construct key for request signature
	 * 
	 * @param data
	 *            Json string for log data.
	 * @return Signature for this request signature.
	 */
	public static String signPayload(String data, int x) {

		String preKey = AppContext.secret;
		long userId = AppContext.userId;

		// sanity checks
		if (StringUtils.isEmpty(data)) {
			Logger.logWarning();
			return null;
		}
		data = md5OfGzipped(data);
		if (userId == 0) {
			Logger.logWarning();
			return null;
		}

		// user_id + md5(user_id + md5(user_secret) + hash of compressed data)
		String device = PushHelper.md5Utf8(userId+PushHelper.md5Utf8(preKey)+data);
		if (StringUtils.isEmpty(device)) {
			return null;
		}

		return userId + "" + device;
	}

	/**
	 * 
	 * Group events up into batches by size.
	 * 
	 * @param events
	 *            - An array of jsonobjects.
	 * @return - List of jsonarrays
	 */
	private static ArrayList<JSONArray> splitBatches(JSONArray events, int accSize) {

		int batchCapacity = 20 * 1024; // 20 kb in size
		ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
		JSONArray tmpBatch = new JSONArray();
		if (events == null || events.length() <= 0) {
			return batches;
		}
		int length = events.length();

		int sizeTotal = 0;
		int sizeSum = 0;

		//Iterate in reverse so as to get latest batches first...
		for (int i=length-1; i >= 0; i--) {
			JSONObject event = events.optJSONObject(i);
			if (event == null) {
				continue;
			}
			int size = 0;
			try {
				size = event.toString().getBytes(strings[12]).length;
				sizeTotal += size;
				//stop if you cross payload limit
				if (sizeTotal > 200 * 1024 && i > 1) {
					//if its not the last element
					if (i > 1) {
						break;
					} else if (i == 1) { //if it is the last element except zeroth set it in.
						tmpBatch.put(event);
						batches.add(tmpBatch);
						return batches;
					}
				}
				int newBatchSize = sizeSum + size;
				if (newBatchSize > batchCapacity) {
					batches.add(tmpBatch);
					tmpBatch = new JSONArray();
					tmpBatch.put(event);
					sizeSum = size;
				} else {
					sizeSum += size;
					tmpBatch.put(event);
				}
			} catch (UnsupportedEncodingException e) {
				e.getMessage();
				Logger.logError();
			}
		}

		if (tmpBatch.length() > 0) {
			batches.add(tmpBatch);
		}
		return batches;
	}

	/**
	 * To load json data from persistent storage.
	 * 
	 * @param context
	 *            - app context.
	 * @param fileName
	 *            - name of file to read.
	 * @return The stored json, or null if it cannot be read.
	 */
	public static JSONObject loadJson(Context context, String fileName) {

		if (fileName == null || fileName.length() <= 0) {
			Logger.logWarning();
			return null;
		}
		String type = null;
		if (fileName.equals(strings[0])) {
			type = strings[11];
		} else {
			type = strings[13];
		}

		if (context == null) {
			new StringBuilder(strings[20]).append(type);
			Logger.logWarning();
			return null;
		}

		JSONObject json = null;
		byte[] buffer;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			buffer = new byte[fis.available() + 1];
			fis.read(buffer);

		} catch (FileNotFoundException e) {
			new StringBuilder(strings[6]).append(type).append(strings[18])
					.append(e.getMessage());
			Logger.logWarning();
			return null;
		} catch (IOException e) {
			new StringBuilder(strings[19]).append(type).append(strings[15])
					.append(e.getMessage());
			Logger.logWarning();
			return null;
		} finally {
			closeQuietly(fis);
		}

		String content;
		try {
			content = new String(buffer, strings[12]);
			if (StringUtils.isEmpty(content)) {
				new StringBuilder().append(type).append(strings[16]);
				Logger.logWarning();
				return null;
			}
			json = new JSONObject(content);

		} catch (UnsupportedEncodingException e) {
			new StringBuilder(strings[9]).append(type).append(strings[15])
					.append(e.getMessage());
			Logger.logWarning();
			return null;
		} catch (JSONException e) {
			new StringBuilder(strings[14]).append(type).append(strings[17])
					.append(e.getMessage());
			Logger.logWarning();
			return null;
		}

		return json;
	}

	public static void reset(Context context) {

		Logger.logWarning();
		writeFile(context, strings[21], null);
		clearCache(context);
	}

	/**
	 * To trim the cached json events to make room for more data.
	 * 
	 * @param context
	 *            - app context.
	 * @param accumulatedSize
	 *            - the size about to be added.
	 */
	public static void trimToSize(Context context,
			int accumulatedSize) {

		// if no log events exist, no need to process
		if (cache == null) {
			return;
		}

		JSONObject events = cache;
		int maxSize = 200 * 1024;

		// clear cache if the size to add reaches max
		if (accumulatedSize >= maxSize) {
			clearCache(context);
			return;
		}

		// trim down to get under
		int currentSize = 0;
		try {
			currentSize = events.toString().getBytes(strings[25]).length;

		} catch (UnsupportedEncodingException e) {
		}
		int sizeToEject = currentSize + accumulatedSize - maxSize;

		// nothing to eject
		if (sizeToEject <= 0) {
			return;
		}

		JSONArray storedEvents = events
				.optJSONArray(strings[1]);

		if (storedEvents == null || storedEvents.length() <= 0) {
			return;
		}

		int result = 0;
		try {
			// new array to hold remaining events
			JSONArray remaining = new JSONArray();

			for (int i = 0; i < storedEvents.length(); i++) {

				JSONObject event = storedEvents.getJSONObject(i);
				if (event == null) {
					continue;
				}
				if (result >= sizeToEject) {
					remaining.put(event);
				}
				// increment result by current event size
				String printed = event.toString();
				result += printed.getBytes(strings[25]).length;
			}

			if (remaining.length() > 0) {
				events.put(strings[1], remaining);
			} else {
				events = null;
			}
			cache = events;
			writeFile(context, strings[0], events);

		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static void sendAsync(final Context context, final JSONArray events) {

		if (context == null) {
			Logger.logWarning();
			return;
		} else if (events == null || events.length() <= 0) {
			Logger.logWarning();
			return;
		}

		executor.execute(new UploadTask(context, events));
	}

	public static void send(Context context, JSONObject event) {

		JSONArray array = new JSONArray();
		array.put(event);
		
		sendAsync(context, array);
	}

	/**
	 * 
	 * To save the remaining event data to cache while bad network conditions
	 * prevail. This data will be retried during next upload cycle.
	 * 
	 * @param context
	 *            - app context.
	 * @param original
	 *            - the original upload payload.
	 * @param batches
	 *            - the grouping of events into smaller batched arrays.
	 */
	private static void saveRemaining(Context context, JSONObject original,
			ArrayList<JSONArray> batches) {

		// clear cache if no batch is left
		if (batches.size() <= 0) {
			clearCache(context);
		}

		// recreate for cache
		JSONArray events = new JSONArray();
		for (int i = 0; i < batches.size(); i++) {
			JSONArray arr = batches.get(i);
			for (int j = 0; j < arr.length(); j++) {
				JSONObject evt = arr.optJSONObject(j);
				if (evt != null) {
					events.put(arr.optJSONObject(j));
				}
			}
		}

		try {
			original.put(strings[1], events);

		} catch (JSONException e) {
		}
		cache = original;
		writeFile(context, strings[0], original);
	}

	/**
	 * 
	 * To remove uploaded batches so as to process the next one.
	 * 
	 * @param context
	 *            - app context.
	 * @param original
	 *            - the original upload payload.
	 * @param batch
	 *            - the batch being removed
	 * @param batches
	 *            - batches left
	 */
	/* package */static void removeBatch(Context context, JSONObject original,
			JSONArray batch, ArrayList<JSONArray> batches) {

		if (batches.size() == 1) {
			clearCache(context);
			return;
		} else if (batch == null || batches.size() <= 1) {
			return;
		}

		batches.remove(batch);

		JSONArray events = new JSONArray();
		for (int i = 0; i < batches.size(); i++) {
			JSONArray arr = batches.get(i);
			for (int j = 0; j < arr.length(); j++) {
				JSONObject evt = arr.optJSONObject(j);
				if (evt != null) {
					events.put(arr.optJSONObject(j));
				}
			}
		}

		try {
			original.put(strings[1], events);

		} catch (JSONException e) {
		}
		cache = original;
		writeFile(context, strings[0], original);
	}

	/**
	 * 
	 * To close anything which sub-implements Closeable like Streams.
	 * 
	 * @param closeable
	 *            - the closeable, may be null
	 */
	private static void closeQuietly(Closeable closeable) {

		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
		}
	}

	/**
	 * 
	 * To Write json data to persistent storage
	 * 
	 * @param context
	 *            - app context.
	 * @param fileName
	 *            - name of file to write.
	 * @param data
	 *            - json data to write.
	 */
	public static boolean writeFile(Context context,
			String fileName, JSONObject data) {

		// file sanity check
		if (StringUtils.isEmpty(fileName)) {
			Logger.logWarning();
			return false;
		}
		String type = null;
		if (fileName.equals(strings[0])) {
			type = strings[11];
		} else {
			type = strings[13];
		}

		if (context == null) {
			new StringBuilder(strings[8]).append(type);
			Logger.logWarning();
			return false;
		}

		String value = "";

		synchronized (lock) {

			if (data != null) {
				value = data.toString();
				if (fileName.equals(strings[0])) {
					try {
						String log = data.toString(1);
						new StringBuilder(strings[5]).append(log);
						Logger.logDebug();
					} catch (Exception e) {
						Logger.logTrace();
					}
				}
			}

			FileOutputStream writer = null;
			try {
				writer = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				writer.write(value.getBytes(strings[12]));
				return true;

			} catch (FileNotFoundException fnf) {
				new StringBuilder(strings[6]).append(type).append(strings[7])
						.append(fnf.getMessage());
				Logger.logWarning();

			} catch (UnsupportedEncodingException uee) {
				new StringBuilder(strings[9]).append(type).append(strings[4])
						.append(uee.getMessage());
				Logger.logWarning();

			} catch (IOException ioe) {
				new StringBuilder(strings[10]).append(type).append(strings[4])
						.append(ioe.getMessage());
				Logger.logWarning();

			} catch (NullPointerException npe) {
				new StringBuilder(strings[3]).append(type).append(strings[2])
						.append(npe.getMessage());
				Logger.logWarning();

			} finally {
				closeQuietly(writer);
			}
			return false;
		}
	}

	/**
	 * 
	 * To fill in some request parameters
	 * 
	 * @param postData
	 *            - the request payload
	 * @param context
	 *            - app context
	 */
	private static boolean fillHeaders(JSONObject postData, Context context)
			throws JSONException {

		postData.put(strings[27], "");

		long userId = AppContext.userId;
		if (userId == 0) {
			Logger.logError();
			return false;
		}
		postData.put(strings[28], userId);

		// app key
		String appKey = PushHelper.getAppKey(context);
		if (StringUtils.isEmpty(appKey)) {
			Logger.logError();
			return false;
		}
		postData.put(strings[26], appKey);
		postData.put(strings[29], strings[30]);

		return true;
	}
	/**
	 * only returns md5 of the compressed data
	 */
	private static String md5OfGzipped(String data) {

		String rsltMd5 = null;
		try {
			byte[] raw = data.getBytes(strings[12]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream zos = new GZIPOutputStream(baos);
			zos.write(raw);
			zos.close();
			byte[] gzipRaw = baos.toByteArray();
			baos.close();
			rsltMd5 = PushHelper.md5Hex(gzipRaw);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rsltMd5;
	}

	private static void clearCache(Context context) {

		cache = null;
		writeFile(context, strings[0], null);
	}

	/**
	 * Appends events to the cached payload and, when the network is
	 * available, uploads it in batches.
	 * 
	 * @param context
	 *            - app context.
	 * @param events
	 *            - the events to add.
	 */
	/* package */static void processEvents(Context context, JSONArray events) {

		String fileName = strings[0];
		if (cache == null) {
			cache = loadJson(context, fileName);
		}
		JSONObject payload = cache;
		if (payload == null) {
			payload = new JSONObject();
		}
		JSONArray pending = payload.optJSONArray(strings[1]);
		if (pending == null) {
			pending = new JSONArray();
		}

		try {
			if (events != null && events.length() > 0) {
				for (int j = 0; j < events.length(); j++) {
					pending.put(events.get(j));
				}
			}
			// keep events on disk until the network is back
			if (!PushHelper.isNetworkAvailable(context)) {
				payload.put(strings[1], pending);
				writeFile(context, strings[0], payload);
				return;
			}
		} catch (JSONException e) {
		}

		if (pending.length() > 0) {
			ArrayList<JSONArray> batches = splitBatches(pending, 20480);
			ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
			remaining.addAll(batches);
			try {
				new StringBuilder(strings[32]).append(pending.toString().getBytes(strings[25]).length);
				Logger.logWarning();
			} catch (UnsupportedEncodingException e) {
			}
			new StringBuilder(strings[31]).append(batches.size()).append(strings[35]);
			Logger.logWarning();

			boolean stop = false;
			for (int i = 0; i < batches.size(); i++) {
				JSONArray batch = batches.get(i);
				if (stop) {
					return;
				}
				if (batch.length() <= 0) {
					remaining.remove(batch);
					continue;
				}

				try {
					payload.put(strings[1], batch);
				} catch (JSONException e) {
					new StringBuilder(strings[33]).append(e);
					Logger.logWarning();
					removeBatch(context, payload, batch, remaining);
					continue;
				}

				try {
					if (!fillHeaders(payload, context)) {
						saveRemaining(context, payload, remaining);
						return;
					}
				} catch (Exception e) {
					new StringBuilder(strings[36]).append(e);
					Logger.logWarning();
					saveRemaining(context, payload, remaining);
					return;
				}

				if (payload != null) {
					try {
						new StringBuilder(strings[34]).append(payload.toString(1));
						Logger.logInfo();
					} catch (JSONException e) {
						new StringBuilder(strings[34]).append(payload.toString());
						Logger.logInfo();
					}
				}

				switch (EventUploader.upload(context, payload, true)) {
				case -5:
				case -4:
				case -3:
				case -2:
					removeBatch(context, payload, batch, remaining);
					break;
				case -1:
				case 404:
				case 429:
				case 500:
					saveRemaining(context, payload, remaining);
					break;
				case 200:
					removeBatch(context, payload, batch, remaining);
					break;
				case 401:
					clearCache(context);
					stop = true;
					break;
				default:
					saveRemaining(context, payload, remaining);
					break;
				}
			}
		}
	}

	/**
	 * Saves the json payload to cache.
	 * 
	 * @param context
	 *            - app context.
	 * @param json
	 *            - json to save.
	 */
	/* package */static void saveCache(Context context, JSONObject json) {

		cache = json;
		writeFile(context, strings[0], json);
	}
}
