package core.photo.app.store.item;

import java.io.File;

/**
 * A material of the catalogue (sticker pack, frame or background). type 1 is an online item still to
 * download, 2 one that is on disk, other values are local items; ad rows in the shop list use 4 and 32.
 */
public class StickerItem {
    private String name;
    private String packageName;
    private String topic;
    private int type;
    /** 1 for the items that the home screen lists. */
    private int category;
    private boolean premium;
    private String previewUrl;
    private String downloadUrl;
    private String format;
    private transient String savePath;
    /**
     * A single sticker of a pack, as the sticker list shows it: from the assets (assetPath, type 0)
     * or a file of a downloaded pack (filePath, type 2), with the pack's tag.
     */
    public transient int id;
    public transient String assetPath;
    public transient String filePath;
    public transient String tag;

    public StickerItem() {
    }

    /**
     * A sticker in the app's assets.
     */
    public StickerItem(int id, String assetPath) {
        this.id = id;
        this.assetPath = assetPath;
        this.type = 0;
    }

    /**
     * A sticker file of a downloaded pack, with the pack's tag, name and package.
     */
    public StickerItem(String filePath, String tag, String name, String packageName) {
        this.filePath = filePath;
        this.tag = tag;
        this.name = name;
        this.packageName = packageName;
        this.type = 2;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The packaging of the download: "zip" for a sticker pack. */
    public String getFormat() {
        return format;
    }

    /** The folder the pack is unpacked into. */
    public String getSavePath() {
        return savePath;
    }

    /** Makes the server paths absolute on the server's base URL and sets where the pack goes on disk. */
    public void resolve(String serverUrl, String savePath) {
        if (previewUrl != null) previewUrl = serverUrl + previewUrl;
        if (downloadUrl != null) downloadUrl = serverUrl + downloadUrl;
        this.savePath = savePath;
        if (type == 1 && new File(savePath).isDirectory()) {
            type = 2;
        }
    }
}
