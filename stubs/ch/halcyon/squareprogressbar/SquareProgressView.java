// Stand-in for ch.halcyon.squareprogressbar.SquareProgressView (the SquareProgressBar library, not served
// here): a view that draws the progress (0-100) as a line running clockwise round its border from the top
// centre, with an optional start line and centre line.
package ch.halcyon.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SquareProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress;
    private float strokeWidth;
    private boolean startline;
    private boolean centerline;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        setWidthInDp(10);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setWidthInDp(int width) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setStartline(boolean startline) {
        this.startline = startline;
        invalidate();
    }

    public void setCenterline(boolean centerline) {
        this.centerline = centerline;
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        float w = getWidth() - half;
        float h = getHeight() - half;
        if (w <= half || h <= half) return;
        Path border = new Path();
        border.moveTo(getWidth() / 2f, half);
        border.lineTo(w, half);
        border.lineTo(w, h);
        border.lineTo(half, h);
        border.lineTo(half, half);
        border.lineTo(getWidth() / 2f, half);
        PathMeasure measure = new PathMeasure(border, false);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), done, true);
        canvas.drawPath(done, paint);
        if (startline) {
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, strokeWidth * 2, paint);
        }
        if (centerline) {
            canvas.drawLine(half, getHeight() / 2f, w, getHeight() / 2f, paint);
        }
    }
}
