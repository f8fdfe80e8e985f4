// Stands in for com.luck.picture.lib.adapter.VideoEditAdapter (the app's PictureSelector fork; not served):
// the strip of video thumbnails under the trim bar, each itemWidth wide.
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter<VideoEditAdapter.EditViewHolder> {

    private final Context context;
    private final int itemWidth;
    private final List<String> datas = new ArrayList<>();
    private int thumbnailsCount;

    public VideoEditAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void setThumbnailsCount(int thumbnailsCount) {
        this.thumbnailsCount = thumbnailsCount;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void addDatas(String path) {
        datas.add(path);
        notifyItemInserted(datas.size() - 1);
    }

    public void addDatas(List<String> paths) {
        datas.clear();
        if (paths != null) {
            datas.addAll(paths);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new EditViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull EditViewHolder holder, int position) {
        holder.image.setImageBitmap(BitmapFactory.decodeFile(datas.get(position)));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class EditViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        EditViewHolder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
