// Stand-in for the web TV middleware server the app talks to (the /apiv2/... API, the log server's
// /apiv2/events/..., token URLs, images, subtitle files, upgrade files, portal pages and the streams).
// It works from its data file (stubs/server/data.json, or the file named by -Dwebtv.server.data) and keeps
// every change (devices bound at login, personal data, settings, PIN, password, my channels, favourites,
// scheduled programmes, resume positions, registrations, log events) in memory while it runs.
// Start: StubServer.start(port) (port 0 = any free port) or `java stubserver.StubServer [port] [data.json]`.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Login and authentication answers the app knows (MakeWebRequests). */
    static final int OK = 200;
    static final int NOT_MODIFIED = 304;
    static final int BAD_REQUEST = 400;
    static final int FORBIDDEN = 403;
    static final int NOT_FOUND = 404;
    static final int CONFLICT = 409;
    static final int WIFI_USER_CHANGED = 701;
    static final int ETHERNET_USER_CHANGED = 702;
    static final int WRONG_USERNAME = 703;
    static final int WRONG_PASSWORD = 704;
    static final int SUBSCRIPTION_ENDED = 705;

    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Data data;
    private final Epg epg;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Each request answered, in order: its path, a space and its form (query and body), decoded. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();

    private static class Token {
        String stream;      // the stream file name the token opens
        long expires;
    }

    /** The JSON shape the app parses as ServerResponseObject<T>. */
    static class Reply {
        List<Object> response_object = new ArrayList<>();
        int status_code = OK;
        int error_code = 0;
        String error_description = "";
        String extra_data = "";
        long timestamp;

        Reply add(Object o) {
            response_object.add(o);
            return this;
        }

        Reply extra(String s) {
            extra_data = s;
            return this;
        }

        static Reply error(int status, String description) {
            Reply r = new Reply();
            r.status_code = status;
            r.error_code = status;
            r.error_description = description;
            r.extra_data = description;
            return r;
        }
    }

    /** One API call: its form fields, the authenticated user (if any) and the address it came to. */
    private class Call {
        Map<String, String> form;
        Headers headers;
        String base;
        Data.User user;
        Map<String, String> auth;
        ZoneId zone;
        long now = System.currentTimeMillis();

        String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }
    }

    private StubServer(int port, Data data) throws IOException {
        this.data = data;
        this.epg = new Epg(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) {
        return start(port, null);
    }

    public static StubServer start(int port, String dataFile) {
        try {
            return new StubServer(port, load(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give the app (Server.AppHost / -Dwebtv.server). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The log events received so far (each: type, time, username and the posted fields). */
    public List<Map<String, String>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The forms of the requests answered so far for this path, in order. */
    public List<String> getRequests(String path) {
        List<String> forms = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(path + " ")) {
                    forms.add(request.substring(path.length() + 1));
                }
            }
        }
        return forms;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Web TV stand-in server on " + server.getUrl());
    }

    // ------------------------------------------------------------------ data file

    static Data load(String dataFile) throws IOException {
        if (dataFile == null) dataFile = System.getProperty("webtv.server.data");
        Reader reader = null;
        if (dataFile != null) {
            reader = Files.newBufferedReader(new File(dataFile).toPath(), StandardCharsets.UTF_8);
        } else {
            InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json");
            if (in == null) in = StubServer.class.getResourceAsStream("/data.json");
            if (in != null) {
                reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            } else {
                for (String candidate : new String[] {"stubs/server/data.json", "../stubs/server/data.json"}) {
                    if (new File(candidate).isFile()) {
                        reader = Files.newBufferedReader(new File(candidate).toPath(), StandardCharsets.UTF_8);
                        break;
                    }
                }
            }
        }
        if (reader == null) throw new IOException("data file of the stand-in server not found (stubs/server/data.json)");
        try {
            return new Gson().fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        ex.setStreams(new ByteArrayInputStream(body), null);
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestURI().getPath() + " " + URLDecoder.decode((query == null ? "" : query + "&")
                + new String(body, StandardCharsets.UTF_8), "UTF-8"));
        if (Boolean.getBoolean("webtv.server.trace")) {
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        }
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apiv2/events/") || path.startsWith("/events/")) {
                events(ex, path.substring(path.indexOf("/events/") + "/events/".length()));
            } else if (path.equals("/apiv2/sites/registration") || path.equals("/apiv2/sites/registration/")) {
                sendText(ex, 200, "text/html; charset=utf-8", registrationPage(base(ex)));
            } else if (path.startsWith("/apiv2/")) {
                api(ex, path.substring("/apiv2/".length()));
            } else if (path.startsWith("/token/")) {
                token(ex, path.substring("/token/".length()));
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (path.startsWith("/subtitles/")) {
                subtitle(ex, path.substring("/subtitles/".length()));
            } else if (path.startsWith("/streams/")) {
                stream(ex, path.substring("/streams/".length()));
            } else if (path.startsWith("/upgrade/")) {
                upgradeFile(ex, path.substring("/upgrade/".length()));
            } else if (path.startsWith("/portal/")) {
                portal(ex, path.substring("/portal/".length()));
            } else if (path.equals("/vod.aspx")) {
                portal(ex, "vod.aspx");
            } else {
                sendText(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendText(ex, 500, "text/plain", "server error: " + e);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host;
    }

    private static String abs(String base, String path) {
        if (path == null || path.isEmpty() || path.equals("-1") || !path.startsWith("/")) return path == null ? "" : path;
        return base + path;
    }

    private static Map<String, String> parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return into;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
        return into;
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String text = body.toString("UTF-8");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(text, contentType, form);
        } else {
            parseForm(text, form);
        }
        return form;
    }

    private static void parseMultipart(String text, String contentType, Map<String, String> form) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int bodyAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || bodyAt < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(bodyAt + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(name, value);
        }
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        sendBytes(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", "" + bytes.length);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /**
     * Sends a reply. A successful list reply carries an ETag (a digest of its content) and
     * "Cache-Control: no-cache"; when the request's clientsETag is that same ETag the answer is
     * "Cache-Control: no-store" with status 304 and no objects, so the app keeps what it has.
     */
    private void sendReply(HttpExchange ex, Reply reply) throws IOException {
        reply.timestamp = System.currentTimeMillis();
        if (Boolean.getBoolean("webtv.server.trace")) {
            System.out.println("[server]   -> " + reply.status_code + " " + reply.extra_data);
        }
        if (reply.status_code < 300) {
            String etag = etag(reply);
            String clientsEtag = ex.getRequestHeaders().getFirst("clientsETag");
            if (etag.equals(clientsEtag)) {
                Reply same = new Reply();
                same.status_code = NOT_MODIFIED;
                same.extra_data = "Not modified";
                same.timestamp = reply.timestamp;
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                ex.getResponseHeaders().set("ETag", etag);
                sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(same));
                return;
            }
            ex.getResponseHeaders().set("ETag", etag);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private String etag(Reply reply) {
        try {
            long t = reply.timestamp;
            reply.timestamp = 0;
            byte[] d = MessageDigest.getInstance("SHA-1").digest(gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            reply.timestamp = t;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ authentication

    /** Reads the auth field: plain text, or encrypted with one of the keys this server hands out. */
    Map<String, String> readAuth(String auth) {
        if (auth == null || auth.isEmpty()) return null;
        String plain = null;
        if (auth.startsWith("username=")) {
            plain = auth;
        } else {
            List<String> keys = new ArrayList<>();
            keys.add("");
            synchronized (this) {
                for (Data.User u : data.users) keys.add(u.encryption_key);
            }
            for (String key : keys) {
                try {
                    String text = Encryption.Decrypt(auth, key);
                    if (text.startsWith("username=")) {
                        plain = text;
                        break;
                    }
                } catch (Exception wrongKey) {
                    // try the next key
                }
            }
        }
        if (plain == null) return null;
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : plain.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        return fields;
    }

    private Data.User findUser(String username) {
        if (username == null) return null;
        for (Data.User u : data.users) {
            if (u.username.equalsIgnoreCase(username.trim())) return u;
        }
        return null;
    }

    /** The user whose username, password and box the auth field names, or null. */
    private Data.User authenticate(Map<String, String> auth) {
        if (auth == null) return null;
        Data.User u = findUser(auth.get("username"));
        if (u == null || !u.password.equals(auth.get("password"))) return null;
        String box = auth.get("boxid") == null ? "" : auth.get("boxid");
        if (!u.boxid.isEmpty() && !u.boxid.equals(box)) return null;
        return u;
    }

    static LocalDate date(String text) {
        String t = text == null ? "" : text.trim();
        if (t.startsWith("today")) {
            String rest = t.substring(5).trim();
            return rest.isEmpty() ? LocalDate.now() : LocalDate.now().plusDays(Long.parseLong(rest.replace("+", "")));
        }
        return LocalDate.parse(t);
    }

    /** Days from today to the latest end of the user's subscriptions (negative once ended). */
    static int daysLeft(Data.User u) {
        LocalDate end = null;
        for (Data.Subscription s : u.subscriptions) {
            LocalDate e = date(s.end_date);
            if (end == null || e.isAfter(end)) end = e;
        }
        return end == null ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.now(), end);
    }

    static int parseOffset(String s, int dflt) {
        try {
            // the app pads the hours of its device_timezone: "- 4" west of UTC
            return Integer.parseInt(s.replaceAll("[+\\s]", ""));
        } catch (Exception e) {
            return dflt;
        }
    }

    // ------------------------------------------------------------------ API

    private static final List<String> NO_AUTH = java.util.Arrays.asList(
            "credentials/login", "password/forgot", "sites_web/registration", "network/dbtest");

    private void api(HttpExchange ex, String path) throws IOException {
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Call c = new Call();
        c.form = readForm(ex);
        c.headers = ex.getRequestHeaders();
        c.base = base(ex);
        String tz = c.form.get("device_timezone");
        c.zone = tz == null || tz.trim().isEmpty() ? ZoneId.systemDefault() : Epg.zone(parseOffset(tz, 0));
        Reply reply;
        synchronized (this) {
            c.auth = readAuth(c.form.get("auth"));
            c.user = authenticate(c.auth);
            if (c.user == null && !NO_AUTH.contains(path)) {
                reply = Reply.error(WRONG_USERNAME, "Authentication failed, please log in again");
            } else {
                reply = dispatch(path, c);
            }
        }
        sendReply(ex, reply);
    }

    private Reply dispatch(String path, Call c) {
        switch (path) {
            case "credentials/login": return login(c);
            case "credentials/logout": c.user.logged_in = false; return new Reply().add(new LinkedHashMap<>()).extra("Logged out");
            case "credentials/logout_user": return logoutOtherDevices(c);
            case "password/forgot": return forgotPassword(c);
            case "sites_web/registration": return registration(c);
            case "network/gcm": c.user.google_app_id = c.p("google_app_id"); return new Reply().extra("Device registered for messages");
            case "network/dbtest": return countries();
            case "settings/settings": return settings(c);
            case "settings/upgrade": return upgrade(c);
            case "main/device_menu": return menu(c);
            case "channels/genre":
            case "customer_app/genre": return genres();
            case "channels/list": return channels(c);
            case "channels/favorites": return favorites(c);
            case "channels/event": return channelEvents(c);
            case "channels/epg": return epgOfChannels(c);
            case "channels/schedule": return schedule(c);
            case "channels/program_info": return programInfo(c);
            case "channels/catchup_events": return catchupEvents(c);
            case "channels/catchup_stream": return catchupStream(c);
            case "vod/categories": return vodCategories(c);
            case "vod/list": return vodList(c);
            case "vod/subtitles": return vodSubtitles(c);
            case "vod/suggestions": return ids(data.suggestions);
            case "vod/mostrated": return ids(ranked(Comparator.comparingDouble((Data.Vod v) -> -parseRate(v.rate))));
            case "vod/mostwatched": return ids(ranked(Comparator.comparingInt((Data.Vod v) -> -v.hits)));
            case "vod/categoryfilms": return categoryFilms(c);
            case "vod/related": return related(c);
            case "vod/totalhits": return totalHits(c);
            case "vod/resume_movie": return resumeMovie(c);
            case "customer_app/user_data": return userData(c);
            case "customer_app/update_user_data": return updateUserData(c);
            case "customer_app/settings": return userSettings(c);
            case "customer_app/update_user_settings": return updateUserSettings(c);
            case "customer_app/channel_list": return myChannels(c);
            case "customer_app/add_channel": return addMyChannel(c);
            case "customer_app/edit_channel": return editMyChannel(c);
            case "customer_app/delete_channel": return deleteMyChannel(c);
            case "customer_app/subscription": return subscriptions(c);
            case "customer_app/salereport": return sales(c);
            case "customer_app/reset_pin": return resetPin(c);
            default: return Reply.error(NOT_FOUND, "Unknown request " + path);
        }
    }

    // ---- login and account

    private Reply login(Call c) {
        if (c.auth == null) return Reply.error(WRONG_USERNAME, "Wrong username");
        Data.User u = findUser(c.auth.get("username"));
        if (u == null) return Reply.error(WRONG_USERNAME, "Wrong username");
        if (!u.password.equals(c.auth.get("password"))) return Reply.error(WRONG_PASSWORD, "Wrong password");
        String box = c.auth.get("boxid") == null ? "" : c.auth.get("boxid");
        if (u.boxid.isEmpty()) {
            u.boxid = box; // the account is bound to the first box that logs in
        } else if (!u.boxid.equals(box)) {
            return "1".equals(c.p("ntype"))
                    ? Reply.error(WIFI_USER_CHANGED, "This account is used on another device (Wi-Fi)")
                    : Reply.error(ETHERNET_USER_CHANGED, "This account is used on another device (Ethernet)");
        }
        u.logged_in = true;
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("encryption_key", u.encryption_key);
        log("login", c, u.username);
        return new Reply().add(login).extra("Login successful");
    }

    private Reply logoutOtherDevices(Call c) {
        c.user.boxid = c.auth.get("boxid") == null ? "" : c.auth.get("boxid");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("logout_message", "Other devices of " + c.user.username + " were logged out");
        return new Reply().add(o).extra("Other devices logged out");
    }

    private Reply forgotPassword(Call c) {
        Data.User u = findUser(c.p("username"));
        if (u == null) return Reply.error(WRONG_USERNAME, "Unknown username");
        mail(u, "Your password", "Your password is " + u.password);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("reset_message", "The password was sent to " + maskEmail(u.personal.email));
        return new Reply().add(o).extra("The password was sent to " + maskEmail(u.personal.email));
    }

    private Reply registration(Call c) {
        String username = c.p("username").trim();
        if (username.isEmpty() || c.p("password").isEmpty() || c.p("email").trim().isEmpty()) {
            return Reply.error(BAD_REQUEST, "Username, password and e-mail are required");
        }
        if (findUser(username) != null) return Reply.error(CONFLICT, "The username " + username + " is taken");
        Data.User u = new Data.User();
        u.username = username;
        u.password = c.p("password");
        u.encryption_key = "k3y-" + Long.toHexString(random.nextLong());
        u.personal.firstname = c.p("firstname");
        u.personal.lastname = c.p("lastname");
        u.personal.email = c.p("email").trim();
        u.personal.telephone = c.p("telephone");
        data.users.add(u);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("reset_message", "Registration of " + username + " done");
        return new Reply().add(o).extra("Registration successful. Buy a package to start watching.");
    }

    private Reply countries() {
        Reply r = new Reply();
        for (Data.Country country : data.countries) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", country.id);
            r.add(o);
        }
        return r;
    }

    // ---- settings, menu, upgrade

    private int pages() {
        int size = Math.max(1, data.settings.vod_page_size);
        return (data.vods.size() + size - 1) / size;
    }

    private Reply settings(Call c) {
        Data.User u = c.user;
        Data.Settings s = data.settings;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("logo_url", abs(c.base, s.logo_url));
        o.put("background_url", abs(c.base, s.background_url));
        o.put("vod_background_url", abs(c.base, s.vod_background_url));
        o.put("livetvrefresh", false);
        o.put("mainmenurefresh", false);
        o.put("vodrefresh", false);
        o.put("daysleft", daysLeft(u));
        o.put("player", u.player);
        o.put("pin", u.pin);
        o.put("showadult", u.showadult);
        o.put("timezone", u.timezone == null || u.timezone.trim().isEmpty() ? 100 : parseOffset(u.timezone, 100));
        o.put("auto_timezone", u.auto_timezone);
        o.put("iptimezone", s.iptimezone);
        o.put("activity_timeout", u.activity_timeout != null ? u.activity_timeout : s.activity_timeout);
        o.put("channel_log_time", s.channel_log_time);
        o.put("days_left_message", s.days_left_message);
        o.put("available_upgrade", u.available_upgrade && data.upgrade != null && data.upgrade.activated);
        o.put("record_count", pages());
        String box = c.auth.get("boxid") == null ? "" : c.auth.get("boxid");
        Data.Vod resume = vod(u.resume_vod_id);
        boolean otherDevice = resume != null && u.resume_position >= 0 && !box.equals(u.resume_boxid);
        o.put("resume_movie", otherDevice);
        o.put("resume_position", otherDevice ? u.resume_position : -1);
        o.put("movie_url", otherDevice ? c.base + "/streams/" + resume.stream : "");
        return new Reply().add(o);
    }

    private Reply upgrade(Call c) {
        Reply r = new Reply();
        Data.Upgrade up = data.upgrade;
        if (up != null && up.activated) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", up.id);
            o.put("upgradetype", up.upgradetype);
            o.put("name", up.version == null ? up.name : up.version);
            o.put("updatedate", date(up.updatedate).toString());
            o.put("description", up.description);
            o.put("location", c.base + "/upgrade/" + up.name);
            o.put("activated", up.activated);
            r.add(o);
        }
        return r;
    }

    private Reply menu(Call c) {
        Reply r = new Reply();
        for (Data.Menu m : data.menu) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("title", m.title);
            o.put("url", abs(c.base, m.url));
            o.put("icon", abs(c.base, m.icon));
            o.put("menucode", m.menucode);
            r.add(o);
        }
        return r;
    }

    // ---- channels and EPG

    private Reply genres() {
        Reply r = new Reply();
        for (Data.Genre g : data.genres) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", g.id);
            o.put("name", g.name);
            r.add(o);
        }
        return r;
    }

    private Data.Channel channel(String number) {
        int n = parseOffset(number, -1);
        for (Data.Channel ch : data.channels) {
            if (ch.channel_number == n) return ch;
        }
        return null;
    }

    private Reply channels(Call c) {
        Reply r = new Reply();
        for (Data.Channel ch : data.channels) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", ch.id);
            o.put("genre_id", ch.genre_id);
            o.put("channel_number", ch.channel_number);
            o.put("title", ch.title);
            o.put("icon_url", c.base + "/images/channel_" + ch.channel_number + ".png");
            o.put("channel_mode", ch.channel_mode);
            o.put("stream_source_id", ch.id);
            o.put("stream_url", c.base + "/streams/" + ch.stream);
            o.put("stream_format", ch.stream_format);
            o.put("token", ch.token);
            o.put("token_url", abs(c.base, ch.token_url));
            o.put("encryption", ch.encryption);
            o.put("encryption1", ch.encryption);
            o.put("favorite_channel", c.user.favorites.contains(ch.channel_number) ? "1" : "0");
            o.put("encryption_url", "");
            o.put("pin_protected", ch.pin_protected);
            o.put("is_prirono", ch.is_prirono);
            r.add(o);
        }
        return r;
    }

    private Reply favorites(Call c) {
        Data.Channel ch = channel(c.p("channelNumber"));
        if (ch == null) return Reply.error(NOT_FOUND, "No channel " + c.p("channelNumber"));
        Integer n = ch.channel_number;
        if ("1".equals(c.p("action").trim())) {
            if (!c.user.favorites.contains(n)) c.user.favorites.add(n);
        } else {
            c.user.favorites.remove(n);
        }
        Reply r = new Reply();
        for (Integer f : c.user.favorites) r.add(Collections.singletonMap("channel_number", f));
        return r.extra(c.user.favorites.contains(n) ? ch.title + " added to favourites" : ch.title + " removed from favourites");
    }

    private Map<String, Object> epgObject(Epg.Slot s, Call c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", s.id);
        o.put("scheduled", c.user.scheduled_programmes.contains(s.id) ? "true" : "false");
        o.put("number", s.channel.channel_number);
        o.put("title", s.programme.title);
        o.put("description", s.programme.description);
        o.put("programstart", Epg.format(s.start, c.zone));
        o.put("programend", Epg.format(s.end, c.zone));
        o.put("shortname", s.channel.title);
        o.put("Minutes", s.minutes());
        o.put("channelName", s.channel.title);
        o.put("progress", s.progress(c.now));
        return o;
    }

    /** Now, next and the following programmes of one channel. */
    private Reply channelEvents(Call c) {
        Data.Channel ch = channel(c.p("channelNumber"));
        if (ch == null) return Reply.error(NOT_FOUND, "No channel " + c.p("channelNumber"));
        Reply r = new Reply();
        for (Epg.Slot s : epg.fromNow(ch, c.now, c.zone, 5)) r.add(epgObject(s, c));
        return r;
    }

    /** Now and next of several channels ("number": channel numbers separated by commas), timeshift in hours. */
    private Reply epgOfChannels(Call c) {
        Reply r = new Reply();
        long at = c.now + parseOffset(c.p("timeshift"), 0) * 3600000L;
        for (String number : c.p("number").split("[,;\\s]+")) {
            Data.Channel ch = channel(number);
            if (ch == null) continue;
            for (Epg.Slot s : epg.fromNow(ch, at, c.zone, 2)) r.add(epgObject(s, c));
        }
        return r;
    }

    private Reply schedule(Call c) {
        Epg.Slot s = epg.byId(parseOffset(c.p("program_id"), -1), c.zone);
        if (s == null) return Reply.error(NOT_FOUND, "No programme " + c.p("program_id"));
        Map<String, Object> o = new LinkedHashMap<>();
        if (c.user.scheduled_programmes.contains(s.id)) {
            c.user.scheduled_programmes.remove((Integer) s.id);
            o.put("action", "removed");
        } else if (s.start <= c.now) {
            return Reply.error(BAD_REQUEST, s.programme.title + " has already started");
        } else {
            c.user.scheduled_programmes.add(s.id);
            o.put("action", "scheduled");
        }
        return new Reply().add(o).extra(s.programme.title + " " + o.get("action"));
    }

    private Reply programInfo(Call c) {
        Epg.Slot s = epg.byId(parseOffset(c.p("program_id"), -1), c.zone);
        if (s == null) return Reply.error(NOT_FOUND, "No programme " + c.p("program_id"));
        Map<String, Object> o = new LinkedHashMap<>();
        String genre = "";
        for (Data.Genre g : data.genres) if (("" + g.id).equals(s.channel.genre_id)) genre = g.name;
        boolean scheduled = c.user.scheduled_programmes.contains(s.id);
        o.put("genre", genre);
        o.put("program_title", s.programme.title);
        o.put("program_description", s.programme.description);
        o.put("channel_title", s.channel.title);
        o.put("channel_description", genre + " channel " + s.channel.channel_number);
        o.put("action", scheduled ? "scheduled" : "");
        o.put("scheduled", "" + scheduled);
        o.put("status", s.end <= c.now ? "ended" : s.start <= c.now ? "running" : "coming");
        return new Reply().add(o);
    }

    private Reply catchupEvents(Call c) {
        Data.Channel ch = channel(c.p("channelNumber"));
        if (ch == null) return Reply.error(NOT_FOUND, "No channel " + c.p("channelNumber"));
        if (!ch.hasCatchup()) return Reply.error(NOT_FOUND, ch.title + " has no catch-up");
        Reply r = new Reply();
        for (Epg.Slot s : epg.catchup(ch, c.now, c.zone, parseOffset(c.p("day"), 0))) {
            Map<String, Object> o = epgObject(s, c);
            o.remove("Minutes");
            o.put("duration", "" + s.minutes());
            o.put("progress", "" + s.progress(c.now));
            r.add(o);
        }
        return r;
    }

    private Reply catchupStream(Call c) {
        String number = c.form.containsKey("channelNumber") ? c.p("channelNumber") : c.p("channel_number");
        Data.Channel ch = channel(number);
        if (ch == null) return Reply.error(NOT_FOUND, "No channel " + number);
        if (!ch.hasCatchup()) return Reply.error(NOT_FOUND, ch.title + " has no catch-up");
        if (daysLeft(c.user) <= 0) return Reply.error(SUBSCRIPTION_ENDED, "Your subscription has ended");
        long start = parseLong(c.p("timestart")) * 1000L;
        if (start > c.now) return Reply.error(BAD_REQUEST, "That time is still to come");
        if (start < c.now - (data.catchup_days + 1) * 86400000L) return Reply.error(BAD_REQUEST, "That time is no longer in the archive");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("streamurl", c.base + "/streams/catchup/" + ch.channel_number + "/" + (start / 1000) + "/" + ch.stream);
        Epg.Slot s = epg.at(ch, start, c.zone);
        return new Reply().add(o).extra(s == null ? ch.title : s.programme.title);
    }

    // ---- VOD

    private Data.Vod vod(String id) {
        if (id == null) return null;
        for (Data.Vod v : data.vods) if (v.id.equals(id.trim())) return v;
        return null;
    }

    static double parseRate(String rate) {
        try {
            return Double.parseDouble(rate);
        } catch (Exception e) {
            return 0;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private Reply vodCategories(Call c) {
        Reply r = new Reply();
        List<Data.VodCategory> sorted = new ArrayList<>(data.vod_categories);
        sorted.sort(Comparator.comparingInt((Data.VodCategory v) -> v.sorting));
        for (Data.VodCategory cat : sorted) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", cat.id);
            o.put("name", cat.name);
            o.put("pay", cat.pay);
            o.put("password", cat.password);
            o.put("sorting", cat.sorting);
            o.put("IconUrl", c.base + "/images/vodcategory_" + cat.id + ".png");
            o.put("small_icon_url", c.base + "/images/vodcategory_" + cat.id + "_small.png");
            r.add(o);
        }
        return r;
    }

    private List<Map<String, Object>> subtitlesOf(String vodId, Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Subtitle s : data.subtitles) {
            if (vodId != null && !s.vodid.equals(vodId)) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("vodid", s.vodid);
            o.put("title", s.title);
            o.put("url", c.base + "/subtitles/" + s.file + ".zip");
            list.add(o);
        }
        return list;
    }

    /** One page (subset_number, from 1) of the films, page_size films a page. */
    private Reply vodList(Call c) {
        int page = (int) parseLong(c.p("subset_number"));
        if (page < 1) page = 1;
        int size = Math.max(1, data.settings.vod_page_size);
        Reply r = new Reply();
        for (int i = (page - 1) * size; i < Math.min(data.vods.size(), page * size); i++) {
            Data.Vod v = data.vods.get(i);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", v.id);
            o.put("title", v.title);
            o.put("url", c.base + "/streams/" + v.stream);
            o.put("subtitles", subtitlesOf(v.id, c));
            o.put("description", v.description);
            o.put("icon", c.base + "/images/vod_" + v.id + ".png");
            o.put("largeimage", c.base + "/images/vod_" + v.id + "_large.png");
            o.put("categoryid", v.categoryid);
            o.put("rate", v.rate);
            o.put("token", v.token);
            o.put("TokenUrl", abs(c.base, v.token_url));
            o.put("encryption", v.encryption);
            o.put("year", v.year);
            o.put("dataadded", date(v.added).atStartOfDay(c.zone).toInstant().toEpochMilli());
            o.put("pin_protected", v.pin_protected);
            r.add(o);
        }
        return r.extra(page + "/" + pages());
    }

    private Reply vodSubtitles(Call c) {
        Reply r = new Reply();
        for (Map<String, Object> s : subtitlesOf(null, c)) r.add(s);
        return r;
    }

    private List<String> ranked(Comparator<Data.Vod> order) {
        List<Data.Vod> sorted = new ArrayList<>(data.vods);
        sorted.sort(order);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < Math.min(5, sorted.size()); i++) ids.add(sorted.get(i).id);
        return ids;
    }

    private Reply ids(List<String> ids) {
        Reply r = new Reply();
        for (String id : ids) {
            if (vod(id) == null) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", id);
            r.add(o);
        }
        return r;
    }

    private Reply categoryFilms(Call c) {
        List<String> ids = new ArrayList<>();
        for (Data.Vod v : data.vods) if (v.categoryid.equals(c.p("category_id").trim())) ids.add(v.id);
        return ids(ids);
    }

    private Reply related(Call c) {
        Data.Vod film = vod(c.p("vod_id"));
        if (film == null) return Reply.error(NOT_FOUND, "No film " + c.p("vod_id"));
        List<String> ids = new ArrayList<>();
        for (Data.Vod v : data.vods) if (v != film && v.categoryid.equals(film.categoryid)) ids.add(v.id);
        return ids(ids);
    }

    /** The hits of one film, or of "all" films, most first. */
    private Reply totalHits(Call c) {
        Reply r = new Reply();
        String which = c.p("id_vod").trim();
        List<Data.Vod> byHits = new ArrayList<>(data.vods);
        byHits.sort(Comparator.comparingInt((Data.Vod v) -> -v.hits));
        for (Data.Vod v : byHits) {
            if (!which.equalsIgnoreCase("all") && !v.id.equals(which)) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id_vod", (int) parseLong(v.id));
            o.put("hits", v.hits);
            r.add(o);
        }
        if (r.response_object.isEmpty() && !which.equalsIgnoreCase("all")) return Reply.error(NOT_FOUND, "No film " + which);
        return r;
    }

    private Reply resumeMovie(Call c) {
        Data.Vod film = vod(c.p("vod_id"));
        if (film == null) return Reply.error(NOT_FOUND, "No film " + c.p("vod_id"));
        c.user.resume_vod_id = film.id;
        c.user.resume_position = (int) parseLong(c.p("resume_position"));
        c.user.resume_boxid = c.auth.get("boxid") == null ? "" : c.auth.get("boxid");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("vod_id", film.id);
        o.put("resume_movie", c.user.resume_position > 0);
        o.put("resume_position", c.user.resume_position);
        return new Reply().add(o);
    }

    // ---- personal area

    private Reply userData(Call c) {
        Data.Personal p = c.user.personal;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("firstname", p.firstname);
        o.put("lastname", p.lastname);
        o.put("email", p.email);
        o.put("address", p.address);
        o.put("city", p.city);
        o.put("country", p.country);
        o.put("telephone", p.telephone);
        return new Reply().add(o);
    }

    private Reply updateUserData(Call c) {
        Data.Personal p = c.user.personal;
        if (c.form.containsKey("email") && !c.p("email").contains("@")) return Reply.error(BAD_REQUEST, "The e-mail address is not valid");
        if (c.form.containsKey("firstname")) p.firstname = c.p("firstname");
        if (c.form.containsKey("lastname")) p.lastname = c.p("lastname");
        if (c.form.containsKey("email")) p.email = c.p("email");
        if (c.form.containsKey("address")) p.address = c.p("address");
        if (c.form.containsKey("city")) p.city = c.p("city");
        if (c.form.containsKey("country")) p.country = c.p("country");
        if (c.form.containsKey("telephone")) p.telephone = c.p("telephone");
        return userData(c).extra("User data saved");
    }

    private Reply userSettings(Call c) {
        Data.User u = c.user;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("pin", u.pin);
        o.put("show_adult", u.showadult);
        o.put("auto_timezone", u.auto_timezone);
        o.put("timezone", u.timezone == null || u.timezone.trim().isEmpty() ? "0" : u.timezone);
        o.put("player", u.player);
        o.put("get_messages", u.get_messages);
        o.put("password", u.password);
        return new Reply().add(o);
    }

    private Reply updateUserSettings(Call c) {
        Data.User u = c.user;
        String pin = c.p("pin").trim();
        if (!pin.isEmpty() && !pin.matches("\\d{4}")) return Reply.error(BAD_REQUEST, "The PIN must be four digits");
        String player = c.p("player").trim();
        if (!player.isEmpty() && !player.equals("Default") && !player.equals("ExoPlayer")) {
            return Reply.error(BAD_REQUEST, "Unknown player " + player);
        }
        String timezone = c.p("timezone").trim();
        if (!timezone.isEmpty()) {
            int offset = parseOffset(timezone, 100);
            if (offset < -12 || offset > 14) return Reply.error(BAD_REQUEST, "Unknown time zone " + timezone);
            u.timezone = offset > 0 ? "+" + offset : "" + offset;
        }
        if (!pin.isEmpty()) u.pin = pin;
        if (!player.isEmpty()) u.player = player;
        if (c.form.containsKey("auto_timezone")) u.auto_timezone = Boolean.parseBoolean(c.p("auto_timezone").trim());
        if (c.form.containsKey("show_adult") && !c.p("show_adult").trim().isEmpty()) u.showadult = Boolean.parseBoolean(c.p("show_adult").trim());
        if (c.form.containsKey("get_messages")) u.get_messages = Boolean.parseBoolean(c.p("get_messages").trim());
        if (!c.p("password").isEmpty()) u.password = c.p("password");
        return userSettings(c).extra("Settings saved");
    }

    private Map<String, Object> myChannelObject(Data.MyChannel m, Call c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("channel_number", m.channel_number);
        o.put("title", m.title);
        o.put("description", m.description);
        o.put("icon_url", abs(c.base, m.icon_url));
        o.put("stream_url", abs(c.base, m.stream_url));
        o.put("isavailable", m.isavailable);
        o.put("genre_id", m.genre_id);
        return o;
    }

    private Reply myChannels(Call c) {
        Reply r = new Reply();
        for (Data.MyChannel m : c.user.my_channels) r.add(myChannelObject(m, c));
        return r;
    }

    private Data.MyChannel myChannel(Call c) {
        for (Data.MyChannel m : c.user.my_channels) if (m.channel_number.equals(c.p("channel_number").trim())) return m;
        return null;
    }

    private boolean genreExists(String id) {
        for (Data.Genre g : data.genres) if (("" + g.id).equals(id.trim())) return true;
        return false;
    }

    private Reply addMyChannel(Call c) {
        String stream = c.p("stream");
        if (c.p("title").trim().isEmpty() || stream.trim().isEmpty()) return Reply.error(BAD_REQUEST, "Title and stream are required");
        if (!genreExists(c.p("genre_id"))) return Reply.error(BAD_REQUEST, "Unknown category " + c.p("genre_id"));
        int next = 1001;
        for (Data.MyChannel m : c.user.my_channels) next = Math.max(next, (int) parseLong(m.channel_number) + 1);
        Data.MyChannel m = new Data.MyChannel();
        m.channel_number = "" + next;
        m.title = c.p("title").trim();
        m.description = c.p("description");
        m.icon_url = c.p("icon_url").trim().isEmpty() ? "/images/my_" + next + ".png" : c.p("icon_url").trim();
        m.stream_url = stream.trim();
        m.genre_id = (int) parseLong(c.p("genre_id"));
        c.user.my_channels.add(m);
        return new Reply().add(myChannelObject(m, c)).extra("Channel " + m.title + " added");
    }

    private Reply editMyChannel(Call c) {
        Data.MyChannel m = myChannel(c);
        if (m == null) return Reply.error(NOT_FOUND, "No channel " + c.p("channel_number"));
        String stream = c.p("stream_url");
        if (c.p("title").trim().isEmpty() || stream.trim().isEmpty()) return Reply.error(BAD_REQUEST, "Title and stream are required");
        if (c.form.containsKey("genre_id")) {
            if (!genreExists(c.p("genre_id"))) return Reply.error(BAD_REQUEST, "Unknown category " + c.p("genre_id"));
            m.genre_id = (int) parseLong(c.p("genre_id"));
        }
        m.title = c.p("title").trim();
        m.description = c.p("description");
        m.stream_url = stream.trim();
        return new Reply().add(myChannelObject(m, c)).extra("Channel " + m.title + " saved");
    }

    private Reply deleteMyChannel(Call c) {
        Data.MyChannel m = myChannel(c);
        if (m == null) return Reply.error(NOT_FOUND, "No channel " + c.p("channel_number"));
        c.user.my_channels.remove(m);
        return new Reply().extra("Channel " + m.title + " deleted");
    }

    private Reply subscriptions(Call c) {
        Reply r = new Reply();
        for (Data.Subscription s : c.user.subscriptions) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("package_name", s.package_name);
            o.put("start_date", date(s.start_date).toString());
            o.put("end_date", date(s.end_date).toString());
            r.add(o);
        }
        return r;
    }

    private Reply sales(Call c) {
        Reply r = new Reply();
        for (Data.Sale s : c.user.sales) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("user_username", c.user.username);
            o.put("distributorname", s.distributorname);
            o.put("sale_date", date(s.sale_date).toString());
            o.put("combo_name", s.combo_name);
            o.put("combo_duration", s.combo_duration);
            r.add(o);
        }
        return r;
    }

    private Reply resetPin(Call c) {
        mail(c.user, "Your PIN", "Your PIN is " + c.user.pin);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("forgot_message", "The PIN was sent to " + maskEmail(c.user.personal.email));
        return new Reply().add(o).extra("The PIN was sent to " + maskEmail(c.user.personal.email));
    }

    static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 1) return "your e-mail address";
        return email.charAt(0) + "***" + email.substring(at);
    }

    /** Mails are not sent: they are kept with the log events (type "mail"). */
    private void mail(Data.User u, String subject, String text) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("type", "mail");
        e.put("time", java.time.Instant.now().toString());
        e.put("username", u.username);
        e.put("to", u.personal.email);
        e.put("subject", subject);
        e.put("text", text);
        events.add(e);
    }

    private void log(String type, Call c, String username) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("time", java.time.Instant.now().toString());
        e.put("username", username);
        for (Map.Entry<String, String> f : c.form.entrySet()) {
            if (!f.getKey().equals("auth")) e.put(f.getKey(), f.getValue());
        }
        events.add(e);
    }

    // ------------------------------------------------------------------ log server

    private void events(HttpExchange ex, String type) throws IOException {
        while (type.endsWith("/")) type = type.substring(0, type.length() - 1);
        Map<String, String> form = readForm(ex);
        if (type.equals("list")) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> e : getEvents()) {
                if (form.containsKey("type") && !form.get("type").equals(e.get("type"))) continue;
                if (form.containsKey("username") && !form.get("username").equalsIgnoreCase(e.get("username"))) continue;
                list.add(e);
            }
            sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(list));
            return;
        }
        Call c = new Call();
        c.form = form;
        Map<String, String> auth = readAuth(form.get("auth"));
        String username = auth != null && auth.get("username") != null ? auth.get("username")
                : form.containsKey("username") ? form.get("username") : "";
        log(type, c, username);
        Reply r = new Reply().extra("Event " + type + " logged");
        r.timestamp = System.currentTimeMillis();
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(r));
    }

    // ------------------------------------------------------------------ tokens, files and streams

    /** /token/channel/<number> and /token/vod/<id>: a token for the stream, in extra_data. */
    private void token(HttpExchange ex, String what) throws IOException {
        Map<String, String> form = readForm(ex);
        Reply reply;
        synchronized (this) {
            Data.User u = authenticate(readAuth(form.get("auth")));
            String[] parts = what.split("/");
            String stream = null;
            if (parts.length == 2 && parts[0].equals("channel")) {
                Data.Channel ch = channel(parts[1]);
                if (ch != null && ch.needsToken()) stream = ch.stream;
            } else if (parts.length == 2 && parts[0].equals("vod")) {
                Data.Vod v = vod(parts[1]);
                if (v != null) stream = v.stream;
            }
            if (u == null) {
                reply = Reply.error(WRONG_USERNAME, "Authentication failed, please log in again");
            } else if (stream == null) {
                reply = Reply.error(NOT_FOUND, "No token for " + what);
            } else if (daysLeft(u) <= 0) {
                reply = Reply.error(SUBSCRIPTION_ENDED, "Your subscription has ended");
            } else {
                Token t = new Token();
                t.stream = stream;
                t.expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
                String value = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(value, t);
                reply = new Reply().add(value).extra("?token=" + value);
            }
            // the app appends extra_data to the stream URL as it is: no text on errors
            if (reply.status_code >= 300) reply.extra_data = "";
        }
        reply.timestamp = System.currentTimeMillis();
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        sendText(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        boolean wide = name.contains("background") || name.contains("_large") || name.startsWith("logo");
        sendBytes(ex, 200, "image/png", Png.placeholder(name, wide ? 320 : 96, wide ? 180 : 96));
    }

    private void subtitle(HttpExchange ex, String name) throws IOException {
        String file = name.replaceAll("\\.(zip|srt)$", "");
        for (Data.Subtitle s : data.subtitles) {
            if (s.file.equals(file)) {
                StringBuilder srt = new StringBuilder();
                int i = 1;
                for (Data.Cue cue : s.cues) {
                    srt.append(i++).append("\r\n").append(cue.start).append(" --> ").append(cue.end).append("\r\n")
                            .append(cue.text).append("\r\n\r\n");
                }
                sendText(ex, 200, "application/x-subrip; charset=utf-8", srt.toString());
                return;
            }
        }
        sendText(ex, 404, "text/plain", "no subtitle " + name);
    }

    /**
     * /streams/<file> (live channels, films) and /streams/catchup/<channel>/<start>/<file>: a few bytes
     * of the container the name says (nothing here is decoded). A channel whose token starts with '1'
     * (and a film whose token starts with '1') needs a valid token in the query, a channel whose encryption is "1"
     * the auth of a user; a channel marked stream_missing is not there; a film's fetch counts as a hit.
     */
    private void stream(HttpExchange ex, String name) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
        String file = name.substring(name.lastIndexOf('/') + 1);
        boolean catchup = name.startsWith("catchup/");
        synchronized (this) {
            if (!catchup) {
                for (Data.Channel ch : data.channels) {
                    if (ch.stream.equals(file) && ch.stream_missing) {
                        sendText(ex, 404, "text/plain", "no stream " + file);
                        return;
                    }
                    if (ch.stream.equals(file) && ch.needsToken()) {
                        Token t = tokens.get(query.containsKey("token") ? query.get("token") : "");
                        if (t == null || !t.stream.equals(file) || t.expires < System.currentTimeMillis()) {
                            sendText(ex, 403, "text/plain", "a valid token is needed for " + file);
                            return;
                        }
                    }
                    // the app appends auth unencoded, so a '+' of its Base64 reads as a space here
                    if (ch.stream.equals(file) && "1".equals(ch.encryption)
                            && authenticate(readAuth(query.containsKey("auth") ? query.get("auth").replace(' ', '+') : null)) == null) {
                        sendText(ex, 403, "text/plain", "a valid auth is needed for " + file);
                        return;
                    }
                }
                for (Data.Vod v : data.vods) {
                    if (v.stream.equals(file) && v.token != null && v.token.trim().startsWith("1")) {
                        Token t = tokens.get(query.containsKey("token") ? query.get("token") : "");
                        if (t == null || !t.stream.equals(file) || t.expires < System.currentTimeMillis()) {
                            sendText(ex, 403, "text/plain", "a valid token is needed for " + file);
                            return;
                        }
                    }
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                for (Data.Vod v : data.vods) {
                    if (v.stream.equals(file) && (range == null || range.matches("bytes=0-.*"))
                            && !"HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
                        v.hits++;
                    }
                }
            }
        }
        if (file.endsWith(".m3u8") && !catchup && !file.contains("~")) {
            // A live channel: a master playlist with two qualities and two audio languages to choose from.
            String base = file.substring(0, file.length() - 5);
            String playlist = "#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"" + base + "~en.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"" + base + "~de.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO=\"aud\"\n" + base + "~720.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"aud\"\n" + base + "~360.m3u8\n";
            sendText(ex, 200, "application/vnd.apple.mpegurl", playlist);
        } else if (file.endsWith(".m3u8")) {
            String segment = file.substring(0, file.length() - 5) + ".ts";
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:10.0,\n" + segment + "\n" + (catchup ? "#EXT-X-ENDLIST\n" : "");
            sendText(ex, 200, "application/vnd.apple.mpegurl", playlist);
        } else if (file.endsWith(".mp4")) {
            byte[] box = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            sendBytes(ex, 200, "video/mp4", box);
        } else {
            byte[] ts = new byte[188 * 4];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1f;
                ts[i + 2] = (byte) 0xff;
                ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) ts[i + j] = (byte) 0xff;
            }
            sendBytes(ex, 200, "video/mp2t", ts);
        }
    }

    private void upgradeFile(HttpExchange ex, String name) throws IOException {
        Data.Upgrade up = data.upgrade;
        if (up == null || !up.activated || !up.name.equals(name)) {
            sendText(ex, 404, "text/plain", "no upgrade " + name);
            return;
        }
        String text = "Stand-in upgrade package " + up.name + " (version " + up.version + "): " + up.description;
        sendBytes(ex, 200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void portal(HttpExchange ex, String page) throws IOException {
        Data.Page p = data.portal_pages.get(page);
        if (p == null) {
            sendText(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Page not found</h1></body></html>");
            return;
        }
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
        StringBuilder links = new StringBuilder();
        for (String other : data.portal_pages.keySet()) {
            links.append("<li><a href=\"").append(html(other)).append("\">").append(html(data.portal_pages.get(other).title)).append("</a></li>");
        }
        String device = query.containsKey("hardwareid") ? "<p>Device: " + html(query.get("hardwareid")) + "</p>" : "";
        sendText(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + html(p.title) + "</title></head><body><h1>"
                + html(p.title) + "</h1><p>" + html(p.text) + "</p>" + device + "<ul>" + links + "</ul></body></html>");
    }

    private String registrationPage(String base) {
        StringBuilder form = new StringBuilder();
        for (String f : new String[] {"firstname", "lastname", "email", "telephone", "username", "password"}) {
            form.append("<p><label>").append(f).append(" <input name=\"").append(f).append("\" type=\"")
                    .append(f.equals("password") ? "password" : "text").append("\"></label></p>");
        }
        return "<html><head><title>Registration</title></head><body><h1>Registration</h1><form method=\"post\" action=\""
                + base + "/apiv2/sites_web/registration\">" + form + "<p><input type=\"submit\" value=\"Register\"></p></form></body></html>";
    }
}
