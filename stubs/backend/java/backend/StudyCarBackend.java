// Stand-in for the StudyCar app's backend server (the real one cannot be had): a small HTTP server
// on loopback that serves the paths of shared/SERVER-API.md and keeps its data in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudyCarBackend {

    private static final String TRY_TOKEN = "tryusetryusetryuse";
    private static final String[] SEX = {"男", "女", "保密"};
    /** Paths that need a logged-in token (the others below are public). */
    private static final String PROTECTED = " /user/get_info.do /user/update/name.do /user/update/address.do"
            + " /user/update/birthday.do /user/update/sex.do /user/update/city.do /user/update/headpic.do"
            + " /user/update/phonenum_auth.do /user/update/phonenum_getcap.do /user/update/phonenum.do"
            + " /user/update/password_getcap.do /user/update/password_auth.do /user/update/password.do"
            + " /data/get_locationlist.do /data/add_location.do /data/delete_location.do /course/add_course.do"
            + " /course/get_course.do /course/delete_course.do /course/get_timetable.do /course/buy.do"
            + " /order/push_oder_info.do /order/unlock_course.do /order/coach/get_orders.do /order/coach/finish.do"
            + " /comment/request_comment.do /comment/comment.do /comment/get_detail.do /data/get_coupons.do"
            + " /order/push_coupon_info.do /data/get_mycoupon.do /data/give_coupon.do /data/get_trainee.do"
            + " /data/get_coach.do ";

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static StudyCarBackend instance;

    private final String baseUrl;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final JsonArray cities = load("/backend/cities.json").getAsJsonArray();
    private final JsonArray mall = load("/backend/coupons.json").getAsJsonArray();
    private final JsonObject merchant = load("/backend/merchant.json").getAsJsonObject();

    private int lastId;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();   // login tokens
    private final Map<String, Session> pending = new HashMap<>();    // register / reset tokens
    private final Map<String, String> captchas = new HashMap<>();    // phone -> last captcha
    private final List<String> reminders = new ArrayList<>();
    private final List<Location> locations = new ArrayList<>();
    private final List<Course> courses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<CouponOrder> couponOrders = new ArrayList<>();
    private final Map<String, Object> trades = new HashMap<>();     // out_trade_no -> Order / CouponOrder
    private final Map<String, byte[]> pictures = new HashMap<>();   // path -> png bytes

    static class User {
        int id;
        String phone, password, type, name, birthday = "", sex = "", address = "", city = "", headpic = "";
    }

    static class Session {
        User user;
        String phone, type, captcha;            // register / reset
        boolean passwordChecked;                // phonenum_auth passed
        String newPhone, phoneCaptcha;
        String passwordCaptcha;
        boolean captchaChecked;                 // password_auth passed
    }

    static class Location {
        int id;
        User coach;
        String name;
        boolean deleted;
    }

    static class Course {
        int id, duration;
        User coach;
        Location location;
        String date, start, category, capacity, price;
    }

    static class Order {
        int id, paidSeq, stars;
        String tradeNo, status = "";            // "" pending, then "1" "2" "3" "0"
        Course course;
        User student;
        CouponOrder coupon;
        boolean locked;
        List<Entry> entries = new ArrayList<>();
    }

    static class CouponOrder {
        int id;
        String tradeNo, price, cost;
        User coach, student;
        boolean paid, used;
    }

    static class Entry {
        int id;
        User author;
        String content, time;
    }

    /** A refusal with its ret_code and err_msg. */
    static class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StudyCarBackend(String url) throws IOException {
        baseUrl = url.endsWith("/") ? url : url + "/";
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static synchronized StudyCarBackend startOnce() {
        if (instance == null) {
            try {
                instance = new StudyCarBackend(System.getProperty("studycar.url", "http://127.0.0.1:18080/"));
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        StudyCarBackend backend = startOnce();
        System.out.println("StudyCar backend stand-in listening on " + backend.baseUrl());
        Thread.currentThread().join();
    }

    public synchronized String lastCaptcha(String phoneNum) {
        return captchas.get(phoneNum);
    }

    public synchronized List<String> reminders() {
        return new ArrayList<>(reminders);
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString();   // not getPath(): "//user/x" would lose "user"
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            if (q >= 0) {
                parseForm(raw.substring(q + 1), p);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                file = parseMultipart(body, contentType, p);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }

            byte[] out;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/pics/")) {
                out = pictures.get(path);
                type = "image/png";
            } else if (path.startsWith("/ad/") && path.endsWith(".png")) {
                out = resource("/backend" + path);
                type = "image/png";
            } else if (path.equals("/static/get.do")) {
                out = resource("/backend/static/" + v(p, "staticid") + ".html");
                type = "text/html; charset=utf-8";
            } else if (path.equals("/order/feedback_zhifubao.do")) {
                out = notice(p).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                Object answer;
                try {
                    answer = answer(path, p, file);
                } catch (Refuse e) {
                    answer = m("ret_code", e.code, "err_msg", e.getMessage());
                } catch (RuntimeException e) {
                    System.out.println("[backend] " + path + ": " + e);
                    answer = m("ret_code", 1, "err_msg", "请求参数有误");
                }
                out = answer == null ? null : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            int code = 200;
            if (out == null) {
                code = 404;
                out = "404 Not Found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String text, Map<String, String> p) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Puts the text fields into p and returns the bytes of the file field "p" (null if none). */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> p) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        byte[] file = null;
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher n = NAME.matcher(headers);
            if (!n.find()) {
                continue;
            }
            String name = n.group(1);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name.equals("p")) {
                file = bytes;
            } else {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ---- the API ----

    private Object answer(String path, Map<String, String> p, byte[] file) {
        String token = p.get("token");
        Session s = sessions.get(token);
        switch (path) {
            case "/user/reg_getcap.do": {
                String phone = v(p, "phoneNum");
                if (findUser(phone) != null) {
                    throw refuse("该手机号已注册");
                }
                Session reg = new Session();
                reg.phone = phone;
                reg.type = v(p, "type");
                reg.captcha = sendCaptcha(phone);
                String t = newToken();
                pending.put(t, reg);
                return ok(m("token", t));
            }
            case "/user/register.do": {
                Session reg = token == null ? null : pending.get(token);
                if (reg == null || reg.user != null) {
                    throw refuse("请先获取验证码");
                }
                checkCaptcha(reg.captcha, p);
                if (findUser(reg.phone) != null) {
                    throw refuse("该手机号已注册");
                }
                User u = new User();
                u.id = next();
                u.phone = reg.phone;
                u.name = reg.phone;
                u.type = reg.type;
                u.password = v(p, "password");
                users.add(u);
                pending.remove(token);
                return ok(null);
            }
            case "/user/login.do": {
                User u = findUser(v(p, "phoneNum"));
                if (u == null) {
                    throw new Refuse(-2, "账号不存在");
                }
                if (!u.password.equals(v(p, "password"))) {
                    throw new Refuse(-1, "密码错误");
                }
                Session login = new Session();
                login.user = u;
                String t = newToken();
                sessions.put(t, login);
                return ok(m("token", t, "phoneNum", u.phone, "name", u.name, "headpic", u.headpic, "type", u.type));
            }
            case "/user/resetpassword_getcap.do": {
                User u = findUser(v(p, "phoneNum"));
                if (u == null) {
                    throw refuse("该手机号未注册");
                }
                Session reset = new Session();
                reset.user = u;
                reset.captcha = sendCaptcha(u.phone);
                String t = newToken();
                pending.put(t, reset);
                return ok(m("token", t));
            }
            case "/user/resetpassword.do": {
                Session reset = token == null ? null : pending.get(token);
                if (reset == null || reset.user == null) {
                    throw refuse("请先获取验证码");
                }
                checkCaptcha(reset.captcha, p);
                reset.user.password = v(p, "password");
                pending.remove(token);
                return ok(null);
            }
            case "/ad/adlist.do": {
                List<Object> ads = new ArrayList<>();
                int max = Integer.parseInt(v(p, "maxnum"));
                for (int i = 1; i <= max && resource("/backend/ad/" + i + ".png") != null; i++) {
                    ads.add(m("picture", "/ad/" + i + ".png"));
                }
                return ok(ads);
            }
            case "/course/list.do":
                return ok(m("course", courseList(p)));
            case "/course/get_coachinfo.do":
                return ok(m("coach", coachInfo(coach(v(p, "coachid")))));
            case "/course/get_coachcomment.do": {
                User coach = coach(v(p, "coachid"));
                User me = s == null ? null : s.user;
                List<Entry> entries = new ArrayList<>();
                for (Order o : orders) {
                    if (o.course.coach == coach) {
                        for (Entry e : o.entries) {
                            if (e.author == o.student) {
                                entries.add(e);
                            }
                        }
                    }
                }
                entries.sort(Comparator.comparingInt((Entry e) -> e.id).reversed());
                List<Object> list = new ArrayList<>();
                for (Entry e : page(entries, p, 10)) {
                    list.add(entryJson(e, me));
                }
                return ok(m("name", coach.name, "comment", list));
            }
            case "/user/update/get_work_city.do":
                return ok(m("citylist", cities));
            case "/order/lock_course.do": {
                Object t = trades.get(v(p, "out_trade_no"));
                if (!(t instanceof Order)) {
                    throw refuse("订单不存在");
                }
                Order o = (Order) t;
                if (!o.status.isEmpty()) {
                    throw refuse("该订单已支付");
                }
                if (!o.locked && !free(o.course)) {
                    throw refuse("该课程已被他人预订");
                }
                o.locked = true;
                return ok(null);
            }
        }

        if (!PROTECTED.contains(" " + path + " ")) {
            return null;
        }
        if (s == null) {
            throw new Refuse(-1, TRY_TOKEN.equals(token) ? "试用中，请先登录" : "未登录或登录已失效，请重新登录");
        }
        User u = s.user;
        switch (path) {
            case "/user/get_info.do":
                return ok(m("name", u.name, "birthday", u.birthday, "sex", u.sex, "address", u.address,
                        "workcity", u.city, "headpic", u.headpic.isEmpty() ? null : baseUrl + u.headpic.substring(1)));
            case "/user/update/name.do":
                u.name = v(p, "name");
                return ok(null);
            case "/user/update/address.do":
                u.address = v(p, "address");
                return ok(null);
            case "/user/update/birthday.do":
                u.birthday = v(p, "birthdata");
                return ok(null);
            case "/user/update/sex.do": {
                int i = Integer.parseInt(v(p, "sex"));
                if (i < 0 || i >= SEX.length) {
                    throw refuse("性别取值无效");
                }
                u.sex = SEX[i];
                return ok(null);
            }
            case "/user/update/city.do":
                for (JsonElement c : cities) {
                    if (str(c, "cityid").equals(v(p, "cityid"))) {
                        u.city = str(c, "cname");
                        return ok(null);
                    }
                }
                throw refuse("城市不存在");
            case "/user/update/headpic.do": {
                if (file == null) {
                    throw refuse("没有收到头像图片");
                }
                u.headpic = "/pics/" + next() + ".png";
                pictures.put(u.headpic, file);
                return ok(null);
            }
            case "/user/update/phonenum_auth.do":
                if (!u.password.equals(v(p, "password"))) {
                    throw refuse("密码错误");
                }
                s.passwordChecked = true;
                return ok(null);
            case "/user/update/phonenum_getcap.do": {
                if (!s.passwordChecked) {
                    throw refuse("请先验证密码");
                }
                String phone = v(p, "phoneNum");
                if (findUser(phone) != null) {
                    throw refuse("该手机号已被使用");
                }
                s.newPhone = phone;
                s.phoneCaptcha = sendCaptcha(phone);
                return ok(null);
            }
            case "/user/update/phonenum.do":
                checkCaptcha(s.phoneCaptcha, p);
                if (findUser(s.newPhone) != null) {
                    throw refuse("该手机号已被使用");
                }
                u.phone = s.newPhone;
                s.newPhone = null;
                s.phoneCaptcha = null;
                s.passwordChecked = false;
                return ok(null);
            case "/user/update/password_getcap.do":
                s.passwordCaptcha = sendCaptcha(u.phone);
                return ok(null);
            case "/user/update/password_auth.do":
                checkCaptcha(s.passwordCaptcha, p);
                s.passwordCaptcha = null;
                s.captchaChecked = true;
                return ok(null);
            case "/user/update/password.do":
                if (!s.captchaChecked) {
                    throw refuse("请先验证验证码");
                }
                u.password = v(p, "password");
                s.captchaChecked = false;
                return ok(null);

            case "/data/get_locationlist.do": {
                coachOnly(u);
                List<Object> list = new ArrayList<>();
                for (Location l : locations) {
                    if (l.coach == u && !l.deleted) {
                        list.add(m("id", "" + l.id, "name", l.name));
                    }
                }
                return ok(list);
            }
            case "/data/add_location.do": {
                coachOnly(u);
                Location l = new Location();
                l.id = next();
                l.coach = u;
                l.name = v(p, "name");
                locations.add(l);
                return ok(null);
            }
            case "/data/delete_location.do":
                coachOnly(u);
                for (Location l : locations) {
                    if (l.coach == u && !l.deleted && v(p, "id").equals("" + l.id)) {
                        l.deleted = true;
                        return ok(null);
                    }
                }
                throw refuse("地址不存在");
            case "/course/add_course.do": {
                coachOnly(u);
                String date = day(v(p, "date"));
                List<Course> added = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(v(p, "courses")).getAsJsonArray()) {
                    Course c = new Course();
                    c.coach = u;
                    c.date = date;
                    for (Location l : locations) {
                        if (l.coach == u && !l.deleted && ("" + l.id).equals(str(e, "positionid"))) {
                            c.location = l;
                        }
                    }
                    if (c.location == null) {
                        throw refuse("请选择训练地点");
                    }
                    c.start = hm(str(e, "start"));
                    c.duration = Integer.parseInt(str(e, "duration"));
                    c.category = str(e, "category");
                    c.capacity = str(e, "capacity");
                    c.price = str(e, "price");
                    Double.parseDouble(c.price);
                    added.add(c);
                }
                for (Course c : added) {
                    c.id = next();
                    courses.add(c);
                }
                return ok(null);
            }
            case "/course/get_course.do": {
                coachOnly(u);
                String date = day(v(p, "year") + "-" + v(p, "month") + "-" + v(p, "day"));
                List<Course> list = new ArrayList<>();
                for (Course c : courses) {
                    if (c.coach == u && c.date.equals(date)) {
                        list.add(c);
                    }
                }
                list.sort(Comparator.comparing((Course c) -> c.start));
                return ok(m("courses", coursesJson(list)));
            }
            case "/course/delete_course.do": {
                coachOnly(u);
                Course c = course(v(p, "courseid"));
                if (c == null || c.coach != u) {
                    throw refuse("课程不存在");
                }
                if (!free(c)) {
                    throw refuse("该课程已被预订，不能删除");
                }
                courses.remove(c);
                return ok(null);
            }
            case "/course/get_timetable.do": {
                coachOnly(u);
                String month = day(v(p, "year") + "-" + v(p, "month") + "-1").substring(0, 8);
                TreeMap<Integer, int[]> days = new TreeMap<>();
                for (Course c : courses) {
                    if (c.coach == u && c.date.startsWith(month)) {
                        int[] numHours = days.computeIfAbsent(Integer.parseInt(c.date.substring(8)), k -> new int[2]);
                        numHours[0]++;
                        numHours[1] += c.duration;
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, int[]> d : days.entrySet()) {
                    list.add(m("days", "" + d.getKey(), "num", d.getValue()[0], "hours", d.getValue()[1]));
                }
                return ok(m("timetable", list));
            }
            case "/course/buy.do": {
                Course c = freeCourse(v(p, "courseid"));
                return ok(m("coach", coachInfo(c.coach), "course", courseJson(c)));
            }

            case "/order/push_oder_info.do": {
                studentOnly(u);
                Course c = freeCourse(v(p, "courseid"));
                Order o = new Order();
                o.id = next();
                o.tradeNo = tradeNo();
                o.course = c;
                o.student = u;
                for (CouponOrder co : couponOrders) {   // the student's best coupon from this coach
                    if (co.student == u && !co.used && co.coach == c.coach
                            && (o.coupon == null || num(co.price) > num(o.coupon.price))) {
                        o.coupon = co;
                    }
                }
                orders.add(o);
                trades.put(o.tradeNo, o);
                double pay = Math.max(0, num(c.price) - (o.coupon == null ? 0 : num(o.coupon.price)));
                return ok(payInfo(o.tradeNo, c.price, o.coupon == null ? null : o.coupon.price, fmt(pay)));
            }
            case "/order/unlock_course.do": {
                Object t = trades.get(v(p, "out_trade_no"));
                if (!(t instanceof Order) || ((Order) t).student != u) {
                    throw refuse("订单不存在");
                }
                Order o = (Order) t;
                if (!o.status.isEmpty()) {
                    throw refuse("该订单已支付");
                }
                o.locked = false;
                return ok(null);
            }
            case "/order/coach/get_orders.do": {
                String status = v(p, "status");
                List<Order> list = new ArrayList<>();
                for (Order o : orders) {
                    if (!o.status.isEmpty() && (o.student == u || o.course.coach == u)
                            && (status.isEmpty() || status.equals("-1") || status.equals(o.status))) {
                        list.add(o);
                    }
                }
                list.sort(Comparator.comparingInt((Order o) -> o.paidSeq).reversed());
                List<Object> json = new ArrayList<>();
                for (Order o : page(list, p, 15)) {
                    Course c = o.course;
                    User other = o.student == u ? c.coach : o.student;
                    json.add(m("orderid", "" + o.id, "category", c.category, "date", c.date,
                            "duration", "" + c.duration, "start", c.start, "status", o.status,
                            "traineeid", "" + o.student.id, "price", c.price, "name", other.name, "phonenum", other.phone));
                }
                return ok(m("orders", json));
            }
            case "/order/coach/finish.do": {
                Order o = order(v(p, "orderid"));
                if (o == null || o.course.coach != u) {
                    throw refuse("订单不存在");
                }
                if (!o.status.equals("1")) {
                    throw refuse("该订单不是已支付状态，不能完成教学");
                }
                o.status = "2";
                return ok(null);
            }
            case "/comment/request_comment.do": {
                Order o = order(v(p, "orderid"));
                if (o == null || o.course.coach != u) {
                    throw refuse("订单不存在");
                }
                if (!o.status.equals("2")) {
                    throw refuse("该订单不是待评论状态");
                }
                String text = "提醒学员 " + o.student.name + "（" + o.student.phone + "）评论订单 " + o.id;
                System.out.println("[backend] " + text);
                reminders.add(text);
                return ok(null);
            }
            case "/comment/comment.do": {
                Order o = order(v(p, "orderid"));
                if (o != null && o.student == u && o.status.equals("2")) {
                    int stars = Integer.parseInt(v(p, "stars"));
                    if (stars < 0 || stars > 5) {
                        throw refuse("评分无效");
                    }
                    o.stars = stars;
                    addEntry(o, u, v(p, "comment"));
                    o.status = "3";
                } else if (o != null && o.course.coach == u && o.status.equals("3")) {
                    addEntry(o, u, v(p, "comment"));
                    o.status = "0";
                } else {
                    throw refuse("该订单当前不能评论");
                }
                return ok(null);
            }
            case "/comment/get_detail.do": {
                Order o = order(v(p, "orderid"));
                if (o == null || (o.student != u && o.course.coach != u)) {
                    throw refuse("订单不存在");
                }
                List<Object> list = new ArrayList<>();
                for (Entry e : o.entries) {
                    list.add(entryJson(e, u));
                }
                return ok(m("name", (o.student == u ? o.course.coach : o.student).name, "detail", list));
            }

            case "/data/get_coupons.do":
                return ok(mall);
            case "/order/push_coupon_info.do": {
                coachOnly(u);
                for (JsonElement item : mall) {
                    if (str(item, "id").equals(v(p, "id"))) {
                        CouponOrder co = new CouponOrder();
                        co.id = next();
                        co.tradeNo = tradeNo();
                        co.coach = u;
                        co.price = str(item, "price");
                        co.cost = str(item, "cost");
                        couponOrders.add(co);
                        trades.put(co.tradeNo, co);
                        return ok(payInfo(co.tradeNo, co.cost, null, co.cost));
                    }
                }
                throw refuse("优惠券不存在");
            }
            case "/data/get_mycoupon.do": {
                List<CouponOrder> list = new ArrayList<>();
                for (CouponOrder co : couponOrders) {
                    if (u.type.equals("0") ? co.coach == u && co.paid && co.student == null
                            : co.student == u && !co.used) {
                        list.add(co);
                    }
                }
                List<Object> json = new ArrayList<>();
                for (CouponOrder co : page(list, p, 10)) {
                    json.add(m("id", "" + co.id, "price", co.price, "coachname", co.coach.name,
                            "coachid", "" + co.coach.id, "cost", co.cost));
                }
                return ok(m("coupon", json));
            }
            case "/data/give_coupon.do": {
                coachOnly(u);
                CouponOrder coupon = null;
                for (CouponOrder co : couponOrders) {
                    if (v(p, "couponOrderId").equals("" + co.id) && co.coach == u && co.paid && co.student == null) {
                        coupon = co;
                    }
                }
                if (coupon == null) {
                    throw refuse("该优惠券不属于你或已赠出");
                }
                User trainee = user(v(p, "traineeId"));
                if (trainee == null || !trainee.type.equals("1")) {
                    throw refuse("学员不存在");
                }
                coupon.student = trainee;
                return ok(null);
            }
            case "/data/get_trainee.do":
            case "/data/get_coach.do": {
                boolean trainees = path.equals("/data/get_trainee.do");
                if (trainees) {
                    coachOnly(u);
                } else {
                    studentOnly(u);
                }
                List<Order> paid = new ArrayList<>();
                for (Order o : orders) {
                    if (!o.status.isEmpty() && (trainees ? o.course.coach == u : o.student == u)) {
                        paid.add(o);
                    }
                }
                paid.sort(Comparator.comparingInt((Order o) -> o.paidSeq).reversed());
                LinkedHashSet<User> people = new LinkedHashSet<>();
                for (Order o : paid) {
                    people.add(trainees ? o.student : o.course.coach);
                }
                List<Object> json = new ArrayList<>();
                for (User x : page(new ArrayList<>(people), p, 15)) {
                    json.add(m("id", "" + x.id, "name", x.name, "phoneNum", x.phone,
                            "headpic", x.headpic.isEmpty() ? null : x.headpic, "coachid", trainees ? null : "" + x.id));
                }
                return ok(m(trainees ? "trainee" : "coach", json));
            }
        }
        return null;
    }

    /** The payment notice: a paid out_trade_no marks its order or coupon purchase paid. */
    private String notice(Map<String, String> p) {
        Object t = trades.get(v(p, "out_trade_no"));
        if (t == null) {
            return "fail";
        }
        if (v(p, "trade_status").equals("TRADE_SUCCESS")) {
            if (t instanceof Order && ((Order) t).status.isEmpty()) {
                Order o = (Order) t;
                o.status = "1";
                o.paidSeq = next();
                if (o.coupon != null) {
                    o.coupon.used = true;
                }
            } else if (t instanceof CouponOrder) {
                ((CouponOrder) t).paid = true;
            }
        }
        return "success";
    }

    // ---- helpers ----

    private List<Object> courseList(Map<String, String> p) {
        String category = v(p, "category"), city = v(p, "citycode"), coachId = v(p, "coachid");
        String date = v(p, "date").isEmpty() ? "" : day(v(p, "date"));
        String start = v(p, "start").isEmpty() ? "" : hm(v(p, "start"));
        List<Course> list = new ArrayList<>();
        for (Course c : courses) {
            if (free(c)
                    && (category.isEmpty() || category.equals("-1") || category.equals(c.category))
                    && (city.isEmpty() || city.equals(c.coach.city))
                    && (coachId.isEmpty() || coachId.equals("" + c.coach.id))
                    && (date.isEmpty() || date.equals(c.date))
                    && (start.isEmpty() || c.start.compareTo(start) >= 0)) {
                list.add(c);
            }
        }
        Comparator<Course> byTime = Comparator.comparing((Course c) -> c.date + " " + c.start);
        String sort = v(p, "sort");
        if (sort.equals("1")) {
            list.sort(Comparator.comparingDouble((Course c) -> -score(c.coach)).thenComparing(byTime));
        } else if (sort.equals("2")) {
            list.sort(Comparator.comparingDouble((Course c) -> num(c.price)).thenComparing(byTime));
        } else {
            list.sort(byTime);
        }
        return coursesJson(page(list, p, 15));
    }

    private List<Object> coursesJson(List<Course> list) {
        List<Object> json = new ArrayList<>();
        for (Course c : list) {
            json.add(courseJson(c));
        }
        return json;
    }

    private Map<String, Object> courseJson(Course c) {
        return m("courseid", "" + c.id, "coachid", "" + c.coach.id, "coachname", c.coach.name,
                "positionid", c.location.name, "stars", fmt(score(c.coach)), "category", c.category,
                "date", c.date, "start", c.start, "duration", "" + c.duration, "price", c.price, "capacity", c.capacity);
    }

    private Map<String, Object> coachInfo(User coach) {
        double sum = 0;
        int n = 0;
        Map<String, Integer> uses = new HashMap<>();
        String position = "";
        for (Course c : courses) {
            if (c.coach == coach) {
                sum += num(c.price);
                n++;
                int k = uses.merge(c.location.name, 1, Integer::sum);
                if (k > uses.getOrDefault(position, 0)) {
                    position = c.location.name;
                }
            }
        }
        LinkedHashSet<User> trainees = new LinkedHashSet<>();
        for (Order o : orders) {
            if (o.course.coach == coach && !o.status.isEmpty()) {
                trainees.add(o.student);
            }
        }
        return m("name", coach.name, "price", fmt(n == 0 ? 0 : sum / n), "position", position,
                "score", fmt(score(coach)), "traineeNum", "" + trainees.size(), "headpic", coach.headpic,
                "carpic", "", "coachpic", "");
    }

    /** Mean of the students' stars on this coach's commented orders, 0 when none. */
    private double score(User coach) {
        double sum = 0;
        int n = 0;
        for (Order o : orders) {
            if (o.course.coach == coach && (o.status.equals("3") || o.status.equals("0"))) {
                sum += o.stars;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Neither held nor paid. */
    private boolean free(Course c) {
        for (Order o : orders) {
            if (o.course == c && (o.locked || !o.status.isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private Course freeCourse(String id) {
        Course c = course(id);
        if (c == null) {
            throw refuse("课程不存在");
        }
        if (!free(c)) {
            throw refuse("该课程已被预订");
        }
        return c;
    }

    private Map<String, Object> payInfo(String tradeNo, String price, String couponValue, String pay) {
        JsonElement wx = merchant.get("weixin"), ali = merchant.get("zhifubao");
        return m("price", price, "couponValue", couponValue, "pay", pay, "out_trade_no", tradeNo,
                "weixin", m("appid", str(wx, "appid"), "nonce_str", newToken(),
                        "partnerid", str(wx, "partnerid"), "prepayid", "prepay" + tradeNo),
                "zhifubao", m("subject", str(ali, "subject"), "body", str(ali, "body"), "partner", str(ali, "partner"),
                        "seller_id", str(ali, "seller_id"), "notify_url", baseUrl + "order/feedback_zhifubao.do"));
    }

    private void addEntry(Order o, User author, String content) {
        Entry e = new Entry();
        e.id = next();
        e.author = author;
        e.content = content;
        e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        o.entries.add(e);
    }

    private static Map<String, Object> entryJson(Entry e, User me) {
        return m("content", e.content, "ismine", e.author == me ? "我" : e.author.name, "time", e.time,
                "name", e.author.name);
    }

    private String sendCaptcha(String phone) {
        String captcha = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, captcha);
        System.out.println("[backend] 验证码 " + captcha + " 已发送至 " + phone);
        return captcha;
    }

    private static void checkCaptcha(String expected, Map<String, String> p) {
        if (expected == null || !expected.equals(v(p, "captcha"))) {
            throw new Refuse(-11, "验证码错误");
        }
    }

    private static void coachOnly(User u) {
        if (!u.type.equals("0")) {
            throw refuse("该功能仅限教练使用");
        }
    }

    private static void studentOnly(User u) {
        if (!u.type.equals("1")) {
            throw refuse("该功能仅限学员使用");
        }
    }

    private User findUser(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        for (User u : users) {
            if (id.equals("" + u.id)) {
                return u;
            }
        }
        return null;
    }

    private User coach(String id) {
        User u = user(id);
        if (u == null || !u.type.equals("0")) {
            throw refuse("教练不存在");
        }
        return u;
    }

    private Course course(String id) {
        for (Course c : courses) {
            if (id.equals("" + c.id)) {
                return c;
            }
        }
        return null;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (id.equals("" + o.id)) {
                return o;
            }
        }
        return null;
    }

    private int next() {
        return ++lastId;
    }

    private String newToken() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private String tradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + next();
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p, int size) {
        int page = v(p, "page").isEmpty() ? 1 : Integer.parseInt(v(p, "page"));
        int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** "2016-3-5" -> "2016-03-05". */
    private static String day(String ymd) {
        String[] a = ymd.split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(a[0].trim()), Integer.parseInt(a[1].trim()),
                Integer.parseInt(a[2].trim()));
    }

    /** "8:05" -> "08:05". */
    private static String hm(String time) {
        String[] a = time.split(":");
        return String.format("%02d:%02d", Integer.parseInt(a[0].trim()), Integer.parseInt(a[1].trim()));
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    /** 4.0 -> "4", 3.25 -> "3.3". */
    private static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Refuse refuse(String msg) {
        return new Refuse(1, msg);
    }

    private static Map<String, Object> ok(Object data) {
        return m("ret_code", 0, "err_msg", "成功", "data", data);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    private static byte[] resource(String name) {
        try (InputStream in = StudyCarBackend.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement load(String name) {
        return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8));
    }
}
