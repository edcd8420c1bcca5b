package core.photo.app.model;

import java.util.ArrayList;

/** The house-ad list served by the app's ad server. */
public class AdResponse {
    private ArrayList<AdItem> ads;

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
