/*
 * Defines a Binder callback interface identified by the descriptor string, which is built by
 * replacing each '$' with '.'. CallbackStub is the base for local implementations. Its asInterface
 * turns an IBinder into a UnusedAppCallback: it returns the local object when the binder belongs
 * to this process, and otherwise wraps the binder in CallbackProxy, whose asBinder returns it. A
 * null binder yields null.
 */
package compat.unusedapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppCallback extends IInterface {
    String descriptor = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class CallbackStub extends Binder implements UnusedAppCallback {
        public CallbackStub() {
            // Attaching the descriptor lets asInterface return this object to callers in the
            // same process.
            this.attachInterface(this, descriptor);
        }

        public static UnusedAppCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;

            IInterface iInterface = binder.queryLocalInterface(descriptor);
            if (iInterface != null && iInterface instanceof UnusedAppCallback)
                return (UnusedAppCallback) iInterface;

            return new CallbackStub.CallbackProxy(binder);
        }

        private static class CallbackProxy implements UnusedAppCallback {
            private IBinder remote;

            CallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
