package com.google.android.gms.vision;

import android.graphics.Bitmap;

/** Part of the text recognition replacement (see text.TextRecognizer): the image to read. */
public class Frame {

    /**
     * Unlike Play services' Frame, only a bitmap is held.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
