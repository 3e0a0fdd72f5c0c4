/*
 * Runs the launch screen. On first run it shows the guide screen, and when that returns it records
 * it as shown; on later runs it applies the stored image and push settings. It then builds a
 * 30-second countdown on the skip button, asks the server for an ad, and falls back to the ad
 * cached from the last good response. The shared flag adLoading decides when the countdown ends:
 * while it is true the fifth tick resets the count, and the reset handler opens MainActivity.
 * startCountDown must run before requestAd, because the request callbacks call start on the
 * countdown.
 */
package com.talviren.clouddocumentary.start;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.main.MainActivity;
import com.talviren.clouddocumentary.utils.CountDownUtils;
import com.talviren.httplib.HttpHelper;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.cache.CacheDto;
import com.talviren.httplib.cache.CacheKey;
import com.talviren.httplib.http.listener.HttpResultListener;
import com.talviren.httplib.http.response.user.AdResponse;
import com.talviren.httplib.manager.CacheManager;
import com.talviren.util.ActivityCollector;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start)
public class StartActivity extends AppCompatActivity {

    @ViewInject(R.id.image_ad)
    ImageView adImage;
    @ViewInject(R.id.text_skip)
    TextView skipButton;


    /**
     * Set by showAd from the last ad shown. adUrl is opened when the ad image is tapped, and an
     * empty adImageUrl after the request tells onFinished to try the cache.
     */
    String adUrl;
    String adImageUrl;

    CountDownUtils countDown;
    /**
     * True while the ad request or image load is in progress. The tick handler ends the count at 5
     * seconds only while this is set, so a slow or missing ad does not hold the screen for the
     * full 30.
     */
    boolean adLoading;

    /**
     * Stores the ad's image and link URLs and starts loading the image into adImage. Returns true
     * only when there is an image URL, which callers use to decide whether to cache the response
     * or fall back to the cache.
     */
    private boolean showAd(AdResponse adResponse) {
        boolean ret = false;

        adImageUrl = adResponse.getAdInfo().getImg();
        adUrl = adResponse.getAdInfo().getUrl();
        if (adImageUrl != null && !adImageUrl.isEmpty()) {
            ImageHelper.getInstance().displayImage(adImage, 0, adImageUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.e("TAGI", "onLoadingStarted 5 go");
                    // Until the image arrives, the count is limited to five ticks, as it is during
                    // the request.
                    adLoading = true;
                    countDown.start();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.e("TAGI", "onLoadingComplete 30 go");
                    // Once the image has loaded, the flag is cleared so ticks past 5 no longer
                    // reset. The skip button, hidden in onCreate, is shown here for the first
                    // time.
                    adLoading = false;
                    skipButton.setVisibility(View.VISIBLE);
                    countDown.start();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });

            ret = true;
        }

