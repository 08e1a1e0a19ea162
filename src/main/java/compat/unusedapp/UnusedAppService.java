/*
 * Defines a Binder service interface with one call, registerCallback, plus a ServiceStub that
 * dispatches incoming transactions to it. onTransact answers INTERFACE_TRANSACTION with the
 * descriptor and checks the interface token for every code in the call range. For
 * FIRST_CALL_TRANSACTION it reads a binder from the parcel, converts it with
 * CallbackStub.asInterface and passes it to registerCallback. Any other code goes to Binder's
 * default handling. Subclasses supply registerCallback.
 */
package compat.unusedapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppService extends IInterface {
    String descriptor = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(UnusedAppCallback callback);

    abstract class ServiceStub extends Binder implements UnusedAppService {
        public ServiceStub() {
            this.attachInterface(this, descriptor);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptorFromRemote = descriptor;

            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface(descriptorFromRemote);

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptorFromRemote);
                    return true;
                }

                case FIRST_CALL_TRANSACTION: {
                    this.registerCallback(UnusedAppCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
