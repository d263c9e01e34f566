/*
 * Runs a TV-style video-on-demand browser. A list view shows either the main menu or the VOD
 * categories, and a gallery shows the chosen movies ten per page beside a description panel.
 * Clicks and key presses post Runnables on one Handler, and each Runnable starts a new AsyncTask
 * that loads data through DatabaseQueries or a network request and then changes which layout is
 * visible. Chosen movies go into the shared vod list and are split into allvod pages, which the
 * gallery tasks read through gallery_position and position. CURRENT_MENU tells the back key which
 * screen to return to, and onResume checks the round trip through PasswordActivity for protected
 * categories.
 */
package com.mivivo.buddy.webtv.vod.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.JosefinSansText.JosefinSansTextRegular;
import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.activities.PasswordActivity;
import com.mivivo.buddy.webtv.adapters.GalleryImageAdapter;
import com.mivivo.buddy.webtv.adapters.SubtitleAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODHitObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen state lives in instance and static fields shared by the inner tasks. These are
 * CURRENT_MENU, the paged allvod with gallery_position and position, and the values shown in the
 * list. Every screen change goes through the handler, so the tasks run one after another as they
 * are posted.
 */
public class VODInterfaceActivity extends CustomActivity {

    // Menu states.
    private int MAIN_MENU = 5000;
    /**
     * The five state values are only ever compared with CURRENT_MENU. onKeyDown reads which one is
     * current to pick the screen that the back key returns to.
     */
    private int SUB_CATEGORY = 5001;
    private int SUB_CATEGORY_MOVIE = 5002;
    private int SHOW_ALL_MOVIE = 5003;
    private int PASSWORD = 5004;

    /**
     * Current menu state .
     */
    private int CURRENT_MENU = MAIN_MENU;

    /**
     * Static, and set to this instance in onCreate, so other classes can reach the open VOD screen
     * without holding a Context.
     */
    public static Activity this_activity;

    public boolean sub_menus = false;
    public boolean listview_visibility = true;
    /**
     * Only the Most Watched menu item sets this to true, and every main-menu click resets it.
     * While it is true, getDataOrdered loads the hit-ranked list and ShowMovieDescription labels
     * the view count as monthly.
     */
    private boolean monthly_hits = false;

    private LinearLayout password_layout;
    private LinearLayout vod_interface_layout;
    /**
     * Gallery slot of the last selected movie. Slot 1 holds the first movie of the page, so the
     * movie itself is allvod[gallery_position].get(position - 1). Edge slots never write this
     * field.
     */
    private int position;
    /**
     * Index into allvod of the page on display. Every back-key branch resets it to 0, so the next
     * gallery opens on the first page.
     */
    private int gallery_position;
    /**
     * When the user steps left from a page, this holds the index of the page being left.
     * ShowVodMoviesInGallery treats a value above zero, together with position 1, as a signal to
     * select the last movie of the new page. The lifecycle methods reset it to 0.
     */
    private int gall_position;
    public static int movie_set_number;
    /**
     * Static row labels shared by OpenVodMenu, GetSubCategory and the ListAdapter built from them.
     * Each task overwrites the array before it creates a new adapter.
     */
    public static String[] values;
    public ArrayList<VODObject>[] allvod;//pages of ten movies each
    /**
     * Flat list of the movies last loaded. The paging helpers rebuild allvod from it, and callers
     * test its size to choose between opening the gallery and showing a toast.
     */
    public ArrayList<VODObject> vod;

    public TextView desc;
    public TextView title;
    public ListView categories_listview;
    public LinearLayout movie_layout;
    public Gallery movie_icon_gallery;
    private Animation standart_fade_in_animation;
    private Animation standart_fade_out_animation;

    /**
     * Created with the activity on the main thread. Each screen change is posted here, and calling
     * removeCallbacks before a post drops any pending run of the same Runnable, so a screen is not
     * built twice.
     */
    private Handler handler = new Handler();
    private GalleryImageAdapter gallery_image_adapter;
    private ProgressDialog progress_dialog;
    private ProgressDialog vod_progress_dialog;
    private BitmapDrawable logo_image;
    private ImageView logo_view;

    /**
     * Stored PIN, read by CheckPassword just before PasswordActivity opens. onResume compares it,
     * ignoring case, with the value the user entered.
     */
    private String pin = "";
    /**
     * Read from DAYSLEFT on every movie click. Only a value above zero opens the player. The
     * default of -1 and zero both lead to the subscription-ended message.
     */
    int remaining_days = -1;

    /**
     * Hit records from the last most-watched request that returned rows. GetMostViewedVodIds hands
     * them to getDataOrdered to order the movies.
     */
    ArrayList<VODHitObject> most_viewed_monthly_vods;

    public static int vod_index_position = 1;
    // selected list position
    private int list_position;
    /**
     * List view whose selection fired most recently. ShowCategoryImage reads its row at
     * list_position to find the category name.
     */
    private ListView argument;
    /**
     * Text size in sp for list rows, 30 unless changed. OpenVodMenu and GetSubCategory set it for
     * app ids "1" and "4" before building their adapter; any other id keeps the last value.
     */
    private int word_size = 30;

    /**
     * Static index of the clicked category or main-menu row. onResume uses it to reload the
     * protected category after a correct PIN, indexing the same getAllVODcategories list that the
     * click used.
     */
    private static int item_position;
    /**
     * Gallery item that was enlarged last, so the next selection can shrink it back. It is null
     * until the first movie is selected.
     */
    private static View last_view;

