// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
// (MagicIndicator library, not served): a centred text title drawn in textColor, or clipColor when selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Draws its text centred in the view, entirely in clipColor while selected and in textColor
 * otherwise, and measures itself as the text plus 10dp side padding.
 */
public class ClipPagerTitleView extends View implements IPagerTitleView {
    private String mText = "";
    private int mTextColor;
    private int mClipColor;
    private boolean mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();

    public ClipPagerTitleView(Context context) {
        super(context);
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public String getText() { return mText; }

    public void setText(String text) { mText = text == null ? "" : text; requestLayout(); invalidate(); }

    public float getTextSize() { return mPaint.getTextSize(); }

    public void setTextSize(float textSize) { mPaint.setTextSize(textSize); requestLayout(); invalidate(); }

    public int getTextColor() { return mTextColor; }

    public void setTextColor(int textColor) { mTextColor = textColor; invalidate(); }

    public int getClipColor() { return mClipColor; }

    public void setClipColor(int clipColor) { mClipColor = clipColor; invalidate(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        int w = (int) mPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
        int h = mTextBounds.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mSelected ? mClipColor : mTextColor);
        float x = (getWidth() - mPaint.measureText(mText)) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, x, y, mPaint);
    }

    @Override
    public void onSelected(int index, int totalCount) { mSelected = true; invalidate(); }

    @Override
    public void onDeselected(int index, int totalCount) { mSelected = false; invalidate(); }

    /**
     * In this stub, enter and leave progress is ignored, so the colour switches all at once on
     * selection. In MagicIndicator these calls clip the text part-way into clipColor as the pager
     * scrolls.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { }
}
