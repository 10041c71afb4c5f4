/*
 * Keeps the GATT server it is built with; no callback is overridden, so every GATT event gets the
 * base class's empty handling.
 */
package com.dalnetra.kcn_abookn;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

/** GATT server callback of the attendance beacon (XidAdvertise). */
public class BLEServer extends BluetoothGattServerCallback {
	BluetoothGattServer gattServer;

	public BLEServer(BluetoothGattServer gattServer) {
		this.gattServer = gattServer;
	}
}
