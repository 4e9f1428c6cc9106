/*
 * Keeps an ordered list of stickers, the last on top, and a current sticker that the border,
 * corner icons and icon handlers act on. A touch-down picks an icon of the current sticker first,
 * then the topmost sticker under the finger, and snapshots the sticker's matrix, centre, and the
 * finger's distance and angle from it. Moves rebuild the matrix from that snapshot. The up reports
 * a click, drag end or double tap, or runs the icon's up handler. Listener callbacks follow each
 * change.
 */
package com.BraraRo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over the picture and draws them above its children. The current sticker gets a
 * border and its icons; touches select and drag stickers or run the touched icon's event. While
 * locked it takes no touches and draws only the stickers.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture mode chosen at touch-down: DRAG moves the current sticker, ICON forwards events to
     * the touched icon's handler, NONE ignores moves.
     */
    private static final int NONE = 0, DRAG = 1, ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sticker matrix at touch-down; drags and zoom-rotate restart from it on every move, so
     * changes are measured from the down and not summed per move.
     */
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * Set once the finger passes touchSlop from the down point and kept until the next down; it
     * picks drag-finished over click and holds back dragging inside the slop.
     */
    private boolean moved;
    private float downX, downY;
    /**
     * Sticker centre in view space at touch-down; downDistance and downRotation (degrees) are the
     * finger's distance and angle from it, which later positions are compared to.
     */
    private PointF midPoint = new PointF();
    private float downDistance, downRotation;
    /**
     * Sticker and event time of the last plain tap, used to spot a second tap on the same sticker
     * within the double-tap timeout.
     */
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the view.
     */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** When set, a dragged sticker is kept inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Adds the sticker centred in the view, scaled down when it is larger so that its corners and
     * their icons stay inside the view, and makes it the current one.
     */
    public void addSticker(Sticker sticker) {
        // Leaves one icon diameter of margin. In a 1000 x 800 view a 2000 x 500 sticker gets
        // min(940 / 2000, 740 / 500, 1) = 0.47 and moves to (30, 282.5); if the view is not over
        // 60 px both ways or the sticker has no size, the scale stays 1.
        float room = 2 * BitmapStickerIcon.RADIUS;
        float scale = 1f;
        if (sticker.getWidth() > 0 && sticker.getHeight() > 0 && getWidth() > room && getHeight() > room) {
            scale = Math.min(1f, Math.min((getWidth() - room) / sticker.getWidth(),
                    (getHeight() - room) / sticker.getHeight()));
        }
        // setScale replaces any earlier placement of this sticker's matrix.
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeCurrentSticker() {
        Sticker removed = currentSticker;
        if (removed == null) {
            return;
        }
        stickers.remove(removed);
        // Nothing is selected afterwards, so no border or icons are drawn until a sticker is
        // touched or added.
        currentSticker = null;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(removed);
        }
    }

    /** Mirrors the current sticker, left to right when horizontally is true, else top to bottom. */
    public void flipCurrentSticker(boolean horizontally) {
        if (currentSticker == null) {
            return;
        }
        if (horizontally) {
            currentSticker.setFlippedHorizontally(!currentSticker.isFlippedHorizontally());
        } else {
            currentSticker.setFlippedVertically(!currentSticker.isFlippedVertically());
        }
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
    }

    /**
     * Scales and rotates the current sticker about its centre (as it was at the touch-down) by how
     * the finger's distance and angle from that centre changed since the touch-down.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A zero distance means the down was exactly on the centre, where the scale ratio would
        // divide by zero.
        if (currentSticker == null || downDistance == 0f) {
            return;
        }
        float dx = event.getX() - midPoint.x, dy = event.getY() - midPoint.y;
        // Down 100 px from the centre at 0 degrees and now 150 px away at 90 degrees gives scale
        // 1.5 and a 90-degree turn, both about the down centre.
        float scale = (float) Math.hypot(dx, dy) / downDistance;
        float rotation = (float) Math.toDegrees(Math.atan2(dy, dx)) - downRotation;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        matrix.postRotate(rotation, midPoint.x, midPoint.y);
        invalidate();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        onStickerOperationListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers appear over them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        // Corners arrive as tl, tr, bl, br, so the lines go tl-tr, tr-br, br-bl, bl-tl to close
        // the box even when rotated.
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            // Placing icons here each frame keeps their drawn positions in step with what findIcon
            // tests.
            icon.place(c);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the whole gesture from its down, so none of its later events
        // reach this view.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A miss declines the down and lets the touch go elsewhere; a hit claims the rest
                // of the gesture.
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
        }
        return mode != NONE;
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        downX = x;
        downY = y;
        moved = false;
        mode = NONE;
        // Icons are tried before stickers, so an icon over another sticker wins, and an icon touch
        // leaves the current sticker unchanged.
        currentIcon = findIcon(x, y);
        if (currentIcon != null) {
            mode = ICON;
        } else {
            Sticker hit = findSticker(x, y);
            if (hit == null) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerNotClicked();
                }
                return false;
            }
            currentSticker = hit;
            mode = DRAG;
        }
        // The snapshot is taken in both modes, so zoomAndRotateCurrentSticker also works from an
        // icon's move handler.
        downMatrix.set(currentSticker.getMatrix());
        midPoint = currentSticker.getMappedCenterPoint();
        downDistance = (float) Math.hypot(x - midPoint.x, y - midPoint.y);
        downRotation = (float) Math.toDegrees(Math.atan2(y - midPoint.y, x - midPoint.x));
        invalidate();
        if (mode == ICON) {
            if (currentIcon.getIconEvent() != null) {
                currentIcon.getIconEvent().onActionDown(this, event);
            }
        } else if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(currentSticker);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
            moved = true;
        }
        if (mode == ICON && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionMove(this, event);
        } else if (mode == DRAG && currentSticker != null && moved) {
            Matrix matrix = currentSticker.getMatrix();
            matrix.set(downMatrix);
            // Offsets by the whole distance from the down point, so once the slop is passed the
            // sticker catches up and keeps its offset from the finger as at the down.
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            if (constrained) {
                // Applied after the move so the final matrix keeps the box inside the view.
                keepInside(currentSticker);
            }
            invalidate();
        }
    }

    private void onUp(MotionEvent event) {
        // The mode is read once and cleared first, so the next gesture starts from NONE whatever
        // the handler does.
        int upMode = mode;
        mode = NONE;
        if (upMode == ICON && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (upMode == DRAG && currentSticker != null && onStickerOperationListener != null) {
            if (moved) {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
            } else {
                onStickerOperationListener.onStickerClicked(currentSticker);
            }
        }
        // Only an unmoved tap on a sticker counts toward a double tap; icon touches and drags
        // clear the pending tap.
        if (upMode != DRAG || moved) {
            lastTapSticker = null;
        } else if (currentSticker == lastTapSticker
                && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDoubleTapped(currentSticker);
            }
        } else {
            lastTapSticker = currentSticker;
            lastTapTime = event.getEventTime();
        }
        currentIcon = null;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        // Icons surround only the current sticker, so without one none can be hit.
        if (currentSticker == null) {
            return null;
        }
        float[] corners = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            // Positions are refreshed from the current corners, as the sticker may have changed
            // since the last draw.
            icon.place(corners);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end because later stickers are drawn over earlier ones, so the topmost
        // hit wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Moves the sticker back so its bounding box lies inside the view (its top-left if larger). */
    private void keepInside(Sticker sticker) {
        float[] c = sticker.getMappedCorners();
        // Starts at the first corner and grows by the other three, giving the axis-aligned bounds
        // of a rotated sticker.
        RectF box = new RectF(c[0], c[1], c[0], c[1]);
        for (int i = 2; i < 8; i += 2) {
            box.union(c[i], c[i + 1]);
        }
        // In a 500-wide view a box 420..560 shifts by -60. A 600-wide box at -50..550 first gets
        // -50, which pushes its left below 0, so dx becomes 50 and the left edge wins.
        float dx = box.right > getWidth() ? getWidth() - box.right : 0;
        float dy = box.bottom > getHeight() ? getHeight() - box.bottom : 0;
        if (box.left + dx < 0) {
            dx = -box.left;
        }
        if (box.top + dy < 0) {
            dy = -box.top;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /** Told about what happens to the stickers; all callbacks run on the UI thread. */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        /**
         * Called when a touch-down hits neither an icon nor a sticker; the current sticker stays
         * selected.
         */
        void onStickerNotClicked();
    }
}
