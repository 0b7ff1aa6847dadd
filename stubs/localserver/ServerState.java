/*
 * Part of the replacement server (stands in for the app's backend): the whole backend state, kept
 * in memory (accounts, sessions, groups and members, positions, images, and each module's own
 * data). One per running LocalServer; every request runs while holding this object's lock.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ServerState {
    /**
     * Seed read by start(): this classpath resource, else this file under the working directory.
     */
    public static final String SEED_RESOURCE = "/localserver/seed-accounts.json";
    public static final String SEED_FILE = "stubs/localserver/seed-accounts.json";

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /**
     * Session token -> UID.
     */
    public final Map<String, String> sessions = new HashMap<String, String>();
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /**
     * UID -> positions, oldest first.
     */
    public final Map<String, List<Fix>> fixes = new HashMap<String, List<Fix>>();
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, Map<String, Object>> moduleData = new HashMap<String, Map<String, Object>>();
    private long lastId = 50000;

    /**
     * A new number, unique within this server (ids of accounts, groups, messages, ...).
     */
    public synchronized long nextId() {
        return ++lastId;
    }

    /**
     * A map a module may keep its own state in, created empty on first use.
     */
    public synchronized Map<String, Object> moduleData(String module) {
        Map<String, Object> data = moduleData.get(module);
        if (data == null) {
            data = new HashMap<String, Object>();
            moduleData.put(module, data);
        }
        return data;
    }

    // ---- accounts and sessions

    public synchronized Account account(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    /**
     * The account whose UID, WID, phone (SIM) or mail equals key; null when none or key is empty.
     */
    public synchronized Account findAccount(String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        key = key.trim();
        Account a = accounts.get(key);
        if (a != null) {
            return a;
        }
        for (Account acc : accounts.values()) {
            if (key.equals(acc.wid) || key.equals(acc.sim) || key.equalsIgnoreCase(acc.mail)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * A new account with a fresh UID and WID, already stored.
     */
    public synchronized Account createAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextId());
        a.wid = "8" + a.uid;
        accounts.put(a.uid, a);
        return a;
    }

    public synchronized Account addAccount(Account a) {
        accounts.put(a.uid, a);
        return a;
    }

    /**
     * Opens a session for a and returns its token (the app sends it back in the "Token" header).
     */
    public synchronized String openSession(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.uid);
        return token;
    }

    public synchronized void closeSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    /**
     * The account of a token, null for an unknown or closed session.
     */
    public synchronized Account sessionUser(String token) {
        return token == null ? null : account(sessions.get(token));
    }

    public synchronized boolean isLoggedIn(String uid) {
        return sessions.containsValue(uid);
    }

    // ---- groups

    public synchronized Group group(String gid) {
        return gid == null ? null : groups.get(gid);
    }

    public synchronized List<Group> groupsOf(String uid) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.member(uid) != null) {
                list.add(g);
            }
        }
        return list;
    }

    /**
     * A new group with the creator as its first member.
     */
    public synchronized Group createGroup(String name, String creatorUid) {
        Group g = new Group(String.valueOf(nextId()), name, creatorUid);
        g.addMember(creatorUid);
        groups.put(g.gid, g);
        return g;
    }

    public synchronized void removeGroup(String gid) {
        groups.remove(gid);
    }

    // ---- positions

    public synchronized void addFix(String uid, Fix fix) {
        List<Fix> list = fixes.get(uid);
        if (list == null) {
            list = new ArrayList<Fix>();
            fixes.put(uid, list);
        }
        list.add(fix);
    }

    public synchronized List<Fix> fixes(String uid) {
        List<Fix> list = fixes.get(uid);
        return list == null ? new ArrayList<Fix>() : list;
    }

    public synchronized Fix lastFix(String uid) {
        List<Fix> list = fixes.get(uid);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---- images

    public synchronized String putImage(byte[] bytes) {
        String id = "i" + nextId();
        images.put(id, bytes);
        return id;
    }

    public synchronized byte[] image(String id) {
        return id == null ? null : images.get(id);
    }

    // ---- shapes shared by modules

    /**
     * Server time text "yyyy-MM-dd HH:mm:ss" in GMT+8, the form the app parses (UT fields).
     */
    public static String formatTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(millis));
    }

    /**
     * Whether m's sharing time span (if any) covers now, in the server's own time zone.
     */
    static boolean inSpan(Member m) {
        if (m.start == null || m.end == null || m.start.isEmpty() || m.end.isEmpty()) {
            return true;
        }
        Calendar c = Calendar.getInstance();
        String now = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        if (m.start.compareTo(m.end) <= 0) {
            return now.compareTo(m.start) >= 0 && now.compareTo(m.end) <= 0;
        }
        return now.compareTo(m.start) >= 0 || now.compareTo(m.end) <= 0;
    }

    /**
     * One member of g in the app's MemberModel shape, with the latest position when the member
     * shares it (auth bit 0x01, inside the time span). UnLoc: -2 logged out, -1 hidden, 2 no
     * location permission, 3 location error, 4 network off (device: 5), else 0.
     */
    public synchronized Map<String, Object> memberInfo(String uid, Group g) {
        Account a = account(uid);
        Member m = g == null ? null : g.member(uid);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        if (a == null) {
            return info;
        }
        info.put("UID", a.uid);
        info.put("Gid", g == null ? "" : g.gid);
        info.put("Name", a.name);
        info.put("Tag", a.tag);
        info.put("WID", a.wid);
        info.put("ImgID", a.imgId);
        info.put("SIM", a.sim);
        info.put("VIP", VipModule.isVip(a) ? 1 : 0);
        info.put("DType", a.dtype);
        info.put("IMEI", a.imei);
        info.put("Auth", m == null ? 0 : m.auth);
        info.put("B", a.battery);
        info.put("Rel", 1);
        boolean shared = m != null && (m.auth & 1) != 0 && inSpan(m);
        Fix f = shared ? lastFix(uid) : null;
        info.put("Lat", f == null ? 0.0 : f.lat);
        info.put("Lon", f == null ? 0.0 : f.lon);
        info.put("Radius", f == null ? 0f : f.radius);
        info.put("FAddr", f == null ? "" : f.faddr);
        info.put("Dist", f == null ? "" : f.dist);
        info.put("Str", f == null ? "" : f.str);
        info.put("CY", f == null ? "" : f.cy);
        info.put("UT", f == null ? "" : formatTime(f.time));
        int unloc = 0;
        if (!shared) {
            unloc = -1;
        } else if (a.dtype == 0 && !isLoggedIn(uid)) {
            unloc = -2;
        } else {
            switch (a.unlocStatus) {
                case 3: case 7: case 8:
                    unloc = 2;
                    break;
                case 1: case 2: case 4:
                    unloc = 3;
                    break;
                case 5: case 6:
                    unloc = a.dtype == 1 ? 5 : 4;
                    break;
                case 9:
                    unloc = -1;
                    break;
                default:
                    unloc = 0;
            }
        }
        info.put("UnLoc", unloc);
        // The app shows Desc as the offline reason (and only then explains UnLoc), so a logged-out or
        // hidden member without a reported reason still gets one.
        String desc = unloc == 0 ? "" : a.unlocReason;
        if (desc.isEmpty() && unloc == -2) {
            desc = "Logged out";
        } else if (desc.isEmpty() && unloc == -1) {
            desc = "Not sharing the location";
        }
        info.put("Desc", desc);
        return info;
    }

    /**
     * g in the app's GroupModel shape as seen by uid (Top, Dis, Auth, Start, End are uid's own).
     */
    public synchronized Map<String, Object> groupInfo(Group g, String uid) {
        Member me = g.member(uid);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("GID", g.gid);
        info.put("GName", g.name);
        info.put("Creator", g.creator);
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (Member m : g.members) {
            Map<String, Object> one = memberInfo(m.uid, g);
            if (m.uid.equals(uid)) {
                one.put("Rel", 2);
            }
            members.add(one);
        }
        info.put("Member", members);
        info.put("Auth", me == null ? 0 : me.auth);
        info.put("Top", me == null ? 0 : me.top);
        info.put("Dis", me == null ? 0 : me.dis);
        info.put("Start", me == null ? "" : me.start);
        info.put("End", me == null ? "" : me.end);
        return info;
    }

    // ---- seed

    /**
     * Reads the seed accounts and groups: {"accounts": [{uid, wid, password, name, ...}],
     * "groups": [{gid, name, creator, members: [uid, ...]}]}.
     */
    public synchronized void loadSeed(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        JSONObject seed = JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
        JSONArray list = seed.getJSONArray("accounts");
        for (int i = 0; list != null && i < list.size(); i++) {
            addAccount(list.getJSONObject(i).toJavaObject(Account.class));
        }
        list = seed.getJSONArray("groups");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Group g = new Group(o.getString("gid"), o.getString("name"), o.getString("creator"));
            JSONArray members = o.getJSONArray("members");
            for (int j = 0; members != null && j < members.size(); j++) {
                g.addMember(members.getString(j));
            }
            groups.put(g.gid, g);
        }
    }

    /**
     * Loads the seed from the classpath resource, else from SEED_FILE; false when neither exists.
     */
    public boolean loadDefaultSeed() throws IOException {
        InputStream in = ServerState.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null && new File(SEED_FILE).isFile()) {
            in = new FileInputStream(SEED_FILE);
        }
        if (in == null) {
            return false;
        }
        try {
            loadSeed(in);
        } finally {
            in.close();
        }
        return true;
    }
}
