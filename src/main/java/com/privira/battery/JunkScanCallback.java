/*
 * Defines a Binder callback through which a junk scan reports its progress across processes: four
 * size totals for cache, APK, ad and residual items, the path being scanned, and the end of the
 * scan. Stub runs in the receiving process and turns incoming transactions back into method calls;
 * Proxy runs in the caller and turns each call into a synchronous transaction. Both sides must
 * agree on the codes cache 1, apk 2, ad 3, residule 4, path 5, finish 6 and on the descriptor
 * string, or calls land on the wrong method or are rejected.
 */
package com.privira.battery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JunkScanCallback extends IInterface {
	public static abstract class Stub extends Binder implements JunkScanCallback {
		private static class Proxy implements JunkScanCallback {
			/**
			 * Binder of the receiving process; every call goes through it.
			 */
			private IBinder remote;

			Proxy(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public void adScanCallback(long size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token is checked by enforceInterface in Stub.onTransact before the size
					// is read.
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					_data.writeLong(size);
					// Flags 0 makes the call block until the receiver's onTransact has returned.
					this.remote.transact(3, _data, _reply, 0);
					// Rethrows an exception the receiver wrote into the reply instead of
					// writeNoException.
					_reply.readException();
				} finally {
					// Runs even when transact throws, so both parcels go back to the pool.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void apkScanCallback(long size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					_data.writeLong(size);
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void cacheScanCallback(long size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					_data.writeLong(size);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void residuleScanCallback(long size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					_data.writeLong(size);
					this.remote.transact(4, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void scanFinishCallback() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					this.remote.transact(6, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void scanPathCallback(String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.privira.battery.IJunkScanCallback");
					// writeString and readString both accept null, so a null path arrives as null.
					_data.writeString(path);
					this.remote.transact(5, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR = "com.privira.battery.IJunkScanCallback";

		public Stub() {
			// Registers this object so queryLocalInterface in asInterface finds it within the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		public static JunkScanCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			// In the same process the stub itself is returned and calls skip marshalling; across
			// processes, or when the descriptor maps to another type, a Proxy wraps the binder. A
			// null binder gives null.
			IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (queryLocalInterface == null || !(queryLocalInterface instanceof JunkScanCallback)) {
				return new Proxy(iBinder);
			}
			return (JunkScanCallback) queryLocalInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case 1:
				// Throws if the caller's token differs from DESCRIPTOR, before any argument is
				// read.
				data.enforceInterface(DESCRIPTOR);
				cacheScanCallback(data.readLong());
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface(DESCRIPTOR);
				apkScanCallback(data.readLong());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface(DESCRIPTOR);
				adScanCallback(data.readLong());
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface(DESCRIPTOR);
				residuleScanCallback(data.readLong());
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface(DESCRIPTOR);
				scanPathCallback(data.readString());
				reply.writeNoException();
				return true;
			case 6:
				data.enforceInterface(DESCRIPTOR);
				scanFinishCallback();
				reply.writeNoException();
				return true;
			// Answers this code with the descriptor alone, without reading data or writing an
			// exception header.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}

	void adScanCallback(long size) throws RemoteException;

	void apkScanCallback(long size) throws RemoteException;

	void cacheScanCallback(long size) throws RemoteException;

	void residuleScanCallback(long size) throws RemoteException;

	void scanFinishCallback() throws RemoteException;

	void scanPathCallback(String path) throws RemoteException;
}
