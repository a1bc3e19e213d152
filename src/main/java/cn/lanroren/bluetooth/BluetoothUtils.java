/*
 * Reflection helpers that call BluetoothDevice methods by name for pairing, PIN entry and
 * cancelling, plus a debug dump of a class's public methods and fields. Most helpers let
 * reflection errors propagate to the caller; setPin and printAllInform catch them and only print
 * the stack trace.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothUtils {

	public static boolean autoBond(Class btClass, BluetoothDevice device, String strPin) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		// Invokes setPin with the PIN's bytes in the platform default charset; getMethod finds
		// public methods, including inherited ones.
		Method setPinMethod = btClass.getMethod("setPin", new Class[] { byte[].class });
		Boolean result = (Boolean) setPinMethod.invoke(device, new Object[] { strPin.getBytes() });
		return result.booleanValue();
	}

	// 强制取消配对
	public static boolean cancelBondProcess(Class btClass, BluetoothDevice device) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
		// The returned Boolean is unboxed directly.
		return (Boolean) cancelBondProcessMethod.invoke(device);
	}

	public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice device) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelPairingUserInputMethod.invoke(device);
	}

	// 与设备配对
	public static boolean createBond(Class btClass, BluetoothDevice device) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(device);
	}

	// 打印蓝牙服务的所有方法和属性
	public static void printAllInform(Class clsShow) {
		try {
			Method[] hideMethod = clsShow.getMethods();
			int i = 0;
			for (; i < hideMethod.length; i++) {
				// Logs at error level, one line per public method, with its index.
				Log.e("method name", hideMethod[i].getName() + ";and the i is:" + i);
			}
			// 取得所有常量
			Field[] allFields = clsShow.getFields();
			for (i = 0; i < allFields.length; i++) {
				Log.e("Field name", allFields[i].getName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean removeBond(Class btClass, BluetoothDevice device) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(device);
	}

	// 设置蓝牙匹配码
	public static boolean setPin(Class btClass, BluetoothDevice device, String pin) {
		try {
			// getDeclaredMethod looks only at methods declared on btClass itself, unlike the
			// getMethod lookup in autoBond.
			Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
			Boolean returnValue = (Boolean) setPinMethod.invoke(device, new Object[] { pin.getBytes() });
			Log.e("returnValue", "" + returnValue);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whatever happens above, so a caller cannot tell from the result whether the
		// PIN was set; the invoked method's own result is only logged.
		return true;
	}
}
