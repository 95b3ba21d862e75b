/*
 * Drives one Bluetooth LE meter through scanning, connecting, notification setup and a small
 * command protocol, reporting each stage through MeterManagerCallback. A scan started by startScan
 * or searchByName reports each matching device once. connectDevice or retrieveDevice then opens
 * GATT and arms a timer that reports noDeviceMeter unless the notify descriptor write succeeds
 * first. After deviceReadyMeter, getMainPageInfo, setAsistLevel and setLight each write one framed
 * command and set the expected reply length, and onCharacteristicChanged collects notification
 * chunks until that length is reached. Main-page replies are parsed by hex-character offset and
 * merged with the static tmpMainPageData before delivery.
 */
package galvalio.app.android.Bluetooth;

import android.app.Activity;
import android.app.Service;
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
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.utils.PreferencesUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MeterManager extends Service {
    /**
     * Milliseconds a connect attempt may take to reach a successful descriptor write before
     * getServiceTimerTask gives up; it is read each time a timer is scheduled.
     */
    private int waitTime = 20000;          // 20 seconds
    /**
     * Request code sent with the enable-Bluetooth intent in enableBLE.
     */
    private static final int REQUEST_ENABLE_BT = 1;         // Request code for BLE intent
    /** 排除的裝置位址 */
    private ArrayList<String> excludedAddresses;
    /** 搜尋到的所有裝置 */
    private ArrayList<String> deviceRecords = new ArrayList<>();

    /**
     * Set true only in onDescriptorWrite after the notify descriptor is written, and cleared by
     * every scan start, search and retrieveDevice; isConnect treats false as not ready.
     */
    private boolean writeDescription = false;

    // 搜尋指定名字的藍牙設備
    private static String deviceNamePrefix = "Tophmi";
    /**
     * Empty lets any name through. searchByName sets it and startScan clears it, and onLeScan
     * tests it as a substring of the device name.
     */
    private String deviceNameFilter = "";
    public static UUID Service_UUID = UUID.fromString("4e300001-a2bb-dc65-33c2-e43536bccb9e");
    public static UUID Char_write_UUID = UUID.fromString("4e3000a1-a2bb-dc65-33c2-e43536bccb9e");
    public static UUID Char_notify_UUID = UUID.fromString("4e3000a2-a2bb-dc65-33c2-e43536bccb9e");

    /**
     * Standard Client Characteristic Configuration descriptor; writing it on the notify
     * characteristic is what turns notifications on at the device.
     */
    public static UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Cleared on disconnection and by disconnectDevice, so isConnect reports false once the link
     * is dropped.
     */
    public BluetoothDevice targetDevice;
    BluetoothGattService targetService;
    BluetoothGattCharacteristic targetCharWrite, targetCharNotification;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager bluetoothManager;
    private MeterManagerCallback connectCallback;
    private int mConnectionState = STATE_DISCONNECTED;

    private Context mContext;
    private static MeterManager instance;

    private MeterManager(Context context) {
        this.mContext = context;
        init();
    }

    public void setCallback(MeterManagerCallback callback) {
        connectCallback = callback;
    }

    /**
     * Each call hands the one instance the caller's context. It must be an Activity, because
     * enableBLE and the scan callback cast it.
     */
    public static MeterManager getInstance(Context context) {
        // Only the first call builds the instance and runs enableBLE; later calls just swap the
        // context, so the adapter still comes from the first context.
        if(instance == null) {
            instance = new MeterManager(context);
        }
        instance.mContext = context;
        return instance;
    }

    private void init() {
        enableBLE();
    }

    public boolean enableBLE() {
        bluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // A missing adapter and a disabled one both lead to the enable request; the result only
        // says whether Bluetooth was usable at call time.
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            return true;
        } else {
            // Intent to enable Bluetooth
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity)mContext).startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
            return false;
        }
    }

    public void startScan(ArrayList<String> excludedAddresses) {
        // Copied so later changes to the caller's list don't affect filtering; a null list throws
        // here.
        this.excludedAddresses = new ArrayList<>(excludedAddresses);
        this.deviceNameFilter = "";
        writeDescription = false;
        this.deviceRecords = new ArrayList<>();
        // Without an adapter the scan is skipped and nothing is reported.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Also called by connectDevice before each connection.
     */
    public void stopScan() {
        deviceRecords.clear();
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    public boolean isConnect() {
        // Ready means a device is set, the write characteristic was found and the notify
        // descriptor was written; failing any of these also closes the GATT handle.
        if(targetDevice == null || targetCharWrite == null || !writeDescription) {
            disconnectDevice();
            return false;
        } else {
            return true;
        }
    }

    // 搜尋指定名字的藍牙設備
    public void searchByName(String deviceName) {
        // Null or empty names are rejected with a NullPointerException whose message is empty.
        if(TextUtils.isEmpty(deviceName)) {
            throw new NullPointerException("");
        }

        this.deviceNameFilter = deviceName;
        // Clears exclusions, so every device with the prefix whose name contains deviceName is
        // reported.
        this.excludedAddresses = new ArrayList<>();
        writeDescription = false;
        this.deviceRecords = new ArrayList<>();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Connects by address without stopping a scan; mBluetoothAdapter must be non-null, and
     * getRemoteDevice rejects a malformed address with IllegalArgumentException.
     */
    public void retrieveDevice(String deviceAddress) {
        // Any earlier timer is cancelled first, so only the newest attempt can time out.
        if (getServiceTimer != null) {
            getServiceTimer.cancel();
            getServiceTimer = null;
        }
        getServiceTimer = new Timer();
        getServiceTimer.schedule(new getServiceTimerTask(), waitTime);

        writeDescription = false;
        // Connects directly: autoConnect is false.
        targetDevice = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        Log.i("BLEManager","" + deviceAddress + " connectGatt");
        // Results arrive through mGattCallback, starting with onConnectionStateChange.
        mBluetoothGatt = targetDevice.connectGatt(this, false, mGattCallback);
    }

    /**
     * Byte values of the command frame: start marker, options index, command codes and end marker.
     * Formatted as hex, api_write_start is 5a, api_get_main_page 1f, api_set_light a1,
     * api_set_asist_level a2 and api_end a5.
     */
    public static final int api_index = 0;
    public static final int api_get_main_page = 31;
    public static final int api_write_start = 90;
    public static final int api_read_start = 91;
    public static final int api_set_light = 161;
    public static final int api_set_asist_level = 162;
    public static final int api_end = 165;

    /**
     * Hold the outstanding command so the reply can be parsed and reported; only one command is
     * tracked at a time.
     */
    int targetApi;
    int targetMode;

    /**
     * Stores the command and mode for the reply, then writes the bytes; targetCharWrite and
     * mBluetoothGatt must already be set, so call only after deviceReadyMeter.
     */
    public void writeApi(int api, int mode, byte[] writeByte) {
        this.targetApi = api;
        this.targetMode = mode;
        targetCharWrite.setValue(writeByte);
        mBluetoothGatt.writeCharacteristic(targetCharWrite);
    }

    // Device connect call back
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The discovery result comes back in onServicesDiscovered, which sets up
            // notifications.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                // Attempts to discover services after successful connection.
                mBluetoothGatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnection tears everything down: the timer is stopped so noDeviceMeter isn't
                // also reported, the GATT handle is closed, and two preference flags are reset to
                // false.
                mConnectionState = STATE_DISCONNECTED;
                Log.i("connect","Disconnected from GATT server.");
                targetDevice = null;
                if (getServiceTimer != null) {
                    getServiceTimer.cancel();
                    getServiceTimer = null;
                }
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                if (connectCallback != null) {
                    connectCallback.disconnectDeviceMeter();
                }
                PreferencesUtil.putBoolean(mContext, "isEqual", false);
                PreferencesUtil.putBoolean(mContext, "isLessThan", false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Takes the first service with Service_UUID and logs the ones it passes.
                for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                    if (service.getUuid().equals(Service_UUID)) {
                        targetService = service;
                        break;
                    } else {
                        Log.i("service", "" + service.getUuid());
                    }
                }

                // Later matches overwrite earlier ones, so the last characteristic with each UUID
                // wins.
                for (BluetoothGattCharacteristic characteristic : targetService.getCharacteristics()) {
                    Log.i("characteristic", "" + characteristic.getUuid());
                    if (characteristic.getUuid().equals(Char_write_UUID)) {
                        targetCharWrite = characteristic;
                    } else if (characteristic.getUuid().equals(Char_notify_UUID)) {

                        targetCharNotification = characteristic;
                    }
                }

                // This only routes notifications locally; the descriptor write below is what the
                // device sees.
                boolean enable = mBluetoothGatt.setCharacteristicNotification(targetCharNotification, true);
                Log.i("Notification", "enable" + enable);

                BluetoothGattDescriptor descriptor =
                        targetCharNotification.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

                // If enable is true set the NOTIFY value
                byte[] val = new byte[] { 0, 0 };
                // If local enabling failed, zeros are written to the descriptor, which leaves
                // notifications off.
                if (enable) {
                    val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                }

                descriptor.setValue(val);

                // Success is reported in onDescriptorWrite, which marks the link ready.
                gatt.writeDescriptor(descriptor);
            } else {
                Log.w("connect","onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs; command replies are handled by onCharacteristicChanged.
            if(status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("TAG", "BlueTooth_WRITE_success");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // 累積分段收到的資料，直到長度等於預期的回應長度
            byte[] lastData = new byte[cacheData.length + characteristic.getValue().length];
            Log.d("TAG", "藍芽硬體資訊接收");
            // Old bytes go first, then the new chunk: a 20-byte chunk followed by an 8-byte chunk
            // makes the 28 bytes a main-page reply needs.
            System.arraycopy(cacheData, 0, lastData, 0, cacheData.length);
            System.arraycopy(characteristic.getValue(), 0, lastData, cacheData.length, characteristic.getValue().length);
            cacheData = lastData;

            // Delivery needs an exact length match; the buffer is emptied only here and when a new
            // command starts.
            if (cacheData.length == targetApiReadLength) {
                // The copy goes to readApiMeter because processAPIData must read cacheData before
                // it is replaced.
                byte[] lastDataClone = cacheData.clone();

                processAPIData();

                cacheData = new byte[0];
                if (connectCallback != null) {
                    connectCallback.readApiMeter(targetApi, targetMode, lastDataClone);
                }
            }
        }

        // Only main-page replies are parsed; for other commands just the raw bytes reach
        // readApiMeter.
        private void processAPIData() {

            Log.d("TAG", "處理藍芽數據回調____A = " + targetApi);
            if (targetApi == api_get_main_page) { // main page
                MainPageData mainPageData = new MainPageData();
                // Offsets count hex characters, two per byte: 8 to 12 is bytes 4 and 5, and 20 to
                // 26 is bytes 10 to 12. Fields are read unsigned and big-endian, and the last ends
                // at character 50, inside the 56 characters of a 28-byte reply.
                mainPageData.speed = byteArrayToInt(cacheData, 8, 12);
                mainPageData.avgSpeed = byteArrayToInt(cacheData, 12, 16);
                mainPageData.tripDist = byteArrayToInt(cacheData, 16, 20);
                mainPageData.odo = byteArrayToInt(cacheData, 20, 26);
                mainPageData.candance = byteArrayToInt(cacheData, 26, 30);
                mainPageData.tripTime = byteArrayToInt(cacheData, 30, 36);
                mainPageData.calorie = byteArrayToInt(cacheData, 36, 40);
                mainPageData.batteryCapacity = byteArrayToInt(cacheData, 40, 42);
                mainPageData.remainDistance = byteArrayToInt(cacheData, 42, 46);
                mainPageData.assistLevel = byteArrayToInt(cacheData, 46, 48);
                mainPageData.light = byteArrayToInt(cacheData, 48, 50);

                // The four rules below run in order against the previous merged record, and later
                // ones overwrite earlier ones; each compares with the raw new field, not with
                // values already merged.
                if (tmpMainPageData != null) {
                    // A light field of 5 with a changed assist level carries over the previous
                    // speed and light.
                    if (byteArrayToInt(cacheData, 48, 50) == 5) {
                        if(tmpMainPageData.assistLevel != byteArrayToInt(cacheData, 46, 48)) {
                            mainPageData.speed = tmpMainPageData.speed;
                            mainPageData.light = tmpMainPageData.light;
                        }
                    }
                }

                if (tmpMainPageData != null) {
                    // A changed assist level keeps the previous speed, battery and light, so a
                    // reply right after a level change shows only the new level.
                    if (tmpMainPageData.assistLevel != byteArrayToInt(cacheData, 46, 48)) {
                        mainPageData.speed = tmpMainPageData.speed;
                        mainPageData.batteryCapacity = tmpMainPageData.batteryCapacity;
                        mainPageData.light = tmpMainPageData.light;
                    }
                }

                if (tmpMainPageData != null) {
                    // A reported level of 0 is replaced by the previous level unless that was 1:
                    // previous 3 and reported 0 give 3, with the previous battery and light.
                    if (tmpMainPageData.assistLevel != 1) {
                        if (byteArrayToInt(cacheData, 46, 48) == 0) {
                            mainPageData.assistLevel = tmpMainPageData.assistLevel;
                            mainPageData.batteryCapacity = tmpMainPageData.batteryCapacity;
                            mainPageData.light = tmpMainPageData.light;
                        }
                    }
                }


                if (tmpMainPageData != null) {
                    // A changed light field keeps the previous speed, assist level and battery, so
                    // only the light changes in that reply.
                    if (tmpMainPageData.light != byteArrayToInt(cacheData, 48, 50)) {
                        mainPageData.speed = tmpMainPageData.speed;
                        mainPageData.assistLevel = tmpMainPageData.assistLevel;
                        mainPageData.batteryCapacity = tmpMainPageData.batteryCapacity;
                    }
                }

                connectCallback.readMainPageData(mainPageData);
                // The merged record, not the raw one, becomes the base for the next comparison.
                tmpMainPageData = mainPageData;

                // The broadcast carries the raw battery field from byte 20, even when the merged
                // record kept an older value.
                final int BatteryVol = byteArrayToInt(cacheData, 40, 42);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("battery", BatteryVol);
                Intent mIntent = new Intent();
                mIntent.setAction(UiFlowController.LOW_BATTERY_RADIO);
                mIntent.putExtras(mBundle);
                mContext.sendBroadcast(mIntent);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed write leaves the timer running, so noDeviceMeter follows once waitTime
            // passes.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //gatt描述写入成功！
                Log.i("write onDescriptorWrite", "success");
                writeDescription = true;
                if (getServiceTimer != null) {
                    getServiceTimer.cancel();
                    getServiceTimer = null;
                }

                if (connectCallback != null) {
                    connectCallback.deviceReadyMeter();
                }
            }
        }
    };

    /**
     * Same as retrieveDevice but for a device object from a scan, and it stops the scan first.
     */
    public void connectDevice(BluetoothDevice device) {
        stopScan();
        if (getServiceTimer != null) {
            getServiceTimer.cancel();
            getServiceTimer = null;
        }
        getServiceTimer = new Timer();
        getServiceTimer.schedule(new getServiceTimerTask(), waitTime);
        targetDevice = device;
        mBluetoothGatt = targetDevice.connectGatt(this, false, mGattCallback);
    }

    /**
     * Only clears the device and closes the GATT handle; disconnectDeviceMeter and the preference
     * resets come only from onConnectionStateChange.
     */
    public void disconnectDevice() {
        targetDevice = null;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getName();
                    Log.e("xxxxx", "onLeScan11111: " + device.getAddress() + "=======" + device.getName());
                    // Devices with no name, or a name not starting with deviceNamePrefix, are
                    // dropped before any other check.
                    if(deviceName == null || !deviceName.startsWith(deviceNamePrefix)) return;
                    // Each address is reported once per scan. Addresses listed in excludedAddresses are
                    // skipped. The callback is posted to the UI thread because scan results come
                    // in on a Bluetooth thread.
                    if (!deviceRecords.contains(device.getAddress()) && !excludedAddresses.contains(device.getAddress()) && (TextUtils.isEmpty(deviceNameFilter) || deviceName.contains(deviceNameFilter))) {
                        // Recorded before posting, so a repeat advertisement is dropped even
                        // before the UI thread runs the callback; the name filter is a substring
                        // test, unlike the prefix test.
                        deviceRecords.add(device.getAddress());
                        Log.e("xxxxx", "onLeScan: " + device.getAddress() + "=======" + device.getName());
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                if (connectCallback != null) {
                                    connectCallback.getDeviceMeter(device);
                                }
                            }
                        });
                    }
                }
            };

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Reads two hex digits per byte, high digit first, so "5a00" gives {0x5a, 0x00}. An odd length
     * throws StringIndexOutOfBoundsException on the last pair, and a non-hex digit counts as -1.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Each byte becomes two uppercase digits, so the result is always twice the array length;
     * every call is logged.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        Log.i("byteLengthCheck", "" + bytes.length + " " + new String(hexChars));
        return new String(hexChars);
    }

    /**
     * Values below 255 give their low byte alone and others give the low two bytes, big-endian:
     * 200 gives {0xC8}, 255 gives {0x00, 0xFF} and 300 gives {0x01, 0x2C}. Anything above 0xFFFF
     * loses its high bytes.
     */
    public static byte[] intToByteArray(int a) {
        byte[] ret = ByteBuffer.allocate(4).putInt(a).array();
        if (a < 255) {
            return new byte[] {ret[3]};
        } else {
            return new byte[] {ret[2], ret[3]};
        }
    }

    // start/end 為十六進位字串中的字元位置
    public static int byteArrayToInt(byte[] b, int start, int end) {
        // The whole array is converted to hex on each call: with bytes 0x01 and 0x2C at positions
        // 4 and 5, characters 8 to 12 read "012C" and give 300. The long is cast to int, so ranges
        // over 8 characters keep only the low 32 bits.
        return (int) Long.parseLong(byteArrayToHexString(b).substring(start, end), 16);
    }

    /**
     * Builds an eight-byte frame: 5a 00 1f 01 00, the checksum's four hex digits as two bytes,
     * then a5. The checksum covers the five leading fields, not the end marker.
     */
    public void getMainPageInfo(MeterManagerCallback callback) {
        cacheData = new byte[0];
        // A main-page reply is 28 bytes, and onCharacteristicChanged waits for exactly that many.
        targetApiReadLength = 28;
        // Replaces any earlier callback, so replies go to the latest caller.
        connectCallback = callback;

        targetApi = api_get_main_page;
        // writeApi overwrites this with 1, so readApiMeter reports mode 1 for every command built
        // here.
        targetMode = 0x00;
        CRC16Modbus crc_data = new CRC16Modbus();

        int[] arr = new int[] {
                api_write_start,
                0, // options page
                api_get_main_page,
                1, // return length
                0 // parameter
        };

        for (int i : arr) {
            crc_data.update(i);
        }

        writeApi(api_get_main_page, 1, hexStringToByteArray(
                String.format("%02x", api_write_start) + // api start
                        String.format("%02x", api_index) + // options index
                        String.format("%02x", api_get_main_page) + // api index
                        String.format("%02x", 0x01) + // return length
                        String.format("%02x", 0x00) + // para
                        String.format("%04x", crc_data.getValue()) + // crc_data
                        String.format("%02x", api_end)
        ));
    }

    /**
     * Same frame as getMainPageInfo with command a2 and para as the parameter byte, which must fit
     * in two hex digits; para 3 gives 5a 00 a2 01 03, the checksum, then a5.
     */
    public void setAsistLevel(MeterManagerCallback callback, int para) {
        cacheData = new byte[0];
        // Set commands expect an 8-byte reply.
        targetApiReadLength = 8;
        connectCallback = callback;

        targetApi = api_set_asist_level;
        targetMode = 0x00;
        // Levels 0 and 1 are written into the previous record up front, so the next main-page read
        // compares with the requested level, not the last reported one.
        if (tmpMainPageData != null) {
            if (para == 0 || para == 1) {
                tmpMainPageData.assistLevel = para;
            }
        }
        CRC16Modbus crc_data = new CRC16Modbus();

        int[] arr = new int[] {
                api_write_start,
                0, // options page
                api_set_asist_level,
                1, // return length
                para
        };

        for (int i : arr) {
            crc_data.update(i);
        }

        writeApi(api_set_asist_level, 1, hexStringToByteArray(
                String.format("%02x", api_write_start) + // api start
                String.format("%02x", api_index) + // options index
                String.format("%02x", api_set_asist_level) + // api index
                String.format("%02x", 0x01) + // return length
                String.format("%02x", para) + // para
                String.format("%04x", crc_data.getValue()) + // crc_data
                String.format("%02x", api_end)
        ));
    }

    /**
     * Sends command a1 with parameter 1 when needLight is true and 0 otherwise, expecting an
     * 8-byte reply.
     */
    public void setLight(MeterManagerCallback callback, boolean needLight) {
        cacheData = new byte[0];
        targetApiReadLength = 8;
        connectCallback = callback;

        targetApi = api_set_light;
        targetMode = 0x00;

        CRC16Modbus crc_data = new CRC16Modbus();

        int[] arr = new int[] {
                api_write_start,
                0, // options page
                api_set_light,
                1, // return length
                needLight ? 1 : 0
        };

        for (int i : arr) {
            crc_data.update(i);
        }

        String frame = String.format("%02x", api_write_start) + // api start
                String.format("%02x", api_index) + // options index
                String.format("%02x", api_set_light) + // api index
                String.format("%02x", 0x01) + // return length
                String.format("%02x", needLight ? 1 : 0) + // para
                String.format("%04x", crc_data.getValue()) + // crc_data
                String.format("%02x", api_end);
        Log.d("TAG", "設定前燈藍芽指令 = " + frame);
        writeApi(api_set_light, 1, hexStringToByteArray(
                frame
        ));
    }

    /**
     * Apart from getDeviceMeter, which is posted to the UI thread, callbacks arrive on Bluetooth
     * or Timer threads.
     */
    public interface MeterManagerCallback {
        // 搜尋到裝置的回調
        void getDeviceMeter(BluetoothDevice btDevice);

        // 沒搜索到回調的回調
        void noDeviceMeter();

        void deviceReadyMeter();

        void disconnectDeviceMeter();

        void readApiMeter(int api, int mode, byte[] recivedData);

        void readMainPageData(MainPageData mainPageData);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can't be bound; the class is reached through getInstance.
        return null;
    }

    private Timer getServiceTimer;
    /**
     * Fires waitTime after a connect attempt unless a successful descriptor write, a disconnection
     * or a newer attempt cancels it first.
     */
    class getServiceTimerTask extends TimerTask {
        @Override
        public void run() {
            // A null field means the attempt was already settled, and nothing is reported.
            Timer timer = getServiceTimer;
            if (timer != null) {
                if (connectCallback != null) {
                    connectCallback.noDeviceMeter();
                }
                disconnectDevice();
                timer.cancel();
                getServiceTimer = null;
            }
        }
    }

    /**
     * Reply bytes collected so far for the outstanding command; reset by each command method and
     * after each full reply.
     */
    byte[] cacheData = new byte[0];
    int targetApiReadLength = 0;
    /**
     * Static, so the last merged main-page record outlives the instance and is the base for the
     * merging rules in processAPIData.
     */
    private static MainPageData tmpMainPageData;
}
