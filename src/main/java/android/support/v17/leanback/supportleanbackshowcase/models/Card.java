/*
 * Describes one card shown in the showcase UI. Its fields are filled from JSON by Gson under the
 * keys named in each @SerializedName, or set by code through setters. Beyond plain accessors, it
 * turns stored strings into usable values: colour strings into ARGB ints, the image URL into a
 * java.net.URI, and a local image name into a drawable resource id looked up at run time.
 * Subtitles are gathered one at a time into a list that the constructor starts empty. A static
 * helper extracts the last segment of a file path and encodes its spaces.
 */
package android.support.v17.leanback.supportleanbackshowcase.models;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of cards implemented by leanback; Can be retrieved from GSON
 */
public class Card {

    /**
     * Gson matches the JSON "type" string to a constant name. When the key is absent the field
     * stays null, because the constructor does not set it.
     */
    public enum Type {

        MOVIE_COMPLETE,
        MOVIE,
        MOVIE_BASE,
        ICON,
        SQUARE_BIG,
        SINGLE_LINE,
        GAME,
        SQUARE_SMALL,
        DEFAULT,
        SIDE_INFO,
        SIDE_INFO_TEST_1,
        TEXT,
        CHARACTER,
        GRID_SQUARE,
        VIDEO_GRID;
    }

    @SerializedName("type")
    private Type mType;

    @SerializedName("id")
    private String mId;


    @SerializedName("title")
    private String mTitle = "";

    @SerializedName("description")
    private String mDescription =  "";

    @SerializedName("extraText")
    private String mExtraText = "";

    @SerializedName("footerColor")
    private String mFooterColor = null;

    @SerializedName("selectedColor")
    private String mSelectedColor = null;

    @SerializedName("localImageResource")
    private String mLocalImageResource = "";

    @SerializedName("footerIconLocalImageResource")
    private String mFooterResource = null;

    @SerializedName("url")
    private String mUrl = "";

    @SerializedName("movie_url")
    private String mMovieUrl = "";

    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    @SerializedName("largeimage")
    private String mLargeimage = "";

    @SerializedName("rate")
    private String mRate = "";

    @SerializedName("token")
    private String mToken = "";

    @SerializedName("tokenUrl")
    private String mTokenUrl = "";

    @SerializedName("encryption")
    private String mEncryption = "";

    @SerializedName("duration")
    private int mDuration = 0;

    @SerializedName("year")
    private String mYear = "";

    @SerializedName("dataadded")
    private long mDataadded = 0;

    @SerializedName("categoryid")
    private String mCategoryid = "";


    private int pin_protected = 0;

    private Uri mMediaSourceUri = null;

    @SerializedName("icon")
    private String mIcon = null;

    /**
     * Filled from the JSON key "cards" as a list of Subtitle objects, and also appended to by
     * setSubtitles.
     */
    @SerializedName("cards")
    private List<Subtitle> mSubtitles ;

