// Part of the API server stand-in (see ApiServer): the in-memory records, loaded from /seed.json.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The API server stand-in's data, kept in memory for the run and loaded from /seed.json at start.
 * Field names of the records are the keys of seed.json.
 */
class Store {

    static class Rec {
        int id;
        long created;        // epoch ms
        int minutes_ago;     // seed only: how long before the start the record was made
    }

    static class User extends Rec {
        String username, avatar, mobile, password, sign;
        String level = "1", score = "0", is_vip = "0";
        Map<String, String> settings;
    }

    static class Picture extends Rec {
        String name, type = "image/png";
        String color;        // seed only: a solid-colour PNG is made in this colour
        transient byte[] data;
    }

    static class Tag extends Rec {
        String name, content;
        Integer cover;       // picture id
    }

    static class Event extends Rec {
        String title, content;
        Integer cover;
        long end_at;         // epoch seconds
        Integer end_in_days; // seed only: end_at relative to the start
    }

    static class Img {
        int picture_id;
        String path;
        List<Map<String, String>> labels = new ArrayList<>();
    }

    static class Note extends Rec {
        int user_id;
        Integer event_id;
        String content;
        boolean is_best;
        List<Integer> tag_ids = new ArrayList<>();
        List<String> tags;   // seed only: tag names
        List<Img> images = new ArrayList<>();
    }

    static class Comment extends Rec {
        int note_id, user_id;
        Integer fid;
        String content;
    }

    /** A like (target: note), favourite (note), follow (followed user) or tag follow (tag). */
    static class Link extends Rec {
        int user_id, target;
    }

    static class Notice extends Rec {
        int type;            // 0 follow, 1 like, 2 comment, 4 system
        int user_id;         // the receiver; 0: every user
        int actor_id;
        Integer note_id;
        String content;
        JsonObject ext;      // system notices: the ext as written in seed.json
    }

    static class Baby extends Rec {
        int user_id;
        String name, sex, status;  // sex 1 男, 2 女, 0 none; status 2 已有宝宝, 1 孕期, 0 其他
        long birthday;              // epoch seconds
    }

