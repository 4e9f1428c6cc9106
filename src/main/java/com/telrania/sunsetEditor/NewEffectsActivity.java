/*
 * Runs a single-screen photo editor over a shared static bitmap. It offers a GPUImage filter
 * preview and movable text stickers. It also offers overlay and sticker packs that are listed from
 * remote JSON, downloaded to external storage and placed as image views. onCreate wires the views
 * and starts a background task that arms three MoPub interstitials and asks Parse for the two
 * category lists, which Volley then fetches. One fullscreen dialog holding one RecyclerView is
 * reused for every list, and RvAdapter's code (0 to 4) decides what it shows. Picking a category
 * may pass through an ad, then either reads a cached pack folder or downloads it through
 * DownloadImages. Save renders the frame to a JPEG in SaveTask and moves on to FinalActivity.
 */
package com.telrania.sunsetEditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BraraRo.BitmapStickerIcon;
import com.BraraRo.DeleteIconEvent;
import com.BraraRo.FlipHorizontallyEvent;
import com.BraraRo.FlipVerticallyEvent;
import com.BraraRo.Sticker;
import com.BraraRo.StickerView;
import com.BraraRo.TextSticker;
import com.BraraRo.ZoomIconEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.sunsetEditor.POJO.OverlayCategoryPojo;
import com.telrania.sunsetEditor.POJO.StickerCategoryPojo;
import com.telrania.sunsetEditor.POJO.SubBannerOverlaypojo;
import com.telrania.sunsetEditor.POJO.SubBannerPojo;
import com.telrania.sunsetEditor.view.CircleImageView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are shared between click handlers, network callbacks and ad listeners. folderPath,
 * currentPackageId and selectedIndex are written when a category is picked and read later, when
 * the ad closes, the JSON arrives or a download ends. A second pick before those finish therefore
 * overwrites what the first one will read.
 */
public class NewEffectsActivity extends AppCompatActivity {

    /**
     * There is one thumbnail circle per effect. noneEffectCircle stands for selectedEffectIndex 0
     * and effectNCircle stands for index N. applyHighlight and effectsClicked both rely on this
     * numbering.
     */
    CircleImageView noneEffectCircle,effect1Circle, effect2Circle, effect3Circle, effect4Circle, effect5Circle,
            effect6Circle, effect7Circle, effect8Circle, effect9Circle, effect10Circle, effect11Circle, effect12Circle,
            effect13Circle,effect14Circle, effect15Circle, effect16Circle, effect17Circle, effect18Circle, effect19Circle,
            effect20Circle, effect21Circle, effect22Circle,effect23Circle, effect24Circle;
    ImageView effectsTab, textTab, overlaysTab, stickersTab,saveButton,doneButton,backButton;
    TextView effectsLabel, textLabel, overlaysLabel, stickersLabel;
    LinearLayout textLayout, stickersLayout, overlaysLayout;
    LinearLayout mainLayout;
    LinearLayout shadowLayout,sizeLayout,opacityLayout;
    FrameLayout mainFrame,saveFrame;
    HorizontalScrollView effectsScroll,textScroll;
    /**
     * blueColor and blackColor are resolved once in onCreate and used by setColorFilter.
     * selectedEffectIndex is 0 for no filter, or 1 to 24 for filterTypes[index - 1].
     */
    int blueColor, blackColor,selectedEffectIndex;
    int[] effectDrawables = {R.drawable.noneeffect,R.drawable.effect1, R.drawable.effect2, R.drawable.effect3, R.drawable.effect4,
            R.drawable.effect5, R.drawable.effect6, R.drawable.effect7, R.drawable.effect8, R.drawable.effect9, R.drawable.effect10,
            R.drawable.effect11, R.drawable.effect12,R.drawable.effect13, R.drawable.effect14, R.drawable.effect15, R.drawable.effect16,
            R.drawable.effect17, R.drawable.effect18, R.drawable.effect19, R.drawable.effect20, R.drawable.effect21, R.drawable.effect22,
            R.drawable.effect23, R.drawable.effect24};
    TextView lineText;
    /**
     * The array holds 24 filters, and circle N uses entry N - 1. For example, civ17 picks
     * filterTypes[16], which is ACV_CURVES03, and sets selectedEffectIndex to 17. Reordering this
     * array changes which filter every circle applies.
     */
    GPUImageFilterTools.FilterType[] filterTypes = {GPUImageFilterTools.FilterType.ACV_AIMEI, GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN, GPUImageFilterTools.FilterType.ACV_FUGU, GPUImageFilterTools.FilterType.ACV_GAOLENG,
            GPUImageFilterTools.FilterType.ACV_HUAIJIU, GPUImageFilterTools.FilterType.ACV_JIAOPIAN, GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO, GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG, GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN, GPUImageFilterTools.FilterType.ACV_RIXI, GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01, GPUImageFilterTools.FilterType.ACV_CURVES02, GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA, GPUImageFilterTools.FilterType.ACV_ARROW, GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN, GPUImageFilterTools.FilterType.ACV_MIXED, GPUImageFilterTools.FilterType.ACV_YELLOW,
            GPUImageFilterTools.FilterType.ACV_ZEEBRA};
    /**
     * This is the image being edited. onCreate shows it if it is non-null, the effects tab feeds
     * it to GPUImage, and Done replaces it with the filtered result. Being static, it keeps its
     * value across activity instances.
     */
    public static Bitmap effectsBitmap;
    /**
     * Set just before a DownloadImages task starts. Its onPostExecute reads the value to choose
     * between showServerOverlay (true) and showServerSticker (false).
     */
    boolean isOverlayMode = true;
    ImageView effectsPreview;
    SurfaceView effectsSurface;
    /**
     * gpuImage renders into effectsSurface. currentFilter holds whatever effectsClicked or the
     * effects tab last handed to it.
     */
    GPUImage gpuImage;
    ViewTreeObserver preDrawObserver;
    GPUImageFilter currentFilter;
    private StickerView stickerView;
    private TextSticker sticker;
    private FontProvider fontProvider;
    String editedText,currentText;
    SeekBar opacitySeekBar,shadowSeekBar,sizeSeekBar;
    /**
     * Each entry is an image view placed in stickerContainer by RvAdapter.addStickerToFrameLayout.
     * onCreate replaces the list with an empty one, and the save button disables every entry
     * before capture.
     */
    public static ArrayList<StickerImageViewOne> alStickerImageViewOne;
    GPUImageFilterTools.FilterAdjuster filterAdjuster;
    /**
     * The overlay and sticker interstitials are built from the same ad unit string resource, while
     * the save interstitial uses its own. Each has its own dismissal listener.
     */
    MoPubInterstitial saveInterstitial, overlayInterstitial, stickerInterstitial;

