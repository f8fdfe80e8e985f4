package com.tordavia.basekit.mmrc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/*
 * MediaMetadataRetriever class provides a unified interface for retrieving
 * frame and meta data from an input media file.
 */
public interface IMediaMetadataRetriever {

    /**
     * Sets the data source as a file.
     *
     * @param dataSourcePath the path of the file, or the http URL
     */
    void setDataSource(final String dataSourcePath);

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use
     * @param uri     the Content URI of the data you want to retrieve from.
     */
    void setDataSource(final Context context, final Uri uri);


    /**
     * Call this method after setDataSource(). This method finds a
     * representative frame close to the given time position by considering
     * the given option if possible, and returns it as a bitmap. This is
     * useful for generating a thumbnail for an input data source or just
     * obtain and display a frame at the given time position.
     *
     * @param timeUs A negative time value indicates that any of the
     *               representative frame could be returned. A non-negative time value indicates
     *               that a representative frame at or near the frame at the specified time
     *               is returned. Note that this representative frame may not be located
     *               at the exact time specified.
     * @param option a hint on how the frame is found.
     * @return A Bitmap containing a representative frame if
     * one can be found, or null if there is no such a frame.
     */
    Bitmap getFrameAtTime(final long timeUs, final int option);

    /**
     * Call this method after setDataSource(). This method finds a
     * representative frame and returns it as a bitmap.
     *
     * @return A Bitmap containing a representative frame if
     * one can be found, or null if there is no such a frame.
     */
    Bitmap getFrameAtTime();

    /**
     * Overload that takes an explicit target width and height alongside the time and option of
     * getFrameAtTime.
     */
    Bitmap getScaledFrameAtTime(final long timeUs, final int option, final int width, final int height);

    /**
     * Overload that takes a single long-edge length in place of width and height.
     */
    Bitmap getScaledFrameAtTime(final long timeUs, final int option, final int dstLongEdge);

    /**
     * Key strings differ per implementation. MetadataTransform.transform maps a numeric code to
     * the string this implementation expects, or null.
     */
    String extractMetadata(final String key);

    /**
     * No documented null case is given here, so callers should not assume a non-null array.
     */
    byte[] getEmbeddedPicture();

    /**
     * Call it when one is done with the object. This method releases the memory
     * allocated internally.
     */
    void release();

}
