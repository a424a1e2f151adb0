/*
 * Hosts the recorder's tabbed main screen together with banner and interstitial ads and in-app
 * billing for VIP status. onCreate sets up the toolbar, calls setupViewPager, which either
 * installs the tab pager or requests the permissions in Constants.perms, and then starts ads and
 * billing. When billing initializes, ownership of the remove-ads product sets VIP status through
 * AppUtils and hides or shows the banner. On launches whose count is a multiple of three, for a
 * non-VIP user who already holds the permissions, a loading dialog covers the hidden content for
 * four seconds while an interstitial loads, after which the ad is shown if ready. App ID, keys and
 * product ID come from the native methods.
 */
package com.ixvivel.voicerecoder.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ixvivel.voicerecoder.R;
import com.ixvivel.voicerecoder.fragments.PagerAdapter;
import com.ixvivel.voicerecoder.services.CloseNotificationService;
import com.ixvivel.voicerecoder.utils.AppUtils;
import com.ixvivel.voicerecoder.utils.Constants;
import com.ixvivel.voicerecoder.utils.LogUtils;
import com.ixvivel.voicerecoder.utils.SettingsManager;
import com.ixvivel.voicerecoder.view.LoadingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "ActivityMain";

    // Constant
    public static final String RECORDING_ACTION = "recording_action";

    // Declaration view
    private TextView toolbar_title;
    private ImageButton open_setting;
    /**
     * Root content; kept invisible while the interstitial wait runs and made visible again
     * afterwards.
     */
    private RelativeLayout main;

    private FragmentPagerAdapter adapterViewPager;

    private NotificationManager manager;

    // Declaration in app billing processor
    // VIP User Define
    public static BillingProcessor billingProcessor;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Init view
        main = findViewById(R.id.main);

        // Content is hidden only when permissions are already held; without them the interstitial
        // branch below cannot run and its else branch makes the content visible again.
        if(hasReadAndWritePermissions()){
            main.setVisibility(View.INVISIBLE);
        }

        // Show toolbar for controlling.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (getSupportActionBar() != null) {
            // The action bar's own title is hidden because toolbar_title shows the app name
            // instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        open_setting = findViewById(R.id.action_open_setting);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.app_name);

        // Also annotated with AfterPermissionGranted, so it runs again once permission code
        // PERM_REQUEST_CODE is granted.
        setupViewPager();

        // Init Ads
        LogUtils.d(TAG, "Ads AppID = " + getAppID());
        // Ads are initialized with the native app ID before the banner request is made.
        MobileAds.initialize(this, getAppID());
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Init In app Billing
        LogUtils.d(TAG, "getLicenseKey = " + getLicenseKey());

        // Initial open setting activity
        open_setting.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));
        // Removing the task then cancels the recording notification.
        startService(new Intent(this, CloseNotificationService.class));
        LogUtils.d(TAG,"OnCreate");


        // Initial VIP Member Billing Handler
        billingProcessor = new BillingProcessor(this, getLicenseKey(), getMerchantID(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                LogUtils.d(TAG,"onProductPurchased");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                LogUtils.d(TAG,"onPurchaseHistoryRestored");

                for(String sku : billingProcessor.listOwnedProducts())
                    LogUtils.d(TAG,"Owned Managed Product: " + sku);
                for(String sku : billingProcessor.listOwnedSubscriptions())
                    LogUtils.d(TAG,"Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                LogUtils.d(TAG,"onBillingError");
            }

            @Override
            public void onBillingInitialized() {
                LogUtils.d(TAG,"onBillingInitialized");

                // Owned purchases are loaded before the check below reads transaction details.
                billingProcessor.loadOwnedPurchasesFromGoogle();

                // When no listing is found for the product, VIP status and banner visibility are
                // left unchanged.
                if(billingProcessor.getPurchaseListingDetails(getRemoveAdsProductID()) != null) {
                    // Only a purchase in state PurchasedSuccessfully counts; a missing transaction
                    // or any other state clears VIP status and shows the banner.
                    if(billingProcessor.getPurchaseTransactionDetails(getRemoveAdsProductID()) != null &&
                            billingProcessor.getPurchaseTransactionDetails(getRemoveAdsProductID()).purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully){

                        LogUtils.d(TAG,"IS VIP MEMBER ");

                        AppUtils.setVIPMember(true);
                        mAdView.setVisibility(View.GONE);
                    }else {
                        AppUtils.setVIPMember(false);
                        mAdView.setVisibility(View.VISIBLE);

                        LogUtils.d(TAG,"IS NOT VIP MEMBER ");
                    }
                }
            }
        });

        // Full screen app ads
        SettingsManager.setNumberOfOpen(this);
        // The open count is updated just above, before it is read; the ad path runs only when it
        // is a multiple of 3, the user is not VIP and permissions are held.
        if(SettingsManager.getNumberOfOpen(this) % 3 == 0 && !AppUtils.getVIPStatus() && hasReadAndWritePermissions()) {
            LogUtils.d(TAG,"has read & write permissions");

            FragmentManager fm = getSupportFragmentManager();
            loadingDialog = LoadingDialog.newInstance();
            // The dialog is shown before the ad begins loading, and showLoadingDialog waits while
            // it covers the screen.
            loadingDialog.show(fm,"loading");
            initFullScreenAds();

            showLoadingDialog();
        }else {
            LogUtils.d(TAG,"do not has read & write permissions");
            if(main != null) {
                main.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the interstitial and starts its first load; whenever a shown ad is closed, the
     * listener starts another load.
     */
    private void initFullScreenAds(){
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd.loadAd(adRequest);
            }
        });

    }

    private void showLoadingDialog(){

        new Handler().postDelayed(() -> {
            // After the 4000 ms wait the ad is shown only if it has finished loading; otherwise
            // the wait simply ends without an ad.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

            // getDialog is null once the user has cancelled the dialog, and the state may be saved
            // already when the user has left the app.
            if(loadingDialog != null && loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing()) {
                loadingDialog.dismissAllowingStateLoss();
            }

            // Content becomes visible 200 ms after the dialog is dismissed.
            new Handler().postDelayed(() -> main.setVisibility(View.VISIBLE), 200);

     }, 4000);

    }

    // Permission check
    private boolean hasReadAndWritePermissions(){
        // True only when every permission in Constants.perms is granted.
        return EasyPermissions.hasPermissions(this, Constants.perms);
    }

    @AfterPermissionGranted(Constants.PERM_REQUEST_CODE)
    private void setupViewPager(){
        // Can run again after the grant, so the pager and the recorder folder are set up only once
        // permissions are held.
        if(hasReadAndWritePermissions()) {
            ViewPager vpPager = findViewById(R.id.vpPager);
            adapterViewPager = new PagerAdapter(getSupportFragmentManager(), this);
            vpPager.setAdapter(adapterViewPager);
            TabLayout tabLayout = findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(vpPager);
            AppUtils.createVoiceRecorderFolder();
        }else{
            // The code must match the AfterPermissionGranted value and the code checked in
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permissions_rationale),
                    Constants.PERM_REQUEST_CODE,
                    Constants.perms);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.PERM_REQUEST_CODE) {
            // Only the first grant result is checked; when it is granted, setupViewPager installs
            // the pager. Other request codes go to the superclass.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupViewPager();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this activity and its
        // billing processor stay alive.
        moveTaskToBack(true);
    }

    static {
        // Runs when the class is first loaded, so the native getters below have their library
        // before any call.
        System.loadLibrary("native-lib");
    }

    public static native String getMerchantID();
    public static native String getAppID();
    public static native String getLicenseKey();
    public static native String getRemoveAdsProductID();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Purchase-flow results go to the billing processor first; only results it does not handle
        // reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG,"onDestroy()");
        // The null check covers the case where onCreate never created the processor.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }
}
