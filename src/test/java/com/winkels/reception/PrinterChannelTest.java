/*
 * Exercises the brightdesk/printer handler against PrinterServiceBinder, which records every
 * binder transaction. The tests cover status, the test receipt, printPng and the failure answers.
 * startBound installs the binder under the first component and starts MainActivity, call idles the
 * main looper after every call, and raw picks out the code-1 transactions, the raw ESC/POS strips.
 * Expected rasters are 48 bytes (384 dots) wide, and only the first strip carries the ESC @, ESC a
 * 1 header.
 */
package com.winkels.reception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import J0.e_2;
import Y0.MethodChannel;
import Y0.l_2;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;

import recieptservice.com.recieptservice.PrinterServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class PrinterChannelTest {
    private static final String BACKEND = "recieptservice.com.recieptservice/.service.PrinterService";
    private static final String[] COMPONENTS = {
            BACKEND,
            "com.senraise.printerservice/.PrinterService",
            "com.senraise.android.service/com.senraise.printer.PrinterService"};

    private final ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Not final, so a test can replace it with a refusing binder before startBound installs it.
     */
    private PrinterServiceBinder printer = new PrinterServiceBinder();

    // Starts the app with the printer service installed under the first component, and binds it.
    private MainActivity startBound() {
        // Only the first component gets a service; the other two stay unbound.
        android.setComponentNameAndServiceForBindService(ComponentName.unflattenFromString(BACKEND), printer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper idle in call delivers the pending connection, so the test's own calls find
        // the printer bound. printPngAnswersNoImageAndBadImage shows that this status call sends
        // no transactions.
        call("status", null);
        return activity;
    }

    private Object call(String method, Object arguments) {
        e_2 reply = new e_2();
        MethodChannel.handler("brightdesk/printer").onMethodCall(new l_2(method, arguments), reply);
        // Without this idle, work the handler queued on the main looper, such as a connection
        // callback, wouldn't have run when the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    private static Map<String, Object> printed() {
        // The successful print reply; the error is an empty string, not null.
        return Map.of("ok", true, "backend", BACKEND, "error", "");
    }

    private List<byte[]> raw() {
        List<byte[]> raw = new ArrayList<>();
        for (PrinterServiceBinder.Call call : printer.calls) {
            // Code 1 carries raw bytes in PrinterServiceBinder, so raw lists each sent strip in
            // order.
            if (call.code() == 1) raw.add((byte[]) call.value());
        }
        return raw;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB PNG of the given size, encoded with ImageIO so the handler decodes real PNG
        // bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void statusReportsTheBoundService() {
        startBound();
        // paperMm is 58 in every status reply, bound or not.
        assertEquals(Map.of("bound", true, "backend", BACKEND, "paperMm", 58, "error", ""), call("status", null));
    }

    @Test
    public void withoutPrinterServiceStatusAndPrintsReportServiceMissing() {
        for (String component : COMPONENTS) {
            // With all three components unbindable, no bind can succeed, and status reports
            // service-missing.
            android.declareComponentUnbindable(ComponentName.unflattenFromString(component));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Map.of("bound", false, "backend", "none", "paperMm", 58, "error", "service-missing"),
                call("status", null));
        // A print without a service answers ok false with the same service-missing error and
        // backend "none".
        assertEquals(Map.of("ok", false, "backend", "none", "error", "service-missing"), call("test", null));
    }

    @Test
    public void testPrintsTheTestReceiptThenFeeds() {
        startBound();
        assertEquals(printed(), call("test", null));
        List<Integer> codes = new ArrayList<>();
        for (PrinterServiceBinder.Call call : printer.calls) codes.add(call.code());
        // The test receipt sends exactly these six transactions. Only 1 (raw bytes) and 9 (feed)
        // are checked further.
        assertEquals(List.of(14, 12, 7, 1, 9, 13), codes);
        // Index 4 is the feed, code 9, sent with the value 4.
        assertEquals(4, printer.calls.get(4).value());
        byte[] receipt = raw().get(0);
        // Header 27 64 27 97 1, then GS v 0 with width 48 bytes and height 240 rows, both
        // little-endian.
        assertArrayEquals(new byte[]{27, 64, 27, 97, 1, 29, 118, 48, 0, 48, 0, (byte) 240, 0},
                Arrays.copyOf(receipt, 13));
        // 13 header bytes plus 48 × 240 = 11520 raster bytes.
        assertEquals(13 + 48 * 240, receipt.length);
    }

    @Test
    public void printPngScalesTo384DotsAndSendsStripsOf256Rows() throws Exception {
        startBound();
        // 576 dots wide is scaled to 384, so 300 rows become 300 × 384 / 576 = 200, which fits in
        // one strip.
        assertEquals(printed(), call("printPng", png(576, 300)));
        assertEquals(13 + 48 * 200, raw().get(0).length);
        // Byte 11 is the low byte of the height: 200.
        assertEquals((byte) 200, raw().get(0)[11]);

        printer.calls.clear();
        assertEquals(printed(), call("printPng", png(384, 600)));
        List<byte[]> strips = raw();
        // 600 rows in strips of at most 256 give 256, 256 and 88.
        assertEquals(3, strips.size());
        // Only the first strip starts with ESC @ (27).
        assertEquals(27, strips.get(0)[0]);
        assertEquals(13 + 48 * 256, strips.get(0).length);
        // No header on later strips; the height 0, 1 is 256, little-endian.
        assertArrayEquals(new byte[]{29, 118, 48, 0, 48, 0, 0, 1}, Arrays.copyOf(strips.get(1), 8));
        // The last strip holds the remaining 600 − 512 = 88 rows.
        assertArrayEquals(new byte[]{29, 118, 48, 0, 48, 0, 88, 0}, Arrays.copyOf(strips.get(2), 8));
    }

    @Test
    public void printPngAnswersNoImageAndBadImage() {
        startBound();
        // Arguments that aren't bytes answer no-image without a backend key.
        assertEquals(Map.of("ok", false, "error", "no-image"), call("printPng", "not bytes"));
        // Robolectric's ShadowBitmapFactory otherwise returns a bitmap even for invalid bytes, so
        // this is needed to get bad-image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals(Map.of("ok", false, "backend", BACKEND, "error", "bad-image"),
                call("printPng", new byte[]{1, 2, 3}));
        // Neither failure, nor the status call in startBound, reaches the printer.
        assertEquals(List.of(), printer.calls);
    }

    @Test
    public void printerRefusingRawBytesGetsTheStripAsABitmap() throws Exception {
        // Refuses every raw-bytes transaction by writing an exception into the reply, without
        // recording it.
        printer = new PrinterServiceBinder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != 1) return super.onTransact(code, data, reply, flags);
                reply.writeException(new UnsupportedOperationException("no raw bytes"));
                return true;
            }
        };
        startBound();
        assertEquals(printed(), call("printPng", png(576, 300)));
        // After the refused code 1, the same 384 × 200 strip is sent as a Bitmap, code 4. It lands
        // at index 3, right after the first three recorded calls, and the print still answers ok.
        Bitmap strip = (Bitmap) printer.calls.get(3).value();
        assertEquals(4, printer.calls.get(3).code());
        assertEquals(List.of(384, 200), List.of(strip.getWidth(), strip.getHeight()));
    }

    @Test
    public void otherPrinterMethodsAreNotImplemented() {
        startBound();
        assertEquals("notImplemented", call("cut", null));
    }

    @Test
    public void lostServiceReportsDisconnectedUntilANewBind() {
        MainActivity activity = startBound();
        ComponentName component = ComponentName.unflattenFromString(BACKEND);
        // Calls the client's connection directly, as the system would when the service dies.
        activity.printer.connection.onServiceDisconnected(component);
        // The service is gone, so a new bind can't be made.
        for (String name : COMPONENTS) {
            android.declareComponentUnbindable(ComponentName.unflattenFromString(name));
        }
        // The error stays "disconnected" rather than service-missing while no new bind succeeds.
        assertEquals(Map.of("bound", false, "backend", "none", "paperMm", 58, "error", "disconnected"),
                call("status", null));

        // A new connection restores bound true and clears the error.
        activity.printer.connection.onServiceConnected(component, printer);
        assertEquals(Map.of("bound", true, "backend", BACKEND, "paperMm", 58, "error", ""), call("status", null));
    }
}
