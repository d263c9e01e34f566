// Stand-in for the web TV middleware's database: the records the stand-in server (StubServer) reads from
// its data file (stubs/server/data.json) with gson, plus the state it keeps in memory while it runs.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {

    Settings settings = new Settings();
    List<User> users = new ArrayList<>();
    List<Country> countries = new ArrayList<>();
    List<Menu> menu = new ArrayList<>();
    List<Genre> genres = new ArrayList<>();
    List<Channel> channels = new ArrayList<>();
    int catchup_days = 7;
    Map<String, List<Programme>> epg = new LinkedHashMap<>();
    List<VodCategory> vod_categories = new ArrayList<>();
    List<Vod> vods = new ArrayList<>();
    List<String> suggestions = new ArrayList<>();
    List<Subtitle> subtitles = new ArrayList<>();
    Upgrade upgrade;
    Map<String, Page> portal_pages = new LinkedHashMap<>();

    static class Settings {
        String logo_url = "";
        String background_url = "";
        String vod_background_url = "";
        String days_left_message = "";
        int activity_timeout = 14400;
        int channel_log_time = 30;
        int vod_page_size = 4;
        boolean auto_timezone = false;
        int iptimezone = 0;
    }

    static class User {
        String username;
        String password;
        /** The box the account is bound to; empty = bound to the first box that logs in. */
        String boxid = "";
        String encryption_key;
        String pin = "";
        boolean showadult;
        String player = "Default";
        /** Signed whole hours ("+1", "0", "-5"); empty = none set. */
        String timezone = "";
        boolean auto_timezone;
        boolean get_messages;
        boolean available_upgrade;
        /** Seconds without a key before the players close; null = the settings' activity_timeout. */
        Integer activity_timeout;
        Personal personal = new Personal();
        List<Subscription> subscriptions = new ArrayList<>();
        List<Sale> sales = new ArrayList<>();
        List<MyChannel> my_channels = new ArrayList<>();

        // kept in memory only
        transient List<Integer> favorites = new ArrayList<>();
        transient List<Integer> scheduled_programmes = new ArrayList<>();
        transient String google_app_id = "";
        transient String resume_vod_id = "";
        transient int resume_position = -1;
        transient String resume_boxid = "";
        transient boolean logged_in;
    }

    static class Personal {
        String firstname = "", lastname = "", email = "", address = "", city = "", country = "", telephone = "";
    }

    static class Subscription {
        String package_name, start_date, end_date;
    }

    static class Sale {
        String distributorname, sale_date, combo_name, combo_duration;
    }

    static class MyChannel {
        String channel_number, title, description, icon_url, stream_url, isavailable = "true";
        int genre_id;
    }

    static class Country {
        int id;
        String name;
    }

    static class Menu {
        String title, menucode, icon, url = "";
    }

    static class Genre {
        int id;
        String name;
    }

    static class Channel {
        int id, channel_number, is_prirono;
        String genre_id, title, channel_mode, stream, stream_format, token, token_url, encryption, pin_protected, epg;
        /** The server does not have this channel's stream (it answers 404). */
        boolean stream_missing;

        boolean hasCatchup() {
            return "catchup".equalsIgnoreCase(channel_mode) || "2".equals(pin_protected);
        }

        boolean needsToken() {
            return token != null && token.trim().startsWith("1");
        }
    }

    static class Programme {
        String title, description;
        int minutes;
    }

    static class VodCategory {
        String id, name, pay, password;
        int sorting;
    }

    static class Vod {
        String id, title, categoryid, year, rate, added, description, stream, token, token_url, encryption;
        int hits, pin_protected;
    }

    static class Subtitle {
        String vodid, title, file;
        List<Cue> cues = new ArrayList<>();
    }

    static class Cue {
        String start, end, text;
    }

    static class Upgrade {
        int id, upgradetype;
        String name, updatedate, version, description;
        boolean activated;
    }

    static class Page {
        String title, text;
    }
}
