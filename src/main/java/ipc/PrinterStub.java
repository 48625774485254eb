package ipc;

public final class PrinterStub {
    public static int initMarker;
}
