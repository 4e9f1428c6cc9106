/*
 * Lets the user touch up a cut-out image, then saves it and opens BackgroundActivity. On create
 * the source bitmap is taken from GrabCutActivity when its autoCrop flag is set, otherwise from
 * CropActivity, and is wrapped in a ScaleImageView inside a ContainerLayout. Four buttons switch
 * between brush, erase, zoom and offset modes by setting flags and choosing whether the container
 * or the image view gets touches. The OK button runs GoToShare, which saves the edited bitmap and
 * starts BackgroundActivity with request code 101. When that activity returns, this one reports
 * RESULT_OK and finishes.
 */
package com.telrania.sunsetEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrania.sunsetEditor.utils.PixtorUtils;
import com.telrania.sunsetEditor.view.ContainerLayout;
import com.telrania.sunsetEditor.view.ScaleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class Erase2Activity extends Activity {
	Button brushButton, eraseButton, zoomButton, offsetButton;
	ImageView okEraseImage, goBackImage;
	/**
	 * Static, so the working bitmap is held by the class rather than the instance; onCreate fills
	 * it, GoToShare replaces it with the edited result, and onActivityResult sets it back to null.
	 */
	public static Bitmap resultedEraseBitmap, eraseResult;
	ScaleImageView scaleImageView;
	public static boolean flag = true;
	public static boolean zoomMode = true;
	public static boolean eraseMode = true;
	static String sharePath;
	boolean brushMode;
	boolean offsetMode;
	private ProgressDialog progressDialog;
	public static boolean autoEraseMode;
	ContainerLayout containerLayout;
	SeekBar strokeSeekBar;
	ImageView undoImage, redoImage;
	/**
	 * Filled with 50 nulls in onCreate so that set(index) on any slot from 0 to 49 works without
	 * growing the list; SaveImage writes a slot only when saveIndex is below 50.
	 */
	ArrayList<String> savedPaths;
	int saveIndex = 0;
	String savedPath;

	/**
	 * keepPortion picks SRC_IN, keeping the blurred source where the target has pixels, or
	 * SRC_OUT, keeping it where the target has none.
	 */
	public void finalImage(boolean keepPortion) {

		System.out.println("ImageCrop=-=-=-=-=-");
		// The output matches the source in width, height and pixel config, so the source is drawn
		// at 0,0 with no scaling.
		Bitmap output = Bitmap.createBitmap(resultedEraseBitmap.getWidth(),
				resultedEraseBitmap.getHeight(), resultedEraseBitmap.getConfig());
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();

		// Adding BlurMaskFilter Object in constructor and setting its blur
		// radius and style.
		paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
		paint.setAntiAlias(true);
		if (keepPortion) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		} else {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		}

		// The paint carries both the blur mask and the transfer mode, so the softened edge and the
		// keep-or-cut choice are applied in this one draw.
		canvas.drawBitmap(resultedEraseBitmap, 0, 0, paint);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code GoToShare uses for BackgroundActivity, so any return from that
		// screen ends this one with RESULT_OK whatever result code came back.
		if (requestCode == 101) {
			setResult(RESULT_OK);
			resultedEraseBitmap=null;
			finish();

		}
	}

	@Override
	public void onBackPressed() {
		// Hidden first so the stroke bar is not left showing behind or after the exit dialog.
		strokeSeekBar.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setIcon(R.mipmap.ic_launcher);

		// setCancelable(false) means the back key or a tap outside does not dismiss the dialog;
		// only Yes or No closes it.
		builder.setMessage("You may loss the change u have done")

		.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, close
								// current activity

								setResult(RESULT_CANCELED);
								// RESULT_CANCELED tells the caller that no edited image was
								// produced.
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_erase2);

		// Getting a reference of all views in this layout/activity
		okEraseImage = findViewById(R.id.ok_erase);
		goBackImage = findViewById(R.id.go_back);
		undoImage = findViewById(R.id.undo);
		redoImage = findViewById(R.id.redo);
		MultiTouchListener multiTouchListener = new MultiTouchListener();
		containerLayout = findViewById(R.id.linearlayout);
		strokeSeekBar = findViewById(R.id.seekBarStroke);
		// The flag is cleared once it has been read, so the next launch uses CropActivity's bitmap
		// unless GrabCutActivity sets the flag again.
		if (GrabCutActivity.autoCrop == true) {
			resultedEraseBitmap = GrabCutActivity.finalimage;
			GrabCutActivity.autoCrop = false;
		} else {
			  resultedEraseBitmap = CropActivity.imageBitmap;
		}
		
		
		brushButton = findViewById(R.id.button1);
		eraseButton = findViewById(R.id.button2);
		zoomButton =findViewById(R.id.button3);
		offsetButton =findViewById(R.id.button4);
		
		
		// Zoom starts highlighted and the container gets touches (see enableTouch(true) below),
		// matching what the zoom button sets up.
		brushButton.setBackgroundColor(Color.TRANSPARENT);
		eraseButton.setBackgroundColor(Color.TRANSPARENT);
		zoomButton.setBackgroundColor(Color.CYAN);
		offsetButton.setBackgroundColor(Color.TRANSPARENT);
		
		zoomMode= false;
		eraseMode = false;
		autoEraseMode=false;

		// This must come after resultedEraseBitmap is chosen above, because the view is built from
		// that bitmap.
		scaleImageView = new ScaleImageView(Erase2Activity.this,
				resultedEraseBitmap);
		containerLayout.setOnTouchListener(multiTouchListener);
		containerLayout.addView(scaleImageView);
		scaleImageView.hideEraseButton();
		containerLayout.enableTouch(true);
		

		// Paths of the saved intermediate images
		savedPaths = new ArrayList<String>(Collections.nCopies(50, null));
		brushButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Brush mode clears offsetMode, and offset mode clears brushMode, so the seek bar
				// listener only ever resizes one of the two.
				setColor(1);
				
				brushMode = true;
				offsetMode = false;
				zoomMode=false;
				eraseMode = false;
				autoEraseMode=false;
				strokeSeekBar.setVisibility(View.VISIBLE);
				// Setting progress to 40 fires the listener only if the value changes; from
				// another value it sets the brush size to 10 + 40 = 50.
				strokeSeekBar.setProgress(40);
				containerLayout.enableTouch(false);
				scaleImageView.showEraseButton();

			}
		});
		eraseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setColor(2);
				zoomMode=false;
				eraseMode = true;
				autoEraseMode=false;
				// Erase leaves brushMode and offsetMode as they are and hides the seek bar, so
				// stroke changes are only possible again after brush or offset is chosen.
				containerLayout.enableTouch(false);
				// The view is given the mode first and then resizes its point, offset circles and
				// offset distance, presumably for that mode.
				scaleImageView.setEraseMode(eraseMode);
				scaleImageView.resizePointAndOffsetCircles();
				scaleImageView.resizeDistanceOffset();
				scaleImageView.showEraseButton();
				if(strokeSeekBar.getVisibility() == View.VISIBLE){
					strokeSeekBar.setVisibility(View.GONE);
				}

			}
		});
		
		zoomButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setColor(3);
				if(strokeSeekBar.getVisibility() == View.VISIBLE ){
					strokeSeekBar.setVisibility(View.GONE);
				}
				
				// Zoom hides the view's erase control and gives touches back to the container,
				// undoing what brush, erase and offset set up.
				scaleImageView.hideEraseButton();
				containerLayout.enableTouch(true);
				zoomMode=false;
				eraseMode = false;
				autoEraseMode=false;
							
				
			}
			
		});
		
		offsetButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				zoomMode=false;
				eraseMode = false;
				autoEraseMode=false;
				setColor(4);
				brushMode = false;
				offsetMode = true;
				strokeSeekBar.setVisibility(View.VISIBLE);
				// Offset uses a base of 50 in the listener, so a change to progress 40 gives an
				// offset distance of 90.
				strokeSeekBar.setProgress(40);
				containerLayout.enableTouch(false);
				scaleImageView.showEraseButton();

			}
		});

		okEraseImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				strokeSeekBar.setVisibility(View.GONE);
				new GoToShare().execute();


			}
		});

		undoImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scaleImageView.reDrawUndo();

			}
		});
		redoImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scaleImageView.reDrawRedo();

			}
		});

		goBackImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				onBackPressed();

			}
		});

		strokeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Progress maps linearly to sizes: at 0 the brush is 10 and the offset
					// distance is 50; at 40 they are 50 and 90.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (brushMode == true) {
							scaleImageView.setBrushSize(10 + progress);
						}
						if (offsetMode == true) {
							scaleImageView.setOffsetDistanceSize(50 + progress);
						}
					}
				});

	}
	/**
	 * 1 to 4 highlight brush, erase, zoom and offset respectively; any other value leaves every
	 * background unchanged.
	 */
	public void setColor(int val)
	{
		switch (val){
		case 1:
			brushButton.setBackgroundColor(Color.CYAN);
			eraseButton.setBackgroundColor(Color.TRANSPARENT);
			zoomButton.setBackgroundColor(Color.TRANSPARENT);
			offsetButton.setBackgroundColor(Color.TRANSPARENT);
			
			break;
		case 2:
			brushButton.setBackgroundColor(Color.TRANSPARENT);
			eraseButton.setBackgroundColor(Color.CYAN);
			zoomButton.setBackgroundColor(Color.TRANSPARENT);
			offsetButton.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			brushButton.setBackgroundColor(Color.TRANSPARENT);
			eraseButton.setBackgroundColor(Color.TRANSPARENT);
			zoomButton.setBackgroundColor(Color.CYAN);
			offsetButton.setBackgroundColor(Color.TRANSPARENT);
			break;
			
		case 4:
			brushButton.setBackgroundColor(Color.TRANSPARENT);
			eraseButton.setBackgroundColor(Color.TRANSPARENT);
			zoomButton.setBackgroundColor(Color.TRANSPARENT);
			offsetButton.setBackgroundColor(Color.CYAN);
			break;
		}
	}

	/**
	 * Saves the current bitmap under a name that ends in saveIndex, then records its full path in
	 * the matching slot of savedPaths.
	 */
	public class SaveImage extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			savedPath = PixtorUtils.saveToInternalStorage(Erase2Activity.this,
					"erasedimage" + saveIndex, resultedEraseBitmap);
			// The save call's result is treated as a directory, and the file name is appended to
			// it to form the path.
			savedPath = savedPath + "/erasedimage" + saveIndex + ".png";
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Any index of 50 or more falls outside the fixed-size list, so that path is not
			// recorded.
			if (saveIndex < 50) {
				savedPaths.set(saveIndex, savedPath);
			}
			System.out.println("SIZEEEEEEE" + savedPaths.size());
			for (int i = 0; i < savedPaths.size(); i++) {
				System.out.println(savedPaths.get(i));
			}
		}

	}

	/**
	 * Order matters here: onPreExecute runs on the UI thread to show the dialog and capture the
	 * bitmap, doInBackground then writes it to disk, and onPostExecute moves on to
	 * BackgroundActivity.
	 */
	public class GoToShare extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			sharePath = PixtorUtils.saveToInternalStorage(Erase2Activity.this,
					"image", resultedEraseBitmap);
			// The full path is stored in the static sharePath, built from the returned directory
			// plus the fixed name image.png.
			sharePath = sharePath + "/image.png";
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// progressDialog is always set in onPreExecute, which runs before this method, so it
			// is not null here.
			progressDialog.dismiss();
			Intent intent = new Intent(Erase2Activity.this,
					BackgroundActivity.class);
			startActivityForResult(intent, 101);

		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Erase2Activity.this, "",
					"Saving Image...", true);
			// Fall back to the drawing cache of the displayed view when the
			// erase view has no bitmap
			resultedEraseBitmap = scaleImageView.getResultBitmap();
			if (resultedEraseBitmap == null) {
				View imgView = containerLayout
						.getChildAt(0);
				// The drawing cache must be enabled before getDrawingCache is called, or no cached
				// bitmap of the view is available.
				imgView.setDrawingCacheEnabled(true);
				resultedEraseBitmap = imgView.getDrawingCache();
			}
		}

	}
}
