/*
 * Work runs in a fixed order: attach builds the views and starts refresh, which runs prepareData
 * on a ThreadPool thread and hands its result to the main thread. There onLoaded checks the
 * generation, calls showData, trims the selection and updates the count and select bar. The pool
 * thread touches only the repository's list and its own captured generation; videos, the
 * generation counter and the selection change on the main thread. destroy must be called to
 * unregister from the event bus, and it drops any load still running.
 */
package privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.dialog2.SortDialog;
import data.MediaRepository;
import event.DataChangeEvent;
import event.MediaChangedEvent;
import event.SortChangedEvent;
import menu.ActionItem;
import menu.ActionSheet;
import menu.BaseActionMenu;
import selection.SelectionManager;
import thread.ThreadPool;
import toast.ToastUtils;
import util.Constants;
import util.ImageActions;
import util.ThemeDrawables;
import x7.ResumeEvent;

import locker.app.safe.applocker.R;

/**
 * A page of VideoAlbumActivity: the device's videos (from data.MediaRepository) in the activity's
 * content container. Subclasses lay them out (grouped by album, or as one list) and order them by
 * the sort the activity's SortDialog saves for them.
 * <p>
 * A tap opens the activity's preview; a long press (or a check) starts select mode, in which the
 * activity's title bar gives way to this page's select bar (getHeaderView): count, select all,
 * share, delete and a sheet of the other operations (hide in the vault, rename, details). The
 * activity's menus ask the page for their entries (getSheetItems and the others) and hand back the
 * entries they do not handle themselves (onMenuItemClick).
 * <p>
 * While attached the page listens on the event bus and reloads when the media, their sort or the
 * data change, and checks MediaStore for changes whenever the activity resumes.
 */
