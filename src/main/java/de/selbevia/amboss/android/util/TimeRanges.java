/*
 * Holds five fixed time windows, each 234,000,000 ms (65 hours) long, and relates a deadline and
 * the session's current date to them. Bounds are exclusive: a date equal to a window's begin or
 * end is not inside it.
 */
package de.selbevia.amboss.android.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import de.selbevia.amboss.android.session.AppSession;

public class TimeRanges {

    /**
     * Each map holds exactly the keys "begin" and "end", and the lookups below rely on both being
     * present.
     */
    protected static ArrayList<HashMap<String, Date>> RANGES = new ArrayList<HashMap<String, Date>>();
    static {
        HashMap<String, Date> range = new HashMap<String, Date>();
        Date begin = new Date(1412632800000l);
        Date end = new Date(1412866800000l);
        range.put("begin", begin);
        range.put("end", end);
        RANGES.add(range);
        range = new HashMap<String, Date>();
        begin = new Date(1428962400000l);
        end = new Date(1429196400000l);
        range.put("begin", begin);
        range.put("end", end);
        RANGES.add(range);
        range = new HashMap<String, Date>();
        begin = new Date(1444687200000l);
        end = new Date(1444921200000l);
        range.put("begin", begin);
        range.put("end", end);
        RANGES.add(range);
        range = new HashMap<String, Date>();
        begin = new Date(1460412000000l);
        end = new Date(1460646000000l);
        range.put("begin", begin);
        range.put("end", end);
        RANGES.add(range);
        range = new HashMap<String, Date>();
        begin = new Date(1476136800000l);
        end = new Date(1476370800000l);
        range.put("begin", begin);
        range.put("end", end);
        RANGES.add(range);
    }

    // largest span from a range's begin to the deadline, over all ranges touched between now and the deadline
    public static long getMillisSinceRangeBegin(Date deadline) {
        // A missing deadline, or one already before now, gives 0. A window counts if it holds now,
        // holds the deadline, or lies fully between them. Example: with now 5 h after a window's
        // begin and the deadline 100 h after it, the result is 360,000,000 ms.
        if (deadline == null) return 0l;
        Date now = AppSession.getInstance().getCurrentDate();
        long millisSinceBegin = 0l;
        if (deadline.before(now)) return 0l;
        for (HashMap<String, Date> range : RANGES) {
            if (isWithinRange(now, range) || isWithinRange(deadline, range)
                    || (now.before(range.get("begin")) && deadline.after(range.get("end")))) {
                millisSinceBegin = Math.max(millisSinceBegin, deadline.getTime() - range.get("begin").getTime());
            }

        }
        return millisSinceBegin;
    }

    public static boolean isInRange(Date deadline) {
        // A missing deadline counts as in range; otherwise the deadline must fall strictly inside
        // one window.
        if (deadline == null) return true;
        Date now = AppSession.getInstance().getCurrentDate();
        for (HashMap<String, Date> range : RANGES) {
            if (isWithinRange(deadline, range)) {
                return true;
            }

        }
        return false;
    }

    private static boolean isWithinRange (Date deadline, HashMap<String, Date> range) {
        return deadline.after(range.get("begin")) && deadline.before(range.get("end"));
    }
}
