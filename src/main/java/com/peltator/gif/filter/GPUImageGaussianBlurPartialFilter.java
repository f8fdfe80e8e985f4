/*
 * Blurs only a chosen region of a GPUImage frame with a two-pass, 17-tap Gaussian kernel and
 * leaves pixels outside the region as they were. Callers first give the frame size with
 * setRectSize, then a region as four corner points in pixels or eight normalized floats. The
 * points are normalized and pushed as the coordinateArray uniform to both passes; for
 * non-rectangle shapes, the side lengths choose between a circle and a rotated oval. One shader
 * pair runs in both passes, told apart by filterIndex. Shape, region and blur size live in fields
 * so onInitialized can replay them once the GL programs exist, and pack captures them in a
 * MasonicBean.
 */
package com.peltator.gif.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;

import com.peltator.gif.bean.MasonicBean;

import java.lang.reflect.Method;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoPassTextureSamplingFilter;

/**
 * Implements the MasonicInterface members setRectMode, setRectSize, getRectSize, pack and getType
 * on top of the two-pass sampling base class.
 */
public class GPUImageGaussianBlurPartialFilter extends GPUImageTwoPassTextureSamplingFilter implements MasonicInterface {

    /**
     * Builds 17 sample coordinates centred on the fragment, at offsets from -8 to +8 steps of 0.8
     * times the texel offset. For example, i = 0 gives multiplier -8, so that sample lies 6.4
     * texel offsets before the centre. The base class sets only one of the two offsets for each
     * pass, which makes one pass blur along one axis and the other along the second.
     */
    public static final String VERTEX_SHADER = "" +
        "attribute vec4 position;\n" +
        "attribute vec4 inputTextureCoordinate;\n" +

        "const int GAUSSIAN_SAMPLES = 17;\n" +

        "uniform float texelWidthOffset;\n" +
        "uniform float texelHeightOffset;\n" +

        "varying vec2 textureCoordinate;\n" +
        "varying vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +

        "void main()\n" +
        "{\n" +
        "	gl_Position = position;\n" +
        "	textureCoordinate = inputTextureCoordinate.xy;\n" +
        "	\n" +
        "	// Calculate the positions for the blur\n" +
        "	int multiplier = 0;\n" +
        "	vec2 blurStep;\n" +
        "   vec2 singleStepOffset = vec2(texelHeightOffset * 0.8, texelWidthOffset * 0.8);\n" +
        "    \n" +
        "	for (int i = 0; i < GAUSSIAN_SAMPLES; i++)\n" +
        "   {\n" +
        "		multiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));\n" +
        "       // Blur in x (horizontal)\n" +
        "       blurStep = float(multiplier) * singleStepOffset;\n" +
        "		blurCoordinates[i] = inputTextureCoordinate.xy + blurStep;\n" +
        "	}\n" +
        "}\n";

