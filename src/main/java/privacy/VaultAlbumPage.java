/*
 * Shows the vault's albums and lets the user select whole albums for the page's operations. Groups
 * load on the background pool and land in folders on the UI thread; the adapter and
 * getFolderGroups read that same list. Two selectors change mode together. GroupSelector holds the
 * chosen albums, which getCheckedItems expands into their files, while the SelectionManager's mode
 * drives back handling. Changes to data, sort, columns or view mode arrive over EventBus and
 * reload or re-lay the grid until release unregisters.
 */
package privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import adapter.ImageGridAdapter;
import adapter.PreviewPagerAdapter;
import data.ImageManager;
import event.ColumnCountChangedEvent;
import event.DataChangeEvent;
import event.SortChangedEvent;
import event.ViewModeChangedEvent;
import selection.GroupSelector;
import selection.SelectionManager;
import thread.ThreadPool;
import util.Constants;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * The vault's albums (data.ImageManager groups) in a grid of the set column count, or one row each
 * with a small cover in the small view mode: a tap opens the album, a long press starts selecting
 * albums, whose files the page's operations then act on. Single images are not listed here, so the
 * image selection stays empty.
 * <p>
 * Fields get no initializers: initContent runs from the super constructor, before them.
 */
public class VaultAlbumPage extends PrivacyAlbumPage {

    /**
     * Filled in place by onLoaded and never replaced, so the adapter and getFolderGroups always
     * see the current albums.
     */
    private List<GroupEntity> folders;
    private GroupSelector selector;
    private SelectionManager selection;
    private AlbumAdapter albumAdapter;

    public VaultAlbumPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void initContent() {
        folders = new ArrayList<>();
        selector = new GroupSelector();
        // The selectors are created before the adapter, whose binding reads them.
        selector.setListener(folderSelectListener);
        selection = new SelectionManager();
        selection.setListener(vaultListener);
        // layoutManager is the inherited field that onColumnCountChanged later resizes.
        layoutManager = new GridLayoutManager(activity, spanCount());
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter = new AlbumAdapter();
        recyclerView.setAdapter(albumAdapter);
        recyclerView.setEmptyView(emptyView);
        // Registered before the first load, so no change event posted from then on is missed.
        EventBus.getDefault().register(this);
        refreshData();
    }

    @Override
    public void refreshData() {
        // Groups load off the main thread and are handed to onLoaded on the UI thread;
        // refreshPrivacyImages starts at once without waiting for them.
        ThreadPool.getInstance().execute(() -> {
            List<GroupEntity> groups = ImageManager.getInstance().getGroups();
            activity.runOnUiThread(() -> onLoaded(groups));
        });
        refreshPrivacyImages();
    }

    private void onLoaded(List<GroupEntity> groups) {
        // A load that finishes after the screen is gone is dropped rather than touching its views.
        if (activity.isDestroyed()) {
            return;
        }
        folders.clear();
        folders.addAll(groups);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        // Selection ends first, since the selected albums may no longer exist after the change.
        setSelecting(false);
        refreshData();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave select mode; otherwise the screen handles it.
        if (!selection.isSelectMode()) {
            return false;
        }
        setSelecting(false);
        return true;
    }

