// Stand-in for the app's PHP backend: its data (kept in memory) and its endpoints.
// Routes are "<controller>/<action>" in lower case; BackendServer.java does the HTTP side.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {

    static class Account {
        long uid;
        String username, phone = "", email = "", password, realname, head = "/", deviceToken = "";
    }

    static class Profile {
        long uid, account;
        int relation;
        String name, head = "/", relationdesc;
        long child;          // guardian: the student's account
        String adminOf = ""; // school admin: the school id
    }

    static class Group {
        String gid, sid, gradeid, name, gtype, ghead = "/", bg = "/";
        long headTeacher;
        Set<Long> members = new LinkedHashSet<Long>();
    }

    static class Reply {
        long uid, ruid, time;
        String content;
    }

    static class Message {
        long id, uid, inputtime;
        String catid, catname, title, content, file;
        List<String> gids = new ArrayList<String>();
        List<Reply> replies = new ArrayList<Reply>();
        Map<Long, Long> hits = new LinkedHashMap<Long, Long>();
        Set<Long> readers = new LinkedHashSet<Long>();
        Map<Long, Integer> seenReplies = new HashMap<Long, Integer>();
        // votes (catid "0")
        int votetype, optiontype;
        long voteTime;
        Map<Long, Set<Integer>> ballots = new LinkedHashMap<Long, Set<Integer>>();
    }

    static class Apply {
        long id, uid, time;
        String gid, sid, type, cid, duty;
        int status = 1;
    }

    static class Follow {
        long id, uid, time;
        String sid;
    }

    static class Activity {
        long id, ruid, uid, start, end, inputtime;
        int remind, frequency;
        String title;
        List<String> gids = new ArrayList<String>();
        Set<Long> hiddenFor = new LinkedHashSet<Long>();
    }

    private final File uploads;
    private final Map<String, File> uploaded = new HashMap<String, File>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    private final List<JsonObject> areas = new ArrayList<JsonObject>();
    private final List<JsonObject> schools = new ArrayList<JsonObject>();
    private final List<JsonObject> admins = new ArrayList<JsonObject>();
    private final List<JsonObject> grades = new ArrayList<JsonObject>();
    private final List<JsonObject> courses = new ArrayList<JsonObject>();
    private final List<JsonObject> types = new ArrayList<JsonObject>();
    private JsonObject version = new JsonObject();

    private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private final Map<Long, Profile> profiles = new LinkedHashMap<Long, Profile>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<Long, Message> messages = new LinkedHashMap<Long, Message>();
    private final Map<Long, Apply> applies = new LinkedHashMap<Long, Apply>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final Map<Long, Activity> activities = new LinkedHashMap<Long, Activity>();
    private final Map<String, String> reminds = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();

    Backend(File seed, File uploads) throws IOException {
        this.uploads = uploads;
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        addAll(areas, s.getAsJsonArray("areas"));
        addAll(schools, s.getAsJsonArray("schools"));
        addAll(admins, s.getAsJsonArray("admins"));
        addAll(grades, s.getAsJsonArray("grades"));
        addAll(courses, s.getAsJsonArray("courses"));
        addAll(types, s.getAsJsonArray("messagetypes"));
        if (s.has("version")) {
            version = s.getAsJsonObject("version");
        }
        for (JsonElement e : s.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.gid = str(o, "gid");
            g.sid = str(o, "sid");
            g.gradeid = str(o, "gradeid");
            g.name = str(o, "name");
            g.gtype = str(o, "gtype");
            groups.put(g.gid, g);
        }
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
    }

    synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    synchronized void offerVersion(String name, String force) {
        version.addProperty("name", name);
        version.addProperty("force", force);
    }

    /** The push device token stored for an account (what a push sender would address), or null. */
    synchronized String deviceToken(String username) {
        Account a = account(username);
        return a == null ? null : a.deviceToken;
    }

    synchronized File uploadedFile(String path) {
        return uploaded.get(path);
    }

    synchronized JsonObject handle(String route, JsonObject q, BackendServer.Upload file) {
        switch (route) {
            case "public/sendchecknum_phone": return sendCode(str(q, "phone"), false);
            case "public/sendchecknum_email": return sendCode(str(q, "email"), true);
            case "public/checkarea": return checkArea(q);
            case "public/getarea": return listAreas("", q);
            case "public/searcharea": return listAreas(str(q, "keyword"), q);
            case "public/getversion": return getVersion(q);
            case "public/uploadfile": return uploadFile(file);

            case "member/login": return login(q);
            case "member/reg_phone": return register(str(q, "phone"), false, q);
            case "member/reg_email": return register(str(q, "email"), true, q);
            case "member/findpassword_phone": return findPassword(str(q, "phone"), q);
            case "member/findpassword_email": return findPassword(str(q, "email"), q);
            case "member/ucenter":
            case "member/getrolestatus": return ucenter(q);
            case "member/changepassword": return changePassword(q);
            case "member/setrole": return setRole(q);
            case "member/addrole_registering_phone": return addRoleRegistering(str(q, "rphone"), false, q);
            case "member/addrole_registering_email": return addRoleRegistering(str(q, "remail"), true, q);
            case "member/addrole_registered": return addRoleRegistered(q);
            case "member/addrole_registered_phone": return addRoleByCode(str(q, "rphone"), q);
            case "member/addrole_registered_email": return addRoleByCode(str(q, "remail"), q);
            case "member/attentionlist": return attentionList(q);
            case "member/attention": return attention(q);
            case "member/unattention": return unattention(q);
            case "member/edituserinfo": return editUserInfo(q);
            case "member/edituserpic": return editUserPic(q, file);

            case "message/messagetype": return messageTypes();
            case "message/addinfo": return addInfo(q);
            case "message/reply": return reply(q);
            case "message/hit": return hit(q);
            case "message/search_role": return searchRole(q);
            case "message/setremind": return setRemind(q);
            case "message/selectclass":
            case "message/scale_class": return selectClass(q);
            case "message/showinfo":
            case "message/show": return showMessage(q);
            case "message/getuserlistbyhit": return hitList(q);
            case "message/deletemessagebyid": return deleteMessage(q);
            case "message/messagelistbygroup":
            case "message/messagelist": return messagesByGroup(q);
            case "message/messagelistbyschool":
            case "school/messagelist": return messagesBySchool(q);
            case "message/getmessagelistbynew": return messagesWithNewReplies(q);
            case "message/getmessagesandattentionslist":
            case "message/getlist": return homeList(q);
            case "message/editgroupbgpic": return editGroupBg(q, file);

            case "group/getgrade": return getGrade(q);
            case "group/getcourse": return groupCourses(q);
            case "group/teacheradd": return teacherAdd(q);
            case "group/studentadd": return studentAdd(q);
            case "group/getgropmember": return groupMembers(q);
            case "group/delgropmember": return deleteMember(q);
            case "group/quit": return quit(q);
            case "group/getlist": return applyList(q);
            case "group/docheck": return doCheck(q);
            case "group/delauditinfobyid": return deleteApply(q);
            case "group/getaddrbooklistbyclass": return addressBook(q);
            case "group/editpicbyclass": return editGroupLogo(q, file);

            case "school/search": return searchSchools(q);
            case "school/getinfo": return schoolInfo(q);
            case "school/getcourse": return schoolCourses(q);

            case "vote/addvote": return addVote(q);
            case "vote/vote": return castVote(q);
            case "vote/showinfo":
            case "vote/show": return showVote(q);

            case "activity/addactivity": return addActivity(q);
            case "activity/getactivity": return getActivities(q);
            case "activity/delete": return deleteActivity(q);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A field as text: numbers and numeric strings alike ("12", 12 and 12.0 give "12"); missing gives "". */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        if (!e.isJsonPrimitive()) {
            return e.toString();
        }
        String s = e.getAsString().trim();
        if (e.getAsJsonPrimitive().isNumber() && s.matches("-?\\d+\\.0+")) {
            s = s.substring(0, s.indexOf('.'));
        }
        return s;
    }

    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String msg) {
        return reply(200, msg);
    }

    static JsonObject fail(String msg) {
        return reply(400, msg);
    }

    static JsonObject withData(JsonObject reply, JsonElement data) {
        reply.add("data", data);
        return reply;
    }

    /** One page (p is 1-based) of a list; num 0 means all. */
    static JsonArray page(List<JsonObject> all, JsonObject q) {
        long p = Math.max(1, num(q, "p"));
        long size = num(q, "num");
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (size <= 0 || (i >= (p - 1) * size && i < p * size)) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long newId() {
        return ++nextId;
    }

    static List<String> splitScale(String scale) {
        List<String> out = new ArrayList<String>();
        for (String s : scale.split(",")) {
            if (!s.trim().isEmpty() && !out.contains(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private String schoolName(String sid) {
        JsonObject s = find(schools, "id", sid);
        return s == null ? "" : str(s, "name");
    }

    private String cityName(String sid) {
        JsonObject s = find(schools, "id", sid);
        JsonObject a = s == null ? null : find(areas, "id", str(s, "cid"));
        return a == null ? "" : str(a, "name");
    }

    private Account account(String username) {
        for (Account a : accounts.values()) {
            if (!username.isEmpty() && (username.equals(a.username) || username.equals(a.phone) || username.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    private List<Profile> profilesOf(long accountId) {
        List<Profile> out = new ArrayList<Profile>();
        for (Profile p : profiles.values()) {
            if (p.account == accountId) {
                out.add(p);
            }
        }
        return out;
    }

    /** The ids that stand for the same person as uid: an account with its roles, or one role. */
    private Set<Long> family(long uid) {
        Set<Long> out = new LinkedHashSet<Long>();
        out.add(uid);
        if (accounts.containsKey(uid)) {
            for (Profile p : profilesOf(uid)) {
                out.add(p.uid);
            }
        }
        return out;
    }

    private String displayName(long uid) {
        Profile p = profiles.get(uid);
        if (p != null) {
            return p.relation == 4 ? p.name + p.relationdesc : p.name;
        }
        Account a = accounts.get(uid);
        return a == null ? "" : a.realname;
    }

    private String headOf(long uid) {
        Profile p = profiles.get(uid);
        if (p != null) {
            return p.head;
        }
        Account a = accounts.get(uid);
        return a == null ? "/" : a.head;
    }

    private boolean isAdminOf(long uid, String sid) {
        Profile p = profiles.get(uid);
        return p != null && p.relation == 1 && p.adminOf.equals(sid);
    }

    private boolean isManager(long uid, Group g) {
        return g.headTeacher == uid || isAdminOf(uid, g.sid);
    }

    private boolean canPost(long uid, Group g) {
        return g.members.contains(uid) || isAdminOf(uid, g.sid);
    }

    private List<Group> groupsOf(long uid) {
        List<Group> out = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (canPost(uid, g)) {
                out.add(g);
            }
        }
        return out;
    }

    private boolean follows(long uid, String sid) {
        for (Follow f : follows) {
            if (f.uid == uid && f.sid.equals(sid)) {
                return true;
            }
        }
        return false;
    }

    private boolean schoolNews(Message m, String sid) {
        for (String gid : m.gids) {
            Group g = groups.get(gid);
            if (g != null && g.sid.equals(sid) && g.gtype.equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** All messages, newest first. */
    private List<Message> newestFirst() {
        List<Message> out = new ArrayList<Message>(messages.values());
        Collections.reverse(out);
        return out;
    }

    private int unread(long uid, String gid, String sid) {
        int n = 0;
        for (Message m : messages.values()) {
            boolean inside = gid != null ? m.gids.contains(gid) : schoolNews(m, sid);
            if (inside && m.uid != uid && !m.readers.contains(uid)) {
                n++;
            }
        }
        return n;
    }

    private String remind(long uid, String id) {
        String r = reminds.get(uid + ":" + id);
        return r == null ? "1" : r;
    }

    private String saveUpload(BackendServer.Upload file) {
        String original = file.name == null ? "" : file.name;
        int dot = original.lastIndexOf('.');
        String ext = dot >= 0 ? original.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = newId() + "_" + System.currentTimeMillis() + ext;
        File target = new File(uploads, name);
        try {
            Files.write(target.toPath(), file.bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = "/Uploads/" + name;
        uploaded.put(path, target);
        return path;
    }

    // ---------------------------------------------------------------- JSON shapes

    private JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(a.uid));
        o.addProperty("username", a.username);
        o.addProperty("realname", a.realname);
        o.addProperty("head", a.head);
        return o;
    }

    private JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(p.uid));
        o.addProperty("name", p.name);
        o.addProperty("head", p.head);
        o.addProperty("relation", String.valueOf(p.relation));
        o.addProperty("relationdesc", p.relationdesc);
        int unshown = 0;
        for (Group g : groupsOf(p.uid)) {
            unshown += unread(p.uid, g.gid, null);
        }
        o.addProperty("unshownum", unshown);
        return o;
    }

    private JsonArray profilesJson(long accountId) {
        JsonArray out = new JsonArray();
        for (Profile p : profilesOf(accountId)) {
            out.add(profileJson(p));
        }
        return out;
    }

    /** Attachments of a message as the JSON text [{filepath, filename}]; for a vote, its option images. */
    private String filenames(Message m) {
        if (!"0".equals(m.catid)) {
            return m.file;
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : options(m)) {
            if (!str(o, "filepath").isEmpty()) {
                JsonObject f = new JsonObject();
                f.addProperty("filepath", str(o, "filepath"));
                f.addProperty("filename", str(o, "filename"));
                out.add(f);
            }
        }
        return out.toString();
    }

    private static List<JsonObject> jsonList(String text) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonObject()) {
                        out.add(x.getAsJsonObject());
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no items
        }
        return out;
    }

    private List<JsonObject> options(Message m) {
        return jsonList(m.file);
    }

    private JsonObject messageJson(Message m, long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(m.id));
        o.addProperty("uid", String.valueOf(m.uid));
        o.addProperty("catid", m.catid);
        o.addProperty("catname", m.catname);
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("username", displayName(m.uid));
        o.addProperty("head", headOf(m.uid));
        o.addProperty("inputtime", String.valueOf(m.inputtime));
        o.addProperty("reads", String.valueOf(m.readers.size()));
        o.addProperty("hit", String.valueOf(m.hits.size()));
        o.addProperty("replynum", String.valueOf(m.replies.size()));
        o.addProperty("ishit", m.hits.containsKey(viewer) ? 1 : 0);
        o.addProperty("filenames", filenames(m));
        return o;
    }

    private JsonObject groupJson(Group g, long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", g.gid);
        o.addProperty("sid", g.sid);
        o.addProperty("gname", g.name);
        o.addProperty("gtype", g.gtype);
        o.addProperty("schoolname", schoolName(g.sid));
        o.addProperty("area", cityName(g.sid));
        o.addProperty("ghead", g.ghead);
        o.addProperty("bg", g.bg);
        o.addProperty("isremind", remind(uid, g.gid));
        o.addProperty("unshownum", unread(uid, g.gid, null));
        latest(o, g.gid, null);
        if (g.headTeacher != 0) {
            JsonObject t = new JsonObject();
            t.addProperty("id", String.valueOf(g.headTeacher));
            t.addProperty("realname", displayName(g.headTeacher));
            t.addProperty("teachercatname", "班主任");
            t.addProperty("head", headOf(g.headTeacher));
            o.add("techer", t);
        }
        return o;
    }

    /** messge / messgetime / minputtime of the newest message of a group (gid) or of a school's news (sid). */
    private void latest(JsonObject o, String gid, String sid) {
        String text = "", time = "";
        for (Message m : newestFirst()) {
            if (gid != null ? m.gids.contains(gid) : schoolNews(m, sid)) {
                text = m.title.isEmpty() ? m.content : m.title;
                time = String.valueOf(m.inputtime);
                break;
            }
        }
        o.addProperty("messge", text);
        o.addProperty("messgetime", time);
        o.addProperty("minputtime", time);
    }

    private JsonObject applyJson(Apply a) {
        Group g = groups.get(a.gid);
        JsonObject course = find(courses, "cid", a.cid);
        JsonObject o = new JsonObject();
        o.addProperty("applyid", String.valueOf(a.id));
        o.addProperty("gid", a.gid);
        o.addProperty("uid", String.valueOf(a.uid));
        o.addProperty("status", String.valueOf(a.status));
        o.addProperty("type", a.type);
        o.addProperty("username", displayName(a.uid));
        o.addProperty("head", headOf(a.uid));
        o.addProperty("schoolname", schoolName(a.sid));
        o.addProperty("area", cityName(a.sid));
        o.addProperty("classname", g == null ? "" : g.name);
        o.addProperty("coursename", course == null ? "" : str(course, "name"));
        o.addProperty("duty", a.duty);
        return o;
    }

    // ---------------------------------------------------------------- Public

    private JsonObject sendCode(String to, boolean email) {
        if (email ? !to.matches("[^@\\s]+@[^@\\s]+") : !to.matches("\\d{5,20}")) {
            return fail(email ? "邮箱格式不正确" : "手机号格式不正确");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(to, code.toString());
        lastCodes.put(to, code.toString());
        System.out.println("[backend] verification code for " + to + ": " + code);
        return ok("发送成功");
    }

    /** Checks and uses up the code last sent to a phone number or email address. */
    private boolean takeCode(String to, String code) {
        if (to.isEmpty() || code.isEmpty() || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    /** Checks the code without using it up: a guardian linking by code sends the same code again to addrole_registered_*. */
    private boolean codeMatches(String to, String code) {
        return !to.isEmpty() && !code.isEmpty() && code.equals(codes.get(to));
    }

    private JsonObject checkArea(JsonObject q) {
        double lat, lng;
        try {
            lat = Double.parseDouble(str(q, "lat"));
            lng = Double.parseDouble(str(q, "lng"));
        } catch (NumberFormatException e) {
            return withData(fail("定位失败"), new JsonObject());
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject a : areas) {
            double d = Math.pow(a.get("lat").getAsDouble() - lat, 2) + Math.pow(a.get("lng").getAsDouble() - lng, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = a;
            }
        }
        JsonObject data = new JsonObject();
        if (best == null) {
            return withData(fail("定位失败"), data);
        }
        data.addProperty("id", str(best, "id"));
        data.addProperty("name", str(best, "name"));
        return withData(ok("定位成功"), data);
    }

    private JsonObject listAreas(String keyword, JsonObject q) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : areas) {
            if (str(a, "name").contains(keyword)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(a, "id"));
                o.addProperty("name", str(a, "name"));
                found.add(o);
            }
        }
        return withData(ok(found.isEmpty() ? "数据为空" : "获取成功"), page(found, q));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = 0, v = 0;
            try {
                u = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "")) : 0;
                v = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "")) : 0;
            } catch (NumberFormatException ignored) {
                // a part without digits counts as 0
            }
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private JsonObject getVersion(JsonObject q) {
        JsonObject data = new JsonObject();
        if (compareVersions(str(version, "name"), str(q, "version")) > 0) {
            data.addProperty("force", str(version, "force"));
            data.addProperty("url", str(version, "url"));
            data.addProperty("version", str(version, "name"));
            return withData(ok("success"), data);
        }
        return withData(ok("已是最新版本"), data);
    }

    private JsonObject uploadFile(BackendServer.Upload file) {
        if (file == null) {
            return fail("没有上传文件");
        }
        JsonObject o = ok("上传成功");
        o.addProperty("filepath", saveUpload(file));
        o.addProperty("filename", file.name);
        return o;
    }

    // ---------------------------------------------------------------- Member

    private JsonObject login(JsonObject q) {
        Account a = account(str(q, "username"));
        if (a == null || !a.password.equals(str(q, "password"))) {
            return withData(fail("用户名或密码错误"), new JsonObject());
        }
        if (!str(q, "deviceToken").isEmpty()) {
            a.deviceToken = str(q, "deviceToken");
        }
        JsonObject r = withData(ok("登录成功"), userJson(a));
        r.add("relation", profilesJson(a.uid));
        return r;
    }

    private Account newAccount(String to, boolean email, String password, String realname) {
        Account a = new Account();
        a.uid = newId();
        a.username = to;
        if (email) {
            a.email = to;
        } else {
            a.phone = to;
        }
        a.password = password;
        a.realname = realname;
        accounts.put(a.uid, a);
        return a;
    }

    private Profile newProfile(long account, int relation, String name, String relationdesc) {
        Profile p = new Profile();
        p.uid = newId();
        p.account = account;
        p.relation = relation;
        p.name = name;
        p.relationdesc = relationdesc;
        profiles.put(p.uid, p);
        return p;
    }

    private JsonObject register(String to, boolean email, JsonObject q) {
        if (to.isEmpty()) {
            return fail(email ? "邮箱不能为空" : "手机号不能为空");
        }
        if (account(to) != null) {
            return fail(email ? "该邮箱已注册" : "该手机号已注册");
        }
        if (str(q, "password").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!takeCode(to, str(q, "telverify"))) {
            return fail("验证码错误");
        }
        newAccount(to, email, str(q, "password"), str(q, "realname"));
        return ok("注册成功");
    }

    private JsonObject findPassword(String to, JsonObject q) {
        Account a = account(to);
        if (a == null) {
            return withData(fail("用户不存在"), new JsonObject());
        }
        if (!codeMatches(to, str(q, "telverify"))) {
            return withData(fail("验证码错误"), new JsonObject());
        }
        JsonObject data = userJson(a);
        data.addProperty("id", String.valueOf(a.uid));
        return withData(ok("登录成功"), data);
    }

    private JsonObject ucenter(JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        if (a == null) {
            return withData(fail("用户不存在"), new JsonObject());
        }
        JsonObject data = userJson(a);
        data.add("relation", profilesJson(a.uid));
        return withData(ok("获取成功"), data);
    }

    private JsonObject changePassword(JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (str(q, "new_password").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!takeCode(a.username, str(q, "telverify"))) {
            return fail("验证码错误");
        }
        a.password = str(q, "new_password");
        return ok("修改成功");
    }

    private static final String[] RELATION_DESC = {"", "管理员", "老师", "学生", "家长"};

    private JsonObject setRole(JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        int type = (int) num(q, "type");
        if (a == null) {
            return fail("用户不存在");
        }
        if (type < 1 || type > 3) {
            return fail("角色类型错误");
        }
        String sid = "";
        if (type == 1) {
            for (JsonObject admin : admins) {
                if (str(admin, "username").equals(str(q, "rusername")) && str(admin, "password").equals(str(q, "rpassword"))) {
                    sid = str(admin, "sid");
                }
            }
            if (sid.isEmpty()) {
                return fail("管理员账号或密码错误");
            }
        }
        for (Profile p : profilesOf(a.uid)) {
            if (p.relation == type && p.adminOf.equals(sid)) {
                return fail("已有该角色");
            }
        }
        Profile p = newProfile(a.uid, type, a.realname, RELATION_DESC[type]);
        p.adminOf = sid;
        if (type == 1) {
            for (Group g : groups.values()) {
                if (g.sid.equals(sid) && g.gtype.equals("1")) {
                    g.members.add(p.uid);
                }
            }
        }
        return ok("设置成功");
    }

    /** Links a student account to the account uid as a guardian role. */
    private JsonObject linkStudent(long uid, Account student, String relation) {
        for (Profile p : profilesOf(uid)) {
            if (p.relation == 4 && p.child == student.uid) {
                return fail("已关联该学生");
            }
        }
        Profile p = newProfile(uid, 4, student.realname, relation.isEmpty() ? RELATION_DESC[4] : relation);
        p.child = student.uid;
        return ok("设置成功");
    }

    private JsonObject addRoleRegistering(String to, boolean email, JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (to.isEmpty()) {
            return fail(email ? "邮箱不能为空" : "手机号不能为空");
        }
        if (account(to) != null) {
            return fail(email ? "该邮箱已注册" : "该手机号已注册");
        }
        if (str(q, "rpassword").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!takeCode(to, str(q, "rtelverify"))) {
            return fail("验证码错误");
        }
        Account student = newAccount(to, email, str(q, "rpassword"), str(q, "rrealname"));
        newProfile(student.uid, 3, student.realname, RELATION_DESC[3]);
        return linkStudent(a.uid, student, str(q, "relation"));
    }

    private JsonObject addRoleRegistered(JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        Account student = account(str(q, "rusername"));
        if (a == null) {
            return fail("用户不存在");
        }
        if (student == null || !student.password.equals(str(q, "rpassword"))) {
            return fail("学生账号或密码错误");
        }
        return linkStudent(a.uid, student, str(q, "relation"));
    }

    private JsonObject addRoleByCode(String to, JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        Account student = account(to);
        if (a == null) {
            return fail("用户不存在");
        }
        if (student == null) {
            return fail("学生账号不存在");
        }
        if (!takeCode(to, str(q, "rtelverify"))) {
            return fail("验证码错误");
        }
        return linkStudent(a.uid, student, str(q, "relation"));
    }

    private JsonObject attentionList(JsonObject q) {
        long uid = num(q, "uid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Follow f : follows) {
            if (f.uid == uid) {
                JsonObject s = find(schools, "id", f.sid);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(f.id));
                o.addProperty("sid", f.sid);
                o.addProperty("schoolname", str(s, "name"));
                o.addProperty("inputtime", String.valueOf(f.time));
                o.addProperty("schoolhead", str(s, "head"));
                o.addProperty("city", cityName(f.sid));
                out.add(o);
            }
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject attention(JsonObject q) {
        long uid = num(q, "uid");
        String sid = str(q, "sid");
        if (!profiles.containsKey(uid) && !accounts.containsKey(uid)) {
            return fail("用户不存在");
        }
        if (find(schools, "id", sid) == null) {
            return fail("学校不存在");
        }
        if (follows(uid, sid)) {
            return fail("已关注该学校");
        }
        Follow f = new Follow();
        f.id = newId();
        f.uid = uid;
        f.sid = sid;
        f.time = now();
        follows.add(f);
        return ok("关注成功");
    }

    private JsonObject unattention(JsonObject q) {
        long uid = num(q, "uid");
        String sid = str(q, "sid");
        boolean removed = false;
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).uid == uid && follows.get(i).sid.equals(sid)) {
                follows.remove(i);
                removed = true;
            }
        }
        return removed ? ok("取消关注成功") : fail("未关注该学校");
    }

    private JsonObject editUserInfo(JsonObject q) {
        Account a = accounts.get(num(q, "uid"));
        if (a == null) {
            return fail("用户不存在");
        }
        a.deviceToken = str(q, "deviceToken");
        return ok("修改成功");
    }

    private JsonObject editUserPic(JsonObject q, BackendServer.Upload file) {
        long uid = num(q, "uid");
        if (file == null) {
            return fail("没有上传文件");
        }
        if (!profiles.containsKey(uid) && !accounts.containsKey(uid)) {
            return fail("用户不存在");
        }
        String path = saveUpload(file);
        if (profiles.containsKey(uid)) {
            profiles.get(uid).head = path;
        } else {
            accounts.get(uid).head = path;
        }
        JsonObject o = ok("修改成功");
        o.addProperty("head", path);
        return o;
    }

    // ---------------------------------------------------------------- Message

    private JsonObject messageTypes() {
        JsonArray out = new JsonArray();
        for (JsonObject t : types) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            o.addProperty("inputtime", str(t, "inputtime"));
            out.add(o);
        }
        // data is the JSON text of the list (CommonDataResponse reads it as a string)
        JsonObject r = ok("获取成功");
        r.addProperty("data", out.toString());
        return r;
    }

    private Message newMessage(long uid, String catid, String catname, List<String> gids) {
        Message m = new Message();
        m.id = newId();
        m.uid = uid;
        m.catid = catid;
        m.catname = catname;
        m.gids.addAll(gids);
        m.inputtime = now();
        messages.put(m.id, m);
        return m;
    }

    /** The groups of a scale string that uid may post to. */
    private List<String> postableGroups(long uid, String scale) {
        List<String> out = new ArrayList<String>();
        for (String gid : splitScale(scale)) {
            Group g = groups.get(gid);
            if (g != null && canPost(uid, g)) {
                out.add(gid);
            }
        }
        return out;
    }

    private JsonObject addInfo(JsonObject q) {
        long uid = num(q, "uid");
        if (!profiles.containsKey(uid)) {
            return fail("用户不存在");
        }
        JsonObject type = find(types, "id", str(q, "catid"));
        if (type == null) {
            return fail("信息类型不存在");
        }
        List<String> gids = postableGroups(uid, str(q, "scale"));
        if (gids.isEmpty()) {
            return fail("请选择发布范围");
        }
        if (str(q, "content").isEmpty() && str(q, "title").isEmpty()) {
            return fail("内容不能为空");
        }
        Message m = newMessage(uid, str(type, "id"), str(type, "name"), gids);
        m.title = str(q, "title");
        m.content = str(q, "content");
        m.file = jsonList(str(q, "file")).isEmpty() ? "[]" : str(q, "file");
        return ok("发布信息成功");
    }

    private JsonObject reply(JsonObject q) {
        Message m = messages.get(num(q, "mid"));
        if (m == null) {
            return fail("信息不存在");
        }
        if (str(q, "content").isEmpty()) {
            return fail("回复内容不能为空");
        }
        Reply r = new Reply();
        r.uid = num(q, "uid");
        r.ruid = num(q, "ruid");
        r.content = str(q, "content");
        r.time = now();
        m.replies.add(r);
        m.seenReplies.put(r.ruid, m.replies.size());
        return ok("回复成功");
    }

    private JsonObject hit(JsonObject q) {
        Message m = messages.get(num(q, "mid"));
        long ruid = num(q, "ruid");
        if (m == null) {
            return fail("信息不存在");
        }
        if (m.hits.containsKey(ruid)) {
            return fail("您已经赞过了");
        }
        m.hits.put(ruid, now());
        return ok("点赞成功");
    }

    private JsonObject searchRole(JsonObject q) {
        long ruid = num(q, "ruid");
        String keyword = str(q, "keyword");
        List<String> mine = new ArrayList<String>();
        for (Group g : groupsOf(ruid)) {
            mine.add(g.gid);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Message m : newestFirst()) {
            if (Collections.disjoint(m.gids, mine) || !(m.title.contains(keyword) || m.content.contains(keyword))) {
                continue;
            }
            StringBuilder files = new StringBuilder();
            for (JsonObject f : jsonList(filenames(m))) {
                files.append(files.length() == 0 ? "" : "|").append(str(f, "filepath"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(m.id));
            o.addProperty("catid", m.catid);
            o.addProperty("catname", m.catname);
            o.addProperty("title", m.title);
            o.addProperty("username", displayName(m.uid));
            o.addProperty("content", m.content);
            o.addProperty("head", headOf(m.uid));
            // file must be present (the adapter reads it with getString); the reply omits null values
            o.addProperty("file", files.toString());
            o.addProperty("thumb", "");
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject setRemind(JsonObject q) {
        long uid = num(q, "uid");
        String id = str(q, "gid");
        Group g = groups.get(id);
        if (!(g != null && canPost(uid, g)) && !follows(uid, id)) {
            return fail("群不存在");
        }
        reminds.put(uid + ":" + id, num(q, "isremind") == 0 ? "0" : "1");
        return ok("设置提醒成功");
    }

    private JsonObject selectClass(JsonObject q) {
        long ruid = num(q, "ruid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Group g : groupsOf(ruid)) {
            JsonObject o = new JsonObject();
            o.addProperty("gid", g.gid);
            o.addProperty("name", g.name);
            o.addProperty("head", g.ghead);
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject showMessage(JsonObject q) {
        Message m = messages.get(num(q, "id"));
        long ruid = num(q, "ruid");
        if (m == null) {
            JsonObject gone = new JsonObject();
            gone.addProperty("id", str(q, "id"));
            gone.addProperty("inputtime", "");
            gone.addProperty("username", "");
            gone.addProperty("ishit", 0);
            gone.add("reply", new JsonArray());
            return withData(fail("信息已被删除"), gone);
        }
        m.readers.add(ruid);
        m.seenReplies.put(ruid, m.replies.size());
        JsonObject o = messageJson(m, ruid);
        JsonArray replies = new JsonArray();
        for (Reply r : m.replies) {
            JsonObject x = new JsonObject();
            x.addProperty("rcontent", r.content);
            x.addProperty("username", displayName(profiles.containsKey(r.ruid) ? r.ruid : r.uid));
            x.addProperty("head", headOf(profiles.containsKey(r.ruid) ? r.ruid : r.uid));
            x.addProperty("rinputtime", String.valueOf(r.time));
            replies.add(x);
        }
        o.add("reply", replies);
        return withData(ok("获取成功"), o);
    }

    private JsonObject hitList(JsonObject q) {
        Message m = messages.get(num(q, "mid"));
        if (m == null) {
            return withData(fail("信息不存在"), new JsonArray());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Long> h : m.hits.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("username", displayName(h.getKey()));
            o.addProperty("head", headOf(h.getKey()));
            o.addProperty("inputtime", String.valueOf(h.getValue()));
            out.add(o);
        }
        return withData(ok("获取成功"), out);
    }

    private JsonObject deleteMessage(JsonObject q) {
        Message m = messages.get(num(q, "mid"));
        long uid = num(q, "uid");
        if (m == null) {
            return fail("信息不存在");
        }
        boolean allowed = m.uid == uid;
        for (String gid : m.gids) {
            Group g = groups.get(gid);
            allowed |= g != null && isManager(uid, g);
        }
        if (!allowed) {
            return fail("没有删除权限");
        }
        messages.remove(m.id);
        return ok("删除成功");
    }

    private JsonObject messageList(List<Message> list, long viewer, JsonObject q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Message m : list) {
            out.add(messageJson(m, viewer));
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject messagesByGroup(JsonObject q) {
        String gid = str(q, "gid");
        String catid = str(q, "catid");
        List<Message> found = new ArrayList<Message>();
        for (Message m : newestFirst()) {
            if (m.gids.contains(gid) && (catid.isEmpty() || catid.equals("-1") || catid.equals(m.catid))) {
                found.add(m);
            }
        }
        return messageList(found, num(q, "uid"), q);
    }

    private JsonObject messagesBySchool(JsonObject q) {
        String sid = str(q, "sid");
        List<Message> found = new ArrayList<Message>();
        for (Message m : newestFirst()) {
            if (schoolNews(m, sid)) {
                found.add(m);
            }
        }
        return messageList(found, num(q, "uid"), q);
    }

    private JsonObject messagesWithNewReplies(JsonObject q) {
        String gid = str(q, "gid");
        long uid = num(q, "uid");
        Set<Long> me = family(uid);
        Profile p = profiles.get(uid);
        if (p != null) {
            me.add(p.account);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Message m : newestFirst()) {
            if (!m.gids.contains(gid)) {
                continue;
            }
            boolean involved = m.uid == uid;
            for (Reply r : m.replies) {
                involved |= r.ruid == uid;
            }
            Integer seen = m.seenReplies.get(uid);
            int count = 0;
            for (int i = seen == null ? 0 : seen; i < m.replies.size(); i++) {
                if (!me.contains(m.replies.get(i).ruid) && !me.contains(m.replies.get(i).uid)) {
                    count++;
                }
            }
            if (involved && count > 0) {
                JsonObject o = messageJson(m, uid);
                o.addProperty("count", count);
                out.add(o);
            }
        }
        if (!q.has("num")) {
            q.addProperty("num", 20);
        }
        JsonObject r = withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
        r.addProperty("serverTime", String.valueOf(now()));
        return r;
    }

    private JsonObject homeList(JsonObject q) {
        long uid = num(q, "uid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Group g : groupsOf(uid)) {
            out.add(groupJson(g, uid));
        }
        for (Follow f : follows) {
            if (f.uid != uid) {
                continue;
            }
            JsonObject s = find(schools, "id", f.sid);
            JsonObject o = new JsonObject();
            o.addProperty("gid", "");
            o.addProperty("sid", f.sid);
            o.addProperty("gname", str(s, "name"));
            o.addProperty("gtype", "7");
            o.addProperty("schoolname", str(s, "name"));
            o.addProperty("area", cityName(f.sid));
            o.addProperty("ghead", str(s, "head"));
            o.addProperty("bg", "/");
            o.addProperty("isremind", remind(uid, f.sid));
            o.addProperty("unshownum", unread(uid, null, f.sid));
            latest(o, null, f.sid);
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject editGroupBg(JsonObject q, BackendServer.Upload file) {
        Group g = groups.get(str(q, "gid"));
        if (file == null) {
            return fail("没有上传文件");
        }
        if (g == null || !canPost(num(q, "uid"), g)) {
            return fail("群不存在");
        }
        g.bg = saveUpload(file);
        JsonObject o = ok("修改成功");
        o.addProperty("bg", g.bg);
        return o;
    }

    // ---------------------------------------------------------------- Group

    private JsonObject getGrade(JsonObject q) {
        String sid = str(q, "sid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject grade : grades) {
            if (!str(grade, "sid").equals(sid)) {
                continue;
            }
            JsonArray classes = new JsonArray();
            for (Group g : groups.values()) {
                if (g.gradeid.equals(str(grade, "id"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("groupid", g.gid);
                    c.addProperty("name", g.name);
                    classes.add(c);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(grade, "id"));
            o.addProperty("name", str(grade, "name"));
            o.add("class", classes);
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject groupCourses(JsonObject q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : courses) {
            if (str(c, "sid").equals(str(q, "sid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("cid", str(c, "cid"));
                o.addProperty("name", str(c, "name"));
                out.add(o);
            }
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    /** Who may approve a join request: the school's admins, and for classes (not head teachers) the head teacher. */
    private Set<Long> approvers(Apply a) {
        Set<Long> out = new LinkedHashSet<Long>();
        for (Profile p : profiles.values()) {
            if (isAdminOf(p.uid, a.sid)) {
                out.add(p.uid);
            }
        }
        Group g = groups.get(a.gid);
        if (g != null && g.headTeacher != 0 && (a.type.equals("0") || a.type.equals("2"))) {
            out.add(g.headTeacher);
        }
        out.remove(a.uid);
        return out;
    }

    private void approve(Apply a) {
        a.status = 2;
        Group g = groups.get(a.gid);
        if (g == null) {
            return;
        }
        g.members.add(a.uid);
        Profile p = profiles.get(a.uid);
        if (a.type.equals("1")) {
            g.headTeacher = a.uid;
        } else if (a.type.equals("3") && p != null && p.relation == 1) {
            p.adminOf = a.sid;
        }
    }

    /** Files one join request per type; a request nobody could approve is approved at once. */
    private JsonObject requestJoin(long uid, String sid, String gid, List<String> typeList, String cid, String duty) {
        if (!profiles.containsKey(uid)) {
            return fail("用户不存在");
        }
        if (find(schools, "id", sid) == null) {
            return fail("学校不存在");
        }
        List<Apply> made = new ArrayList<Apply>();
        for (String type : typeList) {
            String target = gid;
            if (type.equals("3")) {
                for (Group g : groups.values()) {
                    if (g.sid.equals(sid) && g.gtype.equals("1")) {
                        target = g.gid;
                    }
                }
            }
            Group g = groups.get(target);
            if (g == null || !g.sid.equals(sid)) {
                return fail("班级不存在");
            }
            for (Apply a : applies.values()) {
                if (a.uid == uid && a.gid.equals(target) && a.type.equals(type) && a.status == 1) {
                    return fail("已提交申请，请等待审核");
                }
            }
            Apply a = new Apply();
            a.id = newId();
            a.uid = uid;
            a.sid = sid;
            a.gid = target;
            a.type = type;
            a.cid = cid;
            a.duty = duty;
            a.time = now();
            made.add(a);
        }
        if (made.isEmpty()) {
            return fail("请选择身份");
        }
        boolean waiting = false;
        for (Apply a : made) {
            applies.put(a.id, a);
            if (approvers(a).isEmpty()) {
                approve(a);
            } else {
                waiting = true;
            }
        }
        return ok(waiting ? "申请已提交，请等待审核" : "加入成功");
    }

    private JsonObject teacherAdd(JsonObject q) {
        List<String> typeList = new ArrayList<String>();
        for (String t : str(q, "type").split("\\|")) {
            if (t.equals("1") || t.equals("2") || t.equals("3")) {
                typeList.add(t);
            }
        }
        String cid = str(q, "cid").equals("-1") ? "" : str(q, "cid");
        return requestJoin(num(q, "uid"), str(q, "sid"), str(q, "gid"), typeList, cid, str(q, "duty"));
    }

    private JsonObject studentAdd(JsonObject q) {
        return requestJoin(num(q, "uid"), str(q, "sid"), str(q, "gid"), Collections.singletonList("0"), "", "");
    }

    private JsonObject groupMembers(JsonObject q) {
        Group g = groups.get(str(q, "gid"));
        JsonObject data = new JsonObject();
        if (g == null) {
            data.add("member", new JsonArray());
            data.addProperty("ismanager", 0);
            return withData(fail("群不存在"), data);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (long uid : g.members) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", String.valueOf(uid));
            o.addProperty("realname", displayName(uid));
            o.addProperty("head", headOf(uid));
            out.add(o);
        }
        data.add("member", page(out, q));
        data.addProperty("ismanager", isManager(num(q, "ruid"), g) ? 1 : 0);
        return withData(ok("获取成功"), data);
    }

    private boolean leave(Group g, long uid) {
        if (g == null || !g.members.remove(uid)) {
            return false;
        }
        if (g.headTeacher == uid) {
            g.headTeacher = 0;
        }
        return true;
    }

    private JsonObject deleteMember(JsonObject q) {
        return leave(groups.get(str(q, "gid")), num(q, "uid")) ? ok("删除成功") : fail("该成员不在群中");
    }

    private JsonObject quit(JsonObject q) {
        return leave(groups.get(str(q, "gid")), num(q, "uid")) ? ok("退群成功") : fail("您不在该群中");
    }

    private JsonObject applyList(JsonObject q) {
        long ruid = num(q, "ruid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<Apply> all = new ArrayList<Apply>(applies.values());
        Collections.reverse(all);
        for (Apply a : all) {
            if (a.uid == ruid || approvers(a).contains(ruid)) {
                out.add(applyJson(a));
            }
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject doCheck(JsonObject q) {
        Apply a = applies.get(num(q, "id"));
        if (a == null || a.status != 1) {
            return fail("申请不存在");
        }
        if (!approvers(a).contains(num(q, "ruid"))) {
            return fail("没有审核权限");
        }
        approve(a);
        return ok("审核成功");
    }

    private JsonObject deleteApply(JsonObject q) {
        Apply a = applies.get(num(q, "applyid"));
        if (a == null) {
            return fail("申请不存在");
        }
        if (a.status == 1) {
            a.status = 3;
        }
        return ok("操作成功");
    }

    private JsonObject addressBook(JsonObject q) {
        long uid = num(q, "uid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Group g : groupsOf(uid)) {
            if (g.gtype.equals("1")) {
                continue;
            }
            JsonArray users = new JsonArray();
            for (long member : g.members) {
                Profile p = profiles.get(member);
                Account a = p == null ? accounts.get(member) : accounts.get(p.account);
                JsonObject u = new JsonObject();
                u.addProperty("realname", displayName(member));
                u.addProperty("head", headOf(member));
                u.addProperty("phone", a == null ? "" : a.phone);
                u.addProperty("email", a == null ? "" : a.email);
                users.add(u);
            }
            JsonObject o = new JsonObject();
            o.addProperty("sname", schoolName(g.sid));
            o.addProperty("gname", g.name);
            o.add("userInfo", users);
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject editGroupLogo(JsonObject q, BackendServer.Upload file) {
        Group g = groups.get(str(q, "gid"));
        if (file == null) {
            return fail("没有上传文件");
        }
        if (g == null || !canPost(num(q, "uid"), g)) {
            return fail("群不存在");
        }
        g.ghead = saveUpload(file);
        JsonObject o = ok("修改成功");
        o.addProperty("head", g.ghead);
        return o;
    }

    // ---------------------------------------------------------------- School

    private JsonObject searchSchools(JsonObject q) {
        String cid = str(q, "cid");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject s : schools) {
            if ((cid.isEmpty() || str(s, "cid").equals(cid)) && str(s, "name").contains(str(q, "keyword"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("name", str(s, "name"));
                o.addProperty("head", str(s, "head"));
                out.add(o);
            }
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    private JsonObject schoolInfo(JsonObject q) {
        JsonObject s = find(schools, "id", str(q, "sid"));
        JsonObject data = new JsonObject();
        if (s == null) {
            return withData(fail("学校不存在"), data);
        }
        data.addProperty("name", str(s, "name"));
        data.addProperty("info", str(s, "info"));
        data.addProperty("address", str(s, "address"));
        data.addProperty("phone", str(s, "phone"));
        return withData(ok("获取成功"), data);
    }

    private JsonObject schoolCourses(JsonObject q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : courses) {
            if (str(c, "sid").equals(str(q, "sid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", str(c, "name"));
                o.addProperty("info", str(c, "info"));
                if (c.has("thumb")) {
                    o.addProperty("thumb", str(c, "thumb"));
                }
                out.add(o);
            }
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    // ---------------------------------------------------------------- Vote

    private JsonObject addVote(JsonObject q) {
        long uid = num(q, "uid");
        if (!profiles.containsKey(uid)) {
            return fail("用户不存在");
        }
        List<JsonObject> options = jsonList(str(q, "option"));
        if (options.size() < 2) {
            return fail("至少需要两个选项");
        }
        if (num(q, "vote_time") <= now()) {
            return fail("截止时间必须晚于当前时间");
        }
        List<String> gids = postableGroups(uid, str(q, "scale"));
        if (gids.isEmpty()) {
            return fail("请选择发布范围");
        }
        Message m = newMessage(uid, "0", "调查投票", gids);
        m.title = "";
        m.content = str(q, "content");
        m.file = str(q, "option");
        m.votetype = (int) num(q, "votetype");
        m.optiontype = (int) num(q, "optiontype");
        m.voteTime = num(q, "vote_time");
        return ok("发布投票成功");
    }

    private JsonObject castVote(JsonObject q) {
        Message m = messages.get(num(q, "vid"));
        long ruid = num(q, "ruid");
        if (m == null || !"0".equals(m.catid)) {
            return fail("投票已被删除");
        }
        if (now() > m.voteTime) {
            return fail("投票已结束");
        }
        if (m.ballots.containsKey(ruid)) {
            return fail("您已经投过票了");
        }
        Set<Integer> chosen = new LinkedHashSet<Integer>();
        for (String s : str(q, "index").split("\\|")) {
            try {
                int i = Integer.parseInt(s.trim());
                if (i >= 0 && i < options(m).size()) {
                    chosen.add(i);
                }
            } catch (NumberFormatException ignored) {
                // empty item after the trailing '|'
            }
        }
        if (chosen.isEmpty() || (m.optiontype == 0 && chosen.size() > 1)) {
            return fail("请选择选项");
        }
        m.ballots.put(ruid, chosen);
        return ok("投票成功");
    }

    private JsonObject showVote(JsonObject q) {
        Message m = messages.get(num(q, "id"));
        long uid = num(q, "uid");
        JsonObject data = new JsonObject();
        JsonArray info = new JsonArray();
        if (m == null || !"0".equals(m.catid)) {
            data.addProperty("id", str(q, "id"));
            data.addProperty("inputtime", "");
            data.addProperty("username", "");
            data.addProperty("isvote", 0);
            data.addProperty("isexpire", 1);
            data.addProperty("optiontype", "0");
            data.addProperty("filenames", "[]");
            data.add("option", new JsonArray());
            JsonObject r = withData(ok("投票已被删除"), data);
            r.add("voteinfo", info);
            return r;
        }
        m.readers.add(uid);
        List<JsonObject> options = options(m);
        JsonArray texts = new JsonArray();
        int[] counts = new int[options.size()];
        for (Set<Integer> ballot : m.ballots.values()) {
            for (int i : ballot) {
                counts[i]++;
            }
        }
        int voters = m.ballots.size();
        for (int i = 0; i < options.size(); i++) {
            texts.add(str(options.get(i), "option"));
            JsonObject item = new JsonObject();
            item.addProperty("option", str(options.get(i), "option"));
            item.addProperty("num", String.valueOf(counts[i]));
            item.addProperty("proportion", voters == 0 ? 0 : counts[i] * 100 / voters);
            info.add(item);
        }
        data.addProperty("id", String.valueOf(m.id));
        data.addProperty("uid", String.valueOf(m.uid));
        data.addProperty("username", displayName(m.uid));
        data.addProperty("head", headOf(m.uid));
        data.addProperty("content", m.content);
        data.addProperty("catname", m.catname);
        data.addProperty("inputtime", String.valueOf(m.inputtime));
        data.addProperty("vote_time", String.valueOf(m.voteTime));
        data.addProperty("votetype", String.valueOf(m.votetype));
        data.addProperty("optiontype", String.valueOf(m.optiontype));
        data.addProperty("isvote", m.ballots.containsKey(uid) ? 1 : 0);
        data.addProperty("isexpire", now() > m.voteTime ? 1 : 0);
        data.addProperty("filenames", m.file);
        data.add("option", texts);
        JsonObject r = withData(ok("获取成功"), data);
        r.add("voteinfo", info);
        return r;
    }

    // ---------------------------------------------------------------- Activity

    private JsonObject addActivity(JsonObject q) {
        long ruid = num(q, "ruid");
        if (!profiles.containsKey(ruid)) {
            return fail("用户不存在");
        }
        if (str(q, "title").isEmpty()) {
            return fail("标题不能为空");
        }
        if (num(q, "end_time") != 0 && num(q, "end_time") < num(q, "start_time")) {
            return fail("结束时间不能早于开始时间");
        }
        Activity a = new Activity();
        a.id = newId();
        a.ruid = ruid;
        a.uid = num(q, "uid");
        a.title = str(q, "title");
        a.start = num(q, "start_time");
        a.end = num(q, "end_time");
        a.remind = (int) num(q, "remind_time");
        a.frequency = (int) num(q, "frequency");
        a.gids.addAll(postableGroups(ruid, str(q, "scale")));
        a.inputtime = now();
        activities.put(a.id, a);
        return ok("添加成功");
    }

    private JsonObject getActivities(JsonObject q) {
        long ruid = num(q, "ruid");
        List<String> mine = new ArrayList<String>();
        for (Group g : groupsOf(ruid)) {
            mine.add(g.gid);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Activity a : activities.values()) {
            if (a.hiddenFor.contains(ruid) || (a.ruid != ruid && Collections.disjoint(a.gids, mine))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(a.id));
            o.addProperty("title", a.title);
            o.addProperty("start_time", String.valueOf(a.start));
            o.addProperty("end_time", String.valueOf(a.end));
            o.addProperty("frequency", String.valueOf(a.frequency));
            o.addProperty("isremind", a.remind > 1 ? "1" : "0");
            o.addProperty("remind_time", String.valueOf(a.remind));
            o.addProperty("inputtime", String.valueOf(a.inputtime));
            out.add(o);
        }
        return withData(ok(out.isEmpty() ? "数据为空" : "获取成功"), page(out, q));
    }

    /** The author deletes the item; anyone else only stops seeing it. */
    private JsonObject deleteActivity(JsonObject q) {
        Activity a = activities.get(num(q, "id"));
        long ruid = num(q, "ruid");
        if (a == null) {
            return fail("日程不存在");
        }
        if (a.ruid == ruid) {
            activities.remove(a.id);
        } else {
            a.hiddenFor.add(ruid);
        }
        return ok("删除成功");
    }
}