    /**
     * Each pass takes the weighted sum of the 17 samples and keeps it only when the fragment lies
     * inside the region given by four points A, B, C, D. The shape uniform selects the test: 0 is
     * the quadrilateral, 1 is the rotated oval and 2 is the axis-aligned ellipse. The
     * quadrilateral test keeps a point when the cross products for each pair of opposite edges
     * have matching signs. The oval takes its tilt from A to B when rectMode is 0, otherwise from
     * B to C. The ellipse semi-axes are replaced by half of rectWidth and rectHeight whenever
     * those are non-zero. Every test returns false when A equals B, so an all-zero array blurs
     * nothing. When filterIndex is 1, the test uses a vertically mirrored coordinate.
     */
    public static final String FRAGMENT_SHADER = ""
        + " precision highp float;\n"
        + "uniform sampler2D inputImageTexture;\n"
        + "const int COORDINATE_LENGTH = 8;\n"
        + "uniform highp float coordinateArray[COORDINATE_LENGTH];\n"
        + "uniform int shape;\n"
        + "uniform int rectMode;\n"
        + "uniform float rectWidth;\n"
        + "uniform float rectHeight;\n"
        + "uniform lowp int filterIndex;\n"
        + "const lowp int GAUSSIAN_SAMPLES = 17;\n"
        + "varying highp vec2 textureCoordinate;\n"
        + "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n"
        + "float isCross(vec2 p1,vec2 p2,vec2 uv){\n"
        + "   return (p2.x - p1.x) * (uv.y - p1.y) - (uv.x - p1.x) * (p2.y - p1.y);\n"
        + "}\n"
        + "bool isInRectangle(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n"
        + "   if(distance(p1,p2) == 0.0){\n"
        + "       return false;\n"
        + "   }\n"
        + "   return isCross(p1, p2, uv) * isCross(p3, p4, uv) >= 0.0 && isCross(p2, p3, uv) * isCross(p4, p1, uv) >= 0.0;\n"
        + "}\n"
        + "bool isInCircle(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n"
        + "   float R = distance(p1,p2);\n"
        + "   if(R == 0.0){\n"
        + "       return false;\n"
        + "   }\n"
        + "   highp float centerX = (p1.x + p3.x) / 2.0;\n"
        + "   highp float centerY = (p2.y + p4.y) / 2.0;\n"
        + "   highp float a = distance(p1,p2) / 2.0;\n"
        + "   highp float b = distance(p1,p4) / 2.0;\n"
        + "   if(rectWidth != 0.0){ a = rectWidth / 2.0; }\n"
        + "   if(rectHeight != 0.0){ b = rectHeight / 2.0; }\n"
        + "   highp float powX = pow(uv.x - centerX,2.0) / pow(a,2.0);\n"
        + "   highp float powY = pow(uv.y - centerY,2.0) / pow(b,2.0);\n"
        + "   return powX + powY < 1.0;\n"
        + "}\n"
        + "bool isInOval(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n"
        + "   if(distance(p1,p2) == 0.0){\n"
        + "       return false;\n"
        + "   }\n"
        + "   float centerX = (p1.x + p3.x) / 2.0;\n"
        + "   float centerY = (p2.y + p4.y) / 2.0;\n"
        + "   float a = distance(p1,p2) / 2.0;\n"
        + "   float b = distance(p1,p4) / 2.0;\n"
        + "   float aSin = 0.0;\n"
        + "   float aCos = 1.0;\n"
        + "   if(rectMode == 0){\n"
        + "       aCos = (p2.x - p1.x) / distance(p1,p2);\n"
        + "       aSin = (p2.y - p1.y) / distance(p1,p2);\n"
        + "   }else {\n"
        + "       aSin = (p2.x - p3.x) / distance(p2,p3);\n"
        + "       aCos = (p3.y - p2.y) / distance(p2,p3);\n"
        + "   }\n"
        + "   float powX = pow((uv.x - centerX)* aCos + (uv.y  - centerY)  * aSin,2.0) / pow(a,2.0);\n"
        + "   float powY = pow((centerX - uv.x) * aSin + (uv.y - centerY)  * aCos,2.0) / pow(b,2.0);\n"
        + "   return powX + powY <= 1.0;\n"
        + "}\n"
        + "void main()\n"
        + "{\n"
        + "   highp vec2 uv = textureCoordinate.xy;\n"
        + "   highp float blurY = uv.y;\n"
        + "   if(filterIndex == 1){\n"
        + "       blurY = 1.0 - uv.y;\n"
        + "   }\n"
        + "    else{\n"
        + "       blurY = uv.y;\n"
        + "   }\n"
        + "   uv = vec2(uv.x,blurY);\n"
        + "	lowp vec3 sum = vec3(0.0);\n"
        + "   lowp vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);\n"
        + "	\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[0]).rbg * 0.001;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[1]).rbg * 0.005;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[2]).rbg * 0.01;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[3]).rbg * 0.03;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[4]).rbg * 0.06;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[5]).rbg * 0.09;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[6]).rbg * 0.12;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[7]).rbg * 0.15;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[8]).rbg * 0.18;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[9]).rbg * 0.15;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[10]).rbg * 0.12;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[11]).rbg * 0.09;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[12]).rbg * 0.06;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[13]).rbg * 0.03;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[14]).rbg * 0.01;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[15]).rbg * 0.005;\n"
        + "    sum += texture2D(inputImageTexture, blurCoordinates[16]).rbg * 0.001;\n"
        + "\n"
        + "    highp vec2 pointA = vec2(coordinateArray[0],coordinateArray[1]);\n"
        + "    highp vec2 pointB = vec2(coordinateArray[2],coordinateArray[3]);\n"
        + "    highp vec2 pointC = vec2(coordinateArray[4],coordinateArray[5]);\n"
        + "    highp vec2 pointD = vec2(coordinateArray[6],coordinateArray[7]);\n"
        + "   bool isInShape = (shape == 0 && isInRectangle(pointA,pointB,pointC,pointD,uv)) "
        + "   || (shape == 1 && isInOval(pointA,pointB,pointC,pointD,uv)) "
        + "   || (shape == 2 && isInCircle(pointA,pointB,pointC,pointD,uv));\n"
        + "   if(isInShape){\n"
        + "       gl_FragColor = vec4(sum,fragColor.a);\n"
        + "   }else{\n"
        + "       gl_FragColor = fragColor;\n"
        + "}\n"
        + "}";

    /**
     * setBlurRatio maps a ratio onto the range between these bounds, and the no-argument
     * constructor starts at the minimum.
     */
    private static final float MIN_BLUR_SIZE = 3f;
    private static final float MAX_BLUR_SIZE = 10f;