    /**
     * Kept so onDestroy can cancel it.
     */
    LoadInBackgroundClass loadTask;
    /**
     * Holds either "/.PixelOverlays/" or "/.PixelStickers/". It is set on every category tap and
     * appended to the external storage root by every path built afterwards, for example in
     * saveImage and showServerOverlay.
     */
    String folderPath;
    /**
     * A single fullscreen dialog whose RecyclerView is reused for all five lists. Showing a
     * different list means setting a new RvAdapter and calling show again.
     */
    Dialog dialog;
    FrameLayout stickerContainer;
    //lists
    ArrayList<OverlayCategoryPojo> overlayCategories;
    /**
     * subOverlays and subBannerStickers are filled by the sub-list requests and read by RvAdapter
     * codes 1 and 4. The two category lists behind codes 0 and 3 are appended to once per load.
     */
    ArrayList<SubBannerOverlaypojo> subOverlays;
    ArrayList<StickerCategoryPojo> stickerCategories;
    ArrayList<SubBannerPojo> subBannerStickers;
    /**
     * Bitmaps decoded from a local pack folder by showServerOverlay or showServerSticker, and
     * shown by RvAdapter code 2.
     */
    ArrayList<Bitmap> serverBitmaps;
    /**
     * Filled by the codes 1 and 4 thumbnail taps and consumed by DownloadImages.doInBackground.
     */
    ArrayList<String> downloadUrls;
    ArrayList<String> downloadNames;
    String[] overlayFiles,stickerFiles;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    RvAdapter adapter;
    /**
     * currentPackageId is assigned only on the path where a category's folder does not exist yet,
     * and both DownloadImages and saveImage build paths from it. saveImage overwrites
     * savedFilePath, savedPath and savedUri for every file, so after a download they describe the
     * last file written.
     */
    String currentPackageId,savedFilePath,savedPath;
    /**
     * The tapped category's adapter position, stored just before an interstitial is shown so the
     * dismissal listener can continue with the same category.
     */
    int selectedIndex;
    /**
     * Recomputed in the download confirmation handlers. A download starts only when this folder
     * does not exist.
     */
    File savedFile,downloadDir;
    Uri savedUri;
    ImageView hideButton;
    /**
     * A copy of saveFrame's drawing cache taken by the save button. captureImage writes it, and
     * SaveTask hands it to FinalActivity.sharebitmap.
     */
    Bitmap captureBitmap;

    /**
     * doInBackground runs off the main thread. Every call in it only sets a listener and starts an
     * ad load, or starts an asynchronous Parse query, so all results arrive later through
     * callbacks. The interstitials must exist before this task starts, which onCreate ensures by
     * creating them first.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadInBackgroundClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            showMoPubOverlayInterstitial();
            showMoPubStickerInterstitial();
            showMoPubSaveInterstitial();
            loadOverlays();
            loadStickers();
            return null;
        }
    }

    /**
     * A single adapter class serves all five lists. The list is chosen by the viewType field fixed
     * at construction, not by RecyclerView's per-item view type, and every row uses the image_grid
     * layout. To change lists, callers build a new RvAdapter and set it on recyclerView.
     */
    public class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        int viewType;

        /**
         * Codes: 0 overlay categories, 1 overlays inside a category, 2 bitmaps decoded from a
         * local pack folder, 3 sticker categories, 4 stickers inside a category. Any other code
         * gives an empty list because getItemCount falls through to 0.
         */
        private RvAdapter(int viewType) {
            this.viewType = viewType;
        }

