/*
 * Checks the crash path end to end: Applications' default uncaught-exception handler, run by hand,
 * must end the process with status 2, kill its pid, and schedule an ELAPSED_REALTIME alarm whose
 * PendingIntent starts DebugActivity with the stack trace in "error"; DebugActivity built from
 * that same intent must then show the trace. A SecurityManager that vetoes exit keeps the test JVM
 * alive while the handler runs to its end.
 */
package com.pribevex.inc.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /** Lets the handler run to its end, where it exits the process, without ending the test JVM. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The status rides in the message so the test can assert that it was 2.
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission permission) {
        }
    }

    @Test
    public void uncaughtExceptionSchedulesTheCrashReport() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application Robolectric creates must already have installed the handler.
        assertTrue(handler instanceof Applications.CrashReportHandler);
        System.setSecurityManager(new NoExit());
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("Crash on purpose"));
            fail("the handler must end the process");
        } catch (SecurityException e) {
            assertEquals("exit 2", e.getMessage());
        } finally {
            // Removed in finally so later tests and the JVM's own exit are not blocked.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // getSavedIntent gives back the Intent held in the alarm's PendingIntent.
        Intent report = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DebugActivity.class.getName(), report.getComponent().getClassName());
        String error = report.getStringExtra("error");
        // Only the start is fixed; the stack frames that follow depend on the run.
        assertTrue(error.startsWith("java.lang.IllegalStateException: Crash on purpose"));

        // Built from the scheduled intent itself, so the extra reaches DebugActivity as it would
        // after a real crash.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, report).setup().get();
        assertEquals(error, ((TextView) debug.findViewById(R.id.activitydebugerror)).getText().toString());
    }
}
