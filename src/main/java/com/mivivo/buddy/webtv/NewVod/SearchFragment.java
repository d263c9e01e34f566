/*
 * Runs a TV search screen over the local VOD database and shows matches as one row of cards.
 * Typing and submitting both call getDataByQuery, which stores the matches in movies, and then
 * getResultsAdapter, which rebuilds the shared mRowsAdapter from them. Clicking a card opens
 * DetailViewExampleActivity with the card sent as JSON. When AppID is "2", selecting a card does
 * the same from the third selection on. A card that needs a PIN opens VodPinActivity instead and
 * is kept in selectedCard, and onResume finishes the launch once the PIN check passes.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.supportleanbackshowcase.cards.presenters.CardPresenterSelector;
import android.support.v17.leanback.supportleanbackshowcase.models.Card;
import android.support.v17.leanback.supportleanbackshowcase.models.CardRow;
import android.support.v17.leanback.supportleanbackshowcase.models.Subtitle;
import android.support.v17.leanback.supportleanbackshowcase.utils.CardListRow;
import android.support.v17.leanback.supportleanbackshowcase.utils.Utils;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.Gson;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Request code for the speech recognizer; onActivityResult matches on it.
     */
    private static final int REQUEST_SPEECH = 0x00000010;


    private final Handler mHandler = new Handler();
    /**
     * The one adapter handed to the framework; getResultsAdapter clears and refills it in place
     * and does not replace it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private HeaderItem header;
    /**
     * Latest search matches; null until a query has run, and left unchanged if the lookup throws a
     * NullPointerException.
     */
    private ArrayList<VODObject> movies;
    private ArrayList<SubtitleObject> subtitles;
    /**
     * Counts selection callbacks for AppID "2"; reset to 0 in onCreate and on every
     * getResultsAdapter call.
     */
    int countInitialized;

    private ArrayObjectAdapter listRowAdapter;
    /**
     * Stored PIN, loaded from shared preferences only when a card takes the PIN branch; onResume
     * compares it with VodPinActivity.password_entered.
     */
    private String pin = "";
    /**
     * Card waiting on the PIN dialog; onResume clears it once the detail screen is launched, so a
     * later resume does not open it again.
     */
    private Card selectedCard;
    /**
     * Image used for the transition after the PIN check; only the click path sets it.
     */
    private ImageView selectedImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment as its own results provider, so the framework asks it for
        // results through getResultsAdapter.
        setSearchResultProvider(this);

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // A custom speech callback is installed only when RECORD_AUDIO is not granted; with the
        // permission, the fragment's built-in recognizer stays in use.
        if (!Utils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.v(TAG, "no permission RECORD_AUDIO");
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    log.i("@@recognizeSpeech");
                    try {
                        // Starts the system recognizer built by getRecognizerIntent; the spoken
                        // text comes back through onActivityResult under REQUEST_SPEECH.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        log.i("@@Cannot find activity for speech recognizer");
                    }
                    log.i("@@recognizeSpeech1");

                }
            });
        }
        // For AppID "2", submits an empty query at start, so the first results come from
        // getVODBySearch("").
        if (Util.AppID.equalsIgnoreCase("2")) {
            setSearchQuery("", true);
            countInitialized = 0;
        }

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Card){

                    if (itemViewHolder.view instanceof ImageCardView) {
                        final Card card = (Card) item;
                        // Details open directly only when isPinProtected is not 1 and the
                        // comparison of pin with password_entered meets the rest of the condition;
                        // any other case, including every protected card, takes the PIN branch.
                        if (card.isPinProtected() != 1 && (!utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered) || !"".equals(VodPinActivity.password_entered))) {
                            log.i("movie is not pin protected or pin was entered");
                            final ImageView imageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
                            // Animates the card's main image into the next screen under the
                            // transition name t_for_transition.
                            Bundle extras = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    getActivity(),
                                    imageView,
                                    "t_for_transition"
                            ).toBundle();

                            final Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                            Gson gson = new Gson();
                            // The Card goes to the next screen as a Gson JSON string rather than
                            // as an object.
                            String jsonCard = gson.toJson(card);
                            intent.putExtra("card", jsonCard);
                            startActivity(intent, extras);
                        } else {
                            log.i("movie is pin protected");
                            // The stored PIN is read now so that onResume can compare it once the
                            // dialog closes.
                            pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");

                            Intent dialogIntent = new Intent();


                            // set the intent
                            dialogIntent.setClass(getActivity(), VodPinActivity.class);
                            // Card and image are kept in fields because the dialog is started
                            // without a result callback; onResume picks them up.
                            selectedCard = card;
                            ImageView imageView = ((ImageCardView) itemViewHolder.view).getMainImageView();
                            selectedImageView = imageView;
                            //set pin title here
                            dialogIntent.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                            startActivity(dialogIntent);
                            log.i("movie PasswordActivity started");
                        }
                    }
                }
            }
        });
        if (Util.AppID.equalsIgnoreCase("2")) {
            // Only for AppID "2", moving the selection onto a card acts like a click, but with no
            // transition and without storing selectedImageView.
            setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                           RowPresenter.ViewHolder rowViewHolder, Row row) {
                    log.i("@@onItemSelected");
                    // Every selection counts, including non-card items. After a reset, calls 1 and
                    // 2 do nothing, and call 3 (count 3 > 2) is the first that opens a card.
                    countInitialized++;
                    if (Util.AppID.equalsIgnoreCase("2") && countInitialized>2) {

                        if (item instanceof Card) {

                            if (itemViewHolder.view instanceof ImageCardView) {
                                final Card card = (Card) item;
                                if (card.isPinProtected() != 1 && (!utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered) || !"".equals(VodPinActivity.password_entered))) {
                                    log.i("movie is not pin protected or pin was entered");

                                    final Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                                    Gson gson = new Gson();
                                    String jsonCard = gson.toJson(card);
                                    intent.putExtra("card", jsonCard);

                                    startActivity(intent);
                                } else {
                                    log.i("movie is pin protected");
                                    pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");

                                    Intent dialogIntent = new Intent();


                                    // set the intent
                                    dialogIntent.setClass(getActivity(), VodPinActivity.class);
                                    selectedCard = card;

                                    //set pin title here
                                    dialogIntent.putExtra(Util.PASSWORD_DIALOG_TITLE, getString(R.string.password));
                                    startActivity(dialogIntent);
                                    log.i("movie PasswordActivity started");
                                }
                            }
                        }

                    }
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the private mAutoStartRecognition flag of the leanback SearchFragment by reflection
     * and restores the field's accessibility afterwards. It throws a RuntimeException if the
     * library class has no field by that name.
     */
    public boolean getAutoStartRecognition() {
        try {
            Field autoStart = androidx.leanback.app.SearchFragment.class
                    .getDeclaredField("mAutoStartRecognition");
            autoStart.setAccessible(true);
            boolean value = (boolean) autoStart.get(this);
            autoStart.setAccessible(false);
            return  value;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Runs again when VodPinActivity closes; if a protected card is waiting and the PIN comparison
     * holds, it opens that card's details. If the check fails, selectedCard stays set and is tried
     * again on the next resume.
     */
    @Override
    public void onResume() {
        // Any exception is printed so that super.onResume is still reached.
        try{
            if(selectedCard!=null){
                log.i("movie onResume1 selectedCard"+selectedCard.isPinProtected());
                log.i("movie onResume1 pin"+pin);
                log.i("movie onResume1 VodPinActivity.password_entered"+VodPinActivity.password_entered);

                if(selectedCard.isPinProtected()==1 && utility.stringCompareIgnoreCase(pin, VodPinActivity.password_entered)){
                    log.i("movie onResume1");
                    Bundle extras = null;

                    // The shared-element transition is built only when AppID is not "2"; for "2"
                    // the card may have come from the selection path, which never sets
                    // selectedImageView.
                    if (!Util.AppID.equalsIgnoreCase("2")) {
                        extras = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                selectedImageView,
                                "t_for_transition"
                        ).toBundle();
                    }

                    final Intent intent = new Intent(getActivity().getBaseContext(), DetailViewExampleActivity.class);
                    Gson gson = new Gson();
                    String jsonCard = gson.toJson(selectedCard);
                    intent.putExtra("card", jsonCard);
                    // Cleared before the launch so the same card is not reopened on the next
                    // resume.
                    selectedCard = null;
                    if (!Util.AppID.equalsIgnoreCase("2")) {
                        startActivity(intent, extras);
                    } else {
                        startActivity(intent);
                    }

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        log.i("movie onResume");
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tells whether the adapter still holds a row from the previous build, not whether the current
     * query matched.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        // REQUEST_SPEECH falls through to default, which does nothing, so any other request code
        // or a cancelled result is ignored.
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Takes the recognized text from the result intent and submits it as the
                        // query, which leads to onQueryTextSubmit.
                        setSearchQuery(data, true);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }


    /**
     * Called by the framework and after each query. It returns the same mRowsAdapter each time,
     * holding at most one row. For example, three matching VODs give one "Search results" row with
     * three cards. An empty movies list still adds a row, with no cards in it.
     */
    @Override
    public ObjectAdapter getResultsAdapter() {
      if(Util.AppID.equalsIgnoreCase("2")) {
          countInitialized = 0;
      }
        header = new HeaderItem("Search results");
        // Each call creates a new adapter for the card row; createCardRow reads this field, so it
        // must be set first.
        listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
       if (hasResults()) {
            mRowsAdapter.clear();
        }


        // With movies still null (no query yet), the adapter is returned with no rows.
        if (movies != null) {
            CardRow newReleases = new CardRow();

            for (VODObject v : movies) {
                Card vodCard = new Card();
                vodCard.setTitle(v.title);
                vodCard.setId(v.id);
                vodCard.setDescription(v.description);
                vodCard.setLargeImage(v.largeimage);
                vodCard.setToken(v.token);
                vodCard.setType(Card.Type.MOVIE);
                vodCard.setPinProtected(v.pin_protected);
                vodCard.setIcon(v.icon);
                vodCard.setRate(v.rate);
                vodCard.setYear(v.year);
                vodCard.setLocalImageResource(VODObject.getFilename(v.icon));
                vodCard.setMovieUrl(v.url);


                subtitles = DatabaseQueries.getVODSubtitles(v.id);
                try {
                    // A failed subtitle lookup is printed, and the card is still added without the
                    // rest of its subtitles.
                    subtitles = DatabaseQueries.getVODSubtitles(v.id);
                    if (subtitles != null && subtitles.size() != 0) {
                        for (int j = 0; j < subtitles.size(); j++) {
                            Subtitle sub = new Subtitle();
                            sub.setUrl(subtitles.get(j).url);
                            sub.setTitle(subtitles.get(j).title);
                            log.i("@@movie subs " + sub.getUrl());

                            sub.setVodID(subtitles.get(j).vodid);
                            vodCard.setSubtitles(sub);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                newReleases.setCard(vodCard);
            }

            createCardRow(newReleases);
            // Cards are inserted at index 0 of the new row adapter, in the order they were added
            // to newReleases.
            listRowAdapter.addAll(0, newReleases.getCards());
            mRowsAdapter.add(new ListRow(header, listRowAdapter));
        }
        return mRowsAdapter;
    }

    /**
     * Wraps the CardRow with a header taken from its title and the current listRowAdapter, so it
     * has to run after getResultsAdapter has set that field.
     */
    public Row createCardRow(CardRow cardRow) {
        CardListRow cardListRow = new CardListRow(
                new HeaderItem( cardRow.getTitle()), listRowAdapter, cardRow);
        return cardListRow;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        try {
            getDataByQuery(newQuery);
            getResultsAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the search for the submitted query and refreshes the results.
     *
     * @param query The query's search keyword.
     * @return True if the search query was processed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Errors are printed here, so true is returned even when the search or rebuild failed.
        try {
            getDataByQuery(query);
            getResultsAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Replaces movies with the database matches. Only a NullPointerException is caught here; that
     * leaves the previous matches in place, and other exceptions reach the caller's catch.
     */
    private void getDataByQuery(final String search_string) {
        try {
            movies = DatabaseQueries.getVODBySearch(search_string);
            log.i("@search9 " + movies);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
