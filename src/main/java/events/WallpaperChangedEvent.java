package events;

/** Posted when the wallpaper of a lock style changed (WallpaperHelper.setWallpaperPath). */
public class WallpaperChangedEvent {
}
