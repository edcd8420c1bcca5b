package core.photo.app.utils;

import core.photo.app.helper.AssetCatalog;
import core.photo.app.helper.ShopConfig;

/**
 * The app's state loaded at start (AppController): the material catalogue and the shop config from the server.
 * shopConfig stays null until the server has answered.
 */
public class AppData {
    public static AssetCatalog assetCatalog;
    public static ShopConfig shopConfig;
    public static int appMode;
    /** The width saved for preview thumbnails; 0 when none is saved. */
    public static float previewWidth;
}
