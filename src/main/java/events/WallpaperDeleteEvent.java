package events;

/** Posted when downloaded wallpapers were deleted (tasks.DeleteTask). */
public class WallpaperDeleteEvent {
}
