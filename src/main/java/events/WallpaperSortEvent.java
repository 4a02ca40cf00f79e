package events;

/** Posted when the order of the wallpaper grids changed. */
public class WallpaperSortEvent {
}
