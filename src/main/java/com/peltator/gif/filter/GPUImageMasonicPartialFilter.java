/*
 * Pixelates only the pixels that fall inside a four-point area, tested as a quadrilateral, an oval
 * or a circle, and passes every other pixel through unchanged. The area must be set after
 * setRectSize, because both area setters return early while width or height is zero. They store an
 * 8-float array of 0..1 coordinates for the shader, then setOvalParams turns oval areas into a
 * circle or an oriented oval and uploads their axis sizes. onInit resolves uniform locations, and
 * onInitialized re-sends the cached values. setBlurRatio maps a 0..1 ratio to a block size of 10
 * to 40 texels.
 */
package com.peltator.gif.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;

import com.peltator.gif.bean.MasonicBean;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Pixelates the area inside a rectangle, oval or circle
 */
public class GPUImageMasonicPartialFilter extends GPUImageFilter implements MasonicInterface {
    /**
     * Bounds of the block size in texels that setBlurRatio maps its ratio onto.
     */
    private static final float MIN_PIXEL = 10.0f;
    private static final float MAX_PIXEL = 40.0f;
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +

            "varying vec2 textureCoordinate;\n" +

            "void main()\n" +
            "{\n" +
            "     textureCoordinate = inputTextureCoordinate.xy;\n" +
            "     gl_Position = position;\n" +
            "}";

    /**
     * isCross gives the signed cross product of edge p1→p2 with the point, so the rectangle test
     * accepts uv when it lies on the same side of opposite edges AB/CD and BC/DA. The oval test
     * rotates uv by the angle of AB (rectMode 0) or BC, then applies an ellipse with semi-axes
     * |AB|/2 and |AD|/2. A zero-length AB makes every test false. Inside, uv snaps down to a block
     * corner: pixel 10 on a 1000-wide output gives dx 0.01, so uv.x 0.537 samples 0.53.
     */
    public static final String FRAGMENT_SHADER = " precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +

            "varying highp vec2 textureCoordinate;\n" +

            "uniform float texelWidthOffset;\n" +//shader是一次性处理图片的全部像素，所以不能知道邻居像素
            "uniform float texelHeightOffset;\n" +//运用该属性可以根据顶点属性知道邻居像素

            "const int COORDINATE_LENGTH = 8;\n" +

            "uniform highp float coordinateArray[COORDINATE_LENGTH];\n" +

            "uniform int shape;\n" +
            "uniform int index;\n" +

            "uniform int rectMode;\n" +
            "uniform float rectWidth;\n" +
            "uniform float rectHeight;\n" +
            "uniform float pixel;\n" +

            "float isCross(vec2 p1,vec2 p2,vec2 uv){\n" +
            "   return (p2.x - p1.x) * (uv.y - p1.y) - (uv.x - p1.x) * (p2.y - p1.y);\n" +
            "}\n" +

            "bool isInRectangle(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n" +
            "   if(distance(p1,p2) == 0.0){\n" +
            "       return false;\n" +
            "   }\n" +
            "   return isCross(p1, p2, uv) * isCross(p3, p4, uv) >= 0.0 && " +
            "isCross(p2, p3, uv) * isCross(p4, p1, uv) >= 0.0;\n" +
            "}\n" +

            "bool isInCircle(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n" +
            "   float R = distance(p1,p2);\n" +
            "   if(R == 0.0){\n" +
            "       return false;\n" +
            "   }\n" +
            "   float centerX = (p1.x + p3.x) / 2.0;\n" +
            "   float centerY = (p2.y + p4.y) / 2.0;\n" +
            "   float a = distance(p1,p2) / 2.0;\n" +
            "   float b = distance(p1,p4) / 2.0;\n" +
            "   if(rectWidth != 0.0){ a = rectWidth / 2.0; }\n" +
            "   if(rectHeight != 0.0){ b = rectHeight / 2.0; }\n" +
            "   float powX = pow(uv.x - centerX,2.0) / pow(a,2.0);\n" +
            "   float powY = pow(uv.y - centerY,2.0) / pow(b,2.0);\n" +
            "   return powX + powY <= 1.0;\n" +
            "}\n" +

            "bool isInOval(vec2 p1,vec2 p2,vec2 p3,vec2 p4,vec2 uv){\n" +
            "   if(distance(p1,p2) == 0.0){\n" +
            "       return false;\n" +
            "   }\n" +

