/*
 * Binds a list of files and folders to RecyclerView rows. Rows whose name ends in mp3 show a play
 * button, and all other rows show a folder thumbnail. One row at a time can be selected through
 * selectedPosition; that row shows the pause icon and the Use button, while every other row shows
 * the play icon with Use hidden. Taps go to DirClickListener, and setSelectedPosition redraws the
 * old and new rows so that only one of them keeps the selected look.
 */
package com.bramerel.animation.video.editor.effects.melody.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bramerel.animation.video.editor.effects.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirViewHolder> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list reference, so row count and content
     * follow that list; the adapter's own notify calls cover only selection changes.
     */
    List<File> files = new ArrayList<>();
    DirClickListener listener;
    /**
     * Index of the row drawn as playing; -1 means no row is selected, since no row has that index.
     */
    int selectedPosition = -1;

    public DirectoryAdapter(Context context, List<File> files, DirClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_melody_dir_list, parent, false);
        return new DirViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, final int position) {

        // Both branches set the icon and the Use visibility because a holder reused for another
        // row keeps whatever state it was last given.
        if (selectedPosition == position) {
            holder.playIcon.setImageResource(R.drawable.ic_pause_melody);
            holder.useLayout.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setImageResource(R.drawable.ic_play_melody);
            holder.useLayout.setVisibility(View.GONE);
        }

        // mp3 files show the play icon, everything else the folder icon
        String dName = files.get(position).getName();
        // Only the exact ".mp3" or ".MP3" ending matches, so a name ending in ".Mp3" gets the
        // folder icon.
        if (dName.endsWith(".mp3") || dName.endsWith(".MP3")) {
            holder.thumbImage.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(dName + "");
        // On the selected row the icon clears the selection and reports stop. On any other row it
        // only reports play and does not select that row, so the pause look appears only once
        // selectedPosition is set to it.
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    setSelectedPosition(-1);
                    if (listener != null) {
                        listener.onStopClicked();
                    }
                } else {
                    if (listener != null) {
                        listener.onPlayClicked(position);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Directories go to onFolderClicked and every other entry goes to onPlayClicked,
                // whatever its name.
                if (files != null && files.size() > 0) {
                    if (files.get(position).isDirectory()) {
                        if (listener != null){
                            listener.onFolderClicked(position);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPlayClicked(position);
                        }
                    }
                }
            }
        });
        holder.useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUseClicked();
                }
            }
        });
    }

    /**
     * Both the old and the new index are notified so that both rows rebind. For example, with row
     * 2 selected, setSelectedPosition(5) redraws row 2 with the play icon and row 5 with pause and
     * Use.
     */
    public void setSelectedPosition(int pos) {
        int prevSelPos = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(prevSelPos);
        notifyItemChanged(selectedPosition);
    }

    public final class DirViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        ImageView playIcon;
        TextView nameText;
        LinearLayout useLayout;
        LottieAnimationView equalizerAnim;

        /**
         * Looks up the row's views once, so each later bind reuses them instead of searching the
         * layout again.
         */
        public DirViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivDir);
            playIcon = view.findViewById(R.id.ivPlayVideo);
            nameText = view.findViewById(R.id.tvMelodyName);
            equalizerAnim = view.findViewById(R.id.equalizeranim);
            useLayout = view.findViewById(R.id.llUse);
        }
    }

    public interface DirClickListener{
        void onPlayClicked(int position);
        void onStopClicked();
        void onUseClicked();
        void onFolderClicked(int position);
    }
}
