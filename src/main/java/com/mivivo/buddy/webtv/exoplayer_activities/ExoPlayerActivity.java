/*
 * Runs a full-screen live TV player. It picks a start channel from the local channel database and
 * resolves a playable URL, optionally fetching a token and appending an auth value. It then hands
 * that URL either to an ExoPlayer instance or to prirono_controller. Remote keys, touch gestures
 * and EventBus events drive channel changes, the info box (OSD), two carousel variants, a genre
 * list, catch-up playback and an inactivity close prompt. The overlay that owns input is held in
 * the static string openedView, and background work runs in AsyncTask subclasses whose
 * onPostExecute updates the views. Live channel changes go through PlayChannel, which moves the
 * static current channel into previous before playChannel releases and rebuilds the player;
 * returns from the password, EPG and channel-menu screens are resolved in onResume.
 */
package com.mivivo.buddy.webtv.exoplayer_activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.HorizontalGridView;
import android.support.v4.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuFragment;
import com.mivivo.buddy.webtv.PrironoController;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.activities.EpgActivity;
import com.mivivo.buddy.webtv.activities.EpgMobileActivity;
import com.mivivo.buddy.webtv.activities.GCMinfoActivity;
import com.mivivo.buddy.webtv.activities.InfoActivity;
import com.mivivo.buddy.webtv.activities.PasswordActivity;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayChannelAdapter;
import com.mivivo.buddy.webtv.adapters.TwoWayGridView;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.CatchUpStreamObject;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.web.EventCatchUp;
import com.mivivo.buddy.webtv.web.HelloWorldEvent1;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import com.prirono.android.client.OctoStatic;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements four interfaces. ExoPlayer.EventListener handles player state, errors and track
 * changes, and VisibilityListener mirrors controller visibility. GestureDetector.OnGestureListener
 * handles taps, long presses and flings. PasswordPromptDialog.ViewClickedListener receives the PIN
 * dialog's button clicks.
 */
