/*
 * Builds an animated GIF by encoding each frame on executor threads and then joining the results
 * in frame order. The caller sets one image source (bitmaps or file paths), the output path and a
 * listener, then calls start(), which queues one EncodeGifRunnable per frame. Each runnable
 * encodes its frame into its own byte stream and adds an order-carrying holder to a shared
 * synchronized list before calling workDone(). workDone() counts frames down, and when the last
 * one finishes it sorts the holders, concatenates their bytes and writes the file. Progress,
 * success and failure reach the listener through a main-looper Handler.
 */
package com.tordavia.gifsdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gif合成工具
 */
public class GifMaker {
    private List<Bitmap> mBitmapList;
    private List<String> mPathList;
    private String mOutputPath;
    private int mDelayTime;
    /**
     * mTotalWorkSize is the frame count of the current run; mCurrentWorkSize starts equal to it
     * and counts down to zero in workDone().
     */
    private int mTotalWorkSize;
    private int mCurrentWorkSize;
    private OnGifMakerListener mOnGifMakerListener;
    private ExecutorService mExecutor;
    /**
     * Shared by all runs and reset in start(); it receives the concatenated frame bytes only after
     * every frame has finished.
     */
    private ByteArrayOutputStream mFinalOutputStream = new ByteArrayOutputStream();
    // 因为处理gif图片的先后次序对最终生成的gif产生影响,所以在线程中分别生成ByteArrayOutputStream
    private List<LZWEncoderOrderHolder> mEncodeOrders = Collections.synchronizedList(new ArrayList<LZWEncoderOrderHolder>());
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever worker posts
     * the message.
     */
    private Handler mHandler;

    private static final int msgWhatSucceed = 100;
    private static final int msgWhatFail = 101;
    private static final int msgWhatProgress = 102;

    /**
     * 构造函数
     *
     * @param delayTime 每一帧的延时
     */
    public GifMaker(int delayTime) {
        // With a cached pool, every queued frame can get its own thread.
        this(delayTime, Executors.newCachedThreadPool());
    }

