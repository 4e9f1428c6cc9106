/*
 * A custom Android View that shows a bitmap under an editable matrix and lets the user pan and
 * pinch-zoom it, erase strokes with a blurred CLEAR brush at a point held above the finger, or
 * auto-erase every pixel close in color to the pixel under that point. onTouchEvent first maps
 * each touch into bitmap coordinates and moves the touch point (centerX/centerY) and the erase
 * point (crossX/crossY). It then acts according to static mode flags on Erase2Activity. onDraw
 * draws the bitmap through imageMatrix, then, under that same matrix, replays stored strokes, the
 * stroke in progress and the markers. Two Runnables posted on a Handler animate zoom snapping and
 * share the view's scale and translation fields. Auto-erase history is kept as numbered PNG files
 * in a .Temp directory on external storage, while manual strokes keep their undo and redo history
 * in in-memory lists.
 */
package com.telrania.sunsetEditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.sunsetEditor.Erase2Activity;
import com.telrania.sunsetEditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view is its own OnTouchListener, but onTouch returns false, so Android passes every event on
 * to onTouchEvent.
 */
@SuppressWarnings("deprecation")
public class ScaleImageView extends View implements View.OnTouchListener{

	/**
	 * Value of defaultScale that selects the scale-to-fit layout in setImageBitmap and
	 * onSizeChanged; any other value keeps scale 1 and only centers the image.
	 */
	public static final int DEFAULT_SCALE_FIT_INSIDE = 0;

	/**
	 * Cached x scale of imageMatrix, reread after each matrix change in touch handling and the
	 * tasks; ImageScaleTask steps it on its own just before applying the matching postScale.
	 */
	float currentScale;
	Paint bitmapPaint;
	/**
	 * Bitmap drawn by onDraw; auto-erase replaces it with its color-cleared copy, and auto-erase
	 * undo and redo replace it with a decoded history file.
	 */
	Bitmap sourceBitmap;
	private GestureDetector gestureDetector;
	/**
	 * Offscreen canvas the marker helpers draw on; onSizeChanged replaces it with one over
	 * imgBitmap, and onDraw makes one over sourceBitmap when none exists, but several helpers use
	 * it without a null check, so one must exist before they run.
	 */
	private Canvas drawCanvas;
	/**
	 * The erase brush: CLEAR mode with a blur, stroke width brushSize; each finished stroke keeps
	 * its own copy, so later width changes do not alter stored strokes.
	 */
	public Paint drawPaint;
	/**
	 * Stroke in progress, in bitmap coordinates, because onDraw draws it after concatenating
	 * imageMatrix.
	 */
	private Path drawPath;

	private static final String TAG = "Storage";
	private Canvas drawCanvas_repair;
	/**
	 * Stroke width in bitmap units, derived as savedBrushSize / zoomFactor so the on-screen width
	 * stays close to the chosen size: 30 at zoom 2 gives 15.
	 */
	int brushSize = 30;
	/**
	 * Screen-pixel gap between the finger and the erase point; resizeDistanceOffset divides it by
	 * zoomFactor to get a gap in bitmap units.
	 */
	int offsetDistance =100;
	/**
	 * Set only by setImageBitmap; checkImageConstraints and onSizeChanged do nothing while it is
	 * null.
	 */
	private Bitmap imgBitmap = null;
	private int containerWidth;
	private int containerHeight;
	/**
	 * The bitmap constructor leaves this at 0, which equals DEFAULT_SCALE_FIT_INSIDE.
	 */
	private int defaultScale;
	/**
	 * Reused buffer for the coordinate mapping at the top of onTouchEvent; other methods declare
	 * local arrays with the same name that shadow it.
	 */
	float[] matrixValues = new float[9];
	float transX;
	float transY;
	/**
	 * Per-frame multiplier applied by ImageScaleTask; 1 means no further step and ends the
	 * stepping.
	 */
	float stepScale;
	/**
	 * Scale that the scale animation ends at exactly.
	 */
	float targetScale;
	/**
	 * Screen point the scale animation scales around, set by a double tap and 0 until then.
	 */
	float pivotX;
	float pivotY;
	/**
	 * Translation that ImagePositionTask moves toward, chosen by checkImageConstraints.
	 */
	float targetX;
	float targetY;
	Matrix imageMatrix = new Matrix();
	float scaleRatio;
	/**
	 * Matrix at the start of a drag or pinch; each move rebuilds imageMatrix from it so the
	 * changes do not pile up from event to event.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Screen point a drag is measured from.
	 */
	PointF startPoint = new PointF();
	/**
	 * Finger spacing when the second finger touched down; pinch scale is the current spacing
	 * divided by this.
	 */
	float initialSpacing = 1.0f;
	float pinchDistance;
	boolean touched = false;
	/**
	 * 0 for idle, 1 for drag, 2 for pinch.
	 */
	int touchMode = 0;
	
	/**
	 * offsetDistance / zoomFactor truncated to an int; offset 100 at zoom 3 gives 33.
	 */
	int scaledOffset;
	
	/**
	 * True while a scale or position task runs; zoom-mode touches are swallowed while it is set.
	 */
	boolean isAnimating = false;
	
	PointF midPoint = new PointF();
	
	/**
	 * Created on the constructing thread, so the tasks posted to it run on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private Paint circlePaint;
	private Paint offsetCirclePaint;
	/**
	 * Pinch and snap lower bound; setImageBitmap and onSizeChanged overwrite it with the fitted
	 * scale.
	 */
	float minScale = 0.4f;
	float maxScale = 8f;
	/**
	 * Scale that resizeBitmap animates to.
	 */
	float unitScale = 1f;
	
	float debugX = 100;
	float debugY = 50;
	/**
	 * Last touch point in bitmap coordinates; the bitmap constructor starts it at the image
	 * center.
	 */
	float centerX = 100;
	float centerY=250;
	Bitmap resultBitmap;
	
	/**
	 * Per-channel tolerance for auto-erase: a touched red of 100 with threshold 20 matches red 80
	 * to 120, and likewise for green and blue.
	 */
	int threshold = 20;
	int [] valueBuffer = new int[8];
	
	/**
	 * Number of the current auto-erase PNG. It starts at 1, the slot where replaceIntervalColor
	 * saves the unedited image before the first erase. Each erase raises it and saves under the
	 * new number.
	 */
	int historyIndex = 1;
	/**
	 * Committed strokes and their paints in two parallel lists; index i of one pairs with index i
	 * of the other, and onDraw replays them in order.
	 */
	public ArrayList<Path> paths = new ArrayList<Path>();
	public ArrayList<Paint> colors = new ArrayList<Paint>();

	/**
	 * Strokes taken off by undo, paired the same way and popped from the end by redo.
	 */
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	private ArrayList<Paint> colorPaths = new ArrayList<Paint>();

	/**
	 * Red 3-pixel paint for the auto-erase crosshair.
	 */
	private Paint autoErasePaint;
	private Paint straightPaint;
	/**
	 * Erase point in bitmap coordinates, kept above centerX/centerY by the offset.
	 */
	float crossX;
	float crossY;
	Bitmap screenBitmap;
	/**
	 * Highest auto-erase index written; redo stops when historyIndex reaches it.
	 */
	int historyCount = 0;
	/**
	 * Radius of the touch-point dot, recomputed as 10 / zoomFactor so it stays about 10 screen
	 * pixels.
	 */
	float centerRadius = 10;
	
