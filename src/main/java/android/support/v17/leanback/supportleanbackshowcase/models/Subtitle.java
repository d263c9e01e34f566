/*
 * Holds one subtitle entry with an id, title and URL, filled by Gson or by setters.
 */
package android.support.v17.leanback.supportleanbackshowcase.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model of a subtitle entry; Can be retrieved from GSON
 */
public class Subtitle {

    /**
     * Read from the JSON key "shadow" and exposed as getVodID.
     */
    @SerializedName("shadow")
    private String vodid = "";


    @SerializedName("title")
    private String title = "";

    /**
     * Read from the JSON key "cards" and exposed as getUrl.
     */
    @SerializedName("cards")
    private String url = "";

    public String getVodID() {
        return vodid;
    }

    public void setVodID(String aID) {
        vodid = aID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String anUrl) {
        url = anUrl;
    }
}
