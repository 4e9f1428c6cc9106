/*
 * Runs the share screen shown after editing. Its buttons save the static sharebitmap as
 * Overlays/image.jpg under external storage and send that file to Facebook, to Instagram or to a
 * system chooser, and another button opens a store page. On creation it shows a rating dialog
 * until one of that dialog's buttons stores a nonzero "count" preference. When a connection is up
 * at creation, it also loads a MoPub native ad and a list of promoted-app banners. The banners
 * come from a Parse query that yields a JSON file URL, which Volley fetches and parses into the
 * list RVBannerAdapter shows. While the screen is visible, a Timer shakes the Play Store icon
 * every two seconds.
 */
package com.telrania.sunsetEditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields hold state that several callbacks share. The Volley response fills banners
 * and RVBannerAdapter reads it. saveImage sets savedImageFile, and each share intent reads it
 * right after.
 */
public class FinalActivity extends Activity {
    /**
     * Every share action reads this bitmap. If it is null, saveImage fails and nothing is shared.
     */
    public static Bitmap sharebitmap;
    RVBannerAdapter bannerAdapter;
    /**
     * Filled only by makeJsonObjectRequest. The adapter's item count is this list's size, so the
     * list shows no rows until a response is parsed.
     */
    ArrayList<BannerPOJO> banners;
    RecyclerView bannerList;
    /**
     * Created once in onCreate. An AsyncTask can be executed only once, so it starts at most once
     * here, and onDestroy cancels it.
     */
    JsonClass jsonTask;
    LinearLayoutManager layoutManager;
    MoPubNative moPubNative;
    /**
     * Read from the "count" preference, with a default of 0. Zero means neither rating-dialog
     * button has been pressed yet.
     */
    int launchCount;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Dialog ratingDialog;
    Animation shakeAnimation;
    RelativeLayout adContainer;
    LinearLayout facebookButton;
    LinearLayout instagramButton;
    LinearLayout shareButton;
    LinearLayout moreButton;
    Button ratingButton;
    Button suggestionsButton;
    ImageView playStoreIcon;
    RelativeLayout nativeAdView;
    String imagePath;
    /**
     * Set by saveImage to the file it writes. The Facebook, Instagram and generic shares build
     * their EXTRA_STREAM URI from it.
     */
    File savedImageFile;
    /**
     * A cancelled Timer cannot schedule tasks again, so onResume makes a new one each time and
     * onPause cancels it.
     */
    Timer timer;
    TextView savedToGalleryText;
    LayoutInflater inflater;
    /**
     * Sent as EXTRA_SUBJECT by the Facebook and Instagram shares and as sms_body by the generic
     * share.
     */
    String shareText = "/NamePics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, because requesting a window feature after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final);
        banners = new ArrayList<>();
        this.jsonTask = new JsonClass();

        bannerList = findViewById(R.id.rv_banner);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to all its rows. Nested scrolling is also turned
        // off below, so the surrounding layout scrolls the banners with the rest of the page.
        if (layoutManager.isAutoMeasureEnabled() == false) {
            layoutManager.setAutoMeasureEnabled(true);
        }
        bannerAdapter = new RVBannerAdapter();
        bannerList.setLayoutManager(layoutManager);
        bannerList.setAdapter(bannerAdapter);
        bannerList.setNestedScrollingEnabled(false);

        facebookButton = findViewById(R.id.llFacebook);
        instagramButton = findViewById(R.id.llInstagram);
        shareButton = findViewById(R.id.llShare);
        moreButton = findViewById(R.id.llMore);
        savedToGalleryText = findViewById(R.id.tvSavedToGallery);
        adContainer = findViewById(R.id.adLayout2);
        inflater = LayoutInflater.from(this);
        playStoreIcon = findViewById(R.id.playstore);

        /*Initializing Rating Dialog*/
        ratingDialog = new Dialog(this);
        // The dialog cannot be cancelled, so back presses and outside taps leave it open. Only its
        // two buttons dismiss it, and both store the answer first.
        ratingDialog.setContentView(R.layout.rating_dialog);
        ratingDialog.setCancelable(false);
        suggestionsButton = ratingDialog.findViewById(R.id.btSuggestions);
        ratingButton = ratingDialog.findViewById(R.id.btRating);
        // getPreferences returns a preferences file private to this activity, so "count" is kept
        // apart from other screens.
        preferences = getPreferences(Context.MODE_PRIVATE);
        launchCount = preferences.getInt("count", 0);
        // The dialog is shown on each creation until a button stores 1. Any nonzero count keeps it
        // hidden from then on.
        if (launchCount == 0) {
            ratingDialog.show();
        }
        // The ad and the banners are requested only when a connection exists at creation. Nothing
        // in this activity requests them again later.
        if (isNetworkAvailable()) {
            nativeMoPub();
            //Executing Json Task for Fetching Banner Images
            this.jsonTask.execute();
        }

