/*
 * Finds rear-light devices over Bluetooth LE, connects to one over GATT and sends it commands. A
 * scan from startScan or searchByName reports each new match through BLEManagerCallback on the UI
 * thread. connectDevice stops scanning, starts a 20-second timer and opens GATT; the GATT
 * callbacks then find the service and both characteristics, enable notifications and call
 * deviceReady once the descriptor write succeeds, or else the timer reports noDevice and closes
 * the link. enableBLE must run first, because scans are skipped while the adapter is null, and
 * writeApi needs a ready link. Static helpers convert between hex strings, bytes and ints.
 */
package galvalio.app.android.Bluetooth;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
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
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BackLEDManager extends Service {
	/**
	 * 後燈藍芽
	 */
	private BluetoothManager bluetoothManager;
	/**
	 * Set only by enableBLE; startScan, searchByName and stopScan do nothing while it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connectDevice and cleared on disconnect or timeout; isConnect treats null as not
	 * connected.
	 */
	public BluetoothDevice targetDevice;
	BluetoothGattService targetService;
	/**
	 * Both characteristics are filled in by onServicesDiscovered by matching the UUIDs below.
	 */
	BluetoothGattCharacteristic targetCharWrite;
	BluetoothGattCharacteristic targetCharNotification;
	public static UUID Service_UUID = UUID
			.fromString("5405db60-38ba-11e4-8928-0002a5d5c51b");
	public static UUID Char_write_UUID = UUID
			.fromString("449ca0e0-38ba-11e4-bca3-0002a5d5c51b");
	public static UUID Char_notify_UUID = UUID
			.fromString("449ca044-38ba-11e4-bca3-0002a5d5c51b");
	public static UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context mContext;
	private BLEManagerCallback connectCallback;
	private ArrayList<String> deviceRecords;
	private ArrayList<String> excludedAddresses;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * The last api and mode given to writeApi. Every notification is handed to readApi with these
	 * values, so a reply is paired with the most recent write.
	 */
	int targetApi;
	int targetMode;
	public static int api_set_mode = 0xa0;

	/**
	 * Shared by getInstance; the private constructor is reached only from there.
	 */
	private static BackLEDManager instance = null;
	/**
	 * 尋找裝置的設定 deviceNamePrefix字首名稱 waitTime等待服務逾時時間
	 */
	private static String deviceNamePrefix = "iMiroLED";
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Milliseconds connectDevice waits for the notification descriptor write before giving up.
	 */
	private int waitTime = 20000;
	private Timer getServiceTimer;
	/**
	 * Becomes true only when the notification descriptor write succeeds; isConnect requires it,
	 * and new scans and disconnects reset it.
	 */
	private boolean writeDescription = false;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private int mConnectionState = STATE_DISCONNECTED;
	private String deviceNameFilter = "";

	/**
	 * 掃描後 回傳裝置資訊
	 */
	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			final String deviceName = device.getName();
			if (deviceName != null) {
				Log.d("TAG", "Bluetooth___藍芽裝置_0 = " + deviceName);
				Log.d("TAG", "Bluetooth___藍芽裝置_0 = " + device.getAddress());
				Log.d("TAG",
						"Bluetooth___藍芽裝置_1 = "
								+ deviceName.startsWith(deviceNamePrefix));
				Log.d("TAG",
						"Bluetooth___藍芽裝置_2= "
								+ !deviceRecords.contains(device.getAddress()));
				Log.d("TAG",
						"Bluetooth___藍芽裝置_3 = "
								+ !excludedAddresses.contains(device.getAddress()));
				Log.d("TAG",
						"Bluetooth___藍芽裝置_4 = "
								+ (TextUtils.isEmpty(deviceNameFilter)
										|| deviceName
												.contains(deviceNameFilter)));

			}
			// Each address is reported at most once per scan. When deviceNameFilter is set, the
			// name must both start with the prefix and contain it.
			if (deviceName != null
					&& deviceName.startsWith(deviceNamePrefix)
					&& !deviceRecords.contains(device.getAddress())
					&& !excludedAddresses.contains(device.getAddress())
					&& (TextUtils.isEmpty(deviceNameFilter) || deviceName
							.contains(deviceNameFilter))) {

				// The address is recorded before the UI post, so repeat scan callbacks for the
				// same device are dropped even if the UI has not yet run. The cast needs mContext
				// to be an Activity.
				deviceRecords.add(device.getAddress());
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (connectCallback != null) {

							connectCallback.getDevice(device);
							Log.d("TAG", "Bluetooth___取得藍芽裝置__D");
						}
					}
				});
			}
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___A");
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___連線");
				mConnectionState = STATE_CONNECTED;
				// Service discovery continues in onServicesDiscovered.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___取消連線");
				mConnectionState = STATE_DISCONNECTED;
				// Clears readiness and cancels the timeout so that a later timer run cannot report
				// noDevice for a link that is already gone.
				targetDevice = null;
				writeDescription = false;
				if (getServiceTimer != null) {
					getServiceTimer.cancel();
					getServiceTimer = null;
					Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___取消連線1");
				}

				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
					Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___取消連線2");
				}

				if (connectCallback != null) {

					connectCallback.disconnectDevice();
					Log.d("TAG", "後燈藍芽__硬體連線__狀態改變___取消連線3");
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___A");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___B");
				List<BluetoothGattService> supportedGattServices = mBluetoothGatt
						.getServices();

				// Picks the first service with Service_UUID; the steps below rely on it and on
				// both characteristics being found.
				for (BluetoothGattService iter : supportedGattServices) {
					if (iter.getUuid().equals(Service_UUID)) {
						targetService = iter;
						break;
					} else {
						Log.i("service", iter.getUuid() + "");
					}
				}

				for (BluetoothGattCharacteristic iter : targetService
						.getCharacteristics()) {
					Log.i("characteristic", iter.getUuid() + "");
					if (iter.getUuid().equals(Char_write_UUID)) {
						targetCharWrite = iter;

					} else if (iter.getUuid().equals(Char_notify_UUID)) {
						targetCharNotification = iter;

					}
				}
				Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___C");
				// Enabling notification on the local side alone does not make the device send
				// updates; the client configuration descriptor (0x2902) must also be written. If
				// the local call fails, zeros are written, which turns notifications off.
				boolean enableReg = mBluetoothGatt.setCharacteristicNotification(
						targetCharNotification, true);
				Log.i("Notification", "enable" + enableReg);
				Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___D");
				BluetoothGattDescriptor descriptor = targetCharNotification
						.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

				descriptor
						.setValue(enableReg ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
								: new byte[] { 0x00, 0x00 });
				// The result arrives in onDescriptorWrite, which is what makes the link ready.
				gatt.writeDescriptor(descriptor);
				Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___E");

			} else {
				Log.d("TAG", "後燈藍芽連線callback___serviceDiscover___F");
				Log.w("connect", "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d("TAG", "後燈藍芽連線callback___characterWrite___A");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d("TAG", "後燈藍芽連線callback___characterWrite___B");
				Log.i("write", "success");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.d("TAG", "後燈藍芽連線callback___characterChange___A");
			Log.i("read", "success " + characteristic.getValue());
			if (connectCallback != null) {
				Log.d("TAG", "後燈藍芽連線callback___characterChange___B");
				connectCallback.readApi(targetApi, targetMode,
						characteristic.getValue());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.d("TAG", "後燈藍芽連線callback___DescripWrite___A");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d("TAG", "後燈藍芽連線callback___DescripWrite___B");
				Log.i("write onDescriptorWrite", "success");
				// Cancelling the timer here stops getServiceTimerTask from reporting noDevice
				// after a successful setup.
				writeDescription = true;
				if (getServiceTimer != null) {
					getServiceTimer.cancel();
					getServiceTimer = null;
					Log.d("TAG", "後燈藍芽連線callback___DescripWrite___C");
				}
				if (connectCallback != null) {
					connectCallback.deviceReady();
					Log.d("TAG", "後燈藍芽連線callback___DescripWrite___D");
				}

			}
		}
	};

	/**
	 * Calls arrive in this order: getDevice for each scan match, then deviceReady or noDevice
	 * after connecting, readApi for each notification, and disconnectDevice when the link drops.
	 */
	public interface BLEManagerCallback {
		public void noDevice();

		public void getDevice(BluetoothDevice device);

		public void disconnectDevice();

		public void readApi(int api, int mode, byte[] value);

		public void deviceReady();
	}

	private BackLEDManager(Context mContext) {
		this.mContext = mContext;
		init();
	}

	public void setCallback(BLEManagerCallback connectCallback) {
		this.connectCallback = connectCallback;

	}

	/**
	 * One instance; each call hands it the caller's context, so scan results and enableBLE use
	 * the screen that asked last.
	 */
	public static BackLEDManager getInstance(Context mContext) {
		if (instance == null) {
			instance = new BackLEDManager(mContext);

		}
		instance.mContext = mContext;

		return instance;
	}

	private void init() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns true only when an adapter exists and is on; otherwise it asks the system to turn
	 * Bluetooth on (request code 1, result delivered to the Activity) and returns false.
	 */
	public boolean enableBLE() {
		bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {

			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			((Activity) mContext).startActivityForResult(enableBtIntent,
					REQUEST_ENABLE_BT);

			return false;
		}

		return true;
	}

	/**
	 * 開始掃描
	 */
	public void startScan(ArrayList<String> filterList) {
		// Resets per-scan state. The given addresses are excluded, name filter cleared, readiness
		// cleared, and previously seen devices can be reported again.
		excludedAddresses = new ArrayList<String>(filterList);
		deviceNameFilter = "";
		writeDescription = false;
		deviceRecords = new ArrayList<String>();

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}

	}

	/**
	 * 停止掃描 清空裝置列表
	 */
	public void stopScan() {

		// Clearing the records lets the same devices be reported again by the next scan.
		if (deviceRecords != null) {
			deviceRecords.clear();
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}

	}

	/**
	 * Also closes the GATT link whenever any readiness condition fails, so a false result leaves
	 * nothing open.
	 */
	public boolean isConnect() {
		if (targetDevice == null || targetCharWrite == null
				|| !writeDescription) {
			disconnectDevice();
			return false;
		}
		return true;
	}

	/**
	 * An empty or null name throws. Unlike startScan, no addresses are excluded and only names
	 * containing this text are reported.
	 */
	public void searchByName(String name) {
		if (TextUtils.isEmpty(name))
			throw new NullPointerException("");
		deviceNameFilter = name;
		excludedAddresses = new ArrayList<String>();
		writeDescription = false;
		deviceRecords = new ArrayList<String>();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}

	}

	/**
	 * No null checks: this must only be called after deviceReady. Write completion is logged in
	 * onCharacteristicWrite, and any reply comes back through readApi tagged with api and mode.
	 */
	public void writeApi(int api, int mode, byte[] data) {
		targetApi = api;
		targetMode = mode;
		targetCharWrite.setValue(data);
		mBluetoothGatt.writeCharacteristic(targetCharWrite);
	}

	public void connectDevice(BluetoothDevice device) {

		Log.d("TAG", "後燈藍芽__開始硬體連線___A");
		// The scan is stopped before connecting, which also clears the list of addresses already
		// reported.
		stopScan();

		if (getServiceTimer != null) {
			Log.d("TAG", "後燈藍芽__開始硬體連線___B");
			getServiceTimer.cancel();
			getServiceTimer = null;
		}
		// Any earlier timeout is cancelled first, so only one timer is ever pending.
		getServiceTimer = new Timer();
		getServiceTimer.schedule(new getServiceTimerTask(), waitTime);

		this.targetDevice = device;
		// autoConnect is false, so Android makes one direct connection attempt rather than waiting
		// for the device to appear.
		mBluetoothGatt = device.connectGatt(BackLEDManager.this, false,
				mGattCallback);
		Log.d("TAG", "後燈藍芽__開始硬體連線___C");

	}

	/**
	 * writeDescription and the characteristics are left as they are; startScan and searchByName
	 * reset readiness.
	 */
	public void disconnectDevice() {
		targetDevice = null;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
	}

	/**
	 * Runs on the Timer's own thread. Reading getServiceTimer into a local tells it whether setup
	 * or a disconnect has already cancelled the timeout, in which case it does nothing.
	 */
	class getServiceTimerTask extends TimerTask {

		@Override
		public void run() {
			Timer timer = getServiceTimer;
			if (timer != null) {
				if (connectCallback != null) {
					connectCallback.noDevice();
				}
				disconnectDevice();

				timer.cancel();
				getServiceTimer = null;
			}

		}
	}

	/**
	 * 指令相關
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each pair of hex digits becomes one byte, e.g. "0aff" gives (0<<4)+10 = 0x0A and (15<<4)+15
	 * = 255, stored as (byte)-1. An odd-length string throws at the last character.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Two uppercase digits per byte; masking with 0xFF keeps negative bytes positive, e.g. {0x0A,
	 * (byte)0xFF} gives "0AFF".
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];

		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		Log.i("byteLengthCheck", bytes.length + " " + new String(hexChars));
		return new String(hexChars);
	}

	/**
	 * Values below 255 keep only the low byte; all others keep the low 16 bits in big-endian
	 * order, e.g. 300 gives {0x01, 0x2C} and 255 gives {0x00, 0xFF}. Higher bytes are dropped.
	 */
	public static byte[] intToByteArray(int i) {
		byte[] bytes = ByteBuffer.allocate(4).putInt(i).array();
		if (i < 255) {
			byte[] result = new byte[1];
			result[0] = bytes[3];
			return result;
		} else {
			byte[] result = new byte[2];
			result[0] = bytes[2];
			result[1] = bytes[3];
			return result;

		}
	}

	/**
	 * start and end index hex digits, not bytes. For example, {0x01, 0x2C, 0x05} with 0 and 4
	 * reads "012C" = 300.
	 */
	public static int byteArrayToInt(byte[] data, int start, int end) {
		return (int) Long
				.parseLong(byteArrayToHexString(data).substring(start, end), 16);
	}

	/**
	 * Replaces the registered callback, then sends the level as two lowercase hex digits, e.g. 3
	 * becomes "03" and the single byte 0x03.
	 */
	public void setMode(BLEManagerCallback call, int level) {
		connectCallback = call;
		writeApi(api_set_mode, level, hexStringToByteArray(String.format("%02x", level)));
	}
}
