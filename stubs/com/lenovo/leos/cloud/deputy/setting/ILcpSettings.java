/*
 * Stand-in for the AIDL interface of the vendor's deputy app, which switches Wi-Fi and Wi-Fi
 * scanning for the SDK. Stub is the in-process binder; SettingService serves it.
 */
package com.lenovo.leos.cloud.deputy.setting;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILcpSettings extends IInterface {

	boolean getWifiScanAlwaysEnabled() throws RemoteException;

	void setWifiScanAlwaysEnabled(boolean enabled) throws RemoteException;

	boolean getWifiOn() throws RemoteException;

	void setWifiOn(boolean on) throws RemoteException;

	abstract class Stub extends Binder implements ILcpSettings {

		public static ILcpSettings asInterface(IBinder binder) {
			return binder instanceof ILcpSettings ? (ILcpSettings) binder : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
