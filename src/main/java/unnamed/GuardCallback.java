/*
 * Binder interface with two boolean callbacks, setEnabled and setVisible. Its Stub decodes
 * incoming transactions and dispatches them to the implementing subclass: code 1 goes to
 * setEnabled and code 2 to setVisible. Each reads one int, where any nonzero value means true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GuardCallback extends IInterface {
    public void setEnabled(boolean flag) throws RemoteException;

    public void setVisible(boolean flag) throws RemoteException;

    public static abstract class Stub extends Binder implements GuardCallback {
        private static final String DESCRIPTOR = "com.sellevia.ISelleviaGuardCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface throws SecurityException when the parcel's interface token
                    // differs from DESCRIPTOR, so mismatched callers never reach setEnabled.
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean _arg0 = (0 != data.readInt());
                    this.setVisible(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Answers descriptor queries so a client can confirm which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
