// Stand-in for the sun.blepal BLE library: the manager the app asks whether Bluetooth LE can be used. It answers
// from the platform (BLE feature and an enabled Bluetooth adapter); it talks to no device.
package sun.blepal.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BleManager {
    private static volatile BleManager sInstance;
    private Context mContext;

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (sInstance == null) {
            synchronized (BleManager.class) {
                if (sInstance == null) {
                    sInstance = new BleManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** False before init, below API 18, without the BLE feature, or while Bluetooth is off. */
    public boolean isAvailable() {
        if (mContext == null || Build.VERSION.SDK_INT < 18
                || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
