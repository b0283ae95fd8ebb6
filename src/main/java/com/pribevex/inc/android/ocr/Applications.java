/*
 * Installs a process-wide handler for uncaught exceptions when the application starts. On a crash,
 * the handler turns the throwable's cause chain into text and schedules DebugActivity to open with
 * that text under the extra "error". It then ends the process. The earlier default handler is kept
 * in a field.
 */
package com.pribevex.inc.android.ocr;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Applications extends Application {

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    @Override
    public void onCreate() {
        // Read before the replacement below; afterwards this call would return CrashReportHandler
        // itself.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
        super.onCreate();
    }

    private String getStackTrace(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = throwable;

        // Prints each throwable in the cause chain, outermost first, until getCause returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stackTrace = writer.toString();
        printWriter.close();
        return stackTrace;
    }

    class CrashReportHandler implements Thread.UncaughtExceptionHandler {

        private final Applications app;

        private CrashReportHandler() {
            app = Applications.this;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Context context = app.getApplicationContext();
            Intent intent = new Intent(context, DebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("error", app.getStackTrace(ex));
            // An alarm is used because the activity must start after this process has been killed.
            PendingIntent pendingIntent = PendingIntent.getActivity(app.getApplicationContext(),
                    11111, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // The trigger time is an absolute elapsed-realtime value of 1000 ms after boot, which
            // has already passed, so the alarm is due at once.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, 1000, pendingIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        }

    }
}
