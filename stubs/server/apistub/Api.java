// Part of the API server stand-in (see ApiServer): the endpoints and their JSON replies.
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Raw;
import apistub.ApiServer.Req;
import apistub.Store.Baby;
import apistub.Store.Comment;
import apistub.Store.Event;
import apistub.Store.Img;
import apistub.Store.Link;
import apistub.Store.Note;
import apistub.Store.Notice;
import apistub.Store.Picture;
import apistub.Store.Tag;
import apistub.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static apistub.ApiServer.invalid;
import static apistub.ApiServer.notFound;

/** The endpoints of the API server stand-in, and the JSON views of the stored records. */
class Api {

    private final ApiServer srv;
    private final Store st;
    private final SecureRandom random = new SecureRandom();

    Api(ApiServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    // ---- JSON helpers

    /** An ordered JSON object from key/value pairs; numbers become Strings, null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) v = String.valueOf(v);
            if (v != null) m.put((String) kv[i], v);
        }
        return m;
    }

    static final Map<String, String> OK = Map.of("result", "ok");

    /** Who sees the answer (for isFollowing/isLike/...) and the server's own URL. */
    static class View {
        final String base;
        final Integer me;

        View(String base, Integer me) {
            this.base = base;
            this.me = me;
        }

        String url(String rel) {
            return rel == null || rel.isEmpty() || rel.startsWith("http") ? rel : base + rel;
        }
    }

    View v(Req r) {
        return new View(r.base, r.caller);
    }

    // ---- views

    Map<String, Object> pic(View v, Integer id) {
        Picture p = id == null ? null : Store.byId(st.pictures, id);
        return p == null ? null : map("id", p.id, "pic_url_real", v.base + "pictures/" + p.name);
    }

    Map<String, Object> user(View v, User u) {
        if (u == null) return null;
        boolean self = v.me != null && v.me == u.id;
        return map("id", u.id, "username", u.username, "avatar", v.url(u.avatar),
                "mobile", self ? u.mobile : null, "url", v.base + "users/" + u.id,
                "babys_text", st.babysText(u.id), "sign", u.sign == null ? "" : u.sign,
                "level", u.level, "score", u.score, "is_vip", u.is_vip,
                "num_of_notes", st.notesOf(u.id),
                "num_of_following", Store.count(st.follows, u.id, null),
                "num_of_followers", Store.count(st.follows, null, u.id),
                "num_of_likes", st.likesReceived(u.id),
                "isFollowing", v.me != null && Store.link(st.follows, v.me, u.id) != null,
                "isFollowed", v.me != null && Store.link(st.follows, u.id, v.me) != null);
    }

    Map<String, Object> note(View v, Note n, boolean images) {
        Img first = n.images.isEmpty() ? null : n.images.get(0);
        List<Map<String, Object>> labels = new ArrayList<>();
        if (first != null)
            for (Map<String, String> l : first.labels) labels.add(map("left", l.get("left"), "top", l.get("top"), "text", l.get("text")));
        Map<String, Object> picture = first == null ? null : pic(v, first.picture_id);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (int t : n.tag_ids) tags.add(tag(v, Store.byId(st.tags, t)));
        List<Map<String, Object>> imgs = null;
        if (images) {
            imgs = new ArrayList<>();
            for (Img i : n.images)
                imgs.add(map("picture_id", i.picture_id, "path", i.path, "picture", pic(v, i.picture_id), "labels", i.labels));
        }
        return map("id", n.id, "user_id", n.user_id, "user", user(v, Store.byId(st.users, n.user_id)),
                "content", n.content, "created_at_ago", Store.ago(n.created), "url", v.base + "notes/" + n.id,
                "event_id", n.event_id, "is_best", n.is_best,
                "isFavorite", v.me != null && Store.link(st.favorites, v.me, n.id) != null,
                "isLike", v.me != null && Store.link(st.likes, v.me, n.id) != null,
                "num_of_likes", Store.count(st.likes, null, n.id),
                "tags", tags,
                "defaultImage", map("picture", picture == null ? map("id", "", "pic_url_real", "") : picture, "labels", labels),
                "images", imgs);
    }

    Map<String, Object> tag(View v, Tag t) {
        Map<String, Object> cover = pic(v, t.cover);
        if (cover == null)  // no cover of its own: the picture of its newest note
            for (int i = st.notes.size() - 1; i >= 0 && cover == null; i--) {
                Note n = st.notes.get(i);
                if (n.tag_ids.contains(t.id) && !n.images.isEmpty()) cover = pic(v, n.images.get(0).picture_id);
            }
        return map("id", t.id, "name", t.name, "title", t.name, "content", t.content == null ? "" : t.content,
                "cover", cover, "url", v.base + "tags/" + t.id,
                "num_of_followers", Store.count(st.tagfollows, null, t.id), "num_of_notes", st.notesWithTag(t.id),
                "isFollowing", v.me != null && Store.link(st.tagfollows, v.me, t.id) != null);
    }

    Map<String, Object> event(View v, Event e) {
        int notes = 0;
        for (Note n : st.notes) if (n.event_id != null && n.event_id == e.id) notes++;
        return map("id", e.id, "title", e.title, "content", e.content == null ? "" : e.content,
                "cover", pic(v, e.cover), "end_at", e.end_at, "url", v.base + "events/" + e.id, "num_of_notes", notes);
    }

    Map<String, Object> comment(View v, Comment c) {
        return map("id", c.id, "note_id", c.note_id, "user_id", c.user_id, "fid", c.fid, "content", c.content,
                "created_at_ago", Store.ago(c.created), "user", user(v, Store.byId(st.users, c.user_id)));
    }

    /** A like or favourite record, with its note when expand=note. */
    Map<String, Object> noteLink(View v, Link l, boolean expand) {
        Note n = Store.byId(st.notes, l.target);
        return map("id", l.id, "note_id", l.target, "user_id", l.user_id, "created_at_ago", Store.ago(l.created),
                "user", user(v, Store.byId(st.users, l.user_id)), "note", expand && n != null ? note(v, n, false) : null);
    }

    Map<String, Object> follow(View v, Link l) {
        return map("id", l.id, "user_id", l.user_id, "following_user_id", l.target, "created_at_ago", Store.ago(l.created),
                "user", user(v, Store.byId(st.users, l.user_id)), "followingUser", user(v, Store.byId(st.users, l.target)));
    }

    Map<String, Object> notice(View v, Notice n) {
        Map<String, Object> ext;
        if (n.ext != null) {  // a system notice as seeded: its pictures resolved on this server
            ext = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : n.ext.entrySet())
                ext.put(e.getKey(), e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("pictures/")
                        ? v.url(e.getValue().getAsString()) : e.getValue());
            ext.put("created_at_ago", Store.ago(n.created));
        } else {
            User a = Store.byId(st.users, n.actor_id);
            Note note = n.note_id == null ? null : Store.byId(st.notes, n.note_id);
            Map<String, Object> pic = note == null || note.images.isEmpty() ? null : pic(v, note.images.get(0).picture_id);
            ext = map("user_id", n.actor_id, "username", a == null ? null : a.username, "avatar", a == null ? null : v.url(a.avatar),
                    "content", n.content, "note_id", n.note_id, "defaultImage", pic == null ? null : pic.get("pic_url_real"));
        }
        return map("id", n.id, "type", n.type, "user_id", n.user_id, "ext", ApiServer.GSON.toJson(ext),
                "created_at_ago", Store.ago(n.created));
    }

