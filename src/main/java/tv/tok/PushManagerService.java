/*
 * Defines a one-method Binder interface, registerDevice, laid out like generated AIDL code. A
 * service subclasses the stub and implements registerDevice, while clients call asInterface, which
 * returns the stub itself in the same process or a proxy across processes. The proxy writes the
 * descriptor token and the five arguments into a Parcel and sends transaction 1. onTransact reads
 * them back in the same order, calls registerDevice and writes the boolean as an int. Any change
 * to argument order or to the descriptor string must be made on both sides.
 */
package tv.tok;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushManagerService extends IInterface {
    boolean registerDevice(String appId, String accountJid, int accountKey, String deviceUid, String pushToken) throws RemoteException;

    static abstract class PushManagerServiceStub extends Binder implements PushManagerService {
        /**
         * Returns null for a null binder. Otherwise it returns the local object when the binder
         * was created in this process, or a new proxy wrapping it.
         */
        public static PushManagerService asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface("tv.tok.TokTvPushManagerServiceBinder");

            if (null != iInterface && iInterface instanceof PushManagerService) {
                return (PushManagerService) iInterface;
            } else {
                return new PushManagerServiceProxy(binder);
            }
        }

        public PushManagerServiceStub() {
            // Registers this object under the descriptor so queryLocalInterface in asInterface can
            // hand it back without marshalling.
            attachInterface(this, "tv.tok.TokTvPushManagerServiceBinder");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Throws SecurityException unless the caller wrote the same descriptor token,
                    // as the proxy does first.
                    data.enforceInterface("tv.tok.TokTvPushManagerServiceBinder");

                    String appId = data.readString();
                    String accountJid = data.readString();
                    int accountKey = data.readInt();
                    String deviceUid = data.readString();
                    String pushToken = data.readString();

                    boolean result = registerDevice(appId, accountJid, accountKey, deviceUid, pushToken);

                    // The no-exception marker must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();

                    reply.writeInt(result ? 1 : 0);

                    return true;
                // Answers the framework's descriptor query with the same string used everywhere
                // else.
                case INTERFACE_TRANSACTION:
                    reply.writeString("tv.tok.TokTvPushManagerServiceBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class PushManagerServiceProxy implements PushManagerService {
            private IBinder mRemote;

            PushManagerServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean registerDevice(String appId, String accountJid, int accountKey, String deviceUid, String pushToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("tv.tok.TokTvPushManagerServiceBinder");
                    data.writeString(appId);
                    data.writeString(accountJid);
                    data.writeInt(accountKey);
                    data.writeString(deviceUid);
                    data.writeString(pushToken);
                    // Flags 0 make this a blocking call that waits for the reply parcel.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();

                    int _result = reply.readInt();
                    return (0 != _result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
