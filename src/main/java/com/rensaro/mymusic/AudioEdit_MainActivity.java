/*
 * Drives the audio editor's home screen. Each tile wired in onCreate records a numeric code in
 * admob, and its navigation sets the static mode fields AudioEdit_ListActivity.list_onclik and
 * mixing_flag and opens the matching screen with an Intent. When ADMOB_FETCH_IDS is on and an
 * interstitial is loaded, a tap only shows the ad; the ad's onAdClosed listener then replays the
 * navigation for the stored code and loads the next ad. On API 23 and later most tiles check
 * storage permission first and park the Intent in the static permissionIntent until
 * onRequestPermissionsResult sees a grant, which also calls load() to refill the shared track list
 * in StaticVariableClass. Static helpers build MusicEditor paths on external storage through the
 * static context field, which onCreate must set first, and a recorder result is copied into
 * MusicEditor/Recordings and rescanned.
 */
package com.rensaro.mymusic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.ffmpeg.servicestart;
import com.rensaro.swipetab.AudioEdit_SwapMainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the framework Activity and implements AnimationListener only to reveal loading_appname
 * when an animation ends. The tile listeners are inner classes so they can reach admob,
 * mInterstitialAd and startActivity on this instance.
 */
public class AudioEdit_MainActivity extends Activity implements Animation.AnimationListener {

    /**
     * Static handle on the live instance, assigned in onCreate right after setContentView. The
     * static helpers saveAs, scanMediaCard and resorseCleanUp, plus testDeleteFile, reach
     * resources and the content resolver through it, so calling them before onCreate runs
     * dereferences null. A later onCreate of another instance overwrites it.
     */
    public static AudioEdit_MainActivity context;
    public static ImageView pl;
    /**
     * Fixed table of 31 screen-name strings, and nothing in this class reads it. Each entry's
     * position is its index, so inserting or reordering names shifts the index of every later
     * entry for any code that looks names up by position.
     */
    @NonNull
    public static String[] Activity_name = {"main_Activity", "list_Activity", "player_Activity", "mix_Activity",
            "wave_Activity", "meta_Activity", "merge_Activity", "trim_Fragment", "merge_Fragment",
            "mix_Fragment", "con_Fragment", "tag_Fragment", "pl_Activity", "filePicker_Activity",
            "split_Activity", "omit_Activity", "back_listActivity", "back_mergeActivity", "back_mixActivity",
            "back_metaActivity", "back_progressActivity", "back_playerActivity", "back_plActivity",
            "back_waveActivity", "back_fileActivity", "back_my_gallery", "merge_two_Activity",
            "Video_To_Mp3_Activity", "back_VideoToMp3Activity", "video_Gallery_Activity", "back_videoGalleryActivity"};
    public static boolean flag = false;
    /**
     * Only the mixing paths set it true: code 4 in onAdClosed and MixingClickListener. Every other
     * tile path sets it false, so it holds the last chosen tool until another tile is tapped. It
     * is assigned before any permission step, so it changes even when the next screen ends up not
     * starting.
     */
    public static boolean mixing_flag = false;

    /**
     * onDestroy clears it; no code in this class sets it true.
     */
    public static boolean activity_live = false;
    /**
     * Request code shared by every requestPermissions call in this class and by the settings
     * launch in showAlertDialogStorage. onRequestPermissionsResult acts on no other code.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * onDestroy stops and drops the watcher only when it is non-null, and swallows any exception
     * from stopWatch.
     */
    @Nullable
    HomeWatcher mHomeWatcher;
    @Nullable
    public static View adViewLayout = null;
    // Intent to start once the storage permission has been granted
    private static Intent permissionIntent;
    /**
     * Singleton fetched from GetterSetterForPermissions.getInstance() inside each
     * permission-checked navigation path before it is used. onRequestPermissionsResult reads and
     * updates its never-ask-again flag, so a permission result assumes a tile path has already
     * stored the instance here.
     */
    GetterSetterForPermissions permissionflag;
    Settings settings;
    /**
     * Code of the last tapped tile, which the interstitial's onAdClosed reads to finish the
     * navigation the ad interrupted: 1 trim, 2 merge, 3 convert, 4 mixing, 5 metadata, 6 gallery,
     * 7 omit, 8 split. It is set before the ad check, so it also changes when no ad is shown.
     * Example: tapping split with a loaded ad stores 8 and shows the ad; closing the ad runs the
     * split branch.
     */
    private int admob;
    private Typeface ttf_typeface;
    private LinearLayout ads_container;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Created in onCreate whether or not ads are active, so any click handler can call isLoaded on
     * it. It gets an ad unit id, a listener and a load request only inside the isActive_adMob
     * branch.
     */
    private InterstitialAd mInterstitialAd;
    private LinearLayout trim;
    private com.facebook.ads.AdView adView1;
    /**
     * Opens the list screen in "convertformate" mode straight away, setting list_onclik and the
     * matching "key" extra, with no ad step and no permission check. Any exception from
     * startActivity is printed rather than thrown.
     */
    @NonNull
    private View.OnClickListener convert_event = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
                mixing_flag = false;
                Intent next = new Intent(
                        AudioEdit_MainActivity.this,
                        AudioEdit_ListActivity.class);
                AudioEdit_ListActivity.list_onclik = "convertformate";
                next.putExtra("key", "convertformate");
                AudioEdit_MainActivity.this.startActivity(next);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private LinearLayout convert_formate = null;
    /**
     * Listener for the my_gallery tile. It stores code 6; when ADMOB_FETCH_IDS is on and an
     * interstitial is ready, it shows the ad and lets onAdClosed open the gallery, and otherwise
     * it opens AudioEdit_SwapMainActivity right away. Unlike the other wired tiles, it never
     * checks storage permission. It sets list_onclik and the "key" extra to "metadata", the same
     * value the metadata tile uses for the list screen.
     */
    @NonNull
    private View.OnClickListener gallery_event = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Stored before the ad check so that, if show() runs below, onAdClosed knows which
            // screen to open.
            admob = 6;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                // isLoaded stays false until an interstitial has finished loading, for example on
                // a tap right after start or after a failed request. In that case no ad is shown
                // and navigation runs at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    try {
                        mixing_flag = false;
                        AudioEdit_ListActivity.list_onclik = "metadata";
                        Intent next = new Intent(
                                AudioEdit_MainActivity.this,
                                AudioEdit_SwapMainActivity.class);
                        next.putExtra("key", "metadata");
                        AudioEdit_MainActivity.this.startActivity(next);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                try {
                    mixing_flag = false;
                    AudioEdit_ListActivity.list_onclik = "metadata";
                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_SwapMainActivity.class);
                    next.putExtra("key", "metadata");
                    AudioEdit_MainActivity.this.startActivity(next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private LinearLayout merge = null;
    private LinearLayout metadata = null;
    private LinearLayout mixing = null;
    private LinearLayout my_gallery = null;
    private LinearLayout omit = null;
    private boolean askedForStorageFromSetting = false;
    @NonNull
    private View.OnClickListener record_event = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // 1111 is the request code onActivityResult matches to copy the recording. If no
                // installed app handles RECORD_SOUND_ACTION, startActivityForResult throws
                // ActivityNotFoundException, which is caught and printed, so the tap does nothing.
                startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 1111);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private LinearLayout recording = null;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private LinearLayout share;
    private LinearLayout split;
    private LinearLayout moreapp;
    private LinearLayout inapp;
    private TextView loading_appname;
    private LinearLayout videotomp3;

