/*
 * Serves the arcade's HTTP endpoints from one object. The constructor reads the data folder into
 * maps before start opens the loopback listener. Every request then passes through the
 * synchronized handle, so requests are served one at a time against the shared maps of users,
 * sessions, ratings, comments, flags, scores and gameplays. route merges query and form
 * parameters, looks up the session cookie, and picks a helper by path and method; each reply goes
 * out through send, and a RuntimeException becomes a 500 reply. Nothing is written back to the
 * data files, so all changes last only while the process runs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * A stand-in for the arcade's web service, written from the app's calls (ManifestUpdateTask,
 * Game.refreshManifest/download, GameplaysReporter, SummaryTask, LoginTask, CommentTask,
 * RatingTask, RequestTask, StatisticsManager, HighScoreFetcher) and the pages its browser opens.
 * Runs on loopback with the JDK HTTP server. The game list, game files and images come from a
 * data folder (games.json with "{{base}}" replaced by the base URL and the string "{{recent}}" by a
 * publish time two days ago; users.json; files/; images/); sessions, ratings, comments, flags,
 * statistics and gameplays are kept in memory. The games the app bundles (its
 * assets/embedded_games.json, found from the data folder) are known too, but left out of the list.
 */
public final class ArcadeStubServer {
  private static final String COOKIE = "_arcade_session";
  private static final int DEVICE_REWARD = 5; // points for a user's first sign-in from a device
  private static final long DAY = 86400000L;
  private static final Pattern LIST = Pattern.compile("/mobile_app_manifests/(\\d+)\\.json\\.gz");
  private static final Pattern GAME = Pattern.compile(
      "/games/([^/]+)/([^/]+)/(mobile_summary\\.json|comments\\.json|comments|flags\\.json|gameplays\\.json)");
  private static final Pattern FLAGGING = Pattern.compile("/games/([^/]+)/([^/]+)/comments/(\\d+)/flaggings\\.json");
  private static final Pattern ACCOUNT = Pattern.compile("/accounts/([^/]+)");
  private static final String EMBEDDED_GAMES = "../../../src/main/assets/embedded_games.json";

  private final HttpServer server;
  private final File dataDir;
  private final Map<String, Object> list;
  private final Map<Long, Map<String, Object>> games = new LinkedHashMap<>();
  private final Map<Long, Map<String, Object>> statistics = new HashMap<>(); // by statistic id
  private final Map<Long, Long> statisticGame = new HashMap<>();
  private final Map<String, Map<String, Object>> users = new LinkedHashMap<>(); // by lowercase name
  private final Map<String, String> sessions = new HashMap<>(); // cookie value -> user key
  private final Map<String, Set<String>> devices = new HashMap<>(); // user key -> rewarded devices
  private final Map<Long, Map<String, Integer>> ratings = new HashMap<>();
  private final Map<Long, List<Map<String, Object>>> comments = new HashMap<>();
  private final Map<Long, Set<String>> flags = new HashMap<>();
  private final Map<Long, Set<String>> commentFlags = new HashMap<>();
  private final Map<Long, Map<String, long[]>> scores = new HashMap<>(); // statistic -> user -> {value, time}
  private final Map<Long, Integer> gameplays = new HashMap<>();
  private int manifestVersion;
  private long nextCommentId = 1;

  public static void main(String[] args) throws IOException {
    ArcadeStubServer stub = new ArcadeStubServer(Integer.parseInt(args[0]),
        new File(args.length > 1 ? args[1] : "stubs/server/data"));
    stub.start();
    System.out.println("Arcade stub server at " + stub.getBaseUrl());
  }

