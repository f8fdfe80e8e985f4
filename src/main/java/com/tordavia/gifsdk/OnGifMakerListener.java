package com.tordavia.gifsdk;

public interface OnGifMakerListener {
    /**
     * Gif制作成功
     * @param gifPath 最终的gif存放文件路径
     */
    void onGifSucceed(String gifPath);

    /**
     * Progress is a fraction from 0 to 1 as a string, delivered on the main thread.
     */
    void onProgress(String progress);

    /**
     * Gif制作失败
     */
    void onGifMakeFail();
}