    /**
     * Builds a request with addTestDevice and loads it into mInterstitialAd asynchronously;
     * isLoaded turns true only once the load finishes. It is called once at the end of the ad
     * setup in onCreate, after setAdUnitId and setAdListener. It is called again at the end of
     * every onAdClosed branch, so a shown ad is replaced by a fresh one for the next tap.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creates a com.facebook.ads native ad for FB_NATIVE_AD_PUB_ID and starts an asynchronous
     * load. The listener renders the ad through inflateAd on success and adds an AdMob banner to
     * the same native_ad_container on error. The nativeAd field is replaced on each call, and
     * onAdLoaded compares against it, so a callback for an older ad renders nothing.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AudioEdit_Const.FB_NATIVE_AD_PUB_ID);

        // Set a listener to get notified on changes or when the native ad is
        // loaded.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad arg0, AdError arg1) {
                // Fall back to an AdMob banner when the native ad fails
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

                com.google.android.gms.ads.AdView adView1;
                // The banner is built on the application context rather than on the activity.
                adView1 = new com.google.android.gms.ads.AdView(getApplicationContext());
                adView1.setAdSize(AdSize.BANNER);
                adView1.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                AdRequest adRequest = new AdRequest.Builder().build();
                // Ad size and unit id are set before loadAd, as the Mobile Ads SDK requires.
                adView1.loadAd(adRequest);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // MATCH_PARENT width and WRAP_CONTENT height let the banner span the container
                // while taking only its own height.
                nativeAdContainer.addView(adView1, params);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for an ad that is no longer the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeAd);
            }

            // The remaining callbacks are left empty; clicks, media downloads and impressions need
            // no action on this screen.
            @Override
            public void onAdClicked(Ad arg0) {

            }

            @Override
            public void onMediaDownloaded(Ad arg0) {

            }

            @Override
            public void onLoggingImpression(Ad arg0) {

            }

        });

        // load the Ad
        nativeAd.loadAd();
    }

    /**
     * Renders a loaded native ad. unregisterView first detaches any view the ad was registered
     * with. Then fb_ad_unit is inflated with attachToRoot false and added to native_ad_container
     * by hand, with the AdChoices view inserted at index 0 of that same container. The text, icon,
     * media and button views are filled from the ad and registered for clicks. Each call adds
     * another ad unit to the container rather than replacing one.
     */
    private void inflateAd(@NonNull NativeAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with the parent but attachToRoot false gives the unit the container's layout
        // params while leaving the add to the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action,
        // so the rest of the unit does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ?

                View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds the home screen in two independent try blocks. The first runs only when
     * isActive_adMob is set and adds the com.facebook.ads banner, an optional AdMob banner, the
     * native ad and the interstitial; its empty catch drops any ad setup failure so the tiles are
     * still wired. The second block wires each tile to its listener, and a missing view id there
     * throws on setOnClickListener and leaves every later tile without a listener.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audioedit_main_activity);
        // Set before any other work so that static helpers using context see this instance.
        context = this;
        mInterstitialAd = new InterstitialAd(this);

