/*
 * Declares the contract for filters that obscure part of an image. The shape, stretch-mode and
 * filter-type codes are plain ints, each group tagged by a source-only annotation. Implementations
 * take the area as gesture points or as a normalized array, and take a size and a strength. pack
 * exports their state.
 */
package com.peltator.gif.filter;

import android.graphics.PointF;
import android.util.Pair;

import com.peltator.gif.bean.MasonicBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 打码滤镜需实现接口
 **/
public interface MasonicInterface {

    /**
     * Sent unchanged to the shader's shape uniform, so the order must match its branches.
     */
    int RECTANGLE = 0;
    int OVAL = 1;
    int CIRCLE = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface Shape {
    }

    /**
     * Marks the longer side; for 0 the oval takes its angle from edge AB, otherwise from BC.
     */
    int WIDTH_LARGER = 0;
    int HEIGHT_LARGER = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface RectMode {
    }

    /**
     * Values returned by getType to identify the filter kind.
     */
    int GAUSSIAN_BLUR = 0;
    int MASONIC = 1;

    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * 设置打码形状
     **/
    void setShape(@Shape int shape);

    int getShape();

    /**
     * 设置打码拉升模式
     **/
    void setRectMode(@RectMode int mode);

    /**
     * 从手势识别获得的坐标序列得到打码区域。左上角开始逆(顺)时针(形状必须是矩形)
     **/
    void setBlurPointList(List<PointF> pointList);

    /**
     * 从算法中返回的图片坐标系的数组得到打码区域(Fbo坐标系与图片坐标系y轴相反)
     **/
    void setBlurCoordinateArray(float[] array);

    void setRectSize(int width, int height);

    Pair<Integer, Integer> getRectSize();

    void clearBlurArea();

    float[] getCoordinateArray();

    void setBlurRatio(float ratio);

    float getBlurRatio();

    MasonicBean pack();

    int getType();
}
