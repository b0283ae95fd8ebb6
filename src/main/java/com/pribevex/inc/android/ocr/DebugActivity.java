/*
 * Fills a one-view screen with the crash text it is given: onCreate sets the layout and title,
 * then copies the launching intent's "error" extra into the text view.
 */
package com.pribevex.inc.android.ocr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Crash report: Applications' CrashReportHandler schedules this screen with the stack trace in the
 * extra "error".
 */
public class DebugActivity extends AppCompatActivity {

    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setTitle("Crash Report");

        mError = findViewById(R.id.activitydebugerror);
        // With no "error" extra, getStringExtra gives null and the view is left empty.
        mError.setText(getIntent().getStringExtra("error"));
    }
}
