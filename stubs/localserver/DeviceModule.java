/*
 * Part of the replacement server (stands in for the app's backend): the "device" module - watches
 * and bands. A device is an account with dtype 1 and an IMEI. It is bound into a group by its IMEI
 * (an unknown IMEI is refused); then members of its groups may change its settings (alarms, silent
 * periods, sleep time, Wi-Fi), read its health records (heart rate, blood pressure, sleep), send it
 * commands (listen, measure) and buy its service packages (never paid here, see Orders).
 */
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class DeviceModule implements Module {
    /** Records per page of heartList / bloodList. */
    static final int PAGE_SIZE = 20;

    private static final Pattern CLOCK = Pattern.compile("\\d\\d:\\d\\d-\\d-\\d(-[01]{7})?");
    private static final Pattern SILENCE = Pattern.compile("\\d\\d:\\d\\d-\\d\\d:\\d\\d-\\d(-[01]{7})?");
    private static final Pattern SLEEP = Pattern.compile("\\d\\d:\\d\\d-\\d\\d:\\d\\d");

    private final ServerState state;

    public DeviceModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account user = req.requireUser();
        if ("bind".equals(action)) {
            return bind(user, req);
        }
        if ("priceList".equals(action)) {
            device(user, req);
            return Orders.priceReply(state, Orders.DEVICE);
        }
        if ("payResult".equals(action)) {
            Map<String, Object> order = Orders.report(state, user, req, Orders.DEVICE);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Order", order.get("Order"));
            reply.put("Status", Orders.isPaid(order) ? 1 : 0);
            return reply;
        }
        Account device = device(user, req);
        Map<String, Object> settings = settings(state, device.uid);
        if ("order".equals(action)) {
            return Orders.create(state, user, Orders.DEVICE, req.intParam("Type", -1), req.intParam("PayType", 0), device.uid);
        } else if ("info".equals(action)) {
            return deviceModel(device);
        } else if ("listen".equals(action)) {
            // The device calls the asking phone back.
            return command(device, user, "listen", user.sim == null ? "" : user.sim);
        } else if ("measureBlood".equals(action)) {
            return command(device, user, "measureBlood", "");
        } else if ("measureHeart".equals(action)) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("CID", command(device, user, "measureHeart", String.valueOf(req.intParam("Type", 1))));
            return reply;
        } else if ("heartList".equals(action)) {
            return page(records(state, device.uid, "heart"), req.longParam("Time", 0));
        } else if ("bloodList".equals(action)) {
            return page(records(state, device.uid, "blood"), req.longParam("Time", 0));
        } else if ("sleep".equals(action)) {
            return sleep(device);
        } else if ("setClock".equals(action)) {
            String clock = checked(req.param("Clock", ""), CLOCK, "Invalid alarm");
            settings.put("Clock", clock);
            return command(device, user, "setClock", clock);
        } else if ("setSilence".equals(action)) {
            String st2 = checked(req.param("ST2", ""), SILENCE, "Invalid silent period");
            settings.put("ST2", st2);
            command(device, user, "setSilence", st2);
            return null;
        } else if ("setSleepT".equals(action)) {
            String sleepT = checked(req.param("SleepT", ""), SLEEP, "Invalid sleep time");
            settings.put("SleepT", sleepT);
            command(device, user, "setSleepT", sleepT);
            return null;
        } else if ("setWifi".equals(action)) {
            String wifi = req.param("Wifi", "");
            int comma = wifi.indexOf(',');
            if (comma <= 0) {
                throw Refusal.failure(-1, "Invalid Wi-Fi name");
            }
            settings.put("Wifi", wifi);
            command(device, user, "setWifi", wifi);
            return null;
        }
        throw Refusal.failure(-1, "Unknown action");
    }

    /**
     * Binds the device with this IMEI into the group GID, of which the user must be a member.
     */
    private Object bind(Account user, Request req) throws Refusal {
        Group group = state.group(req.param("GID", ""));
        if (group == null || !isMember(group, user.uid)) {
            throw Refusal.failure(-1, "Unknown group");
        }
        String imei = req.param("IMEI", "");
        Account device = findByImei(imei);
        if (device == null) {
            throw Refusal.failure(-1, "No device has this IMEI");
        }
        if (isMember(group, device.uid)) {
            throw Refusal.failure(-1, "The device is already in this group");
        }
        group.addMember(device.uid);
        String name = req.param("Name", "");
        if (name.length() > 0) {
            device.name = name;
        }
        return deviceModel(device);
    }

    /**
     * The device DeviceID names, which must share a group with the user.
     */
    private Account device(Account user, Request req) throws Refusal {
        return boundDevice(state, user, req.param("DeviceID", ""));
    }

    /**
     * The device of this UID if it shares a group with the user; refused otherwise.
     */
    static Account boundDevice(ServerState state, Account user, String deviceUid) throws Refusal {
        Account device = state.account(deviceUid);
        if (device == null || device.dtype != 1) {
            throw Refusal.failure(-1, "Unknown device");
        }
        for (Group g : state.groupsOf(user.uid)) {
            if (isMember(g, device.uid)) {
                return device;
            }
        }
        throw Refusal.failure(-1, "The device is not bound to your groups");
    }

    private Account findByImei(String imei) {
        if (imei.length() == 0) {
            return null;
        }
        for (Account a : state.accounts.values()) {
            if (a.dtype == 1 && imei.equals(a.imei)) {
                return a;
            }
        }
        return null;
    }

    private static boolean isMember(Group group, String uid) {
        return group.member(uid) != null;
    }

    /**
     * The DeviceModel fields the server knows.
     */
    Map<String, Object> deviceModel(Account device) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("DeviceID", device.uid);
        m.put("WID", device.wid);
        m.put("SIM", device.sim);
        m.put("Name", device.name);
        m.put("Tag", device.tag);
        m.put("ImgID", device.imgId);
        Map<String, Object> settings = settings(state, device.uid);
        for (String key : new String[]{"Clock", "ST2", "SleepT", "Wifi"}) {
            m.put(key, settings.containsKey(key) ? settings.get(key) : "");
        }
        return m;
    }

    /**
     * Each entry of a ","-joined list must match; "" (nothing) is allowed.
     */
    private static String checked(String value, Pattern entry, String err) throws Refusal {
        if (value.length() == 0) {
            return value;
        }
        for (String part : value.split(",", -1)) {
            if (!entry.matcher(part).matches()) {
                throw Refusal.failure(-1, err);
            }
        }
        return value;
    }

    /**
     * Queues a command for the device and returns its id.
     */
    private String command(Account device, Account from, String cmd, String value) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("CID", "C" + state.nextId());
        c.put("Cmd", cmd);
        c.put("Value", value);
        c.put("From", from.uid);
        c.put("Time", System.currentTimeMillis());
        commands(state, device.uid).add(c);
        return (String) c.get("CID");
    }

    /**
     * Newest first; Time 0 gives the newest page, otherwise the records measured before Time.
     */
    private static Map<String, Object> page(List<Map<String, Object>> records, long before) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(records);
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(time(b), time(a));
            }
        });
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : sorted) {
            if (data.size() == PAGE_SIZE) {
                break;
            }
            if (before == 0 || time(r) < before) {
                data.add(r);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", data);
        return reply;
    }

    private static long time(Map<String, Object> record) {
        return ((Number) record.get("Time")).longValue();
    }

    /**
     * The sleep values of today and the 6 days before (0 where none is stored) and SleepT.
     */
    private Map<String, Object> sleep(Account device) {
        Map<String, Integer> days = sleepDays(state, device.uid);
        List<Integer> data = new ArrayList<Integer>();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (int i = 0; i < 7; i++) {
            Integer v = days.get(format.format(day.getTime()));
            data.add(v == null ? 0 : v);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", data);
        Object sleepT = settings(state, device.uid).get("SleepT");
        reply.put("SleepT", sleepT == null ? "" : sleepT);
        return reply;
    }

    // ---- stored state of a device (module data "device", keyed by the device UID) ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(ServerState state, String deviceUid) {
        Map<String, Object> data = state.moduleData("device");
        Map<String, Object> rec = (Map<String, Object>) data.get(deviceUid);
        if (rec == null) {
            rec = new LinkedHashMap<String, Object>();
            rec.put("settings", new LinkedHashMap<String, Object>());
            rec.put("heart", new ArrayList<Map<String, Object>>());
            rec.put("blood", new ArrayList<Map<String, Object>>());
            rec.put("sleep", new LinkedHashMap<String, Integer>());
            rec.put("commands", new ArrayList<Map<String, Object>>());
            data.put(deviceUid, rec);
        }
        return rec;
    }

    /**
     * Clock, ST2, SleepT and Wifi as last set.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> settings(ServerState state, String deviceUid) {
        return (Map<String, Object>) record(state, deviceUid).get("settings");
    }

    /**
     * Commands sent to the device, oldest first: each {CID, Cmd, Value, From, Time}.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> commands(ServerState state, String deviceUid) {
        return (List<Map<String, Object>>) record(state, deviceUid).get("commands");
    }

    /**
     * kind "heart" ({Time, H}) or "blood" ({Time, Con}); Time in seconds.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> records(ServerState state, String deviceUid, String kind) {
        return (List<Map<String, Object>>) record(state, deviceUid).get(kind);
    }

    /**
     * Sleep value per day "yyyy-MM-dd".
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> sleepDays(ServerState state, String deviceUid) {
        return (Map<String, Integer>) record(state, deviceUid).get("sleep");
    }

    /**
     * What the device reports after measuring: a heart rate.
     */
    public static void addHeart(ServerState state, String deviceUid, long timeSeconds, int h) {
        synchronized (state) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("Time", timeSeconds);
            r.put("H", h);
            records(state, deviceUid, "heart").add(r);
        }
    }

    /**
     * What the device reports after measuring: a blood pressure such as "120/80".
     */
    public static void addBlood(ServerState state, String deviceUid, long timeSeconds, String con) {
        synchronized (state) {
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("Time", timeSeconds);
            r.put("Con", con);
            records(state, deviceUid, "blood").add(r);
        }
    }

    /**
     * What the device reports for a night: its sleep value for the day "yyyy-MM-dd".
     */
    public static void setSleep(ServerState state, String deviceUid, String day, int value) {
        synchronized (state) {
            sleepDays(state, deviceUid).put(day, value);
        }
    }
}