    /**
     * Gson can build instances through this no-argument constructor, so these values act as
     * defaults for keys missing from the JSON. mId becomes an empty string rather than null, and
     * the subtitle list starts empty.
     */
    public Card() {
        mTitle = "";
        mId = "";
        mDescription = "";
        mLargeimage = "";
        mDuration=0;
        mToken="";
        mMovieUrl="";
        pin_protected = 0;
        mSubtitles = new ArrayList<Subtitle>();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    /**
     * Returns the stored int rather than a boolean; it is 0 unless set.
     */
    public int isPinProtected() {
        return pin_protected;
    }

    public void setPinProtected(int pinProtected) {
        this.pin_protected = pinProtected;
    }

    public String getLocalImageResource() {
        return mLocalImageResource;
    }

    public void setLocalImageResource(String aResId) {
        mLocalImageResource = aResId;
    }

    public String getFooterResource() {
        return mFooterResource;
    }

    public void setFooterResource(String aResId) {
        mFooterResource = aResId;
    }


    public void setType(Type aType) {
        mType = aType;
    }

    public void setId(String aId) {
        mId = aId;
    }

    public void setWidth(int aWidth) {
        mWidth = aWidth;
    }

    public void setHeight(int aHeight) {
        mHeight = aHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getId() {
        return mId;
    }

    public Type getType() {
        // Prints the type on each call. Returns null when no type was set or parsed.
        System.out.println("@@card_ " + mType);
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String aExtraText) {
        mExtraText = aExtraText;
    }

    public int getFooterColor() {
        // Expects a string Color.parseColor accepts; for example, "#FF0000" yields 0xFFFF0000. An
        // unset value gives -1, and an unrecognised string makes parseColor throw
        // IllegalArgumentException.
        return mFooterColor != null ? Color.parseColor(mFooterColor) : -1;
    }

    public void setFooterColor(String aColor) {
        mFooterColor = aColor;
    }

    public int getSelectedColor() {
        // Uses the same conversion as the footer colour: -1 when unset, otherwise the parsed ARGB
        // int.
        return mSelectedColor != null ? Color.parseColor(mSelectedColor) : -1;
    }

    public String getImageUrl() {
        return mUrl;
    }

    public void setSelectedColor(String aColor) {
        mSelectedColor = aColor;
    }

    public URI getImageURI() {
        // Returns null both when the URL is null and when it fails to parse. The parse error is
        // only logged at debug level with the raw string, so callers must check for null.
        URI uri = null;
        if (getImageUrl() != null) {
            try {
                uri = new URI(getImageUrl());
            } catch (URISyntaxException e) {
                Log.d("URI exception: ", getImageUrl());
            }
        }

        return uri;
    }


    public String getMovieUrl() {
        return mMovieUrl;
    }
    public void setMovieUrl(String aMovieUrl) {
        mMovieUrl = aMovieUrl;
    }

    public String getIcon() {

        System.out.println("@@getIcon "+mIcon);
        return mIcon;
    }

    public void setIcon(String aIcon) {
        mIcon = aIcon;
        System.out.println("@@settIcon " + mIcon);
    }


    public void setLargeImage(String aLargeImage) {
            mLargeimage = aLargeImage;
    }

    public String getLargeimage() {
        return mLargeimage;
    }

    public String getCategoryid() {
        return mCategoryid;
    }

    public String getRate() {
        return mRate;
    }

    public void setRate(String aRating) {
        mRate = aRating;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String aToken) {
        mToken = aToken;
    }

    public String getTokenUrl() {
        return mTokenUrl;
    }

    public String getEncryption() {
        return mEncryption;
    }

    public void setYear(String aYear) {

        mYear = aYear;

    }

    public String getYear() {
        return mYear;
    }

    public void setDuration(int aDuration) {
        mDuration = aDuration;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getDataadded() {
        return mDataadded;
    }

    public int getLocalImageResourceId(Context aContext) {
        // getIdentifier searches the app's own package for a drawable with that name and returns 0
        // when none matches. The lookup runs twice: once for the printed line and once for the
        // return.
        System.out.println("@@resource id" + aContext.getResources().getIdentifier(getLocalImageResourceName(), "drawable", aContext.getPackageName()));
        return aContext.getResources().getIdentifier(getLocalImageResourceName(), "drawable", aContext.getPackageName());
    }

    public String getLocalImageResourceName() {
        return mLocalImageResource;
    }

    public String getFooterLocalImageResourceName() {
        return mFooterResource;
    }

    public List<Subtitle> getSubtitles() {
        System.out.println("@@cards22 " + mSubtitles.toString());
        return mSubtitles;
    }

    public static String getFilename(String aFile) {
        // Keeps the text after the last slash and replaces each space with %20. For example,
        // "/media/my clip.mp4" gives "my clip.mp4", then "my%20clip.mp4". With no slash,
        // lastIndexOf gives -1 and the whole string is kept; a null argument throws
        // NullPointerException.
        return aFile.substring(aFile.lastIndexOf('/')+1, aFile.length()).replace(" ", "%20");
    }

    public void setSubtitles(Subtitle aSubtitle) {
        // Appends to the list and never replaces earlier entries.
        this.mSubtitles.add(aSubtitle);
    }


}
