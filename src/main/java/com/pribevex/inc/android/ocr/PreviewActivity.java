/*
 * Shows the cropped image and the recognized text that MainActivity passes under the extras "img"
 * and "txt", with the text in an editable field. Copy puts the field's current text on the
 * clipboard and loads a StartApp rewarded video, which plays once it is received. Share sends the
 * same text through a chooser and shows an interstitial. Save only shows "Coming Soon". Back shows
 * an interstitial and then closes the screen.
 */
package com.pribevex.inc.android.ocr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class PreviewActivity extends AppCompatActivity {

    private ImageView mPreview, mCopy,mShare,mSave;
    private LinearLayout mTextPreview,mImagePreview,mTextPreviewBar,mImagePreviewBar;
    private EditText mResult;
    private String recognizedText;
    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mTextPreview = findViewById(R.id.activitypreviewLinetextpreview);
        mTextPreviewBar = findViewById(R.id.activitypreviewLinetextpreviewbar);
        mImagePreview = findViewById(R.id.activitypreviewLineimagepreview);
        mImagePreviewBar = findViewById(R.id.activitypreviewLineimagepreviewbar);

        mResult = findViewById(R.id.activitypreviewresult);

        mPreview = findViewById(R.id.activitypreviewImagePreview);
        mShare = findViewById(R.id.activitypreviewshare);
        mCopy = findViewById(R.id.activitypreviewcopy);
        mSave = findViewById(R.id.activitypreviewsave);

        // Read once in onCreate; from then on copy and share read mResult, so edits made by the
        // user are what gets copied or shared.
        recognizedText = getIntent().getStringExtra("txt");
        mResult.setText(recognizedText);
        imageUri = getIntent().getStringExtra("img");
        mPreview.setImageURI(Uri.parse(imageUri));

        // The image and text cards get 15 px corners and elevation 10; their bars get square
        // corners and elevation 5.
        setRound(mImagePreview,"#ffffff",15,10);
        setRound(mTextPreview,"#ffffff",15,10);

        setRound(mTextPreviewBar,"#ffffff",0,5);
        setRound(mImagePreviewBar,"#ffffff",0,5);

        mCopy.setOnClickListener(new CopyClickListener());
        mShare.setOnClickListener(new ShareClickListener());
        mSave.setOnClickListener(new SaveComingSoonListener());


    }

    /**
     * super is not called; finish() closes the screen after the interstitial is requested,
     * returning to MainActivity, which stays in the stack.
     */
    @Override
    public void onBackPressed() {
        StartAds_Show_Interstitial();
        finish();
    }

    private class UnityAdsListenerPreview implements IUnityAdsListener {
        private UnityAdsListenerPreview(){
        }

        @Override
        public void onUnityAdsReady(String zoneId) {

        }

        @Override
        public void onUnityAdsStart(String zoneId) {

        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

        }
    }

    /**
     * Plain filled background without the ripple that MainActivity's setRound adds.
     */
    public void setRound(View view, String colorcode, int radius, int elevation){

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(colorcode));
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
        view.setElevation(elevation);
    }

    public void StartAds_Show_Interstitial(){
        StartAppAd.showAd(PreviewActivity.this);
    }
    /**
     * Loading is asynchronous: RewardedAdListener shows the video only when an ad arrives, and a
     * failed load shows nothing.
     */
    public void StartAds_Show_VideoAds(){
        StartAppAd rewardedVideo = new StartAppAd(this);
        rewardedVideo.setVideoListener(new VideoCompletionListener());
        rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new RewardedAdListener(rewardedVideo));
    }

    class VideoCompletionListener implements VideoListener{
        private VideoCompletionListener(){
        }
        @Override
        public void onVideoCompleted() {
        }
    }
    /**
     * Holds the StartAppAd that started the load, so onReceiveAd shows that same instance.
     */
    class RewardedAdListener implements AdEventListener {
        private final StartAppAd rewardedVideo;
        RewardedAdListener(StartAppAd rewardedVideo) {
            this.rewardedVideo = rewardedVideo;
        }
        @Override
        public void onReceiveAd(Ad ad) {
            rewardedVideo.showAd();
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {

        }


    }

    class CopyClickListener implements View.OnClickListener {
        private final PreviewActivity previewActivity;
        private CopyClickListener() {
            this.previewActivity = PreviewActivity.this;
        }

        /**
         * Copies the field's current contents under the label "clipboard", not the original
         * recognizedText.
         */
        @Override
        public void onClick(View view) {
            ((ClipboardManager) this.previewActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", this.previewActivity.mResult.getText().toString()));
            Toast.makeText(this.previewActivity.getApplicationContext(), "Copied", Toast.LENGTH_LONG).show();
            this.previewActivity.StartAds_Show_VideoAds();
        }
    }
    class ShareClickListener implements View.OnClickListener {
        private final PreviewActivity previewActivity;
        private ShareClickListener() {
            this.previewActivity = PreviewActivity.this;
        }

        @Override
        public void onClick(View view) {
            // ACTION_SEND with text/plain, wrapped in a chooser so the user picks the target app
            // each time.
            Intent Getshare = new Intent(Intent.ACTION_SEND);
            Getshare.setType("text/plain");
            Getshare.putExtra(Intent.EXTRA_TEXT, this.previewActivity.mResult.getText().toString());
            Getshare.putExtra(Intent.EXTRA_SUBJECT, "Image to Text");
            PreviewActivity.this.startActivity(Intent.createChooser(Getshare, "share text to"));
            this.previewActivity.StartAds_Show_Interstitial();
        }
    }
    class SaveComingSoonListener implements View.OnClickListener {
        private final PreviewActivity previewActivity;
        private SaveComingSoonListener() {
            this.previewActivity = PreviewActivity.this;
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(this.previewActivity.getApplicationContext(), "Coming Soon", Toast.LENGTH_LONG).show();
        }
    }
}