        if (AudioEdit_Const.isActive_adMob) {

            try {

                // The banner view joins adViewContainer before loadAd starts its asynchronous
                // request.
                RelativeLayout main_layout1 = (RelativeLayout) findViewById(R.id.adViewContainer);

                adView1 = new com.facebook.ads.AdView(this, AudioEdit_Const.FB_BANNER_AD_PUB_ID,
                        com.facebook.ads.AdSize.BANNER_320_50);
                main_layout1.addView(adView1);

                // Request an ad
                adView1.loadAd();

                // ADMOB_FETCH_IDS gates both this second banner and the interstitial step in every
                // tile listener. With it off, taps navigate at once even though the interstitial
                // below is still loaded.
                if (AudioEdit_Const.ADMOB_FETCH_IDS) {
                    // The local name shadows the adView1 field, so the field keeps the
                    // com.facebook.ads banner created above.
                    com.google.android.gms.ads.AdView adView1;
                    adView1 = new com.google.android.gms.ads.AdView(getApplicationContext());
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView1.setAdUnitId(AudioEdit_Const.ADMOB_BANNER_AD);
                    adView1.setAdSize(AdSize.BANNER);
                    adView1.loadAd(adRequest);

                    LinearLayout adsholder = (LinearLayout) findViewById(
                            R.id.adView);
                    // This banner goes into the R.id.adView holder, separate from the
                    // adViewContainer that holds the first banner.
                    adsholder.addView(adView1);
                }

                loadNativeAd();

                // The unit id and listener are set before the first requestNewInterstitial call at
                // the end of this block, since a load needs the unit id.
                mInterstitialAd.setAdUnitId(AudioEdit_Const.ADMOB_INTER_AD);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    // Continue with the action chosen before the interstitial was shown
                    @Override
                    public void onAdClosed() {

                        // The eight if blocks each test admob against one code. Since admob holds
                        // a single value, exactly one block runs for codes 1 to 8 and none runs
                        // for any other value. Each block repeats its tile's direct navigation and
                        // then requests the next interstitial. Example: tapping merge with an ad
                        // ready sets 2 and shows the ad; closing it runs the code-2 block, which
                        // starts AudioEdit_MergeActivity with key "merge".
                        if (admob == 1) {

                            // Trim is the only branch that targets AudioEdit_SelectActivity and
                            // puts no "key" extra on the Intent.
                            AudioEdit_ListActivity.list_onclik = "trim";

                            mixing_flag = false;

                            Intent next = new Intent(
                                    AudioEdit_MainActivity.this,
                                    AudioEdit_SelectActivity.class);

                            permissionflag = GetterSetterForPermissions.getInstance();

                            // Below API 23 storage permissions are granted at install time, so the
                            // Intent starts at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // True when either permission is missing; reaching the else below
                                // needs both to be granted.
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    // Once the user has blocked further prompts, a new request
                                    // returns denied without showing anything. So the pending
                                    // Intent is saved and a dialog is shown instead, whose OK
                                    // opens the app's settings page (showCancle false).
                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;

                                        showAlertDialogStorage(AudioEdit_MainActivity.this,
                                                getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);
                                    } else {

                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            // The Intent waits in the static permissionIntent
                                            // until onRequestPermissionsResult receives a grant
                                            // and starts it. Only WRITE_EXTERNAL_STORAGE is
                                            // requested, and the handler inspects the first result
                                            // entry for it.
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }

                            // Runs after the navigation whichever permission path was taken, so a
                            // new ad loads even while the screen waits on a permission answer.
                            requestNewInterstitial();

                        }

                        // Merge branch: the same permission steps as trim, targeting
                        // AudioEdit_MergeActivity with key "merge".
                        if (admob == 2) {

                            AudioEdit_ListActivity.list_onclik = "merge";
                            mixing_flag = false;
                            Intent next = new Intent(
                                    AudioEdit_MainActivity.this,
                                    AudioEdit_MergeActivity.class);
                            next.putExtra("key", "merge");

                            permissionflag = GetterSetterForPermissions.getInstance();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;

                                        showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);
                                    } else {

                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }
                            requestNewInterstitial();

                        }

