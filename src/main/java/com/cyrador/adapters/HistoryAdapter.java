package com.cyrador.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrador.R;
import com.cyrador.models.DownloadHistory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Implemented by the host. Play fires from both the play button and a tap on the whole row;
     * delete fires only from the delete button.
     */
    public interface OnHistoryItemClickListener {
        void onPlayClick(DownloadHistory item);
        void onDeleteClick(DownloadHistory item);
    }

    private List<DownloadHistory> items = new ArrayList<>();
    private final Context context;
    private final OnHistoryItemClickListener listener;

    public HistoryAdapter(Context context, OnHistoryItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the caller's list reference rather than a copy and redraws every row, so later edits
     * to that list appear only after another setData or notify call.
     */
    public void setData(List<DownloadHistory> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        DownloadHistory item = items.get(position);

        holder.tvTitle.setText(item.getTitle());
        // A null uploader or quality falls back to a fixed label so no row shows an empty field.
        // Quality is upper-cased, so "720p" becomes "720P".
        holder.tvUploader.setText(item.getUploader() != null ? item.getUploader() : "Unknown");
        holder.tvQuality.setText(item.getQuality() != null ? item.getQuality().toUpperCase() : "N/A");
        holder.tvFileSize.setText(item.getFormattedFileSize());

        // The stored value is epoch milliseconds, rendered with month abbreviation, day, year and
        // 24-hour time in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
        holder.tvDate.setText(sdf.format(new Date(item.getDownloadDate())));

        // Check if file exists
        boolean fileExists = checkFileExists(context, item.getFilePath());
        // Status is recomputed on every bind, so a file removed outside the app shows as missing
        // the next time its row is bound.
        holder.tvFileExists.setText(fileExists ? "✓ File exists" : "✗ File missing");
        holder.tvFileExists.setTextColor(fileExists
            ? context.getColor(R.color.colorSuccess)
            : context.getColor(R.color.colorError));

        // Load thumbnail
        if (item.getThumbnail() != null) {
            // The placeholder shows while Glide loads, and loading into this view replaces any
            // earlier request made for the recycled row.
            Glide.with(context)
                .load(item.getThumbnail())
                .placeholder(R.drawable.placeholder_video)
                .centerCrop()
                .into(holder.ivThumbnail);
        } else {
            // A recycled row must not keep the previous item's thumbnail.
            Glide.with(context).clear(holder.ivThumbnail);
            holder.ivThumbnail.setImageResource(R.drawable.placeholder_video);
        }

        // Play button
        holder.btnPlay.setOnClickListener(v -> playFromButton(item, v));

        // Delete button
        holder.btnDelete.setOnClickListener(v -> deleteFromButton(item, v));

        // Item click
        holder.itemView.setOnClickListener(v -> playFromItem(item, v));

    }

    /**
     * Listeners are set again on every bind and capture that bind's item, so a recycled row always
     * reports the item it currently shows.
     */
    private void playFromButton(DownloadHistory item, View v) {
        listener.onPlayClick(item);
    }

    private void deleteFromButton(DownloadHistory item, View v) {
        listener.onDeleteClick(item);
    }

    private void playFromItem(DownloadHistory item, View v) {
        listener.onPlayClick(item);
    }

    @Override
    public int getItemCount() { return items.size(); }

    public static boolean checkFileExists(Context context, String filePath) {
        if (filePath == null || filePath.isEmpty()) return false;
        if (filePath.startsWith("content://")) {
            try {
                // try-with-resources closes the cursor before the result is returned.
                try (Cursor cursor = context.getContentResolver()
                        .query(Uri.parse(filePath), null, null, null, null)) {
                    return cursor != null && cursor.getCount() > 0;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return new File(filePath).exists();
    }

    /**
     * Looks up each child view once when the row is inflated, so binding only sets values on the
     * cached references.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle, tvUploader, tvQuality, tvFileSize, tvDate, tvFileExists;
        ImageButton btnPlay, btnDelete;

        public HistoryViewHolder(View v) {
            super(v);
            ivThumbnail = v.findViewById(R.id.ivThumbnail);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvUploader = v.findViewById(R.id.tvUploader);
            tvQuality = v.findViewById(R.id.tvQuality);
            tvFileSize = v.findViewById(R.id.tvFileSize);
            tvDate = v.findViewById(R.id.tvDate);
            tvFileExists = v.findViewById(R.id.tvFileExists);
            btnPlay = v.findViewById(R.id.btnPlay);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }
}
