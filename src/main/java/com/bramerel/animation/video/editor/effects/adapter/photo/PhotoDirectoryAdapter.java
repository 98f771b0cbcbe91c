/*
 * Lists photo directories. Each row shows the directory's first photo as its thumbnail, the last
 * path segment of its folderName in bold, and a photo count followed by a caller-supplied label
 * with a plural s. Taps report the row position to a DirectoryClickListener. The name, count and
 * click handler are set inside a try block that prints any exception and leaves the rest of the
 * row unbound.
 */
package com.bramerel.animation.video.editor.effects.adapter.photo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.photo.DirectoryItem;

import java.io.File;
import java.util.ArrayList;

public final class PhotoDirectoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<DirectoryItem> directories = new ArrayList();
    DirectoryClickListener listener;
    /**
     * Word appended after each count; binding adds an s to it when the count is above one.
     */
    private String itemLabel;

    public final class DirectoryHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView directoryName;
        TextView photosCount;
        ImageView thumbnail;

        public DirectoryHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(R.id.rlItem);
            this.thumbnail = view.findViewById(R.id.ivDirectory);
            this.directoryName = view.findViewById(R.id.tvDirectoryName);
            this.photosCount = view.findViewById(R.id.tvPhotosCount);
        }
    }

    public interface DirectoryClickListener {
        void onDirectoryClick(int position);
    }

    public PhotoDirectoryAdapter(Context context, String label, ArrayList<DirectoryItem> directories, DirectoryClickListener directoryClickListener) {
        this.context = context;
        this.itemLabel = label;
        this.directories = directories;
        this.listener = directoryClickListener;
    }

    @Override
    public final int getItemCount() {
        return this.directories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DirectoryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_photos_directory, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        DirectoryHolder directoryHolder = (DirectoryHolder) holder;
        // The first photo of the directory serves as its thumbnail
        Glide.with(this.context).load(this.directories.get(i).photoList.get(0).photoPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(directoryHolder.thumbnail);
        try {
            // Only the final path segment is shown: a folderName of /a/b/Camera displays as
            // Camera.
            File file = new File(this.directories.get(i).folderName);
            directoryHolder.directoryName.setText(file.getName());
            // Bold, applied on top of the view's current typeface.
            directoryHolder.directoryName.setTypeface(directoryHolder.directoryName.getTypeface(), Typeface.BOLD);
            int size = this.directories.get(i).photoList.size();
            StringBuilder stringBuilder = new StringBuilder();
            // With label L, a size of 1 gives "1 L" and 3 gives "3 Ls"; 0 stays singular, "0 L",
            // since only sizes above one get the s.
            stringBuilder.append(size + " " + this.itemLabel);
            // Plural form of the label
            if (size > 1) {
                stringBuilder.append("s");
            }
            directoryHolder.photosCount.setText(stringBuilder.toString());
            // This is set inside the try, so if an earlier step throws, the holder keeps whatever
            // click listener it had from a previous bind.
            directoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onDirectoryClick(i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