                        // Convert branch: the whole navigation sits in a try with an empty catch,
                        // so a failure leaves the user on this screen with no message.
                        // requestNewInterstitial, placed after the try, still runs.
                        if (admob == 3) {

                            try {
                                mixing_flag = false;
                                Intent next = new Intent(
                                        AudioEdit_MainActivity.this,
                                        AudioEdit_ListActivity.class);
                                AudioEdit_ListActivity.list_onclik = "convertformate";
                                next.putExtra("key", "convertformate");

                                permissionflag = GetterSetterForPermissions.getInstance();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED ||
                                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {

                                        if (permissionflag.isNeverAskAgain()) {

                                            permissionIntent = next;

                                            showAlertDialogStorage(AudioEdit_MainActivity.this,
                                                    getString(R.string.allow_permission),
                                                    getString(R.string.storage_permission_required), false);
                                        } else {

                                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED &&
                                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                            == PackageManager.PERMISSION_GRANTED) {

                                                startActivity(next);

                                            } else {
                                                permissionIntent = next;
                                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                        , REQUEST_STORAGE);

                                            }
                                        }
                                    } else {
                                        startActivity(next);
                                    }
                                } else {
                                    startActivity(next);
                                }

                            } catch (Exception e) {

                            }

                            requestNewInterstitial();
                        }

                        // Mixing branch: the only block in onAdClosed that sets mixing_flag to
                        // true.
                        if (admob == 4) {

                            mixing_flag = true;
                            AudioEdit_ListActivity.list_onclik = "mixing";
                            Intent next = new Intent(AudioEdit_MainActivity.this,
                                    AudioEdit_ListActivity.class);
                            next.putExtra("key", "mixing");

                            permissionflag = GetterSetterForPermissions.getInstance();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;

                                        showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);

                                    } else {
                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }

                            requestNewInterstitial();

                        }

                        // Metadata tile branch: opens AudioEdit_ListActivity with key "metadata".
                        // Code 6 below uses the same key for AudioEdit_SwapMainActivity.
                        if (admob == 5) {

                            mixing_flag = false;
                            AudioEdit_ListActivity.list_onclik = "metadata";
                            Intent next = new Intent(AudioEdit_MainActivity.this,
                                    AudioEdit_ListActivity.class);
                            next.putExtra("key", "metadata");

                            permissionflag = GetterSetterForPermissions.getInstance();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;
                                        showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);
                                    } else {
                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }

                            requestNewInterstitial();

                        }

                        // Gallery branch: starts AudioEdit_SwapMainActivity without a permission
                        // check, matching gallery_event. A start failure is printed, and the next
                        // interstitial is still requested.
                        if (admob == 6) {

                            try {
                                mixing_flag = false;
                                AudioEdit_ListActivity.list_onclik = "metadata";
                                Intent next = new Intent(AudioEdit_MainActivity.this,
                                        AudioEdit_SwapMainActivity.class);
                                next.putExtra("key", "metadata");
                                startActivity(next);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            requestNewInterstitial();

                        }

                        // Omit branch: opens the list screen in "omit" mode through the same
                        // permission steps.
                        if (admob == 7) {

                            AudioEdit_ListActivity.list_onclik = "omit";

                            mixing_flag = false;
                            Intent next = new Intent(AudioEdit_MainActivity.this,
                                    AudioEdit_ListActivity.class);
                            next.putExtra("key", "omit");

                            permissionflag = GetterSetterForPermissions.getInstance();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;
                                        showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);

                                    } else {
                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }

                            requestNewInterstitial();

                        }

                        // Split branch: opens the list screen in "split" mode through the same
                        // permission steps.
                        if (admob == 8) {
                            AudioEdit_ListActivity.list_onclik = "split";

                            mixing_flag = false;
                            Intent next = new Intent(AudioEdit_MainActivity.this,
                                    AudioEdit_ListActivity.class);
                            next.putExtra("key", "split");

                            permissionflag = GetterSetterForPermissions.getInstance();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED ||
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                    if (permissionflag.isNeverAskAgain()) {

                                        permissionIntent = next;
                                        showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                                getString(R.string.storage_permission_required), false);

                                    } else {
                                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                        == PackageManager.PERMISSION_GRANTED) {

                                            startActivity(next);

                                        } else {
                                            permissionIntent = next;
                                            ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                    , REQUEST_STORAGE);

                                        }
                                    }
                                } else {
                                    startActivity(next);
                                }
                            } else {
                                startActivity(next);
                            }

                            requestNewInterstitial();

                        }

                    }

                });

                // First interstitial load at startup, so an ad can be ready by the first tile tap;
                // later loads come from onAdClosed.
                requestNewInterstitial();

            } catch (Exception e) {
            }
        }

        // my_gallery takes the gallery_event field, while the other tiles each get a new instance
        // of one of the inner listener classes below.
        try {

            trim = (LinearLayout) findViewById(R.id.trim);

            trim.setOnClickListener(new TrimClickListener());

            merge = (LinearLayout) findViewById(R.id.mearge);
            merge.setOnClickListener(new MergeClickListener());

            convert_formate = (LinearLayout) findViewById(R.id.convert_formate);

            convert_formate.setOnClickListener(new ConvertFormatClickListener());

            mixing = (LinearLayout) findViewById(R.id.mixing);
            mixing.setOnClickListener(new MixingClickListener());

            metadata = (LinearLayout) findViewById(R.id.metadata);
            metadata.setOnClickListener(new MetadataClickListener());

            my_gallery = (LinearLayout) findViewById(R.id.my_gallery);
            my_gallery.setOnClickListener(gallery_event);

            omit = (LinearLayout) findViewById(R.id.omit_liner);
            omit.setOnClickListener(new OmitClickListener());

            split = (LinearLayout) findViewById(R.id.split_liner);
            split.setOnClickListener(new SplitClickListener());

        } catch (Exception e) {

        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Runs only for animations given this activity as their listener; the start and repeat
     * callbacks do nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        loading_appname.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Multiplies the input by the display density and adds 0.5 before the int cast, which
     * truncates, so positive results round to the nearest whole number. Example: 3 at density 1.5
     * gives 4.5 + 0.5 = 5.0, returned as 5. 10 at density 1.5 gives 15.5, returned as 15.
     */
    public int convertToDp(int pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline instead of using the density float, and
     * reads metrics from the given context rather than this activity. Example: 300 px on a 480 dpi
     * display is 300 / (480 / 160) = 100. No rounding is applied.
     */
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Clears activity_live before super.onDestroy and stops the home watcher inside a try, so an
     * exception there cannot keep super.onDestroy from running.
     */
    @Override
    protected void onDestroy() {
        activity_live = false;
        try {

            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
                mHomeWatcher = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Refreshes the shared track list each time the screen comes to the foreground on API 23 and
     * later, which covers returning from the settings page the permission dialog opens. The
     * condition negates "READ granted or WRITE granted": the empty first block runs only when
     * neither is granted, and load() runs when at least one is. Below API 23 nothing is loaded
     * here.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!(ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED)) {

            } else {
                load();
                // Cleared once load has run, ending the settings round trip that
                // showAlertDialogStorage marked.
                askedForStorageFromSetting = false;

            }
        }

    }

    /**
     * Handles only REQUEST_STORAGE. A grant in the first entry resets the never-ask-again flag,
     * starts the Intent stored by the tile path and reloads the track list. A denial shows the
     * explanation dialog, whose OK either asks again or opens settings, depending on whether the
     * system would still show the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // start the intent that was waiting for the permission
                    permissionflag.setNeverAskAgain(false);

                    // load() shares this try with startActivity, so it runs only if starting the
                    // stored Intent does not throw.
                    try {
                        startActivity(permissionIntent);
                        load();
                    } catch (Exception e) {

                    }
                } else {
                    // shouldShowRequestPermissionRationale returns true after a plain denial, when
                    // the system will still show the prompt, so the dialog's OK asks again
                    // (showCancle true). It returns false once the user has opted out of further
                    // prompts. In that case the flag is recorded for the tile paths and the
                    // dialog's OK goes to the app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showAlertDialogStorage(this, getString(R.string.allow_permission),
                                getString(R.string.storage_permission_required), true);
                    } else {
                        // user doesn't want to see message again
                        permissionflag.setNeverAskAgain(true);

                        showAlertDialogStorage(this, getString(R.string.allow_permission),
                                getString(R.string.storage_permission_required), false);
                    }
                }

            }
        }
    }

    /**
     * Fills StaticVariableClass.origanal_data_main from Track.getItems and stores its size in
     * no_of_song, then builds the folder list with Track.getParentFileList. An exception is
     * printed, and the step that failed and every step after it are skipped.
     */
    void load() {

        try {
            StaticVariableClass.origanal_data_main = Track.getItems(this);
            // The cast to short keeps only the low 16 bits, so counts above 32767 wrap: 40000
            // tracks would be stored as 40000 - 65536 = -25536.
            StaticVariableClass.no_of_song = (short) StaticVariableClass.origanal_data_main.size();
            Track.getParentFileList(this); // for folder
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes three pairs of working files, each pair being a file plus a named sibling in the
     * same parent folder. The pairs are the album-art file from getpnpath with def.png, the path
     * from AudioEdit_MergeActivity.set_dir_audio with mAudio.txt, and the path from
     * servicestart.getAudioProgressfromTextFile with AudEditor.txt. Each pair sits in its own try
     * with an empty catch, so a failure such as a null parent skips only that pair. Each deleted
     * path is passed to scanMediaCard so the media store sees the change.
     */
    void resorseCleanUp() {

        try {
            // getpnpath creates the MusicEditor folder as a side effect, so cleanup can create
            // that folder even when there is nothing to delete.
            File delete_dir1 = new File(AudioEdit_MainActivity.getpnpath());
            File delete_dir2 = new File(delete_dir1.getParent().toString() + "/def.png");
            if (delete_dir1.exists()) {
                delete_dir1.delete();
                // Only the album-art pair also has its rows removed from the Images media store by
                // exact DATA match; the other two pairs rely on the rescan alone.
                AudioEdit_MainActivity.context.getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{delete_dir1.toString()});
                scanMediaCard(delete_dir1.getAbsolutePath());
            }
            if (delete_dir2.exists()) {
                delete_dir2.delete();
                AudioEdit_MainActivity.context.getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{delete_dir2.toString()});
                scanMediaCard(delete_dir2.getAbsolutePath());
            }
        } catch (Exception e) {

        }

        try {
            File delete_dir1 = new File(AudioEdit_MergeActivity.set_dir_audio());
            File delete_dir2 = new File(delete_dir1.getParent().toString() + "/mAudio.txt");
            if (delete_dir1.exists()) {
                delete_dir1.delete();
                scanMediaCard(delete_dir1.getAbsolutePath());
            }
            if (delete_dir2.exists()) {
                delete_dir2.delete();
                scanMediaCard(delete_dir2.getAbsolutePath());
            }
        } catch (Exception e) {

        }

        try {
            File delete_dir1 = new File(servicestart.getAudioProgressfromTextFile());
            File delete_dir2 = new File(delete_dir1.getParent().toString() + "/AudEditor.txt");
            if (delete_dir1.exists()) {
                delete_dir1.delete();
                scanMediaCard(delete_dir1.getAbsolutePath());
            }
            if (delete_dir2.exists()) {
                delete_dir2.delete();
                scanMediaCard(delete_dir2.getAbsolutePath());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the raw resource dafault_albume_art to the path getpnpath returns and reports
     * success. The buffer is sized from available() and filled by a single read, and the file
     * receives that buffer as it stands. Any IOException on either side returns false without
     * throwing. It needs context to have been set by onCreate, since the resources come from it.
     */
    public static boolean saveAs() {

        // read the default album art from the raw resources
        Resources r = context.getResources();
        InputStream is = r.openRawResource(R.raw.dafault_albume_art);
        byte[] buffer;
        try {
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch (IOException e) {
            return false;
        }

        // write the byte array to the default album art path
        try {
            // FileOutputStream creates or truncates the target, so any earlier album-art file is
            // replaced.
            FileOutputStream fOut = new FileOutputStream(getpnpath());
            fOut.write(buffer);
            fOut.flush();
            fOut.close();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Picks a MusicEditor folder, creates it when absent, and returns the path of the file
     * .def.png inside it. From API 19 on, it uses primary external storage. Below that, it prefers
     * the SECONDARY_STORAGE volume and falls back to primary when that volume has under
     * 150,000,000 bytes free or the folder cannot be created there. Example: with primary storage
     * at /sdcard and no secondary variable, the result is /sdcard/MusicEditor/.def.png.
     */
    @NonNull
    public static String getpnpath() {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/MusicEditor");
            if (!folder.exists())
                folder.mkdirs();
        } else {
            // getenv returns null when the variable is not defined, which selects the
            // primary-storage branch at the end.
            if (System.getenv("SECONDARY_STORAGE") != null) {
                folder = new File(System.getenv("SECONDARY_STORAGE")
                        + "/MusicEditor");
                File secondaryStorage = new File(System.getenv("SECONDARY_STORAGE"));
                // File.getFreeSpace returns 0 for a path that names no partition, so a
                // SECONDARY_STORAGE value that points nowhere also takes this primary fallback.
                if (secondaryStorage.getFreeSpace() < 150000000) {
                    folder = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/MusicEditor");
                    if (!folder.exists())
                        folder.mkdirs();
                } else {
                    if (!folder.exists()) {
                        // mkdirs returning false means the folder could not be made on the
                        // secondary volume, so the primary one is used instead.
                        if (!folder.mkdirs()) {
                            folder = new File(Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/MusicEditor");
                            if (!folder.exists())
                                folder.mkdirs();
                        }
                    }
                }
            } else {
                folder = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/MusicEditor");
                if (!folder.exists())
                    folder.mkdirs();
            }
        }
        // The file name is fixed, so every caller of getpnpath shares one album-art file in the
        // chosen folder.
        return folder.getAbsolutePath() + "/" + ".def" + ".png";
    }

    /**
     * Tests for MusicEditor/<dir>/<fileName>.mp3 on primary external storage. Below API 19 it looks
     * only when SECONDARY_STORAGE is set and has under 150,000,000 bytes free, the case in which
     * getpnpath also falls back to primary storage; in every other case below API 19 it returns
     * false.
     */
    public static boolean cheakFileExist(String dir, String fileName) {
        // One existence check with no folder creation, unlike getpnpath. Example: dir "Trim" and
        // fileName "song" test .../MusicEditor/Trim/song.mp3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File folder = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/MusicEditor/" + dir + "/" + fileName
                    + ".mp3");
            return folder.exists();
        } else {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/MusicEditor/" + dir + "/" + fileName
                    + ".mp3";
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File secondaryStorage = new File(System.getenv("SECONDARY_STORAGE"));
                if (secondaryStorage.getFreeSpace() < 150000000) {
                    File folder = new File(path);
                    return folder.exists();
                } else {
                    return false;

                }
            } else {
                return false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Walks the running-service list from ActivityManager, passing Integer.MAX_VALUE so the list
     * is not cut short. It returns true at the first entry whose class name equals serviceClass's
     * name. From API 26, getRunningServices reports only the caller's own services, so on those
     * versions the check covers this app's services.
     */
    @SuppressLint("WrongConstant")
    private boolean isMyServiceRunning(@NonNull Class<?> serviceClass, @NonNull Context appContext) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a view pressed-state feedback. ACTION_DOWN applies a SRC_ATOP color filter to its
     * background and ACTION_UP clears it, each followed by invalidate so the change redraws.
     * Returning false leaves the event unconsumed, so the view's own click handling still runs. A
     * view with no background throws inside the try, which prints the error and leaves the view
     * untinted.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void buttonEffect(@NonNull View button) {
        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            v.getBackground().setColorFilter(0xe0f47521,
                                    PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        try {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Handles the recorder result for request code 1111 and ignores every other code. It resolves
     * the recording's file path from the returned URI and copies the file to
     * MusicEditor/Recordings under a name built from "AERecord" and the current time in
     * milliseconds. It deletes the recorder's copy when the sizes match, rescans the new file and
     * shows a toast. A null data Intent does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode == 1111) {

            if (data == null) {

            } else {

                try {
                    // Resolution through the content resolver comes first. A null path, an empty
                    // cursor or any other throw drops to the catch, which parses the URI text
                    // instead.
                    String recordedPath = getRealPathFromURI(this, data.getData());

                    File file = new File(recordedPath);

                    // The extension is everything after the last dot of the trimmed path. Example:
                    // /sdcard/rec/voice_7.amr gives "amr" and a target ending in
                    // MusicEditor/Recordings/AERecord<millis>.amr. With no dot, lastIndexOf gives
                    // -1, so the whole trimmed path becomes the extension.
                    String filePath = getFilePath("AERecord" + System.currentTimeMillis(), recordedPath.trim().substring(recordedPath.trim().lastIndexOf(".") + 1, recordedPath.trim().length()));

                    copyFile(file, new File(filePath));

                    // The recorder's own file is removed, from disk and from the audio MediaStore,
                    // only once the copy holds all of it, so the recording then lives only under
                    // MusicEditor/Recordings.
                    if (file.exists() && new File(filePath).length() == file.length()) {
                        testDeleteFile(recordedPath);
                    }

                    // The scan registers the copy in the media store, and its callback refreshes
                    // the shared track list.
                    scanMediaCard(filePath);
                    Toast.makeText(this, R.string.msg_after_record, Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                    try {
                        Uri uri = data.getData();
                        String uriParts[] = uri.toString().split("//");
                        String recordedPath = uriParts[1];

                        File file = new File(uriParts[1]);

                        String filePath = getFilePath("AERecord" + System.currentTimeMillis(), recordedPath.trim().substring(recordedPath.trim().lastIndexOf(".") + 1, recordedPath.trim().length()));

                        copyFile(file, new File(filePath));

                        // The same size guard as the first attempt, checked before the source is
                        // removed.
                        if (file.exists() && new File(filePath).length() == file.length()) {
                            testDeleteFile(recordedPath);
                        }

                        scanMediaCard(filePath);
                        Toast.makeText(this, R.string.msg_after_record, Toast.LENGTH_LONG).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Copies sourceFile to destFile with FileChannel.transferFrom from position 0 for
     * source.size() bytes, creating or truncating the destination. A missing source returns at
     * once without touching the destination. Any exception during the copy is swallowed, so
     * callers learn of a failure only by checking the destination, as onActivityResult does by
     * comparing lengths.
     */
    public void copyFile(@NonNull File sourceFile, @NonNull File destFile) {
        FileChannel source = null;
        FileChannel destination = null;

        try {
            if (!sourceFile.exists()) {
                return;
            }

            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }

        } catch (Exception e) {
        } finally {

            // Closing sits in finally, so it runs whether or not the transfer threw.
            if (source != null) {
                try {
                    source.close();
                    if (destination != null) {
                        destination.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Queries the given content URI for its DATA column and returns the first row's value.
     * MediaStore.Images.Media.DATA is the shared MediaColumns DATA column, so the same lookup
     * serves the recorder's audio URI. A null cursor, an empty result or a missing column throws
     * to the caller. The cursor is closed in finally whenever one was returned.
     */
    public String getRealPathFromURI(@NonNull Context context, @NonNull Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same volume choice as getpnpath, but in a MusicEditor/Recordings folder; returns
     * <folder>/<filename>.<extension>.
     */
    @NonNull
    private String getFilePath(String filename, String extension) {

        File folder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/MusicEditor/" + "Recordings");

            if (!folder.exists())
                folder.mkdirs();

        } else {

            if (System.getenv("SECONDARY_STORAGE") != null) {
                folder = new File(System
                        .getenv("SECONDARY_STORAGE") + "/MusicEditor/" + "Recordings");
                File secondaryStorage = new File(System
                        .getenv("SECONDARY_STORAGE"));

                // Uses the same 150,000,000-byte threshold as getpnpath, so recordings and the
                // album-art file fall back to primary storage under the same condition.
                if (secondaryStorage.getFreeSpace() < 150000000) {
                    folder = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/MusicEditor/" + "Recordings");
                    if (!folder.exists())
                        folder.mkdirs();
                } else {
                    if (!folder.exists()) {
                        if (!folder.mkdirs()) {

                            folder = new File(Environment
                                    .getExternalStorageDirectory().getAbsolutePath()
                                    + "/MusicEditor/" + "Recordings");
                            if (!folder.exists())
                                folder.mkdirs();
                        }
                    }
                }
            } else {
                folder = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/MusicEditor/" + "Recordings");

                if (!folder.exists())
                    folder.mkdirs();
            }

        }

        // Example: getFilePath("AERecord42", "3gp") on API 19+ returns
        // <primary>/MusicEditor/Recordings/AERecord42.3gp. The name is used as given, so a file
        // already at that path is truncated by the copy that follows.
        return folder.getAbsolutePath() + "/" + filename + "." + extension;

    }

    /**
     * Asks the media scanner to index one trimmed path using the static context. On completion it
     * reloads StaticVariableClass.origanal_data_main through Track.getItems, leaving no_of_song
     * and the folder list untouched, unlike load(). Exceptions from starting the scan are
     * swallowed.
     */
    public static void scanMediaCard(@NonNull String path) {

        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            StaticVariableClass.origanal_data_main = Track.getItems(context);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the file and ignores the result, then removes audio media-store rows whose DATA
     * equals the path exactly; a path written differently from the stored one removes no row. The
     * resolver comes from the static context.
     */
    public void testDeleteFile(@NonNull String path) {
        File del_file = new File(path);
        del_file.delete();
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Shows a non-cancelable storage-permission dialog with Cancel and OK buttons, and the Cancel
     * button appears whatever showCancle is. showCancle selects what OK does: true re-requests
     * WRITE_EXTERNAL_STORAGE, while false sets askedForStorageFromSetting and opens this app's
     * details page in system settings. A null title is left unset.
     */
    public void showAlertDialogStorage(Activity context, String title, CharSequence message,
                                       final boolean showCancle) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Title
        if (title != null)
            alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting Cancel Button
        alertDialog.setNeutralButton(this.getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Setting OK Button: ask again, or open the app settings
        alertDialog.setPositiveButton(this.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before either action so it does not stay up beneath the
                // permission prompt or the settings page.
                dialog.cancel();
                if (showCancle) {
                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE);
                } else {
                    askedForStorageFromSetting = true;
                    // The result from the settings page comes back to onActivityResult, which acts
                    // only on 1111. A grant made there is picked up in onResume when the user
                    // returns.
                    context.startActivityForResult(
                            new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)),
                            REQUEST_STORAGE);

                }
            }
        });

        // Showing Alert Message
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Trim tile: stores code 1, then either shows a loaded interstitial and leaves navigation to
     * onAdClosed, or opens AudioEdit_SelectActivity at once when ADMOB_FETCH_IDS is off or no ad
     * is ready. Both direct paths set list_onclik to "trim", clear mixing_flag and pass no "key"
     * extra.
     */
    class TrimClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            admob = 1;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                // show() returns right away; the screen changes only after the user closes the ad,
                // in onAdClosed's code-1 branch.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    AudioEdit_ListActivity.list_onclik = "trim";
                    mixing_flag = false;

                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_SelectActivity.class);

                    // Below API 23, or with both storage permissions granted, the Intent starts
                    // now. Otherwise the Intent is parked in permissionIntent. If never-ask-again
                    // has been recorded, the settings dialog appears; if not, the system prompt is
                    // requested and onRequestPermissionsResult starts the Intent on a grant.
                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this,
                                        getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {

                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }
                }
            } else {

                // Ads-off path, the same as the no-ad-ready path above.
                AudioEdit_ListActivity.list_onclik = "trim";
                mixing_flag = false;

                Intent next = new Intent(AudioEdit_MainActivity.this,
                        AudioEdit_SelectActivity.class);

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;

                            showAlertDialogStorage(AudioEdit_MainActivity.this,
                                    getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);
                        } else {

                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }

    /**
     * Merge tile: stores code 2 and opens AudioEdit_MergeActivity with key "merge", either
     * directly or after an interstitial, through the same permission steps as trim.
     */
    class MergeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            admob = 2;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                // A tap made before the first interstitial has loaded navigates now; once that ad
                // finishes loading, a later tap shows it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    AudioEdit_ListActivity.list_onclik = "merge";
                    mixing_flag = false;
                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_MergeActivity.class);
                    // list_onclik and the "key" extra both carry "merge", so the static field and
                    // the Intent agree.
                    next.putExtra("key", "merge");

                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {

                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    // permissionIntent is static and is overwritten by each tap
                                    // that needs a prompt. If two such taps happen before an
                                    // answer, the later tile's screen is the one started.
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }

                }

            } else {

                AudioEdit_ListActivity.list_onclik = "merge";
                mixing_flag = false;
                Intent next = new Intent(
                        AudioEdit_MainActivity.this,
                        AudioEdit_MergeActivity.class);
                next.putExtra("key", "merge");

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;

                            showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);
                        } else {

                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }

    /**
     * Convert tile: stores code 3 and opens AudioEdit_ListActivity in "convertformate" mode.
     * Unlike the other tile listeners, both direct paths sit in a try with an empty catch, so an
     * exception while navigating ends the tap with no message.
     */
    class ConvertFormatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            admob = 3;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    try {
                        mixing_flag = false;
                        Intent next = new Intent(
                                AudioEdit_MainActivity.this,
                                AudioEdit_ListActivity.class);
                        // Setting list_onclik after building the Intent changes nothing, since the
                        // Intent does not read it.
                        AudioEdit_ListActivity.list_onclik = "convertformate";
                        next.putExtra("key", "convertformate");

                        permissionflag = GetterSetterForPermissions.getInstance();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ||
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {

                                if (permissionflag.isNeverAskAgain()) {

                                    permissionIntent = next;

                                    showAlertDialogStorage(AudioEdit_MainActivity.this,
                                            getString(R.string.allow_permission),
                                            getString(R.string.storage_permission_required), false);
                                } else {

                                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED &&
                                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED) {

                                        startActivity(next);

                                    } else {
                                        permissionIntent = next;
                                        ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                , REQUEST_STORAGE);

                                    }
                                }
                            } else {
                                startActivity(next);
                            }
                        } else {
                            startActivity(next);
                        }

                    } catch (Exception e) {

                    }
                }

            } else {
                try {
                    mixing_flag = false;
                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_ListActivity.class);
                    AudioEdit_ListActivity.list_onclik = "convertformate";
                    next.putExtra("key", "convertformate");

                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this,
                                        getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {

                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Omit tile: stores code 7 and opens AudioEdit_ListActivity with key "omit", directly or after
     * an interstitial.
     */
    class OmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            admob = 7;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    AudioEdit_ListActivity.list_onclik = "omit";

                    mixing_flag = false;
                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_ListActivity.class);
                    // Both the static list_onclik and the extra carry "omit"; the permission steps
                    // that follow match the trim tile.
                    next.putExtra("key", "omit");

                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {

                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }
                }

            } else {

                AudioEdit_ListActivity.list_onclik = "omit";

                mixing_flag = false;
                Intent next = new Intent(
                        AudioEdit_MainActivity.this,
                        AudioEdit_ListActivity.class);
                next.putExtra("key", "omit");

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;

                            showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);
                        } else {

                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }

    /**
     * Split tile: stores code 8 and opens AudioEdit_ListActivity with key "split" through the same
     * permission steps.
     */
    class SplitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            admob = 8;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                if (mInterstitialAd.isLoaded()) {
                    // After show(), this tap does nothing more; onAdClosed's code-8 branch opens
                    // the split screen and requests the next interstitial.
                    mInterstitialAd.show();
                } else {

                    AudioEdit_ListActivity.list_onclik = "split";

                    mixing_flag = false;
                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_ListActivity.class);
                    next.putExtra("key", "split");

                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {

                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }
                }

            } else {

                AudioEdit_ListActivity.list_onclik = "split";

                mixing_flag = false;
                Intent next = new Intent(
                        AudioEdit_MainActivity.this,
                        AudioEdit_ListActivity.class);
                next.putExtra("key", "split");

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;

                            showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);
                        } else {

                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }

    /**
     * Metadata tile: stores code 5 and opens AudioEdit_ListActivity with key "metadata". The
     * gallery tile sets the same list_onclik value but opens AudioEdit_SwapMainActivity and skips
     * the permission check.
     */
    class MetadataClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            admob = 5;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    mixing_flag = false;

                    AudioEdit_ListActivity.list_onclik = "metadata";

                    Intent next = new Intent(
                            AudioEdit_MainActivity.this,
                            AudioEdit_ListActivity.class);
                    next.putExtra("key", "metadata");

                    // The singleton is stored in the field here so that onRequestPermissionsResult
                    // can update its never-ask-again flag after the prompt.
                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;
                                showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);
                            } else {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    // requestPermissions returns at once. The answer arrives later
                                    // in onRequestPermissionsResult, which starts the parked
                                    // Intent.
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }
                }

            } else {

                mixing_flag = false;

                AudioEdit_ListActivity.list_onclik = "metadata";

                Intent next = new Intent(
                        AudioEdit_MainActivity.this,
                        AudioEdit_ListActivity.class);
                next.putExtra("key", "metadata");

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;
                            showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);
                        } else {
                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }

    /**
     * Mixing tile: stores code 4 and opens AudioEdit_ListActivity with key "mixing". It is the
     * only tile listener that sets mixing_flag to true.
     */
    class MixingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            admob = 4;

            if (AudioEdit_Const.ADMOB_FETCH_IDS) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {

                    // mixing_flag becomes true before the permission steps, so it stays true even
                    // if the user cancels the dialog and the list screen never opens.
                    mixing_flag = true;
                    AudioEdit_ListActivity.list_onclik = "mixing";
                    Intent next = new Intent(AudioEdit_MainActivity.this,
                            AudioEdit_ListActivity.class);
                    next.putExtra("key", "mixing");

                    permissionflag = GetterSetterForPermissions.getInstance();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (permissionflag.isNeverAskAgain()) {

                                permissionIntent = next;

                                showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                        getString(R.string.storage_permission_required), false);

                            } else {
                                if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {

                                    startActivity(next);

                                } else {
                                    permissionIntent = next;
                                    ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_STORAGE);

                                }
                            }
                        } else {
                            startActivity(next);
                        }
                    } else {
                        startActivity(next);
                    }
                }

            } else {

                // Ads-off path, with the same flag, mode and permission steps as the no-ad-ready
                // path above.
                mixing_flag = true;
                AudioEdit_ListActivity.list_onclik = "mixing";
                Intent next = new Intent(AudioEdit_MainActivity.this,
                        AudioEdit_ListActivity.class);
                next.putExtra("key", "mixing");

                permissionflag = GetterSetterForPermissions.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                        if (permissionflag.isNeverAskAgain()) {

                            permissionIntent = next;

                            showAlertDialogStorage(AudioEdit_MainActivity.this, getString(R.string.allow_permission),
                                    getString(R.string.storage_permission_required), false);

                        } else {
                            if (ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AudioEdit_MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                startActivity(next);

                            } else {
                                permissionIntent = next;
                                ActivityCompat.requestPermissions(AudioEdit_MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                        , REQUEST_STORAGE);

                            }
                        }
                    } else {
                        startActivity(next);
                    }
                } else {
                    startActivity(next);
                }
            }
        }
    }


}