	int pathCount=0;
	
	/**
	 * currentScale captured on each touch, or 1 when the scale is 0, so the resize helpers never
	 * divide by zero.
	 */
	float zoomFactor = 1.0f;
	/**
	 * Brush size as chosen, before the zoom division.
	 */
	int savedBrushSize = 30;
	/**
	 * Auto-erase channel bounds; they can fall below 0 or rise above 255, which only widens the
	 * match.
	 */
	int redLow, redHigh, greenLow, greenHigh, blueLow, blueHigh;
	Rect clipBounds;
	
	List<Map<Integer, List<Integer>>> pixelMaps = new ArrayList<Map<Integer, List<Integer>>>();
	float density;

	String greeting = "hello world";

	/**
	 * Builds the view around a given bitmap: it centers the touch point on the image and places
	 * the erase point offsetDistance above it, then sizes the offscreen bitmaps to the display.
	 */
	public ScaleImageView(Context context, Bitmap bitmap) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setBackgroundColor(Color.TRANSPARENT);
		
		sourceBitmap = bitmap;
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		// Integer division: a 101-pixel-wide image gives 50.
		centerX =imageWidth/2;
		centerY= imageHeight/2;
		 crossX = centerX;
		 crossY = centerY - offsetDistance;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
     	screenBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		 
     	drawCanvas = new Canvas(Bitmap.createBitmap(widthPixels,
                heightPixels, Bitmap.Config.ARGB_4444));
     	
     	drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// bitmapPaint is still null here because initPaints runs later; Canvas.drawBitmap accepts
		// a null paint.
		drawCanvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
		
		drawPath = new Path();		
        // initPaints below calls setUpDrawing, which replaces this paint and drawPath with new
        // ones set up the same way.
        drawPaint = new Paint();
        drawPaint.setColor(Color.TRANSPARENT);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setAlpha(0);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // The blur softens the stroke edge, and CLEAR makes the stroke remove pixels under it
        // instead of painting over them.
        drawPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
        
       System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% :-- "+sourceBitmap);
        setFocusable(true);
        setFocusableInTouchMode(true);

        density = context.getResources().getDisplayMetrics().density;

        
        initPaints();

