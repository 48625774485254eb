// Stand-in for the receipt printer service, a system app of the terminal: the binder it hands to
// bindService. It answers PrinterClient's transactions and keeps in order what it got, so that a
// run can show what reached the paper.
package recieptservice.com.recieptservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class PrinterServiceBinder extends Binder {
    public static final String DESCRIPTOR = "recieptservice.com.recieptservice.PrinterInterface";

    // One transaction: its code and what came with it (raw bytes, a Bitmap, an Integer or null).
    public record Call(int code, Object value) {
    }

    public final List<Call> calls = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(DESCRIPTOR);
        Object value;
        switch (code) {
            case 1: // raw ESC/POS bytes
                value = data.createByteArray();
                break;
            case 4: // a bitmap, behind a non-null marker
                data.readInt();
                value = Bitmap.CREATOR.createFromParcel(data);
                break;
            case 7:
            case 9: // 9 is the feed
            case 14:
                value = data.readInt();
                break;
            case 12:
            case 13:
                value = null;
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        calls.add(new Call(code, value));
        if (reply != null) reply.writeNoException();
        return true;
    }
}
