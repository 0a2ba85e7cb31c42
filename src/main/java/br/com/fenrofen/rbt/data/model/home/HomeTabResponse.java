/*
 * Carries one home tab across Parcel boundaries. writeToParcel writes the base response's fields
 * first and then the tab fields in one fixed order, and the Parcel constructor reads them back in
 * that same order. Any field added here must go into both methods at the same position, or every
 * later field will be read from the wrong slot.
 */
package br.com.fenrofen.rbt.data.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.model.tone.ToneBox;

import java.util.ArrayList;

/**
 * One tab of the home screen (an editorial catalog): its name, alias (used to page its content),
 * behavior ("FREEMIUM", "PERSONAL", "PROMO", "TAB"), tab colour ("#RRGGBB"), tones, highlights and
 * music boxes.
 */
public class HomeTabResponse extends BaseResponse implements Parcelable {

    /**
     * Parcel uses this to rebuild a HomeTabResponse placed in a Bundle or Intent, and to allocate
     * arrays of them.
     */
    public static final Creator<HomeTabResponse> CREATOR = new Creator<HomeTabResponse>() {
        @Override
        public HomeTabResponse createFromParcel(Parcel in) {
            return new HomeTabResponse(in);
        }

        @Override
        public HomeTabResponse[] newArray(int size) {
            return new HomeTabResponse[size];
        }
    };

    private String name;
    private String alias;
    private String behavior;
    private String color;
    private ArrayList<Tone> tones;
    private ArrayList<Tone> highlights;
    private ArrayList<ToneBox> musicBoxes;

    public HomeTabResponse() {
        super();
    }

    /**
     * Read order must match writeToParcel: the error fields, then name, alias, behavior, color,
     * tones, highlights, musicBoxes.
     */
    protected HomeTabResponse(Parcel in) {
        // Must come first, because writeToParcel calls super.writeToParcel before writing its own
        // fields.
        super(in);
        name = in.readString();
        alias = in.readString();
        behavior = in.readString();
        color = in.readString();
        // A list written as null by writeTypedList comes back as null, not empty, so callers still
        // need a null check after a round trip.
        tones = in.createTypedArrayList(Tone.CREATOR);
        highlights = in.createTypedArrayList(Tone.CREATOR);
        musicBoxes = in.createTypedArrayList(ToneBox.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(behavior);
        dest.writeString(color);
        // Each list's element type must match the CREATOR used to read it: Tone for tones and
        // highlights, ToneBox for musicBoxes.
        dest.writeTypedList(tones);
        dest.writeTypedList(highlights);
        dest.writeTypedList(musicBoxes);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getBehavior() {
        return behavior;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public ArrayList<Tone> getHighlights() {
        return highlights;
    }

    public ArrayList<ToneBox> getMusicBoxes() {
        return musicBoxes;
    }
}
