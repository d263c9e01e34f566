/*
 * Exercises the personal area end to end through an AppHost driven by Robolectric, with a server
 * and other services that StandIns.start() brings up before each test and stops after it. Each
 * test logs in, opens menu code 20, picks a list entry by position, then types into, clicks and
 * reads views found by id or by shown text. The checks cover values served for the user, values
 * read back after leaving and reopening an entry, toasts for refused input, and what ends up in
 * shared preferences: player, PIN and the encrypted password. openPersonal must run before
 * openItem, because openItem looks up the "list" view on whatever activity is on top.
 */
package com.mivivo.buddy.webtv.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.Personal1Activity;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

/** Personal area (menu 20): user data, settings and password, subscription and sales tables, my channels, parenting. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Positions in the personal menu list. openItem passes each one as the child index, the
     * position and the id, so these must follow the order the menu shows.
     */
    private static final int USER = 0, SETTINGS = 1, SUBSCRIPTION = 2, SALES = 3, MY_CHANNELS = 4, PARENTING = 5;

    /**
     * A new one is started in setUp and stopped in tearDown. Tests reach its server to stop it or
     * to read the events it recorded.
     */
    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // StandIns.start() declares checked exceptions, which is why setUp throws Exception.
        standIns = StandIns.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Logs in and picks the personal item (menucode 20) of the main menu carousel. */
    private void openPersonal(String user, String password) {
        host.logIn(user, password);
        host.openMenu("20");
        // Stops the test here if menu code 20 opens some other activity, before later lookups fail
        // in less clear ways.
        assertTrue(host.top() instanceof Personal1Activity);
    }

    /** Picks an entry of the personal menu (the header may carry the same text, so by position). */
    private void openItem(int position) {
        // getChildAt only returns children that are laid out, so the entry at this position must
        // be visible in the list.
        ListView list = (ListView) host.find("list");
        list.performItemClick(list.getChildAt(position), position, position);
        // Settles so the screen opened by the click exists before the caller looks up its views.
        host.settle();
    }

    private String text(String id) {
        // Casts whatever view the id or text lookup returns, so a view that is not a TextView
        // throws ClassCastException.
        return ((TextView) host.find(id)).getText().toString();
    }

    private String lastToast() {
        // ShadowToast keeps the latest toast until it is reset. If a click shows no toast, an
        // older one is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Needs the settings entry to be open. It opens the change-password form, fills current, new
     * and repeated in that order, and submits.
     */
    private void changePassword(String current, String next, String repeated) {
        host.click("settings_frag_btnChangePassword");
        host.type("change_password_frag_actual_pasword", current);
        host.type("change_password_frag_new_pasword", next);
        host.type("change_password_frag_pasword_repeated", repeated);
        host.click("change_password_frag_btnSubmit");
    }

    private String storedPassword() throws Exception {
        // Decrypts the stored encrypted password with the key kept beside it in shared
        // preferences, which yields the password the app now holds.
        return Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""),
                Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
    }

    @Test
    public void userDataIsShownEditedAndReadBack() {
        openPersonal("demo", "demo123");
        openItem(USER);
        // These are the values the server holds for demo. They show that the form is filled from
        // the server's answer.
        assertEquals("Dana", text("user_frag_firstname"));
        assertEquals("dana.demo@example.com", text("user_frag_email"));
        assertEquals("+1 555 0100", text("user_frag_telephone"));
        host.type("user_frag_city", "Shelbyville");
        host.find("user_frag_btnSubmit").performClick();
        host.back(); // before the answer comes: the saved profile is not reloaded into the closed form
        // Reopening fetches the profile again, so the city has to come back from the server's
        // saved copy while the untouched country stays as it was.
        openItem(USER);
        assertEquals("Shelbyville", text("user_frag_city"));
        assertEquals("Utopia", text("user_frag_country"));
        // An address without "@" is submitted. The server's refusal comes back as a toast in the
        // form "code : message".
        host.type("user_frag_email", "no-at-sign");
        host.click("user_frag_btnSubmit");
        assertEquals("400 : The e-mail address is not valid", lastToast());
    }

    @Test
    public void settingsPlayerAndMessagesAreSavedAndReadBack() {
        openPersonal("demo", "demo123");
        openItem(SETTINGS);
        Spinner timezone = (Spinner) host.top().findViewById(R.id.settings_frag_timezone);
        // The timezone spinner is found by resource id on the top activity rather than through
        // host.find, and it starts on the user's saved zone.
        assertEquals("UTC+1:00", timezone.getSelectedItem().toString());
        assertEquals("Default", ((Spinner) host.find("settings_frag_player")).getSelectedItem().toString());
        assertTrue(((CheckBox) host.find("settings_frag_get_messages")).isChecked());
        ((Spinner) host.find("settings_frag_player")).setSelection(1);
        // The message box starts checked (asserted above), so this click clears it.
        host.click("settings_frag_get_messages");
        host.click("settings_frag_btnSubmit");
        // The player choice is written to local preferences when the form is submitted.
        assertEquals("ExoPlayer", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
        host.back();
        // After reopening, both changes must come back: ExoPlayer in the spinner and the box
        // unchecked.
        openItem(SETTINGS);
        assertEquals("ExoPlayer", ((Spinner) host.find("settings_frag_player")).getSelectedItem().toString());
        assertFalse(((CheckBox) host.find("settings_frag_get_messages")).isChecked());
    }

    @Test
    public void passwordIsChangedOnTheServer() throws Exception {
        openPersonal("demo", "demo123");
        openItem(SETTINGS);
        changePassword("demo123", "demo456", "demo456");
        // After the change, the locally stored encrypted password decrypts to the new value.
        assertEquals("demo456", storedPassword());
        // Every request now authenticates with the new password: the user data loads only if the server took it.
        host.back();
        openItem(USER);
        assertEquals("Dana", text("user_frag_firstname"));
    }

    @Test
    public void passwordChangeWithWrongCurrentOrMismatchIsRefused() throws Exception {
        openPersonal("demo", "demo123");
        openItem(SETTINGS);
        // The current password is wrong, so the app refuses with the wrongpassword toast.
        changePassword("wrong", "demo789", "demo789");
        assertEquals(host.top().getString(R.string.wrongpassword), lastToast());
        // Only the current and repeated fields are typed again. The new field still holds demo789
        // from the first attempt, so it and demo780 differ.
        host.type("change_password_frag_actual_pasword", "demo123");
        host.type("change_password_frag_pasword_repeated", "demo780");
        host.click("change_password_frag_btnSubmit");
        assertEquals(host.top().getString(R.string.pswconfirmwrong), lastToast());
        // After the refusal the form stays open with its submit button shown.
        assertTrue(host.find("change_password_frag_btnSubmit").isShown());
        // Neither refusal changed the stored password.
        assertEquals("demo123", storedPassword());
    }

    @Test
    public void subscriptionAndSalesReportTables() {
        openPersonal("demo", "demo123");
        openItem(SUBSCRIPTION);
        // The expected dates come from today's date: the subscription started 30 days ago and ends
        // 335 days from now. The test relies on the server using the same clock.
        String started = LocalDate.now().minusDays(30).toString();
        // Table cells are found by their text, so each isShown() shows that the value is on
        // screen.
        assertTrue(host.find("Basic TV").isShown());
        assertTrue(host.find(LocalDate.now().plusDays(335).toString()).isShown());
        assertTrue(host.find(started).isShown());
        host.back();
        openItem(SALES);
        assertTrue(host.find("Movies 2 months").isShown());
        assertTrue(host.find("City Distributor").isShown());
        // "365" must appear as a cell of the sales table.
        assertTrue(host.find("365").isShown());
    }

    @Test
    public void myChannelsListAddEditDelete() {
        openPersonal("demo", "demo123");
        openItem(MY_CHANNELS);
        // Demo starts with one channel, "Home Camera".
        assertTrue(host.find("Home Camera").isShown());
        host.click("mychannels_frag_add");
        host.type("add_channel_frag_title", "Garden Cam");
        host.type("add_channel_frag_description", "Birds");
        host.type("add_channel_frag_stream", "http://example.com/garden.m3u8");
        host.click("add_channel_frag_btnSubmit");
        // After submit, the new row shows the stream address typed in the form.
        assertTrue(host.find("http://example.com/garden.m3u8").isShown());
        clickEditOfRow("Garden Cam");
        host.type("edit_channel_frag_title", "Garden Cam 2");
        host.click("edit_channel_frag_btnSubmit");
        // Finding a view by the new title and reading its text shows that the edited row is on
        // screen.
        assertEquals("Garden Cam 2", text("Garden Cam 2"));
        clickEditOfRow("Garden Cam 2");
        // The delete button is on the edit form opened for the row.
        host.click("delete_channel_frag_btnSubmit");
        ViewGroup table = (ViewGroup) host.find("mychannels_frag_table");
        assertEquals(3, table.getChildCount()); // header, divider, Home Camera
        assertTrue(host.find("Home Camera").isShown());
    }

    /** Each channel row of the table ends with its Edit button. */
    private void clickEditOfRow(String title) {
        // Takes the view that shows the title, steps up to its row and clicks the row's last
        // child. This fails if the title is not shown or its parent is not a ViewGroup.
        ViewGroup row = (ViewGroup) host.find(title).getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        host.settle();
    }

    @Test
    public void parentingUnlocksWithPinAndSavesPinAndAdultFlag() {
        // Logs in as exo, whose PIN is 4321 and whose adult flag starts set.
        openPersonal("exo", "exo123");
        openItem(PARENTING);
        // The settings form stays disabled until the current PIN has been checked.
        assertFalse(host.find("parenting_frag_btnSubmit").isEnabled());
        host.type("check_parental_control_frag_actual_pin", "4321");
        host.click("check_parental_control_frag_btnSubmit");
        assertTrue(host.find("parenting_frag_btnSubmit").isEnabled());
        assertTrue(((CheckBox) host.find("parenting_frag_show_adult")).isChecked());
        host.type("parenting_frag_pin", "8765");
        // Clears the adult flag, which was checked above.
        host.click("parenting_frag_show_adult");
        host.click("parenting_frag_btnSubmit");
        // The new PIN is stored locally once the server accepts it.
        assertEquals("8765", Global.shared_preference.getString(BraradexCacheKey.PIN, ""));
        host.back();
        openItem(PARENTING);
        // Reopening asks for the PIN again, and only the new one unlocks the form.
        host.type("check_parental_control_frag_actual_pin", "8765");
        host.click("check_parental_control_frag_btnSubmit");
        assertEquals("8765", text("parenting_frag_pin"));
        assertFalse(((CheckBox) host.find("parenting_frag_show_adult")).isChecked());
        host.type("parenting_frag_pin", "12"); // the server takes four digits only
        host.click("parenting_frag_btnSubmit");
        assertEquals("400 : The PIN must be four digits", lastToast());
        // The refused PIN leaves the locally stored PIN unchanged.
        assertEquals("8765", Global.shared_preference.getString(BraradexCacheKey.PIN, ""));
    }

    @Test
    public void parentingSendsNothingWithoutTheFetchedSettings() {
        openPersonal("demo", "demo123");
        // Stopping the server after login means the parenting settings can never be fetched.
        standIns.server.stop();
        openItem(PARENTING);
        host.type("check_parental_control_frag_actual_pin", "1234");
        host.click("check_parental_control_frag_btnSubmit");
        // Cleared so that the toast read below can only come from the submit click, not from
        // earlier failed requests.
        ShadowToast.reset();
        host.click("parenting_frag_btnSubmit");
        assertEquals(host.top().getString(R.string.network), lastToast());
    }

    @Test
    public void wrongPinKeepsParentingLockedAndForgotPinMailsIt() {
        openPersonal("demo", "demo123");
        openItem(PARENTING);
        // 9999 is not demo's PIN, which is 1234 as the mail check below expects.
        host.type("check_parental_control_frag_actual_pin", "9999");
        host.click("check_parental_control_frag_btnSubmit");
        assertEquals(host.top().getString(R.string.incorrectpin), lastToast());
        assertFalse(host.find("parenting_frag_btnSubmit").isEnabled());
        host.click("check_parental_control_frag_forgotPIN");
        // Confirms the forgot-PIN question by clicking the "yes" text.
        host.click(host.top().getString(R.string.yes));
        boolean mailed = false;
        // Looks through the server's recorded events for a mail to demo whose text contains the
        // PIN 1234.
        for (Map<String, String> event : standIns.server.getEvents()) {
            mailed |= "mail".equals(event.get("type")) && "demo".equals(event.get("username")) && event.get("text").contains("1234");
        }
        assertTrue(mailed);
        // Mailing the PIN does not unlock the form.
        assertFalse(host.find("parenting_frag_btnSubmit").isEnabled());
    }
}
