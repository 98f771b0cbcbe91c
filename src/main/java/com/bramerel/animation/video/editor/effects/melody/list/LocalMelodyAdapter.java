/*
 * Shows locally stored melodies in RecyclerView rows, each with its name, a formatted duration and
 * the size of its file on disk. selectedPosition marks the one row shown with a pause icon and the
 * Use button, and setSelectedPosition rebinds both the previous and the new row. Taps on the play
 * icon, the row and the Use button are passed to LocalMelodyListener, and a null check before each
 * call lets the adapter run without a listener.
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
import com.bramerel.animation.video.editor.effects.data.model.LocalMelody;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public final class LocalMelodyAdapter extends RecyclerView.Adapter<LocalMelodyAdapter.LocalMelodyViewHolder> {

    private Context context;
    private List<LocalMelody> melodies = new ArrayList<>();
    LocalMelodyListener listener;
    /**
     * -1 means no row is selected.
     */
    int selectedPosition = -1;

    public LocalMelodyAdapter(Context context, List<LocalMelody> melodies, LocalMelodyListener listener) {
        this.context = context;
        this.melodies = melodies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return melodies.size();
    }

    @Override
    public LocalMelodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_melody_list, parent, false);
        return new LocalMelodyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocalMelodyViewHolder holder, final int position) {

        // Both branches set the icon and the Use visibility because holders are reused for other
        // rows.
        if (selectedPosition == position) {
            holder.playIcon.setImageResource(R.drawable.ic_pause_melody);
            holder.useLayout.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setImageResource(R.drawable.ic_play_melody);
            holder.useLayout.setVisibility(View.GONE);
        }

        // String concatenation turns a null name into the text "null".
        holder.nameText.setText("" + melodies.get(position).name);
        // Cleared first so that a reused row never keeps another melody's duration when this one
        // has none or fails to parse.
        holder.durationText.setText("");

        try {
            // Duration is stored in milliseconds
            String durationString = melodies.get(position).duration;
            // A null, empty or non-numeric duration leaves the text empty; the
            // NumberFormatException is swallowed by the catch below.
            if (durationString != null && !durationString.equals("")) {
                long millis = Long.parseLong(durationString);
                String time;
                // For example, 3723000 ms gives 3723 s, which is seconds 3, minutes 62 % 60 = 2
                // and hours 1, shown as "1:02:03". 75000 ms has no hours and shows "01:15", while
                // zero or negative values show "00:00".
                if (millis > 0L) {
                    long totalSeconds = millis / 1000L;
                    int seconds = (int) totalSeconds % 60;
                    int minutes = (int) (totalSeconds / 60L % 60L);
                    long hours = totalSeconds / 3600L;
                    Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
                    time = (hours > 0L
                            ? formatter.format("%d:%02d:%02d", (int) hours, minutes, seconds)
                            : formatter.format("%02d:%02d", minutes, seconds)).toString();
                } else {
                    time = "00:00";
                }
                holder.durationText.setText("" + time);
            }
        } catch (NumberFormatException e) {

        }

        try {
            // File.length returns 0 for a file that does not exist, so such a row shows "0.00 KB".
            long size = new File(melodies.get(position).path).length();
            DecimalFormat format = new DecimalFormat("0.00");
            // The division is done in float, so 1536 bytes gives kb = 1.5.
            // Sizes from 1024 KB up are shown in MB.
            float kb = size / 1024.0F;
            float mb = kb / 1024.0F;
            String sizeString;
            // For example, 2097152 bytes gives kb = 2048 and mb = 2.0, shown as "2.00 MB". 1536
            // bytes stays below 1 MB and shows "1.50 KB".
            if (mb >= 1.0F) {
                sizeString = format.format(mb).concat(" MB");
            } else {
                sizeString = format.format(kb).concat(" KB");
            }
            // The size follows the duration text after a " | " separator.
            holder.sizeText.setText(" | " + sizeString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the selected row the icon clears the selection and reports stop. On any other row it
        // only reports play, and nothing here selects that row.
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
        // A tap on the row reports play even when the row is already selected, while the icon
        // stops it in that case.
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

    public final class LocalMelodyViewHolder extends RecyclerView.ViewHolder {

        ImageView playIcon;
        TextView nameText;
        TextView durationText;
        LinearLayout useLayout;
        LottieAnimationView equalizerAnim;
        TextView sizeText;

        public LocalMelodyViewHolder(View view) {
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
     * Passing -1 clears the selection. Both the previous and the new index are notified, so each
     * rebinds with the right icon and Use visibility.
     */
    public void setSelectedPosition(int pos) {
        int prevSelPos = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(prevSelPos);
        notifyItemChanged(selectedPosition);
    }

    public interface LocalMelodyListener {
        void onPlayClicked(int position);

        void onStopClicked();

        void onUseClicked();
    }
}