public abstract class BaseVideoPage implements SelectionManager.SelectionListener, BaseActionMenu.ActionListener,
        View.OnClickListener {

    protected final VideoAlbumActivity activity;
    /**
     * Its listener is this page, so every selection change comes back through
     * onSelectCountChanged, onSelectModeChanged or onSelectionReset.
     */
    protected final SelectionManager selectionManager = new SelectionManager();
    /** The videos as shown, in display order. */
    protected final List<ImageEntity> videos = new ArrayList<>();

    protected View rootView;
    protected GalleryRecyclerView recyclerView;
    private View emptyView;
    /**
     * Non-null until the first load has shown; onLoaded then hides it and sets it to null, which
     * marks that first load as done.
     */
    private View progressView;

    /**
     * Built lazily by getHeaderView; until then updateSelectBar returns without doing anything.
     */
    private View headerView;
    private TextView selectCountView;
    private ColorImageView selectAllView;

    /**
     * True between attach and destroy; it gates refresh, late load results and the setPreviewShown
     * call on entering select mode.
     */
    private boolean attached;
    /** Bumped by every load and by destroy, so a load that finishes late is dropped. */
    private int loadGeneration;

    protected BaseVideoPage(VideoAlbumActivity activity) {
        this.activity = activity;
        selectionManager.setListener(this);
    }

    // ---------------------------------------------------------------- life cycle

    /** Builds the page into container (replacing what it held), registers on the bus and loads. */
    public void attach(ViewGroup container) {
        // Whatever the container held is removed, so repeated attaches do not stack pages.
        container.removeAllViews();
        // Inflated with the container for its layout parameters but not attached, then added
        // explicitly.
        rootView = LayoutInflater.from(activity).inflate(R.layout.ve_video_page, container, false);
        container.addView(rootView);
        recyclerView = rootView.findViewById(R.id.ve_recycler);
        emptyView = rootView.findViewById(R.id.ve_empty);
        progressView = rootView.findViewById(R.id.ve_progress);
        setupList(recyclerView);
        // A long press on a video starts select mode with it; header rows are left alone.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view being
                // removed; getVideoAt then has no video, so the press is not consumed.
                view.setOnLongClickListener(v -> onItemLongClick(recyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach so a recycled view keeps no listener from its previous
                // attachment.
                view.setOnLongClickListener(null);
            }
        });
        attached = true;
        // EventBus throws when the same object registers twice, so a second attach without destroy
        // is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refresh();
    }

    /** Leaves select mode, unregisters from the bus and takes the page out of its container. */
    public void destroy() {
        attached = false;
        // Any load still running now finds a different generation and is dropped.
        loadGeneration++;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Runs after attached is false; onSelectModeChanged still passes false to setPreviewShown,
        // because leaving select mode is never gated.
        selectionManager.setSelectMode(false);
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Leaves select mode; false when the page was not in it (back then goes on). */
    public boolean exitSelectMode() {
        if (!selectionManager.isSelectMode()) {
            return false;
        }
        selectionManager.setSelectMode(false);
        return true;
    }

    // ---------------------------------------------------------------- loading

    /** Reloads the videos off the main thread and shows them when they arrive. */
    public void refresh() {
        if (!attached) {
            return;
        }
        // Example: two quick refreshes take generations 5 and 6; when load 5 finishes after load 6
        // started, 5 != 6 and its data are discarded, so only the newest query is shown.
        final int generation = ++loadGeneration;
        ThreadPool.getInstance().execute(() -> {
            List<ImageEntity> all = MediaRepository.getInstance().queryImages(0, Constants.MEDIA_TYPE_VIDEO);
            final Object data = prepareData(all);
            activity.runOnUiThread(() -> {
                // isFinishing also covers a result arriving after the activity began to close but
                // before destroy ran.
                if (attached && generation == loadGeneration && !activity.isFinishing()) {
                    onLoaded(data);
                }
            });
        });
    }

    private void onLoaded(Object data) {
        videos.clear();
        // videos is replaced wholesale, in showData's display order.
        videos.addAll(showData(data));
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            progressView = null;
            // Only now, so that "no videos" does not flash while the first load runs.
            recyclerView.setEmptyView(emptyView);
        }
        // Videos that are gone leave the selection.
        List<ImageEntity> selected = selectionManager.getSelected();
        // retainAll is true only when something was removed: with three selected and one deleted,
        // the selection is set to the remaining two; otherwise it is left untouched.
        if (selected.retainAll(videos)) {
            selectionManager.setSelectedImages(selected);
        }
        // Updated on every load, empty ones included.
        activity.updateCount(videos.size());
        updateSelectBar();
    }

    /**
     * Runs on a pool thread with every video of the device: sorts and arranges them for the page.
     */
    protected abstract Object prepareData(List<ImageEntity> allVideos);

    /** On the main thread: shows what prepareData returned; returns the videos in display order. */
    protected abstract List<ImageEntity> showData(Object data);

    /** Sets the list's layout manager and adapter. */
    protected abstract void setupList(GalleryRecyclerView recyclerView);

    /** The video shown at an adapter position, or null (a header row, or no row). */
    protected abstract ImageEntity getVideoAt(int position);

    /** Redraws the checks after the selection changed. */
    protected abstract void notifySelectionChanged();

    /**
     * The list the preview pages through when it moves to image: every video of the page (the
     * grouped page narrows it to the image's album); just the image when the page does not show it.
     */
    public List<ImageEntity> getPreviewList(ImageEntity image) {
        // A null image gives an empty list rather than a list holding null.
        if (image == null || !videos.contains(image)) {
            List<ImageEntity> single = new ArrayList<>();
            if (image != null) {
                single.add(image);
            }
            return single;
        }
        return new ArrayList<>(videos);
    }

    /** Opens the activity's preview on the video at index of list. */
    protected void openPreview(List<ImageEntity> list, int index) {
        // A copy, so later reloads of videos do not change the list the preview pages through.
        activity.openPreview(new ArrayList<>(list), index, null);
    }

    private boolean onItemLongClick(int position) {
        ImageEntity video = getVideoAt(position);
        if (video == null) {
            return false;
        }
        selectionManager.setSelectMode(true);
        selectionManager.setSelected(video, true);
        return true;
    }

    // ---------------------------------------------------------------- sorting

    /**
     * Orders files by a SortDialog file sort (TYPE_FILES): date taken, file name (ignoring case)
     * or size, each way round.
     */
    protected static void sortFiles(List<ImageEntity> list, int sort) {
        Comparator<ImageEntity> byDate = (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken());
        Comparator<ImageEntity> byName = (a, b) -> a.getTitle().toLowerCase(Locale.getDefault())
                .compareTo(b.getTitle().toLowerCase(Locale.getDefault()));
        Comparator<ImageEntity> bySize = (a, b) -> Long.compare(a.getSize(), b.getSize());
        Comparator<ImageEntity> comparator;
        // An unknown sort value falls through to newest first. Example: SORT_SIZE_LARGEST turns
        // sizes 10, 30, 20 into 30, 20, 10.
        switch (sort) {
            case SortDialog.SORT_DATE_OLDEST:
                comparator = byDate;
                break;
            case SortDialog.SORT_NAME_AZ:
                comparator = byName;
                break;
            case SortDialog.SORT_NAME_ZA:
                comparator = Collections.reverseOrder(byName);
                break;
            case SortDialog.SORT_SIZE_LARGEST:
                comparator = Collections.reverseOrder(bySize);
                break;
            case SortDialog.SORT_SIZE_SMALLEST:
                comparator = bySize;
                break;
            case SortDialog.SORT_DATE_NEWEST:
            default:
                comparator = Collections.reverseOrder(byDate);
                break;
        }
        // Collections.sort is stable: videos with equal keys keep the order they arrived in.
        Collections.sort(list, comparator);
    }

    // ---------------------------------------------------------------- selection

    @Override
    public void onSelectCountChanged(int count) {
        // Checking a video outside select mode starts it.
        if (count > 0 && !selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        updateSelectBar();
        notifySelectionChanged();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Leaving select mode always reaches the activity; entering it does so only while the page
        // is attached.
        if (attached || !selectMode) {
            activity.setPreviewShown(selectMode);
        }
        updateSelectBar();
        notifySelectionChanged();
    }

    @Override
    public void onSelectionReset() {
        updateSelectBar();
        notifySelectionChanged();
    }

    private boolean isAllSelected() {
        return selectionManager.isAllSelected(videos);
    }

    private void setAllSelected(boolean select) {
        if (select) {
            selectionManager.selectAll(videos);
        } else {
            // Deselecting touches only this page's videos; other entries in the selection, if any,
            // stay as they are.
            selectionManager.setSelected(videos, false);
        }
    }

    private void updateSelectBar() {
        if (headerView == null) {
            return;
        }
        // Counts the whole selection; isAllSelected compares it against the videos now shown.
        selectCountView.setText(activity.getString(R.string.selected_count, selectionManager.getSelected().size()));
        selectAllView.setSelected(isAllSelected());
    }

    /** The select bar the activity shows in place of its title bar while in select mode. */
    public View getHeaderView() {
        if (headerView == null) {
            // Inflated against a FrameLayout: the activity's container for it is one.
            headerView = LayoutInflater.from(activity).inflate(R.layout.ve_video_select_bar, new FrameLayout(activity), false);
            selectCountView = headerView.findViewById(R.id.ve_select_count);
            selectAllView = headerView.findViewById(R.id.ve_select_all);
            // All five controls share this page's onClick, which tells them apart by view id.
            headerView.findViewById(R.id.ve_select_close).setOnClickListener(this);
            selectAllView.setOnClickListener(this);
            headerView.findViewById(R.id.ve_select_share).setOnClickListener(this);
            headerView.findViewById(R.id.ve_select_delete).setOnClickListener(this);
            headerView.findViewById(R.id.ve_select_more).setOnClickListener(this);
        }
        updateSelectBar();
        return headerView;
    }

    @Override
    public void onClick(View v) {
        // A tap that follows too closely on an earlier one is ignored, so a double tap does not
        // run an operation twice.
        if (ThemeDrawables.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ve_select_close) {
            exitSelectMode();
        } else if (id == R.id.ve_select_all) {
            setAllSelected(!isAllSelected());
        } else if (id == R.id.ve_select_share) {
            // Share and delete from the bar take the same path as the menu entries, including the
            // empty-selection toast.
            onMenuItemClick(ActionItem.create(R.string.main_share), v);
        } else if (id == R.id.ve_select_delete) {
            onMenuItemClick(ActionItem.create(R.string.delete), v);
        } else if (id == R.id.ve_select_more) {
            // The sheet reports back through onActionItemClick, which routes via the activity to
            // onMenuItemClick.
            new ActionSheet(activity, this).show(v);
        }
    }

    // ---------------------------------------------------------------- menus

    /** The page's menu outside select mode: select, sort, view mode, settings. */
    public List<ActionItem> getMenuItems() {
        List<ActionItem> items = new ArrayList<>();
        items.add(ActionItem.create(R.string.select));
        items.add(ActionItem.create(R.string.sort));
        items.add(ActionItem.create(R.string.view_mode));
        items.add(ActionItem.create(R.string.settings));
        return items;
    }

    /**
     * The menu button's and the operation sheet's entries: in select mode the operations on the
     * selection (rename and details need exactly one video), otherwise the page's menu.
     */
    public List<ActionItem> getSheetItems() {
        if (!selectionManager.isSelectMode()) {
            return getMenuItems();
        }
        // Rename and details act on selected.get(0) only, so they are enabled just for a single
        // selection.
        boolean single = selectionManager.getSelected().size() == 1;
        List<ActionItem> items = new ArrayList<>();
        items.add(ActionItem.create(R.string.ve_hide));
        ActionItem rename = ActionItem.create(R.string.rename);
        rename.setEnabled(single);
        items.add(rename);
        ActionItem details = ActionItem.create(R.string.details);
        details.setEnabled(single);
        items.add(details);
        return items;
    }

    /** Above the sheet in select mode: share and delete. */
    public List<ActionItem> getTopItems() {
        if (!selectionManager.isSelectMode()) {
            // Null, not an empty list, outside select mode, so callers must check.
            return null;
        }
        List<ActionItem> items = new ArrayList<>();
        items.add(ActionItem.create(R.string.main_share));
        items.add(ActionItem.create(R.string.delete));
        return items;
    }

    /** Below the sheet in select mode: select all, or clear when all are selected. */
    public List<ActionItem> getBottomItems() {
        if (!selectionManager.isSelectMode()) {
            return null;
        }
        List<ActionItem> items = new ArrayList<>();
        // The label flips with the state: when every shown video is selected, it offers deselect
        // all.
        items.add(ActionItem.create(isAllSelected() ? R.string.ve_deselect_all : R.string.ve_select_all));
        return items;
    }

    /** The operation sheet's choice goes through the activity, which hands back what it leaves. */
    @Override
    public void onActionItemClick(ActionItem actionItem, View v) {
        activity.onMenuItemClick(actionItem, v);
    }

    /** The entries the activity does not handle itself. */
    public void onMenuItemClick(ActionItem item, View anchor) {
        int id = item.getTitleId();
        if (id == R.string.select) {
            // Select mode is not entered with nothing to select; a toast explains instead.
            if (videos.isEmpty()) {
                ToastUtils.show(activity, R.string.ve_no_videos);
                return;
            }
            selectionManager.setSelectMode(true);
            return;
        }
        if (id == R.string.ve_select_all) {
            setAllSelected(true);
            return;
        }
        if (id == R.string.ve_deselect_all) {
            setAllSelected(false);
            return;
        }
        // The remaining entries all act on the selection, so an empty one stops here with a toast.
        final List<ImageEntity> selected = selectionManager.getSelected();
        if (selected.isEmpty()) {
            ToastUtils.show(activity, R.string.no_selected_items);
            return;
        }
        if (id == R.string.main_share) {
            ImageActions.share(activity, selected);
        } else if (id == R.string.delete) {
            // Select mode ends only when the delete reports success; on failure the selection
            // stays for another try.
            ImageActions.delete(activity, selected, ok -> {
                if (ok) {
                    exitSelectMode();
                }
            });
        } else if (id == R.string.ve_hide) {
            // The vault's album picker, then the move; the gallery reload refreshes the page.
            activity.selectImagesWithCallback(selected, this::exitSelectMode);
        } else if (id == R.string.rename) {
            ImageActions.rename(activity, selected.get(0));
            // Leaves select mode as soon as the rename call returns.
            exitSelectMode();
        } else if (id == R.string.details) {
            // Details keep select mode, so the selection is still there on return.
            DetailPreviewActivity.start(activity, selected.get(0));
        }
    }

    // ---------------------------------------------------------------- events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaChanged(MediaChangedEvent event) {
        // Each event starts a new generation, so a burst of events shows only the last load.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortChanged(SortChangedEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(DataChangeEvent event) {
        refresh();
    }

    /** Files may have been added or removed while the activity was away. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ResumeEvent event) {
        // This handler only asks the repository to check; it does not reload the page itself.
        MediaRepository.getInstance().checkChanges();
    }
}
