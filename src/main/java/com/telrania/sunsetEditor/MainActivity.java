/*
 * Runs a launch screen with an animated start button, two rotating promo icons, a promo banner
 * list and a native ad, and offers an interstitial before opening the image picker. onCreate asks
 * for storage and camera permissions, wires views and adapters, then starts LoadServerContent,
 * whose three Parse lookups each find a stored JSON file and pass its URL to a Volley request.
 * Each request's listener fills one shared list: moreAppsList, banners or playStoreItems. Filling
 * playStoreItems starts a Handler loop that cycles icons into two image views, and a back press
 * shows an exit grid built from moreAppsList once it has entries. Dismissing the interstitial
 * reloads it and opens the picker, and onDestroy tears down the ads, task, loop and adapters.
 */
package com.telrania.sunsetEditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.sunsetEditor.POJO.BannerPOJO;
import com.telrania.sunsetEditor.POJO.PlayStorePOJO;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the slide animation's listener, so onAnimationEnd can restart
 * the slide after each run.
 */
public class MainActivity extends Activity implements Animation.AnimationListener {

    /**
     * Promo entries whose name equals this value, ignoring case, are drawn into machoImage; every
     * other entry goes to adImage.
     */
    private static final String MACHO = "Macho";

    ImageView startImage,machoImage,adImage, splashImage;

    Animation scaleAnimation,slideRightAnimation;
    TextView slideText;

    Handler handler;

    /**
     * Filled by makeJsonObjectRequestForPLStore. The rotation runnable and the two icon click
     * handlers read it through machoIndex and adIndex.
     */
    ArrayList<PlayStorePOJO> playStoreItems;
    /**
     * Cleared and refilled on each more-apps response. onBackPressed and RvExitAdapter both read
     * it, so its size decides whether the exit dialog appears.
     */
    ArrayList<AppSettings> moreAppsList;
    Dialog exitDialog;
    RvExitAdapter exitAdapter;
    RecyclerView exitRecycler;
    RecyclerView.LayoutManager exitLayoutManager;
    Button okButton, cancelButton;
    /**
     * Only appended to, by makeJsonObjectRequest, and rendered by RVBannerAdapter.
     */
    ArrayList<BannerPOJO> banners;
    RVBannerAdapter bannerAdapter;
    LinearLayoutManager bannerLayoutManager;
    RecyclerView bannerRecycler;
    LoadServerContent serverLoader;
    RelativeLayout nativeOuterView, nativeAdContainer;
    MoPubNative moPubNative;
    MoPubInterstitial interstitial;
    FrameLayout adFrame;

