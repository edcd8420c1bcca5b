/*
 * Keeps one promoted app's package name, texts and image URLs as read-only values with getters
 * only; nothing in the class sets them, and AdResponse carries a list of these as its ads.
 */
package core.photo.app.model;

/** One house ad of the app's ad server: another app to promote. */
public class AdItem {
    private String packageName;
    private String headline;
    private String description;
    private String iconUrl;
    private String coverUrl;
    private String callToAction;

    public String getPackageName() {
        return packageName;
    }

    public String getHeadline() {
        return headline;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
