// Stands in for the app's server on this machine: the one POST /api endpoint (the tasks the app
// sends), covers, avatars, chapter pages and their page images. State lives in memory and is
// read afresh from the data file at each start. JDK only (its own small JSON reader and writer), so
// no org.json of either kind is needed: `java stubs/server/java/mangaserver/MangaServer.java` runs it.
package mangaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class MangaServer {
    private static final int PAGE_SIZE = 20;
    private static final String[] PURSES = {"free", "paid", "reward"};
    private static final String[] PROFILE_FIELDS = {"username", "email", "status", "sex", "country", "timezone"};
    private static final Set<String> USER_TASKS = Set.of("dpts", "reward", "save_order", "privates",
            "change_private", "post_comment", "edit_profile", "change_password");
    private static final Comparator<Obj> NEWEST =
            Comparator.comparing((Obj o) -> o.str("created")).reversed();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Obj data;
    private final String base;
    private volatile int leastVersionCode;
    private final Map<String, Obj> manga = new LinkedHashMap<>(), users = new LinkedHashMap<>(),
            genres = new LinkedHashMap<>(), chapters = new HashMap<>();
    private final List<Obj> favorites, comments, downloads;
    /** device_token -> user_id of the user signed in on that device. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> orders = new HashSet<>();

    private MangaServer(int port, Path dataFile) throws IOException {
        data = (Obj) read(Files.readString(dataFile), new int[1]);
        leastVersionCode = data.num("least_version_code");
        index(data.objs("genres"), "genre_id", genres);
        index(data.objs("users"), "user_id", users);
        index(data.objs("manga"), "manga_id", manga);
        // a manga's "created" is the time of its newest chapter
        for (Obj m : manga.values()) {
            for (Obj ch : m.objs("chapters")) {
                chapters.put(ch.str("rowid"), ch.with("manga_id", m.str("manga_id")));
                if (ch.str("created").compareTo(m.str("created")) > 0)
                    m.with("created", ch.str("created"));
            }
        }
        favorites = data.objs("favorites");
        comments = data.objs("comments");
        downloads = data.objs("downloads");

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://localhost:" + http.getAddress().getPort();
    }

    /** Starts a server on localhost (port 0 picks a free one) with fresh state from dataFile. */
    public static MangaServer start(int port, Path dataFile) {
        try {
            MangaServer server = new MangaServer(port, dataFile);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Every later answer carries this least_version_code. */
    public void setLeastVersionCode(int value) {
        leastVersionCode = value;
    }

    /** Args: [port] [dataFile]; runs until killed. */
    public static void main(String[] args) {
        MangaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data/catalog.json"));
        System.out.println("Manga server at " + server.base + "/api");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                Obj answer;
                synchronized (this) {
                    answer = api(q.getOrDefault("task", ""), q);
                }
                answer.with("least_version_code", leastVersionCode);
                send(ex, 200, "application/json; charset=utf-8", write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object found = resource(path.substring(1).split("/"));
            if (found instanceof BufferedImage) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write((BufferedImage) found, "jpg", out);
                send(ex, 200, "image/jpeg", out.toByteArray());
            } else if (found != null) {
                send(ex, 200, "text/html; charset=utf-8", found.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** One API task: its answer from the params q (the caller adds least_version_code). */
    private Obj api(String task, Map<String, String> q) {
        final Obj me = users.get(tokens.get(arg(q, "device_token")));
        final String uid = me == null ? "" : me.str("user_id"), mid = arg(q, "manga_id");
        final Obj m = manga.get(mid);
        int offset = Math.max(0, num(q.get("offset")));
        Obj a = new Obj();
        if (me == null && USER_TASKS.contains(task))
            return a.with("success", false);

        switch (task) {
            case "login": {
                Obj u = findUser(arg(q, "username").trim());
                boolean ok = u != null && u.str("password").equals(arg(q, "password"));
                if (ok) {
                    tokens.put(arg(q, "device_token"), u.str("user_id"));
                    List<String> topics = new ArrayList<>(List.of("general"));
                    where(favorites, "user_id", u.str("user_id")).forEach(f -> topics.add(f.str("manga_id")));
                    a.with("subscriptions", topics);
                }
                return a.with("available", ok);
            }
            case "register": {
                String name = arg(q, "username").trim(), email = arg(q, "email").trim();
                boolean ok = isFree(name, "username", null) && email.contains("@") && isFree(email, "email", null)
                        && arg(q, "password").length() >= 8;
                if (ok) {
                    // unverified; flags not set read as false and points as 0
                    String id = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
                    Obj u = new Obj().with("user_id", id).with("password", arg(q, "password"))
                            .with("free", data.num("signup_free_points"));
                    for (String k : PROFILE_FIELDS)
                        u.with(k, arg(q, k).trim());
                    users.put(id, u);
                    tokens.put(arg(q, "device_token"), id);
                }
                return a.with("registered", ok);
            }
            case "check_username":
                return a.with("available", isFree(arg(q, "username").trim(), "username", null));
            case "check_email": {
                String email = arg(q, "email").trim();
                return a.with("available", email.contains("@") && isFree(email, "email", null));
            }
            case "reset":
                return a.with("reset", findUser(arg(q, "username").trim()) != null);
            case "dpts":
                return a.with("dpts", dpts(me));
            case "download": {
                Obj ch = chapter(mid, arg(q, "rowid"));
                a.with("download", false);
                if (me != null && ch != null) {
                    a.with("verify", me.bool("verify"));
                    // one point is spent: free ones first, then paid, then reward
                    for (String purse : PURSES) {
                        if (!me.bool("verify") || me.num(purse) == 0)
                            continue;
                        me.with(purse, me.num(purse) - 1);
                        downloads.removeIf(d -> d.str("user_id").equals(uid) && d.str("rowid").equals(ch.str("rowid")));
                        downloads.add(new Obj().with("user_id", uid).with("manga_id", mid)
                                .with("rowid", ch.str("rowid")).with("created", now()));
                        m.with("downloads", m.num("downloads") + 1);
                        a.with("download", true);
                        break;
                    }
                }
                return a.with("dpts", dpts(me));
            }
            case "reward":
                me.with("reward", me.num("reward") + 1);
                return a.with("dpts", dpts(me));
            case "product_ids":
                return a.with("products", data.get("products")).with("license_key", data.str("license_key"));
            case "save_order": {
                String product = arg(q, "product");
                if (!data.strs("products").contains(product))
                    return a.with("success", false);
                // the points are the number in the product id; an order already saved adds none
                int points = orders.add(arg(q, "order_id")) ? num(product.replaceAll("\\D", "")) : 0;
                me.with("paid", me.num("paid") + points).with("bought", true);
                return a.with("purchase_state", 0).with("reward", String.valueOf(points)).with("dpts", dpts(me));
            }
            case "latest":
                return a.with("manga", page(manga.values().stream().sorted(NEWEST), offset, me));
            case "top_downloads":
                return a.with("manga", page(manga.values().stream()
                        .sorted(Comparator.comparing((Obj x) -> x.num("downloads")).reversed()), offset, me));
            case "manga":
                if (m != null)
                    a.with("manga", mangaJson(m.with("views", m.num("views") + 1), me, true));
                return a;
            case "favorite": {
                if (m == null)
                    return a.with("success", false);
                if (me != null && !favorites.removeIf(f -> f.str("user_id").equals(uid) && f.str("manga_id").equals(mid)))
                    favorites.add(new Obj().with("user_id", uid).with("manga_id", mid));
                return a.with("success", me != null).with("favorite", isFavorite(uid, mid))
                        .with("count", count(favorites, "manga_id", mid));
            }
            case "manga_favorites":
                return a.with("users", page(where(favorites, "manga_id", mid)
                        .map(f -> userJson(users.get(f.str("user_id")))), offset));
            case "manga_comments":
                return a.with("comments", page(newestFirst(where(comments, "manga_id", mid)).map(this::commentJson), offset));
            case "post_comment": {
                String text = arg(q, "comment").trim();
                boolean ok = m != null && !text.isEmpty();
                if (ok)
                    comments.add(new Obj().with("user_id", uid).with("manga_id", mid).with("comment", text).with("created", now()));
                return a.with("success", ok);
            }
            case "recommend": {
                if (m == null)
                    return a.with("manga", new ArrayList<>());
                // what the readers of this manga downloaded too, most downloads first; else same genre
                Set<String> readers = where(downloads, "manga_id", mid).map(d -> d.str("user_id")).collect(Collectors.toSet());
                Map<String, Long> also = downloads.stream()
                        .filter(d -> readers.contains(d.str("user_id")) && !d.str("manga_id").equals(mid))
                        .collect(Collectors.groupingBy(d -> d.str("manga_id"), Collectors.counting()));
                Stream<Obj> rows = also.isEmpty()
                        ? manga.values().stream().filter(x -> x != m && shares(x, m, "genre_id"))
                        : also.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                                .map(e -> manga.get(e.getKey()));
                return a.with("manga", page(rows, offset, me));
            }
            case "other_manga":
                return a.with("manga", page(manga.values().stream()
                        .filter(x -> m != null && x != m && !Collections.disjoint(authors(x), authors(m))), offset, me));
            case "search_by_title": {
                String title = arg(q, "title").toLowerCase();
                return a.with("manga", page(manga.values().stream()
                        .filter(x -> x.str("title").toLowerCase().contains(title)), offset, me));
            }
            case "search_by_genre":
                return a.with("manga", page(manga.values().stream()
                        .filter(x -> x.strs("genre_id").contains(arg(q, "genre_id"))), offset, me));
            case "genres": {
                String name = arg(q, "genre").toLowerCase();
                return a.with("genres", page(genres.values().stream()
                        .filter(g -> g.str("genre").toLowerCase().contains(name))
                        .map(g -> new Obj().with("genre_id", g.str("genre_id")).with("genre", g.str("genre"))
                                .with("description", g.str("description")).with("count", String.valueOf(manga.values().stream()
                                .filter(x -> x.strs("genre_id").contains(g.str("genre_id"))).count()))),
                        offset));
            }
            case "search_users": {
                String name = arg(q, "username").toLowerCase();
                return a.with("users", page(users.values().stream()
                        .filter(u -> u.str("username").toLowerCase().contains(name)).map(this::userJson), offset));
            }
            case "profile_details": {
                Obj u = profile(q, me);
                if (u != null)
                    a.with("details", details(u, me));
                return a;
            }
            case "favorites":
            case "history":
            case "comments": {
                // another user's private favourites or downloads give an empty list
                Obj u = profile(q, me);
                String field = task.equals("favorites") ? "private_favorites" : "private_downloads";
                if (u == null || (u != me && !task.equals("comments") && u.bool(field)))
                    return a.with(task, new ArrayList<>());
                String id = u.str("user_id");
                Stream<Obj> rows = task.equals("favorites")
                        ? where(favorites, "user_id", id).map(f -> mangaJson(manga.get(f.str("manga_id")), me, false))
                        : task.equals("history")
                        ? newestFirst(where(downloads, "user_id", id))
                                .map(d -> chapterJson(chapters.get(d.str("rowid")), d.str("created")))
                        : newestFirst(where(comments, "user_id", id)).map(this::commentJson);
                return a.with(task, page(rows, offset));
            }
            case "privates":
                return a.with("private_favorites", me.bool("private_favorites"))
                        .with("private_downloads", me.bool("private_downloads"));
            case "change_private": {
                // the answer's <field> is true when the new value was saved
                String field = arg(q, "field");
                boolean ok = field.equals("private_favorites") || field.equals("private_downloads");
                if (ok)
                    me.with(field, arg(q, "value").equals("1"));
                return a.with(field, ok).with("success", ok);
            }
            case "edit_profile": {
                Map<String, String> values = new HashMap<>();
                for (String k : PROFILE_FIELDS)
                    values.put(k, q.getOrDefault(k, me.str(k)).trim());
                boolean ok = isFree(values.get("username"), "username", me) && values.get("email").contains("@")
                        && isFree(values.get("email"), "email", me);
                if (ok)
                    for (String k : PROFILE_FIELDS)
                        me.with(k, values.get(k));
                return a.with("success", ok);
            }
            case "change_password": {
                boolean ok = me.str("password").equals(arg(q, "old_password")) && arg(q, "new_password").length() >= 8;
                if (ok)
                    me.with("password", arg(q, "new_password"));
                return a.with("success", ok);
            }
            case "unregister_token":
                return a.with("success", tokens.remove(arg(q, "device_token")) != null);
            default:
                return a.with("success", false).with("error", "unknown task " + task);
        }
    }

    /** The HTML page or image at a GET path, or null. */
    private synchronized Object resource(String[] p) {
        String kind = p[0], id = p.length > 1 ? p[1].replace(".jpg", "") : "";
        Obj ch = p.length > 2 ? chapter(id, p[2]) : null;
        int n = p.length > 3 ? num(p[3].replace(".jpg", "")) : 0;
        boolean isPage = ch != null && p.length == 4 && n >= 1 && n <= ch.num("pages");
        if (p.length == 2 && kind.equals("cover") && manga.containsKey(id))
            return image(60, 80, "cover" + id, 0);
        if (p.length == 2 && kind.equals("avatar") && users.containsKey(id))
            return image(40, 40, "avatar" + id, 0);
        if (p.length == 2 && kind.equals("manga"))
            for (Obj m : manga.values())
                if (m.str("manga_id").equals(id) || m.str("url").equals(id))
                    return html(m.str("title"), "<img src=\"/cover/" + m.str("manga_id") + ".jpg\"><p>"
                            + esc(m.str("summary")) + "</p>");
        if (ch != null && p.length == 3 && kind.equals("read")) {
            StringBuilder options = new StringBuilder();
            for (int i = 1; i <= ch.num("pages"); i++)
                options.append("<option value=\"/read/").append(id).append('/').append(p[2]).append('/').append(i)
                        .append("\">").append(i).append("</option>");
            return html(chapterJson(ch, "").str("chapter"),
                    "<div class=\"select\"><select>" + options + "</select></div>");
        }
        if (isPage && kind.equals("read"))
            return html("Page " + n, "<img id=\"image\" src=\"/img/" + id + "/" + p[2] + "/" + n + ".jpg\">");
        if (isPage && kind.equals("img") && p[3].endsWith(".jpg"))
            return image(60, 80, "page" + p[2] + "/" + n, n);
        return null;
    }

    private Obj mangaJson(Obj m, Obj me, boolean full) {
        String id = m.str("manga_id");
        Obj o = new Obj();
        for (String k : new String[]{"manga_id", "title", "url", "created", "alt_titles", "authors", "artists",
                "status", "type", "summary", "views", "downloads"})
            o.with(k, m.str(k));
        List<String> names = new ArrayList<>();
        for (String g : m.strs("genre_id"))
            names.add(genres.get(g).str("genre"));
        o.with("cover", base + "/cover/" + id + ".jpg")
                .with("favorites", count(favorites, "manga_id", id))
                .with("rank", String.valueOf(1 + manga.values().stream().filter(x -> x.num("downloads") > m.num("downloads")).count()))
                .with("counts", new Obj().with("comments", count(comments, "manga_id", id))
                        .with("chapters", String.valueOf(m.objs("chapters").size())))
                .with("genres", names).with("genre_id", m.get("genre_id"))
                .with("caution", m.bool("caution"))
                .with("favorite", me != null && isFavorite(me.str("user_id"), id));
        if (full)
            o.with("chapters", m.objs("chapters").stream()
                    .sorted(Comparator.comparing((Obj c) -> c.num("number")).reversed())
                    .map(c -> chapterJson(c, c.str("created"))).collect(Collectors.toList()));
        return o;
    }

    private Obj chapterJson(Obj ch, String created) {
        String mid = ch.str("manga_id"), issue = "Chapter " + ch.num("number");
        return new Obj().with("rowid", ch.str("rowid")).with("manga_id", mid).with("issue", issue)
                .with("chapter", manga.get(mid).str("title") + " " + issue)
                .with("link", base + "/read/" + mid + "/" + ch.str("rowid"))
                .with("created", created).with("select", "select");
    }

    private Obj userJson(Obj u) {
        return new Obj().with("user_id", u.str("user_id")).with("username", u.str("username"))
                .with("status", u.str("status")).with("avatar", base + "/avatar/" + u.str("user_id") + ".jpg");
    }

    /** A profile's details; the e-mail only for one's own. */
    private Obj details(Obj u, Obj me) {
        String id = u.str("user_id");
        Obj o = userJson(u).with("mine", u == me).with("email", u == me ? u.str("email") : "")
                .with("verify", u.bool("verify"))
                .with("counts", new Obj().with("favorites", count(favorites, "user_id", id))
                        .with("history", count(downloads, "user_id", id))
                        .with("comments", count(comments, "user_id", id)));
        for (String k : new String[]{"sex", "country", "timezone"})
            o.with(k, u.str(k));
        return o.with("private_favorites", u.bool("private_favorites")).with("private_downloads", u.bool("private_downloads"));
    }

    private Obj commentJson(Obj c) {
        Obj o = userJson(users.get(c.str("user_id")));
        o.remove("status");
        return o.with("manga_id", c.str("manga_id")).with("title", manga.get(c.str("manga_id")).str("title"))
                .with("comment", c.str("comment")).with("created", c.str("created"));
    }

    private static Obj dpts(Obj u) {
        Obj o = new Obj();
        int total = 0;
        for (String purse : PURSES) {
            int n = u == null ? 0 : u.num(purse);
            total += n;
            o.with(purse, String.valueOf(n));
        }
        return o.with("total", String.valueOf(total)).with("ads", u == null || !u.bool("bought"));
    }

    private List<Obj> page(Stream<Obj> rows, int offset, Obj me) {
        return page(rows.map(m -> mangaJson(m, me, false)), offset);
    }

    private static List<Obj> page(Stream<Obj> rows, int offset) {
        return rows.skip(offset).limit(PAGE_SIZE).collect(Collectors.toList());
    }

    private Obj chapter(String mangaId, String rowid) {
        Obj ch = chapters.get(rowid);
        return ch != null && ch.str("manga_id").equals(mangaId) ? ch : null;
    }

    /** profile_id's user; an empty one is the signed-in user. */
    private Obj profile(Map<String, String> q, Obj me) {
        String id = arg(q, "profile_id");
        return id.isEmpty() ? me : users.get(id);
    }

    private Obj findUser(String nameOrEmail) {
        for (Obj u : users.values())
            if (u.str("username").equalsIgnoreCase(nameOrEmail) || u.str("email").equalsIgnoreCase(nameOrEmail))
                return u;
        return null;
    }

    /** Non-empty and no other user than except has it in field. */
    private boolean isFree(String value, String field, Obj except) {
        return !value.isEmpty() && users.values().stream().noneMatch(u -> u != except && u.str(field).equalsIgnoreCase(value));
    }

    private boolean isFavorite(String uid, String mid) {
        return where(favorites, "user_id", uid).anyMatch(f -> f.str("manga_id").equals(mid));
    }

    /** Newest first by created; of two alike, the one added later first. */
    private static Stream<Obj> newestFirst(Stream<Obj> rows) {
        List<Obj> list = rows.collect(Collectors.toList());
        Collections.reverse(list);
        return list.stream().sorted(NEWEST);
    }

    private static String count(List<Obj> rows, String key, String value) {
        return String.valueOf(where(rows, key, value).count());
    }

    private static Stream<Obj> where(List<Obj> rows, String key, String value) {
        return rows.stream().filter(r -> r.str(key).equals(value));
    }

    private static boolean shares(Obj x, Obj y, String key) {
        return !Collections.disjoint(x.strs(key), y.strs(key));
    }

    private static List<String> authors(Obj m) {
        return Arrays.asList(m.str("authors").split("\\s*,\\s*"));
    }

    private static void index(List<Obj> rows, String key, Map<String, Obj> into) {
        for (Obj row : rows)
            into.put(row.str(key), row);
    }

    private static BufferedImage image(int width, int height, String seed, int bars) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f));
        g.fillRect(0, 0, width, height);
        // a page shows its number as that many white bars
        g.setColor(Color.WHITE);
        for (int i = 0; i < bars; i++)
            g.fillRect(6 + i * 10, 6, 6, height - 12);
        g.dispose();
        return image;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null)
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty())
                    map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static String arg(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Reads one JSON value at at[0]: objects become Obj, arrays ArrayList, whole numbers Integer. */
    private static Object read(String s, int[] at) {
        char c = next(s, at);
        if (c == '{' || c == '[') {
            Obj o = new Obj();
            List<Object> list = new ArrayList<>();
            if (next(s, at) != (c == '{' ? '}' : ']')) {
                at[0]--;
                do {
                    if (c == '{') {
                        String key = (String) read(s, at);
                        next(s, at);
                        o.put(key, read(s, at));
                    } else {
                        list.add(read(s, at));
                    }
                } while (next(s, at) == ',');
            }
            return c == '{' ? o : list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    int i = "bfnrtu".indexOf(c);
                    if (c == 'u')
                        at[0] += 4;
                    c = i < 0 ? c : i < 5 ? "\b\f\n\r\t".charAt(i) : (char) Integer.parseInt(s.substring(at[0] - 4, at[0]), 16);
                }
                b.append(c);
            }
            return b.toString();
        }
        int from = at[0] - 1;
        while (at[0] < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(at[0])) >= 0)
            at[0]++;
        String t = s.substring(from, at[0]);
        return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
                : t.matches("-?\\d+") ? (Object) Integer.valueOf(t) : Double.valueOf(t);
    }

    /** The next character that is not white space, consumed. */
    private static char next(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
        return s.charAt(at[0]++);
    }

    private static String write(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map || v instanceof Collection) {
            boolean isMap = v instanceof Map;
            for (Object e : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v)
                b.append(b.length() == 0 ? "" : ",").append(isMap ? write(((Map.Entry<?, ?>) e).getKey().toString()) + ":"
                        + write(((Map.Entry<?, ?>) e).getValue()) : write(e));
            return isMap ? "{" + b + "}" : "[" + b + "]";
        }
        if (!(v instanceof String))
            return String.valueOf(v);
        for (char c : ((String) v).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + b + "\"";
    }

    /** A JSON object with typed reads; with() is put that chains. */
    static final class Obj extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        Obj with(String key, Object value) {
            put(key, value);
            return this;
        }

        String str(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        int num(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }

        boolean bool(String key) {
            return Boolean.TRUE.equals(get(key));
        }

        @SuppressWarnings("unchecked")
        List<Obj> objs(String key) {
            return (List<Obj>) get(key);
        }

        List<String> strs(String key) {
            return ((List<?>) get(key)).stream().map(String::valueOf).collect(Collectors.toList());
        }
    }
}