    Map<String, Object> baby(Baby b) {
        String sex = "1".equals(b.sex) ? "男" : "2".equals(b.sex) ? "女" : "";
        return map("id", b.id, "user_id", b.user_id, "name", b.name == null ? "" : b.name, "sex", sex,
                "birthday", b.birthday, "birthday_string", new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(b.birthday * 1000)),
                "status", b.status, "status_text", Store.statusText(b.status));
    }

    // ---- lists: order (orderby=key asc|desc), pages (page, per-page) and the feeds (start_id, type)

    static List<Map<String, Object>> list(Req r, List<Map<String, Object>> items, String defaultOrder) {
        String[] o = (r.q("orderby") == null ? defaultOrder : r.q("orderby")).trim().split("\\s+");
        String key = o[0];
        boolean desc = o.length > 1 && o[1].equalsIgnoreCase("desc");
        Comparator<Map<String, Object>> c = (a, b) -> {
            Object x = a.get(key), y = b.get(key);
            if (x == null || y == null) return 0;
            try {
                return Long.compare(Long.parseLong(x.toString()), Long.parseLong(y.toString()));
            } catch (NumberFormatException e) {
                return x.toString().compareTo(y.toString());
            }
        };
        List<Map<String, Object>> l = new ArrayList<>(items);
        l.sort(desc ? c.reversed() : c);
        return page(r, l);
    }

    static <T> List<T> page(Req r, List<T> l) {
        int per = Math.max(1, r.qInt("per-page", 10)), page = Math.max(1, r.qInt("page", 1));
        int from = Math.min(l.size(), (page - 1) * per);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + per)));
    }

    /** type new: the newest (newer than start_id when it is not 0); type old: older than start_id. */
    List<Map<String, Object>> feed(Req r, Predicate<Note> which) {
        int start = r.qInt("start_id", 0), per = Math.max(1, r.qInt("per-page", 10));
        boolean old = "old".equals(r.q("type"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = st.notes.size() - 1; i >= 0 && l.size() < per; i--) {
            Note n = st.notes.get(i);
            if (start > 0 && (old ? n.id >= start : n.id <= start)) continue;
            if (which.test(n)) l.add(note(v(r), n, false));
        }
        return l;
    }

    void notify(int type, int to, int actor, Integer noteId, String content) {
        if (to == actor) return;
        Notice n = new Notice();
        n.type = type;
        n.user_id = to;
        n.actor_id = actor;
        n.note_id = noteId;
        n.content = content;
        Store.add(st.notices, n);
    }

    private Note noteOf(Req r) {
        Note n = Store.byId(st.notes, r.s("note_id"));
        if (n == null) throw notFound("笔记");
        return n;
    }

    private String token(User u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        st.tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    private User checkLogin(Req r) {
        String mobile = r.s("mobile"), password = r.s("password");
        if (mobile == null) throw invalid("mobile", "手机号不能为空");
        if (password == null) throw invalid("password", "密码不能为空");
        User u = st.userByMobile(mobile);
        if (u == null) throw invalid("mobile", "该手机号尚未注册");
        if (!password.equals(u.password)) throw invalid("password", "密码错误");
        return u;
    }

    // ---- endpoints

    void register() {
        // users and sign-in
        srv.route("POST", "user/login", r -> {
            User u = checkLogin(r);
            return map("user", user(new View(r.base, u.id), u), "token", token(u), "token_type", "Bearer");
        });
        srv.route("POST", "user/token", r -> map("token", token(checkLogin(r)), "token_type", "Bearer"));
        srv.route("POST", "user/password", r -> {
            User u = r.actor();
            String old = r.s("old_password"), pw = r.s("password");
            if (old == null || !old.equals(u.password)) throw invalid("old_password", "原密码不正确");
            if (pw == null) throw invalid("password", "新密码不能为空");
            u.password = pw;
            return OK;
        });
        srv.route("POST", "sms/code", r -> {
            String m = Store.mobile(r.s("mobile"));
            if (m.isEmpty()) throw invalid("mobile", "手机号不能为空");
            String code = String.format("%06d", random.nextInt(1_000_000));
            st.smsCodes.put(m, code);
            ApiServer.log("SMS code for " + m + ": " + code);
            return map("message", "验证码已发送");
        });
        srv.route("POST", "user/binding", r -> {
            String mobile = r.s("mobile"), code = r.s("code"), pw = r.s("password"), uid = r.s("user_id");
            String m = Store.mobile(mobile);
            if (m.isEmpty()) throw invalid("mobile", "手机号不能为空");
            User target = uid == null ? null : Store.byId(st.users, uid);
            if (uid != null && target == null) throw notFound("用户");
            User other = st.userByMobile(m);
            if (other != null && other != target) throw invalid("mobile", "该手机号已被绑定");
            if (code == null || !code.equals(st.smsCodes.get(m))) throw invalid("code", "验证码不正确");
            if (pw == null) throw invalid("password", "密码不能为空");
            if (target == null) {
                target = new User();
                target.username = "花糖用户" + m.substring(Math.max(0, m.length() - 4));
                target.avatar = st.pictureByName("seed-avatar0.png") != null ? "pictures/seed-avatar0.png" : null;
                Store.add(st.users, target);
            }
            target.mobile = m;
            target.password = pw;
            st.smsCodes.remove(m);
            return user(new View(r.base, target.id), target);
        });
        srv.route("GET", "users/([^/]+)", r -> {
            User u = Store.byId(st.users, r.g(1));
            if (u == null) throw notFound("用户");
            return user(v(r), u);
        });
        srv.route("PUT", "users/([^/]+)", r -> {
            int me = r.me();
            User u = Store.byId(st.users, r.g(1));
            if (u == null) throw notFound("用户");
            if (u.id != me) throw new ApiError(403, Map.of("message", "只能修改自己的资料"));
            if (r.json().has("username")) {
                if (r.s("username") == null) throw invalid("username", "昵称不能为空");
                u.username = r.s("username").trim();
            }
            if (r.json().has("sign")) u.sign = r.s("sign") == null ? "" : r.s("sign");
            if (r.s("avatar") != null) u.avatar = r.s("avatar");
            return user(v(r), u);
        });
        srv.route("GET", "user/recommendation", r -> {
            User best = null;
            int bestScore = -1;
            for (User u : st.users) {
                if (r.caller != null && (u.id == r.caller || Store.link(st.follows, r.caller, u.id) != null)) continue;
                int score = st.notesOf(u.id) + Store.count(st.follows, null, u.id);
                if (score > bestScore) {
                    best = u;
                    bestScore = score;
                }
            }
            if (best == null) throw new ApiError(404, Map.of("message", "暂无推荐用户"));
            return user(v(r), best);
        });
        srv.route("GET", "settings/([^/]+)", r -> {
            User u = Store.byId(st.users, r.g(1));
            if (u == null) throw notFound("用户");
            return u.settings == null ? Store.defaultSettings() : u.settings;
        });
        srv.route("PUT", "settings/([^/]+)", r -> {
            r.me();
            User u = Store.byId(st.users, r.g(1));
            if (u == null) throw notFound("用户");
            if (u.settings == null) u.settings = Store.defaultSettings();
            for (String k : Store.defaultSettings().keySet())
                if (r.s(k) != null) u.settings.put(k, r.s(k));
            return u.settings;
        });
        srv.route("POST", "devices", r -> {
            JsonObject d = r.json().deepCopy();
            d.addProperty("id", String.valueOf(st.devices.size() + 1));
            if (r.caller != null) d.addProperty("user_id", String.valueOf(r.caller));
            st.devices.add(d);
            return d;
        });
        srv.route("POST", "contact/check", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String phone : r.json().keySet()) {
                String name = r.s(phone);
                User u = st.userByMobile(phone);
                out.put(phone, u == null ? map("name", name, "mobile", phone, "is_join", "0", "is_follow", "0")
                        : map("name", name, "username", u.username, "avatar", v(r).url(u.avatar), "user_id", u.id, "is_join", "1",
                        "is_follow", r.caller != null && Store.link(st.follows, r.caller, u.id) != null ? "1" : "0"));
            }
            return out;
        });
        srv.route("POST", "reports", r -> {
            User u = r.actor();
            if (r.s("object_id") == null) throw invalid("object_id", "举报对象不能为空");
            JsonObject rep = new JsonObject();
            rep.addProperty("id", String.valueOf(st.reports.size() + 1));
            rep.addProperty("user_id", String.valueOf(u.id));
            for (String k : new String[]{"type", "object_id", "object_type", "message"})
                rep.addProperty(k, r.s(k) == null ? "" : r.s(k));
            st.reports.add(rep);
            return rep;
        });

        // notes and their feeds
        srv.route("GET", "note/best", r -> feed(r, n -> true));
        srv.route("GET", "note/following", r -> {
            int me = r.me();
            return feed(r, n -> Store.link(st.follows, me, n.user_id) != null);
        });
        srv.route("GET", "note/tag", r -> {
            Tag t = null;
            for (Tag x : st.tags) if (x.name.equals(r.q("name"))) t = x;
            if (t == null) return new ArrayList<>();
            int id = t.id;
            return feed(r, n -> n.tag_ids.contains(id));
        });
        srv.route("GET", "note/sameage", r -> {
            int me = r.me();
            List<Baby> mine = st.babiesOf(me);
            if (mine.isEmpty()) return map("has_baby", "0", "notes", new ArrayList<>());
            Set<String> ages = new HashSet<>();
            for (Baby b : mine) ages.add(b.status + "/" + Store.birthYear(b));
            Set<Integer> users = new HashSet<>();
            for (Baby b : st.babies) if (ages.contains(b.status + "/" + Store.birthYear(b))) users.add(b.user_id);
            return map("has_baby", "1", "notes", feed(r, n -> users.contains(n.user_id)));
        });
        srv.route("GET", "notes", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            boolean images = String.valueOf(r.q("expand")).contains("images");
            for (Note n : st.notes)
                if ((r.q("user_id") == null || r.q("user_id").equals(String.valueOf(n.user_id)))
                        && (r.q("event_id") == null || r.q("event_id").equals(String.valueOf(n.event_id))))
                    l.add(note(v(r), n, images));
            return list(r, l, "id desc");
        });
        srv.route("GET", "notes/([^/]+)", r -> {
            Note n = Store.byId(st.notes, r.g(1));
            if (n == null) throw notFound("笔记");
            return note(v(r), n, String.valueOf(r.q("expand")).contains("images"));
        });
        srv.route("POST", "notes", r -> {
            int me = r.me();
            Note n = new Note();
            n.user_id = me;
            n.content = r.s("content");
            if (n.content == null) throw invalid("content", "内容不能为空");
            if (r.s("event_id") != null) {
                Event e = Store.byId(st.events, r.s("event_id"));
                if (e == null) throw invalid("event_id", "活动不存在");
                n.event_id = e.id;
            }
            JsonElement images = r.json().get("images");
            if (images != null && !images.isJsonNull())
                for (JsonElement e : images.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Picture p = Store.byId(st.pictures, str(o.get("picture_id")));
                    if (p == null) throw invalid("images", "图片不存在");
                    Img img = new Img();
                    img.picture_id = p.id;
                    img.path = str(o.get("path"));
                    if (o.has("labels") && !o.get("labels").isJsonNull())
                        for (JsonElement le : o.get("labels").getAsJsonArray()) {
                            Map<String, String> label = new LinkedHashMap<>();
                            for (Map.Entry<String, JsonElement> f : le.getAsJsonObject().entrySet())
                                if (str(f.getValue()) != null) label.put(f.getKey(), str(f.getValue()));
                            img.labels.add(label);
                        }
                    n.images.add(img);
                }
            JsonElement tags = r.json().get("tags");
            if (tags != null && !tags.isJsonNull())
                for (JsonElement e : tags.getAsJsonArray()) {
                    String name = str(e);
                    if (name == null || name.trim().isEmpty()) continue;
                    name = name.trim();
                    int id = st.tagByName(name).id;
                    if (!n.tag_ids.contains(id)) n.tag_ids.add(id);
                }
            Store.add(st.notes, n);
            return note(v(r), n, true);
        });

        // pictures
        srv.route("POST", "picture/upload", r -> {
            Map<String, Object[]> parts = ApiServer.multipart(r.contentType, r.body);
            if (parts.isEmpty()) throw new ApiError(400, Map.of("message", "没有上传图片"));
            List<String> keys = new ArrayList<>(parts.keySet());
            keys.sort(Comparator.comparingInt(k -> k.matches("pic\\d{1,9}") ? Integer.parseInt(k.substring(3)) : Integer.MAX_VALUE));
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : keys) {
                Object[] part = parts.get(k);
                Picture p = new Picture();
                p.data = (byte[]) part[2];
                p.type = sniff(p.data, (String) part[1]);
                Store.add(st.pictures, p);
                p.name = p.id + "." + (p.type.startsWith("image/") ? p.type.substring(6).replace("jpeg", "jpg") : "bin");
                out.put(k, pic(v(r), p.id));
            }
            return out;
        });
        srv.route("GET", "pictures/([^/]+)", r -> {
            Picture p = st.pictureByName(r.g(1));
            if (p == null) throw notFound("图片");
            return new Raw(p.type, p.data);
        });

        // comments
        srv.route("GET", "comments", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Comment c : st.comments)
                if (r.q("note_id") == null || r.q("note_id").equals(String.valueOf(c.note_id))) l.add(comment(v(r), c));
            return list(r, l, "id desc");
        });
        srv.route("POST", "comments", r -> {
            User u = r.actor();
            Note n = noteOf(r);
            Comment c = new Comment();
            c.note_id = n.id;
            c.user_id = u.id;
            c.content = r.s("content");
            if (c.content == null) throw invalid("content", "评论内容不能为空");
            Comment parent = null;
            if (r.s("fid") != null) {
                parent = Store.byId(st.comments, r.s("fid"));
                if (parent == null) throw invalid("fid", "回复的评论不存在");
                c.fid = parent.id;
            }
            Store.add(st.comments, c);
            notify(2, n.user_id, u.id, n.id, c.content);
            if (parent != null && parent.user_id != n.user_id) notify(2, parent.user_id, u.id, n.id, c.content);
            return comment(v(r), c);
        });

        // likes and favourites of notes
        noteLinks("notelikes", "notelike/remove", st.likes, true);
        noteLinks("favorites", "favorite/remove", st.favorites, false);

        // following users
        srv.route("GET", "follows", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Link f : st.follows)
                if ((r.q("user_id") == null || r.q("user_id").equals(String.valueOf(f.user_id)))
                        && (r.q("following_user_id") == null || r.q("following_user_id").equals(String.valueOf(f.target))))
                    l.add(follow(v(r), f));
            return list(r, l, "id desc");
        });
        srv.route("POST", "follows", r -> {
            User u = r.actor();
            User t = Store.byId(st.users, r.s("following_user_id"));
            if (t == null) throw notFound("用户");
            if (t.id == u.id) throw invalid("following_user_id", "不能关注自己");
            Link f = Store.link(st.follows, u.id, t.id);
            if (f == null) {
                f = new Link();
                f.user_id = u.id;
                f.target = t.id;
                Store.add(st.follows, f);
                notify(0, t.id, u.id, null, "关注了你");
            }
            return follow(v(r), f);
        });
        srv.route("POST", "follow/remove", r -> {
            User u = r.actor();
            User t = Store.byId(st.users, r.s("following_user_id"));
            if (t == null) throw notFound("用户");
            st.follows.remove(Store.link(st.follows, u.id, t.id));
            return OK;
        });

        // tags and following them
        srv.route("GET", "tags", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Tag t : st.tags) l.add(tag(v(r), t));
            return list(r, l, "id asc");
        });
        srv.route("GET", "tags/([^/]+)", r -> {
            Tag t = Store.byId(st.tags, r.g(1));
            if (t == null) throw notFound("标签");
            return tag(v(r), t);
        });
        srv.route("GET", "tagfollows", r -> {
            List<Link> fs = new ArrayList<>();
            for (Link f : st.tagfollows) if (r.q("user_id") == null || r.q("user_id").equals(String.valueOf(f.user_id))) fs.add(f);
            Collections.reverse(fs);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Link f : page(r, fs)) l.add(tag(v(r), Store.byId(st.tags, f.target)));
            return l;
        });
        srv.route("POST", "tagfollows", r -> {
            User u = r.actor();
            Tag t = Store.byId(st.tags, r.s("tag_id"));
            if (t == null) throw notFound("标签");
            Link f = Store.link(st.tagfollows, u.id, t.id);
            if (f == null) {
                f = new Link();
                f.user_id = u.id;
                f.target = t.id;
                Store.add(st.tagfollows, f);
            }
            return map("id", f.id, "user_id", u.id, "tag_id", t.id, "tag", tag(v(r), t));
        });
        srv.route("POST", "tagfollow/remove", r -> {
            User u = r.actor();
            Tag t = Store.byId(st.tags, r.s("tag_id"));
            if (t == null) throw notFound("标签");
            st.tagfollows.remove(Store.link(st.tagfollows, u.id, t.id));
            return OK;
        });

        // events
        srv.route("GET", "events", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Event e : st.events) {
                boolean joined = r.q("user_id") == null;
                for (Note n : st.notes)
                    if (!joined && n.event_id != null && n.event_id == e.id) joined = r.q("user_id").equals(String.valueOf(n.user_id));
                if (joined) l.add(event(v(r), e));
            }
            return list(r, l, "end_at desc");
        });
        srv.route("GET", "events/([^/]+)", r -> {
            Event e = Store.byId(st.events, r.g(1));
            if (e == null) throw notFound("活动");
            return event(v(r), e);
        });

        // notices
        srv.route("GET", "notices", r -> {
            String uid = r.q("user_id") != null ? r.q("user_id") : String.valueOf(r.me());
            List<Map<String, Object>> l = new ArrayList<>();
            for (Notice n : st.notices)
                if ((n.user_id == 0 || uid.equals(String.valueOf(n.user_id)))
                        && (r.q("type") == null || r.q("type").equals(String.valueOf(n.type))))
                    l.add(notice(v(r), n));
            return list(r, l, "id desc");
        });

        // babies
        srv.route("GET", "babies", r -> {
            String uid = r.q("user_id") != null ? r.q("user_id") : String.valueOf(r.me());
            List<Map<String, Object>> l = new ArrayList<>();
            for (Baby b : st.babies) if (uid.equals(String.valueOf(b.user_id))) l.add(baby(b));
            return list(r, l, "id asc");
        });
        srv.route("POST", "babies", r -> {
            Baby b = new Baby();
            b.user_id = r.actor().id;
            b.status = "2";
            b.sex = "0";
            setBaby(r, b);
            Store.add(st.babies, b);
            return baby(b);
        });
        srv.route("PUT", "babies/([^/]+)", r -> {
            int me = r.me();
            Baby b = Store.byId(st.babies, r.g(1));
            if (b == null) throw notFound("宝宝");
            if (b.user_id != me) throw new ApiError(403, Map.of("message", "只能修改自己的宝宝"));
            setBaby(r, b);
            return baby(b);
        });
    }

    private void setBaby(Req r, Baby b) {
        String status = r.s("status"), sex = r.s("sex"), birthday = r.s("birthday");
        if (status != null && !status.matches("[012]")) throw invalid("status", "状态不正确");
        if (sex != null && !sex.matches("[012]")) throw invalid("sex", "性别不正确");
        if (status != null) b.status = status;
        if (sex != null) b.sex = sex;
        if (r.json().has("name")) b.name = r.s("name");
        if (birthday != null) {
            try {
                b.birthday = Long.parseLong(birthday.trim());
            } catch (NumberFormatException e) {
                throw invalid("birthday", "生日格式不正确");
            }
        }
    }

    /** GET path (by note_id or user_id, expand=note), POST path and POST remove {user_id, note_id}. */
    private void noteLinks(String path, String remove, List<Link> links, boolean notice) {
        srv.route("GET", path, r -> {
            boolean expand = String.valueOf(r.q("expand")).contains("note");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Link k : links)
                if ((r.q("note_id") == null || r.q("note_id").equals(String.valueOf(k.target)))
                        && (r.q("user_id") == null || r.q("user_id").equals(String.valueOf(k.user_id))))
                    l.add(noteLink(v(r), k, expand));
            return list(r, l, "id desc");
        });
        srv.route("POST", path, r -> {
            User u = r.actor();
            Note n = noteOf(r);
            Link k = Store.link(links, u.id, n.id);
            if (k == null) {
                k = new Link();
                k.user_id = u.id;
                k.target = n.id;
                Store.add(links, k);
                if (notice) notify(1, n.user_id, u.id, n.id, "赞了你的笔记");
            }
            return noteLink(v(r), k, true);
        });
        srv.route("POST", remove, r -> {
            User u = r.actor();
            Note n = noteOf(r);
            links.remove(Store.link(links, u.id, n.id));
            return OK;
        });
    }

    /** A JSON value as text (null for absent or null); 400 when it is an object or array. */
    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw ApiServer.badBody();
        return e.getAsString();
    }

    /** The picture's type from its first bytes, else the type the upload gave. */
    static String sniff(byte[] d, String given) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        return given != null && given.startsWith("image/") ? given : "application/octet-stream";
    }
}
