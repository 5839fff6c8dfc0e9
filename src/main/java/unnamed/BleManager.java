/*
 * Keeps a Bluetooth LE link to one peripheral and exchanges bytes with two of its characteristics.
 * It scans until a device matches a configured address or one of two names, then connects through
 * a BleGatt helper. Scan hits and GATT state broadcasts are funnelled into a Handler, which starts
 * the connection on a match and reports state changes to a GattListener. Each write or read parks
 * one ValueCallback in pendingCallback, and the next data broadcast is handed to it once. Without
 * BLE support or an adapter the class runs emulated: it reports connected and answers requests at
 * once with zero-filled bytes.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormemex.apps.event.BlueToothMatch;

import java.util.List;
import com.lormemex.apps.R;

public class BleManager {
    final static private String logTag = LogUtil.tagFor(BleManager.class);

    // Need param
    private Context context;
    /**
     * Three alternative match keys for scanning; a device matches if its address equals the
     * trimmed bleMac or its name equals either trimmed name, and null or blank keys are skipped.
     */
    private String orgBleName;
    private String bleName;
    private String bleMac;
    // Ble
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created in dispatchEvent on the first match (or when reconnecting fails), and closed and
     * nulled in onDestroy.
     */
    private BleGatt gattManager;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Time of the last accepted write; used with pendingCallback to reject writes sent within 2000
     * ms of a write still awaiting its reply.
     */
    private long lastWriteTime = 0;
    /**
     * True from startLeScan until stopLeScan; it guards the adapter stop call and lets the scan
     * timeout tell a live scan from a finished one.
     */
    private boolean scanning;
    private long lastReadTime = 0;
    /**
     * Once set by init it is never cleared, so the instance stays emulated for its whole life.
     */
    private boolean emulated = false;
    /**
     * Set only when this class asked the adapter to turn on, so onDestroy switches Bluetooth off
     * only if this class switched it on.
     */
    private boolean openedBt = false;
    /**
     * One-entry cache for findGattChar; looking up a different service/characteristic pair
     * replaces it.
     */
    private BleGattChar cachedGattChar;
    private ValueCallback dataReceiver;
    /**
     * Single slot shared by reads and writes; a new request replaces any callback still waiting,
     * so an earlier caller may never be answered.
     */
    private ValueCallback pendingCallback;
    /**
     * Compared with the first four hex digits of a UUID's most significant bits, which
     * Long.toHexString gives in lowercase, so these strings must stay lowercase for findGattChar's
     * full search to match.
     */
    String writeServiceUuid = "8b07";
    String writeCharUuid = "8901";
    String batteryServiceUuid = "180f";
    String batteryLevelUuid = "2a19";
    /**
     * Whether the latest connect attempt was accepted, or the device was already listed as
     * connected; dispatchEvent uses false to decide whether to build a fresh BleGatt.
     */
    private boolean connectRequested = false;
    private String deviceName = "";
    /**
     * Filled from the scan match in dispatchEvent; while it is empty, checkBluetooth keeps
     * scanning even if connected is true.
     */
    private String deviceAddress = "";
    /**
     * Changed only by the connect/disconnect broadcasts and by enableBluetooth/onDestroy, not by
     * the result of connect().
     */
    private boolean connected = false;
    /**
     * Reset at each scan start and counted per scan result, only for logging.
     */
    private int scanCount = 0;
    // api: status
    private String statusMessage = null;

    public String getStatusMessage() {
        return statusMessage;
    }

    // Methods
    // Constructor
    public BleManager(Context mContext, String bleName, String orgBleName, String bleMac, GattListener callback) {
        this.context = mContext;
        this.bleName = bleName;
        this.orgBleName = orgBleName;
        this.bleMac = bleMac;
        this.callback = callback;
        // Clears the slot before calling the waiting callback, so that callback may start a new
        // request and set pendingCallback without it being wiped afterwards.
        dataReceiver = new ValueCallback() {
            @Override
            public void onData(byte[] data) {
                if (pendingCallback != null) {
                    ValueCallback received = pendingCallback;
                    pendingCallback = null;
                    received.onData(data);
                }
            }
        };
    }

    // @ get Bluetooth Adapter
    private BluetoothAdapter getBluetoothAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }
    /**
     * Returns a placeholder instead of null, so the name check in the scan callback always
     * compares against a non-null string.
     */
    private String getBleName() {
        if( this.bleName != null ){
            return this.bleName;
        }
        return "unknown_xxx";
    }
    private String getBleMac() {
        if( this.bleMac != null ){
            return this.bleMac;
        }
        return null;
    }
    private String getOrgBleName() {
        if( this.orgBleName != null ){
            return this.orgBleName;
        }
        return null;
    }

    /**
     * Emulated mode counts as connected so callers go on to write and receive the fake replies.
     */
    public boolean isConnected() {
        if (this.emulated) {
            return true;
        }
        return connected;
    }

    // @ method: Reset
    public void resetBle() {
        // Resets are throttled to one per 5 s; a call inside that window only logs and returns.
        long mTime = System.currentTimeMillis();
        if (mTime - lastResetTime < 5000) {
            Log.e(logTag, "ble_reset waiting 5s");
            return;
        }
        lastResetTime = mTime;

        Log.e(logTag, "ble_reset");
        // Switching the adapter off and running checkBluetooth 1 s later makes that check see a
        // disabled adapter and turn it back on through enableBluetooth; removing first keeps a
        // single pending run.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            UiHandler.removeCallbacks(resetRunnable);
            UiHandler.postDelayed(resetRunnable, 1000);
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            checkBluetooth();
        }
    };

    /**
     * Starts at 0, so the first resetBle call always passes the 5 s check.
     */
    private long lastResetTime = 0;

    // @ method: init
    public boolean init() {
        // Returns false when it falls back to emulation and true when real Bluetooth is used; it
        // builds the scan callback that every later scan hands to the adapter.
        Log.i(logTag, "ble_Init");
        // Bluetooth Manager
        boolean bReturn = true;

        // 芯片不支持则直接模拟最新数据
        if (!this.context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(logTag, "ble_Init FEATURE_BLUETOOTH_LE not support");
            Toast.makeText(this.context, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            // When BLE is missing the adapter is not fetched, so on a first init it is still null
            // and the next check also shows its toast.
            emulated = true;
        }

        if (!emulated) {
            bluetoothAdapter = getBluetoothAdapter();
        }

        if (bluetoothAdapter == null) {
            Log.e(logTag, "ble_Init mBluetoothAdapter == null");
            Toast.makeText(this.context, R.string.error_bluetooth_unavailable,
                    Toast.LENGTH_SHORT).show();
            emulated = true;
        }

        if (emulated) {
            bReturn = false;
        } else {
            // Logs the helper and any devices the system already lists as GATT-connected, for
            // diagnosis only.
            connectRequested = false;
            printGattDevices();
            logConnectedDevices(context);

            // leScanCallback
            this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    scanCount++;
                    String tBleName = getBleName();
                    String tOrgBleName = getOrgBleName();
                    String tBleMac = getBleMac();
                    Log.i(logTag, "LeScanCallback name:"+device.getName()+" mac:"+device.getAddress() +" ?= " + tBleMac  +" "+ scanCount);
                    if ((tBleMac != null && device.getAddress() != null && !TextUtils.isEmpty(tBleMac.trim()) && device.getAddress().equals(tBleMac.trim() ) ) ||
                            (tBleName != null && device.getName() != null && !TextUtils.isEmpty(tBleName.trim()) && device.getName().equals(tBleName.trim()) ) ||
                            (tOrgBleName != null && device.getName() != null && !TextUtils.isEmpty(tOrgBleName.trim()) && device.getName().equals(tOrgBleName.trim()) )) {
                        Log.i(logTag, "LeScanCallback found " + device.getName() + " mac:" + device.getAddress());
                        BlueToothMatch btMatch = new BlueToothMatch(device.getName(), device.getAddress());
                        postHandlerEvent(btMatch);
                        stopLeScan();
                    }
                }
            };

            // Starts enabling or scanning right away, depending on the adapter state.
            checkBluetooth();




        }

        return bReturn;
    }

    /**
     * Returns true only when the link looks usable: adapter on, connected flag set and a device
     * address known. Otherwise it starts enabling Bluetooth or a scan, records why in
     * statusMessage and returns false. Emulated mode always returns true, so writes and reads go
     * to their fake replies.
     */
    private boolean checkBluetooth() {
        if (!emulated) {
            boolean bStartScan = false;
            if (bluetoothAdapter != null) {
                if (!this.bluetoothAdapter.isEnabled()) {
                    bStartScan = true;
                    Log.i(logTag, "checkBluetooth isEnabled="+false);
                    // Restarting the retry count makes the manual-enable toast appear again on the
                    // third retry of this new attempt.
                    enableRetryCount = 0;
                    enableBluetooth();
                    statusMessage = "ble disable";
                }
            }
            if (!bStartScan) {
                if (!connected || TextUtils.isEmpty(deviceAddress)) {
                    bStartScan = true;
                    statusMessage = !connected ? "ble disconnected" : "ble addr not found";
                    Log.i(logTag, "ble_Init startLeScan ...");
                    startLeScan();
                }
            }
            return !bStartScan;
        }
        return true;
    }


    /**
     * Asks the adapter to turn on, drops the connected flag and any scan, and checks again after 1
     * s through bleEnableRun.
     */
    private void enableBluetooth() {
        // 开启蓝牙
        this.bluetoothAdapter.enable();
        openedBt = true;
        connected = false;
        stopLeScan();
        UiHandler.postDelayed(bleEnableRun, 1000);
    }

    private int enableRetryCount = 0;
    /**
     * Polls once a second while the adapter stays off, calling enableBluetooth again each time;
     * the toast asking the user to turn Bluetooth on shows at retries 3, 18, 33 and so on (count %
     * 15 == 3). Once the adapter is on and not connected, it starts scanning.
     */
    Runnable bleEnableRun = new Runnable() {
        public void run() {
            Log.i(logTag, "checkBluetooth bleEnableRun isEnabled="
                    + bluetoothAdapter.isEnabled());
            if (!bluetoothAdapter.isEnabled()) {
                enableRetryCount++;
                if (enableRetryCount % 15 == 3)
                    ToastUtil.show(Toast.LENGTH_LONG, "程序无法开启蓝牙，请手动开启！");
                // 开启蓝牙
                enableBluetooth();
            } else if (!connected) {
                Log.i(logTag, "bleEnableRun startLeScan ...");
                startLeScan();
            }
        }
    };

    /**
     * Stops the adapter scan only when this class started one, so repeated calls are harmless.
     */
    private void stopLeScan() {
        Log.i(logTag, "stopLeScan "+scanning);
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }

    // 超时重新搜索
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (scanning && !connected) {
                startLeScan();
            }
        }
    };

    /**
     * Fetches the adapter if needed, returns early when all three match keys are empty (as after
     * onDestroy), and sends a disabled adapter down the enable path. Otherwise it stops any
     * running scan and starts the real scan 200 ms later.
     */
    private void startLeScan() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = getBluetoothAdapter();
            if (bluetoothAdapter == null) {
                Log.i(logTag, "startLeScan mBluetoothAdapter == null");
                ToastUtil.show(Toast.LENGTH_SHORT, "mBluetoothAdapter 为空");
                return;
            }
        }
        if (TextUtils.isEmpty(bleName) && TextUtils.isEmpty(orgBleName) && TextUtils.isEmpty(bleMac)) {
            Log.i(logTag, "startLeScan mDeviceAddress is empty");
            return;
        }
        try {
            if (!bluetoothAdapter.isEnabled()) {
                enableBluetooth();
                return;
            }

            // Replacing the pending timeout keeps one 10 s timer per scan, counted from the latest
            // start.
            UiHandler.removeCallbacks(scanTimeoutRunnable);
            UiHandler.postDelayed(scanTimeoutRunnable, 10000);

            // Set before the delayed start, so a stopLeScan within those 200 ms calls the adapter
            // stop but does not cancel startScanRunnable.
            scanning = true;
            scanCount = 0;
            // Stopping first keeps the same callback from being registered twice when a scan is
            // restarted.
            bluetoothAdapter.stopLeScan(leScanCallback);
            UiHandler.postDelayed(startScanRunnable, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i(logTag, "startLeScan...");
    }

    private Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    };


    /**
     * Posted 1 s after a disconnect broadcast so scanning, and then reconnecting, resumes.
     */
    private Runnable restartScanRunnable = new Runnable(){
        @Override
        public void run() {
            startLeScan();
        }
    };


    // @ method: onResume
    public void onResume() {
        Log.i(logTag, "ble_onResume");
        // From Android 13 a dynamically registered receiver must state whether it is exported;
        // NOT_EXPORTED keeps other apps' broadcasts from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(gattReceiver, buildGattFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(gattReceiver, buildGattFilter());
        }

        // Reconnects only when checkBluetooth reports ready, a helper exists and a matched address
        // is known; if the system already lists the device as connected, no connect call is made.
        if (checkBluetooth() && this.gattManager != null && !TextUtils.isEmpty(deviceAddress)) {
            connectRequested = isDeviceConnected();
            if( !connectRequested ){
                connectRequested = gattManager.connect(deviceAddress);
            }
            Log.d(logTag, "Connect request result=" + connectRequested);
        }
    }


    // @ method: onPause
    public void onPause() {
        Log.i(logTag, "ble_onPause");
    }

    // @ method: onDestroy
    public void onDestroy() {
        // Cancels the scheduled restart, reset, scan and enable runnables, then drops the
        // receiver, the GATT link and all match keys, so a later startLeScan on this instance
        // returns early.
        Log.i(logTag, "ble_onDestroy bAppOpenBt=" + openedBt);
        stopLeScan();
        UiHandler.removeCallbacks(restartScanRunnable);
        UiHandler.removeCallbacks(resetRunnable);
        UiHandler.removeCallbacks(startScanRunnable);
        UiHandler.removeCallbacks(scanTimeoutRunnable);
        UiHandler.removeCallbacks(bleEnableRun);
        // unregister
        context.unregisterReceiver(gattReceiver);

        // Clears connected itself because the disconnect broadcast can no longer arrive after the
        // receiver is unregistered.
        if (this.gattManager != null) {
            connected = false;
            gattManager.disconnect();
            gattManager.close();
            gattManager = null;
        }
        // bluetoothAdapter
        if (openedBt && this.bluetoothAdapter != null) {
            this.bluetoothAdapter.disable();
        }

        // data
        this.deviceName = null;
        this.deviceAddress = null;
        this.bleName = null;
        this.orgBleName = null;
        this.bleMac = null;
        this.connectRequested = false;
        this.pendingCallback = null;
    }

    /**
     * True when the system's list of GATT-connected devices contains the matched address; false
     * when the list is null, empty or no address is known.
     */
    private boolean isDeviceConnected(){
        List<BluetoothDevice> devices = getConnectedDevices(context);
        if (devices != null && devices.size() > 0) {
            for (BluetoothDevice s : devices) {
                if( this.deviceAddress != null && s.getAddress() != null && s.getAddress().equals(deviceAddress) ){
                    return true;
                }

            }
        }
        return false;
    }

    public void printGattDevices(){
        Log.i(logTag, "printGattDevice mBleGatt="+this.gattManager);
        if (this.gattManager != null) {
            this.gattManager.printGattDevice();
        }
    }

    /**
     * Returns the system's GATT-connected devices, or null if the lookup throws.
     */
    public static List<BluetoothDevice> getConnectedDevices(final Context mContext) {
        List<BluetoothDevice> listDevice = null;

        try{
            /**
             * GATT (Generic Attribute Profile) for BLE device transfer data.
             */
            BluetoothManager manager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            listDevice = manager.getConnectedDevices(BluetoothProfile.GATT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return listDevice;
    }

    public static void logConnectedDevices(final Context mContext){
        List<BluetoothDevice> devices = getConnectedDevices(mContext);
        Log.i(logTag, "ConnectedDevices "+(devices!=null? devices.size(): 0));
        if( devices!=null ) {
            int cnt = 0;
            for (final BluetoothDevice dev : devices) {
                Log.i(logTag, "ConnectedDevice "+cnt+" : "+dev.getName());
                cnt++;
            }
        }


    }



    // 事件处理
    private void dispatchEvent(BlueToothMatch btMatch) {
        Log.i(logTag, "dispatchEvent " + btMatch);

        this.deviceAddress = btMatch.address;
        this.deviceName = btMatch.name;

        Log.i(logTag, "dispatchEvent mConnected=" + connected
                + " bEmuBle=" + emulated + " mBleGatt=" + this.gattManager);
        this.postHandlerEvent(new ConnectingEvent());

        // 模拟
        if (!emulated) {

            if( this.gattManager!=null ){
                connectRequested = isDeviceConnected();
                if( !connectRequested || !this.gattManager.isConnectedTo(deviceAddress) ){
                    connectRequested = gattManager.connect(deviceAddress);
                }
                Log.i(logTag, "dispatchEvent Connect request result=" + connectRequested );
            }

            // Also reached when there is no helper yet, which is how the first BleGatt is created.
            if( !connectRequested ){
                if (this.gattManager != null) {
                    this.gattManager.close();
                }
                // gattManager
                this.gattManager = new BleGatt(context);

                if (!this.gattManager.initialize()) {
                    Log.e(logTag, "ServiceConnection initialize fail");
                } else {
                    connectRequested = this.gattManager.connect(deviceAddress);
                    Log.i(logTag, "ServiceConnection bLeConnectOk=" + connectRequested);
                }
            }
        }
    }

    // 其他基础方法

    private static IntentFilter buildGattFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lormemex.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lormemex.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lormemex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lormemex.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.lormemex.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(logTag, "GattUpdateReceiver ACTION_GATT_CONNECTED");
                // connected is only set true here, so checkBluetooth reports ready only after this
                // broadcast.
                connected = true;
                postHandlerEvent(new GattConnectedEvent());
            } else if ("com.lormemex.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(logTag, "GattUpdateReceiver ACTION_GATT_DISCONNECTED");
                connected = false;
                postHandlerEvent(new GattDisconnectedEvent());

                // Replaces any pending restart, so several disconnects in a row lead to one scan 1
                // s after the last.
                UiHandler.removeCallbacks(restartScanRunnable);
                UiHandler.postDelayed(restartScanRunnable, 1000);
            } else if ("com.lormemex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(logTag, "GattUpdateReceiver ACTION_GATT_SERVICES_DISCOVERED");
                postHandlerEvent(new ServicesDiscoveredEvent());

                // 服务搜索后订阅Notify
                UiHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        subscribeNotify();

                    }
                }, 1000);
            } else if ("com.lormemex.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 接收服务返回来的数据
                Log.i(logTag, "GattUpdateReceiver ACTION_DATA_AVAILABLE");
                // Payload goes through dataReceiver to whoever is in pendingCallback; with none
                // waiting it is dropped.
                if (dataReceiver != null) {
                    dataReceiver.onData(intent
                            .getByteArrayExtra("com.lormemex.bluetooth.le.EXTRA_DATA"));
                }
            }
        }
    };

    // @ write value
    public boolean writeValue(byte[] value, ValueCallback callback) {
        if (!checkBluetooth())
            return false;
        return writeGattChar(writeServiceUuid, writeCharUuid, value, callback);
    }

    public boolean readBatteryLevel(ValueCallback callback) {
        if (!checkBluetooth())
            return false;

        return readGattChar(batteryServiceUuid, batteryLevelUuid, callback);
    }

    /**
     * Emulated mode answers with 33 zero bytes before returning true. Otherwise it sets the value,
     * starts the write and, on success, waits for a reply in pendingCallback. If none arrives
     * within 1500 ms it reads the same characteristic, whose data broadcast then goes to that
     * callback.
     */
    private boolean writeGattChar(String serviceUUID, String characterUUID, final byte[] data,
                                  ValueCallback callback) {
        boolean bReturn = true;
        Log.i(logTag, "writeValue:" + "begin...");

        if (emulated) {
            if (callback != null) {
                byte[] emulatedReply = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, };
                callback.onData(emulatedReply);
            }
        } else {
            if( gattManager == null ){
                statusMessage = "ble write gatt is null";
                ToastUtil.show(Toast.LENGTH_SHORT,"蓝牙设备未连接！");
                return false;
            }
            long mTime = System.currentTimeMillis();
            // Example: a write at t=0 is still waiting, so a write at t=1500 is rejected, while
            // one at t=2100 is accepted and replaces the waiting callback.
            if (pendingCallback != null && mTime - lastWriteTime < 2000) {
                return false;
            }
            lastWriteTime = mTime;

            final BleGattChar curChar = findGattChar(serviceUUID, characterUUID);
            if (curChar != null) {
                // The value must sit on the characteristic object before writeCharacteristic,
                // which sends whatever it holds.
                curChar.characteristic.setValue(data);
                Log.i(logTag, "writeCharacteristic");
                if( this.gattManager.writeCharacteristic(curChar.characteristic) ){
                    pendingCallback = callback;
                    UiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after every accepted write, so this log appears even when the
                            // reply did arrive; only the read depends on pendingCallback still
                            // being set.
                            Log.e(logTag, "writeCharacteristic but not receive notify!");
                            if (pendingCallback != null) {
                                boolean bSuc = gattManager.readCharacteristic(curChar.characteristic);
                                if (bSuc) {
                                    Log.i(logTag, "readCharacteristic return ok");
                                } else {
                                    Log.i(logTag, "readCharacteristic return error");
                                }
                            }
                        }
                    }, 1500);
                    // An empty status marks that the last write was accepted.
                    statusMessage = "";
                    return true;
                }else{
                    statusMessage = "ble writeChar err";
                }
            } else {
                statusMessage = "ble write bleGattChar null";
            }
            return false;
        }
        return bReturn;
    }

    /**
     * Emulated mode answers with one zero byte. Otherwise reads are throttled to one per second
     * while a reply is pending, and the callback is stored only when the read starts. The reply
     * arrives later as a data broadcast.
     */
    private boolean readGattChar(String serviceUUID, String characterUUID, ValueCallback callback) {
        boolean bReturn = true;
        Log.i(logTag, "readValue");
        if (emulated) {
            if (callback != null) {
                callback.onData(new byte[] { 0});
            }
        } else {
            long mTime = System.currentTimeMillis();
            if (pendingCallback != null && (mTime - lastReadTime < 1000)) {
                return false;
            }
            // The time is recorded before the helper check, so a call that fails for lack of a
            // helper still counts toward the 1 s throttle.
            lastReadTime = mTime;
            if( gattManager == null ){
                ToastUtil.show(Toast.LENGTH_SHORT,"设备未连接！");
                return false;
            }

            BleGattChar curChar = findGattChar(serviceUUID,
                    characterUUID);
            if (curChar != null) {
                Log.i(logTag, "readCharacteristic");
                boolean bSuc = gattManager.readCharacteristic(curChar.characteristic);
                if (bSuc) {
                    pendingCallback = callback;
                } else {
                    bReturn = false;
                }
            } else {
                bReturn = false;
            }
        }
        return bReturn;
    }

    // ble read gatt, if match then save bleGattChar and return
    private BleGattChar findGattChar(String serviceUUID,
                                     String characterUUID) {
        BleGattChar bleGattChar = null;

        if ( null != this.cachedGattChar &&  this.cachedGattChar.characteristic != null && this.cachedGattChar.serviceUuid != null
                && this.cachedGattChar.serviceUuid.equalsIgnoreCase(serviceUUID)
                && this.cachedGattChar.characteristicUuid != null && this.cachedGattChar.characteristicUuid.equalsIgnoreCase(characterUUID) ){
            bleGattChar = cachedGattChar;
        }else{
            if (this.gattManager != null) {
                final List<BluetoothGattService> gattServices = this.gattManager.getSupportedGattServices();

                for (BluetoothGattService service : gattServices) {
                    if (service == null) {
                        continue;
                    }
                    long gattServiceUUID_long = service.getUuid()
                            .getMostSignificantBits();
                    // Example: a service UUID starting 0000180f-0000-1000 has most significant
                    // bits 0x0000180f00001000; toHexString drops leading zeros to give
                    // "180f00001000", and the first four digits "180f" are compared.
                    String sServiceUUID = Long.toHexString(gattServiceUUID_long).substring(0, 4);
                    Log.i(logTag, "getBleGattChar service: " + service.getUuid() +  " -->" + sServiceUUID);

                    List<BluetoothGattCharacteristic> mGattCharacteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic mCurBleGattCharacteristic : mGattCharacteristics) {

                        Log.i(logTag, "getBleGattChar characteristics: " + mCurBleGattCharacteristic.getUuid()
                                +  " -->" + Long.toHexString(mCurBleGattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4)
                                + " Permissions:" + mCurBleGattCharacteristic.getPermissions()
                                + " Properties:" + mCurBleGattCharacteristic.getProperties() );

                        // The service check sits inside the characteristic loop, so every
                        // characteristic is still logged even for services that do not match.
                        if (sServiceUUID.equals(serviceUUID)) {
                            long getBleChar_uuid = mCurBleGattCharacteristic.getUuid().getMostSignificantBits();
                            String sCharUUID = Long.toHexString(getBleChar_uuid).substring(0, 4);
                            if (characterUUID.equals(sCharUUID)) {

                                List<BluetoothGattDescriptor> descriptors = mCurBleGattCharacteristic.getDescriptors();

                                 for( BluetoothGattDescriptor desc : descriptors ){
                                     Log.i(logTag, "getBleGattChar found descriptor:" + desc.getUuid());
                                 }

                                bleGattChar = new BleGattChar(mCurBleGattCharacteristic, serviceUUID, characterUUID);
                                cachedGattChar = bleGattChar;
                                Log.i(logTag, "getBleGattChar found service=" + service.getUuid()
                                        + " characteristics=" + mCurBleGattCharacteristic.getUuid());
                                break;
                            }
                        }
                    }
					
					// Stops the outer loop too once a match was found, so the first matching
					// characteristic wins.
					if (null != bleGattChar)
                        break;
                }
            }
        }

        return bleGattChar;
    }

    // 通知外部
    private GattListener callback;

    /**
     * Sending through bleHandler moves scan hits and broadcast events onto the handler's thread,
     * so dispatchEvent and listener callbacks run there in posting order.
     */
    private void postHandlerEvent(Object eventData) {
        Log.i(logTag, "mBleHandler postHandlerEvent " + eventData);
        Message msg = new Message();
        msg.obj = eventData;
        bleHandler.sendMessage(msg);
    }

    // @ mBleHandler
    private Handler bleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(logTag, "mBleHandler handleMessage " + msg.obj);
            // Only a BlueToothMatch triggers work here; the four marker events just map to the
            // matching GattListener method, and other message objects are ignored.
            if(msg.obj instanceof BlueToothMatch){
                BlueToothMatch btMatch = (BlueToothMatch)msg.obj;
                BleManager.this.dispatchEvent(btMatch);
            }else if(msg.obj instanceof GattConnectedEvent){
                if (callback != null)
                    callback.onConnected();
            }else if(msg.obj instanceof ServicesDiscoveredEvent){
                if (callback != null)
                    callback.onServicesDiscovered();
            }else if(msg.obj instanceof GattDisconnectedEvent){
                if (callback != null)
                    callback.onDisconnected();
            }else if(msg.obj instanceof ConnectingEvent){
                if (callback != null)
                    callback.onConnecting();
            }
        }
    };

    /**
     * Asks the helper to enable notifications on the write characteristic; nothing happens if
     * there is no helper or the characteristic is not found.
     */
    private void subscribeNotify() {
        BleGattChar curChar = findGattChar(writeServiceUuid,writeCharUuid);
        if( gattManager != null ){
            if( curChar != null ) {
                gattManager.setCharacteristicNotification(curChar.characteristic, true);
            }
        }

    }

    /**
     * Pairs a found characteristic with the short UUIDs it was searched by, which is what the
     * findGattChar cache compares.
     */
    class BleGattChar {
        public BluetoothGattCharacteristic characteristic;
        String serviceUuid;
        String characteristicUuid;

        public BleGattChar(BluetoothGattCharacteristic mCurBleGattCharacteristic, String serviceUUID, String characterUUID) {
            characteristic = mCurBleGattCharacteristic;
            serviceUuid = serviceUUID;
            characteristicUuid = characterUUID;
        }
    }

    // 接口
    public interface GattListener {
        void onConnecting();

        void onConnected();

        void onServicesDiscovered();

        void onDisconnected();
    }

    /**
     * Gets the raw reply bytes once per request; a data broadcast without the byte-array extra
     * passes null here.
     */
    public interface ValueCallback {
        void onData(byte[] data);

    }

    /**
     * Marker classes: only their type is checked in bleHandler, and they carry no data.
     */
    class ConnectingEvent {
    }

    ;

    class GattConnectedEvent {
    }

    ;

    class ServicesDiscoveredEvent {
    }

    ;

    class GattDisconnectedEvent {
    }

    ;
}
