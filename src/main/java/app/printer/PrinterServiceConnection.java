/*
 * Binds a remote printer service to a PrinterClient by storing the service interface, a backend
 * label and a cleared error in the client's fields on connect, and resetting them on disconnect.
 * ReceiptMethodHandler's status call reads these same fields.
 */
package app.printer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import printer.ipc.PrinterInterface;
import printer.ipc.PrinterProxy;

public final class PrinterServiceConnection implements ServiceConnection {
    public final PrinterClient printer;

    public PrinterServiceConnection(PrinterClient printerClient) {
        this.printer = printerClient;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        PrinterInterface iface;
        if (binder == null) {
            iface = null;
        } else {
            // queryLocalInterface returns an in-process implementation when one is registered
            // under this descriptor; otherwise the raw binder is wrapped in a PrinterProxy.
            IInterface local = binder.queryLocalInterface("recieptservice.com.recieptservice.PrinterInterface");
            if (!(local instanceof PrinterInterface)) {
                PrinterProxy proxy = new PrinterProxy();
                proxy.binder = binder;
                iface = proxy;
            } else {
                iface = (PrinterInterface) local;
            }
        }
        printer.service = iface;
        String backend;
        // A null component name falls back to a fixed backend label.
        if (name == null || (backend = name.flattenToShortString()) == null) {
            backend = "senraise";
        }
        printer.backend = backend;
        printer.lastError = "";
        Log.i("BrightdeskPrinter", "printer bound: " + printer.backend);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        printer.service = null;
        printer.backend = "none";
        printer.lastError = "disconnected";
    }
}
