// Stand-in for the maker's competition server (and its sign-in pages), run on loopback for tests
// and the example: a plain in-memory server answering the paths the SDK calls, in the shapes its
// parsers read, computed from the requests it gets.
package co.brivonix.server;

import co.brivonix.sdk.net.APIServerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class CompetitionServer {
    private static final int MAX_LIVES = 3;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    // Competition settings tests may change.
    public int competitionId = 1;
    public String appName = "Sample Game";
    public boolean requireRec;
    public long startAt = now() - 86400;
    public long endAt = now() + 86400;
    public int adsProbability = 50;
    public int healIntervalSeconds = 600;
    /** An app_version below this answers update_required. */
    public int minAppVersion;
    /** Prize tiers: {rank_lower, rank_upper, money_amount}. */
    public int[][] prizes = {{1, 1, 10000}, {2, 3, 3000}, {4, 10, 500}};

    private static final class Player {
        int id;
        String name;
        String masterToken;
        byte[] icon;
        int iconVersion;
        long restoredAt;
        Entry best;
        Entry previous;
    }

    private static final class Entry {
        int score;
        String scoreString;
        String payload = "";
        String challengeToken;
        long at = now();
        boolean reserved;
        String videoId;
        String videoSrc;
        Integer videoStatus;
    }

    /** A refused request: code 401 answers HTTP 401, any other code an error body. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String sdkId;
    private final String urlScheme;
    private HttpServer http;
    private boolean maintenance;
    private long maintenanceStart;
    private long maintenanceEnd;
    private final List<Player> players = new ArrayList<>();
    private final Map<String, Player> devices = new HashMap<>();
    private final Map<String, Player> loginTokens = new HashMap<>();
    private final Map<String, Player> masterTokens = new HashMap<>();
    private final Map<String, Player> challengeTokens = new HashMap<>();
    private final Map<String, Player> appBindTokens = new HashMap<>();
    private final List<String> bindTokens = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public CompetitionServer(String sdkId, String urlScheme) {
        this.sdkId = sdkId;
        this.urlScheme = urlScheme;
        String[] names = {"Haruka", "Kenta", "Mio"};
        for (int i = 0; i < names.length; i++) {
            Entry e = new Entry();
            e.score = 1500 - 500 * i;
            e.scoreString = e.score + " pt";
            e.at = now() - 3600 * (names.length - i);
            if (i == 0) {
                e.videoId = "seed-video-1";
                videoReady(e, null);
            }
            newPlayer(names[i]).best = e;
        }
    }

    public CompetitionServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public APIServerFactory.APIServer apiServer() {
        final String host = "127.0.0.1:" + http.getAddress().getPort();
        return new APIServerFactory.APIServer() {
            @Override
            public String host() {
                return host;
            }

            @Override
            public String scheme() {
                return "http";
            }
        };
    }

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
        maintenanceStart = on ? now() - 60 : 0;
        maintenanceEnd = on ? now() + 3600 : 0;
    }

    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** What the sign-in page does: creates or finds the device's player; returns {loginToken, masterToken}. */
    public synchronized String[] signIn(String deviceId) {
        Player p = devices.get(deviceId);
        if (p == null) {
            p = newPlayer(null);
            devices.put(deviceId, p);
        }
        return new String[] {newLoginToken(p), p.masterToken};
    }

    /** What the companion app does: signs a new player in for a bind token this server issued. */
    public synchronized String approveBind(String sdkBindToken) {
        if (!bindTokens.remove(sdkBindToken)) {
            throw new IllegalArgumentException("unknown bind token " + sdkBindToken);
        }
        String appBindToken = token();
        appBindTokens.put(appBindToken, newPlayer(null));
        return appBindToken;
    }

    /** Every current login token answers 401 from now on; master tokens still re-sign in. */
    public synchronized void expireLoginTokens() {
        loginTokens.clear();
    }

    // ---- requests

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            byte[] body = read.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                parseForm(new String(body, UTF_8), params);
            }
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            try {
                if (path.startsWith("api/")) {
                    if (maintenance) {
                        JSONObject error = new JSONObject().put("code", 101).put("message", "Under maintenance");
                        send(ex, 503, "application/json", maintenanceJson().put("error", error).toString().getBytes(UTF_8));
                    } else {
                        send(ex, 200, "application/json", api(path, params, files).toString().getBytes(UTF_8));
                    }
                } else {
                    page(ex, path, params);
                }
            } catch (Refusal r) {
                if (r.code == 401) {
                    ex.sendResponseHeaders(401, -1);
                } else {
                    JSONObject error = new JSONObject().put("code", r.code).put("message", r.getMessage());
                    send(ex, r.code == 404 ? 404 : 200, "application/json", new JSONObject().put("error", error).toString().getBytes(UTF_8));
                }
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException, GeneralSecurityException {
        Player me = null;
        String login = p.get("sdk_login_token");
        // refresh_sdk answers the server status whoever asks.
        if (login != null && !login.isEmpty() && !path.equals("api/sdk/3/refresh_sdk.json")) {
            me = loginTokens.get(login);
            if (me == null) {
                throw new Refusal(401, "unknown login token");
            }
        }
        long now = now();
        switch (path) {
            case "api/sdk/3/refresh_sdk.json":
                checkApp(p);
                return new JSONObject().put("current_time", now).put("ads_probability", adsProbability)
                        .put("heal_interval_seconds", healIntervalSeconds);
            case "api/sdk/2/competition.json": {
                checkApp(p);
                String version = p.get("app_version");
                JSONObject o = new JSONObject().put("competition", competitionJson()).put("rank_items", rankItems())
                        .put("restored_at_unixtime", me == null ? 0 : me.restoredAt)
                        .put("update_required", version != null && intParam(p, "app_version") < minAppVersion);
                if (me != null && me.best != null) {
                    o.put("my_rank_item", rankItem(me));
                }
                return o;
            }
            case "api/sdk/1/sdk_bind_token.json":
                checkApp(p);
                bindTokens.add(token());
                return new JSONObject().put("sdk_bind_token", bindTokens.get(bindTokens.size() - 1));
            case "api/sdk/1/sdk_login_token.json": {
                String appBindToken = param(p, "app_bind_token");
                Player player = appBindTokens.get(appBindToken);
                if (player == null) {
                    throw new Refusal(5, "unknown app bind token");
                }
                checkSign(appBindToken, param(p, "bind_token_sign"));
                appBindTokens.remove(appBindToken);
                return new JSONObject().put("sdk_login_token", newLoginToken(player)).put("sdk_master_token", player.masterToken);
            }
            case "api/sdk/1/resignin.json": {
                Player player = masterTokens.get(param(p, "sdk_master_token"));
                if (player == null) {
                    throw new Refusal(401, "unknown master token");
                }
                return new JSONObject().put("sdk_login_token", newLoginToken(player)).put("sdk_master_token", player.masterToken);
            }
            case "api/sdk/1/sdk_challenge_token.json": {
                checkCompetition(me, p);
                if (now >= endAt || competitionId == 0) {
                    throw new Refusal(3, "The competition is closed");
                }
                if (lives(me, now) == 0) {
                    throw new Refusal(4, "No lives left");
                }
                me.restoredAt = Math.max(me.restoredAt, now) + healIntervalSeconds;
                String token = token();
                challengeTokens.put(token, me);
                return new JSONObject().put("sdk_challenge_token", token).put("restored_at_unixtime", me.restoredAt);
            }
            case "api/sdk/2/register_score.json": {
                checkCompetition(me, p);
                String token = param(p, "sdk_challenge_token");
                if (challengeTokens.get(token) != me) {
                    throw new Refusal(5, "unknown challenge token");
                }
                checkSign(token, param(p, "challenge_score_sign"));
                challengeTokens.remove(token);
                Entry e = new Entry();
                e.score = intParam(p, "score");
                e.scoreString = param(p, "score_string");
                e.payload = p.getOrDefault("developer_payload", "");
                e.challengeToken = token;
                boolean improved = me.best == null || e.score > me.best.score;
                if (improved) {
                    e.reserved = requireRec;
                    me.previous = me.best;
                    me.best = e;
                }
                return new JSONObject().put("rank_items", rankItems()).put("my_rank_item", rankItem(me))
                        .put("required_video", requireRec && improved);
            }
            case "api/sdk/2/played_ads.json":
                checkCompetition(me, p);
                if (me.restoredAt > now) {
                    me.restoredAt = Math.max(now, me.restoredAt - healIntervalSeconds);
                }
                return new JSONObject().put("restored_at_unixtime", me.restoredAt);
            case "api/sdk/2/analysis.json":
                return new JSONObject().put("success", true);
            case "api/sdk/2/reserve_video.json": {
                checkCompetition(me, p);
                String videoId = param(p, "video_id");
                if (me.best == null || !param(p, "sdk_challenge_token").equals(me.best.challengeToken)) {
                    throw new Refusal(5, "no score for this challenge");
                }
                me.best.videoId = videoId;
                me.best.videoStatus = 1;
                return new JSONObject().put("my_rank_item", rankItem(me));
            }
            case "api/sdk/2/upload_complete.json":
                checkCompetition(me, p);
                if (me.best == null || !param(p, "video_id").equals(me.best.videoId)) {
                    throw new Refusal(5, "no reserved video with this id");
                }
                videoReady(me.best, null);
                return new JSONObject().put("my_rank_item", rankItem(me));
            case "api/sdk/1/video_upload_callback.json": {
                String videoId = param(p, "video_id");
                for (Player player : players) {
                    if (player.best != null && videoId.equals(player.best.videoId)) {
                        videoReady(player.best, p.get("video_src"));
                        return new JSONObject().put("success", true);
                    }
                }
                throw new Refusal(5, "unknown video");
            }
            case "api/sdk/2/cancel_reserved_score.json": {
                checkCompetition(me, p);
                if (me.best == null || !me.best.reserved) {
                    throw new Refusal(5, "no reserved score");
                }
                me.best = me.previous;
                me.previous = null;
                JSONObject o = new JSONObject().put("success", true).put("rank_items", rankItems());
                return me.best == null ? o : o.put("my_rank_item", rankItem(me));
            }
            case "api/sdk/2/profile.json": {
                player(me);
                String name = p.get("player_name");
                byte[] icon = files.get("player_icon_image");
                if (name != null && (name.trim().isEmpty() || name.length() > 30)) {
                    throw new Refusal(1, "The name must be 1 to 30 characters");
                }
                if (icon != null && (icon.length < 8 || icon[1] != 'P' || icon[2] != 'N' || icon[3] != 'G')) {
                    throw new Refusal(1, "The icon must be a PNG");
                }
                if (name != null) {
                    me.name = name;
                }
                if (icon != null) {
                    me.icon = icon;
                    me.iconVersion++;
                }
                return new JSONObject().put("player_id", me.id).put("player_name", me.name).put("player_img_src", iconUrl(me));
            }
            case "api/sdk/1/report_video.json": {
                checkCompetition(me, p);
                int playerId = intParam(p, "player_id");
                Player target = playerId >= 1 && playerId <= players.size() ? players.get(playerId - 1) : null;
                if (target == null || target.best == null || !Integer.valueOf(4).equals(target.best.videoStatus)
                        || !param(p, "video_src").equals(videoSrc(target.best))) {
                    throw new Refusal(5, "unknown video");
                }
                param(p, "reason");
                return new JSONObject().put("success", true);
            }
            default:
                throw new Refusal(404, "unknown path " + path);
        }
    }

    private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException, JSONException {
        String[] seg = path.split("/");
        if (path.equals("static/maintenance_message.json")) {
            send(ex, 200, "application/json", maintenanceJson().toString().getBytes(UTF_8));
        } else if (path.equals("m/sdk/2/facebook/oauth") || path.equals("m/sdk/1/twitter/oauth")) {
            signInPage(ex, p);
        } else if (path.equals("m/helps/terms")) {
            html(ex, "Terms of use", "<p>Scores must come from your own play. Prizes go to the ranks listed on the"
                    + " prize page when the competition ends. Reported videos may be removed.</p>");
        } else if (seg.length == 3 && seg[0].equals("m") && seg[1].equals("introduction") && seg[2].equals("" + competitionId)) {
            html(ex, appName, "<p>" + copyText() + "</p><p>" + ruleText() + "</p><p>Ends " + new Date(endAt * 1000) + "</p>");
        } else if (seg.length == 3 && seg[0].equals("m") && seg[1].equals("prizes") && seg[2].equals("" + competitionId)) {
            StringBuilder list = new StringBuilder("<ul>");
            for (int[] t : prizes) {
                list.append("<li>Rank ").append(t[0]).append(t[0] == t[1] ? "" : " to " + t[1]).append(": ").append(t[2]).append("</li>");
            }
            html(ex, appName + " prizes", list.append("</ul>").toString());
        } else if (seg.length == 3 && seg[0].equals("img") && path.endsWith(".png")) {
            String name = seg[2].substring(0, seg[2].length() - 4);
            Player player = null;
            if (seg[1].equals("icon") && name.matches("[1-9]\\d*-\\d+") && Integer.parseInt(name.split("-")[0]) <= players.size()) {
                player = players.get(Integer.parseInt(name.split("-")[0]) - 1);
            }
            if (player != null && player.icon != null) {
                send(ex, 200, "image/png", player.icon);
            } else if (player != null || seg[1].equals("thumb") || seg[1].equals("app")) {
                send(ex, 200, "image/png", seg[1].equals("thumb") ? png(32, 18, name) : png(16, 16, name));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    /** The sign-in stand-in: redirects to the app's url scheme with the tokens encrypted under public_key. */
    private void signInPage(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!urlScheme.equals(p.get("sdk_urlscheme"))) {
            send(ex, 400, "text/plain", "unknown app".getBytes(UTF_8));
            return;
        }
        String location = urlScheme + (urlScheme.contains(":") ? "" : "://") + "login?";
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(param(p, "public_key"))));
            String deviceId = param(p, "device_id");
            boolean registered = !devices.containsKey(deviceId);
            String[] tokens = signIn(deviceId);
            Player player = devices.get(deviceId);
            location += "encrypted_sdk_login_token=" + enc(encrypt(key, tokens[0]))
                    + "&encrypted_sdk_master_token=" + enc(encrypt(key, tokens[1]))
                    + "&player_name=" + enc(player.name) + "&prof_img_src=" + enc(iconUrl(player))
                    + "&is_registered=" + (registered ? 1 : 0);
        } catch (Refusal | GeneralSecurityException | IllegalArgumentException e) {
            location += "error_code=1&error_message=" + enc("Sign-in failed: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    // ---- state

    private Player newPlayer(String name) {
        Player p = new Player();
        p.id = players.size() + 1;
        p.name = name != null ? name : "Player " + p.id;
        p.masterToken = token();
        masterTokens.put(p.masterToken, p);
        players.add(p);
        return p;
    }

    private String newLoginToken(Player p) {
        String t = token();
        loginTokens.put(t, p);
        return t;
    }

    private int lives(Player p, long now) {
        long missing = p.restoredAt <= now ? 0 : (p.restoredAt - now + healIntervalSeconds - 1) / healIntervalSeconds;
        return (int) Math.max(0, MAX_LIVES - missing);
    }

    private void videoReady(Entry e, String videoSrc) {
        e.videoStatus = 4;
        e.reserved = false;
        e.videoSrc = videoSrc;
    }

    /** The recorder service's URL when it named one, else where this server would keep the movie. */
    private String videoSrc(Entry e) {
        return e.videoSrc != null ? e.videoSrc : base() + "videos/" + e.videoId + ".mp4";
    }

    private List<Player> ranking() {
        List<Player> list = new ArrayList<>();
        for (Player p : players) {
            if (p.best != null) {
                list.add(p);
            }
        }
        list.sort((a, b) -> a.best.score != b.best.score ? Integer.compare(b.best.score, a.best.score)
                : a.best.at != b.best.at ? Long.compare(a.best.at, b.best.at) : Integer.compare(a.id, b.id));
        return list;
    }

    private JSONArray rankItems() throws JSONException {
        JSONArray items = new JSONArray();
        for (Player p : ranking()) {
            items.put(rankItem(p));
        }
        return items;
    }

    private JSONObject rankItem(Player p) throws JSONException {
        Entry e = p.best;
        JSONObject o = new JSONObject().put("player_id", p.id).put("player_name", p.name).put("player_img_src", iconUrl(p))
                .put("player_rank", ranking().indexOf(p) + 1).put("score", e.score).put("score_string", e.scoreString)
                .put("update_at_unixtime", e.at).put("is_friend", false).put("developer_payload", e.payload);
        if (e.videoId != null) {
            o.put("video_id", e.videoId).put("video_status", e.videoStatus);
            if (Integer.valueOf(4).equals(e.videoStatus)) {
                o.put("video_src", videoSrc(e)).put("thumbnail_img_src", base() + "img/thumb/" + e.videoId + ".png");
            }
        }
        return o;
    }

    private JSONObject competitionJson() throws JSONException {
        JSONArray tiers = new JSONArray();
        for (int[] t : prizes) {
            tiers.put(new JSONObject().put("rank_lower", t[0]).put("rank_upper", t[1]).put("money_amount", t[2]));
        }
        return new JSONObject().put("competition_id", competitionId).put("android_package", "").put("app_name", appName)
                .put("icon_img_src", base() + "img/app/icon.png").put("compe_img_src", base() + "img/app/banner.png")
                .put("copy_text", copyText()).put("rule_text", ruleText()).put("video_src", "")
                .put("start_at_unixtime", startAt).put("end_at_unixtime", endAt).put("lucky_prize_amount", 0)
                .put("prize_currency", 1).put("prize_money_list", tiers).put("require_rec", requireRec).put("developer_payload", "");
    }

    private String copyText() {
        return "Top the " + appName + " ranking and win prizes.";
    }

    private String ruleText() {
        return "Each challenge uses one of " + MAX_LIVES + " lives; a life comes back every " + healIntervalSeconds
                + " seconds or after a video ad." + (requireRec ? " Your play is recorded." : "");
    }

    private JSONObject maintenanceJson() throws JSONException {
        return new JSONObject().put("message", maintenance ? "Under maintenance" : "")
                .put("start_at", maintenanceStart).put("end_at", maintenanceEnd);
    }

    private String iconUrl(Player p) {
        return base() + "img/icon/" + p.id + "-" + p.iconVersion + ".png";
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- checks

    private void checkApp(Map<String, String> p) {
        if (!urlScheme.equals(param(p, "sdk_urlscheme"))) {
            throw new Refusal(1, "unknown sdk_urlscheme");
        }
    }

    private void checkCompetition(Player me, Map<String, String> p) {
        player(me);
        if (intParam(p, "competition_id") != competitionId) {
            throw new Refusal(3, "unknown competition");
        }
    }

    private static void player(Player me) {
        if (me == null) {
            throw new Refusal(401, "no login token");
        }
    }

    private void checkSign(String value, String sign) throws GeneralSecurityException {
        // The SDK's rule: HMAC-SHA256 hex keyed with the SDK id after its character substitutions.
        String secret = sdkId.replace("1", "g").replace("2", "k").replace("4", "g").replace("7", "i").replace("8", "d");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(sign)) {
            throw new Refusal(2, "bad signature");
        }
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1, "missing " + key);
        }
        return value;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(param(p, key));
        } catch (NumberFormatException e) {
            throw new Refusal(1, "bad " + key);
        }
    }

    // ---- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(PublicKey key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
    }

    /** Text fields go to p; file fields to files (and to p as "<n> bytes"). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                files.put(name.group(1), value);
                p.put(name.group(1), value.length + " bytes");
            } else {
                p.put(name.group(1), new String(value, UTF_8));
            }
        }
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A one-colour RGB PNG, the colour taken from the name. */
    private static byte[] png(int width, int height, String name) throws IOException {
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
