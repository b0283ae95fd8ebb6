/*
 * Covers RealtimeActivity through MainActivity's Realtime tile: with the camera permission held it
 * feeds one synthetic NV21 frame through the camera shadow, waits for the reader thread, and
 * checks the shown text and that destroy releases the camera; without it, refusing the request
 * must show Permission denied and leave no camera.
 */
package com.pribevex.inc.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RealtimeActivityTest {

    /** Opens RealtimeActivity from the home screen's Realtime tile. */
    private ActivityController<RealtimeActivity> openFromTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activitymainLine4).performClick();
        // Reusing the intent MainActivity starts also checks that the fourth tile opens this
        // screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RealtimeActivity.class, intent).setup();
    }

    @Test
    public void previewFrameWithTextShowsThatText() throws Exception {
        // Granted before setup, so onCreate opens the camera at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<RealtimeActivity> controller = openFromTile();
        Camera camera = controller.get().camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap image = MainActivityTest.imageWithText(size.width, size.height);
        // NV21 holds a full-size luminance plane and a half-size chroma plane, so the frame is
        // width*height*3/2 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Luminance bytes take each pixel's green channel, which for a black and white image
            // is its grey level; chroma bytes are 128, which means no colour.
            frame[i] = (byte) (i < size.width * size.height ? Color.green(image.getPixel(i % size.width, i / size.width)) : 128);
        }
        // Hands the frame to the activity's FrameCallback on the test thread.
        shadowOf(camera).invokePreviewCallback(frame);
        TextView result = controller.get().findViewById(R.id.activityrealtimeResult);
        // Polls up to 300 times every 100 ms, 30 s in all, for the reader thread; idling the main
        // looper runs the posted ShowText.
        for (int wait = 0; wait < 300 && result.getText().length() == 0; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Hello Robolectric\n", result.getText().toString());
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void refusedCameraShowsPermissionDenied() {
        RealtimeActivity realtime = openFromTile().get();
        // No permission was granted here, so onCreate asked; the answer reuses that request's
        // code.
        realtime.onRequestPermissionsResult(shadowOf(realtime).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied", ((TextView) realtime.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // A refusal never reaches startCamera, so no camera is opened.
        assertNull(realtime.camera);
    }
}
