/*
 * Drives MainActivity under Robolectric as a user would: taps the four tiles, answers permission
 * requests, plays the gallery and camera apps by hand and runs the cropper screen for real, then
 * checks which screen or Snackbar follows. The helpers keep the order right: click and snackbar
 * run the main looper so posted work is done, answerPermissions clears started activities so only
 * what the answer starts is seen, and cropPicked chains gallery, cropper and result. imageWithText
 * also feeds RealtimeActivityTest's preview frame.
 */
package com.pribevex.inc.android.ocr;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private ShadowActivity shadow;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(main);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Running the main looper lets work posted by the click, such as a permission request or
        // Snackbar, happen before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        // Snackbar text lives in the design library's snackbar_text view, found in the activity's
        // own hierarchy.
        return ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Answers the last permission request as the user would, with one answer per permission asked. */
    private void answerPermissions(String[] expected, int... answers) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // Cleared so a started activity seen afterwards comes from the answer, not from the click.
        shadow.clearNextStartedActivities();
        // The answers line up with requestedPermissions by index, so the order given must match.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery answers with picked, then the crop screen (Crop pressed or not) answers MainActivity, as the host would. */
    private void cropPicked(Uri picked, boolean pressCrop) {
        // The gallery picker is the first activity started for a result; its answer carries the
        // picked URI as data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // MainActivity answers the pick by starting the cropper with request code 203.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        shadow.clearNextStartedActivities();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        if (pressCrop) {
            // Child 0 of content is the cropper's LinearLayout, whose child 1 is the Crop button,
            // after the CropImageView.
            ViewGroup content = cropper.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        }
        // Without a press, the cropper's result is whatever its onCreate set: the error for an
        // unreadable image, else the default RESULT_CANCELED.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A white image with "Hello Robolectric" written on it in black. */
    static Bitmap imageWithText(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(56);
        // Text size 56 with its baseline at height / 2 + 20, so in the 640x160 test image the text
        // starts at x 20 on baseline y 100.
        canvas.drawText("Hello Robolectric", 20, height / 2 + 20, paint);
        return image;
    }

    @Test
    public void homeScreenShowsFourRoundedBlueTiles() {
        // Applications is the application class Robolectric created from the manifest.
        assertTrue(main.getApplication() instanceof Applications);
        assertEquals("Image to Text", main.getTitle());
        ViewGroup linemain = main.findViewById(R.id.activitymainLinemain);
        assertEquals(4, linemain.getChildCount());
        for (int i = 0; i < 4; i++) {
            RippleDrawable ripple = (RippleDrawable) linemain.getChildAt(i).getBackground();
            // Layer 0 of each ripple is the tile's GradientDrawable, whose colour must be #2196f3.
            assertEquals(Color.parseColor("#2196f3"), ((GradientDrawable) ripple.getDrawable(0)).getColor().getDefaultColor());
        }
    }

    @Test
    public void galleryAsksForStorageThenOpensThePicker() {
        click(R.id.activitymainLine1);
        // The gallery asks only for storage.
        answerPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_GRANTED);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void galleryRefusedShowsPermissionDenied() {
        click(R.id.activitymainLine1);
        answerPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_DENIED);
        assertEquals("Permission denied", snackbar());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraAsksForBothThenTheTakenPhotoGoesToTheCropper() {
        click(R.id.activitymainLine2);
        // The camera tile asks for camera and storage, in that order.
        answerPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, PERMISSION_GRANTED, PERMISSION_GRANTED);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture answer has no data; the cropper must still get the URI MainActivity put in
        // EXTRA_OUTPUT.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(photo, shadow.getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void cameraGrantedButStorageRefusedShowsPermissionDenied() {
        click(R.id.activitymainLine2);
        // One refusal out of the two is enough to stop.
        answerPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals("Permission denied", snackbar());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void pickedImageIsCroppedReadAndPreviewed() throws Exception {
        Bitmap image = imageWithText(640, 160);
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as a PNG in the cache so the cropper can decode it through the content
            // resolver.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granted beforehand, so the tap opens the picker without a request.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.activitymainLine1);
        cropPicked(Uri.fromFile(file), true);
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The read text comes back as one block followed by a newline.
        assertEquals("Hello Robolectric\n", preview.getStringExtra("txt"));
        // The cropper writes its output under the cache dir, so the img extra must be a file URI
        // there.
        assertTrue(preview.getStringExtra("img").startsWith(Uri.fromFile(main.getCacheDir()).toString()));
    }

    @Test
    public void unreadableImageShowsTheCropError() {
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.activitymainLine1);
        // The file does not exist, so the cropper's onCreate fails with FileNotFoundException
        // before Crop can be pressed and answers with code 204.
        cropPicked(Uri.fromFile(new File(main.getCacheDir(), "missing.png")), false);
        assertTrue(snackbar().startsWith("java.io.FileNotFoundException"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void comingSoonTileSaysSo() {
        click(R.id.activitymainLine3);
        assertEquals("Coming Soon", snackbar());
    }

    @Test
    public void backAsksBeforeExit() {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit App", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable() != null);
        // Negative keeps the app open; positive must finish it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
