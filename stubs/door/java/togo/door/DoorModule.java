/*
 * Stand-in for a TOGO car's door module, the Bluetooth LE device in the car that the app finds by a scan,
 * connects to and writes door commands to (unnamed.BleManager and BleGatt). It lives in Robolectric's Bluetooth
 * shadows and runs on the main looper, looking every 100 ms at what the phone does:
 * - while the phone scans, it answers each scan with its name and MAC;
 * - a GATT connection to its MAC is accepted, offering the door service 8b07 (characteristic 8901: write, read,
 *   notify, with its 2902 descriptor) and the battery service 180f (level 2a19, one byte);
 * - each command written to 8901 is carried out and answered with the command followed by a status byte
 *   (0 done, 1 not understood): as a notification when the phone has switched them on through 2902, else as
 *   the value of 8901 for the phone to read. A command is hex "A5 aa 01 00" with action aa = 01 unlock the doors,
 *   02 open the trunk, 03 lock the doors, 04 sound the horn.
 */
package togo.door;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DoorModule implements Runnable {
    private static final UUID DOOR_SERVICE = UUID.fromString("00008b07-0000-1000-8000-00805f9b34fb");
    private static final UUID DOOR_COMMAND = UUID.fromString("00008901-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String name;
    private final byte batteryLevel;
    /** Each connection and the command characteristic it offers. */
    private final Map<BluetoothGatt, BluetoothGattCharacteristic> links = new HashMap<>();
    /** The last command carried out on each connection. */
    private final Map<BluetoothGatt, byte[]> done = new HashMap<>();
    private boolean locked = true;

    /** Switches the module on: it answers from now on. batteryLevel is what 2a19 reads (the app takes it x 50 as volts). */
    public DoorModule(Context context, String name, String mac, int batteryLevel) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        this.name = name;
        this.batteryLevel = (byte) batteryLevel;
        handler.post(this);
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void run() {
        byte[] nameField = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[nameField.length + 2];
        advertisement[0] = (byte) (nameField.length + 1);
        advertisement[1] = 0x09;    // complete local name
        System.arraycopy(nameField, 0, advertisement, 2, nameField.length);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, advertisement);
        }
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(device).getBluetoothGatts())) {
            ShadowBluetoothGatt link = shadowOf(gatt);
            if (link.isClosed()) {
                continue;
            }
            BluetoothGattCharacteristic command = links.get(gatt);
            if (command == null) {
                links.put(gatt, command = accept(link));
            } else if (link.getLatestWrittenBytes() != null && link.getLatestWrittenBytes() == command.getValue()
                    && link.getLatestWrittenBytes() != done.get(gatt)) {
                byte[] written = link.getLatestWrittenBytes();
                done.put(gatt, written);
                byte[] reply = Arrays.copyOf(written, written.length + 1);
                reply[written.length] = (byte) (carryOut(written) ? 0 : 1);
                command.setValue(reply);
                if (Arrays.equals(command.getDescriptor(CLIENT_CONFIG).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    link.getGattCallback().onCharacteristicChanged(gatt, command, reply);
                }
            }
        }
        handler.postDelayed(this, 100);
    }

    private BluetoothGattCharacteristic accept(ShadowBluetoothGatt link) {
        BluetoothGattService door = new BluetoothGattService(DOOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(DOOR_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        command.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        door.addCharacteristic(command);
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[] {batteryLevel});
        battery.addCharacteristic(level);
        link.addDiscoverableService(door);
        link.addDiscoverableService(battery);
        link.allowCharacteristicNotification(command);
        link.notifyConnection(device.getAddress());
        return command;
    }

    private boolean carryOut(byte[] command) {
        if (command.length != 4 || command[0] != (byte) 0xA5) {
            return false;
        }
        switch (command[1]) {
            case 1:
                locked = false;
                return true;
            case 3:
                locked = true;
                return true;
            case 2:
            case 4:
                return true;
            default:
                return false;
        }
    }
}
