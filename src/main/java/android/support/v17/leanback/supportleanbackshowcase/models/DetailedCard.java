/*
 * Holds the data for a detail view of one item: title, description, text, images, year, an array
 * of character cards and a growing list of recommended cards. Gson can map each of these from JSON
 * keys. The no-argument constructor does nothing, so the field initialisers supply every default.
 * Recommended cards are added one at a time, and the local image name can be resolved to a
 * drawable resource id.
 */
package android.support.v17.leanback.supportleanbackshowcase.models;

import android.content.Context;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of detailed cards implemented by leanback; Can be retrieved from GSON
 */
public class DetailedCard {

    @SerializedName("title")
    private String mTitle = "";

    @SerializedName("description")
    private Spanned mDescription = null;

    @SerializedName("text")
    private String mText = "";

    @SerializedName("localImageResource")
    private String mLocalImageResource = null;

    @SerializedName("largeimage")
    private String mLargeimage = "";

    /**
     * Public and null until filled from the "characters" key, so getCharacters may return null.
     */
    @SerializedName("characters")
    public Card[] mCharacters = null;

    @SerializedName("recommended")
    private List<Card> mRecommended  = new ArrayList<Card>();

    @SerializedName("year")
    private String mYear = "";

    public DetailedCard() {
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String aYear) {
        mYear = aYear;
    }

    public void setLocalImageResource(String aLocalImageResource) {
        this.mLocalImageResource = aLocalImageResource;
    }

    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public String getText() {
        return mText;
    }

    public Spanned getDescription() {
        return mDescription;
    }

    public void setDescription(Spanned aDescription) {
        mDescription = aDescription;
    }

    public String getLargeImage() {
        return mLargeimage;
    }

    public void setLargeImage(String aLargeImage) {
        mLargeimage = aLargeImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aTitle) {
        this.mTitle = aTitle;
    }

    public Card[] getCharacters() {
        return mCharacters;
    }

    public void setRecommended(Card aCard ) {
        // Appends one card per call and prints the whole list afterwards.
        this.mRecommended .add(aCard);
        System.out.println("@@cards_setr "+mRecommended.toString());
    }

    public List<Card> getRecommended() {
        System.out.println("@@cards_rec "+mRecommended.toString());
        return mRecommended;
    }

    public int getLocalImageResourceId(Context aContext) {
        // The null check returns 0 before any lookup. This matches what getIdentifier returns when
        // no drawable of that name exists in the app package, so callers see 0 in either case.
        if (getLocalImageResource() == null) return 0;
        return aContext.getResources().getIdentifier(getLocalImageResource(), "drawable",
                aContext.getPackageName());
    }
}
