/*
 * Stand-in for one of the bike's Bluetooth LE devices (meter or tail light), which this machine does not have.
 * It runs on Robolectric's Bluetooth shadows: it advertises its name to the app's running LE scans, accepts the
 * app's GATT connection, offers its service (write and notify characteristics, 0x2902 descriptor), answers the
 * frames the app writes through onWrite, and can drop the connection.
 */
package stubdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public abstract class BleDeviceStandIn {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyChar;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private byte[] lastWritten;

    protected BleDeviceStandIn(String address, String name, String serviceUuid, String writeUuid, String notifyUuid) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notifyChar);
    }

    /** Advertises once to every running LE scan; true when the app connected in answer. */
    public boolean advertise() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        int before = gatts.size();
        for (BluetoothAdapter.LeScanCallback cb :
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, new byte[0]);
        }
        gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.size() == before) {
            return false;
        }
        accept(gatts.get(gatts.size() - 1));
        return true;
    }

    private void accept(final BluetoothGatt g) {
        gatt = g;
        final ShadowBluetoothGatt sg = shadowOf(g);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notifyChar);
        appCallback = sg.getGattCallback();
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gt, int status, int newState) {
                appCallback.onConnectionStateChange(gt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gt, int status) {
                appCallback.onServicesDiscovered(gt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(gt, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(gt, c, status);
                lastWritten = sg.getLatestWrittenBytes();
                onWrite(lastWritten);
            }
        });
        sg.notifyConnection(device.getAddress());
    }

    /** Handles one frame the app wrote, replying with notify(). */
    protected abstract void onWrite(byte[] frame);

    protected void notifyApp(byte[] chunk) {
        notifyChar.setValue(chunk);
        appCallback.onCharacteristicChanged(gatt, notifyChar);
    }

    /** The device goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The last frame the app wrote, or null. */
    public byte[] lastWritten() {
        return lastWritten;
    }
}
