/*
 * Shows every video in one linear list, sorted by the saved file sort. prepareData sorts a copy,
 * showData hands it to VideoAdapter, and getVideoAt reads positions back from that adapter.
 * Selection changes rebind only each row's check and highlight through a payload, leaving
 * thumbnails alone. Glide requests are cleared when rows are recycled and skipped once the
 * activity is destroyed.
 */
package privacy;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import adapter.PreviewPagerAdapter;
import app.dialog2.SortDialog;
import util.FormatUtil;
import util.Settings;
import util.TimeFormatter;

import locker.app.safe.applocker.R;

/**
 * All videos in one list, one row each (thumbnail with length, file name, size and date), in the
 * file sort of the SortDialog (type 0: date, name or size). In select mode each row shows its
 * check and a tap toggles it; otherwise a tap opens the preview on the whole list.
 */
public class VideoListPage extends BaseVideoPage {

    /**
     * One adapter for the page's whole life: setupList attaches it and showData refills it.
     */
    private final VideoAdapter adapter = new VideoAdapter();

    public VideoListPage(VideoAlbumActivity activity) {
        super(activity);
    }

    @Override
    protected void setupList(GalleryRecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Object prepareData(List<ImageEntity> allVideos) {
        // Sorted on a copy, so the incoming list keeps its order.
        List<ImageEntity> list = new ArrayList<>(allVideos);
        sortFiles(list, Settings.getInstance().getSortType(SortDialog.TYPE_FILES));
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<ImageEntity> showData(Object data) {
        // The cast holds because prepareData returns a list of ImageEntity; the same list goes
        // back to the base class.
        List<ImageEntity> list = (List<ImageEntity>) data;
        adapter.setData(list);
        return list;
    }

    @Override
    protected ImageEntity getVideoAt(int position) {
        // Out-of-range positions, including NO_POSITION, give null.
        return adapter.getItem(position);
    }

    @Override
    protected void notifySelectionChanged() {
        adapter.notifySelectionChanged();
    }

    private final class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        /**
         * A marker payload: any non-empty payload list means only the selection changed.
         */
        private final Object payloadSelection = new Object();
        private final List<ImageEntity> items = new ArrayList<>();

        void setData(List<ImageEntity> data) {
            // Copied into the adapter's own list, so later changes to data do not reach it without
            // a notify.
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        ImageEntity getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        void notifySelectionChanged() {
            // There is nothing to rebind for an empty list.
            if (items.isEmpty()) {
                return;
            }
            // RecyclerView rejects change notices during layout, so the notice is retried after
            // the layout pass.
            if (recyclerView != null && recyclerView.isComputingLayout()) {
                recyclerView.post(this::notifySelectionChanged);
                return;
            }
            // Every row is marked changed with the payload, so bound rows redraw only their
            // selection.
            notifyItemRangeChanged(0, items.size(), payloadSelection);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ve_item_video, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position, List<Object> payloads) {
            // No payload means a full bind; any payload means a selection-only bind.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.bindSelection(items.get(position));
            }
        }

        @Override
        public void onViewRecycled(VideoHolder holder) {
            super.onViewRecycled(holder);
            // Clearing stops a late thumbnail from landing in a reused row; Glide.with refuses a
            // destroyed activity, hence the check.
            if (!activity.isDestroyed()) {
                Glide.with(activity).clear(holder.thumbView);
            }
        }

        void onRowClick(int position) {
            // A stale position yields null, and the tap is ignored.
            ImageEntity video = getItem(position);
            if (video == null) {
                return;
            }
            if (selectionManager.isSelectMode()) {
                selectionManager.setSelected(video, !selectionManager.isSelected(video));
            } else {
                // The preview pages through the whole shown list, starting at the tapped video.
                openPreview(items, position);
            }
        }
    }

    private final class VideoHolder extends RecyclerView.ViewHolder {

        final ImageView thumbView;
        final TextView durationView;
        final TextView nameView;
        final TextView infoView;
        final ColorImageView checkView;

        VideoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.ve_item_thumb);
            durationView = itemView.findViewById(R.id.ve_item_duration);
            nameView = itemView.findViewById(R.id.ve_item_name);
            infoView = itemView.findViewById(R.id.ve_item_info);
            checkView = itemView.findViewById(R.id.ve_item_check);
            // getAdapterPosition is read at tap time, so a row that has moved still maps to its
            // current video.
            itemView.setOnClickListener(v -> adapter.onRowClick(getAdapterPosition()));
            checkView.setOnClickListener(v -> {
                // The check is visible only in select mode, so this toggle only happens there; it
                // ignores a stale row.
                ImageEntity video = adapter.getItem(getAdapterPosition());
                if (video != null) {
                    selectionManager.setSelected(video, !selectionManager.isSelected(video));
                }
            });
        }

        void bind(ImageEntity video) {
            nameView.setText(video.getTitle());
            // Date reads getDateTaken as milliseconds, and the device's medium date format shows
            // it.
            String date = DateFormat.getMediumDateFormat(activity).format(new Date(video.getDateTaken()));
            // Size and date share one line, separated by two spaces.
            infoView.setText(FormatUtil.format(video.getSize()) + "  " + date);
            // A length of 0 or less hides the duration badge instead of showing zero.
            if (video.getDuration() > 0) {
                durationView.setText(TimeFormatter.formatDuration(video.getDuration()));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
            }
            if (!activity.isDestroyed()) {
                Glide.with(activity)
                        .load(PreviewPagerAdapter.loadModel(video))
                        .centerCrop()
                        .error(R.drawable.image_placeholder)
                        .into(thumbView);
            }
            // Selection state is bound last, so full binds also set the check and the highlight.
            bindSelection(video);
        }

        void bindSelection(ImageEntity video) {
            boolean selectMode = selectionManager.isSelectMode();
            boolean selected = selectionManager.isSelected(video);
            checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkView.setSelected(selected);
            // Clearing the background matters because a recycled row may still carry a previous
            // highlight.
            if (selected) {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.gallery_select_highlight));
            } else {
                itemView.setBackground(null);
            }
        }
    }
}
