/*
 * Static helpers for a push-messaging client. They wrap push messages into intents and broadcasts
 * for the host app, post ongoing notifications, and report device, network and installed-app
 * details as delimited strings or JSON. They also derive a device registration id and keep it in a
 * preference store, a system settings entry and a file on external storage, check the manifest for
 * the services, receivers, activities and permissions the client needs, and hold a partial wake
 * lock. The static initializer fills stringTable first, and almost every method takes its actions,
 * extra keys and permission names from it by index. The mutable static state is receiver,
 * registrationState, wakeLockStartTime and the permission lists.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.ui.PushActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushHelper {
   /**
    * Created lazily by registerPushReceivers and reused for every dynamic registration.
    * unregisterPushReceiver removes it only when the manifest has no static PushReceiver entry.
    */
   private static PushReceiver receiver;
   /**
    * Filled once in the static initializer and never changed afterwards. Each index is a contract
    * between the initializer and the method that reads it, so inserting or moving an entry shifts
    * the meaning of every later index.
    */
   private static final String[] stringTable;
   /**
    * isValidDeviceId rejects an id that equals any entry or starts with any entry, so these act as
    * blocked prefixes.
    */
   private static List<String> excludedPrefixes;
   /**
    * isSignatureMatched compares it with the subject of each signing certificate of this package.
    * A match gates showDebugNotification and an extra permission check in verifyPushComponents.
    */
   private static final X500Principal expectedPrincipal;
   /**
    * Directory under external storage that writeIdFile creates before it writes idFilePath.
    */
   private static final String idDirPath;
   /**
    * File that getPersistedId reads and writes. It is separate from idFilePath, which holds the
    * registration id.
    */
   private static final String udidFilePath;
   /**
    * Registration id file shared by readIdFile and writeIdFile. refreshRegistration overwrites it
    * with an empty string.
    */
   private static final String idFilePath;
   /**
    * Set by initRegistrationId to a different constant minus one in each branch, recording which
    * source produced the id. It starts at 1 until that method runs.
    */
   public static int registrationState;
   /**
    * Milliseconds timestamp recorded when acquireWakeLock acquires the lock. releaseWakeLock
    * subtracts it from the current time to log the hold duration, then resets it to 0.
    */
   private static long wakeLockStartTime;
   /**
    * Despite the name, it holds permission names. verifyPushComponents treats each as required and
    * also appends the package-specific permission to it on every call that reaches that step, so
    * repeated calls add the same entry again.
    */
   private static final ArrayList<String> mActivityWhiteList;
   /**
    * Permission names that verifyPushComponents checks but only warns about when missing.
    */
   private static final ArrayList<String> mReceiverWhiteList;
   /**
    * Permission names that verifyPushComponents only warns about. Entry stringTable[140] is the
    * same permission that getMacOrDefault and getMacHash require.
    */
   private static final ArrayList<String> mServiceWhiteList;

   // Decodes the string table and builds the id prefixes, file paths and permission lists.
   static {
      // Array of 144 entries. Later code reads index 143 for the certificate subject and reuses
      // indexes 1 and 140 in the permission lists, so the size and order must stay in step with
      // every reader.
      String[] strings = new String[144];
      strings[0] = decodeChars(fixChars(""));
      strings[1] = decodeChars(fixChars(""));
      strings[2] = decodeChars(fixChars(""));
      strings[3] = decodeChars(fixChars(""));
      strings[4] = decodeChars(fixChars(""));
      strings[5] = decodeChars(fixChars(""));
      strings[6] = decodeChars(fixChars(""));
      strings[7] = decodeChars(fixChars(""));
      strings[8] = decodeChars(fixChars(""));
      strings[9] = decodeChars(fixChars(""));
      strings[10] = decodeChars(fixChars(""));
      strings[11] = decodeChars(fixChars(""));
      strings[12] = decodeChars(fixChars(""));
      strings[13] = decodeChars(fixChars(""));
      strings[14] = decodeChars(fixChars(""));
      strings[15] = decodeChars(fixChars(""));
      strings[16] = decodeChars(fixChars(""));
      strings[17] = decodeChars(fixChars(""));
      strings[18] = decodeChars(fixChars(""));
      strings[19] = decodeChars(fixChars(""));
      strings[20] = decodeChars(fixChars(""));
      strings[21] = decodeChars(fixChars(""));
      strings[22] = decodeChars(fixChars(""));
      strings[23] = decodeChars(fixChars(""));
      strings[24] = decodeChars(fixChars(""));
      strings[25] = decodeChars(fixChars(""));
      strings[26] = decodeChars(fixChars(""));
      strings[27] = decodeChars(fixChars(""));
      strings[28] = decodeChars(fixChars(""));
      strings[29] = decodeChars(fixChars(""));
      strings[30] = decodeChars(fixChars(""));
      strings[31] = decodeChars(fixChars(""));
      strings[32] = decodeChars(fixChars(""));
      strings[33] = decodeChars(fixChars(""));
      strings[34] = decodeChars(fixChars(""));
      strings[35] = decodeChars(fixChars(""));
      strings[36] = decodeChars(fixChars(""));
      strings[37] = decodeChars(fixChars(""));
      strings[38] = decodeChars(fixChars(""));
      strings[39] = decodeChars(fixChars(""));
      strings[40] = decodeChars(fixChars(""));
      strings[41] = decodeChars(fixChars(""));
      strings[42] = decodeChars(fixChars(""));
      strings[43] = decodeChars(fixChars(""));
      strings[44] = decodeChars(fixChars(""));
      strings[45] = decodeChars(fixChars(""));
      strings[46] = decodeChars(fixChars(""));
      strings[47] = decodeChars(fixChars(""));
      strings[48] = decodeChars(fixChars(""));
      strings[49] = decodeChars(fixChars(""));
      strings[50] = decodeChars(fixChars(""));
      strings[51] = decodeChars(fixChars(""));
      strings[52] = decodeChars(fixChars(""));
      strings[53] = decodeChars(fixChars(""));
      strings[54] = decodeChars(fixChars(""));
      strings[55] = decodeChars(fixChars(""));
      strings[56] = decodeChars(fixChars(""));
      strings[57] = decodeChars(fixChars(""));
      strings[58] = decodeChars(fixChars(""));
      strings[59] = decodeChars(fixChars(""));
      strings[60] = decodeChars(fixChars(""));
      strings[61] = decodeChars(fixChars(""));
      strings[62] = decodeChars(fixChars(""));
      strings[63] = decodeChars(fixChars(""));
      strings[64] = decodeChars(fixChars(""));
      strings[65] = decodeChars(fixChars(""));
      strings[66] = decodeChars(fixChars(""));
      strings[67] = decodeChars(fixChars(""));
      strings[68] = decodeChars(fixChars(""));
      strings[69] = decodeChars(fixChars(""));
      strings[70] = decodeChars(fixChars(""));
      strings[71] = decodeChars(fixChars(""));
      strings[72] = decodeChars(fixChars(""));
      strings[73] = decodeChars(fixChars(""));
      strings[74] = decodeChars(fixChars(""));
      strings[75] = decodeChars(fixChars(""));
      strings[76] = decodeChars(fixChars(""));
      strings[77] = decodeChars(fixChars(""));
      strings[78] = decodeChars(fixChars(""));
      strings[79] = decodeChars(fixChars(""));
      strings[80] = decodeChars(fixChars(""));
      strings[81] = decodeChars(fixChars(""));
      strings[82] = decodeChars(fixChars(""));
      strings[83] = decodeChars(fixChars(""));
      strings[84] = decodeChars(fixChars(""));
      strings[85] = decodeChars(fixChars(""));
      strings[86] = decodeChars(fixChars(""));
      strings[87] = decodeChars(fixChars(""));
      strings[88] = decodeChars(fixChars(""));
      strings[89] = decodeChars(fixChars(""));
      strings[90] = decodeChars(fixChars(""));
      strings[91] = decodeChars(fixChars(""));
      strings[92] = decodeChars(fixChars(""));
      strings[93] = decodeChars(fixChars(""));
      strings[94] = decodeChars(fixChars(""));
      strings[95] = decodeChars(fixChars(""));
      strings[96] = decodeChars(fixChars(""));
      strings[97] = decodeChars(fixChars(""));
      strings[98] = decodeChars(fixChars(""));
      strings[99] = decodeChars(fixChars(""));
      strings[100] = decodeChars(fixChars(""));
      strings[101] = decodeChars(fixChars(""));
      strings[102] = decodeChars(fixChars(""));
      strings[103] = decodeChars(fixChars(""));
      strings[104] = decodeChars(fixChars(""));
      strings[105] = decodeChars(fixChars(""));
      strings[106] = decodeChars(fixChars(""));
      strings[107] = decodeChars(fixChars(""));
      strings[108] = decodeChars(fixChars(""));
      strings[109] = decodeChars(fixChars(""));
      strings[110] = decodeChars(fixChars(""));
      strings[111] = decodeChars(fixChars(""));
      strings[112] = decodeChars(fixChars(""));
      strings[113] = decodeChars(fixChars(""));
      strings[114] = decodeChars(fixChars(""));
      strings[115] = decodeChars(fixChars(""));
      strings[116] = decodeChars(fixChars(""));
      strings[117] = decodeChars(fixChars(""));
      strings[118] = decodeChars(fixChars(""));
      strings[119] = decodeChars(fixChars(""));
      strings[120] = decodeChars(fixChars(""));
      strings[121] = decodeChars(fixChars(""));
      strings[122] = decodeChars(fixChars(""));
      strings[123] = decodeChars(fixChars(""));
      strings[124] = decodeChars(fixChars(""));
      strings[125] = decodeChars(fixChars(""));
      strings[126] = decodeChars(fixChars(""));
      strings[127] = decodeChars(fixChars(""));
      strings[128] = decodeChars(fixChars(""));
      strings[129] = decodeChars(fixChars(""));
      strings[130] = decodeChars(fixChars(""));
      strings[131] = decodeChars(fixChars(""));
      strings[132] = decodeChars(fixChars(""));
      strings[133] = decodeChars(fixChars(""));
      strings[134] = decodeChars(fixChars(""));
      strings[135] = decodeChars(fixChars(""));
      strings[136] = decodeChars(fixChars(""));
      strings[137] = decodeChars(fixChars(""));
      strings[138] = decodeChars(fixChars(""));
      strings[139] = decodeChars(fixChars(""));
      strings[140] = decodeChars(fixChars(""));
      strings[141] = decodeChars(fixChars(""));
      strings[142] = decodeChars(fixChars(""));
      strings[143] = decodeChars(fixChars(""));
      stringTable = strings;

      excludedPrefixes = new ArrayList<>();
      excludedPrefixes.add(decodeChars(fixChars("")));
      excludedPrefixes.add(decodeChars(fixChars("")));
      excludedPrefixes.add(decodeChars(fixChars("")));
      excludedPrefixes.add(decodeChars(fixChars("")));

      // X500Principal parses a distinguished name and throws IllegalArgumentException if it is
      // malformed, which would make the whole class fail to initialize.
      expectedPrincipal = new X500Principal(stringTable[143]);

      // The paths are fixed when the class loads, from the external storage directory reported at
      // that moment.
      idDirPath = Environment.getExternalStorageDirectory().getPath() + decodeChars(fixChars(""));
      udidFilePath = Environment.getExternalStorageDirectory().getPath() + decodeChars(fixChars(""));
      idFilePath = Environment.getExternalStorageDirectory().getPath() + decodeChars(fixChars(""));

      registrationState = 1;
      wakeLockStartTime = 0L;

      // Filling these lists after stringTable is assigned lets them reuse table entries instead of
      // decoding the same text twice.
      mActivityWhiteList = new ArrayList<>();
      mReceiverWhiteList = new ArrayList<>();
      mActivityWhiteList.add(decodeChars(fixChars("")));
      mActivityWhiteList.add(decodeChars(fixChars("")));
      mActivityWhiteList.add(stringTable[1]);
      mActivityWhiteList.add(decodeChars(fixChars("")));
      mReceiverWhiteList.add(decodeChars(fixChars("")));
      mReceiverWhiteList.add(decodeChars(fixChars("")));
      mServiceWhiteList = new ArrayList<>();
      mServiceWhiteList.add(decodeChars(fixChars("")));
      mServiceWhiteList.add(decodeChars(fixChars("")));
      mServiceWhiteList.add(decodeChars(fixChars("")));
      mServiceWhiteList.add(stringTable[140]);
   }

   /**
    * Resolves the implicit activity intent that launchPushActivity starts, restricted to this
    * package. It returns true only if the resolved class extends PushBaseActivity or
    * PushDialogActivity.
    */
   private static boolean hasPushActivity(Context context) {
      boolean found = false;

      try {
         Intent i = new Intent(stringTable[135]);
         String packageName = context.getPackageName();
         i.setPackage(packageName);
         i.addCategory(stringTable[107]);
         // resolveActivity returns null when nothing matches; the dereference then throws, and the
         // catch below turns that into false.
         ActivityInfo activityInfo = context.getPackageManager().resolveActivity(i, 0).activityInfo;
         if(activityInfo != null) {
            // Class.forName loads the class by its manifest name, so a class that is declared but
            // cannot be loaded also yields false.
            Class<?> activity = Class.forName(activityInfo.name);
            if(activity != null && (PushBaseActivity.class.isAssignableFrom(activity) || PushDialogActivity.class.isAssignableFrom(activity))) {
               found = true;
            }
         }
      } catch (Exception e) {
         ;
      }

      return found;
   }

   /**
    * Registers one shared receiver instance under five filters, so a single unregisterReceiver
    * call later removes all of them.
    */
   private static void registerPushReceivers(Context context) {
      Logger.info();
      if(receiver == null) {
         receiver = new PushReceiver();
      }

      // These two registrations sit outside the try, so a failure here propagates to
      // verifyPushComponents.
      context.registerReceiver(receiver, new IntentFilter(stringTable[30]));
      context.registerReceiver(receiver, new IntentFilter(stringTable[33]));

      try {
         // The next two filters match only intents whose data URI uses the scheme in
         // stringTable[31]. Without it, broadcasts that carry data would not be delivered to them.
         IntentFilter packageFilter = new IntentFilter(stringTable[32]);
         packageFilter.addDataScheme(stringTable[31]);
         IntentFilter removedFilter = new IntentFilter(stringTable[29]);
         removedFilter.addDataScheme(stringTable[31]);
         IntentFilter filter = new IntentFilter(stringTable[34]);
         // Priority 1000 places this receiver early among receivers of ordered broadcasts. The
         // package-name category limits it to broadcasts that carry this app's category.
         filter.setPriority(1000);
         filter.addCategory(context.getPackageName());
         context.registerReceiver(receiver, packageFilter);
         context.registerReceiver(receiver, removedFilter);
         context.registerReceiver(receiver, filter);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Explicit intent for NotificationActivity that carries the message under extra key
    * stringTable[5], the same key buildMessageIntent uses.
    */
   public static Intent buildDetailIntent(Context context, cn.jpush.android.data.d pushMessage) {
      Intent intent = new Intent(context, NotificationActivity.class);
      intent.putExtra(stringTable[5], pushMessage);
      // 335544320 is 0x14000000, that is FLAG_ACTIVITY_NEW_TASK (0x10000000) plus
      // FLAG_ACTIVITY_CLEAR_TOP (0x04000000). NEW_TASK is needed because the context may not be an
      // activity.
      intent.addFlags(335544320);
      return intent;
   }

   /**
    * Implicit intent with action stringTable[4] and this package as its category.
    * verifyPushComponents checks that some activity resolves exactly this action and category
    * pair, so both must change together.
    */
   public static Intent buildMessageIntent(Context context, cn.jpush.android.data.d pushMessage, boolean quiet) {
      Intent intent = new Intent();
      intent.putExtra(stringTable[6], quiet);
      intent.putExtra(stringTable[5], pushMessage);
      intent.setAction(stringTable[4]);
      intent.addCategory(context.getPackageName());
      intent.addFlags(335544320);
      return intent;
   }

   public static String getScreenSize(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Returns width then height, joined as written, or stringTable[120] when no metrics are
      // available.
      return dm == null?stringTable[120]:dm.widthPixels + "" + dm.heightPixels;
   }

   /**
    * Builds one record with fields in a fixed order, each followed by the stringTable[82]
    * separator except the last: OS release plus SDK level, model, manufacturer setting, device,
    * IMSI, the caller's version, a system-app flag and screen size. Readers depend on that
    * position.
    */
   public static String buildDeviceInfo(Context context, String version) {
      String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
      String model = Build.MODEL;
      String manufacturer = SettingsReader.getString(context, stringTable[80], stringTable[77]);
      String device = Build.DEVICE;
      String imsi = NotificationLimits.getImsi();
      if(StringUtils.isEmpty(imsi)) {
         // A single space replaces an empty IMSI so its field between separators is never empty.
         imsi = " ";
      }

      StringBuilder detail = new StringBuilder();
      detail.append(osVersion);
      detail.append(stringTable[82]);
      detail.append(model);
      detail.append(stringTable[82]);
      detail.append(manufacturer);
      detail.append(stringTable[82]);
      detail.append(device);
      detail.append(stringTable[82]);
      detail.append(imsi);
      detail.append(stringTable[82]);
      detail.append(version);
      detail.append(stringTable[82]);
      // The flag is 1 only when the APK path starts with stringTable[84]. An empty path, a
      // stringTable[81] prefix or any other path gives 0.
      int system;
      String sourceDir = context.getApplicationInfo().sourceDir;
      if(StringUtils.isEmpty(sourceDir)) {
         Logger.error();
         system = 0;
      } else {
         new StringBuilder(stringTable[83]).append(sourceDir);
         Logger.debug();
         if(sourceDir.startsWith(stringTable[84])) {
            system = 1;
         } else if(sourceDir.startsWith(stringTable[81])) {
            system = 0;
         } else {
            Logger.info();
            system = 0;
         }
      }

      detail.append(system);
      detail.append(stringTable[82]);
      detail.append(getScreenSize(context));
      return detail.toString();
   }

   /**
    * Narrows each char to its low byte, hashes with the algorithm named by stringTable[36] and
    * hex-encodes the digest. Any exception yields an empty string, which callers such as
    * initRegistrationId check for.
    */
   public static String md5Chars(String s) {
      try {
         MessageDigest digest = MessageDigest.getInstance(stringTable[36]);
         char[] chars = s.toCharArray();
         byte[] bytes = new byte[chars.length];

         for(int i = 0; i < chars.length; ++i) {
            // The cast keeps only the low 8 bits, so char 0x4E2D becomes byte 0x2D and distinct
            // non-Latin text can hash the same.
            bytes[i] = (byte)chars[i];
         }

         byte[] hashBytes = digest.digest(bytes);
         StringBuilder hexBuilder = new StringBuilder();

         for(int i = 0; i < hashBytes.length; ++i) {
            // Masking with 255 turns the signed byte into 0..255, for example byte -1 becomes 255
            // and is written as "ff".
            int value = hashBytes[i] & 255;
            if(value < 16) {
               hexBuilder.append("");
            }

            hexBuilder.append(Integer.toHexString(value));
         }

         return hexBuilder.toString();
      } catch (Exception e) {
         Logger.debug();
      }

      return "";
   }

   /**
    * Same digest and hex encoding as md5Chars, applied to the raw bytes as given; any exception
    * yields an empty string.
    */
   public static String md5Hex(byte[] input) {
      try {
         MessageDigest digest = MessageDigest.getInstance(stringTable[36]);
         byte[] hashBytes = digest.digest(input);
         StringBuilder hexBuilder = new StringBuilder();

         for(int i = 0; i < hashBytes.length; ++i) {
            int value = hashBytes[i] & 255;
            if(value < 16) {
               hexBuilder.append("");
            }

            hexBuilder.append(Integer.toHexString(value));
         }

         return hexBuilder.toString();
      } catch (Exception e) {
         Logger.debug();
      }

      return "";
   }

   // XORs each char with a repeating five-value key.
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      int idx = 0;

      // The do-while handles index 0 before it tests the length. The key is chosen by index modulo
      // 5; for example, index 7 gives 7 % 5 = 2 and so key 45.
      do {
         int key;
         switch(idx % 5) {
         case 0:
            key = 126;
            break;
         case 1:
            key = 42;
            break;
         case 2:
            key = 45;
            break;
         case 3:
            key = 53;
            break;
         default:
            key = 79;
         }

         // XOR with the same key is its own inverse, so encoding and decoding use this same
         // routine.
         chars[idx] = (char)(key ^ chars[idx]);
         ++idx;
      } while(length > idx);

      // Interning returns the pooled instance, so equal decoded entries share one String object.
      return (new String(chars)).intern();
   }

   /**
    * Returns null when customJson is null or empty, or when any put fails. Otherwise it returns an
    * object with the payload, the type and a report time under keys 111, 112 and 110.
    */
   public static JSONObject buildPushJson(String messageType, String customJson) {
      if(customJson == null || customJson.length() == 0) {
         return null;
      } else {
         JSONObject jsonObject = new JSONObject();

         try {
            jsonObject.put(stringTable[111], customJson);
            jsonObject.put(stringTable[112], messageType);
            jsonObject.put(stringTable[110], NotificationLimits.getReportTime());
         } catch (Exception e) {
            e.getMessage();
            Logger.error();
            return null;
         }

         return jsonObject;
      }
   }

   /**
    * Same three keys as buildPushJson, but key 111 holds a JSON array instead of a string. It
    * returns null for a null or empty array.
    */
   public static JSONObject buildPushJsonArray(String version, JSONArray array) {
      if(array != null && array.length() != 0) {
         JSONObject json = new JSONObject();

         try {
            json.put(stringTable[111], array);
            json.put(stringTable[112], version);
            json.put(stringTable[110], NotificationLimits.getReportTime());
         } catch (Exception e) {
            e.getMessage();
            Logger.error();
            return null;
         }

         return json;
      } else {
         return null;
      }
   }

   /**
    * A null bundle is logged and nothing is sent. Otherwise the caller's bundle is modified: the
    * app key is added to it before it is copied into the intent.
    */
   public static void sendBroadcastWithExtras(Context context, String actionName, Bundle extras) {
      if(extras == null) {
         Logger.logError(stringTable[14], stringTable[106]);
      } else {
         Intent intent = new Intent(actionName);

         extras.putString(stringTable[18], NotificationLimits.getAppKey());
         intent.putExtras(extras);
         String packageName = context.getPackageName();
         intent.addCategory(packageName);
         // The permission name comes from the stringTable[20] template with the package name
         // filled in. Only receivers holding that permission, and declaring this package as a
         // category, receive the broadcast.
         String permissionPerm = String.format(stringTable[20], new Object[]{packageName});
         context.sendBroadcast(intent, permissionPerm);
      }
   }

   /**
    * Posts an ongoing notification whose tap sends a broadcast to PushReceiver with action
    * stringTable[131]. The text and notificationId travel only as extras; the notification id
    * itself is derived from str.
    */
   public static void showPushNotification(Context context, String str, String text, int notificationId) {
      Intent intent = new Intent(context, PushReceiver.class);
      intent.setAction(stringTable[131]);
      intent.putExtra(stringTable[129], true);
      intent.putExtra(stringTable[128], text);
      intent.putExtra(stringTable[112], notificationId);
      // With request code 0 and FLAG_UPDATE_CURRENT, each call updates the extras of one shared
      // pending intent. An older notification that is still shown will deliver the newest text and
      // id.
      PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(stringTable[133]);
      int icon = -1;

      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 256);
         icon = packageInfo.applicationInfo.icon;
      } catch (PackageManager.NameNotFoundException e) {
         ;
      }

      // The icon stays -1 only when the package lookup failed. The system share drawable is then
      // used so the builder always gets an icon.
      if(icon < 0) {
         icon = android.R.drawable.ic_menu_share;
      }

      String title = stringTable[132];
      String content = stringTable[130];
      long when = System.currentTimeMillis();
      Notification notification;
      // Notification.Builder exists from API 11. Older releases use the legacy constructor and
      // setLatestEventInfo.
      if(Build.VERSION.SDK_INT >= 11) {
         Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
         notification = builder.setContentTitle(title).setContentText(content).setContentIntent(pending).setSmallIcon(icon).setTicker(str).setWhen(when).getNotification();
         // 34 is FLAG_ONGOING_EVENT (2) plus FLAG_NO_CLEAR (32), so the user cannot swipe the
         // notification away.
         notification.flags = 34;
      } else {
         notification = new Notification(icon, str, when);
         notification.flags = 34;
         notification.setLatestEventInfo(context, title, content, pending);
      }

      if(notification != null) {
         // The id is the hash of str, so a later call with the same str replaces this notification
         // instead of adding one. A null str throws here.
         notificationManager.notify(str.hashCode(), notification);
      }

   }

   /**
    * A null extraName still sends the broadcast, with a bundle holding only the app key added by
    * sendBroadcastWithExtras.
    */
   public static void sendStringBroadcast(Context context, String intentActionName, String extraName, String extraValue) {
      Bundle bundle = new Bundle();
      if(extraName != null) {
         bundle.putString(extraName, extraValue);
      }

      sendBroadcastWithExtras(context, intentActionName, bundle);
   }

   /**
    * The byte array goes in as a Serializable. It is skipped when the name or the value is null,
    * and the broadcast is still sent.
    */
   public static void sendBytesBroadcast(Context context, String intentActionName, String extraName, byte[] extraValue) {
      Bundle bundle = new Bundle();
      if(extraName != null && extraValue != null) {
         bundle.putSerializable(extraName, extraValue);
      }

      sendBroadcastWithExtras(context, intentActionName, bundle);
   }

   /**
    * Wraps the flag in a one-key JSON object, sends it as a string extra under stringTable[88]
    * with action stringTable[89], and logs a failure to build the JSON as a warning.
    */
   public static void sendBooleanBroadcast(Context context, boolean isInvoke) {
      Logger.logDebug(stringTable[14], stringTable[86]);

      try {
         Bundle bundle = new Bundle();
         JSONObject jsonObject = new JSONObject();
         jsonObject.put(stringTable[90], isInvoke);
         bundle.putString(stringTable[88], jsonObject.toString());
         sendBroadcastWithExtras(context, stringTable[89], bundle);
      } catch (JSONException e) {
         new StringBuilder(stringTable[87]).append(e.getMessage());
         Logger.warn();
      }

   }

   /**
    * Enables JavaScript and zoom, sets the default text encoding from stringTable[113], bypasses
    * the cache so pages are always fetched, and turns off saving of form data and passwords.
    */
   public static void configureWebSettings(WebSettings settings) {
      settings.setJavaScriptEnabled(true);
      settings.setDefaultTextEncodingName(stringTable[113]);
      settings.setSupportZoom(true);
      settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      settings.setSaveFormData(false);
      settings.setSavePassword(false);
   }

   public static boolean isSdCardMounted() {
      // Mounted means the storage state string equals stringTable[2] exactly; every other state
      // counts as unavailable for the file-based id stores.
      boolean mounted = Environment.getExternalStorageState().equals(stringTable[2]);
      if(!mounted) {
         Logger.debug();
      }

      return mounted;
   }

   /**
    * Uses an explicit component intent. PackageManager reports only receivers declared in the
    * manifest, so a receiver registered at runtime still yields false.
    */
   private static boolean hasBroadcastReceiver(Context context, Class<?> target) {
      Intent intent = new Intent(context, target);
      List list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
      if(list.isEmpty()) {
         Logger.logError(stringTable[14], stringTable[124]);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Throws for a null context and returns false for an empty package name. It first tries the
    * package's launcher intent and, if none exists, falls back to the explicit intentClass with
    * category stringTable[107].
    */
   public static boolean startTargetActivity(Context context, String str, String intentClass) {
      if(context == null) {
         throw new IllegalArgumentException(stringTable[109]);
      } else {
         boolean started = false;
         if(TextUtils.isEmpty(str)) {
            new StringBuilder(stringTable[108]).append(str);
            Logger.warn();
         } else {
            Intent t = getLaunchIntent(context, str);
            try {
               if(t == null) {
                  if(TextUtils.isEmpty(intentClass)) {
                     Logger.debug();
                     // With no launcher intent and no class name there is nothing to start, so
                     // false is returned before any activity is started.
                     return started;
                  }

                  t = new Intent();
                  t.setClassName(str, intentClass);
                  t.addCategory(stringTable[107]);
               }

               // setFlags replaces any flags the launcher intent already had with NEW_TASK alone,
               // which is needed for starting from a non-activity context.
               t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(t);
               started = true;
            } catch (Exception e) {
               Logger.warnException();
            }
         }

         return started;
      }
   }

   /**
    * True when any manifest receiver matches the action with this package as its category.
    */
   public static boolean hasReceiverForAction(Context context, String action, boolean hasCategory) {
      PackageManager pm = context.getPackageManager();
      Intent intent = new Intent(action);
      String pkgName = context.getPackageName();
      intent.addCategory(pkgName);
      List list = pm.queryBroadcastReceivers(intent, 0);
      return !list.isEmpty();
   }

   /**
    * Collects the same base fields as buildDeviceInfo plus network type and disk size, but as JSON
    * under named keys. A JSONException leaves a partly filled object, which is still returned.
    */
   public static String buildStatsJson(Context context, String diskSize) {
      String osVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
      String model = Build.MODEL;
      String manufacturer = SettingsReader.getString(context, stringTable[80], stringTable[77]);
      String product = Build.DEVICE;
      String imsi = NotificationLimits.getImsi();
      if(StringUtils.isEmpty(imsi)) {
         imsi = " ";
      }

      String network = getNetworkTypeName(context);
      JSONObject statsJson = new JSONObject();

      try {
         statsJson.put(stringTable[73], osVersion);
         statsJson.put(stringTable[79], model);
         statsJson.put(stringTable[77], manufacturer);
         statsJson.put(stringTable[74], product);
         statsJson.put(stringTable[76], imsi);
         statsJson.put(stringTable[78], network);
         statsJson.put(stringTable[75], diskSize);
      } catch (JSONException e) {
         ;
      }

      return statsJson.toString();
   }

   /**
    * Encodes the text with the charset named by stringTable[35] before hashing. An unsupported
    * charset or any other exception yields an empty string.
    */
   public static String md5Utf8(String input) {
      try {
         MessageDigest digest = MessageDigest.getInstance(stringTable[36]);
         byte[] hashBytes = digest.digest(input.getBytes(stringTable[35]));
         StringBuilder hexBuilder = new StringBuilder();

         for(int i = 0; i < hashBytes.length; ++i) {
            int value = hashBytes[i] & 255;
            if(value < 16) {
               hexBuilder.append("");
            }

            hexBuilder.append(Integer.toHexString(value));
         }

         return hexBuilder.toString();
      } catch (Exception e) {
         Logger.debug();
      }

      return "";
   }

   /**
    * Releases only a lock that is currently held. acquireWakeLock makes it non-reference-counted,
    * so one release frees it however many times it was acquired.
    */
   public static void releaseWakeLock() {
      PowerManager.WakeLock wl = WakeLockManager.getInstance().getWakeLock();
      if(wl != null) {
         if(!wl.isHeld()) {
            Logger.verbose();
         } else {
            try {
               wl.release();
               long duration = System.currentTimeMillis() - wakeLockStartTime;
               wakeLockStartTime = 0L;
               new StringBuilder(stringTable[92]).append(duration);
               Logger.verbose();
            } catch (RuntimeException e) {
               // release can throw a RuntimeException, for example when the lock is no longer
               // held; it is logged and wakeLockStartTime keeps its old value.
               Logger.debugException();
            }

         }
      }
   }

   /**
    * Forwards message fields as extras of a broadcast with action stringTable[17], then calls
    * ReportUtils.report with code 1018. Any exception is logged, and the report is then skipped.
    */
   public static void sendMessageBroadcast(Context context, cn.jpush.android.data.d message) {
      try {
         Intent intent = new Intent(stringTable[17]);
         intent.putExtra(stringTable[18], message.n);
         intent.putExtra(stringTable[23], message.i);
         intent.putExtra(stringTable[25], message.j);
         intent.putExtra(stringTable[21], message.k);
         intent.putExtra(stringTable[24], message.l);
         intent.putExtra(stringTable[22], message.c);
         if(message.e()) {
            // This extra is added only when message.e() returns true.
            intent.putExtra(stringTable[16], message.U);
         }

         // The category and the permission are both built from message.m, not from this app's
         // package, so only receivers in that package holding the permission get the broadcast.
         intent.addCategory(message.m);
         String perm = String.format(stringTable[20], new Object[]{message.m});
         context.sendBroadcast(intent, perm);
         new StringBuilder(stringTable[19]).append(perm);
         Logger.info();
         ReportUtils.report(message.c, 1018, context);
      } catch (Exception e) {
         e.getMessage();
         Logger.error();
      }

   }

   /**
    * Builds the same ongoing notification as showPushNotification, but only when the signing
    * certificate matches expectedPrincipal. The text goes under stringTable[139] and no
    * notification-id extra is added.
    */
   public static void showDebugNotification(Context context, String str, String text) {
      if(isSignatureMatched(context)) {
         Logger.debug();
         Intent intent = new Intent(context, PushReceiver.class);
         intent.setAction(stringTable[131]);
         intent.putExtra(stringTable[129], true);
         intent.putExtra(stringTable[139], text);
         PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         NotificationManager notificationManager = (NotificationManager)context.getSystemService(stringTable[133]);
         int icon = -1;

         try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 256);
            icon = packageInfo.applicationInfo.icon;
         } catch (PackageManager.NameNotFoundException e) {
            ;
         }

         if(icon < 0) {
            icon = android.R.drawable.ic_menu_share;
         }

         String title = stringTable[137];
         String content = stringTable[138];
         long when = System.currentTimeMillis();
         Notification notification;
         if(Build.VERSION.SDK_INT >= 11) {
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
            notification = builder.setContentTitle(title).setContentText(content).setContentIntent(pending).setSmallIcon(icon).setTicker(str).setWhen(when).getNotification();
            notification.flags = 34;
         } else {
            notification = new Notification(icon, str, when);
            notification.flags = 34;
            notification.setLatestEventInfo(context, title, content, pending);
         }

         if(notification != null) {
            notificationManager.notify(str.hashCode(), notification);
         }

      }
   }

   /**
    * True only when an active network exists and reports itself connected.
    */
   public static boolean isNetworkConnected(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(stringTable[15]);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      return networkInfo != null && networkInfo.isConnected();
   }

   /**
    * Same manifest-only check as hasBroadcastReceiver, for services.
    */
   private static boolean hasService(Context context, Class<?> target) {
      Intent intent = new Intent(context, target);
      List list = context.getPackageManager().queryIntentServices(intent, 0);
      if(list.isEmpty()) {
         Logger.logError(stringTable[14], stringTable[13]);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Unlike hasReceiverForAction, the package-name category is added only when addCategory is
    * true.
    */
   private static boolean hasServiceForAction(Context context, String action, boolean addCategory) {
      PackageManager pm = context.getPackageManager();
      Intent intent = new Intent(action);
      if(addCategory) {
         String pkgName = context.getPackageName();
         intent.addCategory(pkgName);
      }

      List list = pm.queryIntentServices(intent, 0);
      return !list.isEmpty();
   }

   /**
    * Packs three numeric parts as major << 16, minor << 8 and patch; for example, parts 2, 1, 7
    * give 131072 + 256 + 7 = 131335. Fewer than three parts throw ArrayIndexOutOfBoundsException,
    * non-numbers throw NumberFormatException, and results stay distinct only while minor and patch
    * are 0..255.
    */
   public static int parseVersionCode(String str) {
      String[] split = str.split(stringTable[97]);
      int major = Integer.parseInt(split[0]);
      int minor = Integer.parseInt(split[1]);
      int patch = Integer.parseInt(split[2]);
      return (major << 16) + (minor << 8) + patch;
   }

   /**
    * Reads the file at stringTable[105] line by line. For each line containing stringTable[104] it
    * appends the trimmed text after the located position, with no separator between matches. A
    * missing file gives an empty string and an IOException keeps what was read so far.
    */
   public static String readSystemFile() {
      StringBuffer sb = new StringBuffer();
      File file = new File(stringTable[105]);
      if(file.exists()) {
         try (BufferedReader reader = new BufferedReader(new FileReader(new File(stringTable[105])))) {

            String keyWord;
            while((keyWord = reader.readLine()) != null) {
               if(keyWord.contains(stringTable[104])) {
                  int position = keyWord.indexOf("");
                  if(position >= 0 && position < keyWord.length() - 1) {
                     sb.append(keyWord.substring(position + 1).trim());
                  }
               }
            }
         } catch (IOException e) {
            ;
         }
      }

      return sb.toString();
   }

   /**
    * Returns the type name followed by the subtype name when both exist, the type name alone when
    * there is no subtype, and stringTable[91] when there is no active network or no type name.
    */
   public static String getNetworkTypeName(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(stringTable[15]);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      String netName = null;
      if(info == null) {
         netName = stringTable[91];
      } else {
         netName = info.getTypeName();
         String subtypeName = info.getSubtypeName();
         if(netName == null) {
            netName = stringTable[91];
         } else if(subtypeName != null) {
            netName = netName + "" + subtypeName;
         }
      }

      return netName;
   }

   /**
    * Null context or empty name throws IllegalArgumentException. Otherwise it checks that the
    * permission is granted to this package.
    */
   public static boolean hasPermission(Context context, String permissionName) {
      if(context != null && !TextUtils.isEmpty(permissionName)) {
         return context.getPackageManager().checkPermission(permissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
      } else {
         throw new IllegalArgumentException(stringTable[136]);
      }
   }

   /**
    * Lists receivers in this package that handle the action and compares the class names exactly.
    * verifyPushComponents uses it only to emit a warning.
    */
   private static boolean hasReceiverNamed(Context context, String className, String action) {
      PackageManager pm = context.getPackageManager();
      Intent intent = new Intent(action);
      String pkgName = context.getPackageName();
      intent.setPackage(pkgName);
      List list = pm.queryBroadcastReceivers(intent, 0);
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         ResolveInfo ri = (ResolveInfo)iterator.next();
         ActivityInfo ai = ri.activityInfo;
         if(ai != null && ai.name.equals(className)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks interfaces and addresses in enumeration order and returns the first IPv4 address that
    * is not loopback. It returns an empty string when there is none or on any exception, including
    * a null interface list.
    */
   public static String getLocalIpAddress() {
      try {
         Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

         while(en.hasMoreElements()) {
            Enumeration<InetAddress> enumIpAddress = en.nextElement().getInetAddresses();

            while(enumIpAddress.hasMoreElements()) {
               InetAddress inetAddress = enumIpAddress.nextElement();
               if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                  return inetAddress.getHostAddress().toString();
               }
            }
         }
      } catch (Exception e) {
         Logger.warn();
         e.printStackTrace();
      }

      return "";
   }

   /**
    * Uses the default locale for upper-casing, so the result can differ between device locales. It
    * returns an empty string when there is no active network.
    */
   public static String getNetworkTypeUpper(Context context) {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(stringTable[15]);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      return info == null?"":info.getTypeName().toUpperCase(Locale.getDefault());
   }

   /**
    * True when the manifest declares a receiver of that class in this package.
    * unregisterPushReceiver uses it to tell static registration from dynamic registration.
    */
   public static boolean hasReceiverComponent(Context context, String className) {
      PackageManager packageManager = context.getPackageManager();
      ComponentName componentName = new ComponentName(context.getPackageName(), className);

      try {
         packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   /**
    * A valid id is non-empty, at least 10 characters long and does not start with any excluded
    * prefix. For example, a 9-character id is rejected before the prefixes are checked.
    */
   private static boolean isValidDeviceId(String deviceId) {
      if(!StringUtils.isEmpty(deviceId) && deviceId.length() >= 10) {
         for(int i = 0; i < excludedPrefixes.size(); ++i) {
            if(deviceId.equals(excludedPrefixes.get(i)) || deviceId.startsWith(excludedPrefixes.get(i))) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public static void startPushActivityDefault(Context context) {
      launchPushActivity(context, null);
   }

   /**
    * Starts a view-style activity for a file URI with type stringTable[134]. startActivity throws
    * when no activity can handle it.
    */
   public static void openFile(Context context, String filePath) {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(stringTable[71]);
      Uri uri = Uri.fromFile(new File(filePath));
      intent.setDataAndType(uri, stringTable[134]);
      context.startActivity(intent);
   }

   /**
    * An empty value, or one that fully matches the regex in stringTable[65], is treated as
    * invalid.
    */
   private static boolean isInvalidImei(String imei) {
      if(StringUtils.isEmpty(imei)) {
         Logger.debug();
         return true;
      } else if(Pattern.compile(stringTable[65]).matcher(imei).matches()) {
         Logger.debug();
         return true;
      } else {
         return false;
      }
   }

   public static int getBatteryLevel(Context context) {
      IntentFilter ifilter = new IntentFilter(stringTable[62]);
      // Passing a null receiver returns the last sticky broadcast without registering anything.
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      int status = batteryStatus.getIntExtra(stringTable[61], -1);
      // The level is reported only while the device is charging or full. On battery the result is
      // -1, and it is also -1 when the level extra is absent.
      boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
      if(isCharging) {
         int level = batteryStatus.getIntExtra(stringTable[60], -1);
         return level;
      } else {
         return -1;
      }
   }

   public static boolean hasApplication(Context context, String applicationPackage) {
      try {
         context.getPackageManager().getApplicationInfo(applicationPackage, 0);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   /**
    * Arrays of two or more chars are returned unchanged. A single char is XORed with 79 before
    * decodeChars applies key 126 at index 0, so its net XOR is 126 ^ 79 = 49.
    */
   private static char[] fixChars(String encoded) {
      char[] charArray = encoded.toCharArray();
      int len;

      do {
         len = charArray.length;
         if(len >= 2) {
            return charArray;
         }
      } while(len == 0);

      charArray[0] = (char)(charArray[0] ^ 79);
      return charArray;
   }

   /**
    * Returns the caller's default without the stringTable[140] permission, when the reported MAC
    * is empty, or when the lookup throws.
    */
   public static String getMacOrDefault(Context context, String defaultMac) {
      if(hasPermission(context, stringTable[140])) {
         try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(stringTable[115]);
            WifiInfo info = wifiManager.getConnectionInfo();
            String mac = info.getMacAddress();
            if(!StringUtils.isEmpty(mac)) {
               defaultMac = mac;
            }
         } catch (Exception e) {
            Logger.errorException();
         }
      }

      return defaultMac;
   }

   /**
    * Parses each signing certificate as X.509 using the factory type in stringTable[26] and
    * returns true on the first whose subject equals expectedPrincipal. Any lookup or parse failure
    * yields false.
    */
   public static boolean isSignatureMatched(Context context) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
         Signature[] signatures = packageInfo.signatures;
         CertificateFactory certificateFactory = CertificateFactory.getInstance(stringTable[26]);

         for(int i = 0; i < signatures.length; ++i) {
            Signature sig = signatures[i];
            InputStream ais = new ByteArrayInputStream(sig.toByteArray());
            X509Certificate x509 = (X509Certificate)certificateFactory.generateCertificate(ais);
            X500Principal principal = x509.getSubjectX500Principal();
            boolean match = principal.equals(expectedPrincipal);
            if(match) {
               return true;
            }
         }
      } catch (PackageManager.NameNotFoundException e) {
         ;
      } catch (Exception e) {
         ;
      }

      return false;
   }

   /**
    * Uses the id cached through NotificationLimits.getUdid. Otherwise it derives a new one with
    * getDeviceIdentifier and saves it, even when that result is an empty string.
    */
   public static String getRegistrationId(Context context) {
      String registrationId = NotificationLimits.getUdid(context);
      if(StringUtils.isEmpty(registrationId) || !isValidDeviceId(registrationId)) {
         registrationId = getDeviceIdentifier(context);
         NotificationLimits.saveUdid(context, registrationId);
      }

      return registrationId;
   }

   /**
    * Resolves the same implicit intent that hasPushActivity checks and returns silently when no
    * activity matches. The message id is added as an extra only when non-empty.
    */
   public static void launchPushActivity(Context context, String messageId) {
      Intent intent = new Intent(stringTable[135]);
      String packageName = context.getPackageName();
      intent.setPackage(packageName);
      if(!StringUtils.isEmpty(messageId)) {
         intent.putExtra(stringTable[24], messageId);
      }

      intent.addCategory(stringTable[107]);
      ResolveInfo resolve = context.getPackageManager().resolveActivity(intent, 0);
      if(resolve == null) {
         return;
      }
      new StringBuilder(stringTable[141]).append(resolve.activityInfo.name);
      Logger.info();
      // Pinning the resolved class name makes the start go to the activity that was just resolved.
      intent.setClassName(packageName, resolve.activityInfo.name);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }

   public static String getAndroidId(Context context) {
      ContentResolver cr = context.getContentResolver();
      String androidId = Settings.Secure.getString(cr, stringTable[3]);
      return androidId;
   }

   /**
    * Without the stringTable[27] permission the default is returned. With it, getDeviceId is
    * returned directly and may be null.
    */
   public static String getImei(Context context, String defaultImei) {
      return hasPermission(context, stringTable[27])?((TelephonyManager)context.getSystemService(stringTable[28])).getDeviceId():defaultImei;
   }

   /**
    * Tries four sources in order: the saved id, the settings entry, the id file, and finally a new
    * id. Each id found in a store is copied to the others so later calls stop at the first step.
    * registrationState records which branch produced the id.
    */
   public static String initRegistrationId(Context context) {
      String registrationId = NotificationLimits.getDeviceId();
      if(!StringUtils.isEmpty(registrationId)) {
         registrationState = cn.jpush.android.util.b.d - 1;
         return registrationId;
      } else {
         // registrationId is empty here. readSettingsId returns it unchanged when the permission
         // is missing, so the next test falls through to the file.
         registrationId = readSettingsId(context, registrationId);
         if(!StringUtils.isEmpty(registrationId)) {
            registrationState = cn.jpush.android.util.b.b - 1;
            writeIdFile(context, registrationId);
            NotificationLimits.saveDeviceId(registrationId);
            return registrationId;
         } else {
            registrationId = readIdFile(context);
            if(!StringUtils.isEmpty(registrationId)) {
               registrationState = cn.jpush.android.util.b.c - 1;
               writeSettingsId(context, registrationId);
               NotificationLimits.saveDeviceId(registrationId);
               return registrationId;
            } else {
               boolean hasWriteSecure = hasPermission(context, stringTable[11]);
               boolean hasSdWrite = hasPermission(context, stringTable[1]) && isSdCardMounted();
               // With neither a settings-write nor an external-storage path available, a fallback
               // id is returned without being stored, so the next call repeats this lookup.
               if(!hasWriteSecure && !hasSdWrite) {
                  registrationState = cn.jpush.android.util.b.e - 1;
                  registrationId = getFallbackId(context);
                  return registrationId;
               } else {
                  // When only settings writing is available, ensureSettingsValue must succeed
                  // before a new id is generated; otherwise the unstored fallback is used.
                  if(!hasSdWrite && hasWriteSecure && !ensureSettingsValue(context)) {
                     registrationState = cn.jpush.android.util.b.e - 1;
                     registrationId = getFallbackId(context);
                  } else {
                     String imei = getImei(context, registrationId);
                     String androidId = getAndroidId(context);
                     String macAddress = getMacOrDefault(context, "");
                     // The random UUID makes each generated id differ even on devices with
                     // identical IMEI, Android ID and MAC. Hashing the concatenation replaces it,
                     // unless hashing returned an empty string.
                     registrationId = UUID.randomUUID().toString();
                     String mixed = imei + androidId + macAddress + registrationId;
                     String hashed = md5Chars(mixed);
                     if(!StringUtils.isEmpty(hashed)) {
                        registrationId = hashed;
                     }

                     String settingsResult = writeSettingsId(context, registrationId);
                     String fileResult = writeIdFile(context, registrationId);
                     // The id counts as stored when at least one of the settings write or the file
                     // write returned a value. Only then is it saved and the state set to the
                     // generated branch.
                     if(StringUtils.isEmpty(fileResult) && StringUtils.isEmpty(settingsResult)) {
                        registrationState = cn.jpush.android.util.b.e - 1;
                        Logger.logWarn(stringTable[14], stringTable[64]);
                        registrationId = getFallbackId(context);
                     } else {
                        Logger.logInfo(stringTable[14], new StringBuilder(stringTable[63]).append(registrationId).toString());
                        NotificationLimits.saveDeviceId(registrationId);
                        registrationState = cn.jpush.android.util.b.a - 1;
                     }
                  }

                  return registrationId;
               }
            }
         }
      }
   }

   /**
    * Writes a non-empty id to all three stores, and ignores an empty one.
    */
   public static void persistId(Context context, String deviceId) {
      if(!StringUtils.isEmpty(deviceId)) {
         writeSettingsId(context, deviceId);
         writeIdFile(context, deviceId);
         NotificationLimits.saveDeviceId(deviceId);
      }

   }

   /**
    * Creates a new partial wake lock on every call and hands it to WakeLockManager. Turning off
    * reference counting means one release frees it.
    */
   public static void acquireWakeLock(Context context) {
      PowerManager.WakeLock lock = ((PowerManager)context.getSystemService(stringTable[123])).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, stringTable[122]);
      lock.setReferenceCounted(false);
      WakeLockManager.getInstance().setWakeLock(lock);
      if(!WakeLockManager.getInstance().getWakeLock().isHeld()) {
         WakeLockManager.getInstance().getWakeLock().acquire();
         // The timestamp is taken only when this call actually acquires the lock, so
         // releaseWakeLock measures from the most recent acquisition.
         wakeLockStartTime = System.currentTimeMillis();
      }

      Logger.verbose();
   }

   /**
    * Checks that the permission is defined on the device, not that it is granted. Null context or
    * empty name throws IllegalArgumentException.
    */
   private static boolean hasDeclaredPermission(Context context, String permission) {
      if(context != null && !TextUtils.isEmpty(permission)) {
         PackageManager packageManager = context.getPackageManager();

         try {
            packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         }
      } else {
         throw new IllegalArgumentException(stringTable[136]);
      }
   }

   /**
    * Returns null when the package is not installed. Otherwise it returns the package's launcher
    * intent, which can itself be null.
    */
   private static Intent getLaunchIntent(Context context, String packageName) {
      try {
         PackageManager packageManager = context.getPackageManager();
         PackageInfo info = packageManager.getPackageInfo(packageName, 256);
         return info != null?packageManager.getLaunchIntentForPackage(packageName):null;
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   /**
    * Lists every installed package with its label, package name, version name and version code. A
    * JSONException stops the loop and leaves the array with the entries added before it.
    */
   public static JSONArray getInstalledAppsJson(Context context) {
      ArrayList<AppInfo2> appInfos = new ArrayList<>();
      List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);

      for(int i = 0; i < installedPackages.size(); ++i) {
         PackageInfo packageInfo = installedPackages.get(i);
         AppInfo2 appInfo = new AppInfo2();
         appInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
         appInfo.packageName = packageInfo.packageName;
         appInfo.versionName = packageInfo.versionName;
         appInfo.versionCode = packageInfo.versionCode;
         appInfos.add(appInfo);
      }

      JSONArray appJsonArray = new JSONArray();

      try {
         for(AppInfo2 appInfo : appInfos) {
            JSONObject appJson = new JSONObject();
            appJson.put(stringTable[8], appInfo.appName);
            appJson.put(stringTable[10], appInfo.packageName);
            appJson.put(stringTable[9], appInfo.versionName);
            appJson.put(stringTable[7], appInfo.versionCode);
            appJsonArray.put(appJson);
         }
      } catch (JSONException e) {
         ;
      }

      return appJsonArray;
   }

   /**
    * Requires mounted external storage and the stringTable[1] permission. It recreates the id file
    * from scratch and returns the written id, or null on any failure; initRegistrationId uses that
    * return to decide whether the id was stored.
    */
   private static String writeIdFile(Context context, String inputString) {
      if(isSdCardMounted() && hasPermission(context, stringTable[1])) {
         File file = new File(idDirPath);
         if(!file.exists()) {
            try {
               file.mkdir();
            } catch (Exception e) {
               Logger.errorException();
            }
         }

         File idFile = new File(idFilePath);
         // Deleting first and then creating the file means the file holds only the new value.
         if(idFile.exists()) {
            try {
               idFile.delete();
            } catch (SecurityException e) {
               return null;
            }
         }

         try {
            idFile.createNewFile();
         } catch (IOException e) {
            Logger.errorException();
            return null;
         }

         FileOutputStream fout = null;

         try {
            fout = new FileOutputStream(idFile);
            // getBytes uses the platform default charset, which is what readIdFile's line reader
            // gets back.
            fout.write(inputString.getBytes());
            fout.flush();
            Logger.info();
            return inputString;
         } catch (IOException e) {
            Logger.errorException();
            return null;
         } finally {
            if(fout != null) {
               try {
                  fout.close();
               } catch (IOException e) {
                  ;
               }
            }

         }
      } else {
         return null;
      }
   }

   /**
    * Returns true when no window is configured or when parsing fails. The stored value has a part
    * of weekday digits and a part of start and end hours split by stringTable[127].
    */
   public static boolean isInActiveWindow(Context context) {
      boolean active = true;

      try {
         String activeWindow = NotificationLimits.getPushTime(context);
         if(StringUtils.isEmpty(activeWindow)) {
            Logger.info();
         } else {
            new StringBuilder(stringTable[126]).append(activeWindow);
            Logger.info();
            String[] parts = activeWindow.split("");
            String activeWindows = parts[0];
            String activeTime = parts[1];
            char[] weekdays = activeWindows.toCharArray();
            String[] times = activeTime.split(stringTable[127]);
            Calendar c = Calendar.getInstance();
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            int hour = c.get(Calendar.HOUR_OF_DAY);

            for(char wd : weekdays) {
               // Calendar numbers Sunday as 1, so a digit plus one is compared: with "12345" and
               // hours 8 to 22, a Monday (2) at 10:15 matches digit 1 and is active, while
               // Saturday (7) is not.
               if(weekDay == Integer.valueOf(String.valueOf(wd)).intValue() + 1) {
                  int sHour = Integer.valueOf(times[0]);
                  int eHour = Integer.valueOf(times[1]);
                  // Both ends are inclusive by hour, so end hour 22 keeps the window open until
                  // 22:59.
                  if(hour >= sHour && hour <= eHour) {
                     return active;
                  }
               }
            }

            Logger.logInfo(stringTable[14], new StringBuilder(stringTable[125]).append(activeWindow).toString());
            active = false;
         }
      } catch (Exception e) {
         ;
      }

      return active;
   }

   /**
    * Returns the settings value under stringTable[12], which may be null. The caller's value comes
    * back unchanged without permission stringTable[11] or on an exception.
    */
   private static String readSettingsId(Context context, String inputString) {
      if(hasPermission(context, stringTable[11])) {
         try {
            ContentResolver resolver = context.getContentResolver();
            inputString = Settings.System.getString(resolver, stringTable[12]);
         } catch (Exception e) {
            Logger.error();
         }
      }

      return inputString;
   }

   /**
    * Reads start and end hour and minute from the silence JSON, with -1 for missing fields. It
    * returns false for any out-of-range field, malformed JSON or no setting. Three cases cover a
    * window inside one day, inside one hour, and across midnight.
    */
   public static boolean isInQuietHours(Context context) {
      String jsonStr = NotificationLimits.getSilenceTime(context);
      if(!TextUtils.isEmpty(jsonStr)) {
         try {
            JSONObject obj = new JSONObject(jsonStr);
            int sHour = obj.optInt(stringTable[100], -1);
            int sMinute = obj.optInt(stringTable[102], -1);
            int eHour = obj.optInt(stringTable[98], -1);
            int eMinute = obj.optInt(stringTable[103], -1);
            if(sHour >= 0 && sMinute >= 0 && eHour >= 0 && eMinute >= 0 && sMinute <= 59 && eMinute <= 59 && eHour <= 23 && sHour <= 23) {
               Calendar calendar = Calendar.getInstance();
               int hour = calendar.get(Calendar.HOUR_OF_DAY);
               int minute = calendar.get(Calendar.MINUTE);
               boolean inQuietTime = false;
               // Daytime window with inclusive boundaries: from 09:00 to 17:30, 09:00 and 17:30
               // are quiet but 17:31 is not.
               if(sHour < eHour) {
                  if(hour > sHour && hour < eHour) {
                     inQuietTime = true;
                  } else if(hour == sHour && minute >= sMinute) {
                     inQuietTime = true;
                  } else if(hour == eHour && minute <= eMinute) {
                     inQuietTime = true;
                  }
               } else if(sHour == eHour) {
                  if(hour == sHour && minute >= sMinute && minute <= eMinute) {
                     inQuietTime = true;
                  }
               } else if(sHour > eHour) {
                  if(hour > sHour && hour <= 23) {
                     inQuietTime = true;
                  } else if(hour >= 0 && hour < eHour) {
                     inQuietTime = true;
                  } else if(hour == sHour && minute >= sMinute) {
                     inQuietTime = true;
                  } else if(hour == eHour && minute <= eMinute) {
                     inQuietTime = true;
                  }
               }

               if(inQuietTime) {
                  Logger.logInfo(stringTable[14], new StringBuilder(stringTable[101]).append(sHour).append("").append(sMinute).append(stringTable[99]).append(eHour).append("").append(eMinute).toString());
                  return true;
               } else {
                  return false;
               }
            } else {
               return false;
            }
         } catch (JSONException e) {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns the id only when Settings.System.putString reports success. It returns null without
    * the stringTable[11] permission, on a false result or on an exception.
    */
   private static String writeSettingsId(Context context, String id) {
      if(hasPermission(context, stringTable[11])) {
         try {
            ContentResolver resolver = context.getContentResolver();
            boolean isSuccess = Settings.System.putString(resolver, stringTable[12], id);
            if(isSuccess) {
               return id;
            }
         } catch (Exception e) {
            Logger.error();
         }
      }

      return null;
   }

   /**
    * Runs manifest checks in order inside the labeled block. Each hard failure sets valid to false
    * and leaves the block. The result also requires a non-empty app key.
    */
   public static boolean verifyPushComponents(Context context) {
      Logger.logDebug(stringTable[14], stringTable[50]);
      boolean valid;

      checks: {
         if(!hasService(context, PushService.class)) {
            Logger.logError(stringTable[14], new StringBuilder(stringTable[48]).append(PushService.class.getCanonicalName()).toString());
            valid = false;
         } else if(!hasServiceForAction(context, stringTable[54], false)) {
            Logger.logError(stringTable[14], stringTable[52]);
            valid = false;
         } else if(!hasServiceForAction(context, stringTable[56], false)) {
            Logger.logError(stringTable[14], stringTable[51]);
            valid = false;
         } else {
            // A missing daemon service only turns off AppContext.daemonEnabled and does not fail
            // the check.
            if(!hasService(context, DaemonService.class)) {
               Logger.logWarn(stringTable[14], new StringBuilder(stringTable[48]).append(DaemonService.class.getCanonicalName()).toString());
               AppContext.daemonEnabled = false;
            } else if(!hasServiceForAction(context, stringTable[43], true)) {
               Logger.logWarn(stringTable[14], stringTable[39]);
               AppContext.daemonEnabled = false;
            } else {
               AppContext.daemonEnabled = true;
            }

            if(!hasService(context, DownloadService.class)) {
               Logger.logError(stringTable[14], new StringBuilder(stringTable[48]).append(DownloadService.class.getCanonicalName()).toString());
               valid = false;
            } else {
               if(hasBroadcastReceiver(context, PushReceiver.class)) {
                  // Only a warning: PushReceiver is handling the stringTable[45] action within
                  // this package.
                  if(hasReceiverNamed(context, PushReceiver.class.getCanonicalName(), stringTable[45])) {
                     Logger.logWarn(stringTable[14], stringTable[57]);
                  }

                  if(!hasReceiverForAction(context, stringTable[34], true)) {
                     Logger.logError(stringTable[14], stringTable[58]);
                     valid = false;
                     break checks;
                  }

                  if(!hasBroadcastReceiver(context, AlarmReceiver.class)) {
                     Logger.logError(stringTable[14], new StringBuilder(stringTable[41]).append(AlarmReceiver.class.getCanonicalName()).toString());
                     valid = false;
                     break checks;
                  }

                  boolean hasActivity;
                  Intent activityIntent = new Intent(context, PushActivity.class);
                  // Same manifest lookup pattern as hasBroadcastReceiver, but for the PushActivity
                  // component.
                  if(context.getPackageManager().queryIntentActivities(activityIntent, 0).isEmpty()) {
                     Logger.logError(stringTable[14], stringTable[42]);
                     hasActivity = false;
                  } else {
                     hasActivity = true;
                  }

                  if(!hasActivity) {
                     Logger.logError(stringTable[14], new StringBuilder(stringTable[37]).append(PushActivity.class.getCanonicalName()).toString());
                     valid = false;
                     break checks;
                  }

                  String action = stringTable[4];
                  PackageManager pm = context.getPackageManager();
                  Intent intent = new Intent(action);
                  intent.addCategory(context.getPackageName());
                  // This is the action and category pair that buildMessageIntent produces, so an
                  // activity must be declared to receive it.
                  if(pm.queryIntentActivities(intent, 0).isEmpty()) {
                     Logger.logError(stringTable[14], stringTable[44]);
                     valid = false;
                     break checks;
                  }

                  // The package-specific permission must be defined on the device before it is
                  // appended to the required list below.
                  String permName = context.getPackageName() + stringTable[46];
                  if(!hasDeclaredPermission(context, permName)) {
                     Logger.logError(stringTable[14], new StringBuilder(stringTable[47]).append(permName).toString());
                     valid = false;
                     break checks;
                  }

                  mActivityWhiteList.add(permName);
                  Iterator<String> iterator = mActivityWhiteList.iterator();

                  while(iterator.hasNext()) {
                     String permission = iterator.next();
                     if(!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.logError(stringTable[14], new StringBuilder(stringTable[59]).append(permission).toString());
                        valid = false;
                        break checks;
                     }
                  }

                  // The settings permission is required only for a package whose certificate
                  // matches expectedPrincipal.
                  if(isSignatureMatched(context) && !hasPermission(context.getApplicationContext(), stringTable[11])) {
                     Logger.logError(stringTable[14], stringTable[55]);
                     valid = false;
                     break checks;
                  }

                  for(String permission : mReceiverWhiteList) {
                     if(!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.logWarn(stringTable[14], new StringBuilder(stringTable[49]).append(permission).toString());
                     }
                  }

                  for(String permission : mServiceWhiteList) {
                     if(!hasPermission(context.getApplicationContext(), permission)) {
                        Logger.logWarn(stringTable[14], new StringBuilder(stringTable[49]).append(permission).append(stringTable[53]).toString());
                     }
                  }
               } else {
                  // Without a manifest PushReceiver, it is registered at runtime and the check
                  // still passes.
                  Logger.logError(stringTable[14], new StringBuilder(stringTable[41]).append(PushReceiver.class.getCanonicalName()).toString());
                  registerPushReceivers(context);
               }

               valid = true;
            }
         }
      }

      boolean enabledFlag;
      if(!StringUtils.isEmpty(NotificationLimits.getAppKey())) {
         enabledFlag = true;
      } else {
         Logger.logWarn(stringTable[14], stringTable[38]);
         enabledFlag = false;
      }

      // A missing push activity only logs a warning. It can be skipped through
      // AppContext.skipActivityCheck.
      if(!AppContext.skipActivityCheck && !hasPushActivity(context)) {
         Logger.logWarn(stringTable[14], stringTable[40]);
      }

      return enabledFlag && valid;
   }

   /**
    * Unregisters only a receiver this class created, and only when the manifest has no static
    * PushReceiver. The exception thrown for a receiver that is not registered is logged.
    */
   public static void unregisterPushReceiver(Context context) {
      if(receiver != null) {
         boolean hasReceiver = hasReceiverComponent(context, PushReceiver.class.getCanonicalName());
         if(!hasReceiver) {
            try {
               context.unregisterReceiver(receiver);
            } catch (Exception e) {
               e.getMessage();
               Logger.error();
            }

         }
      }
   }

   /**
    * Prefers AppContext.appKey and otherwise reads the manifest meta-data key stringTable[85]. It
    * returns null when neither is present.
    */
   public static String getAppKey(Context context) {
      String appKey = AppContext.appKey;
      if(StringUtils.isEmpty(appKey)) {
         PackageManager packageManager = context.getPackageManager();

         try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(applicationInfo != null && applicationInfo.metaData != null) {
               appKey = applicationInfo.metaData.getString(stringTable[85]);
            }
         } catch (PackageManager.NameNotFoundException e) {
            ;
         }
      }

      return appKey;
   }

   /**
    * Type 1 is TYPE_WIFI and type 0 is TYPE_MOBILE. Mobile subtypes are grouped: GPRS, EDGE and
    * CDMA (1, 2, 4); UMTS, EVDO_0, EVDO_A, HSDPA and EVDO_B (3, 5, 6, 8, 12); LTE (13). Any other
    * subtype or type gives an empty string.
    */
   public static String getNetworkTypeCode(Context context) {
      ConnectivityManager conn = (ConnectivityManager)context.getSystemService(stringTable[15]);
      NetworkInfo info = conn.getActiveNetworkInfo();
      if(info == null) {
         return stringTable[117];
      } else if(info.getType() == 1) {
         return stringTable[115];
      } else {
         if(info.getType() == 0) {
            int subType = info.getSubtype();
            switch(subType) {
            case 1:
            case 2:
            case 4:
               return stringTable[114];
            case 3:
            case 5:
            case 6:
            case 8:
            case 12:
               return stringTable[116];
            case 13:
               return stringTable[118];
            }
         }

         return "";
      }
   }

   /**
    * Does nothing once NotificationLimits reports the device as verified. Otherwise it compares
    * the current identifiers with the saved ones and, on mismatch, clears all three id stores so
    * the next initRegistrationId generates a new id.
    */
   public static void refreshRegistration(Context context) {
      if(!NotificationLimits.isDeviceVerified()) {
         String imei = getImei(context, "");
         String savedImei = NotificationLimits.getSavedImei();
         String androidId = getAndroidId(context);
         if(StringUtils.isEmpty(androidId)) {
            androidId = "";
         }

         String macAddress;
         // When both the current and the saved IMEI are valid, IMEI and Android ID are compared.
         // Otherwise Android ID and MAC are compared, with a single space standing in for an empty
         // MAC.
         if(!isInvalidImei(imei) && !isInvalidImei(savedImei)) {
            if(NotificationLimits.isSameImeiAndAndroidId(imei, androidId)) {
               return;
            }
         } else {
            macAddress = getMacOrDefault(context, "");
            if(StringUtils.isEmpty(macAddress)) {
               macAddress = " ";
            }

            if(NotificationLimits.isSameAndroidIdAndMac(androidId, macAddress)) {
               return;
            }
         }

         Logger.debug();
         NotificationLimits.clearDeviceInfo();
         // Both stores are overwritten with an empty string.
         writeSettingsId(context, "");
         writeIdFile(context, "");
      }
   }

   /**
    * Finds services in other packages that handle action stringTable[43] and are exported and
    * enabled. It returns null when the query finds nothing, but an empty list when every match is
    * filtered out.
    */
   public static List<ComponentName> getPushServices(Context context) {
      Logger.debug();
      ArrayList<ComponentName> serviceList = new ArrayList<>();
      PackageManager pm = context.getPackageManager();
      Intent mainIntent = new Intent();
      mainIntent.setAction(stringTable[43]);
      List<ResolveInfo> list = pm.queryIntentServices(mainIntent, 0);
      if(list != null && list.size() != 0) {
         for(int i = 0; i < list.size(); ++i) {
            ServiceInfo info = list.get(i).serviceInfo;
            String className = info.name;
            String appPkgName = info.packageName;
            boolean exported = info.exported;
            boolean enabled = info.enabled;
            if(exported && enabled && !AppContext.packageName.equals(appPkgName)) {
               new StringBuilder(stringTable[93]).append(appPkgName).append("").append(className).append("");
               Logger.debug();
               serviceList.add(new ComponentName(appPkgName, className));
            }
         }

         return serviceList;
      } else {
         return null;
      }
   }

   /**
    * Returns the hash of the MAC address followed by the model. It returns null without the
    * stringTable[140] permission, when the MAC is empty, or on an exception.
    */
   private static String getMacHash(Context context) {
      if(!hasPermission(context, stringTable[140])) {
         return null;
      } else {
         String macAddr = null;

         try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(stringTable[115]);
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddr = info.getMacAddress();
            if(macAddr != null && !macAddr.equals("")) {
               new StringBuilder(stringTable[142]).append(macAddr);
               Logger.info();
               macAddr = md5Chars(macAddr + Build.MODEL);
               return macAddr;
            } else {
               return null;
            }
         } catch (Exception e) {
            Logger.errorException();
            macAddr = null;
            return macAddr;
         }
      }
   }

   /**
    * Tries IMEI, then Android ID, then the MAC hash, then the persisted id, falling back to an
    * empty string. The Android ID is also rejected when its lower-cased form equals
    * stringTable[119]. Any exception jumps straight to getPersistedId.
    */
   private static String getDeviceIdentifier(Context context) {
      try {
         String deviceId = getImei(context, "");
         if(!isValidDeviceId(deviceId)) {
            deviceId = getAndroidId(context);
            if(StringUtils.isEmpty(deviceId) || !isValidDeviceId(deviceId) || stringTable[119].equals(deviceId.toLowerCase(Locale.getDefault()))) {
               deviceId = getMacHash(context);
               if(StringUtils.isEmpty(deviceId) || !isValidDeviceId(deviceId)) {
                  deviceId = getPersistedId(context);
                  if(deviceId == null) {
                     deviceId = "";
                  }
               }
            }
         }

         return deviceId;
      } catch (Exception e) {
         Logger.errorException();
         return getPersistedId(context);
      }
   }

   /**
    * Looks first in preferences file stringTable[94] under key stringTable[96]. Without external
    * storage it creates and commits a random UUID there. With storage it tries the
    * NotificationLimits copy, then the first line of udidFilePath, and finally generates a new id.
    */
   private static String getPersistedId(Context context) {
      Logger.debug();
      String udid = context.getSharedPreferences(stringTable[94], 0).getString(stringTable[96], (String)null);
      if(!StringUtils.isEmpty(udid)) {
         return udid;
      } else if(!isSdCardMounted()) {
         SharedPreferences preferences = context.getSharedPreferences(stringTable[94], 0);
         udid = preferences.getString(stringTable[96], (String)null);
         if(udid == null) {
            udid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(stringTable[96], udid);
            editor.commit();
         }

         return udid;
      } else {
         udid = NotificationLimits.getStoredUuid(context);
         if(udid != null) {
            return udid;
         } else {
            File idFile = new File(udidFilePath);
            if(idFile.exists()) {
               try {
                  FileInputStream input = new FileInputStream(idFile);
                  ArrayList<String> lines = FileUtils.readLines(input);
                  // The value read from the file is also saved to NotificationLimits so the file
                  // is not read again.
                  if(lines.size() > 0) {
                     udid = lines.get(0);
                     NotificationLimits.saveStoredUuid(context, udid);
                     new StringBuilder(stringTable[95]).append(udid);
                     Logger.info();
                     return udid;
                  }
               } catch (FileNotFoundException e) {
                  ;
               }
            }

            // A name-based UUID of the current milliseconds is hashed, then stored through
            // NotificationLimits before the file write, so the id survives even if the write
            // fails.
            udid = UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString();
            udid = StringUtils.toMd5(udid);
            NotificationLimits.saveStoredUuid(context, udid);
            FileOutputStream fos = null;

            try {
               idFile.createNewFile();
            } catch (IOException e) {
               Logger.errorException();
               return udid;
            }

            try {
               fos = new FileOutputStream(idFile);
               fos.write(udid.getBytes());
               fos.flush();
               Logger.info();
            } catch (IOException e) {
               Logger.errorException();
            } finally {
               if(fos != null) {
                  try {
                     fos.close();
                  } catch (IOException e) {
                     ;
                  }
               }

            }

            return udid;
         }
      }
   }

   /**
    * Returns the first line of idFilePath. It returns null without mounted storage or the
    * stringTable[1] permission, when the file is missing, or when it has no lines.
    */
   private static String readIdFile(Context context) {
      if(isSdCardMounted() && hasPermission(context, stringTable[1])) {
         File idFile = new File(idFilePath);
         if(idFile.exists()) {
            try {
               FileInputStream input = new FileInputStream(idFile);
               ArrayList<String> result = FileUtils.readLines(input);
               if(result.size() > 0) {
                  String id = result.get(0);
                  new StringBuilder(stringTable[0]).append(id);
                  Logger.info();
                  return id;
               }
            } catch (FileNotFoundException e) {
               return null;
            }
         }

         return null;
      } else {
         Logger.error();
         return null;
      }
   }

   /**
    * Tries Android ID, then Build.SERIAL on API 9 and later, then IMEI, then a random UUID. The
    * IMEI default is a single space, which fails the 10-character rule, so a missing IMEI falls
    * through to the UUID.
    */
   private static String getFallbackId(Context context) {
      String newId = getAndroidId(context);
      if(!StringUtils.isEmpty(newId) && isValidDeviceId(newId)) {
         return newId;
      } else {
         if(Build.VERSION.SDK_INT >= 9) {
            newId = Build.SERIAL;
         } else {
            newId = null;
         }

         if(!StringUtils.isEmpty(newId) && isValidDeviceId(newId)) {
            return newId;
         } else {
            newId = getImei(context, " ");
            if(!StringUtils.isEmpty(newId) && isValidDeviceId(newId)) {
               return newId;
            } else {
               newId = UUID.randomUUID().toString();
               return newId;
            }
         }
      }
   }

   /**
    * Writes the current value of settings key stringTable[121] back, or the IMEI when it is empty.
    * Success means only that no exception was thrown, because the putString result is not checked.
    */
   private static boolean ensureSettingsValue(Context context) {
      try {
         ContentResolver resolver = context.getContentResolver();
         String curValue = Settings.System.getString(resolver, stringTable[121]);
         if(TextUtils.isEmpty(curValue)) {
            curValue = getImei(context, "");
         }

         Settings.System.putString(resolver, stringTable[121], curValue);
      } catch (Exception e) {
         Logger.error();
         return false;
      }

      Logger.info();
      return true;
   }
}
