/*
 * Answers channel method calls for a MainActivity, with kind choosing one of two command sets.
 * Kind 0 drives the activity's PrinterClient: it prints a drawn test receipt, reports binding
 * status, or decodes and prints caller-supplied PNG bytes, reconnecting the client before each.
 * Any other kind starts or stops DeskService. Each handled call answers through reply.c, and
 * unknown or null method names go to reply.a.
 */
package app.printer;

import J0.e_2;

import Y0.l_2;
import Y0.m_2;
import Y0.n_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.winkels.reception.DeskService;
import com.winkels.reception.MainActivity;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ReceiptMethodHandler implements m_2 {
    /**
     * Fixed at construction; 0 selects the printer commands and every other value selects the
     * service commands.
     */
    public final int kind;
    public final MainActivity activity;

    public ReceiptMethodHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(l_2 call, n_2 reply) {
        switch (kind) {
            case 0: {
                // printer channel
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.a;
                if (method != null) {
                    if (method.equals("test")) {
                        PrinterClient printer = activity.printer;
                        // A null printer means the activity's late-initialised field was never
                        // set; the helper throws, so the throw null after it is never reached.
                        if (printer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("printer");
                            throw null;
                        }
                        // connectService and connectBlocking run on every request, so no separate
                        // setup call is needed before printing.
                        printer.connectService();
                        printer.connectBlocking();
                        // The bitmap is 384 by 240 pixels, and the text is centred horizontally
                        // because the paint aligns at x = 192, half the width, with baselines at
                        // 70, 130 and 180.
                        Bitmap bitmap = Bitmap.createBitmap(384, 240, Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                        Canvas canvas = new Canvas(bitmap);
                        // A new ARGB bitmap starts fully transparent, so it is filled white before
                        // any text is drawn.
                        canvas.drawColor(Color.WHITE);
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setTextSize(48.0F);
                        paint.setFakeBoldText(true);
                        // With anti-aliasing off, glyph edges stay hard, with no grey blended
                        // pixels.
                        paint.setAntiAlias(false);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText("BRIGHTDESK", 192.0F, 70.0F, paint);
                        paint.setTextSize(42.0F);
                        canvas.drawText("\u0641\u0627\u062a\u0648\u0631\u0629 \u062a\u062c\u0631\u064a\u0628\u064a\u0629", 192.0F, 130.0F, paint);
                        paint.setTextSize(34.0F);
                        canvas.drawText("\u0635\u0648\u0631\u0629 58\u0645\u0645", 192.0F, 180.0F, paint);
                        ((e_2) reply).c(printer.printImage(bitmap));
                        return;
                    } else if (method.equals("status")) {
                        PrinterClient printer = activity.printer;
                        if (printer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("printer");
                            throw null;
                        }
                        printer.connectService();
                        printer.connectBlocking();
                        // bound is read after connecting, so it reflects the service field that
                        // PrinterServiceConnection sets or clears; paperMm is always reported as
                        // 58.
                        Map status = MapsKt.mapOf(new Pair[]{
                                new Pair("bound", Boolean.valueOf(printer.service != null)),
                                new Pair("backend", printer.backend),
                                new Pair("paperMm", Integer.valueOf(58)),
                                new Pair("error", printer.lastError)});
                        ((e_2) reply).c(status);
                        return;
                    } else if (method.equals("printPng")) {
                        Object arguments = call.b;
                        // Any argument that is not a byte array, including null, gives the
                        // no-image answer without touching the printer.
                        byte[] png = arguments instanceof byte[] ? (byte[]) arguments : null;
                        Map result;
                        if (png == null) {
                            result = MapsKt.mapOf(new Pair[]{
                                    new Pair("ok", Boolean.FALSE),
                                    new Pair("error", "no-image")});
                        } else {
                            PrinterClient printer = activity.printer;
                            if (printer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("printer");
                                throw null;
                            }
                            printer.connectService();
                            printer.connectBlocking();
                            // decodeByteArray returns null for data it cannot decode, and that
                            // case is answered through buildResult with bad-image instead of
                            // printing.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                            result = bitmap == null ? printer.buildResult("bad-image") : printer.printImage(bitmap);
                        }
                        ((e_2) reply).c(result);
                        return;
                    }
                }
                ((e_2) reply).a();
                return;
            }
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                // Intrinsics.areEqual accepts a null method, which falls through to the final
                // else.
                try {
                    String method = call.a;
                    if (Intrinsics.areEqual(method, "start")) {
                        Context applicationContext = activity.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        // The cast throws ClassCastException if the argument is not a String, and
                        // the catch below then answers FALSE; a missing value falls back to a
                        // default.
                        String title = (String) call.a("title");
                        if (title == null) {
                            title = "Nook";
                        }
                        String body = (String) call.a("body");
                        if (body == null) {
                            body = "";
                        }
                        // The title and body travel to DeskService as intent extras.
                        Intent intent = new Intent(applicationContext, DeskService.class).putExtra("title", title).putExtra("body", body);
                        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                        // API 26 and later start the service through ContextCompat. Older versions call
                        // startService directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(applicationContext, intent);
                        } else {
                            applicationContext.startService(intent);
                        }
                        ((e_2) reply).c(Boolean.TRUE);
                    } else if (Intrinsics.areEqual(method, "stop")) {
                        Context applicationContext = activity.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        // stopService takes an explicit intent for DeskService and works whether
                        // or not start was called first.
                        applicationContext.stopService(new Intent(applicationContext, DeskService.class));
                        ((e_2) reply).c(Boolean.TRUE);
                    } else {
                        ((e_2) reply).a();
                    }
                    return;
                } catch (Exception exc) {
                    ((e_2) reply).c(Boolean.FALSE);
                    return;
                }
        }
    }
}