    private int mCoordinateArrayLocation;
    /**
     * Normalized corners in the order x0, y0 … x3, y3, kept so onInitialized can upload them
     * again; null until a region is set.
     */
    private float[] coordinateArray;

    /**
     * Uniform locations are looked up once in onInit from the first pass's program and then used
     * for both passes.
     */
    private int mShapeLocation;
    private int mRectWidthLocation;
    private int mRectHeightLocation;
    private int mRectModeLocation;

    /**
     * The value returned as both texel offset ratios; larger values spread the 17 samples farther
     * apart.
     */
    private float blurSize;
    private float blurRatio;

    /**
     * Frame size in pixels from setRectSize; while either is 0, setBlurPointList and
     * setBlurCoordinateArray ignore input. A shape of 0 means rectangle, so no oval parameters are
     * computed until a region changes it.
     */
    private int width, height, shape = 0, rectMode = 1;

    private int mFilterIndexLocation;

    public GPUImageGaussianBlurPartialFilter() {
        this(MIN_BLUR_SIZE);
    }

    public GPUImageGaussianBlurPartialFilter(float blurSize) {
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        this.blurSize = blurSize;
    }

    @Override
    public void onInit() {
        // The base class must compile the programs first, or getProgram would return no valid
        // program to query.
        super.onInit();
        GPUImageFilter filter = getFilters().get(0);
        mCoordinateArrayLocation = GLES20.glGetUniformLocation(filter.getProgram(), "coordinateArray");
        mShapeLocation = GLES20.glGetUniformLocation(filter.getProgram(), "shape");
        mRectModeLocation = GLES20.glGetUniformLocation(filter.getProgram(), "rectMode");
        mRectWidthLocation = GLES20.glGetUniformLocation(filter.getProgram(), "rectWidth");
        mRectHeightLocation = GLES20.glGetUniformLocation(filter.getProgram(), "rectHeight");
        mFilterIndexLocation = GLES20.glGetUniformLocation(filter.getProgram(), "filterIndex");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Each pass gets a fixed index: 0 for the first pass and 1 for the second, which mirrors
        // its region test.
        setFilterIndex();
        setBlurSize(blurSize);
        // A region set before initialization is uploaded only now, because the uniform locations
        // were unknown earlier.
        if (coordinateArray != null) {
            setCoordinateArray(coordinateArray);
        }
        setShape(shape);
    }

    private void setFilterIndex() {
        GPUImageFilter filter = getFilters().get(0);
        GPUImageFilter secondFilter = getFilters().get(1);
        setIntegerReflect(filter, mFilterIndexLocation, 0);
        setIntegerReflect(secondFilter, mFilterIndexLocation, 1);
    }

    /**
     * Shape codes match the shader: 0 quadrilateral, 1 oval, 2 circle.
     */
    public void setShape(int shape) {
        this.shape = shape;
        GPUImageFilter filter = getFilters().get(0);
        GPUImageFilter secondFilter = getFilters().get(1);
        setIntegerReflect(filter, mShapeLocation, shape);
        setIntegerReflect(secondFilter, mShapeLocation, shape);
    }

    public int getShape() {
        return shape;
    }