  @SuppressWarnings("unchecked")
  public ArcadeStubServer(int port, File dataDir) throws IOException {
    this.dataDir = dataDir;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    String recent = String.valueOf(System.currentTimeMillis() / 1000 - 2 * DAY / 1000);
    list = (Map<String, Object>) Json.parse(read("games.json").replace("\"{{recent}}\"", recent));
    manifestVersion = num(list.get("version")).intValue();
    List<Object> known = new ArrayList<>((List<Object>) list.get("games"));
    if (new File(dataDir, EMBEDDED_GAMES).exists()) {
      known.addAll((List<Object>) ((Map<String, Object>) Json.parse(read(EMBEDDED_GAMES))).get("games"));
    }
    for (Object o : known) {
      Map<String, Object> game = (Map<String, Object>) o;
      long id = num(game.get("id")).longValue();
      games.put(id, game);
      for (Object s : (List<Object>) game.getOrDefault("statistics", new ArrayList<>())) {
        long statisticId = num(((Map<String, Object>) s).get("id")).longValue();
        statistics.put(statisticId, (Map<String, Object>) s);
        statisticGame.put(statisticId, id);
      }
    }
    long now = System.currentTimeMillis();
    for (Object o : (List<Object>) ((Map<String, Object>) Json.parse(read("users.json"))).get("users")) {
      Map<String, Object> user = (Map<String, Object>) o;
      String key = ((String) user.get("username")).toLowerCase(Locale.ROOT);
      users.put(key, user);
      for (Object s : (List<Object>) user.getOrDefault("scores", new ArrayList<>())) {
        Map<String, Object> score = (Map<String, Object>) s;
        scores.computeIfAbsent(num(score.get("statistic_id")).longValue(), k -> new HashMap<>()).put(key,
            new long[] {num(score.get("value")).longValue(), now - num(score.get("days_ago")).longValue() * DAY});
      }
    }
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://localhost:" + getPort();
  }

  /** Publishes a newer game list: the version check and the list file both carry this version. */
  public synchronized void setManifestVersion(int version) {
    manifestVersion = version;
  }

  public synchronized int getGameplays(long gameId) {
    return gameplays.getOrDefault(gameId, 0);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    try {
      route(ex);
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  @SuppressWarnings("unchecked")
  private void route(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    boolean post = ex.getRequestMethod().equals("POST");
    Map<String, String> p = form(ex.getRequestURI().getRawQuery());
    if (post) {
      p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }
    String user = sessions.get(cookie(ex));
    Matcher m;
    if (path.equals("/mobile_app_manifests.json")) {
      json(ex, 200, map("version", manifestVersion,
          "url", getBaseUrl() + "/mobile_app_manifests/" + manifestVersion + ".json.gz", "arcade_build_tag", "stock"));
    } else if ((m = LIST.matcher(path)).matches() && Integer.parseInt(m.group(1)) == manifestVersion) {
      list.put("version", manifestVersion);
      list.put("games_count", ((List<Object>) list.get("games")).size());
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
        gzip.write(Json.write(list).getBytes(StandardCharsets.UTF_8));
      }
      send(ex, 200, "application/x-gzip", bytes.toByteArray());
    } else if (path.equals("/games/manifest.json")) {
      gameManifest(ex, games.get(toLong(p.get("game_id"))), toLong(p.get("version")));
    } else if (path.equals("/session.json") && post) {
      String key = signIn(ex, p);
      int reward = 0;
      if (key != null && p.get("mobile_device_id") != null && !p.get("mobile_device_id").isEmpty()
          && devices.computeIfAbsent(key, k -> new HashSet<>()).add(p.get("mobile_device_id"))) {
        reward = DEVICE_REWARD;
        users.get(key).put("points", num(users.get(key).get("points")).longValue() + reward);
      }
      json(ex, 200, key == null ? map("success", false, "errors", List.of("Invalid username or password"))
          : map("success", true, "user_data", userData(key), "reward", reward));
    } else if (path.equals("/session") && post) {
      String key = signIn(ex, p);
      if (key == null) {
        signInPage(ex, "Invalid username or password.");
      } else {
        redirect(ex, "/accounts/" + users.get(key).get("username"));
      }
    } else if (path.equals("/session/new")) {
      signInPage(ex, "");
    } else if (path.equals("/accounts/new")) {
      signUpPage(ex, "", p.getOrDefault("mobile_device_id", ""));
    } else if (path.equals("/accounts") && post) {
      signUp(ex, p);
    } else if ((m = ACCOUNT.matcher(path)).matches()) {
      profile(ex, users.get(m.group(1).toLowerCase(Locale.ROOT)));
    } else if ((m = GAME.matcher(path)).matches()) {
      gameAction(ex, m.group(3), findGame(m.group(1), m.group(2)), user, p, post);
    } else if ((m = FLAGGING.matcher(path)).matches() && post) {
      if (user == null) {
        redirect(ex, "/session/new");
        return;
      }
      Map<String, Object> game = findGame(m.group(1), m.group(2));
      Map<String, Object> comment = null;
      for (Map<String, Object> c : game == null ? new ArrayList<Map<String, Object>>() : commentsOf(game)) {
        if (c.get("id").equals(Long.valueOf(m.group(3)))) {
          comment = c;
        }
      }
      if (comment == null) {
        json(ex, 404, map("success", false, "errors", List.of("Comment not found")));
      } else {
        commentFlags.computeIfAbsent((Long) comment.get("id"), k -> new HashSet<>()).add(user);
        json(ex, 200, map("success", true));
      }
    } else if (path.equals("/ratings.json") && post) {
      rate(ex, user, games.get(toLong(p.get("rateable_id"))), p.get("rating"));
    } else if (path.equals("/statistic_records/mobile_submit.json") && post) {
      submit(ex, user, p);
    } else if (path.equals("/high_scores.json")) {
      highScores(ex, user, toLong(p.get("game_id")), toLong(p.get("statistic_id")));
    } else if ((path.startsWith("/files/") || path.startsWith("/images/")) && !path.contains("..")
        && new File(dataDir, path).isFile()) {
      send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream",
          Files.readAllBytes(new File(dataDir, path).toPath()));
    } else {
      send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }
  }

