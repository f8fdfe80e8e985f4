// Stand-in for am.widget.shapeimageview.ShapeImageView (ShapeImageView library, not served): an
// ImageView that clips its picture (and background) to an ImageShape and draws a border along it;
// setFixedSize(w, h) keeps that width:height ratio when measuring. Layout attributes (siv*) are not
// read: the app sets what it needs in code. Only the members the app calls.
package am.widget.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {
    private ImageShape imageShape;
    private int roundRectRadius = 0;
    private int borderWidth = 0;
    private int borderColor = Color.TRANSPARENT;
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageShape(ImageShape shape) {
        this.imageShape = shape;
        invalidate();
    }

    public ImageShape getImageShape() {
        return imageShape;
    }

    public void setRoundRectRadius(int radius) {
        this.roundRectRadius = radius;
        invalidate();
    }

    public int getRoundRectRadius() {
        return roundRectRadius;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** keeps the ratio [width]:[height] (the height follows the measured width) */
    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fixedWidth > 0 && fixedHeight > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * (float) fixedHeight / fixedWidth);
            setMeasuredDimension(width, height);
        }
    }

    private Path shapePath() {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (imageShape != null) {
            imageShape.makeShape(this, bounds, clipPath);
        } else {
            clipPath.addRect(bounds, Path.Direction.CW);
        }
        return clipPath;
    }

    @Override
    public void draw(Canvas canvas) {
        if (imageShape == null) {
            super.draw(canvas);
        } else {
            int save = canvas.save();
            canvas.clipPath(shapePath());
            super.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (borderWidth > 0 && Color.alpha(borderColor) > 0) {
            Path path = shapePath();
            borderPaint.setColor(borderColor);
            // the stroke is centred on the outline: twice as wide, half of it falls inside the clip
            borderPaint.setStrokeWidth(borderWidth * 2f);
            int save = canvas.save();
            canvas.clipPath(path);
            canvas.drawPath(path, borderPaint);
            canvas.restoreToCount(save);
        }
    }
}