    // The uniform setters of GPUImageFilter are protected, so they are reached via reflection
    private void setIntegerReflect(GPUImageFilter filter, int location, int varible) {
        try {
            Method method = filter.getClass().getDeclaredMethod("setInteger", int.class, int.class);
            method.setAccessible(true);
            method.invoke(filter, location, varible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFloatReflect(GPUImageFilter filter, int location, float varible) {
        try {
            Method method = filter.getClass().getDeclaredMethod("setFloat", int.class, float.class);
            method.setAccessible(true);
            method.invoke(filter, location, varible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFloatArrayReflect(GPUImageFilter filter, int location, float[] array) {
        try {
            Method method = filter.getClass().getDeclaredMethod("setFloatArray", int.class, float[].class);
            method.setAccessible(true);
            method.invoke(filter, location, array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRectMode(int rectMode) {
        this.rectMode = rectMode;
        GPUImageFilter filter = getFilters().get(0);
        GPUImageFilter secondFilter = getFilters().get(1);
        setIntegerReflect(filter, mRectModeLocation, rectMode);
        setIntegerReflect(secondFilter, mRectModeLocation, rectMode);
    }

    /**
     * Needs exactly four points in pixels, in the order A, B, C, D, plus a known frame size; other
     * input is dropped silently. Example: on a 1080×1920 frame, the point (540, 960) becomes (0.5,
     * 0.5).
     */
    public void setBlurPointList(List<PointF> blurPointList) {
        if (width != 0 && height != 0) {
            if (blurPointList.size() == 4) {
                float[] coordinateArray = new float[blurPointList.size() * 2];
                for (int i = 0; i < blurPointList.size(); i++) {
                    PointF pointF = blurPointList.get(i);
                    coordinateArray[i * 2] = pointF.x / width;
                    coordinateArray[i * 2 + 1] = pointF.y / height;
                }
                setCoordinateArray(coordinateArray);
                // Only A, B and D are passed on: |AB| is used as the width and |AD| as the height.
                setOvalParams(blurPointList.get(0), blurPointList.get(1), blurPointList.get(3));
            }
        }
    }

    private void setOvalParams(PointF pointA, PointF pointB, PointF pointD) {
        // A rectangle needs no axes; once a region turns shape into 1 or 2, later regions keep
        // being classed here.
        if (shape != 0) {
            float rectWidth = distance(pointA, pointB);
            float rectHeight = distance(pointA, pointD);
            // Nearly equal sides are treated as a circle, otherwise as an oval
            if (Math.abs(rectWidth - rectHeight) / Math.min(rectWidth, rectHeight) <= 0.08) {
                setShape(2);
            } else {
                setShape(1);
                // A wider region tilts by edge AB (mode 0), a taller one by edge BC (mode 1).
                if (rectWidth > rectHeight) {
                    rectMode = 0;
                } else {
                    rectMode = 1;
                }
                setRectMode(rectMode);
            }
            Log.e("----", "rectWidth " + rectWidth + " rectHeight " + rectHeight);
            setRectWidth(rectWidth, rectHeight);
        }
    }

    /**
     * Takes the eight floats already normalized and scales A, B and D back to pixels so
     * setOvalParams can compare side lengths in real proportions.
     */
    public void setBlurCoordinateArray(float[] coordinateArray) {
        if (width != 0 && height != 0) {
            if (coordinateArray != null && coordinateArray.length == 8) {
                setCoordinateArray(coordinateArray);
                setOvalParams(new PointF(coordinateArray[0] * width, coordinateArray[1] * height), new PointF(coordinateArray[2] * width, coordinateArray[3] * height), new PointF(coordinateArray[6] * width, coordinateArray[7] * height));
            }
        }
    }

    /**
     * Sizes are divided by the frame size so they match the normalized coordinates the shader
     * tests against. Example: 540 px on a 1080-wide frame gives 0.5.
     */
    private void setRectWidth(float rectWidth, float rectHeight) {
        GPUImageFilter filter = getFilters().get(0);
        GPUImageFilter secondFilter = getFilters().get(1);
        setFloatReflect(filter, mRectWidthLocation, rectWidth / width);
        setFloatReflect(filter, mRectHeightLocation, rectHeight / height);
        setFloatReflect(secondFilter, mRectWidthLocation, rectWidth / width);
        setFloatReflect(secondFilter, mRectHeightLocation, rectHeight / height);
    }

    @Override
    public void setRectSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Pair<Integer, Integer> getRectSize() {
        return new Pair<>(width, height);
    }

    private float distance(PointF pointA, PointF pointB) {
        return (float) Math.sqrt(Math.pow(pointA.x - pointB.x, 2)
            + Math.pow(pointA.y - pointB.y, 2));
    }

    /**
     * Zeroing every corner makes all three shader tests fail, so no pixel is blurred; the shape
     * stays as it was.
     */
    public void clearBlurArea() {
        float[] coordinateArray = new float[]{0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f};
        setCoordinateArray(coordinateArray);
    }

    private void setCoordinateArray(float[] coordinateArray) {
        // The caller's array itself is stored, and getCoordinateArray returns that same array.
        this.coordinateArray = coordinateArray;
        GPUImageFilter filter = getFilters().get(0);
        GPUImageFilter secondFilter = getFilters().get(1);
        setFloatArrayReflect(filter, mCoordinateArrayLocation, coordinateArray);
        setFloatArrayReflect(secondFilter, mCoordinateArrayLocation, coordinateArray);
    }

    public float[] getCoordinateArray() {
        return coordinateArray;
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        return blurSize;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return blurSize;
    }

    /**
     * Example: a ratio of 0.5 gives 3 + 7 × 0.5 = 6.5. The ratio is not clamped, so values outside
     * 0..1 go beyond the bounds.
     */
    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
        this.blurSize = MIN_BLUR_SIZE + (MAX_BLUR_SIZE - MIN_BLUR_SIZE) * blurRatio;
        setBlurSize(blurSize);
    }

    public float getBlurRatio() {
        return blurRatio;
    }

    public void setBlurSize(final float blurSize) {
        this.blurSize = blurSize;
        // The offsets are recomputed in a queued draw task, because they set uniforms and need the
        // GL thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                initTexelOffsets();
            }
        });
    }

    @Override
    public MasonicBean pack() {
        // Records the region, frame size, shape and blur ratio so the filter's state can be
        // rebuilt later; blurSize itself is not stored.
        return new MasonicBean(coordinateArray, width, height, shape, 0, getBlurRatio());
    }

    @Override
    public int getType() {
        return 0;
    }
}