        //Rating Dialog buttons click Listener
        suggestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store the count so the rating dialog is not shown again
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("count", 1);
                preferencesEditor.apply();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sunset Editor Suggestions");
                startActivity(intent);
                // The dialog is dismissed after the mail intent starts, so it closes whether or
                // not the user sends anything.
                ratingDialog.dismiss();
            }
        });

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store the count so the rating dialog is not shown again
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("count", 1);
                preferencesEditor.apply();

                String packageName = getPackageName();
                // The market: scheme opens the store app. If no app handles it, the
                // ActivityNotFoundException branch opens the web store page for the same package
                // id.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                ratingDialog.dismiss();
            }
        });

        //Facebook Button click Listener
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                // Checks run in this order: network, app installed, image saved. Each failing
                // check ends the click, and the first two show their own toast.
                if (isNetworkAvailable()) {
                    if (appInstalledOrNot("com.facebook.katana")) {
                        // saveImage has to run before the intent is built, because it sets
                        // savedImageFile, which EXTRA_STREAM reads. Every share overwrites the
                        // same Overlays/image.jpg.
                        if (!saveImage("image", 100, sharebitmap))
                            return;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                        // From Android 7 (N) on, passing a file: URI in an intent throws
                        // FileUriExposedException. On those versions the file goes through a
                        // FileProvider whose authority is the package name plus ".provider";
                        // earlier versions get a plain file: URI.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedImageFile) : Uri.parse("file:" + savedImageFile));
                        // resolveActivity returns null when no enabled Facebook activity accepts
                        // this send, hence the "Disabled" toast. Otherwise the photo is posted
                        // through ShareApi and the Facebook app is opened as well.
                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                            sharePhotoToFacebook();
                            startActivity(shareIntent);
                        } else {
                            toast = Toast.makeText(FinalActivity.this, "Facebook App is Disabled", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(FinalActivity.this, "Facebook is not installed", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    toast = Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        //Instagram Button Click Listener
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // Follows the Facebook path, but without the resolveActivity check and without
                    // the ShareApi post.
                    if (appInstalledOrNot("com.instagram.android")) {
                        if (!saveImage("image", 100, sharebitmap))
                            return;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedImageFile) : Uri.parse("file:" + savedImageFile));
                        startActivity(shareIntent);
                    } else {
                        Toast.makeText(FinalActivity.this, "Instagram is not installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        //Share Button CLick Listener
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs no network check, because the chooser may offer offline targets. A failed
                // save stops the share before any intent is built.
                if (!saveImage("image", 100, sharebitmap))
                    return;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Messaging apps read sms_body as the message text, and mail apps read the subject
                // below.
                shareIntent.putExtra("sms_body", shareText);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Sunset Editor... ");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", savedImageFile) : Uri.parse("file:" + savedImageFile));
                startActivity(Intent.createChooser(shareIntent, "Share image by..."));
            }
        });

        //More Button click Listener
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return after starting the store page means the toast shows only when there
                // is no connection.
                if (isNetworkAvailable()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                    return;
                }
                Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    //Checking if Application is Available
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. That
            // exception is the only thing that turns the result to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Checking if Network is Available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        // Gives false when the service is missing, when there is no active network, or when the
        // active network is not connected.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Sends a GET for a JSON object of the form {imageUrl, promoPackages:{packages:[...]}}. Volley
     * calls the listeners on the main thread, so banners and the adapter are only changed there.
     */
    private void makeJsonObjectRequest(String url) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //Extracting Image base url
                    String imageUrl = response.getString("imageUrl");
                    JSONArray packages = response.getJSONObject("promoPackages").getJSONArray("packages");

                    //Extracting Each Image Object from Json Array
                    for (int i = 0; i < packages.length(); i++) {
                        BannerPOJO bannerPOJO = new BannerPOJO();
                        JSONObject bannerObject = packages.getJSONObject(i);

                        //Skipping this app's own package from the promoted app list
                        if (bannerObject.has("packageId") && !bannerObject.getString("packageId").equals("com.telrania.sunsetEditor")) {

                            //Checking if Json has ImageNew Object Then,
                            if (bannerObject.has("imageNew")) {
                                //Setting full url of image by adding base url to image url
                                bannerPOJO.setImageNew(imageUrl + bannerObject.getString("imageNew"));
                            }
                            if (bannerObject.has("promoApp")) {
                                bannerPOJO.setPromoApp(bannerObject.getString("promoApp"));
                            }
                            if (bannerObject.has("refCode")) {
                                bannerPOJO.setRefCode(bannerObject.getString("refCode"));
                            }
                            if (bannerObject.has("icon")) {
                                bannerPOJO.setIcon(imageUrl + bannerObject.getString("icon"));
                            }
                            if (bannerObject.has("cta")) {
                                bannerPOJO.setCta(bannerObject.getString("cta"));
                            }
                            if (bannerObject.has("version")) {
                                bannerPOJO.setVersion(bannerObject.getString("version"));
                            }
                            if (bannerObject.has("packageDesc")) {
                                bannerPOJO.setPackageDesc(bannerObject.getString("packageDesc"));
                            }
                            // Always true at this point, since the enclosing condition already
                            // required packageId.
                            if (bannerObject.has("packageId")) {
                                bannerPOJO.setPackageId(bannerObject.getString("packageId"));
                            }
                            if (bannerObject.has("packageName")) {
                                bannerPOJO.setPackageName(bannerObject.getString("packageName"));
                            }
                            if (bannerObject.has("framesType")) {
                                bannerPOJO.setFrameType(bannerObject.getString("framesType"));
                            }
                            // Entries are appended to the list and never cleared, so each parsed
                            // response adds its banners after any already present.
                            banners.add(bannerPOJO);
                        }
                    }
                    //After Adding All the Objects to our List then Updating Our Adapter to Display Images..
                    bannerAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request errors are ignored, so the banner list simply stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        AutoEraserApplication.getInstance().addToRequestQueue(req);
    }

    //Method to Share Image to Facebook
    private void sharePhotoToFacebook() {

        // Posts sharebitmap with a fixed caption. share is given a null callback, so success or
        // failure is not reported back.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(sharebitmap)
                .setCaption("Give me my codez or I will ... you know, do that thing you don't like!")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareApi.share(content, null);

    }

    private void updateAnim() {
        //Animation of PlayStore Icon
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        playStoreIcon.startAnimation(shakeAnimation);
    }

    //Method for Saving Image to Memory; false (after a toast) when the picture was not written
    public boolean saveImage(String pictureName, int pictureQuality, Bitmap bitmap) {
        // Everything is saved under the "Overlays" folder at the root of external storage.
        String pictureLocations = Environment.getExternalStorageDirectory().toString() + "/Overlays/";
        File overlaysFile = new File(pictureLocations);
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws FileNotFoundException, which ends in the toast and false.
        overlaysFile.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            // Example: pictureName "image" gives <external>/Overlays/image.jpg. Every call with
            // that name overwrites the same file.
            this.imagePath = pictureLocations + pictureName + ".jpg";
            this.savedImageFile = new File(overlaysFile, pictureName + ".jpg");
            BufferedOutputStream bufferedStream = new BufferedOutputStream(new FileOutputStream(this.savedImageFile));
            boolean written = false;
            try {
                //Compressing Image
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, pictureQuality, bufferedStream);
                bufferedStream.flush();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
            // The stream is closed before written is checked, so the file handle is released on
            // success and failure alike.
            bufferedStream.close();
            if (!written) {
                // Turning a failed write into an IOException routes it to the same toast-and-false
                // exit as the stream errors.
                throw new IOException("picture not written");
            }
            //Scanning File after Image Saving
            MediaScannerConnection.scanFile(this, new String[]{this.savedImageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // Reached only through one of the catches above. Every successful save returns true before
        // this line.
        Toast.makeText(this, "Image Not saved", Toast.LENGTH_SHORT).show();
        return false;
    }

    //Load Banners from Internet
    public void loadBanners() {
        try {
            // Looks up the AppXML row whose refCode is 539, fetching only its jsonFile and
            // jsonChangeTag fields.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 539);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                // When e is null, jsonFile is read as a ParseFile and its URL is handed to Volley,
                // but only while online. A missing or wrong-typed field lands in the inner catch.
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile file = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequest(file.getUrl());
                                return;
                            }
                            // When offline at callback time, the function returns with no toast
                            // and no request.
                            return;
                        } catch (Exception e1) {
                            Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Reached only when the query itself failed, for example when no matching row
                    // exists or the server cannot be reached.
                    Toast.makeText(FinalActivity.this, "Exception in Connection", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * doInBackground only starts the Parse query, which reports through its own callback.
     * onPostExecute can therefore run before any banner has been fetched.
     */
    @SuppressLint("StaticFieldLeak")
    public class JsonClass extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadBanners();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Asks the text's parent to treat the saved-to-gallery text as its focused child. This
            // brings that text back into view after the task finishes.
            savedToGalleryText.getParent().requestChildFocus(savedToGalleryText, savedToGalleryText);
        }
    }

    /**
     * Binds one row per entry in banners: a description, an icon and a banner image, with click
     * handlers on the row and on its button.
     */
    private class RVBannerAdapter extends RecyclerView.Adapter<RVBannerAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // With an empty list getItemCount is 0 and no bind happens, so this check only guards
            // against the list changing size.
            if (banners.size() > 0) {
                // getAdapterPosition is read again inside each click handler, so a click uses the
                // row's current position rather than the one it had when bound.
                holder.descriptionView.setText(banners.get(holder.getAdapterPosition()).getPackageDesc());
                Picasso.with(FinalActivity.this).load(banners.get(holder.getAdapterPosition()).getIcon()).into(holder.iconView);
                Picasso.with(FinalActivity.this).load(banners.get(holder.getAdapterPosition()).getImageNew()).into(holder.bannerIconView);
                holder.bannerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only entries whose promoApp is exactly "1" open a store page; others
                        // ignore the click. Calling equals on the literal also makes a null
                        // promoApp count as no match.
                        if ("1".equals(banners.get(holder.getAdapterPosition()).getPromoApp())) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + banners.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    }
                });
                // The call-to-action button behaves exactly like a tap on the whole row.
                holder.ctaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(banners.get(holder.getAdapterPosition()).getPromoApp())) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + banners.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the row correct layout params,
            // and RecyclerView attaches it itself.
            View view = getLayoutInflater().inflate(R.layout.ad_banner_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout bannerLayout;
            ImageView bannerIconView;
            ImageView iconView;
            TextView descriptionView;
            Button ctaButton;

            ViewHolder(View itemView) {
                super(itemView);
                bannerLayout = itemView.findViewById(R.id.banner_layout);
                bannerIconView = itemView.findViewById(R.id.banner_icon_image_view);
                iconView = itemView.findViewById(R.id.icon);
                descriptionView = itemView.findViewById(R.id.packageDesc);
                ctaButton = itemView.findViewById(R.id.cta);
            }
        }
    }

    /**
     * Builds a MoPubNative for the native ad unit id, registers one renderer per ad network, and
     * starts an asynchronous request. The listener puts the loaded ad into adContainer.
     */
    public void nativeMoPub() {
        MoPubNative.MoPubNativeNetworkListener listener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
            }

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // The layout is inflated and added to adContainer first, so that the findViewById
                // below can find native_outer_view in it.
                RelativeLayout nativeRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.native_admopub, adContainer, false);
                adContainer.addView(nativeRelativeLayout);
                nativeAdView = findViewById(R.id.native_outer_view);
                nativeAdView.setBackgroundColor(Color.YELLOW);
                // createAdView builds the network's view; renderAdView then fills the custom
                // view's bound fields, and prepare hands that view to the ad for its click and
                // impression handling.
                nativeAd.createAdView(FinalActivity.this, adContainer);

                // Render the ad into the custom view
                nativeAd.renderAdView(nativeAdView);
                nativeAd.prepare(nativeAdView);
            }
        };
        moPubNative = new MoPubNative(this, getString(R.string.mopub_share_native), listener);
        // Maps each ad asset to a view id inside native_admopub. All three renderers share this
        // one binder, so every ad network fills the same layout.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_admopub)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // MoPub picks, from the registered renderers, the one that supports the type of ad that
        // loads.
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(facebookAdRenderer);
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);

        // A fixed location and the keywords below are sent with the request as targeting
        // parameters.
        Location location = new Location("example_location");
        location.setLatitude(22.000000);
        location.setLongitude(84.000000);
        location.setAccuracy(100.0f);

        // Lists the assets the request asks for; they match the views named in the ViewBinder.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords("gender:m,age:27")
                .location(location)
                .desiredAssets(desiredAssets)
                .build();
        // Returns at once. The outcome arrives later in onNativeLoad or onNativeFail.
        moPubNative.makeRequest(requestParameters);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            timer = new Timer();
            TimerTask updateTask = new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAnim();
                        }
                    });
                }
            };
            // The first shake runs at once and then every 2000 ms. Each onResume schedules a new
            // Timer, and onPause cancels it.
            timer.schedule(updateTask, 0, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // timer is null only if onPause runs before any onResume has assigned it.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once. The dialog cannot be cancelled,
        // so one of its two buttons must be chosen.
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(FinalActivity.this);
        exitDialog.setTitle("Exit!");
        exitDialog.setIcon(R.mipmap.ic_launcher);
        exitDialog.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog only, leaving the activity open.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = exitDialog.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the task. After cancellation onPostExecute does not run, so
        // the focus request never touches destroyed views.
        if (!jsonTask.isCancelled()) {
            jsonTask.cancel(true);
        }
        if (moPubNative != null) {
            // moPubNative stays null when there was no connection at creation, hence the check.
            moPubNative.destroy();
        }
        if (bannerList != null) {
            // Removing the adapter lets the list drop its row views and their click listeners as
            // the activity is destroyed.
            bannerList.setAdapter(null);
        }
    }

}
