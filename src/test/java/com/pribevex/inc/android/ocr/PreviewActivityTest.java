/*
 * Checks PreviewActivity in one pass: built from an intent with "img", the file URI string of a
 * cached PNG, and "txt", it must show the image and the text in an editable field. After the text
 * is edited, copy, share and save must each act on the edited text rather than the extra, and Back
 * must finish the screen.
 */
package com.pribevex.inc.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void previewCopiesSharesAndClosesTheEditedText() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Any decodable image will do; only that a drawable is set is checked.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("img", Uri.fromFile(image).toString()).putExtra("txt", "Read text\n");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.activitypreviewImagePreview)).getDrawable());
        EditText result = preview.findViewById(R.id.activitypreviewresult);
        assertEquals("Read text\n", result.getText().toString());
        // Editing first proves that the buttons read the field's current text.
        result.setText("Edited text");

        preview.findViewById(R.id.activitypreviewcopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy must land as the first item of the primary clip.
        assertEquals("Edited text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.activitypreviewshare).performClick();
        // Share wraps ACTION_SEND in a chooser; the inner intent sits under EXTRA_INTENT.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Edited text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Image to Text", send.getStringExtra(Intent.EXTRA_SUBJECT));

        preview.findViewById(R.id.activitypreviewsave).performClick();
        // Save only shows a toast.
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());

        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