            "   float centerX = (p1.x + p3.x) / 2.0;\n" +
            "   float centerY = (p2.y + p4.y) / 2.0;\n" +
            "   float a = distance(p1,p2) / 2.0;\n" +
            "   float b = distance(p1,p4) / 2.0;\n" +
            "   float aSin = 0.0;\n" +
            "   float aCos = 1.0;\n" +
            "   if(rectMode == 0){\n" +
            "       aCos = (p2.x - p1.x) / distance(p1,p2);\n" +
            "       aSin = (p2.y - p1.y) / distance(p1,p2);\n" +
            "   }else {\n" +
            "       aSin = (p2.x - p3.x) / distance(p2,p3);\n" +
            "       aCos = (p3.y - p2.y) / distance(p2,p3);\n" +
            "   }\n" +
            "   float powX = pow((uv.x - centerX)* aCos + (uv.y  - centerY)  * aSin,2.0) / pow(a,2.0);\n" +
            "   float powY = pow((centerX - uv.x) * aSin + (uv.y - centerY)  * aCos,2.0) / pow(b,2.0);\n" +
            "   return powX + powY <= 1.0;\n" +
            "}\n" +

            "void main()\n" +
            "{\n" +
            "   vec2 pointA = vec2(coordinateArray[0],coordinateArray[1]);\n" +
            "   vec2 pointB = vec2(coordinateArray[2],coordinateArray[3]);\n" +
            "   vec2 pointC = vec2(coordinateArray[4],coordinateArray[5]);\n" +
            "   vec2 pointD = vec2(coordinateArray[6],coordinateArray[7]);\n" +

            "   vec2 uv = textureCoordinate.xy;\n" +
            "   vec2 shapeUv = textureCoordinate.xy;\n" +
            "   if(index != 0){\n" +
            "       shapeUv = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n" +
            "   }\n" +

            "   bool isInShape = " +
            "(shape == 0 && isInRectangle(pointA,pointB,pointC,pointD,shapeUv)) " +
            "   || (shape == 1 && isInOval(pointA,pointB,pointC,pointD,shapeUv)) " +
            "   || (shape == 2 && isInCircle(pointA,pointB,pointC,pointD,shapeUv));\n" +

            "if(isInShape){\n" +
            "   float dx = pixel * texelWidthOffset;\n" +
            "   float dy = pixel * texelHeightOffset;\n" +
            "   vec2 coord = vec2(dx * floor(uv.x / dx), dy * floor(uv.y / dy));\n" +
            "   vec4 rgba = texture2D(inputImageTexture, coord);\n" +
            "   gl_FragColor = rgba;\n" +
            "}else {\n" +
            "   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n" +
            "}";

    /**
     * A nonzero index flips y for the shape test only, while sampling still uses the unflipped
     * coordinate; shape uses the MasonicInterface codes, and pixel starts at MIN_PIXEL.
     */
    private int index = 0;
    private int shape = 0;//0rect 1oval 2circle
    private int rectMode = 1;
    private float pixel = 10;

    /**
     * Uniform handles, filled in onInit; until then they keep the int default of 0.
     */
    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;
    private int mCoordinateArrayLocation;
    private int mIndexLocation;
    private int mShapeLocation;
    private int mRectModeLocation;
    private int mRectWidthLocation;
    private int mRectHeightLocation;
    private int mPixelLocation;

    /**
     * The raw ratio, kept for getBlurRatio and pack; the shader only sees the derived pixel.
     */
    private float blurRatio;
    /**
     * The last normalized 8-float area, null until an area is set; kept so onInitialized can send
     * it again.
     */
    private float[] coordinateArray;

    /**
     * Size in pixels from setRectSize, used to normalize incoming points and axis lengths.
     */
    private int width;
    private int height;

    public GPUImageMasonicPartialFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        mCoordinateArrayLocation = GLES20.glGetUniformLocation(getProgram(), "coordinateArray");
        mIndexLocation = GLES20.glGetUniformLocation(getProgram(), "index");
        mShapeLocation = GLES20.glGetUniformLocation(getProgram(), "shape");
        mRectModeLocation = GLES20.glGetUniformLocation(getProgram(), "rectMode");
        mRectWidthLocation = GLES20.glGetUniformLocation(getProgram(), "rectWidth");
        mRectHeightLocation = GLES20.glGetUniformLocation(getProgram(), "rectHeight");
        mPixelLocation = GLES20.glGetUniformLocation(getProgram(), "pixel");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates, which the shader multiplies by pixel to get the block
        // size; a width of 500 gives 0.002.
        setFloat(mTexelWidthOffsetLocation, 1.0f / width);
        setFloat(mTexelHeightOffsetLocation, 1.0f / height);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Values set before the program existed are pushed again now that the locations are
        // resolved.
        if (coordinateArray != null) {
            setCoordinateArray(coordinateArray);
        }
        setShape(shape);
        setIndex(index);
        setPixel(pixel);
    }

    @Override
    public void setShape(int shape) {
        this.shape = shape;
        setInteger(mShapeLocation, shape);
    }

    public void setIndex(int index) {
        this.index = index;
        setInteger(mIndexLocation, index);
    }

    public int getIndex() {
        return index;
    }

    public void setPixel(float pixel) {
        this.pixel = pixel;
        setFloat(mPixelLocation, pixel);
    }

    @Override
    public int getShape() {
        return shape;
    }

    @Override
    public void setRectMode(int rectMode) {
        this.rectMode = rectMode;
        setInteger(mRectModeLocation, rectMode);
    }

    @Override
    public void setBlurPointList(List<PointF> pointFList) {
        // The area needs a known size and exactly four points; any other input is ignored without
        // notice.
        if (width == 0 || height == 0 || pointFList.size() != 4) {
            return;
        }

        float[] array = new float[pointFList.size() * 2];
        for (int i = 0; i < pointFList.size(); i++) {
            PointF pointF = pointFList.get(i);
            // Converts pixels to 0..1: on a 500x400 rect, the point (250,100) becomes (0.5, 0.25).
            array[i * 2] = pointF.x / width;
            array[i * 2 + 1] = pointF.y / height;
        }

        setCoordinateArray(array);
        // Passes A, B and D (index 3), so AB measures the width side and AD the height side.
        setOvalParams(pointFList.get(0), pointFList.get(1), pointFList.get(3));
    }

    private void setOvalParams(PointF a, PointF b, PointF c) {
        // A rectangle keeps the quadrilateral test; any other shape is reclassified on every call.
        if (shape == RECTANGLE) {
            return;
        }

        float rectWidth = distance(a, b);
        float rectHeight = distance(a, c);
        //接近圆形时优先判定为圆
        if (Math.abs(rectWidth - rectHeight) / Math.min(rectWidth, rectHeight) <= 0.08) {
            setShape(MasonicInterface.CIRCLE);
        } else {
            setShape(MasonicInterface.OVAL);
            // Tells the shader which edge to take the oval's rotation from.
            rectMode = rectWidth > rectHeight ? MasonicInterface.WIDTH_LARGER
                    : MasonicInterface.HEIGHT_LARGER;
            setRectMode(rectMode);
        }
        Log.e("----", "rectWidth " + rectWidth + " rectHeight " + rectHeight);
        // Axis lengths as fractions of the rect size; the circle test uses them as its semi-axes
        // when nonzero.
        setFloat(mRectWidthLocation, rectWidth / width);
        setFloat(mRectHeightLocation, rectHeight / height);
    }

    @Override
    public void setBlurCoordinateArray(float[] array) {
        if (width == 0 || height == 0 || array == null) {
            return;
        }

        // Needs four x,y pairs in the 0..1 space of the rect size.
        if (array.length != 8) {
            return;
        }

        setCoordinateArray(array);
        // Converts back to pixels so that setOvalParams compares side lengths in pixels rather
        // than in unequal normalized units; c is point D.
        PointF a = new PointF(array[0] * width, array[1] * height);
        PointF b = new PointF(array[2] * width, array[3] * height);
        PointF c = new PointF(array[6] * width, array[7] * height);

        setOvalParams(a, b, c);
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

    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
    }

    @Override
    public void clearBlurArea() {
        // All zeros make AB zero-length, so every shape test fails and the frame renders
        // untouched.
        float[] input = new float[]{0,0,0,0,0,0,0,0};
        setCoordinateArray(input);
    }

    private void setCoordinateArray(float[] array) {
        // Keeps the caller's array itself, so later edits to that array change what
        // getCoordinateArray and pack return.
        coordinateArray = array;
        setFloatArray(mCoordinateArrayLocation, array);
    }

    @Override
    public float[] getCoordinateArray() {
        return coordinateArray;
    }

    @Override
    public void setBlurRatio(float ratio) {
        blurRatio = ratio;

        //同比拉伸到10-40之间
        pixel = MIN_PIXEL + (MAX_PIXEL - MIN_PIXEL) * ratio / 1.0f;

        setPixel(pixel);
    }

    @Override
    public float getBlurRatio() {
        return blurRatio;
    }

    @Override
    public MasonicBean pack() {
        // The snapshot holds the area, the size, the shape, the MASONIC type and the raw ratio.
        return new MasonicBean(coordinateArray, width, height, shape, MasonicInterface.MASONIC, getBlurRatio());
    }

    @Override
    public int getType() {
        return MasonicInterface.MASONIC;
    }
}