    /**
     * 构造函数
     *
     * @param delayTime 每一帧的延时
     * @param executor  用户自己传入的线程执行器
     */
    public GifMaker(int delayTime, ExecutorService executor) {
        mExecutor = executor;
        mDelayTime = delayTime;
        // Messages are silently dropped when no listener is set. Success and failure clear both
        // input lists, so calling start() again without setting new images reaches the failure
        // branch.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mOnGifMakerListener != null) {
                    switch (msg.what) {
                        case msgWhatSucceed:
                            mOnGifMakerListener.onGifSucceed(mOutputPath);
                            mBitmapList = null;
                            mPathList = null;
                            break;
                        case msgWhatFail:
                            mOnGifMakerListener.onGifMakeFail();
                            mBitmapList = null;
                            mPathList = null;
                            break;
                        case msgWhatProgress:
                            mOnGifMakerListener.onProgress(msg.obj.toString());
                            break;
                    }
                    super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * 设置图片bitmap列表,用于生成gif
     * @param bitmaps 图片bitmap列表
     * @return 该gif制造工具
     */
    public GifMaker setImageBitmap(List<Bitmap> bitmaps) {
        // Only one source is kept: setting bitmaps discards any path list, and setImagePath does
        // the reverse.
        mBitmapList = bitmaps;
        mPathList = null;
        return this;
    }

    /**
     * 设置图片路径列表,用于生成gif
     * @param imagePaths 图片路径列表
     * @return 该gif制造工具
     */
    public GifMaker setImagePath(List<String> imagePaths) {
        mPathList = imagePaths;
        mBitmapList = null;
        return this;
    }

    /**
     * 设置输出的gif文件路径
     * @param outputPath 要输出的gif文件路径
     * @return 该gif制造工具
     */
    public GifMaker setOutPath(String outputPath) {
        mOutputPath = outputPath;
        return this;
    }

    /**
     * 设置Gif生成时的状态回调监听器
     * @param listener Gif生成时的状态回调监听器
     * @return 该gif制造工具
     */
    public GifMaker setListener(OnGifMakerListener listener) {
        mOnGifMakerListener = listener;
        return this;
    }

    /**
     * 开始生成Gif
     */
    public void start() {
            // Clears the holders and bytes left from an earlier run so that they are not merged
            // into this GIF.
            mEncodeOrders.clear();
            mFinalOutputStream.reset();
            if (mBitmapList != null) {
                mTotalWorkSize = mBitmapList.size();
                mCurrentWorkSize = mTotalWorkSize;
                for (int i = 0; i < mBitmapList.size(); i++) {
                    mExecutor.execute(new EncodeGifRunnable(mBitmapList.get(i), i));
                }
            } else if (mPathList != null) {
                mTotalWorkSize = mPathList.size();
                mCurrentWorkSize = mTotalWorkSize;
                for (int i = 0; i < mPathList.size(); i++) {
                    mExecutor.execute(new EncodeGifRunnable(mPathList.get(i), i));
                }
            } else {
                // With no source set, failure is reported synchronously on the calling thread, not
                // through the Handler.
                if (mOnGifMakerListener != null)
                    mOnGifMakerListener.onGifMakeFail();
            }
    }

    /**
     * Gif 处理工作完成
     */
    private synchronized void workDone() throws IOException {
        // Synchronized, so concurrent decrements cannot be lost and the merge below runs only
        // once, on the thread that reaches zero. With 4 frames, the first call leaves 3 and
        // reports 1 - 3/4 = 0.25.
        mCurrentWorkSize--;
        Message message = mHandler.obtainMessage();
        Float p = 1 - ((float)mCurrentWorkSize / mTotalWorkSize);
        message.obj = p.toString();
        message.what = msgWhatProgress;
        mHandler.sendMessage(message);
        if (mCurrentWorkSize == 0) {
            // Workers finish in any order, so sorting the holders restores the sequence before
            // their bytes are joined.
            Collections.sort(mEncodeOrders);
            for (LZWEncoderOrderHolder myLZWEncoder : mEncodeOrders) {
                mFinalOutputStream.write(myLZWEncoder.getByteArrayOutputStream().toByteArray());
            }
            byte[] data = mFinalOutputStream.toByteArray();
            File file = new File(mOutputPath);
            // Creates any missing parent directories so that the FileOutputStream can open the
            // file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            BufferedOutputStream bosToFile = new BufferedOutputStream(new FileOutputStream(file));
            bosToFile.write(data);
            bosToFile.flush();
            bosToFile.close();
            mHandler.sendEmptyMessage(msgWhatSucceed);
        }
    }

    /**
     * Gif 编码线程
     */
    private class EncodeGifRunnable implements Runnable {
        String mPicPath;
        Bitmap mBitmap;
        int mOrder;
        /**
         * Each runnable owns its own stream and encoder, so threads never write into shared
         * encoder state.
         */
        ByteArrayOutputStream mCurrentOutputStream = new ByteArrayOutputStream();
        ThreadGifEncoder mThreadGifEncoder = new ThreadGifEncoder();

        /**
         * 线程构造函数
         *
         * @param picPath 图片路径
         * @param order   该帧的序号，用于最终按次序合并
         */
        EncodeGifRunnable(String picPath, int order) {
            mThreadGifEncoder.setQuality(100);
            mThreadGifEncoder.setDelay(mDelayTime);
            mThreadGifEncoder.start(mCurrentOutputStream, order);
            // Only the frame with order 0 is flagged as the first frame; every other frame is
            // encoded without that flag.
            mThreadGifEncoder.setFirstFrame(order == 0);
            mThreadGifEncoder.setRepeat(0);
            mPicPath = picPath;
            mOrder = order;
        }

        /**
         * 线程构造函数
         *
         * @param bitmap 图片Bitmap
         * @param order  该帧的序号，用于最终按次序合并
         */
        EncodeGifRunnable(Bitmap bitmap, int order) {
            mThreadGifEncoder.setQuality(100);
            mThreadGifEncoder.setDelay(mDelayTime);
            mThreadGifEncoder.start(mCurrentOutputStream, order);
            mThreadGifEncoder.setFirstFrame(order == 0);
            mThreadGifEncoder.setRepeat(0);
            mBitmap = bitmap;
            mOrder = order;
        }

        @Override
        public void run() {
            try {
                // 线程执行体
                if (mBitmap == null) {
                    // Frames given as paths are decoded here on the worker thread, not when
                    // start() is called.
                    mBitmap = ImageUtil.getBitmap(mPicPath);
                }
                LZWEncoderOrderHolder holder = mThreadGifEncoder.addFrame(mBitmap, mOrder);
                // Only the highest order is treated as the last frame: with 4 frames, only the
                // runnable with order 3 passes true.
                mThreadGifEncoder.finishThread(mOrder == mTotalWorkSize - 1, holder.getLZWEncoder());
                holder.setByteArrayOutputStream(mCurrentOutputStream);
                // The holder is added before workDone(), so when the counter reaches zero every
                // frame's holder is already in the list.
                mEncodeOrders.add(holder);
                // Runs after encoding for every frame, including bitmaps that the caller supplied
                // through setImageBitmap.
                ImageUtil.recycleBitmaps(mBitmap);
                workDone();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(msgWhatFail);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                mHandler.sendEmptyMessage(msgWhatFail);
            }
        }
    }
}
