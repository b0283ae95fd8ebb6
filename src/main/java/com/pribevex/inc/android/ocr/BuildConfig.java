package com.pribevex.inc.android.ocr;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
