package com.google.android.gms.vision.text;

/** Part of the text recognition replacement (see TextRecognizer): one paragraph of read text. */
public class TextBlock {

    /**
     * Only the text is kept; Play services' TextBlock also gives bounds and lines.
     */
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
