// Stand-in for com.xiaopo.flying.shape.SvgImageView (not served here): an ImageView clipped to the shape
// of an SVG resource; getBitmap reads the <path d="..."> data of the raw SVG, fits its viewBox into the
// size (centred, aspect kept) and fills it as a mask.
package com.xiaopo.flying.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.graphics.PathParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgImageView extends ShapeMaskImageView {

    private static final Pattern PATH_DATA = Pattern.compile("<path[^>]*?\\sd\\s*=\\s*\"([^\"]*)\"", Pattern.DOTALL);
    private static final Pattern VIEW_BOX = Pattern.compile("viewBox\\s*=\\s*\"([^\"]*)\"");

    private int svgRawId;

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSvgRawResourceId(int rawId) {
        svgRawId = rawId;
        invalidateMask();
    }

    @Override
    protected Bitmap createMask(int width, int height) {
        return svgRawId == 0 ? emptyMask(width, height) : getBitmap(getContext(), width, height, svgRawId);
    }

    public static Bitmap getBitmap(Context context, int width, int height, int svgRawId) {
        Bitmap bitmap = emptyMask(width, height);
        String svg = readRaw(context, svgRawId);
        Path path = new Path();
        Matcher m = PATH_DATA.matcher(svg);
        while (m.find()) {
            try {
                Path part = PathParser.createPathFromPathData(m.group(1));
                if (part != null) path.addPath(part);
            } catch (RuntimeException ignored) {
                // a path this parser can't read is left out
            }
        }
        if (path.isEmpty()) return bitmap;
        RectF box = new RectF();
        Matcher vb = VIEW_BOX.matcher(svg);
        String[] parts = vb.find() ? vb.group(1).trim().split("[\\s,]+") : new String[0];
        if (parts.length == 4) {
            float x = Float.parseFloat(parts[0]);
            float y = Float.parseFloat(parts[1]);
            box.set(x, y, x + Float.parseFloat(parts[2]), y + Float.parseFloat(parts[3]));
        } else {
            path.computeBounds(box, true);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(box, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        path.transform(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    private static String readRaw(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
