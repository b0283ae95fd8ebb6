package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Small replacement for the text recognizer of Google Play services, whose engine is not here: it
 * hands the frame's bitmap on to Debian's tesseract program, one TextBlock per paragraph it reads.
 */
public class TextRecognizer {

    private TextRecognizer() {
    }

    public boolean isOperational() {
        try {
            // True only when a tesseract program starts and exits with status 0, checked anew on
            // each call; Play services' recognizer answers whether its detector is ready on the
            // device.
            return new ProcessBuilder("tesseract", "--version").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        try {
            File image = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-c", "thresholding_method=2")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            tesseract.waitFor();
            image.delete();
            for (String paragraph : text.split("\n\\s*\n")) {
                if (!paragraph.isBlank()) {
                    blocks.append(blocks.size(), new TextBlock(paragraph.strip()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return blocks;
    }

    /** Each detect runs its own tesseract process, so there is nothing to free here. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
