/*
 * Draws a drawable with text over it, the text laid out by a StaticLayout as wide as the drawable
 * and centred vertically in the box. The sticker's size is the drawable's intrinsic size. Setters
 * that can change line breaks or line height rebuild the layout, while colour, underline and
 * shadow only change the shared TextPaint the layout draws with. resizeText fits the size to the
 * box.
 */
package com.BraraRo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text over a drawable; the text is wrapped to the drawable's width and centred
 * in its height. Without a drawable the sticker is empty (0 x 0).
 */
public class TextSticker extends Sticker {
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Six scaled pixels in this display's pixels; the starting size and the floor for resizeText.
     */
    private final float minTextSize;
    private Drawable drawable;
    private StaticLayout staticLayout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String text = "";
    private int textColor = Color.BLACK;
    /**
     * Extra opacity, 0..255, multiplied into the text colour's own alpha by applyColor.
     */
    private int alpha = 255;

    public TextSticker(Context context) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(minTextSize);
        applyColor();
    }

    @Override
    public int getWidth() {
        // A drawable with no intrinsic size reports -1, which buildLayout treats like no drawable.
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    /** The drawable behind the text; its intrinsic size becomes the sticker's size. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Bounds match the sticker's own box so drawContent fills it; the layout is rebuilt for
        // the new width.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        buildLayout();
    }

    public void setText(String text) {
        // Null becomes an empty string so the layout always has text to measure.
        this.text = text == null ? "" : text;
        buildLayout();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColor();
    }

    /** Opacity of the text, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        applyColor();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        buildLayout();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        buildLayout();
    }

    public void setUnderline(boolean underline) {
        // No rebuild: underlining changes no line breaks.
        textPaint.setUnderlineText(underline);
    }

    public void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        // Fake bold widens glyphs, which can move line breaks.
        buildLayout();
    }

    /** Slants the text; a negative skew leans it to the right (italic). */
    public void setStyle(float skewX) {
        textPaint.setTextSkewX(skewX);
        buildLayout();
    }

    /** Sets the text size in pixels. */
    public void setTextsize(int size) {
        textPaint.setTextSize(size);
        buildLayout();
    }

    /** Shadow blur radius in pixels; 0 removes the shadow. */
    public void setShadow(int radius) {
        // The shadow is offset by half the radius down and right: radius 8 gives an 8 px blur
        // shifted (4, 4).
        textPaint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
    }

    /**
     * Picks the largest text size, down to a minimum, at which the wrapped text fits the sticker's
     * height (starting from that height, as no line can be taller).
     */
    public void resizeText() {
        // With a 200 px box it tries 200, 199, 198 and so on until the layout is at most 200 px
        // tall or the floor is reached, where text may still overflow. With no drawable the height
        // is 0, there is no layout, and the size stays at the floor.
        float size = Math.max(getHeight(), minTextSize);
        textPaint.setTextSize(size);
        buildLayout();
        while (staticLayout != null && size > minTextSize && staticLayout.getHeight() > getHeight()) {
            size = Math.max(size - 1f, minTextSize);
            textPaint.setTextSize(size);
            buildLayout();
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (staticLayout != null) {
            canvas.save();
            // Half the spare height goes above; taller text gets a negative offset and overflows
            // equally above and below.
            canvas.translate(0, (getHeight() - staticLayout.getHeight()) / 2f);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    private void applyColor() {
        textPaint.setColor(textColor);
        // setColor also sets alpha from the colour, so setAlpha must follow it. Colour alpha 128
        // with alpha 128 gives 128 * 128 / 255 = 64.
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
    }

    @SuppressWarnings("deprecation")
    private void buildLayout() {
        // Without a positive width there is no layout, and drawContent draws only the drawable.
        staticLayout = getWidth() <= 0 ? null
                : new StaticLayout(text, textPaint, getWidth(), alignment, 1f, 0f, false);
    }
}