    /**
     * When this activity is closed put variable back to normal values.
     */
    public void onDestroy() {
        gall_position = 0;
        // Each dismissed dialog also has its field nulled, so the null checks in the other
        // lifecycle methods skip it afterwards.
        if (progress_dialog != null) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            if (vod_progress_dialog != null && vod_progress_dialog.isShowing()) {
                vod_progress_dialog.dismiss();
                vod_progress_dialog = null;
            }
        }
        finish();
        super.onDestroy();
    }

    /**
     * When this activity stops dismiss progress dialog.
     */
    public void onStop() {
        super.onStop();
        // Cleared here, in onResume and in onDestroy, so a gallery rebuilt later selects its first
        // movie rather than the last movie of a page.
        gall_position = 0;
        if (vod_progress_dialog != null && vod_progress_dialog.isShowing()) {
            vod_progress_dialog.dismiss();
            vod_progress_dialog = null;
        }
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    /**
     * When this activity pauses dismiss progress dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vod_progress_dialog != null && vod_progress_dialog.isShowing()) {
            vod_progress_dialog.dismiss();
            vod_progress_dialog = null;
        }
        if (progress_dialog != null && progress_dialog.isShowing()) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    /**
     * On every resume, focus goes to the gallery and the password result is checked. Any dialog
     * still open is then closed before the superclass call.
     */
    @Override
    public void onResume() {
        gall_position = 0;
        movie_icon_gallery.requestFocus();
        // requestFocusFromTouch leaves touch mode first when the device is in it, so the focused
        // gallery item is drawn as focused.
        movie_icon_gallery.requestFocusFromTouch();
        // The PIN check runs only while the stored running-activity name equals PasswordActivity's
        // simple class name. An entered value of "exit", ignoring case, leaves the state as it is.
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), PasswordActivity.class.getSimpleName())) {
            if (!utility.stringCompareIgnoreCase(PasswordActivity.password_entered, "exit")) {
                if (utility.stringCompareIgnoreCase(this.pin, PasswordActivity.password_entered))
                {
                    // The category list is rebuilt with the same adult filter as GetSubCategory,
                    // so item_position picks the same category the user clicked before the
                    // password screen.
                    boolean showadult = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_MOVIE, true);
                    List<VODCategoryObject> temp_categories = DatabaseQueries.getAllVODcategories(showadult);
                    String vod_cat_id = DatabaseQueries.getVODCategoryIdByName(temp_categories.get(item_position).name);
                    List<VODObject> temp_vod = DatabaseQueries.getVODByCategoryId(vod_cat_id);
                    // getData cannot page an empty list, so it runs only when the category has
                    // movies; an empty category empties vod, so no earlier listing is shown.
                    if (temp_vod.isEmpty() == false) {
                        getData(temp_vod);
                    } else {
                        vod = new ArrayList<>();
                    }
                    // A category with movies opens the gallery in the SUB_CATEGORY_MOVIE state. An
                    // empty one returns to the category list with the category-empty toast.
                    if (vod != null) {
                        if (vod.size() == 0) {
                            CURRENT_MENU = SUB_CATEGORY;
                            handler.post(GetSubCategory);
                            Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.categoryempty), Toast.LENGTH_LONG).show();
                        } else {
                            handler.removeCallbacks(ShowVodMoviesInGallery);
                            handler.post(ShowVodMoviesInGallery);
                            CURRENT_MENU = SUB_CATEGORY_MOVIE;
                            Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.passwordcorrect), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        CURRENT_MENU = SUB_CATEGORY;
                        handler.post(GetSubCategory);
                        Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.categoryempty), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A wrong PIN keeps the PASSWORD state and opens the password screen again.
                    // This repeats on each resume until the PIN matches or "exit" is entered.
                    CURRENT_MENU = PASSWORD;
                    Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.passwordwrong), Toast.LENGTH_LONG).show();
                    Intent pass_intent = new Intent();
                    pass_intent.setClass(VODInterfaceActivity.this, PasswordActivity.class);
                    pass_intent.putExtra(Util.PASSWORD_DIALOG_TITLE, VODInterfaceActivity.this.getString(R.string.password));
                    startActivity(pass_intent);
                }
            }

        }
        // Tasks posted above start only after onResume returns, so the dialogs they create in
        // onPreExecute are not touched by this dismissal.
        try {
            if (vod_progress_dialog != null) {
                if (vod_progress_dialog.isShowing()) {
                    vod_progress_dialog.dismiss();
                    vod_progress_dialog = null;
                }
            }
            if(progress_dialog!=null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_interface_activity);
        // These static fields on MainActivity, Util and Global are set before getSettings and the
        // web requests below run, so any of those paths that reads them sees this activity.
        MainActivity.in_screen = 1;
        MainActivity.in_child = true;
        MainActivity.last_activity = this;
        Util.context = VODInterfaceActivity.this;
        this_activity = VODInterfaceActivity.this;
        Global.activity = "vod";
        // Keeps the soft keyboard hidden when the window gains focus. The search dialog asks for
        // the keyboard explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        categories_listview = (ListView) findViewById(R.id.categories_listview);
        movie_layout = (LinearLayout) findViewById(R.id.movie_layout);
        vod_interface_layout = (LinearLayout) findViewById(R.id.vod_interface_layout);
        movie_icon_gallery = (Gallery) findViewById(R.id.movie_icon_gallery);
        password_layout = (LinearLayout) findViewById(R.id.password_layout);

        progress_dialog = null;

        //Get animations.
        standart_fade_in_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_in_anim);
        standart_fade_out_animation = AnimationUtils.loadAnimation(this, R.anim.standart_fade_out_anim);

        //Load background .

        String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.VOD_BACKGROUND_URL, "-"));

        // The background file is looked up by the URL's file name in the app's private files
        // directory. decodeFile returns null when the file is absent, and the stored default "-"
        // selects the built-in drawable instead.
        File f = new File(getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(file_name));
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        BitmapDrawable d = new BitmapDrawable(getResources(), b);

        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.VOD_BACKGROUND_URL, "-"), "-")) {
            vod_interface_layout.setBackgroundResource(R.drawable.space_1);
        } else {
            vod_interface_layout.setBackground(d);
        }
        // end load background

        //Load logo image file.
        logo_view = (ImageView) findViewById(R.id.logo);
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
            logo_view.setImageResource(R.drawable.logo_menu_mago);
        } else {
            try {
                String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
                // substring keeps the leading slash, and File places that name under the files
                // directory. A URL with no slash makes substring(-1) throw, and the catch falls
                // back to the default logo. A null bitmap leaves the layout's image in place.
                String logo_url1 = logo_url.substring(logo_url.lastIndexOf("/"));
                File file2 = new File(getApplicationContext().getFilesDir(), logo_url1);
                Bitmap bitmap2 = BitmapFactory.decodeFile(file2.getAbsolutePath());
                logo_image = new BitmapDrawable(getResources(), bitmap2);
                if (bitmap2 != null) logo_view.setImageDrawable(logo_image);
            } catch (Exception e) {
                logo_view.setImageResource(R.drawable.logo_menu_mago);
            }
        }

        // Settings, VOD pages and image files are requested first, then categories and subtitles.
        // The main menu is posted rather than run, so it is built on a later turn of the main
        // looper, after onCreate returns.
        getSettings();

       MakeWebRequests.getVodCategories();
       MakeWebRequests.getVodSubtitle();

        // start thread to show vod menu;
        handler.post(OpenVodMenu);

    }

    /**
     * Requests the settings, then one VOD request for each page number from 1 to
     * Global.pages_of_movies, with none when that count is zero. Last come the background and logo
     * files named by the stored URLs. The two "-" defaults are passed through to getPermanentFile
     * unchanged.
     */
    private void getSettings()  {
        log.i("@@daft");
        MakeWebRequests.getSettings(this);
        if(Global.pages_of_movies!=0)
            for(int i=1;i<=Global.pages_of_movies;i++){
                log.i("@@vodi1 "+i);
                MakeWebRequests.getVod(this,i);
                log.i("@@vodi2");
            }
        String background_url = Global.shared_preference.getString(BraradexCacheKey.VOD_BACKGROUND_URL, "-");
        log.i("@@RefreshBackground doInBackground "+background_url);
        MakeWebRequests.getPermanentFile(background_url,true,this);
        String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
        MakeWebRequests.getPermanentFile(logo_url,true,this);

    }

    /**
     * Refresh vod categories and show vod menu again.
     */
    public class CheckVod extends AsyncTask<String, String, String> {

        private ServerResponseObject<SettingsObject> response;

        boolean vod_refresh = false;

        /**
         * Before starting background thread Show Progress Dialog.
         */
        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled by the back key or by touch, so it stays until
            // onPostExecute dismisses it.
            progress_dialog = new ProgressDialog(VODInterfaceActivity.this);
            progress_dialog.setMessage(VODInterfaceActivity.this.getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(false);
            progress_dialog.setCanceledOnTouchOutside(false);
            progress_dialog.show();
        }

        /**
         * The body only assigns the OK constant, so the task reports RESPONSE_OK, and
         * onPostExecute does not read the value.
         */
        protected String doInBackground(String... parameters) {
            String s;
            try {
                s = Util.RESPONSE_OK;
            } catch (NullPointerException e) {
                s = Util.RESPONSE_NULL;
            } catch (Exception e) {
                s = Util.RESPONSE_ERROR;
            }
            return s;
        }

        /**
         * After the dialog closes, categories and subtitles are requested again and the main menu
         * is posted, which rebuilds the list from the menu labels.
         */
        protected void onPostExecute(String response) {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                // Remove progress bar.
                progress_dialog.dismiss();
            }
            log.i("@@vodi11");
            // Start vod menu to see categories again.
            MakeWebRequests.getVodCategories();
            MakeWebRequests.getVodSubtitle();
            handler.post(OpenVodMenu);
        }
    }

    /**
     * Shows a progress dialog while the vod background refreshes.
     */
    public class RefreshBackground extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The new dialog is kept in vod_progress_dialog, so the lifecycle methods close it
            // along with progress_dialog.
            vod_progress_dialog = new ProgressDialog(VODInterfaceActivity.this);
            vod_progress_dialog.setMessage(VODInterfaceActivity.this.getString(R.string.downloading));
            vod_progress_dialog.setIndeterminate(true);
            vod_progress_dialog.setCancelable(false);
            //  If dialog not showing then show .
            if (vod_progress_dialog != null && !vod_progress_dialog.isShowing()) {
                vod_progress_dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String background_response;
            try {
                // As in CheckVod, the body only assigns RESPONSE_OK, and onPostExecute ignores the
                // value and just closes the dialog.
                background_response = Util.RESPONSE_OK;
            } catch (IllegalStateException e) {
                background_response = Util.RESPONSE_ERROR;
            } catch (NullPointerException e) {
                background_response = Util.RESPONSE_NULL;
            } catch (Exception e) {
                background_response = Util.RESPONSE_ERROR;
            }
            return background_response;
        }

        /**
         * Dismiss progress dialog.
         */
        protected void onPostExecute(String background_response) {
            // Remove progress bar.
            if (vod_progress_dialog != null && vod_progress_dialog.isShowing()) {
                vod_progress_dialog.dismiss();
                vod_progress_dialog = null;
            }
        }
    }

    // start thread to show vod menu;
    private Runnable OpenVodMenu = new Runnable() {
        // Every run creates a new task because an AsyncTask instance can be executed only once.
        // The other Runnables below follow the same rule.
        public void run() {
            new OpenVodMenu().execute(new String[]{""});
        }
    };

    /**
     * Show vod movies in a gallery widget.
     */
    public class ShowVodMoviesInGallery extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // This dialog replaces any earlier progress_dialog reference and stays up while the
            // icons of the current page download.
            progress_dialog = new ProgressDialog(VODInterfaceActivity.this);
            progress_dialog.setMessage(VODInterfaceActivity.this.getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The icons of the page are fetched before onPostExecute builds the adapter, so
            // GalleryImageAdapter can read them from local files.
            getImageFromUrl();
            return null;
        }

        protected void onPostExecute(String response) {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    /**
                     * Remove progress bar.
                     */
                    progress_dialog.dismiss();
                }
            }

            // The adapter holds only the current page of allvod. Changing page rebuilds it through
            // another post of this task.
            gallery_image_adapter = new GalleryImageAdapter(VODInterfaceActivity.this, allvod[gallery_position]);
            movie_icon_gallery.setAdapter(gallery_image_adapter);
            movie_icon_gallery.requestFocus();
            movie_icon_gallery.requestFocusFromTouch();
            // This selects the last movie of a page reached by stepping left. For example, leaving
            // page index 2 from slot 1 sets gall_position to 2 and gallery_position to 1, and
            // position is still 1, so slot allvod[1].size(), which is 10 on a full page, is
            // selected. Otherwise slot 1 is selected.
            if (position - 1 == 0 && gall_position > 0) {
                movie_icon_gallery.setSelection(allvod[gallery_position].size(), true);
            } else if (vod.size() > 0) {
                movie_icon_gallery.setSelection(1);
            }

            /**
             * When click on gallery item, play that video.
             */
            movie_icon_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Slot 0 and slot size + 1 are the edge slots around the movies, so on a page
                    // of 10 only slots 1 to 10 open a movie. The movie is get(position - 1).
                    if (position > 0 && position < allvod[gallery_position].size() + 1) {
                        try {
                            // The player reads the movie through static fields on VODActivity, so
                            // these are filled before the intent starts. The subtitles come from
                            // the local database by movie id.
                            VODActivity.video_url = new String(allvod[gallery_position].get(position - 1).url);
                            VODActivity.current_vod = allvod[gallery_position].get(position - 1);
                            VODActivity.current_vod.url = new String(VODActivity.video_url);
                            List<SubtitleObject> temp_sub_obj = DatabaseQueries.getVODSubtitles(VODActivity.current_vod.id);
                            // The cast needs getVODSubtitles to return an ArrayList. Any exception
                            // here, including a ClassCastException, lands in the catch, which
                            // shows the playback-failed toast.
                            VODActivity.current_vod.subtitles = (ArrayList<SubtitleObject>) temp_sub_obj;
                            if (VODActivity.current_vod.subtitles.size() > 0) {
                                VODActivity.has_sub = true;
                            } else {
                                VODActivity.has_sub = false;
                            }
                            SubtitleAdapter.current = null;
                            // DAYSLEFT is read again on every click. Only a positive count starts
                            // VODActivity; otherwise a dialog shows the stored subscription-ended
                            // text.
                            remaining_days = Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, -1);
                            if (remaining_days > 0) {
                                log.i("VOD url", VODActivity.video_url);
                                Intent intent = new Intent();
                                intent.setClass(VODInterfaceActivity.this, VODActivity.class);
                                startActivity(intent);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(VODInterfaceActivity.this);
                                builder.setMessage(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "")).setCancelable(true);
                                AlertDialog alert = builder.show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(VODInterfaceActivity.this, getString(R.string.videoplaybackfail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            /**
             * When selecting a gallery item, show its description or switch page at the edges.
             */
            movie_icon_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @SuppressLint("ResourceAsColor")
                public void onItemSelected(AdapterView<?> arg0, View v, int index, long arg3) {

                    // The selected slot is read from the gallery. Slots 1 to size are movies, and
                    // the two edge slots turn the page.
                    int pos = movie_icon_gallery.getSelectedItemPosition();
                    if (pos != 0 && pos != allvod[gallery_position].size() + 1) {
                        position = pos;
                        try {
                            // On the first selection last_view is null, and the exception is
                            // caught, so only the new item is enlarged. Afterwards the previous
                            // item goes back to 150 by 250 and the selected one grows to 250 by
                            // 400.
                            last_view.setLayoutParams(new Gallery.LayoutParams(150, 250));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        v.setLayoutParams(new Gallery.LayoutParams(250, 400));
                        last_view = v;
                        handler.removeCallbacks(ShowMovieDescription_2);
                        // The description request is delayed 500 ms, and any pending one is
                        // removed first. Scrolling quickly therefore fetches hits only for the
                        // movie that stays selected.
                        handler.postDelayed(ShowMovieDescription_2, 500);
                        movie_icon_gallery.requestFocus();
                        movie_icon_gallery.requestFocusFromTouch();
                    } else {
                        // At the left edge, page index 0 stays on page 0, and any later page steps
                        // back and records the page it left. At the right edge the index advances
                        // unless it is already the last page, in which case the same page is
                        // reloaded.
                        if (pos == 0) {
                            if (gallery_position > 0) {
                                gall_position = gallery_position;
                                gallery_position--;
                            } else {
                                gall_position = gallery_position = 0;
                            }

                        } else if (pos == allvod[gallery_position].size() + 1) {
                            if (gallery_position < allvod.length - 1) {
                                gallery_position++;
                            }
                        }
                        // Reposting the task downloads the icons for the new page and builds a new
                        // adapter for it.
                        handler.removeCallbacks(ShowVodMoviesInGallery);
                        handler.post(ShowVodMoviesInGallery);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // The category list is hidden at once, while the movie layout fades in and the
            // password layout fades out.
            categories_listview.setVisibility(View.GONE);

            Util.setViewVisibleWithAnimation(movie_layout, standart_fade_in_animation);
            Util.setViewGoneWithAnimation(password_layout, standart_fade_out_animation);

        }
    }

    private Runnable ShowVodMoviesInGallery = new Runnable() {
        public void run() {
            new ShowVodMoviesInGallery().execute(new String[]{""});
        }
    };

    private Runnable CheckPassword = new Runnable() {
        public void run() {
            new CheckPassword().execute(new String[]{""});
        }
    };

    private Runnable GetSubCategory = new Runnable() {
        public void run() {
            new GetSubCategory().execute(new String[]{""});
        }
    };

    /**
     * Lists vod categories and asks for password where needed.
     */
    private class GetSubCategory extends AsyncTask<String, String, String> {

        /**
         * doInBackground fills the labels and attaches the listeners. onPostExecute then shows the
         * list with a new adapter.
         */
        @Override
        protected String doInBackground(String... params) {
            boolean showadult = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_MOVIE, true);
            List<VODCategoryObject> val = DatabaseQueries.getAllVODcategories(showadult);
            // The array has one more slot than there are categories, and the back label goes last.
            // With three categories, values[0] to values[2] are names and values[3] is the back
            // label.
            values = new String[val.size() + 1];
            for (int i = 0; i < val.size(); i++) {
                values[i] = val.get(i).name;
            }
            values[val.size()] = "<< " + VODInterfaceActivity.this.getString(R.string.back);

            /**
             * Set word size according to app id.
             */
            if (Util.AppID.equals("1")) {
                // The sub-category rows use smaller text than the main menu, which uses 30 or 28.
                word_size = 24;
            } else if (Util.AppID.equals("4")) {
                word_size = 20;
            }
            CURRENT_MENU = SUB_CATEGORY;

            categories_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter_view, View v, int position, long id) {
                    // The back row is found by its label text, so a category whose name equals
                    // that label would also act as back.
                    if (adapter_view.getItemAtPosition(position).equals("<< " + VODInterfaceActivity.this.getString(R.string.back))) {
                        CURRENT_MENU = MAIN_MENU;
                        handler.removeCallbacks(OpenVodMenu);
                        handler.post(OpenVodMenu);

                    } else {
                        // The state is set to PASSWORD before the password flag is known. An
                        // unprotected category overwrites it below.
                        CURRENT_MENU = PASSWORD;
                        boolean showadult = Global.shared_preference.getBoolean(BraradexCacheKey.ADULT_MOVIE, true);
                        List<VODCategoryObject> temp_categories = DatabaseQueries.getAllVODcategories(showadult);
                        // A category is protected when its password field, trimmed, equals "true"
                        // ignoring case. item_position is stored either way so onResume can find
                        // the category later.
                        if (utility.stringCompareIgnoreCase(temp_categories.get(position).password.trim().toLowerCase(), "true")) {
                            item_position = position;
                            handler.post(CheckPassword);
                        } else {
                            item_position = position;
                            String temp_cat_id = DatabaseQueries.getVODCategoryIdByName(temp_categories.get(item_position).name);
                            List<VODObject> temp_vod = DatabaseQueries.getVODByCategoryId(temp_cat_id);
                            try {
                                // An empty category makes getData throw when it fills allvod[0].
                                // The catch posts the category list with a toast, and the else
                                // branch below removes that pending post before posting its own,
                                // so the list reloads once.
                                getData(temp_vod);
                            } catch (Exception e) {
                                CURRENT_MENU = SUB_CATEGORY;
                                handler.removeCallbacks(GetSubCategory);
                                handler.post(GetSubCategory);
                                Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.categoryempty), Toast.LENGTH_SHORT).show();
                            }
                            if (vod != null && vod.size() != 0) {
                                CURRENT_MENU = SUB_CATEGORY_MOVIE;
                                handler.removeCallbacks(ShowVodMoviesInGallery);
                                handler.post(ShowVodMoviesInGallery);
                            } else {
                                CURRENT_MENU = SUB_CATEGORY;
                                handler.removeCallbacks(GetSubCategory);
                                handler.post(GetSubCategory);

                            }
                        }

                    }

                }
            });

            // Moving over a category row, but not the back row, posts ShowCategoryImage, which
            // shows that category's icon as the screen background.
            categories_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter_view, View v, int position, long arg3) {
                    /**
                     * If not back button, show the category image.
                     */
                    if (!adapter_view.getItemAtPosition(position).equals("<< " + VODInterfaceActivity.this.getString(R.string.back))) {

                        list_position = position;
                        argument = (ListView) adapter_view;
                        handler.removeCallbacks(ShowCategoryImage);
                        handler.post(ShowCategoryImage);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });


            return "";
        }

        protected void onPostExecute(String response) {
            Util.setViewVisibleWithAnimation(categories_listview, standart_fade_in_animation);
            movie_layout.setVisibility(View.GONE);
            Util.setViewGoneWithAnimation(password_layout, standart_fade_out_animation);
            // The adapter is built from the values that doInBackground has just filled. The list
            // takes focus so key navigation starts in it.
            ListAdapter adapter = new ListAdapter(values);
            categories_listview.setAdapter(adapter);
            categories_listview.requestFocus();

        }
    }

    private class CheckPassword extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // The PIN is loaded before the password screen opens. onResume compares it with the
            // entry when the activity comes back.
            CURRENT_MENU = PASSWORD;

            pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
            return "";
        }

        protected void onPostExecute(String response) {
            Intent pass_intent = new Intent();
            pass_intent.setClass(VODInterfaceActivity.this, PasswordActivity.class);
            pass_intent.putExtra(Util.PASSWORD_DIALOG_TITLE, VODInterfaceActivity.this.getString(R.string.password));
            startActivity(pass_intent);

        }
    }

    /**
     * When keyboard back button clicked.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {

        // The back key moves up one level. The main menu finishes the activity. The category list
        // and a full listing return to the main menu, a category's movies return to the category
        // list, and the password state returns to the category list.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (CURRENT_MENU == MAIN_MENU) {
                gallery_position = 0;
                finish();

            } else if (CURRENT_MENU == SUB_CATEGORY) {

                handler.removeCallbacks(OpenVodMenu);
                handler.removeCallbacks(GetSubCategory);
                gallery_position = 0;
                handler.post(OpenVodMenu);
            } else if (CURRENT_MENU == SHOW_ALL_MOVIE) {

                // The description panel is cleared before the menu is rebuilt, so text from the
                // last movie does not stay behind.
                handler.post(ClearMovieDescription);

                handler.removeCallbacks(OpenVodMenu);
                handler.removeCallbacks(ShowVodMoviesInGallery);
                gallery_position = 0;
                handler.post(OpenVodMenu);
            } else if (CURRENT_MENU == SUB_CATEGORY_MOVIE) {

                handler.post(ClearMovieDescription);

                handler.removeCallbacks(GetSubCategory);
                handler.removeCallbacks(ShowVodMoviesInGallery);
                gallery_position = 0;
                handler.post(GetSubCategory);

            } else if (CURRENT_MENU == PASSWORD) {

                handler.removeCallbacks(GetSubCategory);
                handler.removeCallbacks(CheckPassword);
                CURRENT_MENU = SUB_CATEGORY;
                gallery_position = 0;
                handler.post(GetSubCategory);
            }
        }
        // Returns false for every key, including back after it has been handled above.
        return false;
    }

    /**
     * doInBackground does nothing, so the search dialog is built in onPostExecute on the main
     * thread.
     */
    class SearchMovie extends AsyncTask<String, String, String> {
        InputMethodManager imm;

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            AlertDialog.Builder alert = new AlertDialog.Builder(VODInterfaceActivity.this);
            final EditText input = new EditText(VODInterfaceActivity.this);
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            input.requestFocus();
            // Blank input, after trimming, shows a toast. Any other text is searched, and the
            // gallery opens in the SHOW_ALL_MOVIE state only when results were found.
            alert.setTitle("Search movie").setMessage("Key word").setView(input).setPositiveButton("Search Movie", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String value = input.getText().toString();
                    input.setText(input.getText().toString());
                    if (input.getText().toString().trim().length() == 0) {
                        Toast.makeText(VODInterfaceActivity.this, "Input empty", Toast.LENGTH_SHORT).show();
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    } else {
                        // Fills vod and allvod with the matches, ten per page, before vod is
                        // tested below.
                        getDataByQuery(input.getText().toString());
                        if (vod != null && vod.size() != 0) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                            CURRENT_MENU = SHOW_ALL_MOVIE;
                            handler.removeCallbacks(ShowVodMoviesInGallery);
                            handler.post(ShowVodMoviesInGallery);
                        } else {
                            Toast.makeText(VODInterfaceActivity.this,VODInterfaceActivity.this.getString(R.string.NoResultFound), Toast.LENGTH_LONG).show();
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                    // The text box is emptied after every Search press, whether or not the search
                    // found anything.
                    TextKeyListener.clear(input.getText());
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    TextKeyListener.clear(input.getText());
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
            alert.show();
        }
    }

    Runnable SearchMovie = new Runnable() {
        public void run() {
            new SearchMovie().execute(new String[]{""});
        }
    };

    public class OpenVodMenu extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // The order of these labels fixes the click positions 0 to 5 used by the listener
            // below.
            values = new String[]{getString(R.string.Categories), getString(R.string.LatestMovies), getString(R.string.MostRated), getString(R.string.MostWatched), getString(R.string.SortFromAtoZ), getString(R.string.search)};
            /**
             * Set word size according to app id.
             */
            if (Util.AppID.equals("1")) {
                word_size = 30;
            } else if (Util.AppID.equals("4")) {
                word_size = 28;
            }

            CURRENT_MENU = MAIN_MENU;
            categories_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter_view, View v, int position, long id) {

                    // The flag is reset on every click, so only the Most Watched row leaves it
                    // true.
                    monthly_hits = false;
                    if (position == 0) {
                        handler.removeCallbacks(GetSubCategory);
                        handler.post(GetSubCategory);
                    } else {
                        item_position = position;
                        if (position == 1) {
                            // The ordering text is handed to getVODOrderedBy unchanged. Rated and
                            // A-to-Z use the same path with other strings.
                            getDataOrdered(" dataadded DESC", null);
                            if (vod != null && vod.size() != 0) {
                                CURRENT_MENU = SHOW_ALL_MOVIE;
                                handler.removeCallbacks(ShowVodMoviesInGallery);
                                handler.post(ShowVodMoviesInGallery);
                            } else {
                                Toast.makeText(VODInterfaceActivity.this,VODInterfaceActivity.this.getString(R.string.latestMoviesempty), Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 2) {
                            getDataOrdered(" rate DESC", null);
                            if (vod != null && vod.size() != 0) {
                                CURRENT_MENU = SHOW_ALL_MOVIE;
                                handler.post(ShowVodMoviesInGallery);
                            } else {
                                Toast.makeText(VODInterfaceActivity.this,VODInterfaceActivity.this.getString(R.string.mostRatedempty), Toast.LENGTH_SHORT).show();
                            }

                        } else if (position == 3) {
                            // This row works asynchronously. GetMostViewedVodIds fetches hit
                            // counts and calls getDataOrdered, which posts the gallery itself.
                            monthly_hits = true;
                            new GetMostViewedVodIds().execute(new String[]{""});

                        } else if (position == 4) {
                            getDataOrdered(" title ASC", null);
                            if (vod != null && vod.size() != 0) {
                                CURRENT_MENU = SHOW_ALL_MOVIE;
                                handler.post(ShowVodMoviesInGallery);
                            } else {
                                Toast.makeText(VODInterfaceActivity.this,VODInterfaceActivity.this.getString(R.string.sortFromAtoZempty), Toast.LENGTH_SHORT).show();
                            }

                        } else if (position == 5) {
                            handler.removeCallbacks(SearchMovie);
                            handler.post(SearchMovie);
                        }
                    }
                }
            });

            // This empty selection listener replaces the one GetSubCategory attached, so moving
            // over main-menu rows no longer changes the background.
            categories_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter_view, View v, int position, long arg3) {
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // The VOD background is restored here because ShowCategoryImage may have replaced it
            // with a category icon.
            String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.VOD_BACKGROUND_URL, "-"));

            File file = new File(getApplicationContext().getFilesDir(), file_name);
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            BitmapDrawable d = new BitmapDrawable(getResources(), b);
            if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.VOD_BACKGROUND_URL, "-"), "-")) {
                vod_interface_layout.setBackgroundResource(R.drawable.space_1);
            } else {
                try {
                    vod_interface_layout.setBackground(d);
                } catch (Exception e) {
                    vod_interface_layout.setBackgroundResource(R.drawable.space_1);
                }
            }

            Util.setViewVisibleWithAnimation(categories_listview, standart_fade_in_animation);
            movie_layout.setVisibility(View.GONE);
            Util.setViewGoneWithAnimation(password_layout, standart_fade_out_animation);
            ListAdapter adapter = new ListAdapter(values);
            categories_listview.setAdapter(adapter);
        }

    }

    /**
     * Serves the rows of the shared list view from a string array. The text size comes from
     * word_size when each row is built.
     */
    public class ListAdapter extends BaseAdapter {
        private String[] values;

        public ListAdapter(String[] values) {
            this.values = values;
        }

        public int getCount() {
            return values.length;
        }

        public Object getItem(int position) {
            return values[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Every call builds a new TextView, and convertView is not reused.
            TextView tv = new JosefinSansTextRegular(VODInterfaceActivity.this);
            tv.setText(values[position]);
            tv.setTextSize(word_size);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(15, 15, 15, 15);
            // Row width depends on the app id: 400 px for "1", 274 dp converted to pixels for "4",
            // and no layout params for other ids.
            if (Util.AppID.equals("1")) {
                tv.setLayoutParams(new AbsListView.LayoutParams(400, AbsListView.LayoutParams.WRAP_CONTENT));
            } else if (Util.AppID.equals("4")) {
                tv.setLayoutParams(new AbsListView.LayoutParams(Util.dip2px(VODInterfaceActivity.this, 274), AbsListView.LayoutParams.WRAP_CONTENT));
            }
            return tv;

        }

    }

    private class ClearMovieDescription extends AsyncTask<String, String, String> {
        private TextView category_name;
        private TextView description_;
        private TextView title_;
        private TextView description_txt;
        private TextView clicks;
        private TextView pager;
        private ImageView movie_icon;
        // clear description , title ..... of movie in layout ;
        @Override
        protected String doInBackground(String... args) {

            // The views are looked up in doInBackground and cleared in onPostExecute on the main
            // thread. The back key posts this task before it leaves the gallery.
            title_ = (TextView) findViewById(R.id.title_);
            category_name = (TextView) findViewById(R.id.category_name);
            description_ = (TextView) findViewById(R.id.description_);
            clicks = (TextView) findViewById(R.id.clicks);
            description_txt = (TextView) findViewById(R.id.description_txt);
            pager = (TextView) findViewById(R.id.pager);
            movie_icon = (ImageView) findViewById(R.id.movie_icon);
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            title_.setText("");
            category_name.setText("");
            description_.setText("");
            clicks.setText("");
            description_txt.setText("");
            pager.setText("");
            // The icon is filled with the platform's black color resource instead of a movie
            // image.
            movie_icon.setImageResource(android.R.color.black);
        }

    }

    private class ShowMovieDescription extends AsyncTask<String, String, String> {
        private TextView category_name;
        private TextView description_;
        private RatingBar rating_bar;
        private TextView title_;
        private TextView description_txt;
        private TextView clicks;
        private TextView pager;
        private ImageView movie_icon;
        /**
         * Hit record for the selected movie. It stays null until a response with at least one row
         * arrives, and while it is null the views label is blank.
         */
        private VODHitObject selected_vod = null;
        // get description , title ..... of movie and show in layout ;
        @Override
        protected String doInBackground(String... args) {
            log.i("position-1 ", (position - 1) + "");
            if (monthly_hits) {
                try {
                    // Only the upper bound is checked. When position is 0, get(-1) throws and the
                    // catch below returns RESPONSE_ERROR.
                    if (position - 1 < allvod[gallery_position].size()) {

                        // The common request parameters are extended with the selected movie's id.
                        HashMap<String, String> httpParam = MakeWebRequests.httpRequestParameters1();
                        httpParam.put("id_vod", allvod[gallery_position].get(position - 1).id);

                        // This branch sends the request asynchronously. selected_vod is filled
                        // only when the response arrives, which can be after onPostExecute has
                        // already drawn the views label, so the response writes the label too.
                        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/totalhits")
                                .setUserAgent(System.getProperty("http.agent"))
                                .addBodyParameter(httpParam)
                                .setTag("VodHits")
                                .setPriority(Priority.HIGH)
                                .build()
                                .setAnalyticsListener(new AnalyticsListener() {
                                    @Override
                                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                                           long bytesReceived, boolean isFromCache) {
                                        log.i("VodHits timeTakenInMillis : " + timeTakenInMillis);
                                        log.i("VodHits bytesSent : " + bytesSent);
                                        log.i("VodHits bytesReceived : " + bytesReceived);
                                        log.i("VodHits isFromCache : " + isFromCache);
                                    }
                                })

                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        GsonBuilder gson = new GsonBuilder();
                                        Type collectionType = new TypeToken<ServerResponseObject<VODHitObject>>() {
                                        }.getType();
                                        ServerResponseObject<VODHitObject> vod_hits = gson.create().fromJson(String.valueOf(response), collectionType);
                                        log.i("response" + " i vod/total hits" + response);

                                        // Only the first hit record is used. The label is set here
                                        // as well as in onPostExecute, because onPostExecute may
                                        // already have run.
                                        if (vod_hits.response_object.size() > 0) {
                                            selected_vod = vod_hits.response_object.get(0);
                                            ((TextView) findViewById(R.id.clicks)).setText(VODInterfaceActivity.this.getString(R.string.monthlymovieviews) + ":             " + selected_vod.hits);
                                        }
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        // handle error
                                        log.i("Error : " + error.toString());
                                    }
                                });
                    }
                }
                catch (NullPointerException e) {
                    return Util.RESPONSE_NULL;
                } catch (Exception e) {
                    return Util.RESPONSE_ERROR;
                }
            } else {
                try {
                    // Get hits of vod to show in layout.
                    if (position - 1 < allvod[gallery_position].size()) {
                        HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();
                        param.put("id_vod", allvod[gallery_position].get(position - 1).id);

                        // Here the request runs synchronously on the task's background thread, so
                        // selected_vod is set before onPostExecute runs.
                        ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/vod/totalhits")
                                .setUserAgent(System.getProperty("http.agent"))
                                .addBodyParameter(param)
                                .setTag("VodHits")
                                .setPriority(Priority.HIGH)
                                .build()
                                .setAnalyticsListener(new AnalyticsListener() {
                                    @Override
                                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                                           long bytesReceived, boolean isFromCache) {
                                        log.i("VodHits timeTakenInMillis : " + timeTakenInMillis);
                                        log.i("VodHits bytesSent : " + bytesSent);
                                        log.i("VodHits bytesReceived : " + bytesReceived);
                                        log.i("VodHits isFromCache : " + isFromCache);
                                    }
                                });

                        ANResponse<JSONObject> response = request.executeForJSONObject();
                        if (response.isSuccess()) {

                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<VODHitObject>>() {
                            }.getType();
                            ServerResponseObject<VODHitObject> vod_hits = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                            log.i("response" + " i vod/total hits" + response.getResult());

                            // An empty response_object leaves selected_vod null, and the views
                            // label is then cleared.
                            if (vod_hits.response_object.size() > 0) {
                                selected_vod = vod_hits.response_object.get(0);
                            }
                        } else {
                            log.i("Error : " + response.getError().toString());
                        }
                    }
                }
                catch (NullPointerException e) {
                    return Util.RESPONSE_NULL;
                } catch (Exception e) {
                    return Util.RESPONSE_ERROR;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            title_ = (TextView) findViewById(R.id.title_);
            category_name = (TextView) findViewById(R.id.category_name);
            description_ = (TextView) findViewById(R.id.description_);
            clicks = (TextView) findViewById(R.id.clicks);
            description_txt = (TextView) findViewById(R.id.description_txt);
            rating_bar = (RatingBar) findViewById(R.id.rating_bar);
            // The three layers of the rating bar's progress drawable are tinted separately: layers
            // 2 and 1 in LightOrange, and layer 0, the background, in default_list_color.
            LayerDrawable stars = (LayerDrawable) rating_bar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.LightOrange), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.LightOrange), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.default_list_color), PorterDuff.Mode.SRC_ATOP);
            pager = (TextView) findViewById(R.id.pager);
            movie_icon = (ImageView) findViewById(R.id.movie_icon);

            try {

                // The movie's rate string is parsed and lowered by 5 for the stars, so a rate of
                // "8" shows 3 stars. A non-numeric rate throws, and the outer catch leaves the
                // rest of the panel as it was.
                float rate = Float.parseFloat(allvod[gallery_position].get(position - 1).rate);
                rating_bar.setRating(rate - 5);

                title_.setText(VODInterfaceActivity.this.getString(R.string.movietitle) + ":              " + allvod[gallery_position].get(position - 1).title);

                // The category name is looked up in the local database from the movie's category
                // id.
                category_name.setText(VODInterfaceActivity.this.getString(R.string.moviecategory) + ":      " + DatabaseQueries.getVODCategoryNameById(allvod[gallery_position].get(position - 1).categoryid));
                if (selected_vod != null) {
                    if (monthly_hits)
                        clicks.setText(VODInterfaceActivity.this.getString(R.string.monthlymovieviews) + ":             " + selected_vod.hits);
                    else
                        clicks.setText(VODInterfaceActivity.this.getString(R.string.movieviews) + ":             " + selected_vod.hits);
                } else {
                    clicks.setText("");
                }
                description_.setText(VODInterfaceActivity.this.getString(R.string.moviedescription));

                // From API 24 the mode-taking fromHtml is used, and older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description_txt.setText(Html.fromHtml(allvod[gallery_position].get(position - 1).description, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    description_txt.setText(Html.fromHtml(allvod[gallery_position].get(position - 1).description));
                }

                // The page counter is padded with zeros below 10. Page 2 of 5 shows "02 of 05",
                // page 3 of 12 shows "03 of 12", and page 11 of 12 shows "11 of 12".
                int pager_ = gallery_position + 1;

                if (allvod.length <= 9 && pager_ <= 9) {
                    pager.setText("0" + pager_ + " of 0" + allvod.length);
                } else if (allvod.length >= 10 && pager_ <= 9) {
                    pager.setText("0" + pager_ + " of " + allvod.length);
                } else if (allvod.length >= 10 && pager_ >= 10) {
                    pager.setText(pager_ + " of " + allvod.length);
                }

                // The icon is read from the private file that getImageFromUrl saved for this page.
                // Any failure shows the untitled placeholder instead.
                try (java.io.InputStream in = VODInterfaceActivity.this.openFileInput(VODObject.getFilename(allvod[gallery_position].get(position - 1).icon))) {
                    Drawable vod_icon = Drawable.createFromStream(in, "Image");
                    movie_icon.setImageDrawable(vod_icon);
                } catch (Exception ee) {
                    log.i("movie_icon_gallery selection", "Catch" + ee.getMessage());
                    movie_icon.setImageResource(R.drawable.untitled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class StopVodLog extends AsyncTask<String, String, String> {
        private String title;

        /**
         * Keeps the title that the exit log reports for this movie.
         */
        public StopVodLog(String aTitle) {
            title = aTitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Names the worker thread so it can be told apart in thread dumps, then sends the exit
            // event with the title and a fixed player label.
            Thread.currentThread().setName("Stop vod");
            try {
                SendAnalyticsLogs.logExit("vod", title, "player default");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class GetMostViewedVodIds extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {

            try {

                HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();
                // The id "all" asks for hit records across all movies rather than for one.
                param.put("id_vod", "all");

                ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/vod/totalhits")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(param)
                        .setTag("VodHits")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent,
                                                   long bytesReceived, boolean isFromCache) {
                                log.i("VodHits timeTakenInMillis : " + timeTakenInMillis);
                                log.i("VodHits bytesSent : " + bytesSent);
                                log.i("VodHits bytesReceived : " + bytesReceived);
                                log.i("VodHits isFromCache : " + isFromCache);
                            }
                        });

                ANResponse<JSONObject> response = request.executeForJSONObject();
                if (response.isSuccess()) {

                    GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<VODHitObject>>() {
                    }.getType();
                    ServerResponseObject<VODHitObject> server_response = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                    log.i("response" + " i vod/total hits" + response.getResult());

                    // An empty result keeps the list from the previous successful fetch, which is
                    // still null before any fetch, and that list is passed on below.
                    if (server_response.response_object.size() > 0) {
                        most_viewed_monthly_vods = server_response.response_object;
                    }
                    // monthly_hits is true on this path, so getDataOrdered loads the hit-ranked
                    // movies and posts the gallery itself.
                    getDataOrdered(" ", most_viewed_monthly_vods);
                } else {
                    log.i("Error : " + response.getError().toString());
                    // The retry prompt is a dialog, so it is built on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                    new AlertDialog.Builder(VODInterfaceActivity.this).setMessage(VODInterfaceActivity.this.getString(R.string.nonetwork)).setPositiveButton(VODInterfaceActivity.this.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Retry runs a new task, since this instance has already executed.
                            new GetMostViewedVodIds().execute(new String[]{""});
                        }
                    }).setNegativeButton(VODInterfaceActivity.this.getString(R.string.exit), new DialogInterface.OnClickListener() {
                        // The exit button only closes the dialog and leaves the main menu as it
                        // was.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
                        }
                    });
                }
            }
            catch (NullPointerException e) {
                return Util.RESPONSE_NULL;
            } catch (Exception e) {
                return Util.RESPONSE_ERROR;
            }
            return Util.RESPONSE_OK;
        }
    }

    public class ShowCategoryImage extends AsyncTask<String, String, String> {

        private String category_image_url = "";

        @Override
        protected String doInBackground(String... params) {

            // The category is found by the text of its list row, so two categories with the same
            // name resolve to the same record.
            VODCategoryObject temp_cat = DatabaseQueries.getCategoryByName("" + argument.getItemAtPosition(list_position));
            category_image_url = temp_cat.IconUrl;
            // The icon is downloaded before onPostExecute reads it from local storage under the
            // name from VODCategoryObject.getFilename.
            MakeWebRequests.getPermanentFile(category_image_url, false, VODInterfaceActivity.this);

            return null;
        }

        protected void onPostExecute(String unused) {
            // When the file cannot be opened, the IOException is logged and the background stays
            // as it was.
            try (java.io.InputStream in = VODInterfaceActivity.this.openFileInput(VODCategoryObject.getFilename(category_image_url))) {
                Drawable category_image = Drawable.createFromStream(in, "Image");

                log.i("@@category_image " + category_image);
                vod_interface_layout.setBackground(category_image);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    Runnable ShowCategoryImage = new Runnable() {
        public void run() {
            new ShowCategoryImage().execute(new String[]{""});
        }
    };

    // description of movie call thread;

    private Runnable ShowMovieDescription_2 = new Runnable() {
        // Posted 500 ms after a gallery selection, so only the movie that stays selected is
        // described.
        public void run() {
            ShowMovieDescription show_movie_description = new ShowMovieDescription();
            show_movie_description.execute(new String[]{""});
        }
    };

    private Runnable ClearMovieDescription = new Runnable() {
        // Posted by the back key before the gallery is left, so the panel is empty when the
        // gallery opens next.
        public void run() {
            ClearMovieDescription clear_movie_description = new ClearMovieDescription();
            clear_movie_description.execute(new String[]{""});
        }
    };

    // download icons of movies on the current page;
    private void getImageFromUrl() {

        // Downloads only the icons of the current page. A failure is logged and the loop moves on
        // to the next movie.
        for (int i = 0; i < allvod[gallery_position].size(); i++) {
            try {
                MakeWebRequests.getPermanentFile(allvod[gallery_position].get(i).icon, false, VODInterfaceActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                log.i("ERORORORORORORORO", "ERROR" + e.getMessage());
            }
        }
    }

    //get data from vod object list and split it into pages of ten in allvod
    private void getDataByQuery(String search_string) {
        vod = new ArrayList<>();
        // The empty list created above is replaced by the search results, which may be null.
        vod = DatabaseQueries.getVODBySearch(search_string);
        if (vod != null && vod.size() != 0) {
            // The page count rounds up to whole pages of ten. For 25 movies the result is 3. For
            // 20 it is 20 / 10 + 1 = 3, reduced to 2 because 20 is a multiple of ten.
            int page = vod.size() / 10 + 1;
            if (vod.size() % 10 == 0) {
                page = page - 1;
            }
            allvod = new ArrayList[page];
            allvod[0] = new ArrayList<>();

            int f = 0, k = 0;
            for (int i = 0; i < vod.size(); i++) {
                allvod[k].add(vod.get(i));
                f++;
                if (f == 10) {
                    f = 0;
                    k++;

                    // When the count is an exact multiple of ten, the last page fills and k moves
                    // past the array. Allocating that page throws ArrayIndexOutOfBoundsException,
                    // which the catch absorbs, and the loop ends because that movie was the last.
                    try {
                        allvod[k] = new ArrayList<>();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads the hit-ranked movies when monthly_hits is set and otherwise the list sorted by
     * ordered_by, then splits it into pages of ten in allvod the same way getDataByQuery does.
     */
    private void getDataOrdered(String ordered_by, ArrayList<VODHitObject> vod_id_list) {
        vod = new ArrayList<>();
        // In this branch the method posts the gallery itself, once the pages are built. Callers of
        // the other branch post it only after checking vod.
        if (monthly_hits) {
            // Only vod_id_list decides this list; ordered_by is not used on this path.
            vod = DatabaseQueries.getMostViewedVOD(vod_id_list);
            if (vod != null && vod.size() != 0) {
                CURRENT_MENU = SHOW_ALL_MOVIE;
            } else {
                Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.latestMoviesempty), Toast.LENGTH_SHORT).show();
            }
        } else {
            vod = DatabaseQueries.getVODOrderedBy(ordered_by);
        }
        if (vod != null && vod.size() != 0) {
            int page = vod.size() / 10 + 1;
            if (vod.size() % 10 == 0) {
                page = page - 1;
            }
            allvod = new ArrayList[page];
            allvod[0] = new ArrayList<>();

            int f = 0, k = 0;
            for (int i = 0; i < vod.size(); i++) {
                allvod[k].add(vod.get(i));
                f++;
                if (f == 10) {
                    f = 0;
                    k++;

                    try {
                        allvod[k] = new ArrayList<>();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // On the most-watched path this method is reached from GetMostViewedVodIds rather than
            // from a click handler, so it opens the gallery itself.
            if (monthly_hits) {
                handler.post(ShowVodMoviesInGallery);
            }
        } else if (vod == null) {
            Toast.makeText(VODInterfaceActivity.this, VODInterfaceActivity.this.getString(R.string.latestMoviesempty), Toast.LENGTH_SHORT).show();
        }
    }
    //get data from vod object list and split it into pages of ten in allvod
    private void getData(List<VODObject> vodd) {

        // The list is cast to ArrayList and used as given. An empty list gives 0 pages, so filling
        // allvod[0] throws, which is why onResume checks for emptiness and GetSubCategory wraps
        // this call in a try.
        vod = (ArrayList<VODObject>) vodd;
        if (vod != null) {
            int page = vod.size() / 10 + 1;
            if (vod.size() % 10 == 0) {
                page = page - 1;
            }
            allvod = new ArrayList[page];
            allvod[0] = new ArrayList<>();

            int f = 0, k = 0;
            for (int i = 0; i < vod.size(); i++) {
                allvod[k].add(vod.get(i));
                f++;
                if (f == 10) {
                    f = 0;
                    k++;

                    // As in the other paging helpers, the catch absorbs the overrun after a page
                    // that ends exactly at the list's end.
                    try {
                        allvod[k] = new ArrayList<>();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
