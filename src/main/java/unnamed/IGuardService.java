/*
 * Binder interface with two calls: registering a callback and asking for a package to be
 * installed. A client turns the service's IBinder into an IGuardService with asInterface, and
 * across processes it gets a Proxy. The Proxy writes the interface token and arguments into a
 * Parcel and sends them as transaction 1 or 2. On the service side Stub.onTransact checks the
 * token, reads the arguments in the same order and calls the implementation. The codes and the
 * argument order must therefore match on both sides.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the guard service: register a callback, and ask for an install.
 */
public interface IGuardService extends IInterface {
    public void registerGuardCallback(GuardCallback cb) throws RemoteException;

    public void requestInstall(String packageName, String apkUrl, String extra) throws RemoteException;

    public static abstract class Stub extends Binder implements IGuardService {
        /**
         * Interface token written by the proxy and checked by enforceInterface; both ends must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.sellevia.ISelleviaGuardService";

        public Stub() {
            // Registers this object under the token, so queryLocalInterface returns it to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in this process, otherwise a proxy.
         */
        public static IGuardService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // A non-null result means the binder lives in this process and can be called directly,
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGuardService)
                return (IGuardService) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    // queryLocalInterface returns an object only for a binder that is local to
                    // this process; in every other case null is passed on.
                    this.registerGuardCallback(binder == null ? null : (GuardCallback) binder.queryLocalInterface("com.sellevia.ISelleviaGuardCallback"));
                    // writeNoException lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Strings are read in the order the proxy writes them: package name, apk url,
                    // extra.
                    String packageName = data.readString();
                    String apkUrl = data.readString();
                    String extra = data.readString();
                    this.requestInstall(packageName, apkUrl, extra);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IGuardService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // A proxy stands for a remote object, so it returns the remote binder rather than
                // itself.
                return remote;
            }

            @Override
            public void registerGuardCallback(GuardCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Code 1 must match the registerGuardCallback case in onTransact; flags 0
                    // makes transact wait for the reply.
                    remote.transact(1, data, reply, 0);
                    // An exception the service wrote into the reply is rethrown here on the
                    // caller's side.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestInstall(String packageName, String apkUrl, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(apkUrl);
                    data.writeString(extra);
                    // Code 2 must match the requestInstall case in onTransact.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