    /** Both selectors change mode: the image one tells the screen, the album one the list. */
    private void setSelecting(boolean selecting) {
        // Both mode flags must stay equal: the adapter reads the selector's, and onBackPressed
        // reads the SelectionManager's.
        selector.setSelectMode(selecting);
        selection.setSelectMode(selecting);
        albumAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChanged(SortChangedEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnCountChanged(ColumnCountChangedEvent event) {
        // A full notify also re-reads getItemViewType, so a view-mode change re-inflates every row
        // with the other layout.
        layoutManager.setSpanCount(spanCount());
        albumAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewModeChanged(ViewModeChangedEvent event) {
        // The event is not read, so passing null here is harmless.
        onColumnCountChanged(null);
    }

    /** One album a row in the small view mode, else the set column count. */
    private static int spanCount() {
        // For example, with columnCount 3, grid mode gives 3 albums a row and small mode gives 1.
        return Settings.getInstance().getViewMode() == Constants.VIEW_MODE_SMALL ? 1 : Constants.columnCount;
    }

    /** The files of the selected albums. */
    @Override
    protected List<ImageEntity> getCheckedItems() {
        // Albums expand in the selector's order; two selected albums of 4 and 2 files give 6
        // entries.
        List<ImageEntity> items = new ArrayList<>();
        for (GroupEntity group : selector.getSelectedGroups()) {
            items.addAll(ImageManager.getInstance().getImages(group));
        }
        return items;
    }

    @Override
    protected void onSelectionCleared() {
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    protected List<ImageEntity> getSelectedImages() {
        return selection.getSelected();
    }

    @Override
    protected void selectAll(boolean selectAll) {
        // Selects all or none across every loaded album, then redraws the checks.
        selector.selectAll(folders, selectAll);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    protected GroupSelector getSelector() {
        return selector;
    }

    @Override
    protected SelectionManager getSelectionManager() {
        return selection;
    }

    @Override
    protected List<GroupEntity> getFolderGroups() {
        return folders;
    }

    @Override
    protected List<ImageEntity> getImageGroups() {
        // Returns a new empty list on each call, so no caller shares it.
        return new ArrayList<>();
    }

    /** Reached from the menu's Select entry: starts selecting albums. */
    @Override
    protected void playSlideShow() {
        setSelecting(true);
    }

    @Override
    public void release() {
        // Unregistered so the released page gets no more events.
        super.release();
        EventBus.getDefault().unregister(this);
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {

        @Override
        public int getItemCount() {
            return folders.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view mode itself is the view type, so all rows share one type and a mode change
            // forces new holders.
            return Settings.getInstance().getViewMode();
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == Constants.VIEW_MODE_SMALL ? R.layout.d4_item_vault_album_row : R.layout.d4_item_vault_album;
            return new AlbumHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            GroupEntity album = folders.get(position);
            // Only grid cells are made square; small-mode rows keep their layout's size.
            if (holder.getItemViewType() != Constants.VIEW_MODE_SMALL) {
                ImageGridAdapter.makeSquare(holder.cover, recyclerView);
            }
            holder.name.setText(album.getBucketName());
            // The count picks the plural form and also fills it in; for example, 1 gives the
            // singular.
            holder.count.setText(activity.getResources().getQuantityString(R.plurals.gv_album_item_count, album.getCount(), album.getCount()));
            // Checks show only in select mode, and their state comes from the album selector.
            holder.check.setVisibility(selector.isSelectMode() ? View.VISIBLE : View.GONE);
            holder.check.setSelected(selector.isSelected(album));
            // An album without a cover gets the placeholder without any Glide request.
            if (album.getCoverPath() == null) {
                holder.cover.setImageResource(R.drawable.image_placeholder);
            } else {
                Glide.with(activity).load(PreviewPagerAdapter.loadModel(new ImageEntity(album.getCoverPath())))
                        .centerCrop().error(R.drawable.image_placeholder).into(holder.cover);
            }
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView check;
        final TextView name;
        final TextView count;

        AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.gv_album_cover);
            check = view.findViewById(R.id.d4_check);
            name = view.findViewById(R.id.gv_album_name);
            count = view.findViewById(R.id.gv_album_count);
            // In select mode a tap toggles the album; otherwise it opens the album's images.
            view.setOnClickListener(v -> {
                GroupEntity album = albumAt();
                if (album == null) {
                    return;
                }
                if (selector.isSelectMode()) {
                    toggle(album);
                } else {
                    AlbumImageActivity.open(activity, album);
                }
            });
            // A long press outside select mode starts it with this album already checked;
            // returning true keeps a tap from following.
            view.setOnLongClickListener(v -> {
                GroupEntity album = albumAt();
                if (album != null && !selector.isSelectMode()) {
                    setSelecting(true);
                    toggle(album);
                }
                return true;
            });
        }

        private GroupEntity albumAt() {
            int position = getAdapterPosition();
            // NO_POSITION, while the row is being removed or relaid, yields null, and the
            // listeners then do nothing.
            return position == RecyclerView.NO_POSITION ? null : folders.get(position);
        }

        private void toggle(GroupEntity album) {
            selector.setSelected(album, !selector.isSelected(album));
            // Only this row is rebound.
            albumAdapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