        // The detector gets each zoom-mode event first so double taps can start the scale
        // animation.
        this.gestureDetector = new GestureDetector(context,
                new MyGestureDetector(this));
        setDrawingCacheEnabled(true);

		
	}
	
	

	/**
	 * Inflation constructor: no bitmap is given, so sourceBitmap stays null and onDraw draws
	 * nothing until a method sets it.
	 */
	public ScaleImageView(Context context, AttributeSet set) {
		super(context, set);
		density = context.getResources().getDisplayMetrics().density;
		initPaints();
        this.gestureDetector = new GestureDetector(context,
                new MyGestureDetector(this));
		defaultScale = DEFAULT_SCALE_FIT_INSIDE;
	      setUpDrawing();
	      setDrawingCacheEnabled(true);
	}

	/**
	 * Snaps the image after a gesture. It first raises the scale to minScale around the container
	 * center, then picks a target translation per axis. An axis smaller than the container is
	 * centered. A larger axis is clamped so that no gap shows at an edge. Example: container 1080
	 * and scaled width 800 gives targetX 140; scaled width 2000 gives diffX -920, so transX 50
	 * snaps to 0, -1000 snaps to -920, and anything in between stays. If either axis must move,
	 * the other axis targets its current value, and ImagePositionTask starts after 100 ms.
	 */
	private void checkImageConstraints() {

		if (imgBitmap != null) {
			float[] currentValues = new float[9];
			imageMatrix.getValues(currentValues);
			currentScale = currentValues[Matrix.MSCALE_X];

			if (currentScale < minScale) {

				// Current 0.2 with minScale 0.4 gives a factor of 2, scaled around the container
				// center.
				float scaleFactor = minScale / currentScale;
				imageMatrix.postScale(scaleFactor, scaleFactor,
						containerWidth / 2, containerHeight / 2);
				invalidate();
			}

			imageMatrix.getValues(currentValues);
			currentScale = currentValues[Matrix.MSCALE_X];
			transX = currentValues[Matrix.MTRANS_X];
			transY = currentValues[Matrix.MTRANS_Y];
			int scaledWidth = (int) (imgBitmap.getWidth() * currentScale);
			int scaledHeight = (int) (imgBitmap.getHeight() * currentScale);
			int diffX = containerWidth - scaledWidth;
			int diffY = containerHeight - scaledHeight;

			boolean transX_checked = false, transY_checked = false;
			if (diffX >= 0) {
				// Int division: a diffX of 281 gives a targetX of 140.
				targetX = diffX / 2;
				transX_checked = true;
			} else {
				if (transX > 0f) {
					targetX = 0f;
					transX_checked = true;
				} else if (transX < diffX) {
					targetX = diffX;
					transX_checked = true;
				}
			}

			if (diffY >= 0) {
				targetY = diffY / 2;
				transY_checked = true;
			} else {
				if (transY > 0f) {
					targetY = 0f;
					transY_checked = true;
				} else if (transY < diffY) {
					targetY = diffY;
					transY_checked = true;
				}
			}

			if (transX_checked || transY_checked) {
				if (!transX_checked)
					targetX = transX;
				if (!transY_checked)
					targetY = transY;

				isAnimating = true;
				// Removing first keeps only one position-task chain pending.
				mHandler.removeCallbacks(mUpdateImagePositionTask);
				mHandler.postDelayed(mUpdateImagePositionTask, 100);
			}
			System.out.println("Entered checkImageConstraints");
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
	
	private void initPaints() {
        bitmapPaint = new Paint();
        
        setUpDrawing();
    }
	
	/**
	 * Average of the first two pointers; the event needs at least two.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Straight-line distance between the first two pointers: dx 30 and dy 40 give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		
		System.out.println("spacing x :---- "+x+"  spacing y :---- "+y);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Maps the mode flags to 1, 2 or 3 by priority, zoom first and auto-erase last, or 0 when none
	 * is set.
	 */
	public int activeMode(){

		if(Erase2Activity.zoomMode == true) return 1;
		else if(Erase2Activity.eraseMode == true) return 2;
		else if(Erase2Activity.autoEraseMode == true) return 3;
		return 0;
	}
	
/**
 * Animates the scale to unitScale around pivotX/pivotY; both branches set the same target.
 */
public void resizeBitmap(){
		
	    stepScale = 1;
		
		if(Math.abs(currentScale) > unitScale)
		{
			targetScale = unitScale;
		}
		else
			 targetScale = unitScale;
		
		
				
		scaleRatio = targetScale / currentScale;
		
		// Cancels any pending scale step before restarting the animation.
		mHandler.removeCallbacks(mUpdateImageScale);
		mHandler.post(mUpdateImageScale);
		
	}
	
	/**
	 * Clears the offscreen canvas and recomputes crossY with the offset divided by zoomFactor, so
	 * the on-screen gap stays offsetDistance pixels: offset 100 at zoom 2 puts the erase point 50
	 * bitmap units above.
	 */
	public void resizeDistanceOffset(){
		
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        scaledOffset = (int) (offsetDistance / zoomFactor);
        this.crossY = centerY - scaledOffset;
        drawCanvas.drawCircle(crossX, crossY, offsetDistance, 
        		 offsetCirclePaint);
		 
		 
		
	}
	
	/**
	 * Renders the image as it appears on screen, without markers, into a bitmap of the scaled
	 * image's size. It saves that bitmap as sign.png on external storage and returns it. The
	 * marker paints are made transparent and are not restored afterwards.
	 */
	public Bitmap getResultBitmap() {
		circlePaint.setColor(Color.TRANSPARENT);
		offsetCirclePaint.setColor(Color.TRANSPARENT);
		autoErasePaint.setColor(Color.TRANSPARENT);
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		float translateX = matrixValues[Matrix.MTRANS_X];
		float translateY = matrixValues[Matrix.MTRANS_Y];
		// Pixel width of the scaled image: scale 0.5 times 2000 gives 1000, truncated by the int
		// cast below.
		float scaleX = matrixValues[Matrix.MSCALE_X]
				* sourceBitmap.getWidth();
		float scaleY = matrixValues[Matrix.MSCALE_Y]
				* sourceBitmap.getHeight();
		// Moves the image to the origin so draw() places it at 0,0 in the result; the matching
		// postTranslate afterwards restores the original matrix.
		imageMatrix.postTranslate(-translateX, -translateY);
		System.out
				.println("Global x :"+translateX+"Global y :"+translateY+"@@@@@@Width:"+scaleX+"@@@@@@Height:"+scaleY+"x---"+debugX+"y--"+debugY);
		
		invalidate();
		resultBitmap = Bitmap.createBitmap((int) scaleX, (int) scaleY,
				Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(resultBitmap);
		// draw() runs onDraw, which draws the bitmap and strokes through the shifted matrix.
		this.draw(resultCanvas);
		imageMatrix.postTranslate(translateX, translateY);
		
		
		// A failed write is printed and ignored; the bitmap is still returned.
		try{
	         FileOutputStream resultOut = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+"/sign.png"));
	         resultBitmap.compress(Bitmap.CompressFormat.PNG,100,
				  resultOut);
	         resultOut.close();
	         
	    }catch(Exception e){
	    	e.printStackTrace();
	    	
	    }
		
		return resultBitmap;
	}
	
	
	/**
	 * Advances historyIndex and decodes that history file; BitmapFactory.decodeFile returns null
	 * when the file is missing. reDrawRedo calls it only while historyIndex is below historyCount.
	 */
	public Bitmap getRedoImage(){
		File file=new File(Environment.getExternalStorageDirectory()+"/.Temp");
		if(file.exists()){
			if(historyIndex>0){
				historyIndex++;
				File historyFile=new File(file, String.format("%s_%d.png", "cut_out_temp", historyIndex));
				return BitmapFactory.decodeFile(historyFile.getAbsolutePath());
			}else{
				Toast.makeText(getContext(), "Its Original Image No need Undo",
						Toast.LENGTH_LONG).show();
			}
			
		}else{
			Toast.makeText(getContext(), "Its Original Image No need Undo",
					Toast.LENGTH_LONG).show();

		}
		
		return null;
	}
	
	
	/**
	 * Steps historyIndex back and decodes that file: index 3 loads cut_out_temp_2.png. reDrawUndo
	 * calls it only above 1, so the lowest file loaded is entry 1, the image saved before the
	 * first erase.
	 */
	public Bitmap getUndoImage(){
		File file=new File(Environment.getExternalStorageDirectory()+"/.Temp");
		if(file.exists()){
			if(historyIndex>0){
				historyIndex--;
				File historyFile=new File(file, String.format("%s_%d.png", "cut_out_temp", historyIndex));
				return BitmapFactory.decodeFile(historyFile.getAbsolutePath());
			}else{
				Toast.makeText(getContext(), "Its Original Image No need Undo",
						Toast.LENGTH_LONG).show();

			}
			
		}else{
			
			Toast.makeText(getContext(), "Its Original Image No need Undo",
					Toast.LENGTH_LONG).show();

		}
		
		return null;
	}
	/**
	 * Only the alpha changes, so showEraseButton can bring the circle back with the same color.
	 */
	public void hideEraseButton(){
		
		offsetCirclePaint.setAlpha(0);
	}

	/**
	 * Draw order matters. The bitmap is drawn through imageMatrix, and then the canvas takes the
	 * same matrix, so paths stored in bitmap coordinates line up with the image. Each CLEAR stroke
	 * then removes the bitmap pixels drawn beneath it. colors and paths must stay the same length,
	 * because the loop indexes both by colors.size(). Each draw also calls invalidate, which
	 * schedules the next frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		
		if(sourceBitmap!=null && canvas!=null)
		{
			if (drawCanvas == null) {
				drawCanvas = new Canvas(sourceBitmap);
			}
			
			// These fills go to the offscreen canvas, not to the canvas shown on screen.
			drawCanvas.drawColor(getResources().getColor(R.color.drawcolor));

			 // Recorded on each draw.
			 clipBounds = canvas.getClipBounds();

			canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
		
			
			canvas.concat(imageMatrix);
			
			
			for (int i = 0; i < colors.size(); i++) {
				
				canvas.drawPath(paths.get(i), colors.get(i));
				
				}
			canvas.drawPath(drawPath, drawPaint);
			
			// In auto-erase mode, drawing also clears the erase and zoom flags, so auto-erase wins
			// until the flags are set again.
			if(Erase2Activity.autoEraseMode == true){
				
				Erase2Activity.eraseMode = false;
		        Erase2Activity.zoomMode = false;
				offsetCirclePaint.setColor(Color.TRANSPARENT);
				
				// crosshair around the offset point
				canvas.drawLine(crossX -(brushSize/2), crossY, crossX - 2, crossY, autoErasePaint);
				// Each arm runs from brushSize/2 out to 2 units from the center, leaving a 4-unit
				// gap: brushSize 30 at crossX 100 gives arms 85 to 98 and 102 to 115.
				canvas.drawLine(crossX + 2, crossY, (brushSize/2) + crossX, crossY, autoErasePaint);
				canvas.drawLine(crossX,crossY - (brushSize/2),crossX, crossY - 2, autoErasePaint);
				canvas.drawLine(crossX , crossY + 2, crossX, (brushSize/2) + crossY, autoErasePaint);
			}
			
			// Touch-point dot and erase circle; the circle radius brushSize/2 makes its diameter
			// match the stroke width.
			canvas.drawCircle(centerX , centerY ,centerRadius, circlePaint);
			canvas.drawCircle(crossX , crossY ,brushSize/2, offsetCirclePaint);
			
			drawCanvas.drawColor(Color.RED);

			
			invalidate();
			
		}
		
		// Pairs with the save above and undoes the concat.
		canvas.restore();
		invalidate();

	}
	
	/**
	 * Set only by the bitmap constructor.
	 */
	int imageWidth;
	int imageHeight;

	/**
	 * Records the new container size. When imgBitmap is set, it redoes the layout that
	 * setImageBitmap does. The fit branch starts from setScale, which replaces the whole matrix.
	 * The other branch only post-translates the existing matrix.
	 */
	@Override  
    protected void onSizeChanged(int screenWidth, int screenHeight,int oldWidth, int oldHeight) {  
        super.onSizeChanged(screenWidth, screenHeight, oldWidth, oldHeight);
        
        containerWidth = screenWidth;
        containerHeight = screenHeight;
        
        if(imgBitmap != null)
        {
	        drawCanvas = new Canvas(imgBitmap);
	        int imgHeight = imgBitmap.getHeight(); 
	        int imgWidth = imgBitmap.getWidth();
	        int matrixX=0,matrixY=0;
	        if (defaultScale == DEFAULT_SCALE_FIT_INSIDE) {
	        	float scaleFactor;
	        	// Image 2000x1500 in a 1000x1800 container gives scale 0.5, scaled height 750 and
	        	// marginY (1800 - 750) / 2 = 525.
	        	if(imgWidth > containerWidth)
	        	{
	        		scaleFactor = (float)containerWidth / imgWidth;
	                int marginY = (containerHeight - (int) (imgHeight * scaleFactor)) / 2;
	        		
	        		imageMatrix.setScale(scaleFactor, scaleFactor);
	        		matrixX = 0;
	        		matrixY = marginY;
	        		imageMatrix.postTranslate(matrixX, matrixY);
	        	}
	        	else
	        	{
	        		// Fit by height: image 800x600 in 1080x1920 gives scale 3.2, scaled width 2560
	        		// and marginX (1080 - 2560) / 2 = -740.
	        		scaleFactor = (float)containerHeight / imgHeight;
	                int marginX = (containerWidth - (int) (imgWidth * scaleFactor)) / 2;
	                matrixX = marginX;
	        		matrixY = 0;
	                imageMatrix.setScale(scaleFactor, scaleFactor);
	                imageMatrix.postTranslate(matrixX, matrixY);
	        	}
	        	transX = matrixX;
	    		transY = matrixY;
	    		currentScale = scaleFactor;
	    		// Pinching cannot go below the fitted size.
	    		minScale = currentScale;
	        }
	        else
	        {
	    		if(imgWidth > containerWidth)
	    		{
	    			   matrixX = 0;
	    		       matrixY = (containerHeight - imgHeight) / 2;
	    		       imageMatrix.postTranslate(matrixX, matrixY);
	    		}
	    		else
	    		{
	    			int marginX = (containerWidth - imgWidth) / 2;
	    			   matrixX = marginX;
			    	   matrixY = 0;
				       imageMatrix.postTranslate(matrixX, matrixY);
	    		}
	    		
	    		transX = matrixX;
	    		transY = matrixY;
	    		currentScale = 1.0f;
	    		minScale = currentScale;
	        }
	        invalidate();
	        
	        System.out.println("Entered onSizeChanged");
        }
    } 
	
	/**
	 * Clears the offscreen canvas and rescales the dot radius and brush by zoomFactor: zoom 2
	 * gives radius 5 and brush 30 to 15. Both start again from 10 and savedBrushSize, so repeated
	 * calls do not compound.
	 */
	public void resizePointAndOffsetCircles(){
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		 centerRadius = 10;
		 centerRadius = centerRadius /zoomFactor;
        drawCanvas.drawCircle(centerX, centerY, centerRadius,
        		 circlePaint);
       
       
        brushSize = savedBrushSize;
        brushSize = (int) (brushSize / zoomFactor);
        drawPaint.setStrokeWidth(brushSize);
        
        
        // Offset Circle...
        drawCanvas.drawCircle(crossX, crossY, brushSize,
        		offsetCirclePaint);
		
	}
	
	
	/**
	 * Every event, in any mode, first maps the touch into bitmap coordinates with (screen -
	 * translation) / scale: scale 2, transX 100 and touch x 300 give 100. MSCALE_Y serves for both
	 * axes because the code only ever scales uniformly. It then moves the erase point and rescales
	 * the markers before acting by mode.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		
		// map the touch point into bitmap coordinates
		imageMatrix.getValues(matrixValues);
        this.centerX = evt.getX() * (1 / matrixValues[Matrix.MSCALE_Y])-(matrixValues[Matrix.MTRANS_X]/matrixValues[Matrix.MSCALE_Y]);
        this.centerY = evt.getY() * (1 / matrixValues[Matrix.MSCALE_Y])-(matrixValues[Matrix.MTRANS_Y]/matrixValues[Matrix.MSCALE_Y]);
        
		if(currentScale == 0.0) zoomFactor = 1;
		else zoomFactor = currentScale;
    	
		this.crossX = this.centerX;
        this.crossY = this.centerY - offsetDistance;
        System.out.println("touchX" + crossX + "touchY" + crossY);
        resizePointAndOffsetCircles();
        // resizeDistanceOffset sets crossY again from the zoom-scaled offset, so the crossY set
        // just above lasts only until this call.
        resizeDistanceOffset();
		if(Erase2Activity.zoomMode == true){

            // A double tap is consumed here; while a task animates, events are swallowed so a
            // gesture does not fight the animation.
            if (gestureDetector.onTouchEvent(evt)) {
                return true;
            }
            if (isAnimating) {
                return true;
            } else {
                touched = true;

                float[] matrixValues = new float[9];

                switch (evt.getAction() & MotionEvent.ACTION_MASK) {
                // Starts a drag from the current matrix and finger.
                case MotionEvent.ACTION_DOWN:
                    if (!isAnimating) {
                        savedMatrix.set(imageMatrix);
                        startPoint.set(evt.getX(), evt.getY());
                        touchMode = 1;
                    }
                    break;
                // A pinch starts only when the fingers are more than 10 pixels apart, since a tiny
                // starting spacing would make the scale ratio jump.
                case MotionEvent.ACTION_POINTER_DOWN:
                
                    initialSpacing = spacing(evt);
                    if (initialSpacing > 10f) {
                        savedMatrix.set(imageMatrix);
                        midPoint(midPoint, evt);
                        touchMode = 2;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:

                    touchMode = 0;
                    // A finger left on the screen drags on from the zoom just applied.
                    savedMatrix.set(imageMatrix);
                    // Picks the finger still down: if pointer 0 lifted, pointer 1 remains;
                    // otherwise pointer 0 is used, which is also the lifted finger on a final
                    // ACTION_UP.
                    int remaining = evt.getPointerCount() > 1 && evt.getActionIndex() == 0 ? 1 : 0;
                    startPoint.set(evt.getX(remaining), evt.getY(remaining));

                    imageMatrix.getValues(matrixValues);
                    transX = matrixValues[Matrix.MTRANS_X];
                    transY = matrixValues[Matrix.MTRANS_Y];
                    currentScale = matrixValues[Matrix.MSCALE_X];

                    if (!isAnimating) {
                        // Snaps scale and position once the gesture ends.
                        checkImageConstraints();
                        return true;

                    }
                    break;
                // Pinch from the saved matrix: scaleFactor = current spacing / starting spacing,
                // with the result clamped. Scale 1 with factor 0.3 and minScale 0.5 posts 0.5;
                // scale 2 with factor 5 would give 10, so it posts 4 and lands on maxScale 8.
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 2 && !isAnimating) {
                        
                        pinchDistance = spacing(evt);
                        if (pinchDistance > 10f) {
                            imageMatrix.set(savedMatrix);
                            float scaleFactor = pinchDistance
                                    / initialSpacing;

                            imageMatrix.getValues(matrixValues);
                            currentScale = matrixValues[Matrix.MSCALE_X];
                            System.out.println(" @@@@@@@@@ "+currentScale);

                            if ((scaleFactor * currentScale) <= minScale) {
                                    System.out.println("##### min"
                                            + (scaleFactor * currentScale)+"min"+minScale);
                                    imageMatrix.postScale(minScale / currentScale, minScale / currentScale,
                                            midPoint.x, midPoint.y);

                            } else if ((scaleFactor * currentScale) >= maxScale) {
                                	 System.out.println("##### max"
                                             + (scaleFactor * currentScale)+"max"+maxScale);
                                     imageMatrix.postScale(maxScale / currentScale, maxScale / currentScale,
                                             midPoint.x, midPoint.y);
                            } else {

                                    System.out.println("##### scale"
                                             + scaleFactor);
                                    
                                    imageMatrix.postScale(scaleFactor, scaleFactor,
                                            midPoint.x, midPoint.y);
                                    
                                System.out.println();
                            }

                            imageMatrix.getValues(matrixValues);
                            transX = matrixValues[Matrix.MTRANS_X];
                            transY = matrixValues[Matrix.MTRANS_Y];
                            currentScale = matrixValues[Matrix.MSCALE_X];

                            return true;
                        }
                    }

                    // drag (also when the pinch distance is too small)
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(evt.getX()
                            - startPoint.x, evt.getY() - startPoint.y);

                    imageMatrix.getValues(matrixValues);
                    transX = matrixValues[Matrix.MTRANS_X];
                    transY = matrixValues[Matrix.MTRANS_Y];
                    currentScale = matrixValues[Matrix.MSCALE_X];

                    System.out.println(" curX :---- " + transX
                            + " curY :---- " + transY);
                    System.out.println("Entered DRAG");
                    return true;

                default:
                    return true;

                }
            }
            return true;
		}
		else if(Erase2Activity.autoEraseMode == true){
			offsetCirclePaint.setColor(Color.TRANSPARENT);
			circlePaint.setColor(Color.RED);
			drawCanvas.drawLine(crossX - (brushSize/2), crossY, crossX - 2, crossY, autoErasePaint);
			drawCanvas.drawLine(crossX + 2, crossY, crossX + (brushSize/2), crossY, autoErasePaint);
			drawCanvas.drawLine(crossX, crossY - (brushSize/2), crossX, crossY - 2, autoErasePaint);
			drawCanvas.drawLine(crossX, crossY + 2, crossX, crossY + (brushSize/2), autoErasePaint);
			autoErasePaint.setColor(Color.RED);
			if((evt.getAction() == MotionEvent.ACTION_DOWN) || (evt.getAction() == MotionEvent.ACTION_MOVE)){
				
				circlePaint.setColor(Color.RED);
				   
		            autoErasePaint = new Paint();
					autoErasePaint.setColor(Color.RED);
					autoErasePaint.setStrokeWidth(3);
					
					drawCanvas.drawLine(this.crossX - (brushSize/2), this.crossY, this.crossX - 2, this.crossY, autoErasePaint);
					drawCanvas.drawLine(this.crossX + 2, this.crossY, this.crossX + (brushSize/2), this.crossY, autoErasePaint);
					drawCanvas.drawLine(this.crossX, this.crossY - (brushSize/2), this.crossX, this.crossY - 2, autoErasePaint);
					 drawCanvas.drawLine(this.crossX, this.crossY + 2, this.crossX, this.crossY + (brushSize/2), autoErasePaint);
					
					 invalidate();
				
			}else if(evt.getAction() == MotionEvent.ACTION_UP){
				// Bitmap.getPixel throws when the point is outside the image; the empty catch
				// turns such a touch into a no-op.
				if(crossY > sourceBitmap.getHeight()){
					System.out.println("     ");
				}
				try{
					// erase every pixel whose color lies within the threshold of the touched one
					int colorCode = sourceBitmap.getPixel((int)crossX, (int)crossY);
					int red = Color.red(colorCode);
		           	 int blue = Color.blue(colorCode);
		           	 int green = Color.green(colorCode);
		           	 
		           System.out.println("### r g b "+red+" "+green+" "+blue);
		           	 
		           redLow = red-threshold;
		           redHigh = red+threshold;
		           
		           greenLow = green-threshold;
		           greenHigh = green+threshold;
		           
		           blueLow = blue - threshold;
		           blueHigh = blue + threshold;
		           // A pure black sample (0,0,0) skips the replacement.
		           if(red != 0 || green != 0 || blue != 0){
		        	   sourceBitmap = replaceIntervalColor(sourceBitmap, redLow, redHigh, greenLow, greenHigh, blueLow, blueHigh, Color.TRANSPARENT);
		           }
		           drawCanvas.drawBitmap(sourceBitmap, 0 , 0, drawPaint);
		           invalidate();
				}catch(Exception ex){
					
				}
		         
			}
			
		}
		else if(Erase2Activity.eraseMode ==true){
			 // Manual erase: DOWN starts a path at the erase point, MOVE extends it, and UP stores
			 // a copy of the brush with the path and starts a fresh Path, so the stored path is
			 // never changed again. Other actions, such as ACTION_CANCEL, return false.
			 circlePaint.setColor(Color.RED);
			 this.offsetCirclePaint.setColor(getResources().getColor(R.color.newcolor));
			 autoErasePaint.setColor(Color.TRANSPARENT);
			 drawCanvas.drawCircle(centerX , centerY ,centerRadius, circlePaint);
			
			 drawCanvas.drawCircle(crossX , crossY ,brushSize/2, offsetCirclePaint);
			 invalidate();
		        
		        switch (evt.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            drawPath.moveTo(this.crossX, this.crossY);
		            break;
		        case MotionEvent.ACTION_POINTER_DOWN:
		        	System.out.println("bleh");
		            break;
		        case MotionEvent.ACTION_MOVE:
		            // draw line art...
		            drawPath.lineTo(this.crossX, this.crossY);
		            break;
		        case MotionEvent.ACTION_UP:
		            
		        	Paint paint = new Paint();
		        	paint.set(drawPaint);
		   
		        	
		        	colors.add(paint);
		        	paths.add(drawPath);
		        	// A new stroke ends what redo could bring back.
		        	undonePaths.clear();
		        	colorPaths.clear();
		        	drawPath = new Path();
		           
		        	pathCount = paths.size();
		        	
		        	drawPath.reset();
		           
		            break;
		        default:
		            return false;
		        }
		        
			}
        
        invalidate();
        return true;
	}

	
	/**
	 * In auto-erase mode, redo loads the next history file while historyIndex is below
	 * historyCount; a missing directory shows a toast and goes on, and an empty one shows a toast
	 * and stops. In other modes, redo moves the last undone stroke and paint back onto the drawn
	 * lists.
	 */
	public void reDrawRedo(){ 
		
		
		if(Erase2Activity.autoEraseMode == true){
			 File utilityDir = new File(Environment.getExternalStorageDirectory()+"/.Temp");
			 File[] files = utilityDir.listFiles();
			 if(files == null){
				 Toast.makeText(getContext(),"content nuu" , Toast.LENGTH_LONG).show();
				
			 }
			 else if(files.length == 0){
				 Toast.makeText(getContext(),"content length "+ files.length, Toast.LENGTH_LONG).show();
			 return;
			 }
			 if(historyIndex<historyCount){
				 sourceBitmap = getRedoImage();
				 drawCanvas.drawBitmap(sourceBitmap, 0 , 0, drawPaint); 
				}
			
		}else{
		 if(undonePaths.size()>0) {
		     paths.add(undonePaths.remove(undonePaths.size()-1));
		     colors.add(colorPaths.remove(colorPaths.size()-1));
		    	  
		     invalidate();
		     }
		 }
		
	}

	/**
	 * Mirrors reDrawRedo: auto-erase steps back through history files but never below entry 1, and
	 * manual mode moves the last stroke and its paint onto the undo stacks.
	 */
	public void reDrawUndo() {
		
		System.out.println("paths.size"+paths.size());
		
		if(Erase2Activity.autoEraseMode == true){
			 File utilityDir = new File(Environment.getExternalStorageDirectory()+"/.Temp");
			 File[] files = utilityDir.listFiles();
			 if(files == null){
				 Toast.makeText(getContext(),"content nuu" , Toast.LENGTH_LONG).show();
				
			 }
			 else if(files.length == 0){
				 Toast.makeText(getContext(),"content length "+ files.length, Toast.LENGTH_LONG).show();
			 return;
			 }
			 
			if(historyIndex>1){
				  sourceBitmap = getUndoImage();
				  drawCanvas.drawBitmap(sourceBitmap, 0 , 0, drawPaint);
				}
		}else{
			if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			colorPaths.add(colors.remove(colors.size() - 1));
			invalidate();
			}
		}
	}

	


	/**
	 * Returns a new ARGB_8888 copy of orig in which every pixel whose red, green and blue all fall
	 * within the bounds becomes replaceColor; alpha is not tested. The first call, at historyIndex
	 * 1, saves the untouched image as entry 1. Each call raises the index and sets historyCount to
	 * it, which drops redo entries past it; from index 1 the result is saved as
	 * cut_out_temp_2.png.
	 */
	public Bitmap replaceIntervalColor(Bitmap orig, final int rL, final int rH, final int gL, final int gH, final int bL, final int bH, final int replaceColor)
	{        
	        if(orig == null) return null;

	        final int w = orig.getWidth();
	        final int h = orig.getHeight();

	        int[] imgColor = new int[w * h];
	        orig.getPixels(imgColor, 0, w, 0, 0, w, h);
	        if(historyIndex == 1){
	        	Bitmap originalBitmap = Bitmap.createBitmap(imgColor,w,h,Bitmap.Config.ARGB_8888);
	        	saveAutoEraseBitmap(originalBitmap);
	        }

	        for(int i = 0; i < h; i++)
	        {
	            for(int j = 0; j < w; j++)
	            {
	                // Row-major index: pixel x 3, y 2 in a 10-wide image is 23.
	                final int ii = i * w + j;
	                if(Color.red(imgColor[ii]) >= rL && Color.red(imgColor[ii]) <= rH
	                && Color.green(imgColor[ii]) >= gL && Color.green(imgColor[ii]) <= gH
	                && Color.blue(imgColor[ii]) >= bL && Color.blue(imgColor[ii]) <= bH)
	                {
	                    imgColor[ii] = replaceColor;
	                }       
	            }
	        }
	        historyIndex++;
	        historyCount = historyIndex;
           
	        Bitmap newBitmap =Bitmap.createBitmap(imgColor,w,h,Bitmap.Config.ARGB_8888);
			 
	        // An entry that could not be saved is taken back, so undo and redo never load it.
	        if (!saveAutoEraseBitmap(newBitmap))
	        	historyCount = --historyIndex;
	      return newBitmap;
	    }
	
	
	/**
	 * Writes cut_out_temp_<historyIndex>.png into .Temp on external storage. A file with the same
	 * index is overwritten, so erasing after an undo replaces the later history. Null or recycled
	 * bitmaps are ignored. Returns whether the file was written.
	 */
	public boolean saveAutoEraseBitmap(Bitmap bmp){
		// The file name comes from historyIndex at call time, so callers set the index first, as
		// replaceIntervalColor does. If mkdirs fails, opening the stream throws and the method
		// returns false.
		if(bmp == null) return false;
	    if(bmp.isRecycled()) return false;
	    
		File utilityDir = new File(Environment.getExternalStorageDirectory()+"/.Temp");
		 if (!utilityDir.exists()) { // create directory if not available

			 utilityDir.mkdirs();
		 }
		FileOutputStream out = null;

		try {
		    out = new FileOutputStream(new File(utilityDir, String.format("%s_%d.png", "cut_out_temp",historyIndex)));
		 boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		    out.close();
		    return saved;
		} catch (Exception e) {
		    // ignored
		} catch (Throwable t) {
		    t.printStackTrace();
		}
		return false;
	}
	/**
	 * Set once any zoom-mode touch gets past the animation check, and never reset.
	 */
	public boolean isTouched(){
		return touched;
	}
	
	/**
	 * brushSize ends as size / zoomFactor, because resizePointAndOffsetCircles divides the saved
	 * size; the crosshair drawn here uses fixed 10-unit arms.
	 */
	public void setBrushSize(int size)
	{
		brushSize = size;
		savedBrushSize = size;
		resizePointAndOffsetCircles();
		drawPaint.setStrokeWidth(brushSize);
		drawCanvas.drawLine(this.crossX - 10, this.crossY, this.crossX - 2, this.crossY, autoErasePaint);
		 drawCanvas.drawLine(this.crossX + 2, this.crossY, this.crossX + 10, this.crossY, autoErasePaint);
		drawCanvas.drawLine(this.crossX, this.crossY - 10, this.crossX, this.crossY - 2, autoErasePaint);
		 drawCanvas.drawLine(this.crossX, this.crossY + 2, this.crossX, this.crossY + 10, autoErasePaint);
		 drawCanvas.drawCircle(this.crossX, this.crossY, brushSize/2,offsetCirclePaint);
	}
	
	/**
	 * Lays out a new image, resetting the matrix first so the layout does not stack on the old
	 * one. Before layout, getWidth() is 0, so the fit branch gets scale 0; onSizeChanged redoes
	 * the layout once the size arrives. The non-fit branch centers each axis that fits and pins
	 * each larger axis at 0: image 500x3000 in 1080x1920 gives margins 290 and 0.
	 */
	public void setImageBitmap(Bitmap orig) {
		if (orig != null) {
			imgBitmap = orig;
			containerWidth = getWidth();
			containerHeight = getHeight();
		    int height = imgBitmap.getHeight();
		    int width = imgBitmap.getWidth();
		    imageMatrix.reset();
		    int marginX;
		    int marginY;
	        if (defaultScale == DEFAULT_SCALE_FIT_INSIDE) {
	        	float scaleFactor;
	        	if(width > containerWidth)
	        	{
	        		scaleFactor = (float)containerWidth / width;
	                marginY = (containerHeight - (int) (height * scaleFactor)) / 2;
	        		marginX = 0;
	        		imageMatrix.setScale(scaleFactor, scaleFactor);
	        		imageMatrix.postTranslate(marginX, marginY);
	        	}
	        	else
	        	{
	        		scaleFactor = (float)containerHeight / height;
	                marginX = (containerWidth - (int) (width * scaleFactor)) / 2;
	                marginY = 0;
	                imageMatrix.setScale(scaleFactor, scaleFactor);
	                imageMatrix.postTranslate(marginX, marginY);
	        	}
	        	transX = marginX;
	    		transY = marginY;
	    		currentScale = scaleFactor;
	    		minScale = currentScale;
	        }
	        else
	        {
	    		if(width > containerWidth)
	    		{
	    			marginX = 0;
	    			if(height > containerHeight)
	    				marginY = 0;
	    			else
	    				marginY = (containerHeight - height) / 2; 
	    		    imageMatrix.postTranslate(marginX, marginY);
	    		}else
	    		{
	    			marginX = (containerWidth - width) / 2; 
	    			if(height > containerHeight)
	    				marginY = 0;
	    			else
	    				marginY = (containerHeight - height) / 2;
		    	    
				     imageMatrix.postTranslate(marginX, marginY);
	    		}
	    		
	    		transX = marginX;
	    		transY = marginY;
	    		currentScale = 1.0f;
	    		minScale = currentScale;
	        }
			
		}
		invalidate();
		
	}
	
	/**
	 * Sets the gap and moves the erase point. resizeDistanceOffset then clears the canvas and
	 * replaces crossY with the zoom-scaled gap before the crosshair and circle are drawn.
	 */
	public void setOffsetDistanceSize(int offsetSize)
	{
		
		this.offsetDistance =  offsetSize;
		this.crossX = this.centerX;
	     this.crossY = this.centerY - offsetDistance;

         resizeDistanceOffset();
		drawCanvas.drawLine(this.crossX - (brushSize/2), this.crossY, this.crossX - 2, this.crossY, autoErasePaint);
		 drawCanvas.drawLine(this.crossX + 2, this.crossY, this.crossX + (brushSize/2), this.crossY, autoErasePaint);
		drawCanvas.drawLine(this.crossX, this.crossY - (brushSize/2), this.crossX, this.crossY - 2, autoErasePaint);
		 drawCanvas.drawLine(this.crossX, this.crossY + 2, this.crossX, this.crossY + (brushSize/2), autoErasePaint);
		 drawCanvas.drawCircle(this.crossX, this.crossY, offsetDistance,offsetCirclePaint);
		
	}
	
	
	/**
	 * Builds fresh marker paints, brush and path, dropping any stroke in progress. The software
	 * layer lets CLEAR strokes erase within this view's own layer.
	 */
	public void setUpDrawing() {
		
		circlePaint= new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.RED);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		
			 offsetCirclePaint = new Paint();
			 offsetCirclePaint .setColor(getResources().getColor(R.color.newcolor));
			 
			 offsetCirclePaint.setAntiAlias(true);
			 offsetCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			 offsetCirclePaint.setStrokeJoin(Paint.Join.ROUND);
			 offsetCirclePaint.setStrokeCap(Paint.Cap.ROUND);
			 
		
		 autoErasePaint = new Paint();
		 autoErasePaint.setAntiAlias(true);
		 autoErasePaint.setColor(Color.RED);
		 autoErasePaint.setStrokeWidth(3);
		drawPath = new Path();	
		
        drawPaint = new Paint();
        straightPaint = new Paint();
        drawPaint.setColor(Color.TRANSPARENT);
        // The attribute-set constructor gets here before any canvas exists.
        if (drawCanvas != null)
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawPaint.setAntiAlias(true);  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              setLayerType(View.LAYER_TYPE_SOFTWARE, null);
              
        }
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        
	}

	
	/**
	 * Rebuilds the marker paints and draws the dot, the offset circle with radius brushSize, and
	 * the crosshair onto the offscreen canvas; circlePaint ends with style FILL.
	 */
	public void setXandYPoints()
	{
		 circlePaint= new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.RED);
		
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		 offsetCirclePaint = new Paint();
		 offsetCirclePaint.setAntiAlias(true);
		 offsetCirclePaint.setColor(getResources().getColor(R.color.newcolor));
		 // An alpha of 1 leaves the offset circle nearly invisible until showEraseButton sets 255.
		 offsetCirclePaint.setAlpha(1);
		 	circlePaint.setStyle(Paint.Style.FILL);
		 
		 offsetCirclePaint.setStrokeJoin(Paint.Join.ROUND);
		 offsetCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		 this.autoErasePaint = new Paint();
			this.autoErasePaint.setColor(Color.RED);
			 this.autoErasePaint.setStrokeWidth(3);
				 
	    drawCanvas.drawCircle(centerX , centerY ,centerRadius, circlePaint);
		
		drawCanvas.drawCircle(this.crossX , this.crossY,this.brushSize, offsetCirclePaint);
		
		drawCanvas.drawLine(this.crossX - (brushSize/2), this.crossY, this.crossX - 2, this.crossY, autoErasePaint);
		 drawCanvas.drawLine(this.crossX + 2, this.crossY, this.crossX + (brushSize/2), this.crossY, autoErasePaint);
		drawCanvas.drawLine(this.crossX, this.crossY - (brushSize/2), this.crossX, this.crossY - 2, autoErasePaint);
		 drawCanvas.drawLine(this.crossX, this.crossY + 2, this.crossX, this.crossY + (brushSize/2), autoErasePaint);
		
	}

	
	/**
	 * Restores full alpha without changing the circle's color.
	 */
	public void showEraseButton(){
		offsetCirclePaint.setAlpha(255);
		
	}
	/**
	 * Only true has an effect: it shows the dot in red and the circle in its resource color.
	 */
	public void setEraseMode(boolean erase){
		
		if(erase)
			{
			circlePaint.setColor(Color.RED);
			offsetCirclePaint.setColor(getResources().getColor(R.color.newcolor));
			}
	}
	/**
	 * Only true has an effect: it hides the dot and the offset circle by making them transparent.
	 */
	public void setZoomMode(boolean zoom){
		
		if(zoom)
			{
			circlePaint.setColor(Color.TRANSPARENT);
			offsetCirclePaint.setColor(Color.TRANSPARENT);
			}
	}
	/**
	 * Used at the next auto-erase ACTION_UP.
	 */
	public void setThresholdSize(int size)
	{
		threshold=size;
		
	}

	/**
	 * Hides the offset circle and draws a red crosshair with a new paint.
	 */
	public void setImageInvisible(){
		offsetCirclePaint.setColor(Color.TRANSPARENT);
		autoErasePaint.setColor(Color.RED);
		circlePaint.setColor(Color.RED);
		circlePaint.setColor(Color.RED);
		
		 autoErasePaint = new Paint();
			autoErasePaint.setColor(Color.RED);
			 autoErasePaint.setStrokeWidth(3);
			 drawCanvas.drawLine(this.crossX - (brushSize/2), this.crossY, this.crossX - 2, this.crossY, autoErasePaint);
			 drawCanvas.drawLine(this.crossX + 2, this.crossY, this.crossX + (brushSize/2), this.crossY, autoErasePaint);
			 drawCanvas.drawLine(this.crossX, this.crossY - (brushSize/2), this.crossX, this.crossY - 2, autoErasePaint);
			  drawCanvas.drawLine(this.crossX, this.crossY + 2, this.crossX, this.crossY + (brushSize/2), autoErasePaint);
		
	}
	
	
	
	
	 /**
	  * The same instance is posted and removed each time, so removeCallbacks can cancel a pending
	  * step.
	  */
	 private Runnable mUpdateImageScale = new ImageScaleTask(this);
	
	 private Runnable mUpdateImagePositionTask = new ImagePositionTask(this);
	    
	    // animates the scale step by step towards targetScale
	    class ImageScaleTask implements Runnable {
	    	final ScaleImageView owner;
	    	ImageScaleTask(ScaleImageView v)
	    	{
	    		owner = v;
	    	}
	    	
	    	@Override
	    	public void run()
	    	{
	    		// Worked steps: growing from 1 to 2 gives ratio 2 and step 1 + 0.2 * 1 = 1.2;
	    		// shrinking from 2 to 1 gives ratio 0.5 and step 1 - 0.5 * 0.5 = 0.75, so the
	    		// scale moves to 1.5. A step that would overshoot is undone and set to 1, which
	    		// ends the stepping.
	    		float newScale = (owner.targetScale / owner.currentScale);
	    		float deltaScale = newScale - 1;
	    		
	    		if(Math.abs(deltaScale) > 0.05)
	    		{
	    			owner.isAnimating = true;
	    			if(owner.targetScale > owner.currentScale)
	    			{
	    				owner.stepScale = 1 + 0.2f*deltaScale;
	    				owner.currentScale *= owner.stepScale;
	    				if(owner.currentScale > owner.targetScale)
	    				{
	    					owner.currentScale /= owner.stepScale;
	    					owner.stepScale = 1;
	    				}
	    			}
	    			else
	    			{
	    				owner.stepScale = 1 - 0.5f*(1 - newScale);
	    				owner.currentScale *= owner.stepScale;
	    				if(owner.currentScale < owner.targetScale)
	    				{
	    					owner.currentScale /= owner.stepScale;
	    					owner.stepScale = 1;
	    				}
	    			}
	    			
	    			if(owner.stepScale != 1)
		    		{
		    			owner.imageMatrix.postScale(owner.stepScale, owner.stepScale, owner.pivotX, owner.pivotY);
		    			// Repeats every 15 ms while the scale is more than 5 percent from the
		    			// target.
		    			owner.mHandler.postDelayed(owner.mUpdateImageScale, 15);  
			    		owner.invalidate();
			    		System.out.println("Entered mUpdateImageScale");
			    		return;
			    	}
	    		}
	    		owner.isAnimating = false;
	    		
	    		owner.stepScale = 1;
	    		// The final postScale covers the remaining ratio exactly, so the matrix lands on
	    		// targetScale before the constraints check snaps the position.
	    		owner.imageMatrix.postScale(owner.targetScale/owner.currentScale, owner.targetScale/owner.currentScale, owner.pivotX, owner.pivotY);
	    		owner.currentScale = owner.targetScale;
	    		owner.mHandler.removeCallbacks(owner.mUpdateImageScale);  
	    		owner.invalidate();
	        	owner.checkImageConstraints();
	        	
	        	System.out.println("Entered mUpdateImageScale");
	    	}
	    }
	    
	    // moves the image step by step towards targetX / targetY
	    class ImagePositionTask implements Runnable {
	    	final ScaleImageView owner;
	    	ImagePositionTask(ScaleImageView v)
	    	{
	    		owner = v;
	    	}
	    	
	    	@Override
	    	public void run()
	    	{
	    		// Moves 30 percent of the remaining gap every 25 ms, so a gap of 100 becomes 70
	    		// and then 49. Once both gaps are under 5 pixels, it jumps straight to the target.
	    		// Each step rereads the matrix, so a drag between steps is taken into account.
	    		float deltaX = (owner.targetX - owner.transX);
	    		float deltaY = (owner.targetY - owner.transY);
	    		
	    		final float speed = 0.3f;
	    		
	    		if(Math.abs(deltaX) >= 5 || Math.abs(deltaY) >= 5)
	    		{
	    			owner.isAnimating = true;
	    			float[] matrixValues = new float[9];
	    			owner.imageMatrix.getValues(matrixValues);
	    			owner.currentScale = matrixValues[Matrix.MSCALE_X];
	    			owner.transX = matrixValues[Matrix.MTRANS_X];
	    			owner.transY = matrixValues[Matrix.MTRANS_Y];
					
	    			owner.imageMatrix.postTranslate((owner.targetX - owner.transX)*speed, (owner.targetY - owner.transY)*speed);
					
					owner.mHandler.postDelayed(this, 25);
	    		}
	    		else
	    		{
	    			owner.isAnimating = false;
	    			owner.mHandler.removeCallbacks(owner.mUpdateImagePositionTask);
	    			
	    			float[] matrixValues = new float[9];
	    			owner.imageMatrix.getValues(matrixValues);
	    			owner.currentScale = matrixValues[Matrix.MSCALE_X];
	    			owner.transX = matrixValues[Matrix.MTRANS_X];
	    			owner.transY = matrixValues[Matrix.MTRANS_Y];
					
	    			owner.imageMatrix.postTranslate(owner.targetX - owner.transX, owner.targetY - owner.transY);
	    		}
	    		
	    		owner.invalidate();
	    		System.out.println("Entered mUpdateImagePositionTask");
	    	}
	    }
	    
	    /**
	     * A double tap zooms to maxScale around the tap point, or to minScale when the scale is
	     * already within 0.1 of maxScale.
	     */
	    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	    	final ScaleImageView owner;
        MyGestureDetector(ScaleImageView v)
        {
        	owner = v;
        }
            
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                
                if (!isAnimating) {
                    stepScale = 1;
                    isAnimating = true;

                        pivotX = e.getX();
                        pivotY = e.getY();
                        owner.targetScale = Math.abs(currentScale - maxScale) > 0.1 ? maxScale
                                : minScale;
                        scaleRatio = targetScale / currentScale;

                        mHandler.removeCallbacks(mUpdateImageScale);
                        mHandler.post(mUpdateImageScale);
                        System.out.println("Entered MyGestureDetector");

                }

                return true;
            }

	        
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
	        	return super.onFling(e1, e2 ,vx, vy);
            
	        }

			/**
			 * Returning false reports the first ACTION_DOWN as unhandled, so onTouchEvent goes on
			 * to start a drag.
			 */
			@Override
			public boolean onDown(MotionEvent event) {
				return false;
			}

	    }

}
