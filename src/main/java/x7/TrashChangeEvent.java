package x7;

/**
 * Posted by data.ImageManager whenever the trash gained or lost items.
 */
public class TrashChangeEvent {
}
