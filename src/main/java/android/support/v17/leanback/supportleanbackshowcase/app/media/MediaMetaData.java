/*
 * Holds the descriptive details of one media item (source URI and path, title, album, art, movie
 * and image URLs, plus lists of subtitles and artist names) and can be flattened into an Android
 * Parcel. writeToParcel writes the seven scalar fields in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The two lists are filled one entry
 * at a time through their setters and are not carried across a parcel.
 */
package android.support.v17.leanback.supportleanbackshowcase.app.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for meta data info for the media file
 */

public class MediaMetaData implements Parcelable {

    /**
     * Stays null until given. The string fields start as empty strings, but the seven-argument
     * constructor and the setters may store null.
     */
    private Uri mMediaSourceUri = null;
    private String mMediaSourcePath = "";

    private String mMediaTitle = "";
    private String mMediaAlbumName = "";
    private String mMediaAlbumArtResId = "";
    private String mMovieUrl="";
    private String mLargeimage = "";
    private List<Subtitle> mSubtitles;
    private List<String> mMediaArtistName;

    public MediaMetaData() {
        mSubtitles = new ArrayList<Subtitle>();
        mMediaArtistName=new ArrayList<String>();
    }

    /**
     * Copies the arguments as given, with no null checks, and starts both lists empty. Subtitles
     * and artist names must be added afterwards through their setters.
     */
    public MediaMetaData(Uri mediaSrcUri,
                         String mediaSrcPath,
                         String mediaTitle,
                         String mediaAlbumName,
                         String mediaAlbumArtResId,
                         String movieurl,
                         String mediaLargeImage) {

        mMediaSourceUri = mediaSrcUri;
        mMediaSourcePath = mediaSrcPath;
        mMediaTitle = mediaTitle;
        mMediaArtistName=new ArrayList<String>();
        mMediaAlbumName = mediaAlbumName;
        mMediaAlbumArtResId = mediaAlbumArtResId;
        mMovieUrl=movieurl;
        mLargeimage=mediaLargeImage;
        mSubtitles = new ArrayList<Subtitle>();
    }

    public MediaMetaData(Parcel parcel){
        // Reads must follow the exact order of writeToParcel: URI first, then path, title, album,
        // art id, movie URL and large image. Swapping two string reads would silently swap those
        // values.
        mMediaSourceUri = parcel.readParcelable(null);
        mMediaSourcePath = parcel.readString();
        mMediaTitle = parcel.readString();
        mMediaAlbumName = parcel.readString();
        mMediaAlbumArtResId = parcel.readString();
        mMovieUrl = parcel.readString();
        mLargeimage=parcel.readString();
        // Lists are not written to the parcel; start with empty ones
        mSubtitles = new ArrayList<Subtitle>();
        mMediaArtistName=new ArrayList<String>();
    }

    public Uri getMediaSourceUri() {
        return mMediaSourceUri;
    }

    public void setMediaSourceUri(Uri uri) {
        mMediaSourceUri = uri;
    }

    public String getMediaSourcePath() {
        return mMediaSourcePath;
    }

    public void setMediaSourcePath(String src) {
        mMediaSourcePath = src;
    }

    public String getMediaTitle() {
        return mMediaTitle;
    }

    public void setMediaTitle(String title) {
        mMediaTitle = title;
    }

    public String getMediaAlbumName() {
        return mMediaAlbumName;
    }

    public void setMediaAlbumName(String albumName) {
        mMediaAlbumName = albumName;
    }

    public String getMediaAlbumArtResId() {
        return mMediaAlbumArtResId;
    }

    public void setMediaAlbumArtResId(String resId) {
        mMediaAlbumArtResId = resId;
    }


    public String getMovieUrl() {
        return mMovieUrl;
    }

    /**
     * Writes the movie URL field, the same one getMovieUrl returns.
     */
    public void setMediaAlbumArtUrl(String url) {
        mMovieUrl = url;
    }

    public void setLargeImage(String aLargeImage) {
        mLargeimage = aLargeImage;
    }

    public String getLargeimage() {
        return mLargeimage;
    }

    public List<Subtitle> getSubtitles() {
        // Prints the list on every call, then returns the list object itself, so changes the
        // caller makes show up in this object.
        System.out.println("@@cards22 " + mSubtitles.toString());
        return mSubtitles;
    }

    public void setSubtitles(Subtitle aSubtitle) {
        // Appends rather than replaces: calling it with two subtitles leaves a list of two.
        mSubtitles.add(aSubtitle);
    }

    public List<String> getMediaArtistName() {
        System.out.println("@@cards20 " + mMediaArtistName.toString());
        return mMediaArtistName;
    }

    public void setMediaArtistName(String aMediaArtistName) {
        // Appends one name per call. The list keeps duplicates and insertion order.
        this.mMediaArtistName.add(aMediaArtistName);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Only the URI and six strings are written, in the order the Parcel constructor reads
        // them. The flags argument is passed on for the URI.
        parcel.writeParcelable(mMediaSourceUri, i);
        parcel.writeString(mMediaSourcePath);
        parcel.writeString(mMediaTitle);
        parcel.writeString(mMediaAlbumName);
        parcel.writeString(mMediaAlbumArtResId);
        parcel.writeString(mMovieUrl);
        parcel.writeString(mLargeimage);
    }

    /**
     * Rebuilds instances from a Parcel. createFromParcel delegates to the Parcel constructor, and
     * newArray allocates a null-filled array of the requested size.
     */
    public static final Creator<MediaMetaData> CREATOR
            = new Creator<MediaMetaData>() {
        @Override
        public MediaMetaData createFromParcel(Parcel parcel) {
            return new MediaMetaData(parcel);
        }

        @Override
        public MediaMetaData[] newArray(int i) {
            return new MediaMetaData[i];
        }
    };
}
