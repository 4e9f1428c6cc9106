/*
 * Lets the user place the cut-out image from Erase2Activity over a chosen background, rotate or
 * mirror it, add a frame border, then snapshot the composed layout and pass it to
 * NewEffectsActivity. Picking a background category runs LoadBgImagesTask, either at once or after
 * an interstitial ad is dismissed. The task starts a Parse query for that category's JSON file,
 * Volley fetches that file, and the parsed entries fill bgList, which the image grid shows through
 * Picasso. bgList, selectedBgIndex and loadingDialog are shared by the click handlers, the task,
 * the network callbacks and the adapters.
 */
package com.telrania.sunsetEditor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.sunsetEditor.POJO.BgPOJO;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundActivity extends AppCompatActivity {
    ImageView backgroundButton, rotationButton, flipButton, frameButton, saveButton, hideRvButton, deleteBgButton;
    TextView backgroundLabel, rotationLabel, flipLabel, frameLabel, saveLabel, lineView;
    /**
     * Resolved in onCreate from the blue and black color resources; setColorFilter and the
     * adapters use them to mark the selected tool or item.
     */
    int selectedColor, defaultColor;
    /**
     * Set by the save handler to the captured layout snapshot and also handed to
     * NewEffectsActivity.effectsBitmap; onDestroy clears only this field, so the next screen keeps
     * its own reference.
     */
    public static Bitmap saveBitmap;

    ImageView mainImage, backgroundImage, bgBackButton;
    RecyclerView bgItemsRecyclerView, framesRecyclerView, bgImagesRecyclerView;
    LinearLayoutManager bgItemsLayoutManager;
    RecyclerView.LayoutManager bgImagesLayoutManager;
    FrameLayout rvContainer, saveEffectsLayout;
    LinearLayout mainBgLayout;
    /**
     * Parallel to bgNames and bgRefCodes: index i of each array describes the same category, and
     * RvBgItemsAdapter sizes itself by this array, so all three must stay the same length (14
     * each).
     */
    int[] bgDrawables = {R.drawable.bg_sunset, R.drawable.bg_animal, R.drawable.bgbeach,
            R.drawable.bgbike, R.drawable.bgboat, R.drawable.bgbuggy, R.drawable.bgcar,
            R.drawable.bgfashion, R.drawable.bgkid, R.drawable.bglove, R.drawable.bgmovie,
            R.drawable.bgnature, R.drawable.bgparty, R.drawable.bggym};

    String[] bgNames = {"Sunset", "Animal", "Beach", "Bike", "Boat", "Buggy", "Car", "Fashion", "kid", "Love", "Movie", "Nature", "Party", "Gym"};

    /**
     * Matched against the refCode column of AppXML in loadBackgrounds; for example tapping "Beach"
     * (index 2) queries refCode 300.
     */
    int[] bgRefCodes = {623, 299, 300, 569, 570, 564, 563, 566, 565, 298, 571, 305, 306, 575};

    RvBgItemsAdapter bgItemsAdapter;
    MultiTouchListenerBG multiTouchListener;

    RvBgItemsImagesAdapter bgImagesAdapter;
    /**
     * Cleared in LoadBgImagesTask.onPreExecute, appended by the Volley response and read by
     * RvBgItemsImagesAdapter for both its count and its bindings.
     */
    ArrayList<BgPOJO> bgList;

    SeekBar rotateSeekBar;
    ProgressDialog loadingDialog;
    /**
     * Compared against Build.VERSION_CODES.M in showAdMob to choose how the banner request is
     * built.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Stays -1 until a category is tapped; then it both highlights that row and picks the refCode
     * for the load, including the load started after an interstitial closes.
     */
    int selectedBgIndex = -1;

    RvFramesAdapter framesAdapter;
    LinearLayoutManager framesLayoutManager;
    /**
     * Parallel to borderDrawables: the thumbnail at position i shows frameDrawables[i], and
     * tapping it loads borderDrawables[i] onto framesImageView, so both need the same length (10
     * each).
     */
    int[] frameDrawables = {R.drawable.ft1, R.drawable.ft2, R.drawable.ft3,
            R.drawable.ft4, R.drawable.ft5, R.drawable.ft6, R.drawable.ft7,
            R.drawable.ft8, R.drawable.ft9, R.drawable.ft10};

    int[] borderDrawables = {R.drawable.border01, R.drawable.border02, R.drawable.border03,
            R.drawable.border04, R.drawable.border05, R.drawable.border06, R.drawable.border07,
            R.drawable.border08, R.drawable.border09, R.drawable.border10};

    MoPubInterstitial interstitial;
    AdView adView;
    ImageView framesImageView;
    /**
     * Static, and hidden both by hideAll and by every move of the rotation bar.
     */
    public static VerticalSeekBarWrapper seekBarWrapper;
    VerticalSeekBar alphaSeekBar;

    /**
     * Returns true only when a ConnectivityManager exists, it reports an active network and that
     * network is connected; a null manager or null network info gives false.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Fetches the background list JSON for one category and appends its entries to bgList. Volley
     * delivers the response on the main thread, so the adapter can be notified directly. A request
     * failure leaves the list as it was and dismisses the loading dialog.
     */
    private void makeJsonObjectRequestBackground(String fileUrl) {

        // The listener runs with the parsed root object, and the error listener runs on any
        // request failure.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, fileUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // "imageurl" is a shared prefix: each entry's "image" value is appended to it,
                    // so a prefix "base/" and an image "a.jpg" give "base/a.jpg".
                    String updatedUrl = response.getString("imageurl");
                    JSONArray jsonArray = response.getJSONArray("backgrounds");
                    // An entry missing any of name, version or image is still added, with that
                    // field left unset; a missing "imageurl" or "backgrounds" key throws before
                    // anything is added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BgPOJO bgModel = new BgPOJO();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.has("name")) {
                            bgModel.setName(jsonObject.getString("name"));
                        }

                        if (jsonObject.has("version")) {
                            bgModel.setVersion(jsonObject.getString("version"));
                        }

                        if (jsonObject.has("image")) {
                            bgModel.setImage(updatedUrl + jsonObject.getString("image"));
                        }
                        bgList.add(bgModel);
                    }
                    // Runs once after the loop so the grid rebinds a single time; if a malformed
                    // entry throws mid-loop, the entries already added stay in bgList but this
                    // call is skipped.
                    bgImagesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        });
        // Queued on the application's shared Volley queue, so the request continues independently
        // of this method returning.
        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Looks up the JSON file for the given category and requests its background list
    public void loadBackgrounds(int refCode) {
        try {
            // Reads only the jsonFile and jsonChangeTag columns of the first AppXML row whose
            // refCode matches. A query error, including no matching row, or a lost connection loads
            // nothing and dismisses the loading dialog.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            // Any exception here, such as a row with no jsonFile value making file
                            // null, is caught below and only printed.
                            ParseFile file = (ParseFile) object.get("jsonFile");
                            // Connectivity is checked again because this callback arrives after
                            // the query, and the network may have dropped since the category was
                            // tapped.
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestBackground(file.getUrl());
                            } else {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Non-cancelable, so only the two buttons close it; "Yes" calls finish() without
        // super.onBackPressed(), so Back never leaves this screen without confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * doInBackground only calls loadBackgrounds, which starts an asynchronous Parse query and
     * returns at once, so the task completes long before any data arrives; the real results come
     * through the Parse and Volley callbacks.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadBgImagesTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the new request keeps entries from the previous
            // category out of the grid.
            bgList.clear();
            rvContainer.setVisibility(View.VISIBLE);
            // This dialog is not dismissed when the task finishes. RvBgItemsImagesAdapter
            // dismisses it once a thumbnail loads at position 4 or later, or at the last position;
            // a failed load dismisses it at once.
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            return loadInBackground(integers);
        }

        protected Void loadInBackground(Integer... params) {
            loadBackgrounds(params[0]);
            return null;
        }

        /**
         * Only forwards to the base onPostExecute; no result handling is done here.
         */
        protected void finishLoading(Void v) {
            super.onPostExecute(v);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoading(aVoid);
        }
    }

    /**
     * Resets every tool panel to GONE so each toolbar handler can then show just its own; it
     * leaves mainBgLayout and the alpha seek bar itself untouched.
     */
    public void hideAll() {
        rotateSeekBar.setVisibility(View.GONE);
        framesRecyclerView.setVisibility(View.GONE);
        bgItemsRecyclerView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        rvContainer.setVisibility(View.GONE);
        seekBarWrapper.setVisibility(View.GONE);
        bgBackButton.setVisibility(View.GONE);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        backgroundButton = findViewById(R.id.ivBackground);
        rotationButton = findViewById(R.id.ivRotation);
        flipButton = findViewById(R.id.ivFlip);
        frameButton = findViewById(R.id.ivFrame);
        saveButton = findViewById(R.id.ivSave);

        backgroundLabel = findViewById(R.id.tvBackground);
        rotationLabel = findViewById(R.id.tvRotation);
        flipLabel = findViewById(R.id.tvFlip);
        frameLabel = findViewById(R.id.tvFrame);
        saveLabel = findViewById(R.id.tvSave);

        selectedColor = getResources().getColor(R.color.blue);
        defaultColor = getResources().getColor(R.color.black);

        mainImage = findViewById(R.id.ivMainImage);
        backgroundImage = findViewById(R.id.ivBgImage);

        bgItemsAdapter = new RvBgItemsAdapter();
        bgItemsRecyclerView = findViewById(R.id.rvBgItems);

        bgItemsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgItemsRecyclerView.setLayoutManager(bgItemsLayoutManager);
        bgItemsRecyclerView.setAdapter(bgItemsAdapter);

        multiTouchListener = new MultiTouchListenerBG();

        bgList = new ArrayList<BgPOJO>();
        bgImagesRecyclerView = findViewById(R.id.rvBgItemsImages);

        bgImagesLayoutManager = new GridLayoutManager(this, 2);
        bgImagesAdapter = new RvBgItemsImagesAdapter();
        bgImagesRecyclerView.setLayoutManager(bgImagesLayoutManager);
        bgImagesRecyclerView.setAdapter(bgImagesAdapter);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("loading backgrounds...");

        saveEffectsLayout = findViewById(R.id.flSaveEffects);
        rvContainer = findViewById(R.id.flRv);
        deleteBgButton = findViewById(R.id.ivDeleteBg);
        hideRvButton = findViewById(R.id.ivHideRv);

        rotateSeekBar = findViewById(R.id.sbRotate);

        framesRecyclerView = findViewById(R.id.rvFrames);
        framesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        framesAdapter = new RvFramesAdapter();
        framesRecyclerView.setLayoutManager(framesLayoutManager);
        framesRecyclerView.setAdapter(framesAdapter);

        framesImageView = findViewById(R.id.ivFramesImage);

        interstitial = new MoPubInterstitial(this, getResources().getString(R.string.mopub_interstitial_sticker));

        alphaSeekBar = findViewById(R.id.sbAlpha);
        seekBarWrapper = findViewById(R.id.vb);
        lineView = findViewById(R.id.tvLine);
        mainBgLayout = findViewById(R.id.llMainBg);
        bgBackButton = findViewById(R.id.ivBgBack);


        // The foreground bitmap is a static handed over by Erase2Activity; when it is present it
        // becomes draggable through MultiTouchListenerBG and bg1 is shown as the default
        // background, otherwise only a toast appears and the handlers below are still wired.
        if (Erase2Activity.resultedEraseBitmap != null) {
            mainImage.setImageBitmap(Erase2Activity.resultedEraseBitmap);
            mainImage.setOnTouchListener(multiTouchListener);
            Picasso.with(this).load(R.drawable.bg1).into(backgroundImage);

        } else {
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }

        // The interstitial listener is set and the first ad load begins here; until it loads,
        // isReady() is false and a category tap starts LoadBgImagesTask directly.
        showAdMob();
        showMoPubInterstitialAd();
        // -1 matches no case in setColorFilter, so every tool starts uncolored.
        setColorFilter(-1);

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(1);
                hideAll();
                // When online, the main toolbar is swapped for the category list plus a back
                // button; when offline, only a toast shows and the toolbar stays visible.
                if (isNetworkAvailable()) {
                    mainBgLayout.setVisibility(View.GONE);
                    bgBackButton.setVisibility(View.VISIBLE);
                    bgItemsRecyclerView.setVisibility(View.VISIBLE);
                    bgItemsAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(BackgroundActivity.this, "please enable internet for backgrounds...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(2);
                hideAll();
                lineView.setVisibility(View.VISIBLE);
                rotateSeekBar.setVisibility(View.VISIBLE);
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(3);
                hideAll();
                // Adds 180 degrees to the Y rotation each press, so two presses return to the
                // original orientation (0 to 180 to 360).
                mainImage.setRotationY(mainImage.getRotationY() + 180);
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(4);
                hideAll();
                lineView.setVisibility(View.VISIBLE);
                framesRecyclerView.setVisibility(View.VISIBLE);
                framesAdapter.notifyDataSetChanged();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(5);
                hideAll();
                // Hides the opacity control before the snapshot along with the panels hidden by
                // hideAll.
                alphaSeekBar.setVisibility(View.GONE);
                // The capture is posted to run 50 ms later on the main thread instead of inside
                // the click, after the visibility changes above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The drawing cache is enabled, read into saveBitmap and disabled again,
                        // in that order, so the capture always reflects saveEffectsLayout as
                        // currently drawn.
                        saveEffectsLayout.setDrawingCacheEnabled(true);
                        saveBitmap = Bitmap.createBitmap(saveEffectsLayout.getDrawingCache());
                        saveEffectsLayout.setDrawingCacheEnabled(false);
                        NewEffectsActivity.effectsBitmap = saveBitmap;
                        startActivity(new Intent(BackgroundActivity.this, NewEffectsActivity.class));
                        // Finishing removes this screen from the back stack; onDestroy then nulls
                        // saveBitmap, while NewEffectsActivity.effectsBitmap still holds the
                        // snapshot.
                        finish();
                    }
                }, 50);

            }
        });

        deleteBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the background layer entirely and closes the image grid; the foreground
                // image is unaffected.
                backgroundImage.setImageBitmap(null);
                rvContainer.setVisibility(View.GONE);
            }
        });

        hideRvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvContainer.setVisibility(View.GONE);
            }
        });

        bgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAll();
                mainBgLayout.setVisibility(View.VISIBLE);
            }
        });


        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The rotation in degrees equals the bar's progress, so the bar's range in the
                // layout sets how far the image can turn; each change also hides the opacity
                // control.
                mainImage.setRotation(progress);
                seekBarWrapper.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setImageAlpha expects 0 to 255, and progress is passed unchanged, so the bar's
                // maximum decides how opaque the foreground can be.
                mainImage.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad objects are destroyed and adapters detached so the RecyclerViews no longer hold the
        // adapters, which are inner classes of this activity.
        if (interstitial != null) {
            interstitial.destroy();
        }
        saveBitmap = null;
        if (bgItemsRecyclerView != null) {
            bgItemsRecyclerView.setAdapter(null);
        }

        if (bgImagesRecyclerView != null) {
            bgImagesRecyclerView.setAdapter(null);
        }

        if (framesRecyclerView != null) {
            framesRecyclerView.setAdapter(null);
        }

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Resets all five toolbar icons and labels to defaultColor, then colors one pair: 1
     * background, 2 rotation, 3 flip, 4 frame, 5 save; any other index, such as -1, leaves all
     * uncolored.
     */
    public void setColorFilter(int index) {
        backgroundButton.setColorFilter(defaultColor);
        rotationButton.setColorFilter(defaultColor);
        flipButton.setColorFilter(defaultColor);
        frameButton.setColorFilter(defaultColor);
        saveButton.setColorFilter(defaultColor);

        backgroundLabel.setTextColor(defaultColor);
        rotationLabel.setTextColor(defaultColor);
        flipLabel.setTextColor(defaultColor);
        frameLabel.setTextColor(defaultColor);
        saveLabel.setTextColor(defaultColor);

        switch (index) {
            case 1:
                backgroundButton.setColorFilter(selectedColor);
                backgroundLabel.setTextColor(selectedColor);
                break;

            case 2:
                rotationButton.setColorFilter(selectedColor);
                rotationLabel.setTextColor(selectedColor);
                break;

            case 3:
                flipButton.setColorFilter(selectedColor);
                flipLabel.setTextColor(selectedColor);
                break;

            case 4:
                frameButton.setColorFilter(selectedColor);
                frameLabel.setTextColor(selectedColor);
                break;

            case 5:
                saveButton.setColorFilter(selectedColor);
                saveLabel.setTextColor(selectedColor);
                break;

            default:
                break;
        }
    }


    /**
     * Lists the fixed background categories from bgDrawables and bgNames and highlights the row
     * matching selectedBgIndex.
     */
    public class RvBgItemsAdapter extends RecyclerView.Adapter<RvBgItemsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.bg_items_layout, parent, false));
        }

        @SuppressLint({"ClickableViewAccessibility", "RecyclerView"})
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // The drawable is decoded into a full Bitmap on the main thread each time a row is
            // bound.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), bgDrawables[position]));
            holder.labelView.setText(bgNames[position]);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads getAdapterPosition() at click time instead of the bound position,
                    // because the listener stays attached to a recycled holder.
                    selectedBgIndex = holder.getAdapterPosition();
                    // Rebinds every row so the old highlight is cleared and the new one applied.
                    notifyDataSetChanged();
                    // Each tap starts exactly one load: directly when no ad is ready, or from
                    // onInterstitialDismissed once the shown ad is closed.
                    if (interstitial.isReady()) {
                        interstitial.show();
                    } else {
                        new LoadBgImagesTask().execute(bgRefCodes[selectedBgIndex]);
                    }
                }
            });

            if (selectedBgIndex == position) {
                holder.imageView.setColorFilter(selectedColor);
                holder.labelView.setTextColor(selectedColor);
            } else {
                holder.imageView.setColorFilter(defaultColor);
                holder.labelView.setTextColor(defaultColor);
            }
        }

        @Override
        public int getItemCount() {
            return bgDrawables.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView labelView;

            ViewHolder(View row) {
                super(row);
                imageView = row.findViewById(R.id.ivBgItemImage);
                labelView = row.findViewById(R.id.tvBgItemText);
            }
        }
    }

    /**
     * Shows the thumbnails from bgList in a two-column grid; tapping one sets it as the
     * background.
     */
    public class RvBgItemsImagesAdapter extends RecyclerView.Adapter<RvBgItemsImagesAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.bg_items_images_layout, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            // With an empty list the binding does nothing, leaving the holder's image as it was.
            if (bgList.size() > 0) {
                Picasso.with(BackgroundActivity.this).load(bgList.get(position).getImage()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                        // The dialog is closed once a thumbnail at position 4 or later has loaded,
                        // or the last one has: with 10 entries the first dismiss comes at position
                        // 4, with 2 entries at position 1.
                        if (holder.getAdapterPosition() > 3 || holder.getAdapterPosition() == bgList.size() - 1) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads the same URL used for the thumbnail into the background layer and
                        // closes the grid; getAdapterPosition() is read at click time so a
                        // recycled holder uses its current entry.
                        Picasso.with(BackgroundActivity.this).load(bgList.get(holder.getAdapterPosition()).getImage()).into(backgroundImage);
                        rvContainer.setVisibility(View.GONE);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return bgList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View row) {
                super(row);
                imageView = row.findViewById(R.id.ivBgItemFullImage);
            }
        }
    }

    /**
     * Shows the frame thumbnails and applies the matching border drawable over the image when one
     * is tapped.
     */
    public class RvFramesAdapter extends RecyclerView.Adapter<RvFramesAdapter.ViewHolder> {

        /**
         * Index of the tapped frame, -1 until one is picked; used only to color that thumbnail's
         * background.
         */
        int selectedPosition = -1;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.rv_frames_layout, parent, false));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Picasso loads the drawable resource into each recycled row, so scrolling never shows
            // a stale thumbnail.
            Picasso.with(BackgroundActivity.this).load(frameDrawables[position]).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Picasso.with(BackgroundActivity.this).
                            load(borderDrawables[holder.getAdapterPosition()])
                            .into(framesImageView);

                    selectedPosition = holder.getAdapterPosition();
                    // Rebinds all rows so only the new selection has selectedColor and every other
                    // row returns to white.
                    notifyDataSetChanged();
                }
            });

            if (selectedPosition == position) {
                holder.imageView.setBackgroundColor(selectedColor);
            } else {
                holder.imageView.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return frameDrawables.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View row) {
                super(row);
                imageView = row.findViewById(R.id.ivFramesItems);
            }
        }
    }

    /**
     * Loads a banner into the layout's adView; the result is not observed here.
     */
    public void showAdMob() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = null;

        // Only on API levels above M is a request agent string set; older devices get a plain
        // request.
        if (sdkVersion > Build.VERSION_CODES.M) {
            adRequest = new AdRequest.Builder()
                    .setRequestAgent("android_studio:ad_template").build();
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        adView.loadAd(adRequest);
    }

    /**
     * Registers the interstitial callbacks and starts the first ad load; of the five callbacks
     * only dismissal does anything.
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
                // The next ad is requested right away so a later category tap can show one again.
                BackgroundActivity.this.interstitial.load();
                // Loads the category recorded by the tap that showed this ad, so category data
                // arrives only after the ad is closed.
                new LoadBgImagesTask().execute(bgRefCodes[selectedBgIndex]);
            }
        });
        interstitial.load();
    }

}
