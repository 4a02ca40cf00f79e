package events;

/** Posted when the downloaded wallpapers changed: a download finished or the catalogue was reloaded. */
public class WallpaperListEvent {
}
