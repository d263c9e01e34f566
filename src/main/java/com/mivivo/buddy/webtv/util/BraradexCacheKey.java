/*
 * Names the entries of the app's shared preferences so that every screen reads and writes a value
 * under one fixed string; the class holds only these constants and cannot be instantiated. A value
 * is found only by its exact string. Changing a constant's text leaves the value stored under the
 * old text unread, and two constants with the same text share one entry.
 */
package com.mivivo.buddy.webtv.util;

/**
 * Keys of the values the app keeps in its shared preferences (Global.shared_preference).
 */
public final class BraradexCacheKey {

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private BraradexCacheKey() {
    }

    public static final String ACTIVITY_TIMEOUT = "activity_timeout";
    // The show-adult setting is written as SHOWADULT and read for channels and films under these names.
    public static final String ADULT_CHANNEL = "showadult";
    public static final String ADULT_MOVIE = "showadult";
    public static final String AVAILABLE_UPGRADE = "available_upgrade";
    /**
     * Global.initializeGlobalVariables sets first_time_run when this entry is absent, so changing
     * its text makes every existing install look like a first run.
     */
    public static final String BOXID = "boxid";
    public static final String CHANNEL_LOG_TIME = "channel_log_time";
    public static final String CLIENT_MESSAGE = "client_message";
    public static final String DATAVERSION = "dataversion";
    public static final String DAYSLEFT = "daysleft";
    public static final String DOWNLOADED = "downloaded";
    public static final String DefaultPlayer = "defaultplayer";
    public static final String ENCRYPTED_LOCAL_ENCRYPTION_KEY = "encrypted_local_encryption_key";
    public static final String ENCRYPTION_KEY = "encryption_key";
    public static final String LAST_CATCHUP_CHANNEL_VIEWED = "last_catchup_channel_viewed";
    public static final String LAST_CHANNEL_LOG = "last_channel_log";
    public static final String LAST_CHANNEL_POSITION = "last_channel_position";
    public static final String LAST_CHANNEL_VIEWED = "last_channel_viewed";
    public static final String LAST_CHANNEL_VIEWED_NAME = "last_channel_viewed_name";
    public static final String LAST_CHANNEL_VIEWED_PLAYTIME = "last_channel_viewed_playtime";
    public static final String LAST_MOVIE_SEEN = "last_movie_seen";
    public static final String LAST_UPDATE_DATE_OF_SUBSCRIPTION = "last_update_date_of_subscription";
    public static final String LOGO_URL = "logo_url";
    public static final String LiveTvError = "livetverror";
    public static final String MAIN_MENU_BACKGROUND_URL = "main_menu_background_url";
    public static final String NEED_UPGRADE = "need_upgrade";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_ENCRYPTED = "password_encrypted";
    public static final String PIN = "pin";
    public static final String PLAYER = "player";
    public static final String PLAYING_CHANNEL = "playing_channel";
    public static final String PLAYING_CHANNEL_Icon_Number = "playing_channel_icon_number";
    public static final String PLAYING_CHANNEL_NAME = "playing_channel_name";
    public static final String RUNNING_ACTIVITY = "running_activity";
    /**
     * A stored value under this key overrides Server.AppHost, so it decides which middleware the
     * app talks to instead of the default.
     */
    public static final String SERVER = "server";
    /**
     * Writing under this name also changes what ADULT_CHANNEL and ADULT_MOVIE read, because all
     * three share one text. Giving only this constant a new text would split the writer from both
     * readers.
     */
    public static final String SHOWADULT = "showadult";
    public static final String SUBSCRIPTION_ENDED_MESSAGE = "subscription_ended_message";
    public static final String SUBSCRIPTION_VERSION = "subscription_version";
    public static final String UPGRADE_FILE = "upgrade_file";
    public static final String USERNAME_ENCRYPTED = "username_encrypted";
    public static final String VOD_BACKGROUND_URL = "vod_background_url";
    public static final String VOD_POSITION = "vod_position";
    public static final String VOD_RESUME = "vod_resume";
    public static final String VOD_RESUME_FROM_ANOTHER_DEVICE = "vod_resume_from_another_device";
    public static final String VOD_RESUME_POSITION_FROM_ANOTHER_DEVICE = "vod_resume_position_from_another_device";
    public static final String VOD_RESUME_URL_FROM_ANOTHER_DEVICE = "vod_resume_url_from_another_device";
    public static final String VOD_STOPPED = "vod_stopped";
    public static final String VOD_URL = "vod_url";
}
