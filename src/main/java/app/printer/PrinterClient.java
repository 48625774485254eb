/*
 * Prints a bitmap through a bound printing service by sending raw Binder transactions to it.
 * connectService tries three candidate service components in order and binds the first that
 * accepts, recording it in backend. connectBlocking starts a ConnectRunnable on a background
 * thread and waits up to three seconds. printImage needs service to be non-null: it scales the
 * image to 384 pixels wide, reduces it to black and white, then sends a fixed sequence of setup
 * calls, raster strips from encodeRaster, and finishing calls. Each outcome is a map of ok,
 * backend and error, and failures are also kept in lastError.
 */
package app.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Log;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import tasks.ConnectRunnable;

import printer.ipc.PrinterInterface;
import printer.ipc.PrinterProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PrinterClient {

    /**
     * Used to start and bind the candidate services.
     */
    public final Context context;
    /**
     * Passed to every bindService call, so the same connection object serves whichever candidate
     * binds.
     */
    public final PrinterServiceConnection connection;

    /**
     * Volatile because printImage and connectBlocking read it on other threads than the one that
     * assigns it; null means no print is attempted.
     */
    public volatile PrinterInterface service;
    /**
     * Stays "none" until a bind succeeds, then holds the short component name; it is copied into
     * every result map.
     */
    public volatile String backend;
    /**
     * An empty string means no error is recorded; connectService and printImage test its length
     * rather than null.
     */
    public volatile String lastError;

    public PrinterClient(Context context) {
        this.context = context;
        this.backend = "none";
        this.lastError = "";
        this.connection = new PrinterServiceConnection(this);
    }

    // Packs the bitmap into an ESC/POS "GS v 0" raster command; dark pixels become set bits.
    // With the header, the printer is initialised and centered first.
    public static byte[] encodeRaster(Bitmap bitmap, boolean withHeader) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds the width up to whole bytes, e.g. width 10 gives 17 >> 3 = 2 bytes per row, and
        // width 384 gives 48 bytes.
        int paddedWidth = width + 7;
        int bytesPerRow = paddedWidth >> 3;
        int rasterSize = bytesPerRow * height;
        byte[] raster = new byte[rasterSize];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // The weights sum to 1000, so the result stays in 0..255; alpha is not read, so
                // only the RGB channels decide the shade.
                int luminance =
                        ((
                                ((pixel >> 16) & 0xFF) * 299
                                        + ((pixel >> 8) & 0xFF) * 587
                                        + (pixel & 0xFF) * 114
                        ) / 1000);
                // Inclusive threshold: pure black (0) sets a bit and pure white (255) leaves the
                // byte zero, which is the paper colour.
                if (luminance <= 158) {
                    int index = y * bytesPerRow + (x >> 3);
                    // Parses as (1 << (7 - (x & 7))) | raster[index], so the leftmost pixel is the
                    // top bit; e.g. x = 9 in a 2-byte row sets bit 0x40 of that row's second byte.
                    raster[index] = (byte) (1 << 7 - (x & 7) | raster[index]);
                }
            }
        }
        // The 32 spare bytes leave room for the optional 5-byte header and the 8-byte command
        // prefix without regrowing.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(rasterSize + 32);
        if (withHeader) {
            stream.write(new byte[]{27, 64, 27, 97, 1});
        }
        // The last four bytes are bytes-per-row and height as little-endian pairs; paddedWidth >>
        // 11 equals bytesPerRow >> 8. For example, 384 x 256 gives 48, 0, 0, 1.
        stream.write(new byte[]{
                29, 118, 48, 0,
                (byte) (bytesPerRow & 0xff),
                (byte) (paddedWidth >> 11 & 0xff),
                (byte) (height & 0xff),
                (byte) (height >> 8 & 0xff)
        });
        stream.write(raster);
        byte[] bytes = stream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(bytes, "toByteArray(...)");
        return bytes;
    }

    public final void connectService() {
        // Does nothing once a service is held, so repeated calls never bind twice.
        if (this.service != null) return;

        // Order matters: the loop stops at the first candidate that binds, so earlier entries win.
        Iterable<ComponentName> candidates = ArraysKt.asList(new ComponentName[]{
                new ComponentName(
                        "recieptservice.com.recieptservice",
                        "recieptservice.com.recieptservice.service.PrinterService"
                ),
                new ComponentName(
                        "com.senraise.printerservice",
                        "com.senraise.printerservice.PrinterService"
                ),
                new ComponentName(
                        "com.senraise.android.service",
                        "com.senraise.printer.PrinterService"
                )
        });

        // The capacity comes from the list size, three here.
        ArrayList<Intent> intents = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidates, 10));
        for (ComponentName component : candidates) {
            Intent intent = new Intent();
            intent.setComponent(component);
            intents.add(intent);
        }

        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            try {
                // Any failure to start the service is ignored; binding is still attempted on the
                // same intent.
                context.startService(intent);
            } catch (Exception ignored) {
            }

            try {
                // A true result only means the bind was accepted; the service field is not set
                // here.
                boolean bound = context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
                // A refused bind records no error and moves on to the next candidate.
                if (!bound) continue;

                ComponentName component = intent.getComponent();
                if (component != null) {
                    String flattened = component.flattenToShortString();
                    if (flattened == null) {
                        flattened = "binding";
                    }
                    // Set only on a successful bind, and the method returns straight after.
                    this.backend = flattened;
                } else {
                    this.backend = "binding";
                }
                return;
            } catch (Exception exc) {
                // A thrown exception is recorded but does not stop the loop, so the message from
                // the last failing candidate is kept.
                String msg = exc.getMessage();
                if (msg == null) {
                    msg = "bind failed";
                }
                this.lastError = msg;
            }
        }

        // lastError is not cleared at the start, so an older message survives; "service-missing"
        // is used only when nothing was recorded.
        if (this.lastError.length() == 0) {
            this.lastError = "service-missing";
        }
    }

    public final Map buildResult(String error) {
        // Besides returning the failure map, it overwrites lastError so a later printImage reports
        // the same message.
        this.lastError = error;
        return MapsKt.mapOf(
                new Pair[]{
                        new Pair(
                                "ok",
                                Boolean.FALSE
                        ),
                        new Pair(
                                "backend",
                                this.backend
                        ),
                        new Pair(
                                "error",
                                error
                        )
                }
        );
    }

    public final Map printImage(Bitmap bitmap) {
        // Read once into a local so the whole print uses one service reference even if the field
        // changes meanwhile.
        PrinterInterface svc = this.service;
        if (svc == null) {
            String existing = this.lastError;
            String errMsg;
            if (existing.length() == 0) {
                errMsg = "not-bound";
            } else {
                errMsg = existing;
            }
            return buildResult(errMsg);
        }

        int targetHeight;
        // Keeps the aspect ratio at width 384, e.g. 576 x 300 becomes 384 x (300 * 384 / 576) =
        // 200; a zero width is clamped to 1 to avoid division by zero.
        if (bitmap.getWidth() == 384) {
            targetHeight = bitmap.getHeight();
        } else {
            int numerator = bitmap.getHeight() * 384;
            int denominator = bitmap.getWidth();
            if (denominator < 1) {
                denominator = 1;
            }
            targetHeight = numerator / denominator;
        }

        Bitmap resized = bitmap;
        if (bitmap.getWidth() != 384 || bitmap.getHeight() != targetHeight) {
            // A computed height of 0, e.g. from a very wide, short image, is raised to 1.
            int safeTargetHeight = targetHeight >= 1 ? targetHeight : 1;
            resized = Bitmap.createScaledBitmap(bitmap, 384, safeTargetHeight, false);
            Intrinsics.checkNotNull(resized);
        }

        int totalPixels = 384 * resized.getHeight();
        int[] pixels = new int[totalPixels];
        resized.getPixels(pixels, 0, 384, 0, 0, 384, resized.getHeight());

        for (int p = 0; p < pixels.length; p++) {
            int pixel = pixels[p];
            int luminance =
                    ((
                            ((pixel >> 16) & 0xFF) * 299
                                    + ((pixel >> 8) & 0xFF) * 587
                                    + (pixel & 0xFF) * 114
                    ) / 1000);
            // encodeRaster uses the same threshold, so its luminance test reproduces these pixels
            // exactly.
            pixels[p] = luminance <= 158 ? Color.BLACK : Color.WHITE;
        }

        // After thresholding, every pixel is exactly black or white, so the 16-bit format loses
        // nothing.
        Bitmap monochrome = Bitmap.createBitmap(384, resized.getHeight(), Bitmap.Config.RGB_565);
        Intrinsics.checkNotNullExpressionValue(monochrome, "createBitmap(...)");
        monochrome.setPixels(pixels, 0, 384, 0, 0, 384, resized.getHeight());

        // Only the scaled copy is recycled; the caller's bitmap is left as it was.
        if (resized != bitmap) {
            resized.recycle();
        }

        // This setup call and the next are optional: any failure, including a cast to PrinterProxy
        // failing, is swallowed and printing continues.
        try {
            PrinterProxy proxy = (PrinterProxy) svc;
            // Both parcels are recycled in the finally block, so they go back to the pool even
            // when transact or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                data.writeInt(8);
                proxy.binder.transact(14, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception ignored) {
        }

        try {
            PrinterProxy proxy = (PrinterProxy) svc;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                proxy.binder.transact(12, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception ignored) {
        }

        // Unlike the two calls before it, a failure here reaches the outer catch and ends the
        // print with a failure map.
        try {
            PrinterProxy proxy = (PrinterProxy) svc;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                data.writeInt(1);
                proxy.binder.transact(7, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }

            // The image is sent in strips of at most 256 rows.
            List<Bitmap> strips;
            if (monochrome.getHeight() <= 256) {
                strips = CollectionsKt.listOf(monochrome);
            } else {
                strips = new ArrayList<>();
                int stripHeight;
                // Cuts 256-row strips until the rows run out, e.g. height 600 gives strips of 256,
                // 256 and 88.
                for (int top = 0; top < monochrome.getHeight(); top += stripHeight) {
                    stripHeight = Math.min(256, monochrome.getHeight() - top);
                    strips.add(Bitmap.createBitmap(monochrome, 0, top, monochrome.getWidth(), stripHeight));
                }
            }

            boolean printedAny = false;
            for (Bitmap strip : strips) {
                // The header goes with the first strip that has not yet been sent as raw bytes, so
                // if the first strip falls back to a bitmap, the second strip carries the header
                // instead.
                byte[] raster = encodeRaster(strip, !printedAny);
                try {
                    PrinterProxy stripProxy = (PrinterProxy) svc;
                    Parcel stripData = Parcel.obtain();
                    Parcel stripReply = Parcel.obtain();
                    try {
                        stripData.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                        stripData.writeByteArray(raster);
                        stripProxy.binder.transact(1, stripData, stripReply, 0);
                        stripReply.readException();
                    } finally {
                        stripReply.recycle();
                        stripData.recycle();
                    }
                    printedAny = true;
                } catch (Exception stripError) {
                    // Raw raster bytes were rejected; send the strip as a bitmap instead.
                    Log.w("ReceiptPrinter", "printEpson failed, bitmap strip", stripError);
                    PrinterProxy fallbackProxy = (PrinterProxy) svc;
                    Parcel fallbackData = Parcel.obtain();
                    Parcel fallbackReply = Parcel.obtain();
                    try {
                        fallbackData.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                        fallbackData.writeInt(1);
                        // The leading 1 marks a non-null parcelable before the bitmap's own data;
                        // if this fallback throws, the outer catch ends the print.
                        strip.writeToParcel(fallbackData, 0);
                        fallbackProxy.binder.transact(4, fallbackData, fallbackReply, 0);
                        fallbackReply.readException();
                    } finally {
                        fallbackReply.recycle();
                        fallbackData.recycle();
                    }
                }
            }

            // The finishing call is required: its failure skips the closing call and returns a
            // failure map.
            PrinterProxy finishProxy = (PrinterProxy) svc;
            Parcel finishData = Parcel.obtain();
            Parcel finishReply = Parcel.obtain();
            try {
                finishData.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                finishData.writeInt(4);
                finishProxy.binder.transact(9, finishData, finishReply, 0);
                finishReply.readException();
            } finally {
                finishReply.recycle();
                finishData.recycle();
            }

            // The closing call is optional, and its failure still leaves the result as success.
            try {
                PrinterProxy closeProxy = (PrinterProxy) svc;
                Parcel closeData = Parcel.obtain();
                Parcel closeReply = Parcel.obtain();
                try {
                    closeData.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface");
                    closeProxy.binder.transact(13, closeData, closeReply, 0);
                    closeReply.readException();
                } finally {
                    closeReply.recycle();
                    closeData.recycle();
                }
            } catch (Exception ignored) {
            }

            // lastError is not cleared on success, so an older message stays in the field even
            // though this map reports an empty error.
            return MapsKt.mapOf(
                    new Pair[]{
                            new Pair(
                                    "ok",
                                    Boolean.TRUE
                            ),
                            new Pair(
                                    "backend",
                                    this.backend
                            ),
                            new Pair(
                                    "error",
                                    ""
                            )
                    }
            );
        } catch (Exception exc) {
            // A null exception message is reported as "print-failed".
            Log.e("ReceiptPrinter", "printImage failed", exc);
            String msg = exc.getMessage();
            return buildResult(msg == null ? "print-failed" : msg);
        }
    }

    // Binds on a background thread and waits up to three seconds for it.
    public final void connectBlocking() {
        try {
            if (this.service != null) {
                return;
            }
            // A single count means the wait ends at the first countDown.
            CountDownLatch latch = new CountDownLatch(1);
            new Thread(new ConnectRunnable(latch, this)).start();
            // The await result is ignored, so after a timeout the method returns with service
            // possibly still null; callers must check it.
            latch.await(3L, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            // Lets InterruptedException escape even though the method declares no checked
            // exceptions.
            throw sneakyThrow(interrupted);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception is thrown unchanged; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
