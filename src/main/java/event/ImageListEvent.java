package event;

/** Posted when the list of intruder photos changed. */
public class ImageListEvent {
}
