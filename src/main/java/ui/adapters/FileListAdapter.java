/*
 * Lists files with an icon, a thumbnail, a name and the last-modified time, and supports a
 * multi-select mode. Outside select mode, a tap reports the row position to the listener. A long
 * press adds that file to selectedFiles and switches select mode on. In select mode, taps and long
 * presses toggle the file's membership and report the selection. selectedFiles is shared live with
 * callers through getSelectedFiles. setFiles stores the list without refreshing, so the caller
 * must notify the adapter afterwards.
 */
package ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.module.theme.view.ColorImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.CollectionUtils;

import locker.app.safe.applocker.R;

import app.applock.ImageLoader;

import model.FileItem;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final FileSelectionListener listener;
    /**
     * Held by reference rather than copied, and unset until setFiles is called.
     */
    private List<FileItem> files;

    /**
     * Formats as month/day/year followed by 24-hour hours and minutes, using the device's default
     * locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
    private boolean selectMode = false;
    /**
     * Holds files in the order they were picked; contains and remove match entries through
     * FileItem equality.
     */
    private final List<FileItem> selectedFiles = new ArrayList<>();

    // Callbacks for selection changes and item clicks
    public interface FileSelectionListener {
        void onSelectionChanged(List<FileItem> selectedFiles);

        void onFileClicked(int position);

        void onSelectModeChanged(boolean selectMode);
    }

    public FileListAdapter(Context context, FileSelectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_anonymous_file_rv, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(files.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(files);
    }

    public List<FileItem> getSelectedFiles() {
        // Returns the live list rather than a copy, so later toggles and a later
        // setSelectMode(false) change what the caller holds.
        return selectedFiles;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(final boolean selectMode) {
        this.selectMode = selectMode;
        // Only leaving select mode clears the selection; entering it keeps whatever was added
        // beforehand, which onLongClick relies on.
        if (!selectMode) {
            // 退出多选模式时清空选择列表
            selectedFiles.clear();
        }
        // Called without a null check, so setSelectMode needs a non-null listener;
        // onSelectionChanged is not sent when the clear happens.
        listener.onSelectModeChanged(selectMode);
        // Every row must redraw so its check mark and background appear or disappear for the new
        // mode.
        notifyDataSetChanged();
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AppCompatImageView checkBackground;
        private final ColorImageView check;
        private final ImageView thumb;
        private final AppCompatImageView icon;
        private final TextView name;
        private final TextView time;
        private FileItem file;

        public FileViewHolder(View rootView) {
            super(rootView);
            thumb = rootView.findViewById(R.id.image);
            icon = rootView.findViewById(R.id.icon);
            name = rootView.findViewById(R.id.name);
            time = rootView.findViewById(R.id.time);
            checkBackground = rootView.findViewById(R.id.check_bg);
            check = rootView.findViewById(R.id.check);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selectMode) {
                // 多选模式：切换选中状态
                toggleSelection();
            } else {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // detached or its layout is pending.
                listener.onFileClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (selectMode) {
                toggleSelection();
            } else {
                // The file is added before setSelectMode(true), whose full refresh then rebinds
                // this row, and bind sets the check from selectedFiles.contains, so the pressed
                // row appears checked.
                selectedFiles.add(file);
                if (listener != null) {
                    listener.onSelectionChanged(selectedFiles);
                }
                setSelectMode(true);// 进入多选模式
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        private void toggleSelection() {
            // The check view's selected flag drives the toggle; bind keeps it in step with
            // selectedFiles, so a file is added only when it was unchecked and removed only when
            // it was checked.
            check.setSelected(!check.isSelected());
            if (check.isSelected()) {
                selectedFiles.add(file);
            } else {
                selectedFiles.remove(file);
            }
            // 通知选择状态变化
            if (listener != null) {
                listener.onSelectionChanged(selectedFiles);
            }
            // No rebind follows a toggle, so the highlight background is updated here directly.
            checkBackground.setVisibility(selectMode && check.isSelected() ? View.VISIBLE : View.GONE);
        }

        public void bind(final FileItem file) {
            this.file = file;
            ImageLoader.loadAppIcon(context, file, icon);
            name.setText(file.getName());
            // File.lastModified returns 0 for a path that does not exist, in which case the epoch
            // time is shown.
            time.setText(dateFormat.format(new Date(new File(file.getPath()).lastModified())));

            // Recycled holders pass the same target view to Glide, so the new request replaces the
            // earlier row's image.
            Glide.with(context).load(file.getPath()).into(thumb);

            // 显示/隐藏选择相关的UI元素
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // 设置选择状态
            check.setSelected(selectedFiles.contains(file));
            // 显示/隐藏选择背景
            checkBackground.setVisibility((selectMode && check.isSelected()) ? View.VISIBLE : View.GONE);
        }

    }

    public void setFiles(List<FileItem> files) {
        // No notify call here; the new list is shown only after the caller triggers a refresh.
        this.files = files;
    }

}
