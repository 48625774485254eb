// The example: Robolectric plays Android and the console plays the Flutter UI. It starts
// MainActivity, sends the calls in the file named by -Dcalls to the app's method channels, and
// prints each reply and what reached the printer. -Dprinter=none runs it with no printer service.
import static org.robolectric.Shadows.shadowOf;

import J0.e_2;
import Y0.MethodChannel;
import Y0.l_2;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.winkels.reception.DeskService;
import com.winkels.reception.MainActivity;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import recieptservice.com.recieptservice.PrinterServiceBinder;

/**
 * Runs as a JUnit test under Robolectric, so MainActivity, bindService and the main looper have a
 * simulated Android behind them. The whole session is one test method.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceptionConsole {
    /**
     * With -Dprinter=none all three components are made unbindable. Otherwise only the first is
     * backed by the recording binder, and the other two stay without a service.
     */
    private static final String[] PRINTER_COMPONENTS = {
            "recieptservice.com.recieptservice/.service.PrinterService",
            "com.senraise.printerservice/.PrinterService",
            "com.senraise.android.service/com.senraise.printer.PrinterService"};

    @Test
    public void run() throws Exception {
        ShadowApplication android = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Keeps every transaction in calls, in order; the end of run turns that list into
        // paper.bin.
        PrinterServiceBinder printer = new PrinterServiceBinder();
        if ("none".equals(System.getProperty("printer"))) {
            for (String component : PRINTER_COMPONENTS) {
                android.declareComponentUnbindable(ComponentName.unflattenFromString(component));
            }
        } else {
            android.setComponentNameAndServiceForBindService(
                    ComponentName.unflattenFromString(PRINTER_COMPONENTS[0]), printer);
        }
        // setup runs onCreate, which registers the brightdesk/printer and brightdesk/desk
        // handlers. A call made before this would find no handler.
        Robolectric.buildActivity(MainActivity.class).setup();

        ServiceController<DeskService> desk = null;
        // Each line is a channel, a method and optional arguments, split on the first two spaces.
        // For example, "desk start title=Front desk;body=Open" sends the map {title=Front desk,
        // body=Open}, and "printer printPng r.png" sends the file's bytes.
        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            String[] words = line.trim().split(" ", 3);
            // A blank line or a single word is skipped; with exactly two words the arguments stay
            // null.
            if (words.length < 2) continue;
            Object arguments = null;
            if (words.length == 3 && words[1].equals("printPng")) {
                arguments = Files.readAllBytes(Path.of(words[2]));
            } else if (words.length == 3) {
                // A LinkedHashMap keeps the keys in the order the line gives them.
                Map<String, String> map = new LinkedHashMap<>();
                for (String pair : words[2].split(";")) {
                    // The limit of 2 keeps any later "=" in the value, and a pair without "=" maps
                    // to an empty string. So "a=b=c;flag" gives a=b=c and flag="".
                    String[] keyValue = pair.split("=", 2);
                    map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                arguments = map;
            }
            // A fresh reply per call, so a value or notImplemented left by the previous call can't
            // leak into this one.
            e_2 reply = new e_2();
            // The handler is looked up by name; an unknown channel gives null here and so a
            // NullPointerException.
            MethodChannel.handler("brightdesk/" + words[0]).onMethodCall(new l_2(words[1], arguments), reply);
            System.out.println("> " + line.trim());
            // e_2 keeps only a value or the notImplemented flag, so one of these is printed, with
            // null when nothing was answered.
            System.out.println("  " + (reply.notImplemented ? "notImplemented" : reply.value));
            // Runs whatever is queued on the main looper before the started and stopped services
            // are read, so their effects are in place.
            shadowOf(Looper.getMainLooper()).idle();

            // Android's part for DeskService: start what was started, destroy what was stopped.
            for (Intent intent; (intent = android.getNextStartedService()) != null; ) {
                // Robolectric only records startService intents, so DeskService is created and
                // given onStartCommand here by hand. Intents for other services are skipped.
                if (!DeskService.class.getName().equals(intent.getComponent().getClassName())) continue;
                desk = Robolectric.buildService(DeskService.class, intent).create().startCommand(0, 1);
                Notification shown = shadowOf(desk.get()).getLastForegroundNotification();
                System.out.println("  DeskService in the foreground: title="
                        + shown.extras.getString(Notification.EXTRA_TITLE)
                        + " text=" + shown.extras.getString(Notification.EXTRA_TEXT));
            }
            // getNextStoppedService is called first, so one recorded stop is consumed per call
            // even when no desk is running. Any stopped service is taken as DeskService's.
            if (android.getNextStoppedService() != null && desk != null) {
                desk.destroy();
                // Cleared so that a later stop, without a new start, doesn't destroy the same
                // controller twice.
                desk = null;
                System.out.println("  DeskService stopped");
            }
        }

        int bitmaps = 0;
        Path paper = Path.of("target", "paper.bin");
        // Overwrites target/paper.bin; FileOutputStream throws if the target folder doesn't exist.
        try (FileOutputStream out = new FileOutputStream(paper.toFile())) {
            for (PrinterServiceBinder.Call call : printer.calls) {
                // Only raw byte transactions go to the file, in call order. Bitmaps are only
                // counted, and Integer or null values are dropped.
                if (call.value() instanceof byte[]) out.write((byte[]) call.value());
                if (call.value() instanceof Bitmap) bitmaps++;
            }
        }
        // For example, one test receipt alone gives 13 + 48 × 240 = 11533 bytes.
        System.out.println("printer got " + Files.size(paper) + " ESC/POS bytes and " + bitmaps
                + " bitmaps; the bytes are in " + paper);
    }
}
