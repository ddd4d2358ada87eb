/*
 * Binder contract with six calls on the box (connection, switch, posting, intercept check, bind,
 * lock-screen post), implemented by extending Stub. Stub registers itself under its descriptor.
 * asInterface finds it only through queryLocalInterface, so a binder from another process gives
 * null rather than a proxy.
 */
package com.ralrobex.notify.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ralrobex.notify.data.model.NotifyEntity;

/**
 * Binder interface of the notify box that SecularService hands out. Written by hand in place of
 * AIDL: the Stub serves clients in the same process (asInterface returns the local Stub).
 */
public interface INotifyRemoteService extends IInterface {

	void onServiceConnected() throws RemoteException;

	boolean isSwitchOn() throws RemoteException;

	void postNotifyEntity(NotifyEntity notifyEntity) throws RemoteException;

	boolean isIntercept(String packageName) throws RemoteException;

	void onBind() throws RemoteException;

	void postNotifyScreenLockEntity(NotifyEntity notifyEntity) throws RemoteException;

	abstract static class Stub extends Binder implements INotifyRemoteService {

		private static final String DESCRIPTOR = "com.ralrobex.notify.service.INotifyRemoteService";

		public Stub() {
			// attachInterface is what makes queryLocalInterface(DESCRIPTOR) return this object.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local Stub behind the binder, or null when the binder is not one of ours. */
		public static INotifyRemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof INotifyRemoteService ? (INotifyRemoteService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