        // Re-adds every sticker view so the newly created one is placed on the container.
        private void addStickerToFrameLayout(Bitmap bitmap) {
            // The bitmap is set on the new view before the re-add loops, so the view already has
            // its image when it is attached.
            alStickerImageViewOne.add(new StickerImageViewOne(NewEffectsActivity.this));
            alStickerImageViewOne.get(alStickerImageViewOne.size() - 1).setImageBitmap(bitmap);
            // Removing every view and then adding all of them back in list order keeps the
            // container's child order equal to the list order, so the newest view is last and
            // drawn on top of the others.
            for (int i = 0; i < alStickerImageViewOne.size(); i++) {
                stickerContainer.removeView(alStickerImageViewOne.get(i));
            }
            for (int i = 0; i < alStickerImageViewOne.size(); i++) {
                stickerContainer.addView(alStickerImageViewOne.get(i));
            }
            // Closes the picker so the edited image with its new sticker is visible again.
            dialog.dismiss();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The viewType parameter is ignored. Every list shares this one item layout and only
            // the bound data differs.
            View itemView = getLayoutInflater().inflate(R.layout.image_grid, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            // Click listeners read holder.getAdapterPosition() again when clicked, instead of
            // capturing position. A recycled holder therefore acts on the row it currently shows.
            switch (viewType) {
                case 0:
                    if (overlayCategories.size() > 0) {
                        // The URL loaded here was built in makeJsonObjectRequestOverlays as the
                        // response's imageUrl followed by the item's image value.
                        Picasso.with(NewEffectsActivity.this).load(overlayCategories.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.titleView.setText(overlayCategories.get(holder.getAdapterPosition()).getName());
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Set before either branch because the ad dismissal listener,
                                // showServerOverlay, DownloadImages and saveImage all build their
                                // paths from folderPath.
                                folderPath = "/.PixelOverlays/";
                                // Cleared so the sub-list request that may follow appends to an
                                // empty list, not to a previous category's overlays.
                                subOverlays.clear();
                                // With an ad ready, the rest of this handler's work moves to
                                // overlayInterstitial's onInterstitialDismissed, which reads the
                                // position saved here.
                                if (overlayInterstitial.isReady()) {
                                    selectedIndex = holder.getAdapterPosition();
                                    overlayInterstitial.show();
                                } else {
                                    // For a package id of "p1" this is the external storage root
                                    // followed by "/.PixelOverlays/p1". If the folder exists, the
                                    // pack counts as downloaded and its files are listed without
                                    // any network request.
                                    File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + overlayCategories.get(holder.getAdapterPosition()).getPackageId());
                                    Log.e("overlayCategoryPath",file.getAbsolutePath());
                                    if (file.exists()) {
                                        dialog.dismiss();
                                        showServerOverlay(overlayCategories.get(holder.getAdapterPosition()).getPackageId());
                                    } else {
                                        // currentPackageId is assigned only on this fetch path.
                                        // The later download and saveImage read it after the
                                        // sub-list arrives. The category id must be numeric
                                        // because parseInt turns it into the Parse refCode; a
                                        // non-numeric id throws NumberFormatException.
                                        currentPackageId = overlayCategories.get(holder.getAdapterPosition()).getPackageId();
                                        dialog.dismiss();
                                        loadSubCategoryOverlays(Integer.parseInt(overlayCategories.get(holder.getAdapterPosition()).getId()));
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    if (subOverlays.size() > 0) {
                        Picasso.with(NewEffectsActivity.this).load(subOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both lists are refilled from the whole subOverlays list, not
                                // just the tapped item. Tapping any thumbnail therefore offers to
                                // download the entire pack.
                                if (downloadUrls.size() > 0) {
                                    downloadUrls.clear();
                                }
                                if (downloadNames.size() > 0) {
                                    downloadNames.clear();
                                }
                                for (int i = 0; i < subOverlays.size(); i++) {
                                    // downloadUrls and downloadNames are parallel lists: entry i
                                    // of each describes the same item. DownloadImages relies on
                                    // this pairing to name each saved file.
                                    downloadUrls.add(i, subOverlays.get(i).getImage());
                                    downloadNames.add(i, subOverlays.get(i).getName());
                                }

                                // Built with setCancelable(false), so the prompt closes only
                                // through Yes or No.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NewEffectsActivity.this);
                                builder.setTitle("Free Overlays!");
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setMessage("Want to Download Overlays?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            // This parameter named dialog hides the activity field
                                            // of the same name. That is why the No handler reaches
                                            // the picker through NewEffectsActivity.this.dialog.
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (downloadUrls.size() > 0) {
                                                    // Uses the folderPath and currentPackageId set when
                                                    // the category was picked. When the folder already
                                                    // exists, no task is started and the picker stays
                                                    // open.
                                                    downloadDir = new File(Environment.getExternalStorageDirectory().toString() + folderPath + currentPackageId);
                                                    if (!downloadDir.exists()) {
                                                        // Must be set before execute, because onPostExecute
                                                        // reads it on the main thread once the download
                                                        // ends.
                                                        isOverlayMode = true;
                                                        new DownloadImages().execute();
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                NewEffectsActivity.this.dialog.dismiss();
                                            }
                                        });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();

                            }
                        });
                    }
                    break;
                case 2:
                    // Bitmaps here come from a local pack folder. Tapping one places it as a new
                    // sticker view through addStickerToFrameLayout.
                    if (serverBitmaps.size() > 0) {
                        holder.imageView.setImageBitmap(serverBitmaps.get(holder.getAdapterPosition()));
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addStickerToFrameLayout(serverBitmaps.get(holder.getAdapterPosition()));
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case 3:
                    // Mirrors case 0 for stickers, using the "/.PixelStickers/" folder,
                    // stickerCategories, stickerInterstitial and the sticker sub-list request.
                    if (stickerCategories.size() > 0) {
                        Picasso.with(NewEffectsActivity.this).load(stickerCategories.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.titleView.setText(stickerCategories.get(holder.getAdapterPosition()).getName());
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                folderPath = "/.PixelStickers/";
                                subBannerStickers.clear();
                                if (stickerInterstitial.isReady()) {
                                    selectedIndex = holder.getAdapterPosition();
                                    stickerInterstitial.show();
                                } else {
                                    File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + stickerCategories.get(holder.getAdapterPosition()).getPackageId());
                                    if (file.exists()) {
                                        dialog.dismiss();
                                        showServerSticker(stickerCategories.get(holder.getAdapterPosition()).getPackageId());
                                    } else {
                                        // As with overlays, currentPackageId is set only when the
                                        // pack folder is missing, and the numeric category id
                                        // becomes the Parse refCode.
                                        currentPackageId = stickerCategories.get(holder.getAdapterPosition()).getPackageId();
                                        dialog.dismiss();
                                        loadSubStickers(Integer.parseInt(stickerCategories.get(holder.getAdapterPosition()).getId()));
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 4:
                    if (subBannerStickers.size() > 0) {
                        Picasso.with(NewEffectsActivity.this).load(subBannerStickers.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (downloadUrls.size() > 0) {
                                    downloadUrls.clear();
                                }
                                if (downloadNames.size() > 0) {
                                    downloadNames.clear();
                                }
                                // As in case 1, the whole sticker pack is queued for download,
                                // whatever thumbnail was tapped.
                                for (int i = 0; i < subBannerStickers.size(); i++) {
                                    downloadUrls.add(i, subBannerStickers.get(i).getImage());
                                    downloadNames.add(i, subBannerStickers.get(i).getName());
                                }

                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(NewEffectsActivity.this);
                                builder.setTitle("Free Stickers!");
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setMessage("Want to Download Stickers?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (downloadUrls.size() > 0) {
                                                    // false makes DownloadImages finish by listing the
                                                    // folder through showServerSticker.
                                                    isOverlayMode = false;
                                                    downloadDir = new File(Environment.getExternalStorageDirectory().toString() + folderPath + currentPackageId);
                                                    if (!downloadDir.exists()) {
                                                        new DownloadImages().execute();
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                NewEffectsActivity.this.dialog.dismiss();
                                            }
                                        });
                                android.app.AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // Counts come straight from the backing lists, so a list that is still empty, or still
            // loading, gives an empty grid.
            switch (viewType) {
                case 0:
                    return overlayCategories.size();
                case 1:
                    return subOverlays.size();
                case 2:
                    return serverBitmaps.size();
                case 3:
                    return stickerCategories.size();
                case 4:
                    return subBannerStickers.size();
            }

            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView titleView;
            LinearLayout container;

            ViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_image_grid);
                imageView = itemView.findViewById(R.id.iv_image_grid);
                titleView = itemView.findViewById(R.id.tv_image_grid);
            }
        }
    }

    /**
     * Makes a blocking HTTP request, so it has to run off the main thread; here it is called from
     * DownloadImages.doInBackground. It returns null when an IOException occurs, and
     * BitmapFactory.decodeStream also yields null for data it cannot decode. The caller skips null
     * results.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reports only whether an active network is present and connected, not whether a given server
     * can be reached. A null ConnectivityManager or a missing network both give false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Expects a top-level object with a "categories" array and an "imageUrl" string. Each key
     * present on an item is copied, and absent keys leave that field unset. Items are appended
     * without clearing, so each call adds to overlayCategories. The error listener does nothing,
     * so a failed request simply leaves the overlay picker empty.
     */
    private void makeJsonObjectRequestOverlays(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OverlayCategoryPojo pojo = new OverlayCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    pojo.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("packageId")) {
                                    pojo.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    pojo.setId(jsonObject.getString("id"));
                                }
                                if (jsonObject.has("image")) {
                                    // With imageUrl "base/" and image "c1.png" the stored image is
                                    // "base/c1.png". A response lacking imageUrl throws
                                    // JSONException at the first item that has an image, and
                                    // parsing stops there.
                                    String image = response.getString("imageUrl") + jsonObject.getString("image");
                                    pojo.setImage(image);
                                }

                                // Items parsed before a JSONException stay in the list, because
                                // the catch is outside the loop.
                                overlayCategories.add(pojo);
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

        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same parsing as makeJsonObjectRequestOverlays, but it fills stickerCategories. A failed
     * request is likewise ignored and leaves the sticker picker empty.
     */
    private void makeJsonObjectRequestStickers(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StickerCategoryPojo pojo = new StickerCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    pojo.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("image")) {
                                    String image = response.getString("imageUrl") + jsonObject.getString("image");
                                    pojo.setImage(image);
                                }
                                if (jsonObject.has("packageId")) {
                                    pojo.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    pojo.setId(jsonObject.getString("id"));
                                }
                                stickerCategories.add(pojo);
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

        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Reads the "overlays" array into subOverlays, then reopens the picker with a code 1 adapter.
     * The picker was dismissed before the Parse lookup, so it reappears only on a parsed response.
     * A network error shows a toast instead, and a JSONException leaves the picker closed.
     */
    private void makeJsonObjectRequestSubOverlays(String url) {


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("overlays");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubBannerOverlaypojo pojo = new SubBannerOverlaypojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("changeTag")) {
                                    pojo.setChangeTag(jsonObject.getString("changeTag"));
                                }
                                if (jsonObject.has("image")) {
                                    String image = response.getString("imageUrl") + jsonObject.getString("image");
                                    pojo.setImage(image);
                                }
                                if (jsonObject.has("productId")) {
                                    pojo.setProductId(jsonObject.getString("productId"));
                                }

                                subOverlays.add(pojo);

                            }
                            // A new adapter is needed because an RvAdapter's list code is fixed
                            // when it is built.
                            adapter = new RvAdapter(1);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            dialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NewEffectsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
            }
        });

        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Same flow as makeJsonObjectRequestSubOverlays, but it reads the "stickers" array into
     * subBannerStickers and reopens the picker with a code 4 adapter.
     */
    private void makeJsonObjectRequestSubStickers(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("stickers");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubBannerPojo pojo = new SubBannerPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("changeTag")) {
                                    pojo.setChangeTag(jsonObject.getString("changeTag"));
                                }
                                if (jsonObject.has("image")) {
                                    String image = response.getString("imageUrl") + jsonObject.getString("image");
                                    pojo.setImage(image);
                                }
                                if (jsonObject.has("productId")) {
                                    pojo.setProductId(jsonObject.getString("productId"));
                                }

                                subBannerStickers.add(pojo);

                            }
                            adapter = new RvAdapter(4);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            dialog.show();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NewEffectsActivity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
            }
        });

        AutoEraserApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Downloads every queued URL in the background and saves each one as a PNG in the pack folder.
     * onPreExecute shows a non-cancelable progress dialog on the main thread, and doInBackground
     * fetches and saves. onPostExecute closes the dialogs and lists the folder it just filled.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadImages extends AsyncTask<String, Void, Bitmap> {

        OverlayDownload downloadDialog;

        public DownloadImages() {
            downloadDialog = new OverlayDownload(NewEffectsActivity.this);
        }

        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog.show();
            downloadDialog.setCancelable(false);

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // The index pairs each URL with the name at the same position; for name "n1" the
                // file becomes "n1.png". The try is outside the loop, so an exception in one item
                // skips all the remaining ones.
                for (int i = 0; i < downloadUrls.size(); i++) {
                    bitmap = getBitmapFromURL(downloadUrls.get(i));
                    if (bitmap != null) {
                        // saveImage is handed quality 100. PNG is lossless, so Bitmap.compress
                        // ignores the quality value for this format.
                        saveImage(downloadNames.get(i), 100, bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns only the last bitmap fetched, which onPostExecute does not use.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // RESULT_OK reaches a caller only if this activity was started for a result.
            setResult(RESULT_OK);
            downloadDialog.dismiss();
            dialog.dismiss();
            // Both show methods read folderPath and the given currentPackageId, so they list the
            // same folder saveImage just wrote.
            if (isOverlayMode) {
                showServerOverlay(currentPackageId);
            } else {
                showServerSticker(currentPackageId);
            }
        }
    }

    /**
     * Sets the listener first and then loads the ad. Only dismissal does anything: it opens
     * FinalActivity and finishes this activity. SaveTask shows this ad only when isReady reports
     * true, and otherwise opens FinalActivity itself.
     */
    public void showMoPubSaveInterstitial() {

        saveInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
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
                Intent intent = new Intent(NewEffectsActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }

        });
        saveInterstitial.load();
    }

    /**
     * Resets all 25 circles to their own thumbnails, then replaces the selected one's image with a
     * tick. For example, selectedEffectIndex 3 leaves 24 thumbnails and a tick on effect3Circle.
     * Index 0 uses tickhighlight2 and the others use tickhighlight. Any value outside 0 to 24
     * leaves no circle ticked.
     */
    public void applyHighlight() {

        noneEffectCircle.setImageResource(R.drawable.noneeffect);
        effect1Circle.setImageResource(R.drawable.effect1);
        effect2Circle.setImageResource(R.drawable.effect2);
        effect3Circle.setImageResource(R.drawable.effect3);
        effect4Circle.setImageResource(R.drawable.effect4);
        effect5Circle.setImageResource(R.drawable.effect5);
        effect6Circle.setImageResource(R.drawable.effect6);
        effect7Circle.setImageResource(R.drawable.effect7);
        effect8Circle.setImageResource(R.drawable.effect8);
        effect9Circle.setImageResource(R.drawable.effect9);
        effect10Circle.setImageResource(R.drawable.effect10);
        effect11Circle.setImageResource(R.drawable.effect11);
        effect12Circle.setImageResource(R.drawable.effect12);
        effect13Circle.setImageResource(R.drawable.effect13);
        effect14Circle.setImageResource(R.drawable.effect14);
        effect15Circle.setImageResource(R.drawable.effect15);
        effect16Circle.setImageResource(R.drawable.effect16);
        effect17Circle.setImageResource(R.drawable.effect17);
        effect18Circle.setImageResource(R.drawable.effect18);
        effect19Circle.setImageResource(R.drawable.effect19);
        effect20Circle.setImageResource(R.drawable.effect20);
        effect21Circle.setImageResource(R.drawable.effect21);
        effect22Circle.setImageResource(R.drawable.effect22);
        effect23Circle.setImageResource(R.drawable.effect23);
        effect24Circle.setImageResource(R.drawable.effect24);

        switch (selectedEffectIndex) {
            case 0:
                noneEffectCircle.setImageResource(R.drawable.tickhighlight2);
                break;
            case 1:
                effect1Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 2:
                effect2Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 3:
                effect3Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 4:
                effect4Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 5:
                effect5Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 6:
                effect6Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 7:
                effect7Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 8:
                effect8Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 9:
                effect9Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 10:
                effect10Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 11:
                effect11Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 12:
                effect12Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 13:
                effect13Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 14:
                effect14Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 15:
                effect15Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 16:
                effect16Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 17:
                effect17Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 18:
                effect18Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 19:
                effect19Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 20:
                effect20Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 21:
                effect21Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 22:
                effect22Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 23:
                effect23Circle.setImageResource(R.drawable.tickhighlight);
                break;
            case 24:
                effect24Circle.setImageResource(R.drawable.tickhighlight);
                break;

        }
    }

    /**
     * Runs on SaveTask's background thread, which is why the failure toast goes through
     * runOnUiThread. It writes captureBitmap as a JPEG into a folder under the public Pictures
     * directory. If the folder already exists the flag stays true; if mkdirs fails, nothing is
     * written.
     */
    public void captureImage() {

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sunset Editor");
        boolean isFileCreated = true;
        if (!mediaStorageDir.exists()) {
            isFileCreated = mediaStorageDir.mkdirs();
        }
        if (isFileCreated) {
            // Timestamp.toString gives text in yyyy-mm-dd hh:mm:ss.fffffffff form, so the file
            // name holds spaces, colons and a fraction, followed by "Image.jpg".
            Date date = new Date();
            File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator
                    + new Timestamp(date.getTime()).toString() + "Image.jpg");
            try {
                mediaFile.createNewFile();
                // The JPEG is compressed into memory first and written in a single call. The
                // try-with-resources closes the file stream even when the write throws.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                    fos.write(bos.toByteArray());
                }

                // Registers the file in MediaStore with its absolute path in the DATA column so
                // gallery apps list it. An IOException during the write is printed, and no row is
                // inserted.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN,
                        System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, mediaFile
                        .getAbsolutePath());
                getApplicationContext()
                        .getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(() -> Toast.makeText(this, "Image Not saved", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Maps the tapped circle's id to a filter and an index, then applies the filter to gpuImage,
     * rebuilds filterAdjuster and refreshes the ticks. An id not in the switch reapplies the
     * current filter unchanged.
     */
    public void effectsClicked(View view) {
        switch (view.getId()) {
            case R.id.civ1:
                // Circle N takes filterTypes[N - 1] and index N. Here civ1 gives filterTypes[0]
                // and index 1.
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[0]);
                selectedEffectIndex = 1;

                break;
            case R.id.civ2:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[1]);
                selectedEffectIndex = 2;

                break;
            case R.id.civ3:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[2]);
                selectedEffectIndex = 3;
                break;
            case R.id.civ4:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[3]);
                selectedEffectIndex = 4;

                break;
            case R.id.civ5:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[4]);
                selectedEffectIndex = 5;

                break;
            case R.id.civ6:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[5]);
                selectedEffectIndex = 6;

                break;
            case R.id.civ7:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[6]);
                selectedEffectIndex = 7;

                break;
            case R.id.civ8:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[7]);
                selectedEffectIndex = 8;

                break;
            case R.id.civ9:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[8]);
                selectedEffectIndex = 9;

                break;
            case R.id.civ10:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[9]);
                selectedEffectIndex = 10;

                break;
            case R.id.civ11:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[10]);
                selectedEffectIndex = 11;

                break;
            case R.id.civ12:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[11]);
                selectedEffectIndex = 12;

                break;
            case R.id.civ13:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[12]);
                selectedEffectIndex = 13;

                break;
            case R.id.civ14:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[13]);
                selectedEffectIndex = 14;

                break;
            case R.id.civ15:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[14]);
                selectedEffectIndex = 15;

                break;  case R.id.civ16:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[15]);
                selectedEffectIndex = 16;

                break;  case R.id.civ17:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[16]);
                selectedEffectIndex = 17;

                break;  case R.id.civ18:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[17]);
                selectedEffectIndex = 18;

                break;  case R.id.civ19:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[18]);
                selectedEffectIndex = 19;

                break;  case R.id.civ20:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[19]);
                selectedEffectIndex = 20;

                break;  case R.id.civ21:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[20]);
                selectedEffectIndex = 21;

                break;  case R.id.civ22:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[21]);
                selectedEffectIndex = 22;

                break;  case R.id.civ23:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[22]);
                selectedEffectIndex = 23;

                break;  case R.id.civ24:
                currentFilter = GPUImageFilterTools.createFilterForType(this, filterTypes[23]);
                selectedEffectIndex = 24;

                break;

            // The none option builds a plain GPUImageFilter. Its vertex shader passes position and
            // texture coordinates through, and its fragment shader outputs the sampled colour
            // unchanged, so the image renders as it is.
            case R.id.civNone:
                selectedEffectIndex = 0;
                currentFilter = new GPUImageFilter("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}","varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");


                break;

        }
        // Runs after every case, so any circle tap re-renders the surface with the chosen filter.
        gpuImage.setFilter(currentFilter);
        filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
        applyHighlight();
    }

    /**
     * Asks Parse for the first AppXML record whose refCode is 270, fetching only the jsonFile and
     * jsonChangeTag keys. On success it takes the jsonFile URL and, if a network is connected,
     * requests the overlay category JSON through Volley. A failed query is ignored. The outer
     * catch covers only exceptions thrown while building or starting the query.
     */
    public void loadOverlays() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            try {
                                // A missing record or a jsonFile that is not a ParseFile throws
                                // here. The inner catch prints it, and no request is made.
                                final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestOverlays(parseFile.getUrl());
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(NewEffectsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup as loadOverlays, but for the record with refCode 201, and the result goes to the
     * sticker category parser.
     */
    public void loadStickers() {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            try {
                                final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestStickers(parseFile.getUrl());
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(NewEffectsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup, keyed by the tapped category's numeric id. Its response reaches
     * makeJsonObjectRequestSubOverlays, which reopens the picker once the list is parsed.
     */
    public void loadSubCategoryOverlays(int refCode) {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            try {
                                final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestSubOverlays(parseFile.getUrl());
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(NewEffectsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup for a sticker category's id. Its response goes to
     * makeJsonObjectRequestSubStickers, which reopens the picker with code 4.
     */
    public void loadSubStickers(int refCode) {

        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(
                    "jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            try {
                                final ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestSubStickers(parseFile.getUrl());
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(NewEffectsActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the default back action with a confirmation. Yes sets RESULT_OK and finishes, and
     * No only closes the prompt. Because setCancelable(false) is set, neither back nor an outside
     * touch dismisses it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK);
                        finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The order matters. Views are looked up before setColorFilter uses them. The lists and
     * interstitials exist before loadTask starts, because its callbacks use them. The dialog and
     * recyclerView exist before any tab can show them. gpuImage is bound to the surface before any
     * filter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_effects);

        blueColor = getResources().getColor(R.color.blue);
        blackColor = getResources().getColor(R.color.black);

        effectsTab = findViewById(R.id.ivEffects);
        textTab = findViewById(R.id.ivText);
        overlaysTab = findViewById(R.id.ivOverlays);
        stickersTab = findViewById(R.id.ivStickers);

        effectsLabel = findViewById(R.id.tvEffects);
        textLabel = findViewById(R.id.tvText);
        overlaysLabel = findViewById(R.id.tvOverlays);
        stickersLabel = findViewById(R.id.tvStickers);

        textLayout = findViewById(R.id.llText);
        stickersLayout = findViewById(R.id.llStickers);
        overlaysLayout = findViewById(R.id.llOverlays);
        mainLayout = findViewById(R.id.llMain);
        lineText = findViewById(R.id.tvLine);
        // -1 matches no case in setColorFilter, so all four tabs start black.
        setColorFilter(-1);

        effectsPreview = findViewById(R.id.ivEffectsBitmap);
        // If effectsBitmap is null, the preview starts empty; the size listener added at the end
        // still runs on the first pre-draw.
        if (effectsBitmap != null) {
            effectsPreview.setImageBitmap(effectsBitmap);
        }
        preDrawObserver = effectsPreview.getViewTreeObserver();

        noneEffectCircle = findViewById(R.id.civNone);

        effect1Circle = findViewById(R.id.civ1);
        effect2Circle = findViewById(R.id.civ2);
        effect3Circle = findViewById(R.id.civ3);
        effect4Circle = findViewById(R.id.civ4);
        effect5Circle = findViewById(R.id.civ5);
        effect6Circle = findViewById(R.id.civ6);
        effect7Circle = findViewById(R.id.civ7);
        effect8Circle = findViewById(R.id.civ8);
        effect9Circle = findViewById(R.id.civ9);
        effect10Circle = findViewById(R.id.civ10);
        effect11Circle = findViewById(R.id.civ11);
        effect12Circle = findViewById(R.id.civ12);
        effect13Circle = findViewById(R.id.civ13);
        effect14Circle = findViewById(R.id.civ14);
        effect15Circle = findViewById(R.id.civ15);
        effect16Circle = findViewById(R.id.civ16);
        effect17Circle = findViewById(R.id.civ17);
        effect18Circle = findViewById(R.id.civ18);
        effect19Circle = findViewById(R.id.civ19);
        effect20Circle = findViewById(R.id.civ20);
        effect21Circle = findViewById(R.id.civ21);
        effect22Circle = findViewById(R.id.civ22);
        effect23Circle = findViewById(R.id.civ23);
        effect24Circle = findViewById(R.id.civ24);

        effectsScroll = findViewById(R.id.hsvEffects);
        textScroll = findViewById(R.id.hsvText);

        saveButton = findViewById(R.id.ivSave);
        doneButton = findViewById(R.id.ivDone);
        backButton = findViewById(R.id.ivBack);

        // Only the save ad uses mopub_interstitial. The overlay and sticker ads are both built
        // from mopub_interstitial_sticker.
        saveInterstitial = new MoPubInterstitial(NewEffectsActivity.this, getResources().getString(R.string.mopub_interstitial));
        overlayInterstitial = new MoPubInterstitial(NewEffectsActivity.this, getResources().getString(R.string.mopub_interstitial_sticker));
        stickerInterstitial = new MoPubInterstitial(NewEffectsActivity.this, getResources().getString(R.string.mopub_interstitial_sticker));

        overlayCategories = new ArrayList<>();
        subOverlays = new ArrayList<>();
        stickerCategories = new ArrayList<>();
        subBannerStickers = new ArrayList<>();
        serverBitmaps = new ArrayList<>();
        downloadUrls = new ArrayList<>();
        downloadNames = new ArrayList<>();

        // The background colour comes from the t_color resource. The grid and hide button are
        // looked up inside this dialog's layout, not the activity's.
        dialog = new Dialog(NewEffectsActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.recyclerview_row);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));
        }

        recyclerView = dialog.findViewById(R.id.rv_overlays);
        hideButton = dialog.findViewById(R.id.ivHide);

        // A three-column grid is used for every list the picker shows.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        stickerContainer = findViewById(R.id.flSticker);
        // A fresh list on each creation drops views held by the static list from an earlier
        // instance.
        alStickerImageViewOne = new ArrayList<>();

        // Started only after the lists and interstitials exist, because the calls it makes use
        // both.
        loadTask = new LoadInBackgroundClass();
        loadTask.execute();
        effectsSurface = findViewById(R.id.svNewEffects);
        gpuImage = new GPUImage(this);
        // The layout's svNewEffects view must be a GLSurfaceView, or this cast throws
        // ClassCastException.
        gpuImage.setGLSurfaceView((GLSurfaceView) effectsSurface);
        stickerView = findViewById(R.id.mainstickerview);

        opacitySeekBar = findViewById(R.id.opacitybar);
        shadowSeekBar = findViewById(R.id.shadowbar);
        sizeSeekBar = findViewById(R.id.sizebar);

        shadowLayout = findViewById(R.id.shadowlayout);
        opacityLayout = findViewById(R.id.opacitylayout);
        sizeLayout = findViewById(R.id.sizelayout);

        mainFrame = findViewById(R.id.flMain);

        saveFrame = findViewById(R.id.flSaveEffects);

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal), 0);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon flipIconVer = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
        flipIconVer.setIconEvent(new FlipVerticallyEvent());

        // Every selected sticker gets these four handles, carrying the delete, zoom, horizontal
        // flip and vertical flip events. setLocked(false) leaves stickers editable until save
        // locks them.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, flipIconVer));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        sticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (drawable != null) {
            sticker.setDrawable(drawable);
        }
        sticker.setText("Hello, world!");
        sticker.setTextColor(Color.BLACK);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();


        // Only the double-tap and not-clicked callbacks do any work; the rest are empty.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            // Only text stickers can be edited this way. For image stickers, or when nothing is
            // selected, the double tap does nothing.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker tappedSticker) {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    LayoutInflater li = LayoutInflater.from(NewEffectsActivity.this);
                    final View promptsView = li.inflate(R.layout.custom_dailog, null);
                    TextSticker currentTextSticker = (TextSticker) currentSticker;
                    currentText = currentTextSticker.getText();
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewEffectsActivity.this);
                    builder.setView(promptsView);
                    final EditText dialogEditText = promptsView.findViewById(R.id.dialogEditText);
                    dialogEditText.setText(currentText);
                    dialogEditText.requestFocus();
                    builder.setCancelable(false)
                            .setPositiveButton("Update Text",
                                    new DialogInterface.OnClickListener() {
                                        // Empty input leaves the old text in place. Non-empty
                                        // input replaces the current sticker's text, refits it
                                        // with resizeText and redraws. The current sticker is read
                                        // again at confirm time.
                                        public void onClick(DialogInterface dialog, int id) {
                                            sticker = new TextSticker(NewEffectsActivity.this);
                                            editedText = dialogEditText.getText().toString();
                                            if (editedText.length() > 0) {
                                                TextSticker changeTextSticker = (TextSticker) stickerView.getCurrentSticker();
                                                changeTextSticker.setText("" + editedText);
                                                changeTextSticker.resizeText();
                                                stickerView.invalidate();
                                                float height = sticker.getHeight();
                                                System.out.println("height of sticker " + height);
                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onStickerNotClicked() {
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker instanceof TextSticker) {
                    stickerView.invalidate();
                }
            }

        });

        // Shows the GL surface in place of the preview and loads effectsBitmap into GPUImage,
        // preselecting filter 1. Done stores the filtered result back into effectsBitmap, so
        // reopening this tab applies filters on top of an already filtered image.
        effectsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(1);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                effectsPreview.setVisibility(View.GONE);
                effectsScroll.setVisibility(View.VISIBLE);
                textScroll.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                lineText.setVisibility(View.VISIBLE);
                effectsSurface.setVisibility(View.VISIBLE);

                gpuImage.setImage(effectsBitmap);
                currentFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[0]);
                selectedEffectIndex = 1;
                gpuImage.setFilter(currentFilter);
                filterAdjuster = new GPUImageFilterTools.FilterAdjuster(currentFilter);
                applyHighlight();
            }
        });

        // Shows the text toolbar and the static preview and hides the GL surface. Size, shadow and
        // opacity panels start hidden.
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(2);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                lineText.setVisibility(View.VISIBLE);
                textScroll.setVisibility(View.VISIBLE);
                effectsScroll.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                effectsPreview.setVisibility(View.VISIBLE);
                effectsSurface.setVisibility(View.GONE);
            }
        });

        // The categories arrive asynchronously from the load started in onCreate. Opening the tab
        // before that response arrives shows an empty grid. Without a network only a toast is
        // shown.
        overlaysTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(3);
                lineText.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                effectsPreview.setVisibility(View.VISIBLE);
                effectsSurface.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                effectsScroll.setVisibility(View.GONE);
                textScroll.setVisibility(View.GONE);

                if (isNetworkAvailable()) {
                    adapter = new RvAdapter(0);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dialog.show();
                } else {
                    Toast.makeText(NewEffectsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same as the overlays tab, but opens the sticker category list with code 3.
        stickersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(4);
                lineText.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                effectsPreview.setVisibility(View.VISIBLE);
                effectsSurface.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                effectsScroll.setVisibility(View.GONE);
                textScroll.setVisibility(View.GONE);

                if (isNetworkAvailable()) {
                    adapter = new RvAdapter(3);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    dialog.show();
                } else {
                    Toast.makeText(NewEffectsActivity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Locks stickers, disables each image sticker view and hides the toolbar buttons, then
        // captures saveFrame. The cache is copied with Bitmap.createBitmap because turning the
        // drawing cache off releases the cached bitmap. SaveTask then writes the copy in the
        // background.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLocked(true);
                for (int i = 0; i < alStickerImageViewOne.size(); i++)
                    alStickerImageViewOne.get(i).disable();
                backButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                saveFrame.setDrawingCacheEnabled(true);
                captureBitmap = Bitmap.createBitmap(saveFrame.getDrawingCache());
                saveFrame.setDrawingCacheEnabled(false);
                new SaveTask().execute();
            }
        });

        // Bakes the current filter into effectsBitmap, then swaps the GL surface for the static
        // preview so text, overlays and stickers are placed over the filtered image.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneButton.setVisibility(View.GONE);
                lineText.setVisibility(View.GONE);
                effectsBitmap = gpuImage.getBitmapWithFilterApplied();
                effectsSurface.setVisibility(View.GONE);
                effectsPreview.setImageBitmap(effectsBitmap);
                effectsScroll.setVisibility(View.GONE);
                effectsPreview.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setVisibility(View.GONE);
            }
        });

        // Closes the picker without changing anything.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The text size is the progress plus 100. Progress 0 gives 100, and progress 50 gives 150.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentsticker = (TextSticker) stickerView.getCurrentSticker();
                    currentsticker.setTextsize(i + 100);
                    stickerView.invalidate();
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The shadow uses integer division by 8. Progress 0 to 7 gives 0, 8 gives 1, and 40 gives
        // 5.
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentsticker = (TextSticker) stickerView.getCurrentSticker();
                    currentsticker.setShadow(i / 8);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The progress is set before the listener is attached, so this initial value is not pushed
        // into any sticker.
        opacitySeekBar.setProgress(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentsticker = (TextSticker) stickerView.getCurrentSticker();
                    currentsticker.setAlpha((int) (i / 1.2));
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs once, on the first pre-draw after the preview is measured, and removes itself first
        // so later frames skip it. It sizes saveFrame, stickerContainer and stickerView to the
        // preview's measured size, centred, so stickers and the capture cover the preview area.
        // Returning true lets that frame draw.
        preDrawObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                effectsPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                int imageHeight = effectsPreview.getMeasuredHeight();
                int imageWidth = effectsPreview.getMeasuredWidth();
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
                frameParams.gravity = Gravity.CENTER;

                saveFrame.setLayoutParams(frameParams);
                stickerContainer.setLayoutParams(frameParams);
                stickerView.setLayoutParams(frameParams);
                saveFrame.setLayoutParams(frameParams);
                return true;
            }
        });

    }

    /**
     * Destroys the three interstitials and cancels the load task with interruption. It also clears
     * the recycler's adapter so the list no longer holds the adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (overlayInterstitial != null) {
            overlayInterstitial.destroy();
        }
        if (stickerInterstitial != null) {
            stickerInterstitial.destroy();
        }
        if (saveInterstitial != null) {
            saveInterstitial.destroy();
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Writes a bitmap as the external storage root + folderPath + currentPackageId + "/" + name +
     * ".png". For example, package "p" and name "a" give ".../.PixelStickers/p/a.png". It is
     * called from DownloadImages on a background thread. Afterwards it asks the media scanner to
     * index the file, and it records the path in the saved* fields.
     */
    public void saveImage(String name, int quality, Bitmap mBitmap) {
        String path = Environment.getExternalStorageDirectory().toString() + folderPath + currentPackageId;
        File file = new File(path);
        File baseDir = new File(Environment.getExternalStorageDirectory().toString() + folderPath);
        try {
            // Both checks use canonical paths. The pack folder must lie under the base folder, and
            // the file must lie under the pack folder; otherwise nothing is written. A name whose
            // ".." segments resolve elsewhere fails the check. So does a package id that leaves
            // the folder equal to the base folder, since a directory does not count as inside
            // itself.
            if (!isInsideDirectory(baseDir, file) || !isInsideDirectory(file, new File(path, name + ".png"))) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        file.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            savedPath = path + name + ".png";
            savedFile = new File(path, name + ".png");
            savedUri = Uri.fromFile(savedFile);
            FileOutputStream outStream = new FileOutputStream(savedFile);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            try {
                mBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Flushed inside the try and closed here. An IOException from the write or close skips
            // the media scan.
            bos.close();

            savedFilePath = savedFile.getPath();

            // The scan result is not used; the callback only satisfies the API.
            MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both paths are resolved with getCanonicalPath, which removes "." and ".." segments and
     * follows links. The appended separator prevents a prefix match across names: "/s/pq/x" does
     * not start with "/s/p/". The directory itself also fails, because its canonical path lacks
     * the trailing separator.
     */
    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(directoryPath);
    }

    public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = getLayoutInflater().inflate(R.layout.effects_item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);

            }
        }
    }

    /**
     * Resets every tab icon and label to black, then colours one blue: 1 effects, 2 text, 3
     * overlays, 4 stickers. Any other value, such as the -1 used in onCreate, leaves all four
     * black.
     */
    public void setColorFilter(int tab) {
        effectsTab.setColorFilter(blackColor);
        textTab.setColorFilter(blackColor);
        overlaysTab.setColorFilter(blackColor);
        stickersTab.setColorFilter(blackColor);
        effectsLabel.setTextColor(blackColor);
        textLabel.setTextColor(blackColor);
        overlaysLabel.setTextColor(blackColor);
        stickersLabel.setTextColor(blackColor);

        switch (tab) {
            case 1:
                effectsTab.setColorFilter(blueColor);
                effectsLabel.setTextColor(blueColor);
                break;

            case 2:
                textTab.setColorFilter(blueColor);
                textLabel.setTextColor(blueColor);
                break;

            case 3:
                overlaysTab.setColorFilter(blueColor);
                overlaysLabel.setTextColor(blueColor);
                break;

            case 4:
                stickersTab.setColorFilter(blueColor);
                stickersLabel.setTextColor(blueColor);
                break;
        }
    }

    /**
     * Sets the listener and loads the first ad. On dismissal it loads the next ad so a later pick
     * can show one. It then continues the interrupted category pick using the selectedIndex saved
     * before show() and the folderPath set at tap time.
     */
    public void showMoPubOverlayInterstitial() {
        overlayInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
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
                overlayInterstitial.load();

                // This is the same decision as the tap handler's ad-free branch: an existing
                // folder is listed, and a missing one triggers the sub-list fetch.
                File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + overlayCategories.get(selectedIndex).getPackageId());
                if (file.exists()) {
                    dialog.dismiss();
                    showServerOverlay(overlayCategories.get(selectedIndex).getPackageId());
                } else {
                    currentPackageId = overlayCategories.get(selectedIndex).getPackageId();
                    dialog.dismiss();
                    loadSubCategoryOverlays(Integer.parseInt(overlayCategories.get(selectedIndex).getId()));
                }
            }

        });
        overlayInterstitial.load();
    }

    /**
     * Same as showMoPubOverlayInterstitial, but for sticker categories, using stickerCategories
     * and selectedIndex.
     */
    public void showMoPubStickerInterstitial() {
        stickerInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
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
                // The next ad is loaded before anything else so it is ready for the next category
                // tap.
                stickerInterstitial.load();
                File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + stickerCategories.get(selectedIndex).getPackageId());
                Log.e("stickerCategoryPath",file.getAbsolutePath());
                if (file.exists()) {
                    Log.e("stickerCategoryPath","exists");
                    dialog.dismiss();
                    showServerSticker(stickerCategories.get(selectedIndex).getPackageId());
                } else {
                    currentPackageId = stickerCategories.get(selectedIndex).getPackageId();
                    dialog.dismiss();
                    loadSubStickers(Integer.parseInt(stickerCategories.get(selectedIndex).getId()));
                }
            }

        });
        stickerInterstitial.load();
    }

    /**
     * Clears serverBitmaps, then decodes every file in the pack folder, walking File.list from
     * last to first, and shows them with a code 2 adapter. File.list gives no guaranteed order, so
     * the grid order follows whatever it returns, reversed. A missing folder still opens the
     * picker, but with an empty grid.
     */
    public void showServerOverlay(String packageId) {
        if (serverBitmaps.size() > 0) {
            serverBitmaps.clear();
        }

        File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + packageId);
        Log.e("overlayPath",file.getAbsolutePath());
        if (file.exists()) {
            overlayFiles = file.list();
            if (overlayFiles != null) {
                for (int i = overlayFiles.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath() + "/" + overlayFiles[i]);
                    serverBitmaps.add(bitmap);
                }
            }
        }
        adapter = new RvAdapter(2);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Same steps as showServerOverlay, but it keeps the file names in stickerFiles. The result
     * goes into the shared serverBitmaps list.
     */
    public void showServerSticker(String packageId) {
        if (!serverBitmaps.isEmpty()) {
            serverBitmaps.clear();
        }

        File file = new File(Environment.getExternalStorageDirectory().toString() + folderPath + packageId);
        if (file.exists()) {
            stickerFiles = file.list();
            if (stickerFiles != null) {
                for (int i = stickerFiles.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath() + "/" + stickerFiles[i]);
                    serverBitmaps.add(bitmap);
                }
            }
        }
        adapter = new RvAdapter(2);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Handles every text toolbar button by view id. Each styling action requires the current
     * sticker to be a TextSticker; otherwise it shows a toast and changes nothing.
     */
    public void textClicked(View view) {
        switch (view.getId()) {
            case R.id.ivAddText:
                // resizeText runs before addSticker so the new sticker's bounds already fit its
                // text when it is placed.
                TextSticker newSticker = new TextSticker(this);
                newSticker.setText("Hello, world!");
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
                if (drawable != null) {
                    newSticker.setDrawable(drawable);
                }
                newSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                newSticker.resizeText();
                stickerView.addSticker(newSticker);
                Toast.makeText(this, "Double tap text to edit text", Toast.LENGTH_LONG).show();
                break;
            case R.id.ivTextColor:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    // The picker starts at white. The ok handler checks the current sticker again,
                    // because the selection may change while the picker is open.
                    ColorPickerDialogBuilder
                            .with(this)
                            .setTitle("select color")
                            .initialColor(Color.WHITE)
                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                            .density(8)
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors) {
                                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                                        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
                                        currentSticker.setTextColor(lastSelectedColor);
                                        stickerView.invalidate();

                                    }
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).build().show();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivFont:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final List<String> fontNames = fontProvider.getFontNames();
                    FontsAdapter adapter = new FontsAdapter(this, fontNames, fontProvider);
                    new AlertDialog.Builder(this)
                            .setTitle("SELECT FONT")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (sticker != null) {
                                        // The font name maps directly to an asset file. For
                                        // example, "Name" loads "Name.ttf" from assets, and a
                                        // missing file makes Typeface.createFromAsset throw.
                                        String fileName = fontNames.get(which) + ".ttf";
                                        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fileName);
                                        TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
                                        currentSticker.setTypeface(typeface);
                                        currentSticker.resizeText();
                                        stickerView.invalidate();
                                    }
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivUnderline:
                // Underline and bold are only ever set to true here; this method has no action
                // that clears them.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentSticker.setUnderline(true);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivBold:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentSticker.setBold(true);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivItalic:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker currentSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentSticker.setStyle(-0.25f);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            // Size, shadow and opacity each show one slider panel and hide the other two.
            // doneButton becomes INVISIBLE, so it keeps its layout space. The matching ok buttons
            // hide the panel and restore the text toolbar and doneButton.
            case R.id.ivTextSize:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    shadowLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivTextShadow:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    shadowLayout.setVisibility(View.VISIBLE);
                    opacityLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    doneButton.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;
            // The sizeok and opacityok cases below do the same for their own panels.
            case R.id.shadowok:
                shadowLayout.setVisibility(View.GONE);
                textScroll.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                break;
            case R.id.ivOpacity:
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    shadowLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.VISIBLE);
                    sizeLayout.setVisibility(View.GONE);
                    doneButton.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sizeok:
                sizeLayout.setVisibility(View.GONE);
                textScroll.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                break;
            case R.id.opacityok:
                opacityLayout.setVisibility(View.GONE);
                textScroll.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Order: onPreExecute shows a non-cancelable progress dialog on the main thread,
     * doInBackground writes the JPEG through captureImage, and onPostExecute hands the bitmap on
     * and leaves this activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(NewEffectsActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("saving image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            captureImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Set before either path below starts FinalActivity, so the bitmap is in place when
            // that activity opens.
            FinalActivity.sharebitmap = captureBitmap;
            // If an ad is ready, opening FinalActivity is left to saveInterstitial's
            // onInterstitialDismissed, which showMoPubSaveInterstitial sets up. Otherwise the
            // activity opens here. Either way this activity finishes.
            if (saveInterstitial.isReady()) {
                saveInterstitial.show();
            } else {
                Intent intent = new Intent(NewEffectsActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

}
