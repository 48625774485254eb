package printer.ipc;

import android.os.IInterface;

/**
 * The receipt printer service's binder interface; PrinterProxy implements it over a remote binder.
 */
public interface PrinterInterface extends IInterface {
}
