// Stand-in for the app's backend web API (the server behind Globals.apiUrl), which cannot be had: a small
// in-memory server on 127.0.0.1 for the tests and the start, answering every path the app posts to from the
// seed data in stubs/server/data.json. Changes (accounts, likes, comments, plans...) live until stop().
package ir.jalvetia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    interface Handler { JSONObject handle(Req r) throws Exception; }
    interface Key { double of(JSONObject o) throws Exception; }

    /** One POST: its form or multipart fields, uploaded files, the session's user (or null). */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject user;
        String newSid;
        String s(String k) { return p.containsKey(k) ? p.get(k) : ""; }
        int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return -1; } }
    }

    private static final String[] TASTES = {"talkh", "tond", "shoor", "torsh", "lazizi", "shirin"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), PHONE = Pattern.compile("\\+?\\d{10,13}"),
            DATE = Pattern.compile("\\d{4}/(\\d{1,2})/(\\d{1,2})"), PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final long started = System.currentTimeMillis();
    private final JSONObject data;
    private final HttpServer http;

    public static BackendServer start() {
        try {
            String path = System.getProperty("backend.data", "stubs/server/data.json");
            return new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend data: " + e.getMessage(), e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The live data: seed plus every change made through the API since start. */
    public synchronized JSONObject data() { return data; }

    private BackendServer(JSONObject data) throws IOException {
        this.data = data;
        routes.put("login", this::login);
        routes.put("report", this::report);
        routes.put("signup", this::signup);
        routes.put("get_province", r -> ok(arr("provinces")));
        routes.put("get_cities", r -> byId("provinces", r.i("pid")) == null ? fail() : ok(byId("provinces", r.i("pid")).getJSONArray("cities")));
        routes.put("upload", this::upload);
        routes.put("get_recipes_cat_info", this::recipeCategories);
        routes.put("food/categories/show", r -> ok(arr("food_categories")));
        routes.put("get_recipes_cat", this::categoryRecipes);
        routes.put("recipes/top/suggest", r -> ok(items(sortDesc(all("recipes"), BackendServer::score), r.user)));
        routes.put("recipes/top/new", r -> top(r, "Newest recipes", o -> Double.parseDouble(o.getString("date").replace("/", ""))));
        routes.put("recipes/top/favorite", r -> top(r, "Most liked recipes", o -> likes("liked_recipes", o.getInt("id"))));
        routes.put("recipes/top/random", r -> top(r, "Random recipes", null));
        routes.put("competition/available", this::competitions);
        routes.put("cooking/tip", r -> ok(page(arr("cooking_tips"), Math.max(r.i("page"), 0) * r.i("count"), r.i("count"))));
        routes.put("health/tip", r -> ok(page(arr("health_tips"), Math.max(r.i("page"), 0) * r.i("count"), r.i("count"))));
        routes.put("advertisement", r -> ok(arr("advertisement")));
        routes.put("update", this::update);
        routes.put("show_recipes", this::showRecipe);
        routes.put("send_recipes_like", r -> like(r, "recipes", "liked_recipes", "recipes_id"));
        routes.put("get_recipes_comments", r -> recipe(r) == null ? fail()
                : ok(new JSONObject().put("comment_list", withUsers(recipe(r).getJSONArray("comments")))));
        routes.put("send_recipes_comment", this::comment);
        routes.put("get_recipes_tastes", r -> recipe(r) == null ? fail()
                : ok(new JSONObject().put("taste_list", withUsers(recipe(r).getJSONArray("tastes")))));
        routes.put("send_recipes_taste", this::taste);
        routes.put("recipes/images/show", this::images);
        routes.put("food/show", this::food);
        routes.put("food/like", r -> like(r, "foods", "liked_foods", "food_id"));
        routes.put("food/get_nutr_value", this::nutrientRanking);
        routes.put("food/search", this::foodSearch);
        routes.put("get_recipes_search_info", this::searchInfo);
        routes.put("recipes_search", this::recipesSearch);
        routes.put("get_userprofile_recipes_search", this::likedSearch);
        routes.put("user_profile", this::profile);
        routes.put("user/profile/edit", this::edit);
        routes.put("user/profile/follow", r -> follow(r, true));
        routes.put("user/profile/unfollow", r -> follow(r, false));
        routes.put("user/recipes", this::userRecipes);
        routes.put("user/recipes/food_style", this::likedByStyle);
        routes.put("sync_recipes_collection", this::sync);
        routes.put("set_meal_plan", this::setMeal);
        routes.put("get_meal_plan", r -> r.user == null || !validDate(r.s("date")) ? fail() : ok(plan(r.user, r.s("date"))));
        routes.put("del_meal_plan", this::delMeal);
        routes.put("gcm/register", r -> device(r, false));
        routes.put("gcm/update", r -> device(r, true));
        routes.put("messages", r -> r.user == null ? new JSONObject().put("status", 0).put("messages", new JSONArray())
                : new JSONObject().put("status", 1).put("messages", r.user.getJSONArray("messages")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---- HTTP

    private synchronized void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        byte[] body = null;
        int code = 200;
        try {
            if (ex.getRequestMethod().equals("GET")) {
                body = path.startsWith("img/") ? files.computeIfAbsent(path, BackendServer::placeholder) : files.get(path);
                type = URLConnection.guessContentTypeFromName(path);
            } else if (routes.containsKey(path)) {
                Req r = request(ex);
                JSONObject reply;
                try {
                    reply = routes.get(path).handle(r);
                } catch (JSONException | NumberFormatException e) {
                    reply = fail();
                }
                if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.newSid);
                body = abs(reply).toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
        }
        if (body == null) {
            ex.sendResponseHeaders(code == 200 ? 404 : code, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Req request(HttpExchange ex) throws Exception {
        Req r = new Req();
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : new String(in, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) r.files.put(name.group(1), content);
                else r.p.put(name.group(1), new String(content, UTF_8));
            }
        } else {
            for (String kv : new String(in, UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";\\s*"))
            if (c.startsWith("sid=") && sessions.containsKey(c.substring(4))) r.user = byId("users", sessions.get(c.substring(4)));
        return r;
    }

    private static byte[] placeholder(String path) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Copies a reply, making the server's relative image paths absolute. */
    private Object abs(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject c = new JSONObject();
            for (String k : keys((JSONObject) o)) c.put(k, abs(((JSONObject) o).get(k)));
            return c;
        }
        if (o instanceof JSONArray) {
            JSONArray c = new JSONArray();
            for (int i = 0; i < ((JSONArray) o).length(); i++) c.put(abs(((JSONArray) o).get(i)));
            return c;
        }
        return o instanceof String && ((String) o).matches("(img|uploads)/.*") ? url() + o : o;
    }

    // ---- Account

    private JSONObject login(Req r) throws Exception {
        JSONObject u = userBy("email", r.s("email"));
        if (u == null || !u.getString("password").equals(r.s("password"))) return fail().put("msg", "Username not found");
        if (u.getInt("status") == 1) {
            r.newSid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(r.newSid, id(u));
        }
        JSONObject v = new JSONObject().put("userid", id(u)).put("type", "user").put("score", u.getJSONObject("score").toString());
        for (String k : new String[]{"status", "avatar", "address", "f_name", "l_name", "email", "tell", "kitchen", "gender", "birthdate"})
            v.put(k, u.get(k));
        return ok(v);
    }

    private JSONObject signup(Req r) throws Exception {
        String mail = r.s("user_email"), tell = r.s("user_tell");
        String error = r.s("user_fname").trim().isEmpty() ? "1" : r.s("user_lname").trim().isEmpty() ? "2"
                : !EMAIL.matcher(mail).matches() ? "3" : userBy("email", mail) != null ? "4" : r.s("user_pass").isEmpty() ? "5"
                : !tell.isEmpty() && !PHONE.matcher(tell).matches() ? "9" : !tell.isEmpty() && userBy("tell", tell) != null ? "7"
                : !validDate(r.s("user_birthdate")) ? "11" : null;
        if (error != null) return fail().put("value", new JSONObject().put("error", true).put("msg", error).toString());
        JSONObject u = copy(data.getJSONObject("new_user")).put("id", newId()).put("email", mail).put("password", r.s("user_pass"))
                .put("f_name", r.s("user_fname")).put("l_name", r.s("user_lname")).put("tell", tell).put("gender", r.s("user_gender"))
                .put("birthdate", r.s("user_birthdate")).put("province", r.i("user_province")).put("city", r.i("user_city"));
        if (!r.s("user_avatar").isEmpty()) u.put("avatar", r.s("user_avatar"));
        arr("users").put(u);
        return ok();
    }

    private JSONObject edit(Req r) throws Exception {
        JSONObject u = r.user != null ? r.user : byId("users", r.i("user_id"));
        String mail = r.s("email"), tell = r.s("phone_number");
        JSONObject sameMail = userBy("email", mail), sameTell = tell.isEmpty() ? null : userBy("tell", tell);
        String error = u == null ? "User not found." : r.s("first_name").trim().isEmpty() ? "Enter First Name."
                : r.s("last_name").trim().isEmpty() ? "Enter Last Name." : !EMAIL.matcher(mail).matches() ? "Enter valid Email."
                : sameMail != null && sameMail != u ? "Email registered before." : !tell.isEmpty() && !PHONE.matcher(tell).matches()
                ? "Enter valid Phone." : sameTell != null && sameTell != u ? "Phone registered before."
                : !validDate(r.s("birth_date")) ? "Enter valid Birthdate." : null;
        if (error != null) return fail().put("value", new JSONObject().put("msg", error).toString());
        u.put("f_name", r.s("first_name")).put("l_name", r.s("last_name")).put("email", mail).put("tell", tell).put("gender", r.s("gender"));
        if (!r.s("birth_date").isEmpty()) u.put("birthdate", r.s("birth_date"));
        if (!r.s("new_password").isEmpty()) u.put("password", r.s("new_password"));
        if (!r.s("avatar").isEmpty()) u.put("avatar", r.s("avatar"));
        return ok();
    }

    private JSONObject report(Req r) throws Exception {
        String mail = r.s("email");
        if (!r.s("tag").matches("report_bug|suggestion") || r.s("content").trim().isEmpty()
                || !mail.isEmpty() && !EMAIL.matcher(mail).matches()) return fail();
        arr("reports").put(new JSONObject(r.p).put("user_id", r.user == null ? 0 : id(r.user)).put("date", today()));
        return ok();
    }

    private JSONObject upload(Req r) throws Exception {
        byte[] image = r.files.get("image");
        String tag = r.s("tag"), name = "uploads/" + newId() + ".png";
        JSONObject u = r.user != null ? r.user : byId("users", r.i("user_id")), rec = byId("recipes", r.i("recipes_id"));
        if (image == null || image.length == 0 || !tag.matches("profile_image|recipes_image")) return fail();
        if (tag.equals("recipes_image")) {
            if (u == null || rec == null) return fail();
            rec.getJSONArray("images").put(new JSONObject().put("id", newId()).put("user_id", id(u)).put("image", name)
                    .put("message", r.s("message")).put("date", today()).put("time", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()))
                    .put("status", 1).put("liked_by", new JSONArray()).put("comments", new JSONArray()));
        }
        files.put(name, image);
        return ok(new JSONObject().put("image", name));
    }

    private JSONObject device(Req r, boolean tie) throws Exception {
        String reg = r.s("reg_id");
        JSONObject u = byId("users", r.i("user_id")), device = null;
        if (reg.isEmpty() || tie && u == null) return new JSONObject().put("status", 0);
        for (JSONObject d : all("devices")) if (d.getString("reg_id").equals(reg)) device = d;
        if (device == null) arr("devices").put(device = new JSONObject().put("reg_id", reg).put("user_id", r.user == null ? 0 : id(r.user)));
        if (tie) device.put("user_id", id(u));
        return new JSONObject().put("status", 1);
    }

    // ---- Users

    private JSONObject profile(Req r) throws Exception {
        JSONObject u = byId("users", r.i("user_id"));
        if (u == null) return fail();
        Map<Integer, Integer> styles = new LinkedHashMap<>();
        for (JSONObject rec : liked(u)) styles.merge(rec.getInt("cat"), 1, Integer::sum);
        JSONArray likedStyles = new JSONArray(), network = new JSONArray();
        for (Map.Entry<Integer, Integer> e : styles.entrySet())
            likedStyles.put(new JSONObject().put("food_style_id", e.getKey()).put("name", byId("recipe_categories", e.getKey()).getString("name"))
                    .put("count", e.getValue()));
        for (JSONObject o : all("users")) {
            boolean follower = has(o, "follows", id(u)), following = has(u, "follows", id(o));
            if (o != u && (follower || following))
                network.put(new JSONObject().put("id", id(o)).put("type", follower ? "follower" : "following").put("avatar", o.getString("avatar"))
                        .put("level_number", o.getJSONObject("score").getInt("level_number")).put("rank", o.getString("rank"))
                        .put("name", fullName(o)).put("mutual", follower && following).put("recipes_count", recipesOf(id(o)).size()));
        }
        return ok(new JSONObject().put("recipes_count", recipesOf(id(u)).size()).put("level_number", u.getJSONObject("score").getInt("level_number"))
                .put("full_name", fullName(u)).put("rank", u.getString("rank")).put("about_me", u.getString("about_me"))
                .put("experience", u.getString("experience")).put("avatar", u.getString("avatar")).put("my_recipes", items(recipesOf(id(u)), r.user))
                .put("liked_recipes", likedStyles).put("my_network", network));
    }

    private JSONObject follow(Req r, boolean on) throws Exception {
        JSONObject other = byId("users", r.i("user_id"));
        if (r.user == null || other == null || other == r.user) return fail();
        set(r.user.getJSONArray("follows"), id(other), on);
        return ok();
    }

    private JSONObject userRecipes(Req r) throws Exception {
        JSONObject u = byId("users", r.i("user_id"));
        return u == null ? fail() : ok(page(items(recipesOf(id(u)), r.user), r.i("start"), r.i("count")));
    }

    private JSONObject likedByStyle(Req r) throws Exception {
        JSONObject u = byId("users", r.i("user_id"));
        if (u == null) return fail();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : liked(u)) if (under("recipe_categories", rec.getInt("cat"), r.i("food_style_id"))) found.add(rec);
        return ok(page(items(found, r.user), r.i("start"), r.i("count")));
    }

    private JSONObject likedSearch(Req r) throws Exception {
        JSONObject u = byId("users", r.i("user_id"));
        if (u == null) return fail();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : liked(u)) if (contains(rec.getString("name") + " " + rec.getString("keywords"), r.s("value"))) found.add(rec);
        JSONArray out = items(found, r.user);
        for (JSONObject o : list(out)) o.put("food_style", byId("recipe_categories", o.getInt("food_style_id")).getString("name"));
        return ok(out);
    }

    private JSONObject sync(Req r) throws Exception {
        if (r.user == null) return fail();
        JSONArray pushed = new JSONArray();
        for (JSONObject c : list(new JSONArray(r.s("collection")))) {
            if (!c.has("coll_name")) continue;
            JSONArray ids = new JSONArray(), given = c.getJSONArray("recipe_ids");
            for (int i = 0; i < given.length(); i++) if (byId("recipes", given.getInt(i)) != null) ids.put(given.getInt(i));
            pushed.put(new JSONObject().put("coll_name", c.getString("coll_name")).put("coll_image", c.optString("coll_image"))
                    .put("recipe_ids", ids));
        }
        if (pushed.length() > 0) r.user.put("collections", pushed);
        return ok(r.user.getJSONArray("collections"));
    }

    private JSONObject setMeal(Req r) throws Exception {
        String type = r.s("type"), date = r.s("date");
        int m = r.i("m"), servings = r.i("suitable_for");
        if (r.user == null || !type.matches("recipes|food") || byId(type.equals("food") ? "foods" : "recipes", r.i("id")) == null
                || date.isEmpty() || !validDate(date) || m < 1 || m > 5 || servings < 1 || servings > 30) return fail();
        JSONObject plans = r.user.getJSONObject("meal_plan");
        if (!plans.has(date)) plans.put(date, new JSONArray());
        plans.getJSONArray(date).put(new JSONObject().put("item_id", newId()).put("m", m).put("id", r.i("id")).put("type", type)
                .put("suitable_for", "" + servings));
        return ok(plan(r.user, date));
    }

    private JSONObject delMeal(Req r) throws Exception {
        JSONArray day = r.user == null ? null : r.user.getJSONObject("meal_plan").optJSONArray(r.s("date"));
        for (int i = 0; day != null && i < day.length(); i++)
            if (day.getJSONObject(i).getInt("item_id") == r.i("item_id") && day.getJSONObject(i).getInt("m") == r.i("m")) {
                day.remove(i);
                return ok(plan(r.user, r.s("date")));
            }
        return fail();
    }

    private JSONArray plan(JSONObject u, String date) throws Exception {
        JSONArray out = new JSONArray(), day = u.getJSONObject("meal_plan").optJSONArray(date);
        for (int i = 0; day != null && i < day.length(); i++) {
            JSONObject e = copy(day.getJSONObject(i)), item = byId(e.getString("type").equals("food") ? "foods" : "recipes", e.getInt("id"));
            out.put(e.put("name", item.getString("name")).put("img", item.getString("pic")));
        }
        return out;
    }

    // ---- Home

    private JSONObject recipeCategories(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : all("recipe_categories")) {
            int count = 0;
            for (JSONObject rec : all("recipes")) if (under("recipe_categories", rec.getInt("cat"), c.getInt("id"))) count++;
            out.put(copy(c).put("count", count));
        }
        return ok(out);
    }

    private JSONObject categoryRecipes(Req r) throws Exception {
        if (byId("recipe_categories", r.i("cat_id")) == null) return fail();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : all("recipes")) if (under("recipe_categories", rec.getInt("cat"), r.i("cat_id"))) found.add(rec);
        return ok(page(items(found, r.user), r.i("start"), r.i("count")));
    }

    private JSONObject top(Req r, String name, Key order) throws Exception {
        List<JSONObject> recipes = all("recipes");
        if (order == null) Collections.shuffle(recipes);
        else sortDesc(recipes, order);
        return ok(new JSONObject().put("collection", new JSONObject().put("name", name))
                .put("recipes", page(items(recipes, r.user), r.i("start"), r.i("count"))));
    }

    private JSONObject competitions(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : all("competitions")) {
            long minutes = (started + c.getLong("open_hours") * 3600000 - System.currentTimeMillis()) / 60000;
            if (minutes > 0)
                out.put(copy(c).put("sponsor", abs(c.getJSONArray("sponsor")).toString()).put("reward", abs(c.getJSONArray("reward")).toString())
                        .put("remain", new JSONObject().put("days", minutes / 1440).put("hours", minutes / 60 % 24).put("minute", minutes % 60)));
        }
        return ok(out);
    }

    private JSONObject update(Req r) throws Exception {
        JSONObject app = data.getJSONObject("app");
        if (r.i("version_code") < 0) return fail();
        return ok(new JSONObject().put("state", r.i("version_code") >= app.getInt("version_code") ? 1 : 0)
                .put("version_name", app.getString("version_name")));
    }

    // ---- Recipes

    private JSONObject showRecipe(Req r) throws Exception {
        JSONObject rec = recipe(r);
        if (rec == null) return fail();
        rec.put("total_view", rec.getInt("total_view") + 1);
        JSONObject per100 = nutrition(rec), v = item(rec, r.user), owner = byId("users", rec.getInt("user_id"));
        JSONArray materials = new JSONArray(), rules = new JSONArray(), tags = new JSONArray(), steps = rec.getJSONArray("steps");
        for (JSONObject m : list(rec.getJSONArray("materials"))) {
            JSONObject food = byId("foods", m.getInt("food")), unit = byId("units", m.getInt("unit"));
            materials.put(new JSONObject().put("id", "fd_" + id(food)).put("Long_Desc", food.getString("name")).put("pic", food.getString("pic"))
                    .put("amount", m.get("amount")).put("unit_id", id(unit)).put("unit_name", unit.getString("name")));
        }
        for (int i = 0; i < steps.length(); i++) rules.put(new JSONObject().put("step", i + 1).put("rule", steps.getString(i)));
        for (JSONObject t : all("tags")) {
            int count = 0;
            for (JSONObject o : all("recipes")) if (contains(o.getJSONArray("tags"), id(t))) count++;
            if (contains(rec.getJSONArray("tags"), id(t))) tags.put(copy(t).put("count", count));
        }
        boolean rated = false, voted = false;
        for (JSONObject c : list(rec.getJSONArray("comments"))) rated |= r.user != null && c.getInt("user_id") == id(r.user) && c.getInt("rate") > 0;
        for (JSONObject t : list(rec.getJSONArray("tastes"))) voted |= r.user != null && t.getInt("user_id") == id(r.user);
        return ok(v.put("preparation_time", rec.getInt("preparation_time")).put("cooking_time", rec.getInt("cooking_time"))
                .put("cook_way", option("cook_way", rec.getInt("cook_way")).getString("value"))
                .put("food_style", byId("recipe_categories", rec.getInt("cat")).getString("name")).put("suitable_for", rec.getInt("suitable_for"))
                .put("keywords", rec.getString("keywords")).put("username", fullName(owner)).put("vote_before", voted).put("rate_before", rated)
                .put("score", score(rec)).put("recipes_materials", materials).put("recipes_rule", rules).put("recipes_tags", tags)
                .put("vote", vote(rec)).put("donut_chart", donut(per100)).put("nutr_val", strings(per100))
                .put("pors_gm", Math.round(per100.getDouble("t_amount") / rec.getInt("suitable_for"))).put("nutr_percent", percent(per100))
                .put("notes", rec.getJSONObject("notes")));
    }

    private JSONObject like(Req r, String table, String list, String param) throws Exception {
        JSONObject item = byId(table, r.i(param));
        if (r.user == null || item == null || !r.s("tag").matches("like|dislike")) return fail();
        set(r.user.getJSONArray(list), id(item), r.s("tag").equals("like"));
        return ok(new JSONObject().put("like_count", likes(list, id(item))));
    }

    private JSONObject comment(Req r) throws Exception {
        JSONObject rec = recipe(r);
        int rate = r.p.containsKey("rate") ? r.i("rate") : 0;
        if (r.user == null || rec == null || r.s("comment_body").trim().isEmpty() || rate < 0 || rate > 5) return fail();
        if (r.p.containsKey("tastes")) addTaste(rec, r.user, new JSONObject(r.s("tastes")));
        rec.getJSONArray("comments").put(new JSONObject().put("id", newId()).put("user_id", id(r.user)).put("body", r.s("comment_body"))
                .put("rate", rate).put("date", today()));
        return ok();
    }

    private JSONObject taste(Req r) throws Exception {
        JSONObject rec = recipe(r);
        if (r.user == null || rec == null) return fail();
        addTaste(rec, r.user, new JSONObject(r.s("tastes")));
        return ok();
    }

    private void addTaste(JSONObject rec, JSONObject u, JSONObject given) throws Exception {
        JSONObject taste = new JSONObject().put("id", newId()).put("user_id", id(u)).put("date", today());
        for (String k : TASTES) taste.put(k, given.getInt(k));
        JSONArray tastes = rec.getJSONArray("tastes");
        for (int i = tastes.length() - 1; i >= 0; i--) if (tastes.getJSONObject(i).getInt("user_id") == id(u)) tastes.remove(i);
        tastes.put(taste);
    }

    private JSONObject images(Req r) throws Exception {
        JSONObject rec = recipe(r);
        if (rec == null) return fail();
        JSONArray posts = withUsers(rec.getJSONArray("images"));
        for (JSONObject post : list(posts)) {
            JSONArray likedBy = post.getJSONArray("liked_by"), comments = withUsers(post.getJSONArray("comments"));
            for (JSONObject c : list(comments)) c.put("users_recipes_image_id", post.getInt("id"));
            post.put("recipes_id", id(rec)).put("likes", likedBy.length()).put("user_liked", r.user != null && contains(likedBy, id(r.user)))
                    .put("comments", comments).remove("liked_by");
        }
        return ok(posts);
    }

    // ---- Search

    private JSONObject searchInfo(Req r) throws Exception {
        JSONArray styles = new JSONArray().put(new JSONObject().put("id", 0).put("value", "All styles"));
        for (JSONObject c : all("recipe_categories")) styles.put(new JSONObject().put("id", id(c)).put("value", c.getString("name")));
        return ok(copy(data.getJSONObject("search_info")).put("rec_style", styles));
    }

    private JSONObject recipesSearch(Req r) throws Exception {
        JSONObject fixed, post = new JSONObject(r.s("post_option"));
        try {
            fixed = new JSONObject(r.s("fix_option"));
        } catch (JSONException e) {
            fixed = new JSONObject();
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : all("recipes")) {
            Boolean match = matches(r.s("method"), rec, post);
            if (match == null) return fail();
            if (match && fits(rec, fixed)) found.add(rec);
        }
        if (r.s("method").equals("5")) {
            Collections.shuffle(found);
            found = found.subList(0, Math.min(1, found.size()));
        }
        return ok(items(found, r.user));
    }

    private Boolean matches(String method, JSONObject rec, JSONObject post) throws Exception {
        switch (method) {
            case "1":
                return contains(rec.getString("name") + " " + rec.getString("keywords"), post.getString("val"));
            case "2":
                JSONObject vote = vote(rec);
                for (String t : TASTES) if (Math.abs(vote.getInt(t) - post.optInt(t.equals("lazizi") ? t : t + "i")) > 3) return false;
                return true;
            case "3":
                JSONObject d = donut(nutrition(rec));
                return Math.abs(d.getDouble("p") - post.optDouble("prot", 0)) <= 15 && Math.abs(d.getDouble("c") - post.optDouble("carbo", 0)) <= 15
                        && Math.abs(d.getDouble("f") - post.optDouble("fat", 0)) <= 15;
            case "4":
                return amounts(post.getJSONArray("nutr"), percent(nutrition(rec)));
            case "5":
                return true;
            case "6":
                return contains(rec.getJSONArray("tags"), post.getInt("tag_id"));
            default:
                return null;
        }
    }

    /** The fixed options: meal, food style (category), making time and cook way; "0" leaves one open. */
    private boolean fits(JSONObject rec, JSONObject fixed) throws Exception {
        int meal = fixed.optInt("meal"), style = fixed.optInt("rec_style"), time = fixed.optInt("making_time"), way = fixed.optInt("cook_way");
        int minutes = rec.getInt("preparation_time") + rec.getInt("cooking_time");
        JSONObject range = option("making_time", time);
        return (meal == 0 || contains(rec.getJSONArray("meals"), meal)) && (style == 0 || under("recipe_categories", rec.getInt("cat"), style))
                && (time == 0 || range != null && minutes >= range.getInt("min") && minutes <= range.getInt("max"))
                && (way == 0 || rec.getInt("cook_way") == way);
    }

    /** Each {q: amount option, id: nutrient} holds when the nutrient's daily-value percent lies in the amount's range. */
    private boolean amounts(JSONArray wanted, JSONObject percents) throws Exception {
        for (JSONObject w : list(wanted)) {
            JSONObject amount = option("m4_dropdonw1", w.getInt("q")), nutrient = option("m4_dropdown2", w.getInt("id"));
            if (amount == null || nutrient == null) return false;
            double v = percents.getDouble(nutrient.getString("key"));
            if (v < amount.getDouble("min") || v >= amount.getDouble("max")) return false;
        }
        return true;
    }

    // ---- Foods

    private JSONObject food(Req r) throws Exception {
        JSONObject f = byId("foods", r.i("food_id"));
        if (f == null) return fail();
        JSONObject values = f.getJSONObject("nutr_val");
        return ok(new JSONObject().put("like_count", likes("liked_foods", id(f)))
                .put("category", byId("food_categories", f.getInt("cat")).getString("name")).put("name", f.getString("name"))
                .put("pic", f.getString("pic")).put("vote_before", false)
                .put("liked", has(r.user, "liked_foods", id(f))).put("acidity", f.getInt("acidity")).put("density", f.getInt("density"))
                .put("donut_chart", donut(values)).put("tastes", f.getJSONObject("tastes")).put("nutr_val", strings(values))
                .put("nutr_percent", percent(values)));
    }

    private JSONObject nutrientRanking(Req r) throws Exception {
        JSONObject nutrient = option("m4_dropdown2", r.i("nutr_id"));
        if (nutrient == null || !nutrient.has("key")) nutrient = option("m4_dropdown2", 27);
        String key = nutrient.getString("key");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : all("foods")) if (under("food_categories", f.getInt("cat"), r.i("cat"))) found.add(f);
        sortDesc(found, f -> f.getJSONObject("nutr_val").getDouble(key));
        if (r.s("quantity").equals("low")) Collections.reverse(found);
        return ok(page(foodItems(found, r.user, nutrient), r.i("page"), r.i("count")));
    }

    private JSONObject foodSearch(Req r) throws Exception {
        JSONObject post = new JSONObject(r.s("post_option")), limit = new JSONObject(r.s("limit"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : all("foods")) {
            boolean match;
            switch (r.s("method")) {
                case "1": match = contains(f.getString("name"), post.getString("val")); break;
                case "3": match = atMost(f, "density", post.optInt("calorie_den")) && atMost(f, "acidity", post.optInt("parl"))
                        && atMost(f, "glycemic", post.optInt("glycemic")); break;
                case "4": match = amounts(post.getJSONArray("nutr"), percent(f.getJSONObject("nutr_val"))); break;
                default: return fail();
            }
            if (match) found.add(f);
        }
        return ok(page(foodItems(found, r.user, option("m4_dropdown2", 21)), limit.optInt("start"), limit.optInt("count", -1)));
    }

    /** A diet slider at 0 leaves its measure open; otherwise the food's measure must not exceed it. */
    private static boolean atMost(JSONObject food, String key, int max) throws JSONException {
        return max <= 0 || food.getInt(key) <= max;
    }

    private JSONArray foodItems(List<JSONObject> foods, JSONObject viewer, JSONObject nutrient) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject energy = option("m4_dropdown2", 27);
        for (JSONObject f : foods) {
            JSONObject values = f.getJSONObject("nutr_val");
            out.put(new JSONObject().put("id", id(f)).put("name", f.getString("name")).put("pic", f.getString("pic"))
                    .put("like_count", likes("liked_foods", id(f))).put("liked", has(viewer, "liked_foods", id(f)))
                    .put("values", new JSONArray()
                            .put(new JSONObject().put("name", energy.getString("value")).put("value", num(values.getDouble("t_energy"))))
                            .put(new JSONObject().put("name", nutrient.getString("value"))
                                    .put("value", num(values.getDouble(nutrient.getString("key")))))));
        }
        return out;
    }

    // ---- Nutrition, taste and score

    /** A recipe's nutrients per 100 g, from its materials' foods, with its total weight (t_amount) and basis (t_scale). */
    private JSONObject nutrition(JSONObject rec) throws Exception {
        Map<String, Double> sum = new TreeMap<>();
        double grams = 0;
        for (JSONObject m : list(rec.getJSONArray("materials"))) {
            double g = m.getDouble("amount") * byId("units", m.getInt("unit")).getDouble("grams");
            JSONObject values = byId("foods", m.getInt("food")).getJSONObject("nutr_val");
            grams += g;
            for (String k : keys(values)) sum.merge(k, values.getDouble(k) * g / 100, Double::sum);
        }
        JSONObject per100 = new JSONObject().put("t_amount", grams).put("t_scale", 100);
        for (Map.Entry<String, Double> e : sum.entrySet()) per100.put(e.getKey(), e.getValue() * 100 / grams);
        return per100;
    }

    /** Shares of energy from protein, carbohydrate and fat, in percent. */
    private static JSONObject donut(JSONObject v) throws JSONException {
        double p = v.getDouble("t_prot") * 4, c = v.getDouble("t_carbo") * 4, f = v.getDouble("t_fat") * 9, all = Math.max(p + c + f, 1);
        return new JSONObject().put("p", round(p * 100 / all)).put("c", round(c * 100 / all)).put("f", round(f * 100 / all));
    }

    /** Percent of the daily value per key; keys without one (t_scale, t_amount) count as 100. */
    private JSONObject percent(JSONObject values) throws JSONException {
        JSONObject daily = data.getJSONObject("daily_values"), out = new JSONObject();
        for (String k : keys(values)) out.put(k, daily.has(k) ? num(values.getDouble(k) * 100 / daily.getDouble(k)) : "100");
        return out;
    }

    private static JSONObject strings(JSONObject values) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys(values)) out.put(k, num(values.getDouble(k)));
        return out;
    }

    private static JSONObject vote(JSONObject rec) throws JSONException {
        JSONArray tastes = rec.getJSONArray("tastes");
        JSONObject vote = new JSONObject();
        for (String k : TASTES) {
            double sum = 0;
            for (int i = 0; i < tastes.length(); i++) sum += tastes.getJSONObject(i).getInt(k);
            vote.put(k, tastes.length() == 0 ? 0 : Math.round(sum / tastes.length()));
        }
        return vote;
    }

    /** Mean star rate of the rated comments, on a 0-10 scale. */
    private static double score(JSONObject rec) throws JSONException {
        double sum = 0, n = 0;
        for (JSONObject c : list(rec.getJSONArray("comments"))) if (c.getInt("rate") > 0) { sum += c.getInt("rate"); n++; }
        return n == 0 ? 0 : round(sum * 2 / n);
    }

    // ---- Lists

    private JSONObject item(JSONObject rec, JSONObject viewer) throws Exception {
        JSONObject owner = byId("users", rec.getInt("user_id"));
        return new JSONObject().put("id", id(rec)).put("name", rec.getString("name")).put("pic", rec.getString("pic"))
                .put("thumb_pic", rec.getString("pic")).put("date", rec.getString("date")).put("user_id", id(owner)).put("full_name", fullName(owner))
                .put("avatar", owner.getString("avatar")).put("like_count", likes("liked_recipes", id(rec)))
                .put("comments", rec.getJSONArray("comments").length()).put("total_view", rec.getInt("total_view"))
                .put("liked", has(viewer, "liked_recipes", id(rec))).put("cat_id", rec.getInt("cat")).put("food_style_id", rec.getInt("cat"));
    }

    private JSONArray items(List<JSONObject> recipes, JSONObject viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rec : recipes) out.put(item(rec, viewer));
        return out;
    }

    private List<JSONObject> recipesOf(int userId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : all("recipes")) if (rec.getInt("user_id") == userId) found.add(rec);
        return sortDesc(found, o -> Double.parseDouble(o.getString("date").replace("/", "")));
    }

    private List<JSONObject> liked(JSONObject u) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : all("recipes")) if (has(u, "liked_recipes", id(rec))) found.add(rec);
        return found;
    }

    /** Copies of the entries, newest first, with their author's name and avatar. */
    private JSONArray withUsers(JSONArray entries) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = entries.length() - 1; i >= 0; i--) {
            JSONObject e = copy(entries.getJSONObject(i)), u = byId("users", e.getInt("user_id"));
            out.put(e.put("avatar", u.getString("avatar")).put("full_name", fullName(u)).put("f_name", u.getString("f_name"))
                    .put("l_name", u.getString("l_name")));
        }
        return out;
    }

    private static JSONArray page(JSONArray all, int start, int count) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(start, 0); i < all.length() && (count < 0 || i < Math.max(start, 0) + count); i++) out.put(all.get(i));
        return out;
    }

    private static List<JSONObject> sortDesc(List<JSONObject> list, Key key) throws Exception {
        Map<JSONObject, Double> keys = new IdentityHashMap<>();
        for (JSONObject o : list) keys.put(o, key.of(o));
        list.sort(Comparator.comparing((JSONObject o) -> keys.get(o)).reversed());
        return list;
    }

    // ---- Data helpers

    private JSONArray arr(String name) throws JSONException { return data.getJSONArray(name); }

    private List<JSONObject> all(String name) throws JSONException { return list(arr(name)); }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private JSONObject byId(String name, int id) throws JSONException {
        for (JSONObject o : all(name)) if (o.getInt("id") == id) return o;
        return null;
    }

    private JSONObject recipe(Req r) throws JSONException { return byId("recipes", r.i("recipes_id")); }

    private JSONObject option(String list, int id) throws JSONException {
        for (JSONObject o : list(data.getJSONObject("search_info").getJSONArray(list))) if (o.getInt("id") == id) return o;
        return null;
    }

    private JSONObject userBy(String key, String value) throws JSONException {
        for (JSONObject u : all("users")) if (u.getString(key).equalsIgnoreCase(value)) return u;
        return null;
    }

    private boolean under(String tree, int cat, int root) throws JSONException {
        for (JSONObject c = byId(tree, cat); c != null; c = byId(tree, c.getInt("parent"))) if (id(c) == root) return true;
        return false;
    }

    private int likes(String list, int id) throws JSONException {
        int n = 0;
        for (JSONObject u : all("users")) if (has(u, list, id)) n++;
        return n;
    }

    private static boolean has(JSONObject user, String list, int id) throws JSONException {
        return user != null && contains(user.getJSONArray(list), id);
    }

    private static boolean contains(JSONArray a, int v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getInt(i) == v) return true;
        return false;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static void set(JSONArray a, int id, boolean on) throws JSONException {
        for (int i = a.length() - 1; i >= 0; i--) if (a.getInt(i) == id) a.remove(i);
        if (on) a.put(id);
    }

    private int newId() throws JSONException {
        int id = data.getInt("next_id");
        data.put("next_id", id + 1);
        return id;
    }

    private static int id(JSONObject o) throws JSONException { return o.getInt("id"); }

    private static String fullName(JSONObject u) throws JSONException { return u.getString("f_name") + " " + u.getString("l_name"); }

    private static boolean validDate(String s) {
        Matcher m = DATE.matcher(s);
        return s.isEmpty() || m.matches() && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= 12
                && Integer.parseInt(m.group(2)) >= 1 && Integer.parseInt(m.group(2)) <= 31;
    }

    private static String today() { return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()); }

    private static double round(double v) { return Math.round(v * 10) / 10.0; }

    private static String num(double v) { return String.format(Locale.US, "%.1f", v); }

    private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", true); }

    private static JSONObject ok(Object value) throws JSONException { return ok().put("value", value); }

    private static JSONObject fail() throws JSONException { return new JSONObject().put("status", false); }
}
