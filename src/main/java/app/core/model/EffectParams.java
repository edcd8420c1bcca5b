/*
 * A two-field value object that the editor can compare, copy and clear, and pass through a Parcel
 * via its CREATOR.
 */
package app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The effect tool's choices: the texture and the light overlay, 0 for none. */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EffectParams() {
    }

    /**
     * True when either index differs; other must not be null.
     */
    public boolean isDifferent(EffectParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void copyFrom(EffectParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    /**
     * Returns both choices to the no-effect state.
     */
    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the same order createFromParcel reads them; changing one order
        // without the other swaps the two values.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            EffectParams params = new EffectParams();
            params.textureIndex = in.readInt();
            params.overlayIndex = in.readInt();
            return params;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