    List<User> users = new ArrayList<>();
    List<Picture> pictures = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<Event> events = new ArrayList<>();
    List<Note> notes = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Link> likes = new ArrayList<>(), favorites = new ArrayList<>(), follows = new ArrayList<>(), tagfollows = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Baby> babies = new ArrayList<>();
    List<JsonObject> devices = new ArrayList<>(), reports = new ArrayList<>();
    transient Map<String, Integer> tokens = new HashMap<>();
    transient Map<String, String> smsCodes = new HashMap<>();

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the class path");
        Store s;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.tokens = new HashMap<>();
        s.smsCodes = new HashMap<>();
        long now = System.currentTimeMillis();
        List<List<? extends Rec>> all = List.of(s.users, s.pictures, s.tags, s.events, s.notes, s.comments,
                s.likes, s.favorites, s.follows, s.tagfollows, s.notices, s.babies);
        for (List<? extends Rec> l : all)
            for (Rec r : l) r.created = now - r.minutes_ago * 60_000L;
        for (Picture p : s.pictures) p.data = png(p.color == null ? "#cccccc" : p.color, 320, 320);
        for (Event e : s.events)
            if (e.end_in_days != null) e.end_at = now / 1000 + e.end_in_days * 86400L;
        for (Note n : s.notes) {
            if (n.tags != null) for (String name : n.tags) n.tag_ids.add(s.tagByName(name).id);
            n.tags = null;
        }
        return s;
    }

    static int next(List<? extends Rec> list) {
        int max = 0;
        for (Rec r : list) max = Math.max(max, r.id);
        return max + 1;
    }

    static <T extends Rec> T add(List<T> list, T r) {
        r.id = next(list);
        r.created = System.currentTimeMillis();
        list.add(r);
        return r;
    }

    static <T extends Rec> T byId(List<T> list, Object id) {
        int i;
        try {
            i = Integer.parseInt(String.valueOf(id).trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (T r : list) if (r.id == i) return r;
        return null;
    }

    /** The tag with that name, made on first use. */
    Tag tagByName(String name) {
        for (Tag t : tags) if (t.name.equals(name)) return t;
        Tag t = new Tag();
        t.name = name;
        t.content = "#" + name + "#";
        return add(tags, t);
    }

    Picture pictureByName(String name) {
        for (Picture p : pictures) if (p.name.equals(name)) return p;
        return null;
    }

    /** The mobile as the number alone, without the area code: "+86-138 0000 0000" is "13800000000". */
    static String mobile(String m) {
        if (m == null) return "";
        String d = m.trim().replaceFirst("^\\+\\d{1,4}[- ]", "").replaceAll("[^0-9]", "");
        if (d.length() > 11 && d.startsWith("86")) d = d.substring(2);
        return d;
    }

    User userByMobile(String m) {
        String k = mobile(m);
        if (k.isEmpty()) return null;
        for (User u : users) if (k.equals(mobile(u.mobile))) return u;
        return null;
    }

    // ---- links and counts

    static Link link(List<Link> list, int user, int target) {
        for (Link l : list) if (l.user_id == user && l.target == target) return l;
        return null;
    }

    static int count(List<Link> list, Integer user, Integer target) {
        int c = 0;
        for (Link l : list)
            if ((user == null || l.user_id == user) && (target == null || l.target == target)) c++;
        return c;
    }

    int notesOf(int user) {
        int c = 0;
        for (Note n : notes) if (n.user_id == user) c++;
        return c;
    }

    int likesReceived(int user) {
        int c = 0;
        for (Link l : likes) {
            Note n = byId(notes, l.target);
            if (n != null && n.user_id == user) c++;
        }
        return c;
    }

    int notesWithTag(int tag) {
        int c = 0;
        for (Note n : notes) if (n.tag_ids.contains(tag)) c++;
        return c;
    }

    List<Baby> babiesOf(int user) {
        List<Baby> l = new ArrayList<>();
        for (Baby b : babies) if (b.user_id == user) l.add(b);
        return l;
    }

    static String statusText(String status) {
        if ("1".equals(status)) return "孕期";
        if ("0".equals(status)) return "其他";
        return "已有宝宝";
    }

    /** The babies in a line for the profile: "宝宝1岁3个月", "孕期中". */
    String babysText(int user) {
        StringBuilder sb = new StringBuilder();
        for (Baby b : babiesOf(user)) {
            String t = null;
            if ("1".equals(b.status)) t = "孕期中";
            else if (!"0".equals(b.status) && b.birthday > 0) {
                Calendar born = Calendar.getInstance();
                born.setTimeInMillis(b.birthday * 1000);
                Calendar now = Calendar.getInstance();
                int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12
                        + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
                if (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) months--;
                String name = b.name == null || b.name.isEmpty() ? "宝宝" : b.name;
                if (months <= 0) t = name + "刚出生";
                else if (months < 12) t = name + months + "个月";
                else t = name + (months / 12) + "岁" + (months % 12 > 0 ? (months % 12) + "个月" : "");
            }
            if (t != null) sb.append(sb.length() > 0 ? " " : "").append(t);
        }
        return sb.toString();
    }

    static int birthYear(Baby b) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(b.birthday * 1000);
        return c.get(Calendar.YEAR);
    }

    static Map<String, String> defaultSettings() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"comment", "like", "follow", "system"}) m.put(k, "1");
        return m;
    }

    /** "刚刚", "3分钟前", "2小时前", "5天前", then the date. */
    static String ago(long created) {
        long s = (System.currentTimeMillis() - created) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        if (s < 30 * 86400) return s / 86400 + "天前";
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(created));
    }

    // ---- a solid-colour PNG for the seed pictures

    static byte[] png(String hex, int w, int h) {
        int rgb = Integer.parseInt(hex.replace("#", ""), 16);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