  private void gameManifest(HttpExchange ex, Map<String, Object> game, long version) throws IOException {
    if (game == null) {
      json(ex, 404, map("success", false));
      return;
    }
    long latest = num(game.getOrDefault("latest_version", 1L)).longValue();
    Map<String, Object> answer = map("success", true, "update", version < latest);
    if (version < latest) {
      for (String key : new String[] {"width", "height", "base_url", "filename", "files", "total_size",
          "latest_version", "as3", "bgcolor"}) {
        answer.put(key, game.get(key));
      }
    }
    json(ex, 200, answer);
  }

  @SuppressWarnings("unchecked")
  private void gameAction(HttpExchange ex, String action, Map<String, Object> game, String user,
      Map<String, String> p, boolean post) throws IOException {
    if (post && user == null && !action.equals("gameplays.json")) {
      redirect(ex, "/session/new");
      return;
    }
    if (game == null) {
      json(ex, 404, map("success", false, "errors", List.of("Game not found")));
      return;
    }
    long id = num(game.get("id")).longValue();
    List<Map<String, Object>> gameComments = commentsOf(game);
    if (action.equals("mobile_summary.json") && !post) {
      List<Object> newest = new ArrayList<>();
      for (int i = gameComments.size() - 1; i >= 0 && newest.size() < 5; i--) {
        newest.add(gameComments.get(i));
      }
      List<Object> stats = new ArrayList<>();
      for (Object s : (List<Object>) game.getOrDefault("statistics", new ArrayList<>())) {
        long statisticId = num(((Map<String, Object>) s).get("id")).longValue();
        long[] record = scores.getOrDefault(statisticId, new HashMap<>()).get(user);
        if (record != null) {
          stats.add(map(String.valueOf(statisticId), record[0]));
        }
      }
      double avg = averageRating(game);
      json(ex, 200, map("user_rating", user == null ? 0 : ratings.getOrDefault(id, new HashMap<>()).getOrDefault(user, 0),
          "avg_rating", avg, "under_judgement", avg < 1, "has_high_scores", game.getOrDefault("has_high_scores", false),
          "flagged", user != null && flags.getOrDefault(id, new HashSet<>()).contains(user),
          "new_comments", newest, "statistics", stats));
    } else if (action.equals("comments.json") && post) {
      String content = p.getOrDefault("comment[content]", "").trim();
      if (content.isEmpty()) {
        json(ex, 422, map("errors", List.of("Content can't be blank")));
        return;
      }
      Map<String, Object> comment = map("id", nextCommentId++, "content", content,
          "username", users.get(user).get("username"), "avatar_url", users.get(user).get("avatar_url"),
          "created_at", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US).format(new Date()));
      gameComments.add(comment);
      json(ex, 200, map("comment", comment));
    } else if (action.equals("comments") && !post) {
      StringBuilder body = new StringBuilder("<h1>Comments on " + esc((String) game.get("title")) + "</h1>");
      for (int i = gameComments.size() - 1; i >= 0; i--) {
        Map<String, Object> c = gameComments.get(i);
        body.append("<p><img src=\"").append(esc((String) c.get("avatar_url"))).append("\" width=\"24\"> <b>")
            .append(esc((String) c.get("username"))).append("</b> <small>").append(c.get("created_at"))
            .append("</small><br>").append(esc((String) c.get("content"))).append("</p>");
      }
      html(ex, 200, "Comments", gameComments.isEmpty() ? body + "<p>No comments yet.</p>" : body.toString());
    } else if (action.equals("flags.json") && post) {
      flags.computeIfAbsent(id, k -> new HashSet<>()).add(user);
      json(ex, 200, map("success", true));
    } else if (action.equals("gameplays.json") && post) {
      gameplays.merge(id, 1, Integer::sum);
      json(ex, 200, map("success", true, "gameplays", gameplays.get(id)));
    } else {
      send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
    }
  }

  private void rate(HttpExchange ex, String user, Map<String, Object> game, String rating) throws IOException {
    if (user == null) {
      redirect(ex, "/session/new");
    } else if (game == null) {
      json(ex, 404, map("success", false, "errors", List.of("Game not found")));
    } else if (rating == null || !rating.matches("[1-5]")) {
      json(ex, 422, map("success", false, "errors", List.of("Rating must be 1 to 5")));
    } else {
      ratings.computeIfAbsent(num(game.get("id")).longValue(), k -> new HashMap<>()).put(user, Integer.valueOf(rating));
      json(ex, 200, map("success", true, "avg_rating", averageRating(game)));
    }
  }

  /** Checks the signature as session/StatisticsManager.sign builds it, then keeps each value. */
  @SuppressWarnings("unchecked")
  private void submit(HttpExchange ex, String user, Map<String, String> p) throws IOException {
    if (user == null) {
      redirect(ex, "/session/new");
      return;
    }
    String signed = (p.get("user_id") + p.get("game_id") + p.get("stats")).toUpperCase(Locale.ROOT);
    long v = 246267631L;
    for (int i = 0; i < signed.length(); i++) {
      v += Math.abs(signed.charAt(i) ^ 195);
    }
    if (!md5(String.valueOf(v)).equals(p.get("s"))
        || !String.valueOf(users.get(user).get("id")).equals(p.get("user_id"))) {
      json(ex, 422, map("success", false, "errors", List.of("Invalid signature")));
      return;
    }
    long now = System.currentTimeMillis();
    Map<String, Object> accepted = new LinkedHashMap<>();
    for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(p.get("stats"))).entrySet()) {
      long statisticId = Long.parseLong(e.getKey());
      if (!Long.valueOf(toLong(p.get("game_id"))).equals(statisticGame.get(statisticId))) {
        continue;
      }
      String type = String.valueOf(statistics.get(statisticId).getOrDefault("stat_type", "MAX")).toUpperCase(Locale.ROOT);
      long value = num(e.getValue()).longValue();
      long[] record = scores.computeIfAbsent(statisticId, k -> new HashMap<>()).get(user);
      if (record == null) {
        scores.get(statisticId).put(user, new long[] {value, now});
      } else if (type.equals("ADD")) {
        record[0] += value;
        record[1] = now;
      } else if (type.equals("REPLACE") || (type.equals("MAX") && value > record[0])
          || (type.equals("MIN") && value < record[0])) {
        record[0] = value;
        record[1] = now;
      }
      // ADD answers the amount added (the app adds it to its total); the others the kept value.
      accepted.put(e.getKey(), type.equals("ADD") ? value : scores.get(statisticId).get(user)[0]);
    }
    json(ex, 200, map("success", true, "stats", accepted));
  }

  @SuppressWarnings("unchecked")
  private void highScores(HttpExchange ex, String user, long gameId, long statisticId) throws IOException {
    if (!Long.valueOf(gameId).equals(statisticGame.get(statisticId))) {
      json(ex, 404, map("success", false));
      return;
    }
    boolean min = "MIN".equalsIgnoreCase(String.valueOf(statistics.get(statisticId).get("stat_type")));
    long now = System.currentTimeMillis();
    long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    Set<String> friends = new HashSet<>();
    if (user != null) {
      friends.add(user);
      for (Object f : (List<Object>) users.get(user).getOrDefault("friends", new ArrayList<>())) {
        friends.add(((String) f).toLowerCase(Locale.ROOT));
      }
    }
    Map<String, long[]> records = scores.getOrDefault(statisticId, new HashMap<>());
    json(ex, 200, map("success", true, "today_scores", ranking(records, today, null, min),
        "weekly_scores", ranking(records, now - 7 * DAY, null, min),
        "lifetime_scores", ranking(records, 0, null, min), "friends_scores", ranking(records, 0, friends, min)));
  }

  private List<Object> ranking(Map<String, long[]> records, long since, Set<String> only, boolean min) {
    List<Map.Entry<String, long[]>> rows = new ArrayList<>();
    for (Map.Entry<String, long[]> e : records.entrySet()) {
      if (e.getValue()[1] >= since && (only == null || only.contains(e.getKey())) && users.containsKey(e.getKey())) {
        rows.add(e);
      }
    }
    rows.sort((a, b) -> min ? Long.compare(a.getValue()[0], b.getValue()[0]) : Long.compare(b.getValue()[0], a.getValue()[0]));
    List<Object> out = new ArrayList<>();
    for (Map.Entry<String, long[]> e : rows) {
      Map<String, Object> u = users.get(e.getKey());
      out.add(map("username", u.get("username"), "score", e.getValue()[0], "level", u.get("level")));
    }
    return out;
  }

  /** Signs in from a form with username and password; sets the session cookie. */
  private String signIn(HttpExchange ex, Map<String, String> p) {
    String key = String.valueOf(p.get("username")).toLowerCase(Locale.ROOT);
    Map<String, Object> u = users.get(key);
    if (u == null || !u.get("password").equals(p.get("password"))) {
      return null;
    }
    String token = UUID.randomUUID().toString().replace("-", "");
    sessions.put(token, key);
    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
    return key;
  }

  private void signUp(HttpExchange ex, Map<String, String> p) throws IOException {
    String name = p.getOrDefault("username", "").trim();
    String device = p.getOrDefault("mobile_device_id", "");
    if (!name.matches("[A-Za-z0-9_]{3,20}") || name.equalsIgnoreCase("guest")) {
      signUpPage(ex, "Usernames have 3 to 20 letters, digits or underscores.", device);
    } else if (users.containsKey(name.toLowerCase(Locale.ROOT))) {
      signUpPage(ex, "That username is taken.", device);
    } else if (p.getOrDefault("password", "").isEmpty()) {
      signUpPage(ex, "Please choose a password.", device);
    } else {
      long id = 0;
      for (Map<String, Object> u : users.values()) {
        id = Math.max(id, num(u.get("id")).longValue());
      }
      users.put(name.toLowerCase(Locale.ROOT), map("id", id + 1, "username", name, "password", p.get("password"),
          "level", 1, "points", 0, "age", 0, "gender", "", "avatar_url", getBaseUrl() + "/images/avatar_default.png"));
      signIn(ex, p);
      redirect(ex, "/accounts/" + name);
    }
  }

  @SuppressWarnings("unchecked")
  private void profile(HttpExchange ex, Map<String, Object> u) throws IOException {
    if (u == null) {
      html(ex, 404, "Not found", "<h1>No such user</h1>");
      return;
    }
    String key = ((String) u.get("username")).toLowerCase(Locale.ROOT);
    StringBuilder body = new StringBuilder("<h1><img src=\"" + esc((String) u.get("avatar_url")) + "\" width=\"48\"> "
        + esc((String) u.get("username")) + "</h1><p>Level " + u.get("level") + " &middot; " + u.get("points")
        + " points</p><h2>Badges</h2>");
    int earned = 0;
    for (Map<String, Object> game : games.values()) {
      for (Object b : (List<Object>) game.getOrDefault("badges", new ArrayList<>())) {
        Map<String, Object> badge = (Map<String, Object>) b;
        boolean done = true;
        for (Object t : (List<Object>) badge.getOrDefault("accomplishment_tasks", new ArrayList<>())) {
          Map<String, Object> task = (Map<String, Object>) t;
          long statisticId = num(task.get("statistic_id")).longValue();
          long[] record = scores.getOrDefault(statisticId, new HashMap<>()).get(key);
          long quota = num(task.get("quota")).longValue();
          boolean min = "MIN".equalsIgnoreCase(String.valueOf(statistics.get(statisticId).get("stat_type")));
          done &= record != null && (min ? record[0] <= quota : record[0] >= quota);
        }
        if (done) {
          earned++;
          body.append("<p><img src=\"").append(esc((String) badge.get("image_url"))).append("\" width=\"32\"> <b>")
              .append(esc((String) badge.get("name"))).append("</b> (").append(esc((String) game.get("title")))
              .append(") ").append(esc((String) badge.get("description"))).append("</p>");
        }
      }
    }
    html(ex, 200, (String) u.get("username"), earned == 0 ? body + "<p>No badges yet.</p>" : body.toString());
  }

  private void signInPage(HttpExchange ex, String error) throws IOException {
    html(ex, 200, "Sign in", "<h1>Sign in</h1><p>" + esc(error) + "</p><form method=\"post\" action=\"/session\">"
        + "<p>Username <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
        + "<p><input type=\"submit\" value=\"Sign in\"></p></form><p><a href=\"/accounts/new\">Sign up</a></p>");
  }

  private void signUpPage(HttpExchange ex, String error, String device) throws IOException {
    html(ex, 200, "Sign up", "<h1>Sign up</h1><p>" + esc(error) + "</p><form method=\"post\" action=\"/accounts\">"
        + "<input type=\"hidden\" name=\"mobile_device_id\" value=\"" + esc(device) + "\">"
        + "<p>Username <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
        + "<p><input type=\"submit\" value=\"Sign up\"></p></form>");
  }

  private Map<String, Object> userData(String key) {
    Map<String, Object> u = users.get(key);
    Map<String, Object> data = new LinkedHashMap<>();
    for (String k : new String[] {"id", "username", "avatar_url", "level", "points", "age", "gender"}) {
      data.put(k, u.get(k));
    }
    return data;
  }

  private Map<String, Object> findGame(String author, String permalink) {
    for (Map<String, Object> game : games.values()) {
      if (((String) game.get("author")).equalsIgnoreCase(author) && game.get("permalink").equals(permalink)) {
        return game;
      }
    }
    return null;
  }

  private List<Map<String, Object>> commentsOf(Map<String, Object> game) {
    return comments.computeIfAbsent(num(game.get("id")).longValue(), k -> new ArrayList<>());
  }

  private double averageRating(Map<String, Object> game) {
    Map<String, Integer> given = ratings.getOrDefault(num(game.get("id")).longValue(), new HashMap<>());
    double sum = 0;
    for (int r : given.values()) {
      sum += r;
    }
    return given.isEmpty() ? num(game.get("rating")).doubleValue() : sum / given.size();
  }

  private String cookie(HttpExchange ex) {
    for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String part : header.split(";\\s*")) {
        if (part.startsWith(COOKIE + "=")) {
          return part.substring(COOKIE.length() + 1);
        }
      }
    }
    return null;
  }

  private String read(String name) throws IOException {
    return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)
        .replace("{{base}}", getBaseUrl());
  }

  private void json(HttpExchange ex, int status, Object body) throws IOException {
    send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
  }

  private void html(HttpExchange ex, int status, String title, String body) throws IOException {
    send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
        + esc(title) + "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
        + "</body></html>").getBytes(StandardCharsets.UTF_8));
  }

  /** The app reads a 302 with a Location header as "not signed in". */
  private void redirect(HttpExchange ex, String location) throws IOException {
    ex.getResponseHeaders().add("Location", location);
    send(ex, 302, "text/html; charset=utf-8", ("<a href=\"" + location + "\">Moved</a>").getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    // Each connection serves one request, so a client never reuses one the server has dropped.
    ex.getResponseHeaders().set("Connection", "close");
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> form(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw != null && !raw.isEmpty()) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return out;
  }

  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> out = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      out.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return out;
  }

  private static Number num(Object value) {
    return (Number) value;
  }

  private static long toLong(String value) {
    return value == null || !value.matches("-?\\d+") ? -1 : Long.parseLong(value);
  }

  private static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String md5(String s) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
