/*
 * Splits the videos into albums in prepareData, sorts them, and shows them through
 * ImageGridAdapter with full-width header rows. groups keeps the shown albums in adapter order.
 * getVideoAt walks it to map a row to a video, and getPreviewList walks it to map a video to its
 * album. Column changes resize the grid, always keeping at least one column.
 */
package privacy;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapter.ImageGridAdapter;
import app.dialog2.SortDialog;
import decoration.GroupItemDecoration;
import decoration.SpaceItemDecoration;
import event.ColumnCountChangedEvent;
import util.Constants;
import util.Settings;

import locker.app.safe.applocker.R;

/**
 * The video album grouped by album: a grid with a header per album (its name, and a toggle that
 * selects the whole album), pinned while its videos scroll. The albums follow the album sort of
 * the SortDialog (type 1: name, date of the newest video, or count); inside an album the newest
 * video comes first.
 */
public class VideoGroupPage extends BaseVideoPage {

    private ImageGridAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Cleared and refilled by showData; its order must match the adapter's rows for getVideoAt to
     * map positions correctly.
     */
    private final List<ImageGroupEntity> groups = new ArrayList<>();

    public VideoGroupPage(VideoAlbumActivity activity) {
        super(activity);
    }

    @Override
    protected void setupList(GalleryRecyclerView recyclerView) {
        adapter = new ImageGridAdapter(activity, recyclerView, selectionManager);
        // A column count below 1 becomes 1, since a grid needs at least one span.
        layoutManager = new GridLayoutManager(activity, Math.max(1, Constants.columnCount));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row takes the whole width.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Adds spacing between cells first, then the decoration that draws album headers from the
        // adapter.
        recyclerView.addItemDecoration(new SpaceItemDecoration(activity.getResources().getDimensionPixelSize(R.dimen.ve_grid_space)));
        recyclerView.addItemDecoration(new GroupItemDecoration(activity, adapter));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Object prepareData(List<ImageEntity> allVideos) {
        // Keyed by bucket id; the linked maps keep albums in the order their first video appears.
        Map<Integer, List<ImageEntity>> byAlbum = new LinkedHashMap<>();
        Map<Integer, String> names = new LinkedHashMap<>();
        for (ImageEntity video : allVideos) {
            List<ImageEntity> list = byAlbum.get(video.getBucketId());
            if (list == null) {
                list = new ArrayList<>();
                byAlbum.put(video.getBucketId(), list);
                // The first video of a bucket names the album; a null name becomes an empty title
                // so the name sorts can lowercase it.
                names.put(video.getBucketId(), video.getBucketName() == null ? "" : video.getBucketName());
            }
            list.add(video);
        }
        List<ImageGroupEntity> result = new ArrayList<>();
        for (Map.Entry<Integer, List<ImageEntity>> entry : byAlbum.entrySet()) {
            List<ImageEntity> list = entry.getValue();
            // Sorts each album newest first, which also puts the album's newest video at index 0
            // for the date sort.
            sortFiles(list, SortDialog.SORT_DATE_NEWEST);
            result.add(new ImageGroupEntity(names.get(entry.getKey()), list));
        }
        // Album order follows the saved album sort; for example, count puts a 5-video album before
        // a 2-video one.
        sortAlbums(result, Settings.getInstance().getSortType(SortDialog.TYPE_ALBUMS));
        return result;
    }

    /** Orders albums by a SortDialog album sort; each album's videos are newest first already. */
    private static void sortAlbums(List<ImageGroupEntity> albums, int sort) {
        // Titles are compared lowercased in the default locale, so letter case does not split
        // names apart.
        Comparator<ImageGroupEntity> byName = (a, b) -> a.getTitle().toLowerCase(Locale.getDefault())
                .compareTo(b.getTitle().toLowerCase(Locale.getDefault()));
        // Each album's first video is its newest, and albums are never empty, since each is
        // created for a video.
        Comparator<ImageGroupEntity> byDate = (a, b) -> Long.compare(
                a.getImages().get(0).getDateTaken(), b.getImages().get(0).getDateTaken());
        Comparator<ImageGroupEntity> comparator;
        switch (sort) {
            case SortDialog.SORT_NAME_AZ:
                comparator = byName;
                break;
            case SortDialog.SORT_NAME_ZA:
                comparator = Collections.reverseOrder(byName);
                break;
            case SortDialog.SORT_DATE_OLDEST:
                comparator = byDate;
                break;
            case SortDialog.SORT_COUNT:
                // Larger albums come first, so 7 videos sort ahead of 3.
                comparator = (a, b) -> Integer.compare(b.getImages().size(), a.getImages().size());
                break;
            case SortDialog.SORT_DATE_NEWEST:
            // Any unknown sort falls back to newest albums first.
            default:
                comparator = Collections.reverseOrder(byDate);
                break;
        }
        // The sort is stable, so tied albums keep their first-appearance order.
        Collections.sort(albums, comparator);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<ImageEntity> showData(Object data) {
        groups.clear();
        // The cast holds because prepareData always returns a list of ImageGroupEntity.
        groups.addAll((List<ImageGroupEntity>) data);
        adapter.setData(groups);
        // Returns a copy of the adapter's flat video list.
        return new ArrayList<>(adapter.getAllImages());
    }

    @Override
    protected ImageEntity getVideoAt(int position) {
        // A negative position has no video.
        if (position < 0) {
            return null;
        }
        // The adapter's rows: each group's header, then its videos.
        int row = position;
        // For example, with albums of 2 and 3 videos: row 0 is the first header, rows 1 and 2 are
        // its videos, row 3 is the second header and row 4 is its first video. Rows past the end
        // give null.
        for (ImageGroupEntity group : groups) {
            if (row == 0) {
                return null;
            }
            row--;
            if (row < group.getImages().size()) {
                return group.getImages().get(row);
            }
            row -= group.getImages().size();
        }
        return null;
    }

    @Override
    protected void notifySelectionChanged() {
        // The adapter is null until setupList has run.
        if (adapter != null) {
            adapter.notifySelectionChanged();
        }
    }

    /** The preview pages through the album of the video. */
    @Override
    public List<ImageEntity> getPreviewList(ImageEntity image) {
        for (ImageGroupEntity group : groups) {
            // The first album holding the video supplies the preview list; if none holds it, the
            // base class decides.
            if (group.getImages().contains(image)) {
                return new ArrayList<>(group.getImages());
            }
        }
        return super.getPreviewList(image);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnCountChanged(ColumnCountChangedEvent event) {
        // Ignored until setupList has created the grid.
        if (layoutManager != null) {
            layoutManager.setSpanCount(Math.max(1, Constants.columnCount));
            adapter.notifyDataSetChanged();
        }
    }
}
