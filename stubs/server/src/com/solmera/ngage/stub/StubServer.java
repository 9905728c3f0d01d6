/*
 * Stand-in for the app's backend, for local runs and tests only. It is not the real service: a
 * small HTTP server (JDK com.sun.net.httpserver + Gson) that answers every call the app makes,
 * keeping its state in memory, seeded from stub-data.json.
 */
package com.solmera.ngage.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The backend stand-in. {@link #start(int)} binds 127.0.0.1:port with a fresh copy of the seed
 * data; {@link #stop()} frees the port at once; {@link #main(String[])} serves until killed (port
 * from args[0], else the system property ngage.port, else 18765).
 * <p>
 * Seed data: the class-path resource /stub-data.json, or the file named by the system property
 * ngage.stub.data. Dates in it are day offsets from today (0 = today), resolved when it is loaded.
 * <p>
 * Demo organisation "DemoCorp" (languages 1 English, 2 Français; categories Engagement, Wellbeing,
 * Teamwork). Unique ids: EMP001 (Asha Rao, team Product, the demo user), EMP002 (Ben Okafor,
 * Product), EMP003 (Carla Diaz, Operations). Groups "1" All company (Public) and "2" Product team
 * (Private: EMP001, EMP002). EMP001's inbox today: 1001 Emotions (follow-ups 10011 positive,
 * 10012 negative, 10013 neutral), 1002 Yes-No, 1003 Agreement-Scale, 1004 radio_button_generic,
 * 1005 checkbox_generic; 1006 Emotions yesterday; 1007 already answered; 1008 tomorrow. EMP001
 * has unread broadcasts 9011 and 9021 (9001 read). A follow-up's scheduleId is its parent's
 * id * 10 + 1 (positive), 2 (negative) or 3 (neutral).
 * <p>
 * State for tests: {@link #org(String)} gives the live organisation (config, users, schedules,
 * answers, groups, posts, votes, broadcasts, device tokens, support requests; public fields);
 * {@link #answers()}, {@link #deviceTokens()} and {@link #supportRequests()} copy them across
 * organisations.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18765;

    // ---------------------------------------------------------------- state (seeded from JSON)

    public static class Data { public List<Org> organisations = new ArrayList<>(); }

    public static class Org {
        public String clientName;
        public boolean categoryInfoUpdated = true;
        public Config config = new Config();
        public List<Language> languages = new ArrayList<>();
        public List<Category> categories = new ArrayList<>();
        public List<QuestionType> questionTypes = new ArrayList<>();
        public List<User> users = new ArrayList<>();
        public List<Question> questions = new ArrayList<>();
        /** Top-level schedules and their generated follow-up schedules (parentId set). */
        public List<Schedule> schedules = new ArrayList<>();
        public List<Answer> answers = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Post> posts = new ArrayList<>();
        public List<Vote> votes = new ArrayList<>();
        public List<Broadcast> broadcasts = new ArrayList<>();
        public List<DeviceToken> deviceTokens = new ArrayList<>();
        public List<SupportRequest> supportRequests = new ArrayList<>();
    }

    /** Sent as is by fetchClientConfig; change a field to change the app on its next resume. */
    public static class Config {
        public boolean isnQuireEnabled = true;
        public boolean isGroupsEnabled = true;
        public boolean isBroadcastEnabled = true;
        public String calculationType = "mean";
        public String maxEmotionValue = "5";
        public String isTeamDashboadValueEnabled = "true";
        public String mobileCustomerLogo = "";
    }

    public static class Language { public int id; public String name; }

    public static class Category { public int id; public String name; public String imageUrl = ""; }

    public static class QuestionType { public int id; public String name; }

    public static class User {
        public String code;
        public String name;
        public String team;
        public int languageId = 1;
        public boolean registered;
    }

    public static class Question {
        public int id;
        public String value;
        /** languageId (as text) to the regional text. */
        public Map<String, String> regional = new HashMap<>();
        public String category;
        public String questionType;
        public String genericOrRating = "RatingBased";
        /** Keys Happy, Fine, Neutral, Sad, Frustrated (scale questions). */
        public Map<String, String> answerMapping;
        public List<Option> genericAnswerMappings = new ArrayList<>();
        /** positive / negative / neutral to a question id. */
        public Map<String, Integer> followUps = new LinkedHashMap<>();
    }

    public static class Option { public int id; public String value; }

    public static class Schedule {
        public int scheduleId;
        public String user;
        public int questionId;
        public int day;
        public String date;
        public String time = "09:00:00";
        public boolean answered;
        public Integer parentId;
        public String followUpType;
        transient Map<String, Schedule> children = new LinkedHashMap<>();
    }

    public static class Answer {
        public String clientName;
        public String hostName;
        public Integer scheduleId;
        public Integer questionId;
        public String emotionName;
        public String dateTime;
        public String feedback;
        public String feedbackType;
        public String categoryName;
        public Boolean onDemandFeedback;
        public Boolean isFollowUpQuestion;
        public Boolean isGenericResponse;
        public List<Integer> answerMappingId = new ArrayList<>();
        public Integer userTypeId;
        /** "saveResponses", "save" or "seed". */
        public String via = "seed";
        Integer day;
        String time;
    }

    public static class Group {
        public String id;
        public String name;
        public String groupType = "Public";
        public List<String> members = new ArrayList<>();
    }

    public static class Post {
        public String id;
        public String groupId;
        public String author;
        public String text;
        public String postTime;
        public int isFromFeedback;
        public boolean isQuestion;
        public String parentId;
        Integer day;
        String time;
    }

    public static class Vote { public String user; public String postId; public boolean up; }

    public static class Broadcast {
        public String message;
        public String sender;
        public String sentDateTime;
        public List<Recipient> recipients = new ArrayList<>();
        Integer day;
        String time;
    }

    public static class Recipient { public int id; public String user; public String viewStatus = "Unread"; }

    public static class DeviceToken {
        public String clientName, hostName, deviceOS, deviceToken;
        DeviceToken(String c, String h, String os, String t) { clientName = c; hostName = h; deviceOS = os; deviceToken = t; }
    }

    public static class SupportRequest {
        public String clientName, hostName, message, customerName, dateTime;
        SupportRequest(String c, String h, String m, String n, String d) { clientName = c; hostName = h; message = m; customerName = n; dateTime = d; }
    }

    // ---------------------------------------------------------------- server

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final Map<String, Org> orgs = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private int nextPostId = 1;

    private StubServer(int port, Data data) throws IOException {
        for (Org o : data.organisations) {
            orgs.put(key(o.clientName), o);
            resolve(o);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ngage-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), loads a fresh copy of the seed data, serves. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, loadData());
        s.http.start();
        return s;
    }

    /** Stops at once; the port is free when this returns. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.parseInt(System.getProperty("ngage.port", String.valueOf(DEFAULT_PORT)));
        StubServer s = start(port);
        System.out.println("n!Gage backend stand-in on http://127.0.0.1:" + s.getPort()
                + "/ (demo organisation DemoCorp, unique id EMP001)");
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The live organisation (case-insensitive, trimmed name), or null. */
    public synchronized Org org(String clientName) { return orgs.get(key(clientName)); }

    public synchronized List<Answer> answers() {
        List<Answer> l = new ArrayList<>();
        for (Org o : orgs.values()) l.addAll(o.answers);
        return l;
    }

    public synchronized List<DeviceToken> deviceTokens() {
        List<DeviceToken> l = new ArrayList<>();
        for (Org o : orgs.values()) l.addAll(o.deviceTokens);
        return l;
    }

    public synchronized List<SupportRequest> supportRequests() {
        List<SupportRequest> l = new ArrayList<>();
        for (Org o : orgs.values()) l.addAll(o.supportRequests);
        return l;
    }

    // ---------------------------------------------------------------- loading

    private static Data loadData() throws IOException {
        String file = System.getProperty("ngage.stub.data");
        InputStream in = null;
        if (file != null && !file.isEmpty()) in = new FileInputStream(file);
        if (in == null) in = StubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null && Thread.currentThread().getContextClassLoader() != null)
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("stub-data.json");
        if (in == null) throw new IOException("stub-data.json is not on the class path and ngage.stub.data is not set");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Data.class);
        }
    }

    private static String day(Integer offset) { return LocalDate.now().plusDays(offset == null ? 0 : offset).toString(); }

    private void resolve(Org o) {
        List<Schedule> top = new ArrayList<>(o.schedules);
        for (Schedule s : top) {
            s.date = day(s.day);
            if (s.children == null) s.children = new LinkedHashMap<>();
        }
        for (Schedule s : top) addFollowUps(o, s, 0);
        for (Answer a : o.answers) {
            a.clientName = o.clientName;
            a.dateTime = day(a.day) + " " + (a.time == null ? "09:00:00" : a.time);
            if (a.categoryName == null) a.categoryName = categoryOf(o, a.questionId);
        }
        for (Post p : o.posts) {
            p.postTime = day(p.day) + " " + (p.time == null ? "09:00:00" : p.time);
            try { nextPostId = Math.max(nextPostId, Integer.parseInt(p.id) + 1); } catch (NumberFormatException ignored) { }
        }
        for (Broadcast b : o.broadcasts) b.sentDateTime = day(b.day) + " " + (b.time == null ? "09:00" : b.time.substring(0, 5));
    }

    /** One follow-up schedule per sentiment of a rating question: id = parent * 10 + 1/2/3. */
    private void addFollowUps(Org o, Schedule s, int depth) {
        Question q = question(o, s.questionId);
        if (q == null || depth > 2 || !"RatingBased".equalsIgnoreCase(q.genericOrRating)) return;
        String[] kinds = {"positive", "negative", "neutral"};
        for (int k = 0; k < kinds.length; k++) {
            Integer qid = q.followUps.get(kinds[k]);
            if (qid == null || question(o, qid) == null) continue;
            Schedule c = new Schedule();
            c.scheduleId = s.scheduleId * 10 + k + 1;
            if (schedule(o, c.scheduleId) != null)
                throw new IllegalStateException("follow-up scheduleId " + c.scheduleId + " is also in the seed data");
            c.user = s.user;
            c.questionId = qid;
            c.date = s.date;
            c.time = s.time;
            c.parentId = s.scheduleId;
            c.followUpType = kinds[k];
            c.answered = s.answered;
            c.children = new LinkedHashMap<>();
            s.children.put(kinds[k], c);
            o.schedules.add(c);
            addFollowUps(o, c, depth + 1);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Req {
        String method, name, body;
        Map<String, String> q = new HashMap<>();
        String p(String k) { return q.get(k); }
    }

    private static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private static class Reply {
        final int status; final String type; final String body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String part : raw.split("&")) {
                    if (part.isEmpty()) continue;
                    int i = part.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
                    String v = i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8");
                    r.q.put(k, v);
                }
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            r.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(r);
            }
        } catch (HttpError e) {
            JsonObject m = new JsonObject();
            m.addProperty("message", e.getMessage());
            reply = new Reply(e.status, JSON, GSON.toJson(m));
        } catch (Exception e) {
            JsonObject m = new JsonObject();
            m.addProperty("message", String.valueOf(e));
            reply = new Reply(500, JSON, GSON.toJson(m));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
        ex.close();
        System.out.println("[stub] " + r.method + " " + ex.getRequestURI() + " -> " + reply.status);
    }

    private static Reply json(JsonElement e) { return new Reply(200, JSON, GSON.toJson(e)); }

    private static Reply ok() { return new Reply(200, JSON, "{}"); }

    private Reply route(Req r) {
        String want = "updateUserBroadcastMessageStatus".equals(r.name) ? "PUT" : "POST";
        switch (r.name) {
            case "fetchLanguages": case "registerMobileUsingCode": case "fetchClientConfig":
            case "schedule": case "isCategoryInfoUpdated": case "surveyQuestionCategoryInfo":
            case "schedulesForInbox": case "schedulesForMobile": case "saveResponses": case "save":
            case "dashboard": case "teamLeaderboard": case "userLeaderboard": case "feedbackGroups":
            case "broadcastMessages": case "updateUserBroadcastMessageStatus": case "getMostRecentPost":
            case "getConversationData": case "saveComment": case "submitVote": case "saveDeviceToken":
            case "supportRequest":
                if (!want.equals(r.method)) throw new HttpError(405, r.name + " takes " + want);
                break;
            default:
                throw new HttpError(404, "No such endpoint: /" + r.name);
        }
        switch (r.name) {
            case "fetchLanguages": return fetchLanguages(r);
            case "registerMobileUsingCode": return register(r);
            case "fetchClientConfig": return new Reply(200, JSON, GSON.toJson(orgOf(r).config));
            case "schedule": return scheduleXml(r);
            case "isCategoryInfoUpdated":
                return new Reply(200, "text/plain; charset=utf-8", String.valueOf(orgOf(r).categoryInfoUpdated));
            case "surveyQuestionCategoryInfo": return categoryInfo(r);
            case "schedulesForInbox": return inbox(r);
            case "schedulesForMobile": return schedulesForMobile(r);
            case "saveResponses": return saveResponses(r);
            case "save": return save(r);
            case "dashboard": return dashboard(r);
            case "teamLeaderboard": return leaderboard(r, true);
            case "userLeaderboard": return leaderboard(r, false);
            case "feedbackGroups": return feedbackGroups(r);
            case "broadcastMessages": return broadcasts(r);
            case "updateUserBroadcastMessageStatus": return markRead(r);
            case "getMostRecentPost": return recentPosts(r);
            case "getConversationData": return conversation(r);
            case "saveComment": return saveComment(r);
            case "submitVote": return submitVote(r);
            case "saveDeviceToken": return saveDeviceToken(r);
            default: return supportRequest(r);
        }
    }

    // ---------------------------------------------------------------- lookups

    private static String key(String clientName) { return clientName == null ? "" : clientName.trim().toLowerCase(); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private Org orgOf(Req r) {
        if (blank(r.p("clientName"))) throw new HttpError(400, "clientName is required");
        Org o = orgs.get(key(r.p("clientName")));
        if (o == null) throw new HttpError(404, "Organisation is not registered.");
        return o;
    }

    private static User user(Org o, String code) {
        if (code == null) return null;
        for (User u : o.users) if (u.code.equals(code.trim())) return u;
        return null;
    }

    private User userOf(Org o, String code) {
        User u = user(o, code);
        if (u == null) throw new HttpError(404, "Unique Id is not registered.");
        return u;
    }

    private static Question question(Org o, Integer id) {
        if (id == null) return null;
        for (Question q : o.questions) if (q.id == id) return q;
        return null;
    }

    private static String categoryOf(Org o, Integer questionId) {
        Question q = question(o, questionId);
        return q == null ? null : q.category;
    }

    private static Schedule schedule(Org o, Integer id) {
        if (id == null) return null;
        for (Schedule s : o.schedules) if (s.scheduleId == id) return s;
        return null;
    }

    private static String today(String date) {
        if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) return date;
        return LocalDate.now().toString();
    }

    // ---------------------------------------------------------------- registration, config

    private Reply fetchLanguages(Req r) {
        Org o = orgOf(r);
        JsonArray a = new JsonArray();
        for (Language l : o.languages) {
            JsonObject j = new JsonObject();
            j.addProperty("id", l.id);
            j.addProperty("name", l.name);
            a.add(j);
        }
        return json(a);
    }

    private Reply register(Req r) {
        if (blank(r.p("clientName")) || blank(r.p("code")))
            throw new HttpError(400, "Organisation and unique id are required.");
        int languageId = 1;
        if (!blank(r.p("languageId"))) {
            try { languageId = Integer.parseInt(r.p("languageId").trim()); }
            catch (NumberFormatException e) { throw new HttpError(400, "languageId must be a number."); }
        }
        Org o = orgs.get(key(r.p("clientName")));
        User u = o == null ? null : user(o, r.p("code"));
        if (o == null || u == null) {
            JsonObject j = new JsonObject();
            j.addProperty("organisation", o != null);
            j.addProperty("code", u != null);
            return new Reply(404, JSON, GSON.toJson(j));
        }
        boolean known = false;
        for (Language l : o.languages) known |= l.id == languageId;
        if (!known) throw new HttpError(400, "This language is not available for your organisation.");
        u.languageId = languageId;
        u.registered = true;
        JsonObject p = new JsonObject();
        p.addProperty("code", u.code);
        p.addProperty("name", u.name);
        p.addProperty("team", u.team);
        p.addProperty("languageId", u.languageId);
        JsonObject j = new JsonObject();
        j.addProperty("message", "Registered");
        j.add("userProfile", p);
        return json(j);
    }

    private Reply categoryInfo(Req r) {
        JsonArray a = new JsonArray();
        for (Category c : orgOf(r).categories) {
            JsonObject j = new JsonObject();
            j.addProperty("id", c.id);
            j.addProperty("name", c.name);
            j.addProperty("imageUrl", c.imageUrl == null ? "" : c.imageUrl);
            a.add(j);
        }
        return json(a);
    }

    // ---------------------------------------------------------------- schedules

    /** The user's unanswered top-level schedules, dated on `date` (exact) or up to it. */
    private List<Schedule> open(Org o, User u, String date, boolean upTo) {
        List<Schedule> l = new ArrayList<>();
        for (Schedule s : o.schedules) {
            if (s.parentId != null || s.answered || !s.user.equals(u.code)) continue;
            int c = s.date.compareTo(date);
            if (c == 0 || (upTo && c < 0)) l.add(s);
        }
        Collections.sort(l, new Comparator<Schedule>() {
            public int compare(Schedule a, Schedule b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : a.time.compareTo(b.time);
            }
        });
        return l;
    }

    private static Category category(Org o, String name) {
        for (Category c : o.categories) if (c.name.equals(name)) return c;
        Category c = new Category();
        c.name = name == null ? "" : name;
        return c;
    }

    private static int typeId(Org o, String name) {
        for (QuestionType t : o.questionTypes) if (t.name.equals(name)) return t.id;
        return 0;
    }

    private JsonObject item(Org o, Schedule s, String languageId) {
        Question q = question(o, s.questionId);
        Category c = category(o, q.category);
        JsonObject j = new JsonObject();
        j.addProperty("scheduleId", s.scheduleId);
        j.addProperty("scheduleDate", s.date);
        j.addProperty("scheduleTime", s.time);
        String regional = languageId == null ? null : q.regional.get(languageId.trim());
        if (regional != null) j.addProperty("valueRegional", regional);
        j.addProperty("hasFollowUpQuestion", !s.children.isEmpty());
        j.addProperty("isFollowUpQuestion", s.parentId != null);
        j.addProperty("questionType", q.questionType);
        if (s.followUpType != null) j.addProperty("followUpType", s.followUpType);
        j.addProperty("genericOrRating", q.genericOrRating);
        JsonObject sq = new JsonObject();
        sq.addProperty("id", q.id);
        sq.addProperty("value", q.value);
        JsonObject cat = new JsonObject();
        cat.addProperty("id", c.id);
        cat.addProperty("name", c.name);
        sq.add("surveyQuestionCategory", cat);
        JsonObject type = new JsonObject();
        type.addProperty("id", typeId(o, q.questionType));
        type.addProperty("name", q.questionType);
        sq.add("questionType", type);
        sq.addProperty("genericOrRating", q.genericOrRating);
        sq.addProperty("questionSourceType", s.parentId != null ? "FollowUp" : "Scheduled");
        sq.addProperty("oneTime", false);
        j.add("surveyQuestion", sq);
        if (q.answerMapping != null) j.add("answerMapping", GSON.toJsonTree(q.answerMapping));
        if (!q.genericAnswerMappings.isEmpty()) j.add("genericAnswerMappings", GSON.toJsonTree(q.genericAnswerMappings));
        if (!s.children.isEmpty()) {
            JsonObject f = new JsonObject();
            for (Map.Entry<String, Schedule> e : s.children.entrySet())
                f.add(e.getKey() + "FollowUpQuestions", item(o, e.getValue(), languageId));
            JsonArray fa = new JsonArray();
            fa.add(f);
            j.add("followUpQuestionsData", fa);
        }
        return j;
    }

    private Reply inbox(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        JsonArray a = new JsonArray();
        for (Schedule s : open(o, u, today(r.p("todayDate")), true)) a.add(item(o, s, r.p("languageId")));
        JsonObject j = new JsonObject();
        j.add("scheduleDataList", a);
        return json(j);
    }

    private Reply schedulesForMobile(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        JsonArray a = new JsonArray();
        for (Schedule s : open(o, u, today(r.p("clientDate")), false)) a.add(item(o, s, r.p("languageId")));
        JsonObject j = new JsonObject();
        j.add("scheduleDataList", a);
        return json(j);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private Reply scheduleXml(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<schedules>\n");
        for (Schedule s : open(o, u, today(r.p("clientDate")), false)) {
            Question q = question(o, s.questionId);
            Category c = category(o, q.category);
            x.append("  <scheduleDataList>")
                    .append("<scheduleId>").append(s.scheduleId).append("</scheduleId>")
                    .append("<scheduleDate>").append(s.date).append("</scheduleDate>")
                    .append("<scheduleTime>").append(esc(s.time)).append("</scheduleTime>")
                    .append("<surveyQuestion><id>").append(q.id).append("</id>")
                    .append("<surveyQuestionCategory><id>").append(c.id).append("</id><name>").append(esc(c.name))
                    .append("</name></surveyQuestionCategory>")
                    .append("<questionType><id>").append(typeId(o, q.questionType)).append("</id><name>")
                    .append(esc(q.questionType)).append("</name></questionType>")
                    .append("<value>").append(esc(q.value)).append("</value></surveyQuestion>");
            String regional = r.p("languageId") == null ? null : q.regional.get(r.p("languageId").trim());
            if (regional != null) x.append("<valueRegional>").append(esc(regional)).append("</valueRegional>");
            x.append("</scheduleDataList>\n");
        }
        x.append("</schedules>\n");
        return new Reply(200, "application/xml; charset=utf-8", x.toString());
    }

    // ---------------------------------------------------------------- answers

    private void store(Org o, User u, Answer a) {
        a.clientName = o.clientName;
        a.hostName = u.code;
        if (blank(a.dateTime)) a.dateTime = LocalDateTime.now().format(DATE_TIME);
        if (blank(a.categoryName)) a.categoryName = categoryOf(o, a.questionId);
        if (a.answerMappingId == null) a.answerMappingId = new ArrayList<>();
        Schedule s = schedule(o, a.scheduleId);
        if (s != null && s.user.equals(u.code)) s.answered = true;
        o.answers.add(a);
    }

    private Reply saveResponses(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        JsonElement body;
        try { body = new JsonParser().parse(r.body); }
        catch (RuntimeException e) { throw new HttpError(400, "Body is not JSON."); }
        if (!body.isJsonObject() || !body.getAsJsonObject().has("responses")
                || !body.getAsJsonObject().get("responses").isJsonArray())
            throw new HttpError(400, "Body must be {\"responses\":[...]}.");
        for (JsonElement e : body.getAsJsonObject().getAsJsonArray("responses")) {
            Answer a = GSON.fromJson(e, Answer.class);
            a.via = "saveResponses";
            store(o, u, a);
        }
        return ok();
    }

    private static Element xml(String body, String root) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            Element e = d.getDocumentElement();
            if (!root.equals(e.getTagName())) throw new HttpError(400, "Expected <" + root + ">.");
            return e;
        } catch (HttpError e) {
            throw e;
        } catch (Exception e) {
            throw new HttpError(400, "Body is not XML: " + e.getMessage());
        }
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    private static Integer intOrNull(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private Reply save(Req r) {
        Org o = orgOf(r);
        Element e = xml(r.body, "nPulseData");
        User u = userOf(o, text(e, "hostName"));
        Answer a = new Answer();
        a.via = "save";
        a.emotionName = text(e, "emotionName");
        a.dateTime = text(e, "dateTime");
        a.feedback = text(e, "feedback");
        a.feedbackType = text(e, "feedbackType");
        a.onDemandFeedback = "true".equalsIgnoreCase(text(e, "onDemandFeedback"));
        if (a.onDemandFeedback) {
            a.categoryName = text(e, "categoryName");
            if (blank(a.categoryName)) throw new HttpError(400, "categoryName is required for on-demand feedback.");
        } else {
            a.questionId = intOrNull(text(e, "questionId"));
            a.scheduleId = intOrNull(text(e, "scheduleId"));
            if (a.scheduleId == null) throw new HttpError(400, "scheduleId is required.");
        }
        a.isGenericResponse = false;
        store(o, u, a);
        return ok();
    }

    // ---------------------------------------------------------------- dashboard, leaderboards

    private static int score(String emotion) {
        if (emotion == null) return 0;
        switch (emotion) {
            case "Happy": return 5;
            case "Fine": return 4;
            case "Bored": case "Neutral": return 3;
            case "Sad": return 2;
            case "Frustrated": return 1;
            default: return 0;
        }
    }

    /** mean: mean score (1..5); otherwise the share of Happy/Fine answers (0..1). */
    private static double figure(boolean mean, List<Integer> scores) {
        double v = 0;
        for (int s : scores) v += mean ? s : (s >= 4 ? 1 : 0);
        return Math.round(v / scores.size() * 100) / 100.0;
    }

    private static boolean mean(Org o) {
        return "mean".equalsIgnoreCase(o.config.calculationType);
    }

    /** Scores of the rated answers in a category, grouped by label (team or user name). */
    private Map<String, List<Integer>> scores(Org o, String category, boolean byTeam) {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        for (Answer a : o.answers) {
            int s = score(a.emotionName);
            User u = user(o, a.hostName);
            if (s == 0 || u == null || !category.equals(a.categoryName)) continue;
            String label = byTeam ? u.team : (blank(u.name) ? u.code : u.name);
            if (!m.containsKey(label)) m.put(label, new ArrayList<Integer>());
            m.get(label).add(s);
        }
        return m;
    }

    private static JsonArray one(double v) { JsonArray a = new JsonArray(); a.add(v); return a; }

    private Reply dashboard(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        String team = blank(u.team) ? "My team" : u.team;
        JsonObject func = new JsonObject();
        JsonArray fn = new JsonArray();
        fn.add(team);
        func.add("functionName", fn);
        JsonObject org = new JsonObject();
        for (Category c : o.categories) {
            Map<String, List<Integer>> m = scores(o, c.name, true);
            List<Integer> all = new ArrayList<>();
            for (List<Integer> l : m.values()) all.addAll(l);
            if (m.containsKey(u.team)) func.add(c.name, one(figure(mean(o), m.get(u.team))));
            if (!all.isEmpty()) org.add(c.name, one(figure(mean(o), all)));
        }
        JsonObject j = new JsonObject();
        j.add("func", func);
        j.add("org", org);
        return json(j);
    }

    private Reply leaderboard(Req r, boolean byTeam) {
        final Org o = orgOf(r);
        userOf(o, r.p("hostName"));
        Integer n = intOrNull(r.p("n"));
        if (n == null || n <= 0) n = 10;
        JsonArray a = new JsonArray();
        for (Category c : o.categories) {
            List<Map.Entry<String, Double>> rows = new ArrayList<>();
            for (Map.Entry<String, List<Integer>> e : scores(o, c.name, byTeam).entrySet())
                rows.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), figure(mean(o), e.getValue())));
            Collections.sort(rows, new Comparator<Map.Entry<String, Double>>() {
                public int compare(Map.Entry<String, Double> x, Map.Entry<String, Double> y) {
                    int d = Double.compare(y.getValue(), x.getValue());
                    return d != 0 ? d : x.getKey().compareTo(y.getKey());
                }
            });
            for (int i = 0; i < rows.size() && i < n; i++) {
                JsonObject j = new JsonObject();
                j.addProperty("Category", c.name);
                j.addProperty(byTeam ? "Team" : "User", rows.get(i).getKey());
                j.addProperty("Emotion", Math.max(0, rows.get(i).getValue()));
                a.add(j);
            }
        }
        JsonObject j = new JsonObject();
        j.add(byTeam ? "teams" : "users", a);
        return json(j);
    }

    // ---------------------------------------------------------------- groups, posts, votes

    private static boolean visible(Group g, User u) {
        return !"Private".equals(g.groupType) || g.members.contains(u.code);
    }

    private Group groupOf(Org o, User u, String id) {
        for (Group g : o.groups) if (g.id.equals(id == null ? null : id.trim()) && visible(g, u)) return g;
        throw new HttpError(404, "No such group: " + id);
    }

    private Reply feedbackGroups(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        JsonArray a = new JsonArray();
        for (Group g : o.groups) {
            if (!visible(g, u)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", g.id);
            j.addProperty("name", g.name);
            j.addProperty("groupType", g.groupType == null ? "Public" : g.groupType);
            a.add(j);
        }
        return json(a);
    }

    private static int[] counts(Org o, Post p) {
        int[] c = new int[2];
        for (Vote v : o.votes) if (v.postId.equals(p.id)) c[v.up ? 0 : 1]++;
        return c;
    }

    private static String myVote(Org o, Post p, User u) {
        for (Vote v : o.votes) if (v.postId.equals(p.id) && v.user.equals(u.code)) return v.up ? "1" : "0";
        return "NA";
    }

    private static boolean inRange(String postTime, String start, String end) {
        String d = postTime.substring(0, 10);
        boolean okStart = start == null || !start.matches("\\d{4}-\\d{2}-\\d{2}") || d.compareTo(start) >= 0;
        boolean okEnd = end == null || !end.matches("\\d{4}-\\d{2}-\\d{2}") || d.compareTo(end) <= 0;
        return okStart && okEnd;
    }

    private static final Comparator<Post> OLDEST_FIRST = new Comparator<Post>() {
        public int compare(Post a, Post b) { return a.postTime.compareTo(b.postTime); }
    };

    private JsonObject node(Org o, Post p, User u) {
        boolean question = p.isQuestion;
        int[] c = question ? new int[2] : counts(o, p);
        JsonObject j = new JsonObject();
        j.addProperty("id", p.id);
        j.addProperty("text", p.text);
        j.addProperty("upvote", c[0]);
        j.addProperty("downvote", c[1]);
        j.addProperty("post_time", p.postTime);
        j.addProperty("is_up_voted", question ? "NA" : myVote(o, p, u));
        j.addProperty("isFromFeedback", p.isFromFeedback);
        j.addProperty("is_question", question ? "1" : "0");
        List<Post> kids = new ArrayList<>();
        for (Post k : o.posts) if (p.id.equals(k.parentId)) kids.add(k);
        Collections.sort(kids, OLDEST_FIRST);
        JsonArray a = new JsonArray();
        for (Post k : kids) a.add(node(o, k, u));
        j.add("children", a);
        return j;
    }

    private Reply conversation(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        Group g = groupOf(o, u, r.p("groupId"));
        List<Post> top = new ArrayList<>();
        for (Post p : o.posts)
            if (p.parentId == null && p.groupId.equals(g.id) && inRange(p.postTime, r.p("startDate"), r.p("endDate")))
                top.add(p);
        Collections.sort(top, Collections.reverseOrder(OLDEST_FIRST));
        JsonObject groupData = new JsonObject();
        if (top.isEmpty()) {
            groupData.add("questions_data", JsonNull.INSTANCE);
        } else {
            JsonArray children = new JsonArray();
            for (Post p : top) children.add(node(o, p, u));
            JsonObject conv = new JsonObject();
            conv.add("children", children);
            JsonObject qd = new JsonObject();
            qd.add("conversations", conv);
            groupData.add("questions_data", qd);
        }
        JsonObject j = new JsonObject();
        j.add("groupData", groupData);
        return json(j);
    }

    private Reply recentPosts(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        List<Post> l = new ArrayList<>();
        for (Post p : o.posts) {
            if (p.isQuestion || !inRange(p.postTime, r.p("startDate"), r.p("endDate"))) continue;
            for (Group g : o.groups) if (g.id.equals(p.groupId) && visible(g, u)) l.add(p);
        }
        Collections.sort(l, Collections.reverseOrder(OLDEST_FIRST));
        JsonArray a = new JsonArray();
        for (int i = 0; i < l.size() && i < 10; i++) {
            Post p = l.get(i);
            int[] c = counts(o, p);
            JsonObject j = new JsonObject();
            j.addProperty("post_text", p.text);
            j.addProperty("post_id", p.id);
            j.addProperty("up_vote_count", c[0]);
            j.addProperty("down_vote_count", c[1]);
            j.addProperty("group_id", p.groupId);
            j.addProperty("post_time", p.postTime);
            for (Group g : o.groups) if (g.id.equals(p.groupId)) j.addProperty("group_name", g.name);
            a.add(j);
        }
        if (a.size() == 0) a.add("NULL");
        return json(a);
    }

    private static Post post(Org o, String id) {
        for (Post p : o.posts) if (p.id.equals(id == null ? null : id.trim())) return p;
        return null;
    }

    private Reply saveComment(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        Element e = xml(r.body, "feedbackGroupPostPOJO");
        Group g = groupOf(o, u, text(e, "groupId"));
        Post p = new Post();
        p.text = text(e, "postText");
        if (blank(p.text)) throw new HttpError(400, "postText is required.");
        p.groupId = g.id;
        p.author = u.code;
        String t = text(e, "postTime");
        p.postTime = t != null && t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? t : LocalDateTime.now().format(DATE_TIME);
        if (!"1".equals(blank(text(e, "isPost")) ? "" : text(e, "isPost").trim())) {
            String parentPost = text(e, "parentPostId"), parentResponse = text(e, "parentResponseId");
            Post parent = post(o, blank(parentResponse) ? parentPost : parentResponse);
            if (parent == null || !parent.groupId.equals(g.id) || parent.isFromFeedback != (blank(parentResponse) ? 0 : 1))
                throw new HttpError(400, "No such parent post in this group.");
            p.parentId = parent.id;
        }
        p.id = String.valueOf(nextPostId++);
        o.posts.add(p);
        JsonObject j = new JsonObject();
        j.addProperty("id", p.id);
        return json(j);
    }

    private Reply submitVote(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        Post p = post(o, r.p("fId"));
        boolean fromFeedback = "true".equalsIgnoreCase(r.p("isFromFeedback"));
        if (p == null || p.isQuestion || p.isFromFeedback != (fromFeedback ? 1 : 0))
            throw new HttpError(404, "No such post: " + r.p("fId"));
        groupOf(o, u, p.groupId);
        boolean up = "true".equalsIgnoreCase(r.p("isUpVote"));
        Vote mine = null;
        for (Vote v : o.votes) if (v.postId.equals(p.id) && v.user.equals(u.code)) mine = v;
        if (mine == null) {
            mine = new Vote();
            mine.user = u.code;
            mine.postId = p.id;
            o.votes.add(mine);
        }
        mine.up = up;
        return ok();
    }

    // ---------------------------------------------------------------- broadcasts, token, support

    private Reply broadcasts(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        List<Broadcast> l = new ArrayList<>(o.broadcasts);
        Collections.sort(l, new Comparator<Broadcast>() {
            public int compare(Broadcast a, Broadcast b) { return b.sentDateTime.compareTo(a.sentDateTime); }
        });
        JsonArray a = new JsonArray();
        for (Broadcast b : l) {
            for (Recipient rc : b.recipients) {
                if (!rc.user.equals(u.code)) continue;
                JsonObject j = new JsonObject();
                j.addProperty("id", rc.id);
                j.addProperty("broadcastMessage", b.message == null ? "" : b.message);
                j.addProperty("sentDateTime", b.sentDateTime);
                j.addProperty("broadcastMessageSender", b.sender == null ? "" : b.sender);
                j.addProperty("viewStatus", rc.viewStatus == null ? "Unread" : rc.viewStatus);
                a.add(j);
            }
        }
        return json(a);
    }

    private Reply markRead(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        Integer id = intOrNull(r.p("userBroadcastMessageId"));
        for (Broadcast b : o.broadcasts) {
            for (Recipient rc : b.recipients) {
                if (id != null && rc.id == id && rc.user.equals(u.code)) {
                    rc.viewStatus = "Read";
                    return ok();
                }
            }
        }
        throw new HttpError(404, "No such broadcast message: " + r.p("userBroadcastMessageId"));
    }

    private Reply saveDeviceToken(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        if (blank(r.p("deviceToken"))) throw new HttpError(400, "deviceToken is required.");
        o.deviceTokens.add(new DeviceToken(o.clientName, u.code, r.p("deviceOS"), r.p("deviceToken")));
        return ok();
    }

    private Reply supportRequest(Req r) {
        Org o = orgOf(r);
        User u = userOf(o, r.p("hostName"));
        if (blank(r.p("message"))) throw new HttpError(400, "message is required.");
        o.supportRequests.add(new SupportRequest(o.clientName, u.code, r.p("message"),
                r.p("customerName") == null ? "" : r.p("customerName"), LocalDateTime.now().format(DATE_TIME)));
        return ok();
    }
}
