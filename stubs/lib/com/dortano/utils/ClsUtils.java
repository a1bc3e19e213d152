package com.dortano.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Stand-in for the Dortano BG-meter SDK's pairing helper (SDK not available): calls the
 * BluetoothDevice pairing methods by name on the given class.
 */
public class ClsUtils {
	public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method method = btClass.getMethod("createBond");
		return (Boolean) method.invoke(device);
	}

	public static boolean removeBond(Class<?> btClass, BluetoothDevice device) throws Exception {
		Method method = btClass.getMethod("removeBond");
		return (Boolean) method.invoke(device);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
		Method method = btClass.getMethod("setPin", byte[].class);
		return (Boolean) method.invoke(device, new Object[] { pin.getBytes() });
	}
}
