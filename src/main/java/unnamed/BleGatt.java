/*
 * Keeps one GATT connection to a BLE device chosen by address and tracks its state. Call
 * initialize before anything else: connect needs the adapter it obtains. connect reuses the
 * existing GATT object for the same address and replaces it for a new one. The callback records
 * connected or disconnected state, starts service discovery after connecting, and relays each
 * event as a package-local broadcast. Read results and notifications travel in EXTRA_DATA; writes
 * are reported to no one. disconnect keeps the GATT object for a later reconnect, while close
 * releases it and resets the state.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 车门模块的 GATT 连接（android.bluetooth.BluetoothGatt 的封装）。
 * 连接、断开、服务发现和收到的数据（读到的值、Notify）以广播告诉 BleManager。
 */
public class BleGatt {
    final static private String logTag = LogUtil.tagFor(BleGatt.class);

    /**
     * These actions are sent only to this app's own package, so receivers must register for these
     * exact strings.
     */
    public final static String ACTION_GATT_CONNECTED = "com.lormemex.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.lormemex.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lormemex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.lormemex.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.lormemex.bluetooth.le.EXTRA_DATA";

    // Client Characteristic Configuration
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;
    /**
     * Holds one of the BluetoothProfile STATE_* values. It is set to CONNECTING by connect and
     * updated from the callback.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    public BleGatt(Context context) {
        this.context = context;
    }

    /**
     * Returns false when the system has no Bluetooth service or no adapter. In that case connect
     * keeps refusing, because bluetoothAdapter stays null.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(logTag, "initialize BluetoothManager == null");
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "connect adapter or address null");
            return false;
        }
        // 同一设备：重连
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            // Reusing the existing GATT object skips a full connectGatt; the callback will report
            // the outcome.
            connectionState = BluetoothProfile.STATE_CONNECTING;
            return bluetoothGatt.connect();
        }
        if (bluetoothGatt != null) {
            // The previous device's GATT object is closed first, so only one connection is held at
            // a time.
            bluetoothGatt.close();
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        deviceAddress = address;
        connectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false asks for a direct connection attempt now rather than waiting in the
        // background for the device.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        Log.i(logTag, "connectGatt " + address);
        // True only means the attempt was started; the real result arrives in
        // onConnectionStateChange.
        return bluetoothGatt != null;
    }

    public boolean isConnectedTo(String address) {
        // The state must be CONNECTED, not merely CONNECTING, and the address must match the one
        // passed to connect.
        return connectionState == BluetoothProfile.STATE_CONNECTED && address != null && address.equals(deviceAddress);
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // connectionState is not changed here; it becomes DISCONNECTED when the callback
            // reports the disconnect.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Nulling the field makes the next connect build a new GATT object, even for the same
            // address.
            bluetoothGatt = null;
        }
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public void printGattDevice() {
        if (bluetoothGatt == null) {
            Log.i(logTag, "printGattDevice no gatt");
            return;
        }
        BluetoothDevice device = bluetoothGatt.getDevice();
        Log.i(logTag, "printGattDevice " + device.getAddress() + " state=" + connectionState);
        // The list is empty until service discovery has finished.
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            Log.i(logTag, "printGattDevice service " + service.getUuid());
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            return Collections.emptyList();
        }
        return bluetoothGatt.getServices();
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null) {
            return false;
        }
        // Returns whether the read was queued; the value arrives later as an ACTION_DATA_AVAILABLE
        // broadcast.
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    // 写入 characteristic 中已设置的值
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null) {
            return false;
        }
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    // 订阅 Notify：本地开启并写 CCC 描述符
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) {
            return;
        }
        // Enabling locally only routes incoming notifications to this client; the descriptor write
        // below is what tells the device to send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // If the characteristic has no such descriptor, only the local setting changes.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private void broadcast(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limiting the intent to this package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        if (data != null) {
            // Status broadcasts carry no extra; data broadcasts carry the raw characteristic
            // bytes.
            intent.putExtra(EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                Log.i(logTag, "Connected to GATT server");
                broadcast(ACTION_GATT_CONNECTED, null);
                // Discovery is requested right after connecting; its success is broadcast from
                // onServicesDiscovered, and the boolean logged here only says whether the request
                // started.
                Log.i(logTag, "discoverServices " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                Log.i(logTag, "Disconnected from GATT server");
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
            } else {
                Log.w(logTag, "onServicesDiscovered status=" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Failed reads send nothing, so a listener waiting for a value gets no reply.
                broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are forwarded with no status check, using the same action and extra as
            // reads, so receivers cannot tell the two apart.
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }
    };
}
