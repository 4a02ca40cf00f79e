/*
 * Only forwards the gallery activity to PrivacyBasePage; image pages extend this type.
 */
package privacy;

import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * Base of a vault page listing single images rather than albums (its sort dialog sorts images).
 */
public abstract class PrivacyImagePage extends PrivacyBasePage {

    public PrivacyImagePage(BaseGalleryActivity activity) {
        super(activity);
    }
}
