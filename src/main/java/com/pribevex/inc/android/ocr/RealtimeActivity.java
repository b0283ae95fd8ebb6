/*
 * Runs live text reading on two threads. onCreate builds the recognizer, hooks the surface
 * callback and opens the camera once the CAMERA permission is held, either at once or after the
 * user's answer; startPreview joins camera and surface in whichever order they come. Each preview
 * frame arrives on the main thread, where the reading flag lets at most one frame through to the
 * single reader thread, which turns its luminance into a grey bitmap and runs the recognizer. The
 * text goes back to the main thread in ShowText, which also clears the flag, so reading is only
 * ever touched on the main thread. onDestroy stops the reader and releases the camera.
 */
package com.pribevex.inc.android.ocr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live text reading: the back camera's preview frames are read by the TextRecognizer off the main
 * thread, and the text, one line per block, follows the camera. A frame that comes while one is
 * being read is dropped.
 */
public class RealtimeActivity extends AppCompatActivity {

    /**
     * Only matches the answer in onRequestPermissionsResult to the request made in onCreate.
     */
    private static final int CAMERA_REQUEST_CODE = 200;

    private SurfaceView mPreview;
    private TextView mResult;
    private TextRecognizer recognizer;
    /**
     * One thread, so ReadFrame jobs never overlap; with the reading flag at most one is queued or
     * running.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    /**
     * Set in FrameCallback and cleared in ShowText, both on the main thread, so it needs no lock.
     */
    private boolean reading;
    /**
     * Null until surfaceCreated and again after surfaceDestroyed; startPreview waits until it is
     * set.
     */
    private SurfaceHolder surface;
    /**
     * Package-private so RealtimeActivityTest can reach it; it stays null when the permission is
     * refused or the recognizer is not operational, and is null again after onDestroy.
     */
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        setTitle("Realtime");

        mPreview = findViewById(R.id.activityrealtimePreview);
        mResult = findViewById(R.id.activityrealtimeResult);
        mPreview.getHolder().addCallback(new PreviewSurfaceCallback());
        // Built before the permission check because startCamera asks it isOperational before
        // opening the camera.
        recognizer = new TextRecognizer.Builder(getApplicationContext()).build();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // An empty result array means the request was interrupted and is ignored; only CAMERA is
        // asked, so the first answer decides.
        if (requestCode == CAMERA_REQUEST_CODE && grantResult.length > 0) {
            if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                Snackbar.make(mResult, "Permission denied", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader thread is interrupted before the camera goes away.
        reader.shutdownNow();
        if (camera != null) {
            // The callback is cleared first so no frame is handed on while the camera is being
            // released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void startCamera() {
        // Without a working recognizer the camera is never opened, so camera stays null.
        if (!recognizer.isOperational()) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            return;
        }
        // open() takes the first back-facing camera; its callbacks come on the looper of the
        // calling thread, here the main one, since startCamera runs from onCreate or
        // onRequestPermissionsResult.
        camera = Camera.open();
        camera.setPreviewCallback(new FrameCallback());
        startPreview();
    }

    /** The preview starts once both the camera and the surface are there, in whichever order they come. */
    private void startPreview() {
        // Called from both startCamera and surfaceCreated; only the later of the two finds both
        // set. With the permission already held the camera opens in onCreate, before the surface
        // exists, so surfaceCreated starts the preview; after a late grant the surface may already
        // be there and startCamera starts it.
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (IOException e) {
                // e + "" gives the exception's toString, its class name and message.
                Snackbar.make(mResult, e + "", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface = holder;
            startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surface = null;
            if (camera != null) {
                // The preview is stopped while the surface goes; a later surfaceCreated starts it
                // again through startPreview.
                camera.stopPreview();
            }
        }
    }

    class FrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A frame that arrives while another is being read is dropped, not queued.
            if (reading) {
                return;
            }
            reading = true;
            // The preview size is read per frame so ReadFrame knows where the luminance plane
            // ends.
            Camera.Size size = camera.getParameters().getPreviewSize();
            reader.execute(new ReadFrame(data, size.width, size.height));
        }
    }

    class ReadFrame implements Runnable {
        private final byte[] data;
        private final int width, height;

        ReadFrame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // The luminance plane that leads an NV21 frame is enough to read text: it becomes a grey bitmap.
            int[] pixels = new int[width * height];
            // Only the first width*height bytes are used; an NV21 frame is width*height*3/2 long,
            // so at 640x480 the loop reads 307200 of 460800 bytes.
            for (int i = 0; i < pixels.length; i++) {
                // The mask turns the signed byte into 0..255: byte -56 becomes 200.
                int luminance = data[i] & 0xff;
                // Multiplying by 0x010101 copies the value into red, green and blue: 200 becomes
                // 0xc8c8c8, and the alpha bits make it 0xffc8c8c8, an opaque grey.
                pixels[i] = 0xff000000 | luminance * 0x010101;
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // The recognizer runs here, on the reader thread, not on the main thread.
            SparseArray<TextBlock> items = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
            StringBuilder stringBuilder = new StringBuilder();
            // One line per block, in ascending key order; with no block the string is empty and
            // the view is cleared.
            for (int i = 0; i < items.size(); ++i) {
                stringBuilder.append(items.valueAt(i).getValue());
                stringBuilder.append("\n");
            }
            // Views are touched only on the main thread, so the text is posted there.
            runOnUiThread(new ShowText(stringBuilder.toString()));
        }
    }

    class ShowText implements Runnable {
        private final String text;

        ShowText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            mResult.setText(text);
            // Cleared only once the text is on screen, so the next frame is taken after the result
            // shows.
            reading = false;
        }
    }
}
