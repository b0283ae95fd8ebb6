/*
 * Main screen of an image-to-text app, with four rounded buttons: gallery pick, camera capture,
 * realtime screen and a "Coming Soon" note. The gallery and camera paths check permissions first.
 * If a permission is missing they request it, and onRequestPermissionsResult resumes the same path
 * once it is granted. The gallery path shows a Unity interstitial when one is ready and opens the
 * picker when the ad finishes, or at once otherwise. A picked or captured image goes to the crop
 * activity, and onActivityResult passes the cropped bitmap through a TextRecognizer, then hands
 * the image URI and text to PreviewActivity.
 */
package com.pribevex.inc.android.ocr;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.startapp.sdk.adsbase.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity {

    /**
     * line1 to line4 are the four action buttons; linemain is the view every Snackbar on this
     * screen is attached to.
     */
    private LinearLayout
                line1,
                line2,
                line3,
                line4,
                linemain;

    /**
     * Passed to UnityAds.initialize in onCreate; testMode false requests live ads.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    /**
     * Placement that DisplayInterstitialAd checks for readiness and then shows.
     */
    private String surfacingId = "Interstitial_Android";

    /**
     * Permission request codes, matched in onRequestPermissionsResult; they only need to differ
     * from each other.
     */
    private static final int CAMERA_REQUEST_CODE = 200;
    private static final int STORAGE_REQUEST_CODE = 400;

    /**
     * Activity request codes; onActivityResult tests them in the same call as
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, so all three must stay distinct.
     */
    private static final int IMAGE_PICK_GALLERY_CODE = 1000;
    private static final int IMAGE_PICK_CAMERA_CODE = 2001;

    /**
     * Row created by pickCamera that the camera writes into; onActivityResult crops from it, not
     * from the result intent.
     */
    private Uri image_uri;
    /**
     * Kept in a final field so that the instance removed in onDestroy is the one added in
     * onCreate.
     */
    private final IUnityAdsListener unityAdsListener = new UnityAdsListener();
    private String[] cameraPermission;
    private String[] storagePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("Image to Text");

        // The listener is added before initialize, so a finished ad always leads on to
        // pickGallery. onDestroy removes it again.
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, this.unityGameID, this.testMode);

        line1 = findViewById(R.id.activitymainLine1);
        line2 = findViewById(R.id.activitymainLine2);
        line3 = findViewById(R.id.activitymainLine3);
        line4 = findViewById(R.id.activitymainLine4);
        linemain = findViewById(R.id.activitymainLinemain);

        setRound(line1,"#2196f3",15,"#ffffff");
        setRound(line2,"#2196f3",15,"#ffffff");
        setRound(line3, "#2196f3",15,"#ffffff");
        setRound(line4,"#2196f3",15,"#ffffff");

        // Order matters: onRequestPermissionsResult reads index 0 as CAMERA and index 1 as
        // WRITE_EXTERNAL_STORAGE.
        cameraPermission =new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        storagePermission =new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // line1 is the gallery path, line2 the camera path, line3 a placeholder and line4 the
        // realtime screen.
        line3.setOnClickListener(new ComingSoonClickListener());
        line1.setOnClickListener(new StoragePermissionClickListener());
        line2.setOnClickListener(new CameraPermissionClickListener());
        line4.setOnClickListener(new RealtimeClickListener());

    }

    @Override
    protected void onDestroy() {
        // Without this, an ad that finishes later would call pickGallery on a destroyed activity.
        UnityAds.removeListener(unityAdsListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation; the negative button has no listener, so it only dismisses
        // the dialog.
        AlertDialog.Builder builder =new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Exit App");
        builder.setIcon(R.drawable.main_icon);
        builder.setMessage("Are sure you want to Exit App");
        builder.setPositiveButton("Yes",  new ExitConfirmListener());
        builder.setNegativeButton("Cancle", null);
        builder.create().show();

    }

    /**
     * Only onUnityAdsFinish acts. Whatever the finish state (completed, skipped or error), it goes
     * on to pickGallery, so the ad never stops the gallery from opening.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        private UnityAdsListener(){
        }

        @Override
        public void onUnityAdsReady(String zoneId) {

        }

        @Override
        public void onUnityAdsStart(String zoneId) {

        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
            pickGallery();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

        }
    }

    /**
     * Builds a filled rounded rectangle and wraps it in a RippleDrawable with no mask, so the
     * ripple is bounded by that rectangle; the ripple replaces the first background set below.
     */
    public void setRound(View view, String colorcode, int radius, String rpplecolor){
        //drawable class
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(colorcode));
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
        view.setElevation(5);
        //Apply ripple

        drawable.setShape(GradientDrawable.RECTANGLE);
        GradientDrawable maskDrawable = new GradientDrawable();

        // An empty state set matches every view state, so the ripple colour applies in all states.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{Color.parseColor(rpplecolor)}
        );
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, drawable, null);
        view.setClickable(true);
        view.setBackground(rippleDrawable);

    }
    /**
     * Shows a StartApp interstitial with no readiness check; callers continue straight away.
     */
    public void StartAds_Show_Interstitial(){
        StartAppAd.showAd(MainActivity.this);
    }

    /**
     * Either shows the ad and leaves pickGallery to onUnityAdsFinish, or opens the gallery at
     * once, so the picker opens on both branches.
     */
    public void DisplayInterstitialAd() {
        if (UnityAds.isReady(this.surfacingId)) {
            UnityAds.show(this, this.surfacingId);
        } else {
            pickGallery();
        }
    }
    /**
     * The picked image's URI comes back to onActivityResult in intent.getData(), under
     * IMAGE_PICK_GALLERY_CODE.
     */
    private void pickGallery(){

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK_GALLERY_CODE);

    }

    /**
     * Inserts an empty MediaStore row first so the camera writes the full image to that URI
     * through EXTRA_OUTPUT.
     */
    private void pickCamera(){

        ContentValues values= new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "camerapick");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image To Text");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        startActivityForResult(intent, IMAGE_PICK_CAMERA_CODE);
    }

    private void requestStoragePermission(){

        ActivityCompat.requestPermissions(this, storagePermission, STORAGE_REQUEST_CODE);

    }

    private boolean checkStoragePermission(){

        boolean result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == (PackageManager.PERMISSION_GRANTED);

        return result;

    }

    private void requestCameraPermission(){

        ActivityCompat.requestPermissions(this, cameraPermission,CAMERA_REQUEST_CODE);

    }

    /**
     * Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; if either is missing, both are
     * requested together.
     */
    private boolean checkCameraPermission(){

        boolean result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == (PackageManager.PERMISSION_GRANTED);
        boolean result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == (PackageManager.PERMISSION_GRANTED);
        return result && result1;

    }

    /**
     * Grant results come in the order requested. An empty array, which happens when the request is
     * interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
        switch (requestCode){
            case CAMERA_REQUEST_CODE:{

                if(grantResult.length >0 ){
                    boolean cameraAccepted= grantResult[0] == PackageManager.PERMISSION_GRANTED;
                    boolean storageAccepted= grantResult[1] == PackageManager.PERMISSION_GRANTED;
                    // On a grant the camera opens directly, without the StartApp interstitial that
                    // the click path shows.
                    if( cameraAccepted==true && storageAccepted==true ){
                        pickCamera();
                    }
                    else{
                        Snackbar.make(linemain, "Permission denied", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
            break;
            case STORAGE_REQUEST_CODE:{
                if(grantResult.length >0 ){
                    boolean storageAccepted= grantResult[0] == PackageManager.PERMISSION_GRANTED;
                    if(  storageAccepted==true ){
                        // On a grant the gallery opens directly, skipping DisplayInterstitialAd.
                        pickGallery();
                    }else{
                        Snackbar.make(linemain, "Permission denied", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Works in two stages: a pick or capture result starts the crop activity, and the crop result
     * then runs text recognition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);

        if(resultCode == RESULT_OK){

            if(requestCode == IMAGE_PICK_GALLERY_CODE){
                CropImage.activity(intent.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
            if(requestCode == IMAGE_PICK_CAMERA_CODE){
                CropImage.activity(image_uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }

            // Handled outside the RESULT_OK block because a failed crop returns
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE rather than RESULT_OK.
            if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped file is decoded by loading it into an off-screen ImageView and
                    // taking the bitmap from its BitmapDrawable.
                    ImageView v = new ImageView(this);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    v.setImageURI(resultUri);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) v.getDrawable();
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    Context context = getApplicationContext();
                    // A new recognizer is built for each crop and released after both branches;
                    // isOperational reports whether the detector can run on this device yet.
                    TextRecognizer recognizer = new TextRecognizer.Builder(context).build();
                    if (recognizer.isOperational()) {
                        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                        SparseArray<TextBlock> items = recognizer.detect(frame);
                        StringBuilder stringBuilder = new StringBuilder();
                        // Blocks are appended in SparseArray order, each followed by a newline, so
                        // blocks "Hello" and "World" give "Hello\nWorld\n"; no blocks give an
                        // empty string.
                        for (int i = 0; i < items.size(); ++i) {
                            TextBlock item = items.valueAt(i);
                            stringBuilder.append(item.getValue());
                            stringBuilder.append("\n");
                        }
                        // The keys "img" (URI as a string) and "txt" must match the ones
                        // PreviewActivity reads.
                        Intent intents = new Intent(this, PreviewActivity.class);
                        intents.putExtra("img", String.valueOf(result.getUri()));
                        intents.putExtra("txt", stringBuilder.toString());
                        startActivity(intents);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {

                        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();

                    }
                    recognizer.release();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    // Concatenating with "" turns the exception into text, or "null" if there is
                    // none.
                    Snackbar.make(linemain, error + "", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    class ComingSoonClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;
        private ComingSoonClickListener() {
            this.mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            Snackbar.make(this.mainActivity.linemain, "Coming Soon", Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Gallery button: without storage permission it requests it; otherwise it goes through the
     * Unity ad path to the picker.
     */
    class StoragePermissionClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;
        private StoragePermissionClickListener() {
            this.mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            if (!this.mainActivity.checkStoragePermission()) {
                this.mainActivity.requestStoragePermission();
            } else {
                this.mainActivity.DisplayInterstitialAd();
            }
        }
    }
    class CameraPermissionClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;
        private CameraPermissionClickListener() {
            this.mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            if (!this.mainActivity.checkCameraPermission()) {
                this.mainActivity.requestCameraPermission();
            } else {
                // The camera is launched first and the StartApp interstitial is requested right
                // after it.
                this.mainActivity.pickCamera();
                this.mainActivity.StartAds_Show_Interstitial();
            }
        }
    }
    class RealtimeClickListener implements View.OnClickListener {
        private final MainActivity mainActivity;
        private RealtimeClickListener() {
            this.mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(View view) {
            // Opens RealtimeActivity with a slide transition, then requests an interstitial.
            Intent intent = new Intent(this.mainActivity, RealtimeActivity.class);
            this.mainActivity.startActivity(intent);
            this.mainActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            this.mainActivity.StartAds_Show_Interstitial();
        }
    }
    class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final MainActivity mainActivity;
        private ExitConfirmListener() {
            this.mainActivity = MainActivity.this;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes this activity and those below it in the same task, which closes the app's
            // screens.
            mainActivity.finishAffinity();
        }
    }
}
