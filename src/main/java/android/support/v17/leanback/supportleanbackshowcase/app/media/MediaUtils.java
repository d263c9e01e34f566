package android.support.v17.leanback.supportleanbackshowcase.app.media;

/**
 * Constants which keep track of various states related to Media
 */

public class MediaUtils {

    /**
     * Each state needs its own value, 0 through 5, because callers tell states apart only by
     * comparing these ints.
     */
    public static final int MEDIA_STATE_PREPARING = 0;
    public static final int MEDIA_STATE_PREPARED = 1;
    public static final int MEDIA_STATE_PLAYING = 2;
    public static final int MEDIA_STATE_PAUSED = 3;
    public static final int MEDIA_STATE_COMPLETED = 4;
    public static final int MEDIA_STATE_MEDIALIST_COMPLETED = 5;

}
