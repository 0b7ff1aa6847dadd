/*
 * Part of the replacement server (stands in for the app's backend): the "pos" module - position
 * reports of each user's app (upload, err, idle, unlocate) and the tracks read from them
 * (oneDay, footprint, delOneDay) (PosApi).
 */
package localserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Records each upload or err as a Fix in the shared state and refreshes the account's battery,
 * network tag and last-active time, clearing the unlocate status that unlocate sets. oneDay,
 * footprint and delOneDay read or delete fixes. oneDay and footprint show another user only when
 * that user is in one of the caller's groups with auth bit 0x02 set. oneDay cuts the day in the
 * caller's ZT offset in minutes, footprint uses the default calendar and delOneDay the default
 * zone. Each action first calls requireUser.
 */
public class PosModule implements Module {
    private final ServerState state;

    public PosModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account me = req.requireUser();
        if ("upload".equals(action) || "err".equals(action)) {
            Fix f = new Fix();
            f.lat = req.doubleParam("Lat", 0);
            f.lon = req.doubleParam("Lon", 0);
            f.radius = req.floatParam("Radius", 0);
            f.pro = req.param("Pro", "");
            f.city = req.param("City", "");
            f.dist = req.param("Dist", "");
            f.str = req.param("Str", "");
            f.cy = req.param("CY", "");
            f.faddr = req.param("FAddr", "");
            f.ct = req.param("CT", "");
            f.tag = req.intParam("Tag", 0);
            f.data = req.param("Data", "");
            f.battery = req.intParam("B", -1);
            f.time = System.currentTimeMillis();
            f.err = "err".equals(action);
            state.addFix(me.uid, f);
            report(me, req);
            me.unlocStatus = 0;
            me.unlocReason = "";
            return GroupModule.one("UT", ServerState.formatTime(f.time));
        } else if ("idle".equals(action)) {
            report(me, req);
            return null;
        } else if ("unlocate".equals(action)) {
            report(me, req);
            me.unlocStatus = req.intParam("Status", 0);
            me.unlocReason = req.param("Reason", "");
            return null;
        } else if ("oneDay".equals(action)) {
            String uid = req.param("UID", me.uid);
            checkTrackRight(me, uid);
            TimeZone zone = new SimpleTimeZone(req.intParam("ZT", 0) * 60000, "ZT");
            long[] span = daySpan(req.param("Day", ""), zone);
            List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
            for (Fix f : state.fixes(uid)) {
                if (f.time >= span[0] && f.time < span[1]) {
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("Lat", f.lat);
                    p.put("Lon", f.lon);
                    p.put("Radius", f.radius);
                    p.put("UT", ServerState.formatTime(f.time));
                    p.put("Addr", f.faddr);
                    points.add(p);
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("UID", uid);
            m.put("Day", req.param("Day", ""));
            m.put("Data", points);
            return m;
        } else if ("footprint".equals(action)) {
            String uid = req.param("UID", me.uid);
            checkTrackRight(me, uid);
            int year = req.intParam("Year", 0);
            int month = req.intParam("Mon", 0);
            TreeSet<Integer> days = new TreeSet<Integer>();
            Calendar c = Calendar.getInstance();
            for (Fix f : state.fixes(uid)) {
                c.setTimeInMillis(f.time);
                if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                    days.add(c.get(Calendar.DAY_OF_MONTH));
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("UID", uid);
            m.put("Year", year);
            m.put("Mon", month);
            m.put("Data", new ArrayList<Integer>(days));
            return m;
        } else if ("delOneDay".equals(action)) {
            long[] span = daySpan(req.param("Day", ""), TimeZone.getDefault());
            int count = 0;
            for (Iterator<Fix> it = state.fixes(me.uid).iterator(); it.hasNext(); ) {
                Fix f = it.next();
                if (f.time >= span[0] && f.time < span[1]) {
                    it.remove();
                    count++;
                }
            }
            return GroupModule.one("Count", count);
        }
        throw Refusal.unknown(action);
    }

    /**
     * The state every report carries: battery, network tag, time of the report.
     */
    private static void report(Account me, Request req) {
        if (req.has("B")) {
            me.battery = req.intParam("B", me.battery);
        }
        if (req.has("Tag")) {
            me.netTag = req.intParam("Tag", me.netTag);
        }
        me.lastActive = System.currentTimeMillis();
    }

    /**
     * A user's track is open to himself and to the members of a group in which he shares his
     * footprints (auth bit 0x02).
     */
    private void checkTrackRight(Account me, String uid) {
        if (uid.equals(me.uid)) {
            return;
        }
        for (Group g : state.groupsOf(me.uid)) {
            Member m = g.member(uid);
            if (m != null && (m.auth & 2) != 0) {
                return;
            }
        }
        throw Refusal.failure(-1, "This member does not share the footprints with you");
    }

    /**
     * [start, end) in ms of a day "yyyy-MM-dd" (or "yyyyMMdd") in zone.
     */
    static long[] daySpan(String day, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(day.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd");
        f.setTimeZone(zone);
        try {
            long start = f.parse(day).getTime();
            return new long[]{start, start + 24L * 60 * 60 * 1000};
        } catch (ParseException e) {
            throw Refusal.failure(-1, "Bad day: " + day);
        }
    }
}
