/*
 * Wraps a binder as a PrinterInterface, returning it from asBinder.
 */
package printer.ipc;

import android.os.IBinder;

public final class PrinterProxy implements PrinterInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
