/*
 * Drives the brightdesk/desk handler as the Flutter UI would, then plays Android's part itself.
 * start must run DeskService in the foreground with the given title and body, stop must stop it,
 * and any other method is answered notImplemented. Robolectric only records startService and
 * stopService, so startedDesk builds and starts the service from the recorded intent.
 */
package com.winkels.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import J0.e_2;
import Y0.MethodChannel;
import Y0.l_2;

import android.app.Notification;
import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class DeskChannelTest {
    private final ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void start() {
        // Runs onCreate before every test, so the desk handler is registered before call looks it
        // up.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private Object call(String method, Object arguments) {
        e_2 reply = new e_2();
        MethodChannel.handler("brightdesk/desk").onMethodCall(new l_2(method, arguments), reply);
        // notImplemented is turned into a string, so one assertEquals can check either kind of
        // reply.
        return reply.notImplemented ? "notImplemented" : reply.value;
    }

    // Does Android's part: runs the DeskService that was started.
    private ShadowService startedDesk() {
        Intent intent = android.getNextStartedService();
        assertEquals(DeskService.class.getName(), intent.getComponent().getClassName());
        // create, then onStartCommand with flags 0 and start id 1, as for a first start.
        return shadowOf(Robolectric.buildService(DeskService.class, intent).create().startCommand(0, 1).get());
    }

    @Test
    public void startRunsDeskServiceInTheForegroundWithTitleAndBody() {
        assertEquals(true, call("start", Map.of("title", "Front desk", "body", "Open until 18:00")));
        Notification shown = startedDesk().getLastForegroundNotification();
        assertEquals("Front desk", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open until 18:00", shown.extras.getString(Notification.EXTRA_TEXT));
        // setOngoing(true) in DeskService is what sets FLAG_ONGOING_EVENT.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void startWithoutArgumentsShowsNookAndABadArgumentAnswersFalse() {
        // Null arguments still start the service and answer true, with the title Nook and an empty
        // body.
        assertEquals(true, call("start", null));
        Notification shown = startedDesk().getLastForegroundNotification();
        assertEquals("Nook", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", shown.extras.getString(Notification.EXTRA_TEXT));

        // A title that isn't a string answers false instead of throwing.
        assertEquals(false, call("start", Map.of("title", 7)));
    }

    @Test
    public void stopStopsDeskServiceAndOtherMethodsAreNotImplemented() {
        call("start", null);
        assertEquals(true, call("stop", null));
        // The stop shows only as a recorded stopService for DeskService; nothing is destroyed
        // here.
        assertEquals(DeskService.class.getName(), android.getNextStoppedService().getComponent().getClassName());
        // Any method other than start and stop gets notImplemented.
        assertEquals("notImplemented", call("ring", null));
    }
}
