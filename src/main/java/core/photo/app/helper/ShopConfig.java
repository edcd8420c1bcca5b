package core.photo.app.helper;

import core.photo.app.utils.AppData;

/**
 * The shop config served by the app's server (config.json): the house-ad list key, the page size of the shop
 * list, where native ads go and the app mode. The static getters fall back to defaults before it arrives.
 */
public class ShopConfig {
    private String adsKey;
    private int pageSize;
    private int firstAdPosition;
    private int adInterval;
    private int appMode;
    private int maxCount;

    public String getAdsKey() {
        return adsKey;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getAppMode() {
        return appMode;
    }

    /** How many of the catalogue's first items the home screen looks through for its list (10 when not set). */
    public int getMaxCount() {
        return maxCount > 0 ? maxCount : 10;
    }

    public static int getFirstAdPosition() {
        return AppData.shopConfig != null ? AppData.shopConfig.firstAdPosition : 2;
    }

    public static int getAdInterval() {
        return AppData.shopConfig != null && AppData.shopConfig.adInterval > 0 ? AppData.shopConfig.adInterval : 6;
    }
}
