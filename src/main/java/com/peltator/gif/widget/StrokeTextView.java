/*
 * Editable text field that draws an outline by rendering a second TextView, never attached to any
 * parent, behind its own text. During measure and layout the helper copies this view's text, hint,
 * layout params and size. It draws with a STROKE paint in the stroke color and is painted first in
 * onDraw, so the normal fill lands on top. Text, background, stroke and shadow colors are each
 * kept as a base ARGB value plus an alpha multiplier, and every setter combines the two through
 * getColor before applying the result.
 */
package com.peltator.gif.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class StrokeTextView extends AppCompatEditText {
    /**
     * Blur radius used in every setShadowLayer call; because it is static, a change affects all
     * instances on their next shadow update.
     */
    public static float SHADOW_RADIUS = 1;
    /**
     * Helper view that holds the outline; it is built with the same context and attributes so its
     * text metrics match this view's.
     */
    private TextView strokeTextView;
    /**
     * The helper's own paint, so width and typeface changes made through it alter the outline
     * directly.
     */
    private Paint mPaint;
    private Typeface mTypeface;
    private int mTextColor = 0xFFFFFFFF;
    private int mBackgroundColor = 0x00000000;
    private int mShadowColor = 0x00000000;
    private int mStrokeWidth = 0;
    /**
     * Fully transparent by default, so no outline is visible until setStrokeColor is called.
     */
    private int mStrokeColor = 0x00000000;
    private String mTypefacePath = "";
    private float mShadowOffset = 0;


    /**
     * Multipliers applied to each base color's alpha channel; 1 keeps the color as given.
     */
    private float textAlpha = 1;
    private float strokeAlpha = 1;
    private float backgroundAlpha = 1;
    private float shadowAlpha = 1;

    public StrokeTextView(Context context) {
        super(context);

        strokeTextView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        strokeTextView = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * Sets the typeface in which the text should be displayed,
     * also applying it to the stroke paint.
     *
     * @param tf The Typeface that you want to render this String in.
     */
    @Override
    public void setTypeface(Typeface tf) {
        // This override can run from the superclass constructor before init, while mPaint is still
        // null, hence the check.
        super.setTypeface(tf);
        mTypeface = tf;
        if (mPaint != null)
            mPaint.setTypeface(tf);
        invalidate();
    }

    /**
     * Returns the current typeface and style in which the text is being
     * displayed.
     *
     * @return Returns the current typeface and style in which the text is
     * being displayed.
     */
    @Override
    public Typeface getTypeface() {


        // Returns the last value passed to setTypeface rather than reading it from the paint.
        return mTypeface;

    }

    public int getStrokeWidth() {

        return mStrokeWidth;

    }

    public void setStrokeWidth(int width) {

        mStrokeWidth = width;
        // Changes the outline thickness, since mPaint belongs to the helper.
        mPaint.setStrokeWidth(width);
        invalidate();

    }

    public int getStrokeColor() {

        return mStrokeColor;

    }

    /**
     * The stored color stays unscaled; only the applied value carries strokeAlpha.
     */
    public void setStrokeColor(int color) {

        mStrokeColor = color;
        int argb = getColor(strokeAlpha, color);
        strokeTextView.setTextColor(argb);
        invalidate();

    }

    public int getLocalTextColor() {

        return mTextColor;

    }

    public void setLocalTextColor(int color) {

        mTextColor = color;
        // Stores the base color and applies it scaled by textAlpha.
        setTextColor(getColor(textAlpha, color));

    }

    public int getLocalBackgroundColor() {

        return mBackgroundColor;

    }

    public void setLocalBackgroundColor(int color) {
        mBackgroundColor = color;
        setBackgroundColor(getColor(backgroundAlpha, color));

    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    /**
     * Reapplies the stored base background color at the new alpha, so it only has a visible effect
     * after setLocalBackgroundColor has set a base color.
     */
    public void setBackgroundAlpha(float alpha) {
        this.backgroundAlpha = alpha;
        setBackgroundColor(getColor(backgroundAlpha, mBackgroundColor));
    }

    public float getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(float alpha) {
        this.textAlpha = alpha;
        setTextColor(getColor(textAlpha, mTextColor));
    }

    public void setStrokeAlpha(float alpha) {
        this.strokeAlpha = alpha;
        int argb = getColor(strokeAlpha, mStrokeColor);
        strokeTextView.setTextColor(argb);
        invalidate();
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public void setShadowAlpha(float alpha) {
        this.shadowAlpha = alpha;
        int style = getColor(shadowAlpha, mShadowColor);
        setShadowLayer(SHADOW_RADIUS, mShadowOffset, mShadowOffset, style);
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue; despite the parameter names, it
     * is used for every color type. For 0x80FF0000 and 0.5: 128 x 0.5 = 64, giving 0x40FF0000. The
     * int cast truncates, so 255 x 0.5 gives 127.
     */
    private int getColor(float shadowAlpha, int mShadowColor) {
        int withAlpha = (int) (Color.alpha(mShadowColor) * shadowAlpha);
        return Color.argb(withAlpha, Color.red(mShadowColor), Color.green(mShadowColor)
                , Color.blue(mShadowColor));
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }


    public float getShadowOffset() {

        return mShadowOffset;

    }

    /**
     * One value sets both the x and y offset, so the shadow always falls diagonally.
     */
    public void setShadowOffset(float width) {

        mShadowOffset = width;

        int style = getColor(shadowAlpha, mShadowColor);
        setShadowLayer(SHADOW_RADIUS, mShadowOffset, mShadowOffset, style);

    }

    @Override
    public int getShadowColor() {

        return mShadowColor;

    }

    /**
     * The stored color stays unscaled; shadowAlpha is applied each time the shadow layer is
     * rebuilt.
     */
    public void setShadowColor(int color) {

        mShadowColor = color;
        int style = getColor(shadowAlpha, mShadowColor);

        setShadowLayer(SHADOW_RADIUS, mShadowOffset, mShadowOffset, style);

    }

    /**
     * Runs after the superclass constructor. Gravity is copied only here, so later setGravity
     * calls do not reach the helper.
     */
    public void init() {

        mPaint = strokeTextView.getPaint();

        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        strokeTextView.setTextColor(mStrokeColor);

        strokeTextView.setHintTextColor(mStrokeColor);

        strokeTextView.setGravity(getGravity());

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Copies the current text to the helper whenever it differs, then posts a redraw so the
        // outline follows edits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence text = strokeTextView.getText();

        if (text == null || !text.equals(this.getText())) {
            strokeTextView.setText(this.getText());
            this.postInvalidate();
        }


        // Measuring with the same specs keeps the helper's line breaks in step with this view's.
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);


        CharSequence hintText = strokeTextView.getHint();

        // The hint is mirrored as well, so an empty field shows an outlined hint.
        if (hintText == null || !hintText.equals(this.getHint())) {

            strokeTextView.setHint(this.getHint());

            this.postInvalidate();

        }


        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Gives the helper the same bounds; onDraw paints it on this view's canvas, so only its
        // size and text layout matter.
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Outline first, then the regular text on top, so the fill covers the inner half of the
        // stroke.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);

    }

    public String getTypefacePath() {
        return mTypefacePath;
    }

    /**
     * Only stored and returned; nothing here loads a typeface from this path.
     */
    public void setTypefacePath(String typefacePath) {
        mTypefacePath = typefacePath;
    }
}
