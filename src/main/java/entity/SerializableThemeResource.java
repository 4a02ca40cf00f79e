package entity;

/** A style entry of the theme resource catalogue (built in or read from its config.xml). */
public class SerializableThemeResource extends ColorItem {
}
