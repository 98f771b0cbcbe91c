/*
 * Lists online melodies in RecyclerView rows, showing each name and its duration text as stored,
 * and fetching the file size over the network. Each bind starts a background thread that connects
 * to the melody URL, reads the content length and posts the formatted size back to the UI thread.
 * There the result is dropped if the holder now shows another position. The single selection in
 * selectedPosition, changed through setSelectedPosition, controls the pause icon and the Use
 * button, and taps go to MelodyListener.
 */
package com.bramerel.animation.video.editor.effects.melody.list;

import android.app.Activity;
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
import com.bramerel.animation.video.editor.effects.data.model.OnlineMelody;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class MelodyAdapter extends RecyclerView.Adapter<MelodyAdapter.MelodyViewHolder> {

    /**
     * Must be an Activity, because the size thread casts it to post its result on the UI thread,
     * and any other Context type throws ClassCastException there.
     */
    Context context;
    List<OnlineMelody> melodies = new ArrayList<>();
    MelodyListener listener;
    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;

    public MelodyAdapter(Context context, List<OnlineMelody> melodies, MelodyListener listener) {
        this.context = context;
        this.melodies = melodies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return melodies.size();
    }

    @Override
    public MelodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_melody_list, parent, false);
        return new MelodyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MelodyViewHolder holder, final int position) {

        if (selectedPosition == position) {
            holder.playIcon.setImageResource(R.drawable.ic_pause_melody);
            holder.useLayout.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setImageResource(R.drawable.ic_play_melody);
            holder.useLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText("" + melodies.get(position).name);
        // The duration is shown as stored, with no formatting, and a null value reads "null".
        holder.durationText.setText("" + melodies.get(position).duration);
        // Cleared before the lookup so that a reused row does not show the previous melody's size
        // while the new one loads or if the lookup fails.
        holder.sizeText.setText("");

        // Reads the remote file size off the UI thread, then shows it unless the row has been
        // bound to another position meanwhile
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the background thread and reads the list at the position captured
                    // when the row was bound.
                    URL url = new URL(melodies.get(position).url);
                    // Any IOException before the post, including a malformed URL or a failed
                    // connect, is printed and leaves the size text empty.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    final int contentLength = connection.getContentLength();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The holder's adapter position changes when it is rebound to another
                            // row and becomes NO_POSITION when it is no longer bound, so a late
                            // reply cannot overwrite another row's size.
                            if (holder.getAdapterPosition() != position)
                                return;
                            DecimalFormat format = new DecimalFormat("0.00");
                            // The division is done in float, so 1536 bytes gives kb = 1.5.
                            // getContentLength returns -1 when the size is unknown, and that
                            // shows as "0.00 KB".
                            float kb = Math.max(contentLength, 0) / 1024.0F;
                            float mb = kb / 1024.0F;
                            String size;
                            // For example, 5242880 bytes gives kb = 5120 and mb = 5.0, shown as
                            // "5.00 MB".
                            if (mb >= 1.0F) {
                                size = format.format(mb).concat(" MB");
                            } else {
                                size = format.format(kb).concat(" KB");
                            }
                            holder.sizeText.setText(" | " + size);
                        }
                    });
                    // Only the length header was needed, so the response stream is closed here.
                    // Because this runs after the UI update has been posted, a failure here does
                    // not stop the size from showing.
                    connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // On the selected row the icon clears the selection and reports stop. On any other row it
        // only reports play and leaves the selection to be set through setSelectedPosition.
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
        // A tap on the row always reports play, including on the row that is already selected.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClicked(position);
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

    public final class MelodyViewHolder extends RecyclerView.ViewHolder {

        ImageView playIcon;
        TextView nameText;
        TextView durationText;
        LinearLayout useLayout;
        LottieAnimationView equalizerAnim;
        TextView sizeText;

        public MelodyViewHolder(View view) {
            super(view);
            playIcon = view.findViewById(R.id.ivPlayVideo);
            nameText = view.findViewById(R.id.tvMelodyName);
            durationText = view.findViewById(R.id.tvDuration);
            sizeText = view.findViewById(R.id.tvSize);
            equalizerAnim = view.findViewById(R.id.equalizeranim);
            useLayout = view.findViewById(R.id.llUse);
        }
    }

    /**
     * Passing -1 clears the selection. Notifying both indexes makes the old row return to the play
     * icon and the new row show pause and Use.
     */
    public void setSelectedPosition(int pos) {
        int prevSelPos = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(prevSelPos);
        notifyItemChanged(selectedPosition);
    }

    public interface MelodyListener {
        void onPlayClicked(int position);

        void onStopClicked();

        void onUseClicked();
    }
}
