// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
// (MagicIndicator library, not served): a rounded bar of lineHeight drawn at the selected tab, following the scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private float mLineHeight;
    private float mRoundRadius;
    private float mYOffset;
    private float mXOffset;
    private List<Integer> mColors = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private List<RectF> mPositions = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public float getLineHeight() { return mLineHeight; }

    public void setLineHeight(float lineHeight) { mLineHeight = lineHeight; invalidate(); }

    public float getRoundRadius() { return mRoundRadius; }

    public void setRoundRadius(float roundRadius) { mRoundRadius = roundRadius; invalidate(); }

    public float getYOffset() { return mYOffset; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; invalidate(); }

    public float getXOffset() { return mXOffset; }

    public void setXOffset(float xOffset) { mXOffset = xOffset; invalidate(); }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<RectF> titleBounds) {
        mPositions = titleBounds;
    }

    private void place(int position, float offset) {
        if (mPositions.isEmpty()) return;
        int p = Math.max(0, Math.min(position, mPositions.size() - 1));
        int n = Math.min(p + 1, mPositions.size() - 1);
        RectF a = mPositions.get(p);
        RectF b = mPositions.get(n);
        // Both edges move linearly with the offset and always span the title's frame, where the
        // library applies its start and end interpolators and also offers content-width and
        // fixed-width modes.
        float left = a.left + (b.left - a.left) * offset + mXOffset;
        float right = a.right + (b.right - a.right) * offset - mXOffset;
        float bottom = getHeight() - mYOffset;
        mLineRect.set(left, bottom - mLineHeight, right, bottom);
        // Only the current tab's color is used; the library blends it toward the next tab's color
        // by the scroll offset.
        if (!mColors.isEmpty()) mPaint.setColor(mColors.get(p % mColors.size()));
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        place(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        place(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