        return ret;
    }

    /**
     * Builds the countdown once and does not start it. requestAd and showAd call start, so this
     * must run first or those calls hit a null field.
     */
    private void startCountDown() {
        if (countDown == null) {
            countDown = new CountDownUtils(this, skipButton)
                    .setTotalSeconds(30)
                    .setIdleText("跳过")
                    .setUnit("s 跳过")
                    .setKeepEnabled(true)
                    .setListener(new CountDownUtils.OnCountDownListener() {
                        @Override
                        public void onStart() {
                            Log.e("TAG", "onStart");
                        }

                        @Override
                        public void onTick(int emitted) {
                            Log.e("TAG", "onProgress " + emitted);
                            // Example: the request is still pending at tick 5, so reset is called,
                            // which fires onReset and leaves for MainActivity. If the image had
                            // loaded at tick 3, adLoading would be false and the ticks would go
                            // on.
                            if (adLoading && emitted >= 5) {
                                Log.e("TAG", "onProgress ---> " + emitted + " stop");
                                countDown.reset();
                            }
                        }

                        // Every way the countdown ends through reset, including the five-tick
                        // cutoff, goes to the main screen and closes this one.
                        @Override
                        public void onReset() {
                            Log.e("TAG", "onStop");
                            startActivity(new Intent(StartActivity.this, MainActivity.class));
                            finish();
                        }
                    });
        }
    }

    private void requestAd() {
        HttpHelper.getUserParams().getAd(new HttpResultListener<AdResponse>(this) {
            @Override
            public void onResultSuccess(String json, AdResponse adResponse) {
                // Only responses that carry an image URL replace the cached ad.
                if (showAd(adResponse)) {
                    CacheManager.getInstance(StartActivity.this).putCache(json, CacheKey.START);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                Log.e("TAGH", "onStarted 5 go");
                adLoading = true;
                countDown.start();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                Log.e("TAGH", "onFinished");
                // When no ad image came from the network, the cached ad is tried. If it has no
                // image either, the count is started again with the five-tick cutoff so the screen
                // still moves on. The cache is not read when a network ad was shown.
                if ((adImageUrl == null || adImageUrl.isEmpty()) && !loadCachedAd()) {
                    Log.e("TAGH", "onFinished 5 go");
                    adLoading = true;
                    countDown.start();
                }
            }
        });
    }

    /**
     * Parses the JSON saved under CacheKey.START back into an AdResponse and shows it. Returns
     * false when nothing is cached or the cached ad has no image.
     */
    final boolean loadCachedAd() {
        boolean ret = false;
        CacheDto cacheDto = CacheManager.getInstance(StartActivity.this).getCache(CacheKey.START);
        if (cacheDto != null) {
            AdResponse adResponse = JSONObject.parseObject(cacheDto.getValue(), AdResponse.class);
            ret = showAd(adResponse);
        }

        return ret;
    }

    /**
     * First-run defaults turn both Wi-Fi image loading and push messages on, and the image
     * helper's offline flag is set to match. Push itself is not switched here.
     */
    private void saveDefaultSettings() {
        SharedPreferences sp = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isWifiLoad", true).apply();
        ImageHelper.getInstance().setOffline(true);
        sp.edit().putBoolean("isPushMessage", true).apply();
    }

    /**
     * Applies the stored settings on later runs. A missing key reads as false, which turns both
     * image offline mode and push off.
     */
    private void applyPushSettings() {
        SharedPreferences sp = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        ImageHelper.getInstance().setOffline(sp.getBoolean("isWifiLoad", false));
        if (sp.getBoolean("isPushMessage", false)) {
            PushManager.getInstance().turnOnPush(this);
        } else {
            PushManager.getInstance().turnOffPush(this);
        }
    }

    @Event({R.id.text_skip, R.id.image_ad})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_ad:
                // The tap does nothing until an ad with a link has been shown. If no app can
                // handle the URL, the exception is logged rather than crashing.
                if (adUrl != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData( Uri.parse(adUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.text_skip:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }

    }


    /**
     * Stays true until markSplashShown writes false, so a fresh install shows the guide screen.
     */
    private boolean shouldShowSplash() {
        SharedPreferences sp = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        return sp.getBoolean("isSplash", true);
    }

    private void markSplashShown() {
        SharedPreferences sp = getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isSplash", false).apply();
        // Stores the installed version code next to the flag.
        sp.edit().putInt("versionCode", getVersionCode()).apply();
    }

    /**
     * Falls back to 1 if the package lookup fails.
     */
    private int getVersionCode() {
        int versionCode = 1;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        markSplashShown();
        startCountDown();
        requestAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ActivityCollector.addActivity(this);
        skipButton.setVisibility(View.GONE);
        //判断是否需要展示引导页
        if (shouldShowSplash()) {
            saveDefaultSettings();
            // Request code 0 is not checked in onActivityResult.
            startActivityForResult(new Intent(this, SplashActivity.class), 0);
        } else {
            applyPushSettings();
            startCountDown();
            requestAd();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("TAGI", "onDestroy");
        // countDown is still null if the activity closes while the guide screen is open.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }
}