    /**
     * Passed with the permission request in onCreate to tag that request.
     */
    int permissionRequestCode = 1;
    String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,};

    /**
     * Returns true below API 23, or when context or the permission array is null, because runtime
     * grants are checked only from M on. Otherwise it returns false at the first ungranted entry.
     * For example, if CAMERA is denied, the result is false and onCreate requests all three
     * permissions again.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

// Used to load the 'native-lib' library on application startup.
 static {
        System.loadLibrary("native-lib");
    }

    int machoIndex;
    /**
     * Reports true only when a ConnectivityManager is present and the active network says it is
     * connected. No active network gives false.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isAvailable =false;
        if(manager!=null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo!=null && networkInfo.isConnected())
                isAvailable = true;
        }
        return isAvailable;
    }
    /**
     * Fetches the banner JSON and appends one BannerPOJO per entry in promoPackages.packages.
     * Entries without packageId, or carrying the app's own package id, are skipped. Each optional
     * key is copied only when present. imageNew and icon are prefixed with the top-level imageUrl,
     * so base "B" and imageNew "a.png" give "Ba.png".
     */
    private void makeJsonObjectRequest(String jsonUrl) {

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, jsonUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when imageUrl is missing. That aborts the
                    // whole parse before any banner is added and skips the adapter refresh.
                    String basePackageUrl =response.getString("imageUrl");

                    JSONObject bannerJsonObject= response.getJSONObject("promoPackages");
                    JSONArray bannerJSonArray= bannerJsonObject.getJSONArray("packages");

                    for (int i=0; i<bannerJSonArray.length(); i++){
                        BannerPOJO banner = new BannerPOJO();

                        JSONObject obj= bannerJSonArray.getJSONObject(i);

                        if (obj.has("packageId") && !(obj.getString("packageId").equals("com.telrania.sunsetEditor"))) {

                            if (obj.has("imageNew")) {
                                String newImageUrl = basePackageUrl + obj.getString("imageNew");
                                banner.setImageNew(newImageUrl);
                            }
                            if (obj.has("promoApp")) {
                                String promoApp = obj.getString("promoApp");
                                banner.setPromoApp(promoApp);
                            }
                            if (obj.has("refCode")) {
                                String refCode = obj.getString("refCode");
                                banner.setRefCode(refCode);
                            }
                            if (obj.has("icon")) {
                                String icon = basePackageUrl + obj.getString("icon");
                                banner.setIcon(icon);
                            }
                            if (obj.has("cta")) {
                                String cta = obj.getString("cta");
                                banner.setCta(cta);
                            }
                            if (obj.has("version")) {
                                String version = obj.getString("version");
                                banner.setVersion(version);
                            }
                            if (obj.has("packageDesc")) {
                                String packageDesc = obj.getString("packageDesc");
                                banner.setPackageDesc(packageDesc);
                            }
                            // Always true here, since the outer condition already required
                            // packageId.
                            if (obj.has("packageId")) {
                                String packageId = obj.getString("packageId");
                                banner.setPackageId(packageId);
                            }
                            if (obj.has("packageName")) {
                                String packageName = obj.getString("packageName");
                                banner.setPackageName(packageName);
                            }
                            if (obj.has("framesType")) {
                                String frameType = obj.getString("framesType");
                                banner.setFrameType(frameType);
                            }
                            banners.add(banner);


                        }
                    }

                    // Refreshes once after the loop. Volley delivers listener callbacks on the
                    // main thread, so touching the adapter here is allowed.
                    bannerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            // Failures are ignored, and banners keeps whatever it already held.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AutoEraserApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Next playStoreItems position the runnable will show. It wraps to 0 when it reaches
     * itemCount.
     */
    int currentIndex = 0;
    /**
     * Each tick loads the icon at currentIndex into machoImage or adImage and records that index
     * for the matching click handler. With items [A, Macho, B], the ticks go: A to adImage with
     * adIndex 0, Macho to machoImage with machoIndex 1, B to adImage with adIndex 2, then back to
     * A.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (playStoreItems.size() > 0) {
                if (playStoreItems.get(currentIndex).getName().equalsIgnoreCase(MACHO)) {

                    Picasso.with(MainActivity.this).load(playStoreItems.get(currentIndex).getIcon()).into(machoImage);
                    machoIndex = currentIndex;
                } else {

                    Picasso.with(MainActivity.this).load(playStoreItems.get(currentIndex).getIcon()).into(adImage);
                    adIndex = currentIndex;
                }

                currentIndex = currentIndex + 1;
                // Wrapping by equality works because itemCount is set to the list size just before
                // the loop starts.
                if (currentIndex == itemCount)
                    currentIndex = 0;

                // The runnable reposts itself every 3000 ms for as long as the list is non-empty,
                // until onDestroy removes it. An empty list ends the loop after the first tick.
                handler.postDelayed(mRunnable, 3000);
            }
        }
    };

    /**
     * itemCount is set from playStoreItems.size() after parsing. adIndex stays 0 until the
     * runnable shows a non-Macho entry.
     */
    int itemCount, adIndex = 0;

    /**
     * Fetches the promo icon JSON into playStoreItems. name, icon and appId are required in each
     * promoAds2 entry, so a missing key throws, ends the loop, keeps the earlier items and skips
     * starting the rotation. Each item stores the full store URL (appUrl plus appId) for a view
     * intent, and the bare appId for a launch intent.
     */
    private void makeJsonObjectRequestForPLStore(String jsonUrl) {

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, jsonUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String iconUrl = response.getString("iconUrl");
                    String appUrl = response.getString("appUrl");

                    JSONArray playStoreJSonArray = response.getJSONArray("promoAds2");

                    for (int i=0; i<playStoreJSonArray.length(); i++) {
                        PlayStorePOJO playStoreItem = new PlayStorePOJO();
                        JSONObject playStoreJsonObject= playStoreJSonArray.getJSONObject(i);

                        String name = playStoreJsonObject.getString("name");
                        String icon = playStoreJsonObject.getString("icon");
                        String appId = playStoreJsonObject.getString("appId");

                        playStoreItem.setName(name);
                        playStoreItem.setIcon(iconUrl + icon);
                        playStoreItem.setAppId(appUrl + appId);
                        playStoreItem.setPackageAp(appId);
                        playStoreItems.add(playStoreItem);

                    }

                    // Starts the icon rotation only after the list is filled. Each response that
                    // reaches here calls useHandler again.
                    itemCount = playStoreItems.size();
                    useHandler();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AutoEraserApplication.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Fetches the more-apps JSON from promoAds into moreAppsList, skipping the entry whose appId
     * is the app's own package.
     */
    private void makeJsonObjectRequestMoreApps(String jsonUrl) {

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, jsonUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Clearing first makes a repeated response replace the list instead of growing
                    // it.
                    if (moreAppsList.size() > 0)
                        moreAppsList.clear();


                    String iconUrl = response.getString("iconUrl");
                    String appUrl = response.getString("appUrl");
                    JSONArray jsonArray = response.getJSONArray("promoAds");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppSettings showApps = new AppSettings();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String name = jsonObject.getString("name");
                        String icon = jsonObject.getString("icon");
                        String appId = jsonObject.getString("appId");

                        // Only entries that pass this check are added, so the exit grid never
                        // lists the app itself.
                        if (!appId.equals("com.telrania.sunsetEditor")) {
                            showApps.setAppName(name);
                            showApps.setAppIconImage(iconUrl + icon);
                            showApps.setAppId(appUrl + appId);
                            moreAppsList.add(showApps);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        AutoEraserApplication.getInstance().addToRequestQueue(jsonReq);
    }


    /**
     * Queries the Parse class AppXML for the first row matching this refCode, fetching only
     * jsonFile and jsonChangeTag. On success it takes the stored file's URL and fetches it if the
     * network is up. A query error leaves banners untouched.
     */
    public void loadBanners() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 539);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        try {
                            // A missing row or jsonFile field throws here and is caught below, so
                            // no request is made.
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");

                            if (isNetworkAvailable()) {

                                makeJsonObjectRequest(parseFile.getUrl());
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }

                }
            });
        }catch (Exception e){
            // This catch covers only building and starting the query. Callback failures arrive
            // through e or e1 instead.
            Toast.makeText(this, "No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same lookup pattern as loadBanners, but it selects the row for the promo icon JSON and
     * passes the file URL to makeJsonObjectRequestForPLStore.
     */
    public void loadPlayStoreItem() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 599);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");

                            if (isNetworkAvailable()) {

                                makeJsonObjectRequestForPLStore(parseFile.getUrl());
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }

                }
            });
        }catch (Exception e) {
            Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup pattern as loadBanners, for the row whose file feeds
     * makeJsonObjectRequestMoreApps and so the exit dialog.
     */
    public void moreApps() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 535);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {

                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");

                            if (isNetworkAvailable()) {

                                makeJsonObjectRequestMoreApps(parseFile.getUrl());
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();

                        }
                    }

                }
            });
        }catch (Exception e) {
            Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested before the layout loads. The screen keeps building while the
        // system prompt is open.
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
        setContentView(R.layout.activity_main);
        startImage= findViewById(R.id.ivStart);
        machoImage= findViewById(R.id.ivMachoLocal);
        adImage = findViewById(R.id.ivAd);
        adFrame = findViewById(R.id.flAd);
        splashImage = findViewById(R.id.ivSplashScreen);

        slideText = findViewById(R.id.slide_right);

        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale);
        slideRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_right);
        // One scaleAnimation object is shared by the three image views.
        startImage.startAnimation(scaleAnimation);
        machoImage.startAnimation(scaleAnimation);
        adImage.startAnimation(scaleAnimation);
        // The listener is attached before the first start, so the first run's end already triggers
        // the 5000 ms restart.
        slideRightAnimation.setAnimationListener(this);
        slideText.startAnimation(slideRightAnimation);

        // The lists are created before serverLoader runs, because the network callbacks add to
        // them.
        playStoreItems = new ArrayList<>();

        banners = new ArrayList<>();
        bannerRecycler = findViewById(R.id.rvBanner);
        bannerAdapter = new RVBannerAdapter();
        bannerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bannerRecycler.setLayoutManager(bannerLayoutManager);
        bannerRecycler.setAdapter(bannerAdapter);

        moreAppsList = new ArrayList<>();
        exitDialog=new Dialog(this);

        // Created before showMoPubInterstitialAd, which sets its listener and calls load on it.
        interstitial = new MoPubInterstitial(this,getResources().getString(R.string.mopub_interstitial));
        serverLoader = new LoadServerContent();
        serverLoader.execute();

        nativeMoPub();
        showMoPubInterstitialAd();

        if (!isNetworkAvailable())
            Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();

        // If an interstitial is ready it is shown, and the picker opens later from
        // onInterstitialDismissed. Otherwise the picker opens at once.
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitial.isReady())
                    interstitial.show();
                else
                    startActivity(new Intent(MainActivity.this, ImageSelectActivity.class));
            }
        });


        // Needs a network and a non-empty playStoreItems. Uses the last index drawn into
        // machoImage, which is 0 if none was drawn yet. It launches the installed app by bare
        // package id, or opens the store URL when there is no launch intent.
        machoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable() && playStoreItems.size() > 0) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(playStoreItems.get(machoIndex).getPackageAp());

                    if (launchIntent != null)
                        startActivity(launchIntent);
                    else if (isNetworkAvailable()){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(playStoreItems.get(machoIndex).getAppId())));
                    } else
                        Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
            }
        });


        // Same flow as the machoImage handler, but it uses adIndex, the last entry drawn into
        // adImage.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable() && playStoreItems.size() > 0) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(playStoreItems.get(adIndex).getPackageAp());

                    if (launchIntent != null)
                        startActivity(launchIntent);
                    else if (isNetworkAvailable()){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(playStoreItems.get(adIndex).getAppId())));
                    } else
                        Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * doInBackground only starts the three Parse queries. Each uses getFirstInBackground, so
     * results arrive through callbacks after this task has returned.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadServerContent extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            moreApps();
            loadBanners();
            loadPlayStoreItem();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each release is null-checked, since onDestroy can run before a field is assigned.
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (serverLoader != null) {
            // cancel(true) is skipped when the task is already cancelled.
            if (!serverLoader.isCancelled())
                serverLoader.cancel(true);
        }
        if (moPubNative != null) {
            moPubNative.destroy();
        }
        // The promo icon rotation stops with the screen.
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        // Clearing the adapters lets the recyclers drop the adapter and list references held by
        // this activity.
        if (bannerRecycler != null) {
            bannerRecycler.setAdapter(null);
        }
        if (exitRecycler != null) {
            exitRecycler.setAdapter(null);
        }
    }

    /**
     * Shows the exit grid only when the network is up and moreAppsList has entries. Otherwise back
     * behaves normally. The dialog's content, buttons and adapter are rebuilt on each press.
     */
    @Override
    public void onBackPressed() {


        if (isNetworkAvailable()  && moreAppsList.size() > 0) {
            exitDialog.setContentView(R.layout.custom_exit);
            // Not cancelable, so only the two buttons close the dialog.
            exitDialog.setCancelable(false);
            exitRecycler = exitDialog.findViewById(R.id.rvExit);
            cancelButton = exitDialog.findViewById(R.id.bt_cancel);
            okButton = exitDialog.findViewById(R.id.bt_ok);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing before finish lets the dialog close while its window is still
                    // attached.
                    exitDialog.dismiss();
                    MainActivity.this.finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            exitAdapter = new RvExitAdapter();
            // The grid has three columns.
            exitLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            exitRecycler.setAdapter(exitAdapter);
            exitRecycler.setLayoutManager(exitLayoutManager);
            exitAdapter.notifyDataSetChanged();
            exitDialog.show();

        }

        else
            super.onBackPressed();

    }

    /**
     * Creates the native ad loader, registers three renderers that share one ViewBinder over
     * native_admopub, then requests the ad with fixed location, keywords and wanted assets. On
     * load it inflates the ad layout, renders and prepares the ad in the outer view, clears the
     * splash image and resizes the ad frame. On failure it does nothing, so the splash stays.
     */
    public void nativeMoPub() {
        MoPubNative.MoPubNativeNetworkListener listener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {

                nativeAdContainer = findViewById(R.id.native_ad_container);
                RelativeLayout adView = (RelativeLayout) getLayoutInflater().inflate(R.layout.native_admopub, nativeAdContainer, false);
                nativeAdContainer.addView(adView);
                nativeOuterView = findViewById(R.id.native_outer_view);
                nativeOuterView.setBackgroundColor(Color.YELLOW);
                // createAdView, renderAdView and prepare run in this order on the views just
                // found. prepare uses the same outer view that was rendered into.
                nativeAd.createAdView(MainActivity.this, nativeAdContainer);
                nativeAd.renderAdView(nativeOuterView);
                nativeAd.prepare(nativeOuterView);
                splashImage.setImageBitmap(null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The frame is set to full width, with a height that follows its content once the
                // ad is shown.
                adFrame.setLayoutParams(param);
            }


            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
            }
        };
        moPubNative = new MoPubNative(this, this.getString(R.string.mopub_native_main), listener);


        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_admopub)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(adRenderer);

        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(facebookAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);


        //Location
        Location location = new Location("example_location");
        location.setLatitude(22.0);
        location.setLongitude(84.0);
        location.setAccuracy(100.0f);

        //Target Info
        EnumSet<RequestParameters.NativeAdAsset> assetsNative = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        // The keyword string is fixed and sent with each request.
        RequestParameters requestParametersNative = new RequestParameters.Builder()
                .keywords("gender:m,age:27")
                .location(location)
                .desiredAssets(assetsNative)
                .build();

        moPubNative.makeRequest(requestParametersNative);
    }

    /**
     * Item count follows moreAppsList. The click handler reads the position at click time through
     * getAdapterPosition, so a recycled holder opens the right entry.
     */
    public class RvExitAdapter extends RecyclerView.Adapter<RvExitAdapter.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View exitView = getLayoutInflater().inflate(R.layout.exit_grid, parent, false);

            ViewHolder exitHolder = new ViewHolder(exitView);

            return exitHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            // The guard avoids reading an empty list when a bind arrives after moreAppsList was
            // cleared.
            if (moreAppsList.size() > 0) {
                holder.exitLabel.setText(moreAppsList.get(position).getAppName());
                Picasso.with(MainActivity.this).load(moreAppsList.get(position).getAppIconImage()).into(holder.exitIcon);

                holder.exitLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsList.get(holder.getAdapterPosition()).getAppId()));
                        startActivity(intent);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return moreAppsList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView exitIcon;
            TextView exitLabel;
            LinearLayout exitLayout;

            ViewHolder(View itemView) {
                super(itemView);

                exitIcon = itemView.findViewById(R.id.iv_exit);
                exitLabel = itemView.findViewById(R.id.tv_exit);
                exitLayout = itemView.findViewById(R.id.ll_exit);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * After each slide run ends, it waits 5000 ms and starts the slide again, so the text keeps
     * sliding. Each end creates a new Handler for that one post.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Handler moveHandler = new Handler();
        moveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideText.startAnimation(slideRightAnimation);
            }
        }, 5000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Renders banners with a description, icon and banner image. Taps on the row or the CTA button
     * open the package's store page only when promoApp is "1". Other values do nothing.
     */
    public class RVBannerAdapter extends RecyclerView.Adapter<RVBannerAdapter.ViewHolder>{


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View bannerView = getLayoutInflater().inflate(R.layout.ad_banner_layout, parent, false);

            ViewHolder viewHolder = new ViewHolder(bannerView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            // Binding reads through getAdapterPosition rather than position. Both point to the
            // same entry during a normal bind.
            if (banners.size() > 0){
                holder.description.setText(banners.get(holder.getAdapterPosition()).getPackageDesc());
                Picasso.with(MainActivity.this).load(banners.get(holder.getAdapterPosition()).getIcon()).into(holder.icon);
                Picasso.with(MainActivity.this).load(banners.get(holder.getAdapterPosition()).getImageNew()).into(holder.bannerIcon);

                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Putting the literal first makes a null promoApp compare as false instead
                        // of throwing.
                        if ("1".equals(banners.get(holder.getAdapterPosition()).getPromoApp())){

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + banners.get(holder.getAdapterPosition()).
                                            getPackageId() +"&hl=en")));
                        }
                    }
                });

                holder.ctaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(banners.get(holder.getAdapterPosition()).getPromoApp())){

                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + banners.get(holder.getAdapterPosition()).
                                            getPackageId() +"&hl=en")));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            LinearLayout layout;
            ImageView bannerIcon;
            ImageView icon;
            TextView description;
            Button ctaButton;

            ViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.banner_layout);
                bannerIcon = itemView.findViewById(R.id.banner_icon_image_view);
                icon = itemView.findViewById(R.id.icon);
                description = itemView.findViewById(R.id.packageDesc);
                ctaButton = itemView.findViewById(R.id.cta);
            }
        }
    }

    /**
     * Creates a Handler on the calling thread, which here is Volley's main-thread callback, and
     * posts the runnable with no delay so the first icon appears at once.
     */
    public void useHandler(){
        handler = new Handler();
        handler.postDelayed(mRunnable, 0);
    }

    /**
     * Sets the interstitial listener before the first load. Only dismissal does anything: it loads
     * the next ad and opens the picker.
     */
    public void showMoPubInterstitialAd() {
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Reloading here means the next start tap can find a ready ad.
                MainActivity.this.interstitial.load();
                startActivity(new Intent(MainActivity.this,ImageSelectActivity.class));
            }
        });

        interstitial.load();
    }
}
