package listener;

/** Told by ThemeListAdapter when its selection mode or its selection changes. */
public interface SelectionListener {

    /** Selection mode switched; allSelected tells whether every item is selected. */
    void onSelectAllChanged(boolean allSelected);

    /** An item was (de)selected; allSelected tells whether every item is selected now. */
    void onAllSelectionChanged(boolean allSelected);
}
