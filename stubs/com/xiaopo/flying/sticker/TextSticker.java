// Stand-in for com.xiaopo.flying.sticker.TextSticker of the StickerView library (not served here).
// Written from the app's callers (TextStickerDialog, GifPreviewActivity, GifPreviewPresenter, DIY screens):
// a text sticker with the same styling as the app's StrokeTextView (text colour and alpha, background
// colour and alpha, stroke width/colour/alpha, shadow offset/colour/alpha, typeface, alignment), laid out
// with a StaticLayout and drawn through the sticker's matrix. Setters chain, as TextStickerDialog calls them.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    /** Same blur radius the app's StrokeTextView gives its shadow. */
    private static final float SHADOW_RADIUS = 1f;

    private final Resources resources;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** The text's background; the DIY screen tells text stickers by this GradientDrawable. */
    private Drawable drawable;
    private StaticLayout textLayout;
    private StaticLayout strokeLayout;
    private final int padding;

    private String text = "";
    private int textColor = Color.WHITE;
    private float textAlpha = 1f;
    private int backgroundColor = Color.TRANSPARENT;
    private float backgroundAlpha = 1f;
    private int strokeWidth = 0;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeAlpha = 1f;
    private int shadowColor = Color.TRANSPARENT;
    private float shadowOffset = 0f;
    private float shadowAlpha = 1f;
    private Typeface typeface;
    private String typefacePath = "";
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        // A null context falls back to system resources here, where the library's constructor
        // needs a context for its default background.
        resources = context != null ? context.getResources() : Resources.getSystem();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, resources.getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources.getDisplayMetrics());
        textPaint.setTextSize(textSize);
        strokePaint.setTextSize(textSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        drawable = new GradientDrawable();
        resizeText();
    }

    /** Lays the text out again and sizes the sticker to it. */
    public TextSticker resizeText() {
        // Unlike the library's resizeText, which shrinks the text size until it fits the drawable,
        // this keeps the 24sp size and sizes the sticker to the text: the widest line plus stroke
        // width, then padding and shadow/stroke margin on each side. E.g. a 100px line, stroke 4,
        // padding 6px and no shadow give 104 + 2*(6+2) = 120px.
        applyPaints();
        String content = text == null ? "" : text;
        float maxLine = 0f;
        for (String line : content.split("\n", -1)) {
            maxLine = Math.max(maxLine, Layout.getDesiredWidth(line, textPaint));
        }
        int layoutWidth = Math.max(1, (int) Math.ceil(maxLine) + strokeWidth);
        textLayout = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, layoutWidth)
                .setAlignment(textAlign).setIncludePad(true).build();
        strokeLayout = StaticLayout.Builder.obtain(content, 0, content.length(), strokePaint, layoutWidth)
                .setAlignment(textAlign).setIncludePad(true).build();
        int extra = (int) Math.ceil(Math.abs(shadowOffset)) + strokeWidth / 2;
        realBounds = new Rect(0, 0, layoutWidth + 2 * (padding + extra), textLayout.getHeight() + 2 * (padding + extra));
        return this;
    }

    private void applyPaints() {
        textPaint.setTypeface(typeface);
        strokePaint.setTypeface(typeface);
        textPaint.setColor(withAlpha(textColor, textAlpha));
        int shadow = withAlpha(shadowColor, shadowAlpha);
        if (Color.alpha(shadow) > 0 && shadowOffset != 0f) {
            textPaint.setShadowLayer(SHADOW_RADIUS, shadowOffset, shadowOffset, shadow);
        } else {
            textPaint.clearShadowLayer();
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(withAlpha(strokeColor, strokeAlpha));
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(withAlpha(backgroundColor, backgroundAlpha));
        }
    }

    private static int withAlpha(int color, float alpha) {
        int a = (int) (Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible || textLayout == null) return;
        applyPaints();
        int alpha = (int) (getOpacity() * 255);
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
        }
        canvas.translate(realBounds.left + (realBounds.width() - textLayout.getWidth()) / 2f,
                realBounds.top + (realBounds.height() - textLayout.getHeight()) / 2f);
        if (strokeWidth > 0 && Color.alpha(strokePaint.getColor()) > 0) {
            strokePaint.setAlpha(strokePaint.getAlpha() * alpha / 255);
            strokeLayout.draw(canvas);
        }
        textPaint.setAlpha(textPaint.getAlpha() * alpha / 255);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // Width and height come from the bounds resizeText sets, not from the drawable's intrinsic
        // size as in the library, so setDrawable does not change them.
        return realBounds.width();
    }

    @Override
    public int getHeight() {
        return realBounds.height();
    }

    @Override
    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public TextSticker setAlpha(int alpha) {
        // The library's setAlpha sets only the text paint's alpha; here it becomes the sticker
        // opacity, which draw applies to background, stroke and text alike.
        setOpacity(alpha / 255f);
        return this;
    }

    // ---- text and style -----------------------------------------------------------------------

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextSticker setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    public TextSticker setTextAlpha(float textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public TextSticker setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public TextSticker setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public TextSticker setStrokeWidth(int strokeWidth) {
        this.strokeWidth = Math.max(0, strokeWidth);
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public TextSticker setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public TextSticker setStrokeAlpha(float strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
        return this;
    }

    /** Shadow as StrokeTextView keeps it: alpha, offset (both axes), colour. */
    public TextSticker setShadowLayer(float shadowAlpha, float shadowOffset, int shadowColor) {
        this.shadowAlpha = shadowAlpha;
        this.shadowOffset = shadowOffset;
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowOffset() {
        return shadowOffset;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public TextSticker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public String getTypefacePath() {
        return typefacePath;
    }

    public TextSticker setTypefacePath(String typefacePath) {
        this.typefacePath = typefacePath == null ? "" : typefacePath;
        return this;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public TextSticker setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign == null ? Layout.Alignment.ALIGN_CENTER : textAlign;
        return this;
    }
}