public class ExoPlayerActivity extends CustomActivity implements ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, GestureDetector.OnGestureListener,
       PasswordPromptDialog.ViewClickedListener {
    /**
     * Intent extras read by initializePlayer only when it builds a new player; a DRM session
     * manager is created only when DRM_SCHEME_UUID_EXTRA is present, and the key request
     * properties come as a flat key/value array.
     */
    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * initializePlayer accepts only the two actions below. ACTION_VIEW plays the stream field, and
     * ACTION_VIEW_LIST plays the URI_LIST_EXTRA entries one after another. Any other action shows
     * a toast and nothing is prepared.
     */
    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";

    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    /**
     * Category id meaning no filter: every channel query in this class that gets this value calls
     * the overload without a category id.
     */
    protected static final int ALL_CATEGORIES = 0;

    /**
     * Static, so the bandwidth estimate outlives each player and each activity instance; it feeds
     * the adaptive video track selection and is attached to the media data sources, not to
     * manifest loading.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Static reference to the running instance, set in initializeStateVariables and used as the
     * context for the gesture detector and the track selection dialogs.
     */
    public static CustomActivity this_activity;
    static {
        // Installed as the process-wide default CookieHandler in onCreate, so HTTP requests made
        // through HttpURLConnection keep cookies, accepting them only from the server that set
        // them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // data
    protected String userAgent;
    /**
     * Data source factory built with the bandwidth meter, shared by every media source for
     * segments and progressive media.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * Carried across releasePlayer so a rebuilt player keeps the play/pause state of the old one;
     * set back to true in onCreate and onNewIntent.
     */
    private boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private DebugTextViewHelper debugViewHelper;
    /**
     * Set by onPlayerError. It makes the next initializePlayer prepare the source again even
     * though the player object still exists, and it makes updateButtonVisibilities show the retry
     * button.
     */
    private boolean needRetrySource;
    private EventLogger eventLogger;
    private Handler mainHandler;
    /**
     * Static category filter shared by next/previous lookups, the carousel and the EPG intents; 0
     * means all categories.
     */
    public static int current_category_id;
    public int lastPos;
    /**
     * Static, so both survive the activity and onResume can read them when another screen returns;
     * onCreate clears both, and PlayChannel moves current into previous before setting the new
     * channel.
     */
    private static TVChannelObject previous_playing_channel;
    private static TVChannelObject current_playing_channel;
    private static View last_view;
    public static ProgressDialog progressDialogCatchup;
    public ListView genresList;
    public ListView side_bar;
    public Button last_channel_icon;
    /**
     * Passed to every channel query in this class; initializeStateVariables loads it from the
     * ADULT_CHANNEL preference, defaulting to true.
     */
    public static boolean is_adult_content = true;
    private PrironoController prirono_controller;
    private View rootView;
    /**
     * Shared between the UI thread and the background countdown in
     * ClosePlayerActivityAfterInActivity: the prompt's button sets it false to keep the player
     * open, and the countdown's onPostExecute puts it back to true before re-arming.
     */
    private boolean close_player = true;
    private Animation slide_left_right_animation, slide_right_left_animation, standart_fade_in_animation, standart_fade_out_animation;
    /**
     * Chosen by SDK level in onCreate. Above 18 the HorizontalGridView carousel replaces the
     * Gallery, and above 19 the channel menu is a separate activity. Above 20 the close prompt is
     * an AlertDialog rather than a custom Dialog.
     */
    private boolean show_new_carousel;
    private boolean show_new_channel_menu;
    private boolean show_new_close_player_dialog;
    public GridView wide_channels_gridview;
    private HorizontalGridView new_channel_carousel;
    private Gallery ChannelGallery;
    private LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    private ChannelCarouselAdapter1 channel_carousel_adapter;
    /**
     * Row of the selected category in the genre list or side bar; row 0 stands for all categories.
     */
    private int side_bar_position;

    /**
     * Static name of the overlay that owns input. It holds "none", "OSD", "channelMenu",
     * "channelCarousel", "CatchUp" or "GenresList". All checks use case-insensitive compares, so
     * the "OSD" written by toggleOSD matches the "osd" tests elsewhere.
     */
    public static String openedView;

    private LinearLayout debugRootView;
    private PasswordPromptDialog passwordPromptDialog;

    private SimpleExoPlayerView simpleExoPlayerView;

    private TextView debugTextView;
    private Button retryButton;

    public TwoWayGridView channels_gridview;
    public OsdBox exoplayer_osd;

    private CatchUpRuler catch_up_osd, catch_up_ruler;
    private TextView switcher;
    private int side_bar_category_id;
    private Dialog close_player_prompt_dialog;
    private int height;

    public LinearLayout grid_view_menu_layout;
    private LinearLayout switcher_layout;
    private List<TVChannelObject> channel_list;
    private int widthPixelScreen;
    private ArrayList<TVChannelObject> channels;

    private Button ok_btn;
    private TextView close_player_message, date_;
    private ImageView logo_menu;
    /**
     * Stored PIN, loaded by CheckPassword; it stays empty when no PIN preference is set, and the
     * checks that compare it also require password_entered to be non-empty, so an empty entry
     * never unlocks a channel.
     */
    private String pin="";
    /**
     * Position saved by releasePlayer and by player errors and restored by initializePlayer;
     * C.INDEX_UNSET in resumeWindow means the next prepare starts at the default position.
     */
    private long resumePosition;
    private int resumeWindow;
    public ImageView genre;
    /**
     * URL that initializePlayer plays for ACTION_VIEW: PlayChannel sets it for live channels and
     * PlayCatchUpStream for catch-up.
     */
    private String stream;
    private TVChannelObject get_channel_object;
    /**
     * Protected channel waiting for its PIN and the access way that requested it; onResume plays
     * adult_channel_to_play again with PlayChannel once PasswordActivity returns the matching PIN.
     */
    private TVChannelObject adult_channel;
    private TVChannelObject adult_channel_to_play;
    String adult_channel_access_way;
    private ImageView adult_channel_icon;
    private TextView adult_channel_name;
    /**
     * Handler for the catch-up timers (OSD auto-hide and the delayed stream request), kept apart
     * from mainHandler so their callbacks can be removed independently.
     */
    private Handler handler3 = new Handler();
    /**
     * True when stream holds a catch-up URL; the next playChannel call consumes it and resets it
     * to false.
     */
    private Boolean catchUp = false;
    /**
     * True while catch-up OSD mode is active: doPlayPause sets it and PlayChannel.onPostExecute
     * clears it. While set, Enter, the navigation keys and taps target the catch-up OSD instead of
     * the normal OSD.
     */
    private boolean osdCatchp = false;
    protected Runnable RefreshGenreListLayout = new Runnable() {
        public void run() {
            refreshGenreListLayout();
        }
    };


     /**
      * Start time from the latest catch-up event and the channel number to request;
      * PlayCatchUpStream sends both as request parameters.
      */
     String timeStart;
                int channelNumber;

    /**
     * Posted 5000 ms after the OSD opens or is touched; each interaction removes and posts it
     * again, so the OSD hides 5 s after the last one.
     */
    private Runnable Dismiss_OSD_display = new Runnable() {
        public void run() {
            new Dismiss_OSD_display().execute(0);
        }
    };
    private Runnable ToggleChannelMenu = new Runnable() {
        public void run() {
            new ToggleChannelMenu().execute();
        }
    };
    /**
     * Posted 2500 ms after each digit key, so several digits can be typed before the switch:
     * pressing 1 and then 2 within 2.5 s selects channel 12.
     */
    private Runnable swithChannelWithNumber = new Runnable() {
        public void run() {
            new SwitchChannelWithNumber().execute(0);
        }
    };
    /**
     * Posted by closePlayerActivityAfterSpecificTime; the task it starts shows the close prompt
     * and waits up to 30 s for an answer.
     */
    private Runnable ClosePlayerActivity = new Runnable() {
        public void run() {
            new ClosePlayerActivityAfterInActivity().execute(0);
        }
    };
    /**
     * Scheduled 1500 ms after each HelloWorldEvent1, so a burst of events leads to a single
     * catch-up request. The finally block starts the request even when starting the log task
     * throws.
     */
    private Runnable playCatchUpStream = new Runnable() {
        public void run() {
            try
            {
                new SendScreenLog().execute(0);
            }
            finally {
                new PlayCatchUpStream().execute();//read url stream and send to play;
            }

        }
    };


    /**
     * Hides the catch-up OSD 12 s after the last catch-up interaction; each interaction reposts
     * it.
     */
    private Runnable Dismiss_OSD_CatchUp = new Runnable() {
        public void run() {

            new Dismiss_OSD_CatchUp().execute(0);

        }
    };
    public DisplayMetrics metrics;
    private AlertDialog.Builder close_player_alert;
    /**
     * True once the PIN for a protected channel has been accepted. It lets PlayChannel start
     * protected channels without asking again, and PlayChannel sets it back to false when an
     * unprotected channel plays.
     */
    private boolean adult_zone;

    // Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {

        log.i("EXOPLAYERACTIVITY onCreate");
        // User agent sent by every HTTP data source built below, including DRM license requests.
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        shouldAutoPlay = true;
        // No resume point yet, so the first prepare starts each stream at its default position.
        clearResumePosition();
        // Built with the shared bandwidth meter so segment downloads feed the adaptive track
        // selection.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        metrics = new DisplayMetrics();
        // The statics may still hold channels from an earlier instance; clearing them matters
        // because onResume decides from them whether the player should stay open.
        previous_playing_channel = null;
        current_playing_channel = null;
        // These thresholds pick which UI variant the rest of the class uses for the carousel, the
        // channel menu and the close prompt.
        show_new_carousel = Util.SDK_INT > 18;
        show_new_channel_menu = Util.SDK_INT > 19;
        show_new_close_player_dialog = Util.SDK_INT > 20;

        // Screen metrics are kept for the swipe threshold in onFling and the genre list height in
        // refreshGenreListLayout.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        widthPixelScreen = width;

        Configuration config = getResources().getConfiguration();
        log.i("EXOPLAYERACTIVITY onCreate width: " + width + " height: " + height + " densityDpi: " + config.densityDpi + " smallestScreenWidthDp: " + config.smallestScreenWidthDp);

        openedView = "none";
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gDetector = new GestureDetector(this_activity,this);
        // The cookie manager is set once per process; later instances find it already installed
        // and skip the call.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // AppID "4" uses the TV layout; every other id uses the default player layout.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equalsIgnoreCase("4")) {
            setContentView(R.layout.player_tv_activity_exo2);
        } else {
            setContentView(R.layout.player_activity_exo2);

        }
        rootView = findViewById(R.id.root);
        exoplayer_osd = (OsdBox) findViewById(R.id.exoplayer_osd);
        new_channel_carousel = (HorizontalGridView) findViewById(R.id.new_channel_carousel);
        // The carousel is 1.2 times the dimen height; refreshGenreListLayout subtracts the same
        // 1.2 factor when it sizes the genre list next to it.
        new_channel_carousel.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.channel_carousel_height) * 1.2);
        new_channel_carousel.setItemAnimator(new DefaultItemAnimator());

        catch_up_osd = (CatchUpRuler) findViewById(R.id.catch_up_osd);

        debugTextView = (TextView) findViewById(R.id.debug_text_view);
        // AppID "2" uses the mobile button row with its own retry and favorite buttons, and other
        // ids use the default row with a favorite checkbox. Both favorite handlers restart the 5 s
        // OSD timer so the box stays up after the click.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {

            debugRootView = (LinearLayout) exoplayer_osd.findViewById(R.id.exoplayer_buttons_mobile);

            retryButton = (Button) exoplayer_osd.findViewById(R.id.retry_button_mobile);
            exoplayer_osd.favorite_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    log.i("EXOPLAYERACTIVITY onCreate exoplayer_osd.favorite_btn.setOnClickListener");
                    exoplayer_osd.checkAsFavorite();
                    mainHandler.removeCallbacks(Dismiss_OSD_display);
                    mainHandler.postDelayed(Dismiss_OSD_display, 5000);
                }
            });
        } else {
            exoplayer_osd.favorite_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    log.i("EXOPLAYERACTIVITY onCreate exoplayer_osd.favorite_checkbox.setOnClickListener");
                    exoplayer_osd.checkAsFavorite();
                    mainHandler.removeCallbacks(Dismiss_OSD_display);
                    mainHandler.postDelayed(Dismiss_OSD_display, 5000);
                }
            });
            debugRootView = (LinearLayout) exoplayer_osd.findViewById(R.id.exoplayer_buttons);
            retryButton = (Button) exoplayer_osd.findViewById(R.id.retry_button);

        }
        // Retry calls initializePlayer; with needRetrySource set it prepares the source again from
        // the saved resume position.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                initializePlayer();

            }
        });

        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);

        simpleExoPlayerView.setControllerVisibilityListener(this);

        // The built-in controller is disabled; the activity shows its own OSD and uses
        // debugRootView for the track and retry buttons.
        simpleExoPlayerView.setUseController(false);

        simpleExoPlayerView.requestFocus();
        // RESIZE_MODE_FILL stretches the video to the view's size, ignoring the video's aspect
        // ratio.
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // The genre list and its toggle icon are set up only for AppID "2"; elsewhere genresList
        // and genre stay null, which is why other code checks genresList for null.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {

            LinearLayout layout = (LinearLayout) findViewById(R.id.genre_group);
            genre = (ImageView) findViewById(R.id.genre);

            genre.setVisibility(View.VISIBLE);
            genresList = (ListView) findViewById(R.id.genre_list);

            final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());
            genresList.setAdapter(category_adapter);

            int height_list = genresList.getHeight();
            // Opening the list hides the OSD, opens the carousel when neither carousel is showing,
            // and resizes the list to fit beside it. Closing returns openedView to the carousel if
            // one is showing. The list is hidden only when the slide-out animation ends.
            genre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (genresList.getVisibility() == View.GONE) {
                        if (utility.stringCompareIgnoreCase(openedView, "osd")) {
                            toggleOSD(false);
                        }
                        openedView = "GenresList";
                        if (!(new_channel_carousel.getVisibility() == View.VISIBLE || ChannelGallery.getVisibility() == View.VISIBLE)) {
                            toggleTwoWayChannelListMenu(true);
                        }

                        genresList.startAnimation(slide_left_right_animation);
                        genresList.setVisibility(View.VISIBLE);
                        refreshGenreListLayout();

                        genre.setAlpha((float) 1);
                        category_adapter.setSelectedIndex(side_bar_position);
                        genresList.setSelection(side_bar_position);

                    } else {
                        genresList.startAnimation(slide_right_left_animation);

                        if (utility.stringCompareIgnoreCase(openedView, "GenresList")) {
                            openedView = "none";
                        }
                        if (ChannelGallery.getVisibility() == View.VISIBLE || new_channel_carousel.getVisibility() == View.VISIBLE) {
                            openedView = "channelCarousel";

                        }

                        // The listener is attached to the shared animation after startAnimation;
                        // setting GONE in onAnimationEnd keeps the list visible while it slides
                        // out, and the icon dims to 0.25 alpha once it is gone.
                        slide_right_left_animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                genresList.setVisibility(View.GONE);

                                genre.setAlpha((float) 0.25);
                            }
                        });
                    }
                }
            });
            // Picking a genre filters both the carousel and next/previous navigation: row 0 or
            // less means all channels (id 0), other rows use the category id at that row. The
            // carousel is rebuilt and both carousel variants are reset to their first item.
            genresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int category_position, long id) {
                    log.i("EXOPLAYERACTIVITY onCreate genresList.setOnItemClickListener category_position: " + category_position);
                    if (utility.stringCompareIgnoreCase(openedView, "osd")) {
                        toggleOSD(false);
                    }
                    toggleTwoWayChannelListMenu(true);
                    category_adapter.setSelectedIndex(category_position);
                    refreshGenreListLayout();
                    if (category_position <= 0) {
                        refreshMenuChannels(0);
                        side_bar_category_id = 0;

                    } else {
                        refreshMenuChannels(category_adapter.getItem(category_position).id);
                        side_bar_category_id = category_adapter.getItem(category_position).id;
                    }
                    side_bar_position = category_position;
                    current_category_id = side_bar_category_id;
                    setupCarousel();

                    ChannelGallery.setSelection(0);
                    new_channel_carousel.setSelectedPosition(0);

                }


            });
        }


        // The Gallery has to be found before initializeActivity runs, because that task's
        // onPostExecute selects items in it.
        ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
        // Channel loading, view lookup and the first PlayChannel happen in this task; its progress
        // dialog is not cancelable, so input waits until loading ends.
        new initializeActivity().execute(0);
        new PrironoController(getApplicationContext()).initPrironoSystem();


        // super.onCreate runs last, after the content view, listeners and tasks are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releases the player and clears the saved position so the new intent's stream starts from
        // its default position with autoplay on.
        log.i("EXOPLAYERACTIVITY onNewIntent");
        releasePlayer();
        shouldAutoPlay = true;
        clearResumePosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        log.i("EXOPLAYERACTIVITY onStart Util.SDK_INT: " + Util.SDK_INT);
        // Registers this activity for ChannelClickEvent and HelloWorldEvent1 through the onEvent
        // methods; onStop unregisters it.
        EventBus.getDefault().register(this);
        if (Util.SDK_INT > 23) {
        }
    }

    @Override
    public void onResume() {
        // Decides which screen just returned by comparing the stored RUNNING_ACTIVITY name with
        // simple class names, together with the static current and previous channels.
        log.i("EXOPLAYERACTIVITY onResume RUNNING_ACTIVITY: " + Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, "") + " getPreviousPlayingChannel: " + getPreviousPlayingChannel() + " getCurrentPlayingChannel: " + getCurrentPlayingChannel());

        // Since && binds tighter than ||, this holds in two cases. One is when no previous channel
        // exists and either the current channel is protected (outside PasswordActivity) or the
        // password screen returned "exit". The other is when current and previous are the same
        // object. The player then closes unless the EPG or the channel menu is the returning
        // screen.
        if (((getCurrentPlayingChannel() != null && utility.stringCompareIgnoreCase(getCurrentPlayingChannel().pin_protected, "true") && !utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())) || (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName()) && utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit"))) && getPreviousPlayingChannel() == null
                || getCurrentPlayingChannel() != null && getPreviousPlayingChannel() != null && getCurrentPlayingChannel() == getPreviousPlayingChannel()) {
            if (!utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgActivity.class.getSimpleName())
                    && !utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())) {
                log.i("EXOPLAYERACTIVITY onResume back from password when no channel is playing");
                onStop();
                finish();
                return;
            }
        } else if ((getPreviousPlayingChannel() == null && getCurrentPlayingChannel() != null) && utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), ExoPlayerActivity.class.getSimpleName())) {
            log.i("EXOPLAYERACTIVITY onResume back when no channel is playing");
            onStop();
            finish();
            return;
        }
        // PasswordActivity reports its result through its static password_entered: "exit",
        // "previous", "next", or the entered PIN.
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())) {
            if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                // PlayChannel already made the protected channel current before asking for the
                // PIN; "exit" puts the previous channel back as current.
                setCurrentPlayingChannel(getPreviousPlayingChannel());
                if (!show_new_carousel)
                    toggleTwoWayChannelListMenu(true);
            } else {
                // Correct PIN: adult_zone is set before PlayChannel starts, so its onPostExecute
                // plays the stored channel although it already is the current one, and
                // doInBackground keeps the zone open because the channel is protected.
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !PasswordActivity.password_entered.equals("")) {
                    adult_zone = true;
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(adult_channel_to_play, adult_channel_access_way, false));
                    Toast.makeText(this, this.getString(R.string.passwordcorrect), Toast.LENGTH_SHORT).show();
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "previous")) {
                    TVChannelObject prev_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
                    if (prev_channel == null) {
                        prev_channel = getCurrentPlayingChannel();
                    }
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", true));
                } else if (utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "next")) {
                    if (getCurrentPlayingChannel() != null) {
                        TVChannelObject next_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);
                        if (next_channel == null) {
                            next_channel = getCurrentPlayingChannel();
                        }
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true));
                    }
                } else {
                    // Any other answer counts as a wrong PIN: a toast is shown and
                    // PasswordActivity opens again.
                    Toast.makeText(this, this.getString(R.string.passwordwrong), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(this, PasswordActivity.class);
                    intent.putExtra(com.mivivo.buddy.webtv.util.Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                    startActivity(intent);

                }
            }

        } else if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgActivity.class.getSimpleName())) {
            // EpgActivity leaves its pick in a static field; it plays only when there is a current
            // channel and the pick's id differs from it.
            if (EpgActivity.clicked_channel != null) {
                TVChannelObject current_channel = getCurrentPlayingChannel();
                if (current_channel != null && EpgActivity.clicked_channel != null && current_channel.id != EpgActivity.clicked_channel.id) {
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(EpgActivity.clicked_channel, "EPG_CLICK", false));
                }
            }
        } else if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), LiveTvChannelMenuActivity.class.getSimpleName())) {
            // The channel menu leaves a channel number, with -1 meaning none; it is reset to -1
            // here so each pick is used only once.
            if (LiveTvChannelMenuFragment.clicked_channel != -1) {
                TVChannelObject current_channel = getCurrentPlayingChannel();
                TVChannelObject clicked_ch = DatabaseQueries.getChannelByNumber(LiveTvChannelMenuFragment.clicked_channel);
                LiveTvChannelMenuFragment.clicked_channel = -1;
                if (current_channel != null && clicked_ch != null && current_channel.id != clicked_ch.id) {
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(clicked_ch, "Channel_menu", false));
                }
            }
        } else if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), EpgMobileActivity.class.getSimpleName())) {
            // The mobile EPG pick plays without an id comparison; PlayChannel.onPostExecute still
            // skips it when it is the current channel and no PIN zone is open.
            if (EpgMobileActivity.clicked_channel != null) {
                TVChannelObject current_channel = getCurrentPlayingChannel();
                if (current_channel != null && EpgMobileActivity.clicked_channel != null) {
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(EpgMobileActivity.clicked_channel, "EPG_CLICK", false));
                }
            }
        }

        super.onResume();
        log.i("EXOPLAYERACTIVITY onResume getCurrentFocus: " + getCurrentFocus());

        // Focus returns to the root view so remote keys reach onKeyDown and the left/right
        // carousel check, which tests for focus on rootView.
        rootView.requestFocus();
        rootView.requestFocusFromTouch();

    }

    @Override
    public void onPause() {
        super.onPause();
        log.i("EXOPLAYERACTIVITY onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        log.i("EXOPLAYERACTIVITY onStop");

        // Releasing here saves the play state and resume position; the EventBus registration from
        // onStart is undone first.
        EventBus.getDefault().unregister(this);
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // prirono_controller is set only once initializeActivity has run, so the shutdown is
        // skipped when it never did.
        if (prirono_controller != null) shutdownPrirono();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        log.i("EXOPLAYERACTIVITY onVisibilityChange");
        // Copies the controller's visibility onto the row holding the track and retry buttons.
        debugRootView.setVisibility(visibility);
    }

    // Internal methods

    private void initializePlayer() {
        // Builds the player on its first call, then prepares a media source when the player is new
        // or a retry is pending; with an existing player and no pending retry it only logs.
        log.i("EXOPLAYERACTIVITY initializePlayer getTime1: " + Calendar.getInstance().getTime().getTime());

        Intent intent = getIntent();
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            boolean preferExtensionDecoders = intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
            // UUID.fromString throws IllegalArgumentException for a string that is not in UUID
            // form; that exception is not caught here.
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                    ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl,
                            keyRequestPropertiesArray);
                } catch (UnsupportedDrmException e) {
                    // Before SDK 18 DRM is reported as unsupported; otherwise the message depends
                    // on the exception's reason. In both cases no player is created and the method
                    // returns.
                    showToast(Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                            : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                    return;
                }
            }
            // useExtensionRenderers returns false, so this resolves to EXTENSION_RENDERER_MODE_OFF
            // and the preferExtensionDecoders extra has no effect.
            @SimpleExoPlayer.ExtensionRendererMode
            int extensionRendererMode = useExtensionRenderers()
                    ? (preferExtensionDecoders ? SimpleExoPlayer.EXTENSION_RENDERER_MODE_PREFER
                    : SimpleExoPlayer.EXTENSION_RENDERER_MODE_ON)
                    : SimpleExoPlayer.EXTENSION_RENDERER_MODE_OFF;
            // Adaptive selection uses the shared bandwidth meter to switch video quality as
            // throughput changes; trackSelectionHelper reuses the same factory for the manual
            // selection dialog.
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);


            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(),
                    drmSessionManager, extensionRendererMode);
            // The activity and EventLogger both listen to player events; EventLogger also receives
            // audio, video and metadata debug callbacks.
            player.addListener(this);

            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);

            simpleExoPlayerView.setPlayer(player);
            // shouldAutoPlay carries the play/pause state from releasePlayer into the new player.
            player.setPlayWhenReady(shouldAutoPlay);
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();


        }
        if (needNewPlayer || needRetrySource) {
            String action = intent.getAction();
            Uri[] uris;
            String[] extensions;
            log.i("EXOPLAYERACTIVITY initializePlayer ACTION_VIEW: " + ACTION_VIEW + " action: " + action);

            // ACTION_VIEW does not read the intent's data URI; it plays the stream field, and the
            // extension extra, when present, overrides type detection.
            if (ACTION_VIEW.equals(action)) {
                uris = new Uri[]{Uri.parse(stream)};

                extensions = new String[]{intent.getStringExtra(EXTENSION_EXTRA)};
            } else if (ACTION_VIEW_LIST.equals(action)) {
                // ACTION_VIEW_LIST needs URI_LIST_EXTRA set. A missing extension list becomes an
                // array of nulls, so each URI's type is inferred from its path.
                String[] uriStrings = intent.getStringArrayExtra(URI_LIST_EXTRA);
                uris = new Uri[uriStrings.length];
                for (int i = 0; i < uriStrings.length; i++) {
                    uris[i] = Uri.parse(uriStrings[i]);
                }
                extensions = intent.getStringArrayExtra(EXTENSION_LIST_EXTRA);
                if (extensions == null) {
                    extensions = new String[uriStrings.length];
                }
            } else {
                showToast(getString(R.string.unexpected_intent_action, action));
                return;
            }
            log.i("EXOPLAYERACTIVITY initializePlayer uris: " + uris);
            log.i("EXOPLAYERACTIVITY initializePlayer extensions: " + extensions);
            // When read-storage permission has to be requested the method returns without
            // preparing, and a later call has to try again.
            if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                return;
            }
            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                log.i("EXOPLAYERACTIVITY initializePlayer uris[i]: " + i + " " + uris[i]);
                log.i("EXOPLAYERACTIVITY initializePlayer extensions[i]: " + extensions[i]);
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }
            // A single URI plays directly; several are joined into a ConcatenatingMediaSource and
            // played in order.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);
            // A window saved by releasePlayer or an error makes the new source start there;
            // otherwise prepare resets to the default position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            log.i("EXOPLAYERACTIVITY initializePlayer haveResumePosition: " + haveResumePosition);
            if (haveResumePosition) {
                // When the previous stream was not seekable, resumePosition is C.TIME_UNSET, which
                // makes ExoPlayer seek to the window's default position.
                player.seekTo(resumeWindow, resumePosition);
            }
            // resetPosition is false after a seek so the seek is kept; resetState is false, so the
            // source is replaced without resetting other player state.
            player.prepare(mediaSource, !haveResumePosition, false);
            // Clearing the flag hides the retry button when updateButtonVisibilities runs next.
            needRetrySource = false;
            updateButtonVisibilities();
            log.i("EXOPLAYERACTIVITY initializePlayer end ");

        }
        log.i("EXOPLAYERACTIVITY initializePlayer getTime2: " + Calendar.getInstance().getTime().getTime());
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        log.i("EXOPLAYERACTIVITY buildMediaSource");
        log.i("EXOPLAYERACTIVITY buildMediaSource uri:"+uri+" overrideExtension:"+overrideExtension+"end");

        // An override extension gets a leading "." so inferContentType treats it as a file name:
        // "m3u8" becomes ".m3u8" and maps to HLS. With no override the URI's path decides the
        // type.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        log.i("EXOPLAYERACTIVITY buildMediaSource type: " + type);
        MediaSource source;
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load their manifests through a factory without the
                // bandwidth meter, so only chunk downloads feed the estimate.
                source = new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                break;
            case C.TYPE_SS:
                source = new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
                break;
            case C.TYPE_HLS:
                source = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);

                break;
            case C.TYPE_OTHER:
                source = new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
                break;
            // Any type outside these four cases throws IllegalStateException, which
            // initializePlayer does not catch.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return source;
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        log.i("EXOPLAYERACTIVITY buildDrmSessionManager");
        // Below SDK 18 no session manager is built and the player is created without DRM.
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Entries are read as key/value pairs. For a 5-element array i takes 0 and 2, setting
            // properties from entries 0/1 and 2/3; entry 4 has no partner and is ignored.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null,
                mainHandler, eventLogger);
    }

    private void releasePlayer() {
        log.i("EXOPLAYERACTIVITY releasePlayer getTime1: " + Calendar.getInstance().getTime().getTime());
        // The subtitle view is hidden on every release; updateButtonVisibilities shows it again
        // when a text renderer offers a choice.
        simpleExoPlayerView.getSubtitleView().setVisibility(View.GONE);
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            // Play state and position are saved before release so initializePlayer can restore
            // both on the new player.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            // Nulling player makes the next initializePlayer build a new instance; the track
            // selector, helper and logger belong to the old player and are dropped with it.
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
        log.i("EXOPLAYERACTIVITY releasePlayer getTime2: " + Calendar.getInstance().getTime().getTime());
    }

    private void updateResumePosition() {
        log.i("EXOPLAYERACTIVITY updateResumePosition");
        // Reads from player, so callers must only call it while player is non-null: releasePlayer
        // does so before releasing, and the callbacks run while the player exists.
        resumeWindow = player.getCurrentWindowIndex();
        // Non-seekable windows such as live streams store C.TIME_UNSET, and a negative position is
        // clamped to 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
        log.i("EXOPLAYERACTIVITY updateResumePosition resumePosition: " + resumePosition);
    }

    private void clearResumePosition() {
        log.i("EXOPLAYERACTIVITY clearResumePosition");
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        log.i("EXOPLAYERACTIVITY buildDataSourceFactory");
        log.i("EXOPLAYERACTIVITY buildDataSourceFactory useBandwidthMeter: " + useBandwidthMeter);
        // The outer DefaultDataSourceFactory wraps an inner factory that itself ends in the HTTP
        // factory; the wrappers add handling for file, asset and content URIs.
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? BANDWIDTH_METER : null,
                buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null));
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        log.i("EXOPLAYERACTIVITY buildDataSourceFactory");
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        log.i("EXOPLAYERACTIVITY buildHttpDataSourceFactory");
        log.i("EXOPLAYERACTIVITY buildHttpDataSourceFactory bandwidthMeter: " + bandwidthMeter);
        // Both buildHttpDataSourceFactory overloads end here; a null meter means the HTTP source
        // reports no transfer to a bandwidth meter.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        log.i("EXOPLAYERACTIVITY buildHttpDataSourceFactory");
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // ExoPlayer.EventListener implementation

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log.i("EXOPLAYERACTIVITY onLoadingChanged");
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        log.i("EXOPLAYERACTIVITY onPlayerStateChanged playbackState: " + playbackState + " playWhenReady: " + playWhenReady);


        // At the end of the media the track and retry row is shown.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            showControls();
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
        log.i("EXOPLAYERACTIVITY onPositionDiscontinuity");
        if (needRetrySource) {
            // A seek in the error state: keep the resume position so that a retry resumes from there.
            updateResumePosition();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        log.i("EXOPLAYERACTIVITY onTimelineChanged");
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Only renderer errors caused by decoder setup get a specific message. Other renderer
        // errors leave errorString null and show no toast, while every non-renderer error shows
        // the generic playback failure text.
        String errorString = null;
        log.i("EXOPLAYERACTIVITY onPlayerError: " + e.type);

        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            log.i("EXOPLAYERACTIVITY onPlayerError TYPE_RENDERER: ");
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder was found for the format, and a non-null
                // name means one was found but failed to start.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder);
                    } else {
                        errorString = getString(R.string.error_no_decoder);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder);
                }
            }
        } else {
            errorString = getString(R.string.videoplaybackfail);
        }

        if (errorString != null) {
            showToast(errorString);
        }
        // Marks the source so the next initializePlayer prepares it again, and makes the retry
        // button visible.
        needRetrySource = true;
        // Falling behind the live window restarts playback at once from the live default position;
        // any other error keeps the position and waits for the retry button.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            updateResumePosition();
            updateButtonVisibilities();
            showControls();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        log.i("EXOPLAYERACTIVITY onTracksChanged");
        updateButtonVisibilities();
        // Warns when the video or audio renderer cannot play any of the offered tracks; a null
        // mapping (no tracks selected yet) skips the checks.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            log.i("EXOPLAYERACTIVITY onTracksChanged mappedTrackInfo is not null " + mappedTrackInfo.getUnassociatedTrackGroups() + "");
            log.i("EXOPLAYERACTIVITY onTracksChanged TRACK_TYPE_AUDIO " + mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) + "TRACK_TYPE_VIDEO: " + mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) + "TRACK_TYPE_TEXT: " + mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_TEXT));

            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast(R.string.error_unsupported_video);
            }
            // Audio also shows the warning when its renderer support value equals 2.
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS
                    || mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == 2) {
                showToast(R.string.error_unsupported_audio);
            }
        }
    }

    // User controls

    private void updateButtonVisibilities() {
        log.i("EXOPLAYERACTIVITY updateButtonVisibilities");
        // The row is rebuilt on each call: first the retry button, then one button per renderer
        // that has a choice, each inserted before the retry button so retry stays last.
        debugRootView.removeAllViews();

        retryButton.setVisibility(needRetrySource ? View.VISIBLE : View.GONE);
        debugRootView.addView(retryButton);

        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }


        // mappedTrackInfo.length is the renderer count, so i is a renderer index.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);

            // A button appears only when there is something to choose: at least one group, and not
            // a single group holding a single track. One group with three bitrates gets a button;
            // one group with one track does not.
            if (trackGroups.length != 0 && (trackGroups.length != 1 || trackGroups.get(0).length != 1)) {
                LayoutInflater inflater = LayoutInflater.from(this);

                View button_layout = inflater.inflate(R.layout.exoplayer_button_layout, null, false);
                final Button button_icon = (Button) button_layout.findViewById(R.id.exo_icon_btn);
                final TextView button = (TextView) button_layout.findViewById(R.id.exo_button_text);
                final LinearLayout button_focus = (LinearLayout) button_layout.findViewById(R.id.button_focus);

                // AppID "2" shows only the icon button; the text label and the focus frame are
                // hidden.
                if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2"))
                {
                    button_focus.setVisibility(View.GONE);
                    button.setTextSize(getResources().getDimension(R.dimen.osd_exoplayer_button_text));
                    button.setVisibility(View.GONE);
                }
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        button_icon.setBackground(getResources().getDrawable(R.drawable.exoplayer_audio_button));
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        button_icon.setBackground(getResources().getDrawable(R.drawable.exoplayer_video_button));
                        break;
                    case C.TRACK_TYPE_TEXT:
                        simpleExoPlayerView.getSubtitleView().setVisibility(View.VISIBLE);
                        label = R.string.text;
                        button_icon.setBackground(getResources().getDrawable(R.drawable.exoplayer_text_button));

                        break;
                    // Renderers of any other type get no button, and the inflated layout is
                    // dropped without being added.
                    default:
                        continue;
                }

                button.setText(label);
                button_icon.setText(label);
                // The renderer index travels in the tag, so each click opens the dialog for its
                // own renderer.
                button_icon.setTag(i);
                debugRootView.addView(button_layout, debugRootView.getChildCount() - 1);
                // The icon, the whole layout and the label open the same selection dialog, reading
                // the current mapped track info at click time; the null check covers a click after
                // tracks were cleared.
                button_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            trackSelectionHelper.showSelectionDialog(this_activity, button.getText(),
                                    trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                        }
                    }
                });

                button_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            trackSelectionHelper.showSelectionDialog(this_activity, button.getText(),
                                    trackSelector.getCurrentMappedTrackInfo(), (Integer) button_icon.getTag());
                        }
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            trackSelectionHelper.showSelectionDialog(this_activity, button.getText(),
                                    trackSelector.getCurrentMappedTrackInfo(), (Integer) button_icon.getTag());
                        }
                    }
                });
                button_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {

                        log.i("EXOPLAYERACTIVITY updateButtonVisibilities focused: " + b);
                        // The focus highlight applies only to AppIDs "1" and "4"; when focus
                        // leaves, the frame goes back to a nearly transparent color.
                        if (b) {
                            if (com.mivivo.buddy.webtv.util.Util.AppID.equals("1") || com.mivivo.buddy.webtv.util.Util.AppID.equals("4")) {
                                button_focus.setBackgroundColor(getResources().getColor(R.color.blue_purple));
                            }

                        } else {
                            if (com.mivivo.buddy.webtv.util.Util.AppID.equals("1") || com.mivivo.buddy.webtv.util.Util.AppID.equals("4")) {
                                button_focus.setBackgroundColor(Color.argb(1, 0, 0, 0));

                            }


                        }

                    }
                });

            }


        }
    }

    private void showControls() {
        log.i("EXOPLAYERACTIVITY showControls");

        debugRootView.setVisibility(View.VISIBLE);
    }

    private void showToast(int messageId) {
        log.i("EXOPLAYERACTIVITY showToast");
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        log.i("EXOPLAYERACTIVITY showToast");
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        log.i("EXOPLAYERACTIVITY isBehindLiveWindow: " + e.type);
        // Only source errors can be behind-live-window errors; the loop then walks the whole cause
        // chain looking for BehindLiveWindowException.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    public boolean useExtensionRenderers() {
        log.i("EXOPLAYERACTIVITY useExtensionRenderers");
        // Compares two unequal literals, so it returns false and initializePlayer builds the
        // player with extension renderers off.
        return "".equals("withExtensions");
    }

    private void initializeStateVariables() {
        log.i("EXOPLAYERACTIVITY initializeStateVariables");
        // Runs inside initializeActivity.doInBackground; it resets the category filters so the
        // first channel list covers all categories.
        this_activity = this;
        is_adult_content = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_CHANNEL, true);
        current_category_id = 0;
        side_bar_category_id = 0;

        log.i("EXOPLAYERACTIVITY initializeStateVariables this.getClass(): " + this.getClass());
        // This controller is the one used for prirono playback and shut down in onDestroy and
        // onBackPressed.
        prirono_controller = new PrironoController(this);
        prirono_controller.initPrironoSystem();
    }

    private void findAllViews() {
        // Views of the grid channel menu and the number switcher; they are looked up in
        // initializeActivity before setEventListeners uses them.
        channels_gridview = (TwoWayGridView) findViewById(R.id.channels_gridview);
        wide_channels_gridview = (GridView) findViewById(R.id.wide_channels_gridview);
        side_bar = (ListView) findViewById(R.id.side_bar);
        grid_view_menu_layout = (LinearLayout) findViewById(R.id.grid_view_menu_layout);
        switcher_layout = (LinearLayout) findViewById(R.id.switcher_layout);

        date_ = (TextView) findViewById(R.id.date_);
        switcher = (TextView) findViewById(R.id.switcher);
        logo_menu = (ImageView) findViewById(R.id.channelMenu_logo);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key is routed by openedView and by which overlay is visible; branch order matters
        // because the first match wins. handled stays true unless a branch passes the key to the
        // superclass or Back meets an unknown openedView.
        boolean handled = true;
        View current_focus = getCurrentFocus();
        log.i("EXOPLAYERACTIVITY onKeyDown event: " + event);
        log.i("EXOPLAYERACTIVITY onKeyDown current_focus: " + current_focus);
        log.i("EXOPLAYERACTIVITY onKeyDown openedView: " + openedView);

        if (getCurrentFocus() != null) {
            log.i("EXOPLAYERACTIVITY onKeyDown getCurrentFocus getParent: " + getCurrentFocus().getParent());
            log.i("EXOPLAYERACTIVITY onKeyDown getCurrentFocus getParentForAccessibility: " + getCurrentFocus().getParentForAccessibility());
        }

        // Back closes one overlay at a time in this order: OSD, grid menu, carousel, catch-up OSD,
        // genre list; with nothing open it closes the player.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            log.i("EXOPLAYERACTIVITY onKeyDown KEYCODE_BACK openedView: " + openedView);
            if (utility.stringCompareIgnoreCase(openedView, "OSD")) {
                toggleOSD(false);
                refreshGenreListLayout();
            } else if (utility.stringCompareIgnoreCase(openedView, "channelMenu")) {
                toggleChannelMenu();
            } else if (utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                toggleTwoWayChannelListMenu(false);
            } else if (utility.stringCompareIgnoreCase(openedView, "CatchUp") || catch_up_osd.getVisibility() == View.VISIBLE) {
                com.mivivo.buddy.webtv.util.Util.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                openedView = "none";

            } else if ((genresList != null && genresList.getVisibility() == View.VISIBLE) || utility.stringCompareIgnoreCase(openedView, "GenresList")) {
                genresList.setVisibility(View.GONE);
                genre.setAlpha((float) 0.25);
                if (ChannelGallery.getVisibility() == View.VISIBLE || new_channel_carousel.getVisibility() == View.VISIBLE) {
                    openedView = "channelCarousel";

                } else {
                    openedView = "none";
                }

                genresList.setSelection(side_bar_position);
            } else if (utility.stringCompareIgnoreCase(openedView, "none")) {
                // onStop is called directly so the player is released and EventBus unregistered
                // before finish.
                onStop();
                finish();
            } else {
                handled = false;

            }
        } else if (exoplayer_osd.getVisibility() == View.VISIBLE && exoplayer_osd.osd_buttons.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // While the OSD button row is visible, left/right move between its buttons and restart
            // the 5 s hide timer; the key still goes to the superclass for focus movement.
            mainHandler.removeCallbacks(Dismiss_OSD_display);
            mainHandler.postDelayed(Dismiss_OSD_display, 5000);
            handled = super.onKeyDown(keyCode, event);

        } else if (osdCatchp && catch_up_osd.getVisibility() == View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // In catch-up mode the navigation and Enter keys go to the catch-up OSD and restart
            // its 12 s hide timer.
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
            handled = super.onKeyDown(keyCode, event);
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && !osdCatchp) {

            // Enter/center opens the OSD with its buttons, or refreshes it when already open, only
            // while no carousel, menu or catch-up overlay owns input.
            if (utility.stringCompareIgnoreCase(openedView, "none") || utility.stringCompareIgnoreCase(openedView, "osd") || utility.stringCompareIgnoreCase(openedView, "GenresList")) {
                toggleOSD(true);
            }
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && osdCatchp) {
            // In catch-up mode Enter shows the catch-up OSD instead and moves focus into it.
            if (catch_up_osd.getVisibility() != View.VISIBLE) {

                com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                catch_up_osd.requestFocus();
                catch_up_osd.requestFocusFromTouch();

            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && !utility.stringCompareIgnoreCase(openedView, "channelMenu")) {

            // Up plays the next channel in the current category; at the end of the list the
            // current channel is requested, and PlayChannel ignores that unless a PIN zone is
            // open. An open carousel stays open.
            if (!utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                openedView = "none";
            }
            TVChannelObject next_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);
            if (next_channel == null) {
                next_channel = getCurrentPlayingChannel();
            }
            new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false));
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down mirrors Up with the previous channel, but when the grid menu is open the key is
            // neither handled nor passed on.
            if (!utility.stringCompareIgnoreCase(openedView, "channelMenu")) {
                if (!utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                    openedView = "none";
                }
                log.i("EXOPLAYERACTIVITY onKeyDown KEYCODE_DPAD_DOWN");

                TVChannelObject prev_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
                if (prev_channel == null) {
                    prev_channel = getCurrentPlayingChannel();
                }
                new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", false));
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu first hides the OSD, carousel and catch-up OSD so only the channel menu
            // remains.
            exoplayer_osd.setVisibility(View.GONE);
            toggleTwoWayChannelListMenu(false);
            catch_up_osd.setVisibility(View.GONE);
            toggleChannelMenu();
        } else if (keyCode == KeyEvent.KEYCODE_F12) {
            // F12 opens the EPG screen for the current category.
            displayEpg(exoplayer_osd);
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && current_focus == rootView && grid_view_menu_layout.getVisibility() != View.VISIBLE) {
            // Left/right open the carousel only when the root view has focus and the grid menu is
            // hidden, leaving navigation inside overlays alone.
            if (utility.stringCompareIgnoreCase(openedView, "osd")) {
                toggleOSD(false);
            }
            toggleTwoWayChannelListMenu(true);
        } else if ((keyCode == KeyEvent.KEYCODE_0) || (keyCode == KeyEvent.KEYCODE_1) || (keyCode == KeyEvent.KEYCODE_2) || (keyCode == KeyEvent.KEYCODE_3) || (keyCode == KeyEvent.KEYCODE_4) || (keyCode == KeyEvent.KEYCODE_5) || (keyCode == KeyEvent.KEYCODE_6) || (keyCode == KeyEvent.KEYCODE_7) || (keyCode == KeyEvent.KEYCODE_8) || (keyCode == KeyEvent.KEYCODE_9)) {

            // Digits first close whichever overlay is open, then build a channel number in the
            // switcher.
            if (utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                toggleTwoWayChannelListMenu(false);

            } else if (utility.stringCompareIgnoreCase(openedView, "osd")) {
                toggleOSD(false);
            } else if (utility.stringCompareIgnoreCase(openedView, "channelMenu")) {
                toggleChannelMenu();
            }

            if (switcher_layout.getVisibility() != View.VISIBLE) {
                switcher_layout.setVisibility(View.VISIBLE);
            }

            // KEYCODE_0 is 7 and the digit codes follow in order, so keyCode - 7 is the digit:
            // KEYCODE_5 (12) gives 5. Once four digits are shown the next digit starts a new
            // number, so "1234" followed by 3 becomes "3".
            if (switcher.getText().toString().length() >= 4) {
                switcher.setText(String.valueOf(keyCode - 7));
            } else {
                switcher.setText(switcher.getText().toString() + String.valueOf(keyCode - 7));
            }

            // Restarts the 2.5 s timer, so the switch happens only after typing pauses.
            switchChannelWithNumberControl();


        } else {
            handled = super.onKeyDown(keyCode, event);

        }


        return handled;
    }

    /**
     * Static accessors so other screens can read the playing channel. Current is set before the
     * PIN check, so it can name a channel whose PIN has not been entered yet.
     */
    public static TVChannelObject getCurrentPlayingChannel() {
        return current_playing_channel;
    }

    public static void setCurrentPlayingChannel(TVChannelObject current_playing_channel1) {
        current_playing_channel = current_playing_channel1;
    }

    public static TVChannelObject getPreviousPlayingChannel() {
        return previous_playing_channel;
    }

    public void setPreviousPlayingChannel(TVChannelObject previous_playing_channel1) {
        previous_playing_channel = previous_playing_channel1;
    }


    public void playChannel(TVChannelObject channel) {
        log.i("EXOPLAYERACTIVITY playChannel getTime1: " + Calendar.getInstance().getTime().getTime());

        log.i("EXOPLAYERACTIVITY playChannel openedView: " + openedView);
        // Releasing first saves the old player's resume window and play state; initializePlayer
        // below then builds a new player.
        releasePlayer();

        log.i("EXOPLAYERACTIVITY playChannel stream: " + stream);
        // stream already holds the URL to play: the live URL PlayChannel built (token, auth) or, in
        // catch-up mode, the catch-up URL. catchUp is consumed so the next call is live again.
        if(!catchUp && (utility.stringCompareIgnoreCase(openedView, "none") || utility.stringCompareIgnoreCase(openedView, "osd")))
            toggleOSD(false);
        if (catchUp) {
            catchUp = false;
        }

        // SendLog gets the stored previous name before that preference is overwritten with the new
        // title, so each log pairs the old and the new channel.
        new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel.title).execute(0);
        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel.title);
        // Keeps both carousel variants' selection on the channel that is about to play.
        ChannelGalleryAdapter.setChannelPosition(channel);
        ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
        new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());

        log.i("EXOPLAYERACTIVITY playChannel BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME: " + Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""));
        log.i("EXOPLAYERACTIVITY playChannel BraradexCacheKey.LAST_CHANNEL_VIEWED: " + Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0"));
        log.i("EXOPLAYERACTIVITY playChannel BraradexCacheKey.LAST_CHANNEL_POSITION: " + Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0));
        log.i("EXOPLAYERACTIVITY playChannel stream: " + stream);
        initializePlayer();
        log.i("EXOPLAYERACTIVITY playChannel getTime2: " + Calendar.getInstance().getTime().getTime());

    }

    public void playChannel(TVChannelObject channel,String octourl) {
        log.i("EXOPLAYERACTIVITY playChannel prirono");
        log.i("EXOPLAYERACTIVITY playChannel prirono openedView: " + openedView);

        // Variant that takes the URL as an argument. When a catch-up URL is pending, stream keeps
        // that URL and only the flag is consumed.
        if (!catchUp) {
            stream = octourl;
        } else {
            catchUp = false;
        }

        new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel.title).execute(0);
        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, channel.title);
        ChannelGalleryAdapter.setChannelPosition(channel);
        ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
        new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());
        initializePlayer();
    }

    public void displayInfo(View view) {
        // Fades out the OSD and opens InfoActivity; REORDER_TO_FRONT brings an existing instance
        // forward instead of stacking a new one.
        com.mivivo.buddy.webtv.util.Util.setViewGoneWithAnimation(exoplayer_osd, standart_fade_out_animation);
        Intent intent = new Intent();
        intent.setClass(this, InfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void checkAsFavorite(View view) {
        log.i("EXOPLAYERACTIVITY checkAsFavorite");

        exoplayer_osd.checkAsFavorite();
        mainHandler.removeCallbacks(Dismiss_OSD_display);
        mainHandler.postDelayed(Dismiss_OSD_display, 5000);
    }

    public void displayEpg(View view) {
        com.mivivo.buddy.webtv.util.Util.setViewGoneWithAnimation(exoplayer_osd, standart_fade_out_animation);
        // AppID "2" opens the mobile EPG brought to front, and other ids open EpgActivity without
        // history. Both receive current_category_id, and the chosen channel returns through
        // onResume.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
            Intent intent = new Intent();
            intent.setClass(this, EpgMobileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(com.mivivo.buddy.webtv.util.Util.CURRENT_CATEGORY_ID, current_category_id);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, EpgActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra(com.mivivo.buddy.webtv.util.Util.CURRENT_CATEGORY_ID, current_category_id);
            startActivity(intent);
        }

    }


    /**
     * Wires the grid channel menu, with the category side bar and the channel grid. It ends by
     * setting a fresh category adapter and selecting row 0, so each call resets side_bar_position
     * to 0.
     */
    private void setEventListeners() {
        wide_channels_gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    log.i("Wide channels" + wide_channels_gridview.getSelectedItemPosition());
                    if (wide_channels_gridview.getSelectedItemPosition() != 0 && wide_channels_gridview.getVisibility() != View.VISIBLE) {
                        if (side_bar_position > 0) {
                            side_bar.setSelection(side_bar_position);
                            if (side_bar.getChildAt(side_bar_position) != null) {
                                side_bar.getChildAt(side_bar_position).setSelected(true);
                            }
                        } else {
                            side_bar.setSelection(0);
                            side_bar.getChildAt(0).setSelected(true);
                        }

                    }
                }
            }
        });
        wide_channels_gridview.setOnKeyListener(new View.OnKeyListener() {
            // Counts left/right key-ups in the first column: the first Left there only raises cnt
            // to 1, the second moves focus to the side bar. The column is position % columns, so
            // position 8 in a 4-column grid is column 0. Any other key-up resets the count, and
            // the key is never consumed.
            int cnt = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                int x = wide_channels_gridview.getSelectedItemPosition();
                int i = x % wide_channels_gridview.getNumColumns();
                if (i == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && cnt == 1) {
                    side_bar.requestFocus();
                    wide_channels_gridview.clearFocus();
                    if (side_bar_position > 0) {
                        side_bar.setSelection(side_bar_position);
                        if (side_bar.getChildAt(side_bar_position) != null) {
                            side_bar.getChildAt(side_bar_position).setSelected(true);
                        }
                    } else {
                        side_bar.setSelection(0);
                        side_bar.getChildAt(0).setSelected(true);
                    }
                    cnt = 0;
                } else if (i == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction() == KeyEvent.ACTION_UP) {
                    cnt++;

                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    cnt = 0;

                }


                return false;
            }
        });


        // Choosing a grid channel adopts the side bar's category for navigation and rebuilds the
        // carousel. The channel plays when it differs from the current one, then the carousel
        // selection is synced and the menu closes.
        wide_channels_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

                log.i("Category Id -" + side_bar_category_id);

                current_category_id = side_bar_category_id;
                setupCarousel();
                if (utility.stringCompareIgnoreCase(openedView, "channelMenu")) {
                    openedView = "none";
                }

                TVChannelObject selected_channel = ((TwoWayChannelAdapter) wide_channels_gridview.getAdapter()).getItem(position);
                TVChannelObject current_channel = getCurrentPlayingChannel();
                if (selected_channel != null && current_channel != null && selected_channel.id != current_channel.id) {

                    new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "MENU", true));

                }
                ChannelGalleryAdapter.setChannelPosition(getCurrentPlayingChannel());
                ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
                new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());
                grid_view_menu_layout.setVisibility(View.GONE);

            }
        });
        // A separate adapter instance from the genre list's; its rows map to category ids the same
        // way, with row 0 as all channels.
        final CategoryAdapter category_adapter = new CategoryAdapter(this, DatabaseQueries.getAllCategoriesObjects());

        side_bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int category_position, long id) {
                log.i("EXOPLAYERACTIVITY setEventListeners side_bar.setOnItemClickListener");
                v.requestFocus();
                v.requestFocusFromTouch();
                // Row 0 or less loads all channels (id 0); otherwise the category id at that row.
                if (category_position <= 0) {
                    refreshMenuChannels(0);
                    side_bar_category_id = 0;

                } else {
                    refreshMenuChannels(category_adapter.getItem(category_position).id);
                    side_bar_category_id = category_adapter.getItem(category_position).id;
                }
                side_bar_position = category_position;
            }
        });
        // Enter loads the selected category's channels and Right moves focus into the grid, and
        // both consume the key. Down only clears grid focus and lets the list handle the key.
        side_bar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = false;

                log.i("EXOPLAYERACTIVITY setEventListeners side_bar.setOnKeyListener");
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {



                    ListView categories_listview = (ListView) v;
                    int position = categories_listview.getSelectedItemPosition();
                    side_bar_position = position;

                    if (position <= 0) {
                        refreshMenuChannels(0);
                        side_bar_category_id = 0;

                    } else {
                        refreshMenuChannels(category_adapter.getItem(position).id);
                        side_bar_category_id = category_adapter.getItem(position).id;
                    }


                    returnValue = true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    wide_channels_gridview.requestFocus();


                    returnValue = true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    wide_channels_gridview.clearFocus();
                }
                return returnValue;
            }
        });

        // The adapter is set after the listeners, and row 0 is selected.
        side_bar.setAdapter(category_adapter);
        side_bar.setSelection(0);
        side_bar_position = 0;


    }

    private void refreshMenuChannels(int category_id) {
        log.i("EXOPLAYERACTIVITY refreshMenuChannels category_id: " + category_id);
        // Category 0 loads all channels; the result replaces the wide grid's adapter and its first
        // item is selected.
        channel_list = category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(category_id, is_adult_content);
        TwoWayChannelAdapter wide_channel_adapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, channel_list, channels_gridview);

        if (wide_channel_adapter != null) {
            wide_channels_gridview.setAdapter(wide_channel_adapter);
            wide_channels_gridview.setSelection(0);
        }
    }

    private void initalizeAdapters() {
        log.i("EXOPLAYERACTIVITY initalizeAdapters show_new_carousel: " + show_new_carousel);

        // The new carousel uses the channels list loaded by initializeActivity. The older path
        // fills both grids with all channels, unfiltered by category.
        if (show_new_carousel) {
            channel_carousel_adapter = new ChannelCarouselAdapter1(this, channels);
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        } else {
            TwoWayChannelAdapter two_way_channel_adapter = new TwoWayChannelAdapter(this, R.layout.channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            TwoWayChannelAdapter wide_channel_adapter = new TwoWayChannelAdapter(this, R.layout.menu_channel_item, DatabaseQueries.getAllObjectChannels(is_adult_content), channels_gridview);
            channels_gridview.setAdapter(two_way_channel_adapter);
            wide_channels_gridview.setAdapter(wide_channel_adapter);
        }
    }

    private void toggleChannelMenu() {
        log.i("EXOPLAYERACTIVITY toggleChannelMenu current_category_id: " + current_category_id);
        // Below SDK 20 the in-activity grid is toggled; the pending ToggleChannelMenu is removed
        // first so repeated presses don't queue it twice. Otherwise LiveTvChannelMenuActivity
        // opens, and its pick returns through onResume.
        if (!show_new_channel_menu) {
            refreshMenuChannels(current_category_id);
            mainHandler.removeCallbacks(ToggleChannelMenu);
            mainHandler.post(ToggleChannelMenu);
        } else {
            Intent intent = new Intent(this, LiveTvChannelMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }

    }

    private void loadAnimations() {
        log.i("EXOPLAYERACTIVITY loadAnimations");
        standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);
        standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
        slide_left_right_animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_right);
        slide_right_left_animation = AnimationUtils.loadAnimation(this, R.anim.slide_right_left);
    }

    private void refreshGenreListLayout() {
        log.i("EXOPLAYERACTIVITY refreshGenreListLayout ChannelGallery.getVisibility: " + ChannelGallery.getVisibility());
        log.i("EXOPLAYERACTIVITY refreshGenreListLayout ChannelGallery.getLayoutParams().height: " + ChannelGallery.getLayoutParams().height);
        log.i("EXOPLAYERACTIVITY refreshGenreListLayout openedView: "+openedView);
        // Only AppID "2" has a genre list. It is 220 dp wide, and its height is the screen height
        // minus whichever of the Gallery, the OSD or the new carousel is visible, checked in that
        // order. A 1080 px screen with a 300 px Gallery gives 780 px. With none visible the list
        // fills its parent.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
            if (ChannelGallery.getVisibility() == View.VISIBLE) {
                    genresList.setLayoutParams(new LinearLayout.LayoutParams(com.mivivo.buddy.webtv.util.Util.convertDPI(this,220) , (metrics.heightPixels - ChannelGallery.getLayoutParams().height)));
                } else if (exoplayer_osd.getVisibility() == View.VISIBLE) {
                    genresList.setLayoutParams(new LinearLayout.LayoutParams(com.mivivo.buddy.webtv.util.Util.convertDPI(this,220) , (metrics.heightPixels - exoplayer_osd.getHeight())));
                }else if(new_channel_carousel.getVisibility() == View.VISIBLE){
                    genresList.setLayoutParams(new LinearLayout.LayoutParams(com.mivivo.buddy.webtv.util.Util.convertDPI(this,220) , metrics.heightPixels - (int) (getResources().getDimension(R.dimen.channel_carousel_height) * 1.2)));
                }
                else {
                    genresList.setLayoutParams(new LinearLayout.LayoutParams(com.mivivo.buddy.webtv.util.Util.convertDPI(this,220), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            log.i("EXOPLAYERACTIVITY refreshGenreListLayout genresList.getLayoutParams().height: "+genresList.getLayoutParams().height);
        }
    }

    private void showPasswordPromptDialog() {
        // The carousel closes before PasswordPromptDialog opens; the dialog's buttons come back
        // through onViewClickedPassword.
        toggleTwoWayChannelListMenu(false);
        FragmentManager fm = getSupportFragmentManager();
        passwordPromptDialog = PasswordPromptDialog.newInstance("Some Title");
        passwordPromptDialog.show(fm, "fragment_edit_name");
    }

    // The click listener to inform the activity
    @Override
    public void onViewClickedPassword(View view) {
        log.i("EXOPLAYERACTIVITY onViewClickedPassword view: " + view);

        // Next and previous step from LAST_CHANNEL_VIEWED, which PlayChannel already set to the
        // protected channel. Enter loads the stored PIN and opens PasswordActivity. A null view
        // closes the player.
        if (view == passwordPromptDialog.nxt_channel) {
            TVChannelObject next_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, true, is_adult_content);
            if (next_channel == null) {
                next_channel = getCurrentPlayingChannel();
            }
            new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "password_prompt_next_channel", true));
        } else if (view == passwordPromptDialog.prev_channel) {
            TVChannelObject prev_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);
            if (prev_channel == null) {
                prev_channel = getCurrentPlayingChannel();
            }
           new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "password_prompt_prev_channel", true));
        } else if (view == passwordPromptDialog.enter_button) {

            Thread.currentThread().setName("Live");
            new CheckPassword().execute("");

        } else if (view == null) {
            log.i("EXOPLAYERACTIVITY onViewClickedPassword view is null ");
            onStop();
            finish();
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touch events that no view consumed go to the gesture detector, which calls the methods
        // below.
        return gDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        log.i("EXOPLAYERACTIVITY GestureDetector onDown motionEvent: " + motionEvent);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        log.i("EXOPLAYERACTIVITY GestureDetector onShowPress motionEvent: " + motionEvent);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        log.i("EXOPLAYERACTIVITY GestureDetector onSingleTapUp motionEvent: " + motionEvent);

        // A tap opens the OSD only when no carousel, menu or catch-up overlay owns input. In
        // catch-up mode it shows the catch-up OSD with its 12 s timer instead.
        if (utility.stringCompareIgnoreCase(openedView, "none") || utility.stringCompareIgnoreCase(openedView, "osd") || utility.stringCompareIgnoreCase(openedView, "GenresList")) {
            if (osdCatchp) {
                if (catch_up_osd.getVisibility() != View.VISIBLE) {
                    com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
                    catch_up_osd.requestFocus();
                    catch_up_osd.requestFocusFromTouch();
                    handler3.removeCallbacks(Dismiss_OSD_CatchUp);
                    handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
                }
            } else {
                toggleOSD(true);
                refreshGenreListLayout();
            }

        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        log.i("EXOPLAYERACTIVITY GestureDetector onScroll motionEvent: " + motionEvent);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        log.i("EXOPLAYERACTIVITY GestureDetector onLongPress motionEvent: " + motionEvent);
        // A long press hides the OSD and opens the carousel unless the catch-up OSD is showing.
        if (utility.stringCompareIgnoreCase(openedView, "osd")) {
            toggleOSD(false);
            refreshGenreListLayout();
        }
        if (catch_up_osd.getVisibility() == View.GONE)
            toggleTwoWayChannelListMenu(true);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        log.i("EXOPLAYERACTIVITY GestureDetector onFling motionEvent: " + e1);
        try {
            // A fling switches channel when its horizontal distance exceeds a fifth of the screen
            // width: on a 1080 px screen 1080/dx < 5 needs dx > 216 px. Right-to-left plays the
            // next channel (dir 1), left-to-right the previous (dir 0). Exceptions are swallowed
            // and false is returned either way.
            if (e2.getX() < e1.getX() && widthPixelScreen/(e1.getX()-e2.getX())<5) {
                new SwitchChannelWithSwipe(1).execute(0);


            } else if (e2.getX() > e1.getX() && widthPixelScreen/(e2.getX()-e1.getX())<5) {
                new SwitchChannelWithSwipe(0).execute(0);

            }
        } catch (Exception e) {
            // nothing
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        log.i("EXOPLAYERACTIVITY onBackPressed");

        shutdownPrirono();
        super.onBackPressed();
    }
    private void shutdownPrirono () {
        // Closes the prirono stream player, then terminates OctoStatic and finishes the activity
        // in its completion callback.
        prirono_controller.closeStreamPlayer();
        OctoStatic.terminate(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void setupCarouselListeners() {
        // Only the Gallery carousel gets listeners here; nothing is bound for the
        // HorizontalGridView variant in this method.
        if (!show_new_carousel) {
            // Clicking a Gallery item hides the Gallery and plays that channel if it differs from
            // the current one, releasing the carousel's hold on openedView.
            ChannelGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    log.i("EXOPLAYERACTIVITY setupCarouselListeners setOnItemClickListener");

                    if (ChannelGallery.getVisibility() == View.VISIBLE) {
                        ChannelGallery.setVisibility(View.GONE);
                    }
                    TVChannelObject selected_channel = ((LiveTvGalleryImageAdapter) ChannelGallery.getAdapter()).getItem(position);
                    TVChannelObject current_channel = getCurrentPlayingChannel();
                    if (selected_channel != null && current_channel != null && selected_channel.id != current_channel.id) {
                        if(utility.stringCompareIgnoreCase(openedView,"channelCarousel"))
                            openedView = "none";
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", true));

                    }


                }
            });

            // Each selection change enlarges the selected item through setupCarouselAnimation.
            ChannelGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private int pos = Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0);

                @SuppressLint("ResourceAsColor")
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                    log.i("EXOPLAYERACTIVITY setupCarouselListeners setOnItemSelectedListener");

                    setupCarouselAnimation(parent, v, position, id, "onItemSelect");

                }

                public void onNothingSelected(AdapterView<?> parent) {
                    //do nothing
                }

            });
        }
    }

    /**
     * Enlarges the selected Gallery item and shrinks the previously selected one, remembered in
     * last_view and last_channel_icon. The try blocks cover the first call, when those are still
     * null.
     */
    public void setupCarouselAnimation(AdapterView<?> parent, View v, int position, long id, String method) {
        int playing_channel_position = ChannelGalleryAdapter.getPlayingChannelPosition();
        int gallery_position = ChannelGallery.getSelectedItemPosition();
        int LayoutWidth = v.getWidth();
        int LayoutHeight = v.getHeight();
        final Button channel_icon = (Button) v.findViewById(R.id.channel_icon);
        final JosefinSansTextRegular channel_name = (JosefinSansTextRegular) v.findViewById(R.id.channel_name);
        int width = channel_icon.getLayoutParams().width;
        int height = channel_icon.getLayoutParams().height;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        widthPixelScreen = metrics.widthPixels;
        int widthScreen = metrics.widthPixels;

        // AppIDs "1" and "4" use fixed widths: 200 px for the previous item and 280 px for the
        // selected one, with the selected icon scaled to 1.2 times its current size.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("1") || com.mivivo.buddy.webtv.util.Util.AppID.equals("4")) {
            try {

                last_view.setLayoutParams(new Gallery.LayoutParams(200, getResources().getInteger(R.integer.livetv_old_carosuel_row_height)));
                last_channel_icon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            } catch (Exception e) {
                e.printStackTrace();
            }
            v.setLayoutParams(new Gallery.LayoutParams(280, getResources().getInteger(R.integer.livetv_old_carosuel_row_height_focused)));
            channel_icon.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 1.2), (int) (height * 1.2)));

        }

        // AppID "2" returns the previous item to the selected item's current size and grows the
        // new one by 100, 55 or 35 px depending on screen width, so a 1920 px wide screen adds 55.
        // Reselecting the same position does nothing.
        if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2") && lastPos != position) {
            try {

                last_view.setLayoutParams(new Gallery.LayoutParams(LayoutWidth,LayoutHeight));
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (widthScreen >= 2000) {
                v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth + 100, LayoutHeight + 100));

            } else if (widthScreen >= 1400 && widthScreen < 2000) {
                v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth + 55, LayoutHeight + 55));
            } else {
                v.setLayoutParams(new Gallery.LayoutParams(LayoutWidth + 35, LayoutHeight + 35));

            }
        }
        last_view = v;
        lastPos = position;
        last_channel_icon = channel_icon;
        ChannelGallery.requestFocus();
        ChannelGallery.requestFocusFromTouch();
    }

    private void toggleTwoWayChannelListMenu(boolean show) {
        log.i("EXOPLAYERACTIVITY toggleTwoWayChannelListMenu ");
        // Shows or hides whichever carousel the SDK level chose. show=true on a carousel already
        // shown only binds listeners and focuses it. Hiding hands openedView back to "GenresList"
        // if that list is visible, or from "channelCarousel" to "none", and resizes the genre
        // list.
        if (!show_new_carousel) {

            if (ChannelGallery.isShown() && show) {
                setupCarouselListeners();
                ChannelGallery.requestFocus();
            } else if (!show) {
                ChannelGallery.setVisibility(View.GONE);

                if ((genresList != null && genresList.getVisibility() == View.VISIBLE)) {
                    openedView = "GenresList";
                } else if (utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                    openedView = "none";
                }
                refreshGenreListLayout();
            } else {
                // Opening selects the playing channel before the carousel fades in.
                ChannelGallery.setSelection(ChannelGalleryAdapter.getPlayingChannelPosition());
                com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(ChannelGallery, standart_fade_in_animation);
                openedView = "channelCarousel";
                setupCarouselListeners();
                ChannelGallery.requestFocus();
            }
        } else {
            if (new_channel_carousel.isShown() && show) {
                setupCarouselListeners();
                new_channel_carousel.requestFocus();
            } else if (!show) {
                new_channel_carousel.setVisibility(View.GONE);
                if ((genresList != null && genresList.getVisibility() == View.VISIBLE)) {
                    openedView = "GenresList";
                } else if (utility.stringCompareIgnoreCase(openedView, "channelCarousel")) {
                    openedView = "none";
                }
                refreshGenreListLayout();
            } else {

                new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getPlayingChannelPosition());


                com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(new_channel_carousel, standart_fade_in_animation);
                openedView = "channelCarousel";
                setupCarouselListeners();
                new_channel_carousel.requestFocus();
                new_channel_carousel.requestFocusFromTouch();
            }
        }
    }

    public void setupCarousel() {
        // Rebuilds the carousel for current_category_id. The Gallery variant also replaces its
        // adapter and stores "no channel" as the last viewed name, which the next SendLog reports
        // as the previous channel.
        if (show_new_carousel) {
            channels = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            channel_carousel_adapter = new ChannelCarouselAdapter1(this, channels);
            new_channel_carousel.setAdapter(channel_carousel_adapter);
        } else {

            ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
            channels = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            if(ChannelGallery!= null)
            {
                ChannelGallery= null;
                ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
                ChannelGalleryAdapter = null;
            }
            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(this, channels);
            ChannelGallery.setAdapter(ChannelGalleryAdapter);
            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");

        }
        setupCarouselListeners();
    }

    private void toggleOSD(boolean with_osd_buttons) {
        log.i("EXOPLAYERACTIVITY toggleOSD getVisibility: " + exoplayer_osd.getVisibility());
        // Hides the OSD only when it is visible and the call passes false. With true it refills
        // the OSD data with buttons, fades it in and restarts the 5 s hide timer, so a second
        // Enter keeps it up instead of closing it.
        if (exoplayer_osd.getVisibility() == View.VISIBLE && !(exoplayer_osd.getVisibility() == View.VISIBLE && with_osd_buttons)) {
            exoplayer_osd.setVisibility(View.GONE);
            refreshGenreListLayout();
            openedView = "none";
        } else {
            exoplayer_osd.setupOsdData(with_osd_buttons);
            com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(exoplayer_osd, standart_fade_in_animation);
            openedView = "OSD";
            mainHandler.removeCallbacks(Dismiss_OSD_display);
            mainHandler.postDelayed(Dismiss_OSD_display, 5000);
        }

    }

    public void onEvent(ChannelClickEvent msg) {
        log.i("EXOPLAYERACTIVITY onEvent position: " + msg.getChannelNumber());
        toggleTwoWayChannelListMenu(false);
        int position = msg.getChannelNumber();
        // The event carries a list position that indexes the channels list setupCarousel or
        // initializeActivity built. The carousel closes first, and the channel plays only when it
        // differs from the current one.
        TVChannelObject selected_channel = channels.get(position);
        TVChannelObject current_channel = getCurrentPlayingChannel();
        if (selected_channel != null && current_channel != null && selected_channel.id != current_channel.id) {
            if (utility.stringCompareIgnoreCase(openedView, "channelCarousel"))
                openedView = "none";
            new PlayChannel().execute(new CustomVideoViewChangeChannel(selected_channel, "Carousel click", true));
        }
    }

    private void switchChannelWithNumberControl() {
        // Removing before posting makes each digit restart the wait instead of adding a second
        // switch.
        mainHandler.removeCallbacks(swithChannelWithNumber);
        mainHandler.postDelayed(swithChannelWithNumber, 2500);
    }

    public void setClosePlayerPromptDialog() {
        // Prepares the close prompt for the next countdown. Below SDK 21 it is a custom dialog
        // whose button sets close_player false and hides it; otherwise it is an AlertDialog
        // builder whose single button does the same.
        if (!show_new_close_player_dialog) {
            close_player_prompt_dialog = new Dialog(this, R.style.PasswordDialog);
            close_player_prompt_dialog.setCancelable(false);
            close_player_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            close_player_prompt_dialog.setContentView(R.layout.close_player_prompt_dialog);
            ok_btn = (Button) close_player_prompt_dialog.findViewById(R.id.yes_btn);
            close_player_message = (TextView) close_player_prompt_dialog.findViewById(R.id.close_player_message);
            ok_btn.setFocusable(true);
            ok_btn.requestFocus();
            close_player_message.setText(getString(R.string.closeplayerdesc));
            ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    close_player = false;
                    close_player_prompt_dialog.hide();
                }
            });
        } else {
            setClosePlayerAlert();
        }
    }

    public void setClosePlayerAlert() {

        close_player_alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.closeplayerdesc)).setIcon(R.drawable.braradex_logo_icon).setTitle(R.string.closeplayer).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                close_player = false;
            }
        }).setCancelable(false);

    }

    private void closePlayerActivityAfterSpecificTime(int seconds) {
        log.i("EXOPLAYERACTIVITY closePlayerActivityAfterSpecificTime seconds: " + seconds);
        // The value goes to postDelayed unchanged, so it is taken as milliseconds. Removing the
        // pending close first means each handled channel change restarts the timer. With
        // ACTIVITY_TIMEOUT 600 the delay is 600 * 1000 - 30000 = 570000 ms, and the prompt then
        // waits 30 s more.
        setClosePlayerPromptDialog();
        mainHandler.removeCallbacks(ClosePlayerActivity);
        mainHandler.postDelayed(ClosePlayerActivity, seconds);
    }

    public void doPlayPause(View v) {
        // Enters catch-up mode: it posts EventCatchUp, shows the loading dialog and toggles the
        // catch-up OSD. Opening gives it a 12 s hide timer, and from then on Enter and taps target
        // it until a channel change clears osdCatchp.
        osdCatchp = true;
        EventBus.getDefault().post(new EventCatchUp("event"));
        progressDialogCatchup = new ProgressDialog(this);
        if (!(progressDialogCatchup != null && progressDialogCatchup.isShowing())) {
            progressDialogCatchup.setMessage(getString(R.string.loadingCatchUp));
            progressDialogCatchup.setCancelable(true);
            progressDialogCatchup.show();
        }
        if (catch_up_osd.getVisibility() == View.VISIBLE) {
            catch_up_osd.setVisibility(View.GONE);
            if (utility.stringCompareIgnoreCase(openedView, "CatchUp")) {
                openedView = "none";
            }
        } else {
            EventBus.getDefault().post(new EventCatchUp("event"));
            exoplayer_osd.setVisibility(View.GONE);
            openedView = "CatchUp";
            com.mivivo.buddy.webtv.util.Util.setViewVisibleWithAnimation(catch_up_osd, standart_fade_in_animation);
            catch_up_osd.requestFocus();
            catch_up_osd.requestFocusFromTouch();
            handler3.removeCallbacks(Dismiss_OSD_CatchUp);
            handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
        }
    }


    public void onEvent(HelloWorldEvent1 s) {
        // Each catch-up event stores its start time and the playing channel number. It keeps the
        // catch-up OSD up 12 s longer and schedules the stream request 1.5 s later, so only the
        // last of several quick events fetches.
        timeStart = s.getMessage();
        channelNumber = Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1);
        handler3.removeCallbacks(Dismiss_OSD_CatchUp);
        handler3.postDelayed(Dismiss_OSD_CatchUp, 12000);
        handler3.removeCallbacks(playCatchUpStream);
        handler3.postDelayed(playCatchUpStream, 1500);
    }

    private GestureDetector gDetector;


    /**
     * Argument for PlayChannel: the target channel, a label for how it was picked, and a prompt
     * flag.
     */
    class CustomVideoViewChangeChannel {
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

    private class initializeActivity extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog progress_dialog_init;
        ArrayList channelNumbers;
        TVChannelObject playing_channel, first_channel;
        int channel_to_play;

        /**
         * The progress dialog is not cancelable and stays up until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            progress_dialog_init = new ProgressDialog(ExoPlayerActivity.this);
            progress_dialog_init.setMessage(getString(R.string.downloading));
            progress_dialog_init.setCancelable(false);
            progress_dialog_init.show();
            super.onPreExecute();
        }

        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("InitializeActivityTask");
            findAllViews();
            initializeStateVariables();
            loadAnimations();
            // current_category_id was just set to 0 by initializeStateVariables, so this loads all
            // channels for the adult setting.
            channels = current_category_id == ALL_CATEGORIES ? DatabaseQueries.getAllObjectChannels(is_adult_content) : DatabaseQueries.getAllObjectChannels(current_category_id, is_adult_content);
            channelNumbers = new ArrayList<Integer>();
            for (int i = 0; i < channels.size(); i++) {
                log.i("EXOPLAYERACTIVITY initializeActivity channel_number: " + channels.get(i).channel_number + " title: " + channels.get(i).title);
                channelNumbers.add(channels.get(i).channel_number);
            }
            try {
                first_channel = DatabaseQueries.getFirstChannel(is_adult_content, 0);
                // The stored LAST_CHANNEL_VIEWED is used only when that number is still in the
                // loaded list; otherwise playback starts with the first channel.
                if (Global.shared_preference.isSet(BraradexCacheKey.LAST_CHANNEL_VIEWED) && channelNumbers.contains(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number)))) {
                    channel_to_play = Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number));
                } else {
                    channel_to_play = first_channel.channel_number;
                }

                if (DatabaseQueries.getChannelByNumber(channel_to_play) != null) {
                    playing_channel = DatabaseQueries.getChannelByNumber(channel_to_play);
                } else {
                    playing_channel = first_channel;
                }
                // A protected channel is restored only when GCMinfoActivity set
                // openScheduledPinProtected, and that flag is then cleared; otherwise the first
                // channel plays.
                if (utility.stringCompareIgnoreCase(playing_channel.pin_protected, "true") && !GCMinfoActivity.openScheduledPinProtected || playing_channel == null) {
                    playing_channel = first_channel;
                } else if (GCMinfoActivity.openScheduledPinProtected) {
                    GCMinfoActivity.openScheduledPinProtected = false;
                }

            } catch (Exception e) {

                // Any failure in this block, such as a non-numeric stored channel number or no
                // first channel, returns -1 and the error toast is shown.
                e.printStackTrace();

                return -1;
            }

            return 0;
        }


        protected void onPostExecute(Integer result) {
            // Skips all UI work when the activity is already finishing.
            if (!isFinishing()) {

                if (progress_dialog_init != null && progress_dialog_init.isShowing()) {
                    progress_dialog_init.dismiss();
                }

                if (result == -1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errorgettingchannels) + " #1", Toast.LENGTH_LONG).show();
                } else {


                    setEventListeners();
                    initalizeAdapters();
                    new SetupChannelGallery().execute("");

                    try {
                        // Restores the Gallery position saved by SwitchChannelWithNumber; an
                        // invalid position falls back to 0 and resets the preference.
                        if (Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0) != 0) {
                            ChannelGallery.setSelection(Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_POSITION, 0));
                        }

                    } catch (Exception e) {
                        ChannelGallery.setSelection(0);
                        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, 0);
                        e.printStackTrace();
                    }

                    // "MAIN_MENU" starts playback; on a fresh create the current channel is null,
                    // so PlayChannel's same-channel check lets it through.
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(playing_channel, "MAIN_MENU", true));
                }

            }
        }
    }

    /**
     * Resolves the URL and the PIN state off the UI thread. Then, on the UI thread, it switches
     * the current channel and starts ExoPlayer, prirono_controller or the PIN prompt.
     */
    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {


        CustomVideoViewChangeChannel param;
        TVChannelObject channel, current_channel;
        ServerResponseObject<String> token;
        String access_way;
        int pos;
        Boolean show_prompt_dialog;
        String channel_url;

        @Override
        protected String doInBackground(CustomVideoViewChangeChannel... params) {

            Thread.currentThread().setName("PlayChannel");

            param = params[0];
            channel = param.channel;
            access_way = param.access_way;
            show_prompt_dialog = param.show_prompt_dialog;

            channel_url = channel.stream_url;
            log.i("EXOPLAYERACTIVITY PlayChannel channel_url1: " + channel_url);

            // Snapshot of the current channel; onPostExecute compares it with the target to skip
            // replaying the same channel.
            if (getCurrentPlayingChannel() != null) {
                current_channel = getCurrentPlayingChannel();

            }
            // A token field starting with "1" means a token is fetched from token_url with a
            // blocking POST and appended to the stream URL.
            if (channel.token.trim().toLowerCase(Locale.getDefault()).toCharArray()[0] == '1') {
                try {

                    HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();

                    ANRequest request = AndroidNetworking.post(channel.token_url)
                            .setUserAgent(System.getProperty("http.agent"))
                            .addBodyParameter(param)
                            .setTag("getToken")
                            .setPriority(Priority.HIGH)
                            .build()
                            .setAnalyticsListener(new AnalyticsListener() {
                                @Override
                                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                    log.i("getToken timeTakenInMillis : " + timeTakenInMillis);
                                    log.i("getToken bytesSent : " + bytesSent);
                                    log.i("getToken bytesReceived : " + bytesReceived);
                                    log.i("getToken isFromCache : " + isFromCache);
                                }
                            });
                    // Synchronous request; it runs on the task's background thread, so the UI
                    // thread is not blocked.
                    ANResponse<JSONObject> response = request.executeForJSONObject();
                    if (response.isSuccess()) {
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<String>>() {
                        }.getType();

                        token = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                        log.i("EXOPLAYERACTIVITY PlayChannel token_url received, length: " + token.extra_data.trim().length());
                        // The trimmed token is appended directly to the stream URL.
                        channel_url = channel_url + token.extra_data.trim();
                        log.i("EXOPLAYERACTIVITY PlayChannel channel_url2: " + channel.stream_url);
                    } else {
                        log.i("Error : " + response.getError().toString());
                        // On a failed response or any exception the token is empty and the URL is
                        // used without it.
                        token = new ServerResponseObject<>();
                        token.extra_data = "";
                    }
                } catch (Exception e) {
                    token = new ServerResponseObject<>();
                    token.extra_data = "";
                    e.printStackTrace();
                }
                // With a token the auth value is joined with "&&auth="; without one, "?auth="
                // starts the query string.
                if (channel.encryption.equals("1")) {
                    channel_url = channel_url + "&&auth=" + com.mivivo.buddy.webtv.util.Util.Auth();
                }
            } else if (channel.encryption.equals("1")) {

                channel_url = channel_url + "?auth=" + com.mivivo.buddy.webtv.util.Util.Auth();
                log.i("EXOPLAYERACTIVITY PlayChannel channel_url3: " + channel.stream_url);

            }
            log.i("EXOPLAYERACTIVITY PlayChannel : pin_protected: " + utility.stringCompareIgnoreCase(channel.pin_protected, "true") + " adult_zone: " + adult_zone);
            // A protected channel outside an open PIN zone is stored for playing after the PIN.
            // Otherwise adult_zone follows this channel: it stays true while moving between
            // protected channels, and it resets on an unprotected one together with the entered
            // password.
            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone) {
                adult_channel = channel;
                adult_channel_to_play = channel;
                adult_channel_access_way = access_way;
            } else {
                adult_zone = utility.stringCompareIgnoreCase(channel.pin_protected, "true");
                if (!adult_zone) {
                    PasswordActivity.password_entered = "";
                }
            }
            return null;
        }


        protected void onPostExecute(String xml_document) {


            // Any channel change ends catch-up OSD mode.
            osdCatchp = false;
            log.i("EXOPLAYERACTIVITY PlayChannel current_channel: " + current_channel + " channel: " + channel);
            // Runs only for a different channel, or for the same one inside an open PIN zone,
            // which is how onResume replays a protected channel after the PIN.
            if (current_channel == null || current_channel.id != channel.id || adult_zone) {
                log.i("EXOPLAYERACTIVITY PlayChannel openedView: " + openedView);

                if (utility.stringCompareIgnoreCase(openedView, "channelCarousel"))
                    toggleTwoWayChannelListMenu(false);
                // The OSD and catch-up OSD close; an open genre list takes both carousels down
                // with it.
                exoplayer_osd.setVisibility(View.GONE);
                catch_up_osd.setVisibility(View.GONE);
                if (genresList != null && genresList.getVisibility() == View.VISIBLE) {
                    genresList.setVisibility(View.GONE);
                    ChannelGallery.setVisibility(View.GONE);
                    new_channel_carousel.setVisibility(View.GONE);
                    openedView = "none";
                }
                log.i("EXOPLAYERACTIVITY PlayChannel : is_prirono: " + channel.is_prirono);
                Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, channel.channel_number);
                // Current becomes previous before the PIN check, so a protected channel is already
                // current while its prompt is open, and onResume restores previous on "exit".
                setPreviousPlayingChannel(getCurrentPlayingChannel());
                setCurrentPlayingChannel(channel);
                Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, channel.channel_number + "");
                // Plays when the entered password equals the stored PIN, the channel is
                // unprotected, or the zone is open; otherwise asks for the PIN.
                if (utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) && !"".equals(PasswordActivity.password_entered) || !utility.stringCompareIgnoreCase(channel.pin_protected, "true") || !utility.stringCompareIgnoreCase(channel.pin_protected, "true") || adult_zone) {
                    log.i("EXOPLAYERACTIVITY PlayChannel channel is NOT pin protected");
                    // is_prirono 0 plays through ExoPlayer and 1 through prirono_controller;
                    // any other value plays nothing.
                    if(channel.is_prirono==0)// play non-prirono stream
                    {

                        // An empty or null URL shows an error toast instead of playing.
                        if (channel_url != null && !utility.stringCompareIgnoreCase(channel_url, "")) {

                            stream = channel_url;
                            playChannel(channel);

                        } else {
                            Toast.makeText(ExoPlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                        }

                    }else if(channel.is_prirono==1) // play prirono stream
                    {
                        // The ExoPlayer is released and detached from the view before
                        // prirono_controller takes over, so the two never decode at once.
                        if(ExoPlayerActivity.this.simpleExoPlayerView.getPlayer()!=null) {
                            ExoPlayerActivity.this.releasePlayer();
                            ExoPlayerActivity.this.simpleExoPlayerView.setPlayer(null);
                        }
                        // && binds tighter than ||, so the OSD is hidden whenever it owns input,
                        // and also when nothing does and no catch-up is pending.
                        if (!catchUp && utility.stringCompareIgnoreCase(openedView, "none") || utility.stringCompareIgnoreCase(openedView, "osd")) {
                            toggleOSD(false);
                        }
                        prirono_controller.playPrironoStream(channel);

                    }
                } else {
                    log.i("EXOPLAYERACTIVITY PlayChannel channel is pin protected");
                    // AppID "2" goes to PasswordActivity through CheckPassword; other ids show the
                    // PIN dialog inside the player.
                    if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
                        toggleTwoWayChannelListMenu(false);
                        new CheckPassword().execute();
                    } else {
                        showPasswordPromptDialog();
                    }

                }

                log.i("EXOPLAYERACTIVITY PlayChannel ACTIVITY_TIMEOUT: " + Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0));
                // Every handled channel change restarts the inactivity close timer from the
                // ACTIVITY_TIMEOUT preference.
                closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);

            }

        }
    }

    /**
     * Toggles the in-activity grid menu in onPostExecute on the UI thread; the background step
     * does nothing.
     */
    public class ToggleChannelMenu extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        protected void onPostExecute(String xml_document) {
            if (grid_view_menu_layout != null) {
                if (grid_view_menu_layout.getVisibility() == View.VISIBLE) {

                    grid_view_menu_layout.setVisibility(View.GONE);
                    openedView = "none";
                } else {

                    // Opening focuses the side bar and selects the saved category row;
                    // setEventListeners then binds the listeners again and resets the row to 0.
                    grid_view_menu_layout.setVisibility(View.VISIBLE);
                    openedView = "channelMenu";
                    side_bar.requestFocus();
                    wide_channels_gridview.requestFocus();
                    side_bar.setSelection(side_bar_position);
                    setEventListeners();
                    side_bar.requestFocus();

                }
            }
        }
    }

    /**
     * Runs once digit entry pauses: it hides the switcher and plays the typed channel number.
     */
    private class SwitchChannelWithNumber extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("ChannelChangeTask");
            return 0;
        }

        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {

                switcher_layout.setVisibility(View.GONE);
                TVChannelObject channel = null;
                try {
                    // Non-numeric switcher text shows a toast, clears the switcher and stops.
                    channel = DatabaseQueries.getChannelByNumber(Integer.parseInt(switcher.getText().toString().trim()));

                } catch (Exception e) {
                    Toast.makeText(ExoPlayerActivity.this, getString(R.string.notvalidchannel), Toast.LENGTH_LONG).show();
                    switcher.setText("");
                    return;
                }

                TVChannelObject current_channel = getCurrentPlayingChannel();
                // The channel plays only when it exists and differs from the current one.
                if (channel != null && current_channel != null && channel.id != current_channel.id) {
                    new PlayChannel().execute(new CustomVideoViewChangeChannel(channel, "NUMBERS", false));

                }
                // Stores the index of the channel with the same title in the loaded list as
                // LAST_CHANNEL_POSITION; with duplicate titles the last match wins.
                for (int x = 0; x < channels.size(); x++) {
                    if (channels.get(x).title.equals(channel.title)) {
                        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_POSITION, x);
                    }
                }
                switcher.setText("");
                new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "number", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), channel.title).execute(0);
            }
        }
    }

    /**
     * Fades out the catch-up OSD; osdCatchp stays set, so taps and Enter can bring it back.
     */
    private class Dismiss_OSD_CatchUp extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("DismissOSDCatchUp");
            return 0;
        }

        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                com.mivivo.buddy.webtv.util.Util.setViewGoneWithAnimation(catch_up_osd, standart_fade_out_animation);
                refreshGenreListLayout();

            }
        }
    }

    /**
     * Fades out the OSD and hands openedView back to "none" when the OSD owned it.
     */
    private class Dismiss_OSD_display extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... params) {
            log.i("EXOPLAYERACTIVITY Dismiss_OSD_display doInBackground");
            Thread.currentThread().setName("DismissOSD");
            return 0;
        }

        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                if (utility.stringCompareIgnoreCase(openedView, "osd")) {
                    openedView = "none";
                }
                com.mivivo.buddy.webtv.util.Util.setViewGoneWithAnimation(exoplayer_osd, standart_fade_out_animation);
                refreshGenreListLayout();
            }
        }
    }

    /**
     * Logs a screen view with the stored last viewed name and the current channel's title.
     */
    public class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... key) {
            Thread.currentThread().setName("SleepTask");

            SendAnalyticsLogs.logScreenView("live tv", Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), getCurrentPlayingChannel().title, "player exo");

            return 0;
        }

        protected void onPostExecute(Integer result) {


        }
    }

    /**
     * Fetches the catch-up URL for the stored channel number and start time, then plays it with
     * the channel object read from PLAYING_CHANNEL.
     */
    public class PlayCatchUpStream extends AsyncTask<String, String, String> {

        String url_stream;
        int status;
        ServerResponseObject<CatchUpStreamObject> response;

        protected String doInBackground(String... catchUpStreamItem) {

            Thread.currentThread().setName("PlayCatchUpStream");
            try {
                final DatabaseQueries dbh = new DatabaseQueries();
                // Channel object for the number in PLAYING_CHANNEL, defaulting to 1; playChannel
                // later uses it for logging and carousel position.
                get_channel_object = dbh.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
                final HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                // channelNumber and timeStart come from the last HelloWorldEvent1.
                parameters.put("channelNumber", channelNumber + "");
                parameters.put("timestart", timeStart + "");

                log.i("getCatchUpStream : channelNumber 2131886801 day : 2131886496");
                // Callbacks arrive on the shared executor's thread, not the UI thread, which is why
                // onResponse hands playChannel to runOnUiThread.
                ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_stream")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("CatchUpStream")
                        .setPriority(Priority.HIGH)
                        .setExecutor(MakeWebRequests.RESPONSE_EXECUTOR) // setting an executor to get response or completion on that executor thread
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("CatchUpStream timeTakenInMillis : " + timeTakenInMillis);
                                log.i("CatchUpStream bytesSent : " + bytesSent);
                                log.i("CatchUpStream bytesReceived : " + bytesReceived);
                                log.i("CatchUpStream isFromCache : " + isFromCache);
                            }
                        });


                // Asynchronous call: doInBackground returns before the response arrives.
                request.getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject res) {
                        // parsing the response using GSON
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
                        }.getType();
                        response = gson.create().fromJson(String.valueOf(res), collectionType);
                        log.i("CatchUpStream response:" + res);
                        ArrayList<CatchUpStreamObject> catchUpStreams = response.response_object;


                        // A status_code below 300 counts as success; when the list holds several
                        // entries the last stream URL wins.
                        if (response != null && response.status_code < 300) {

                            System.out.println("my catch up try : " + response);

                            for (CatchUpStreamObject catchUpStream : catchUpStreams) {
                                url_stream = catchUpStream.streamurl;
                                System.out.println("status code stream url  : " + catchUpStream.streamurl);
                            }
                            // catchUp makes playChannel keep stream as set here and skip hiding
                            // the OSD.
                            catchUp = true;

                            stream = url_stream;

                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    playChannel(get_channel_object);

                                }
                            });


                            System.out.println("EXOPLAYERACTIVITY playing channel live tv : " + get_channel_object + "  " + url_stream + " ");

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        log.i("Error : " + error.toString());
                        if (error.getErrorCode() != 0) {
                            log.i("onError errorCode : " + error.getErrorCode());
                            log.i("onError errorBody : " + error.getErrorBody());
                            log.i("onError errorDetail : " + error.getErrorDetail());

                        } else {
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        }
                        // On error it plays a URL this task already received, if any.
                        if (url_stream != null) {
                            catchUp = true;
                            stream = url_stream;
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    playChannel(get_channel_object);
                                }
                            });
                        }


                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }

    /**
     * Sizes the Gallery for the screen, gives it a new adapter over channels, and binds its
     * listeners.
     */
    public class SetupChannelGallery extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urlText) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            ChannelGallery = (Gallery) findViewById(R.id.channel_icon_gallery);
            ChannelGalleryAdapter = null;
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthScreen = metrics.widthPixels;
            // AppID "2" derives height and spacing from screen width. At 2000 px or more the
            // height is a fixed 130; below that it is widthScreen / 11 passed to Util.convertDPI,
            // so a 1920 px screen passes 174. Other ids take the height from an integer resource.
            if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
                if (widthScreen >= 2000) {
                    int measuredHeightPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, 130);
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeightPixels));
                    int measuredWidthPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, 23);
                    ChannelGallery.setSpacing(measuredWidthPixels);
                    ChannelGallery.setPadding(0, 0, 0, 5);
                } else if (widthScreen >= 1400 && widthScreen < 2000) {


                    int measuredHeightPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, (widthScreen / 11));
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeightPixels));
                    int measuredWidthPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, 20);
                    ChannelGallery.setSpacing(measuredWidthPixels);

                } else {

                    int measuredHeightPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, (widthScreen / 11));
                    ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeightPixels));
                    int measuredWidthPixels = com.mivivo.buddy.webtv.util.Util.convertDPI(ExoPlayerActivity.this, 20);
                    ChannelGallery.setSpacing(measuredWidthPixels);

                    ChannelGallery.setPadding(0, 0, 0, 2);
                }
            } else {
                ChannelGallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getInteger(R.integer.livetv_old_carosuel_layout_height)));
            }

            ChannelGalleryAdapter = new LiveTvGalleryImageAdapter(ExoPlayerActivity.this, channels);
            ChannelGallery.setAdapter(ChannelGalleryAdapter);
            ChannelGallery.requestFocus();
            ChannelGallery.requestFocusFromTouch();
            // Stores "no channel" as last viewed name, which the first SendLog reports as the
            // previous channel.
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, "no channel");

            setupCarouselListeners();
        }
    }

    /**
     * Loads the stored PIN into pin, then opens PasswordActivity; its answer is checked against
     * pin in onResume.
     */
    private class CheckPassword extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urlText) {
            Thread.currentThread().setName("CheckPassword");
            // Without a stored PIN, pin keeps its previous value, empty on a new activity.
            if (Global.shared_preference.isSet(BraradexCacheKey.PIN)) {
                pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent();
            intent.setClass(ExoPlayerActivity.this, PasswordActivity.class);
            intent.putExtra(com.mivivo.buddy.webtv.util.Util.PASSWORD_DIALOG_TITLE, ExoPlayerActivity.this.getString(R.string.password));
            ExoPlayerActivity.this.startActivity(intent);
        }

    }

    /**
     * dir 1 plays the next channel and dir 0 the previous one; at the end of the list the current
     * channel is used. Nothing happens without a current channel.
     */
    private class SwitchChannelWithSwipe extends AsyncTask<Integer, Integer, Integer> {
        private ProgressDialog progress_dialog;
        private int dir;
        private SwitchChannelWithSwipe(int dir) {
            this.dir=dir;
        }

        protected void onPreExecute() {

        }


        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("ChannelChangeTask1");

            return 0;
        }

        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {

                TVChannelObject next_channel;
                TVChannelObject prev_channel;

                if (getCurrentPlayingChannel() != null) {

                    if (dir == 1) {
                        next_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, true, is_adult_content);

                        if (next_channel == null) {
                            next_channel = getCurrentPlayingChannel();
                        }
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "swipe_left", true));
                        new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "swipe", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);

                    } else if (dir == 0) {
                        prev_channel = DatabaseQueries.getNextChannel(getCurrentPlayingChannel().channel_number, current_category_id, false, is_adult_content);
                        if (prev_channel == null) {
                            prev_channel = getCurrentPlayingChannel();
                        }
                        new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "swipe_right", true));
                        new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""), "swipe", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), prev_channel.title).execute(0);

                    }
                }

            }
        }

    }

    /**
     * Shows the close prompt, waits up to 30 s for close_player to turn false, then either
     * finishes or re-arms the timer.
     */
    private class ClosePlayerActivityAfterInActivity extends AsyncTask<Integer, Integer, Integer> {

        private long t1, t2;

        /**
         * Shows whichever prompt setClosePlayerPromptDialog prepared; the custom dialog is shown
         * only if it is not already showing.
         */
        protected void onPreExecute() {
            if (!isFinishing()) {
                if (!show_new_close_player_dialog && close_player_prompt_dialog != null && !close_player_prompt_dialog.isShowing()) {
                    close_player_prompt_dialog.show();

                } else if (show_new_close_player_dialog && close_player_alert != null) {
                    close_player_alert.show();
                }
            }
        }

        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            t1 = System.currentTimeMillis();
            // Repeats until the user answers or 30 s pass: (t2 - t1) / 1000 < 30 fails once 30000
            // ms have elapsed.
            do {
                t2 = System.currentTimeMillis();
            } while (close_player && ((t2 - t1) / 1000) < 30);
            return 0;
        }

        protected void onPostExecute(Integer result) {
            if (!isFinishing()) {
                // With no answer it releases the player, dismisses the dialog, finishes and logs
                // the exit. With an answer it resets the flag and schedules the next prompt from
                // the same timeout.
                if (close_player) {

                    onStop();
                    if (!show_new_close_player_dialog && close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
                        close_player_prompt_dialog.dismiss();
                    }
                    finish();
                    SendAnalyticsLogs.logExit("live tv", getCurrentPlayingChannel().title, "player exo");
                } else {
                    close_player = true;
                    closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                }

            }
        }
    }

    /**
     * Category rows for the genre list and the side bar; for AppID "2" the row at selectedIndex
     * gets a darker background than the others.
     */
    private class CategoryAdapter extends ArrayAdapter<ChannelCategoryObject> {
        private final Context context;
        private List<ChannelCategoryObject> category_list;
        private int listSize;
        /**
         * Starts at 0, so the first row is highlighted until setSelectedIndex is called.
         */
        private int selectedIndex;
        private int selectedColor = Color.parseColor("#78696969");

        public CategoryAdapter(Context context, List<ChannelCategoryObject> category_ids1) {
            super(context, R.layout.category_item, category_ids1);
            this.context = context;
            category_list = category_ids1;

            listSize = side_bar_position == 0 ? DatabaseQueries.getAllObjectChannels(is_adult_content).size() : DatabaseQueries.getAllObjectChannels(side_bar_position, is_adult_content).size();
        }

        /**
         * notifyDataSetChanged redraws the rows so the highlight moves to the new index.
         */
        public void setSelectedIndex(int ind) {
            selectedIndex = ind;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return category_list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused; a layout is inflated only when convertView is null, mobile or
            // default by AppID.
            if (convertView == null) {
                if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
                    convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_item_mobile, parent, false);
                } else {
                    convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_item, parent, false);
                }
            }
            TextView category = (TextView) convertView.findViewById(R.id.category);
            category.setText(category_list.get(position).name);
            // The row's tag holds its category id.
            convertView.setTag(category_list.get(position).id);

            if (com.mivivo.buddy.webtv.util.Util.AppID.equals("2")) {
                // Reused rows always get a background set, so a recycled highlighted row loses its
                // highlight.
                if (selectedIndex != -1 && position == selectedIndex) {
                    convertView.setBackgroundColor(Color.parseColor("#80000000"));
                } else {
                    // light background for rows that are not selected
                    convertView.setBackgroundColor(selectedColor);

                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv;
        }
    }

}
