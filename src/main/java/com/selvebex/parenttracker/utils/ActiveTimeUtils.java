package com.selvebex.parenttracker.utils;

import com.selvebex.parenttracker.models.ActiveForObj;

/**
 * Decides whether a point's active period covers the present moment.
 */
public final class ActiveTimeUtils {

    private ActiveTimeUtils() {
    }

    /**
     * True only while now (System.currentTimeMillis) lies within start..end, both ends inclusive.
     * A null period, a missing start or end, or one that AppUtils.parseDateMillis cannot read
     * (it answers 0) is not active.
     */
    public static boolean isActive(ActiveForObj activeFor) {
        if (activeFor == null || activeFor.getStart() == null || activeFor.getEnd() == null)
            return false;

        long start = AppUtils.parseDateMillis(activeFor.getStart());
        long end = AppUtils.parseDateMillis(activeFor.getEnd());
        // parseDateMillis answers 0 for text it cannot read, so a zero bound means "unreadable"
        // here, not the epoch.
        if (start == 0 || end == 0)
            return false;

        long now = System.currentTimeMillis();
        // Both ends count, so a period whose end equals now is still active.
        return now >= start && now <= end;
    }
}
