/*
 * Checks ActiveTimeUtils.isActive against four cases: a null period, one spanning now, one wholly
 * past and one wholly future. Each period is built relative to the current clock, written as JSON
 * in the millisecond ISO form and read through Gson, so its dates go through the same parsing as
 * AppUtils.parseDateMillis.
 */
package com.selvebex.parenttracker;

import com.selvebex.parenttracker.models.ActiveForObj;
import com.selvebex.parenttracker.utils.ActiveTimeUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The active period rule that picks the sub point shown while tracking the bus. */
@RunWith(RobolectricTestRunner.class)
public class ActiveTimeUtilsTest {

    /**
     * Offsets are milliseconds from now. For example, (-60000, 60000) gives a period from one
     * minute ago to one minute ahead. The pattern and UTC zone match the first form AppUtils
     * tries.
     */
    private static ActiveForObj period(long startOffset, long endOffset) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String json = "{\"start\":\"" + iso.format(new Date(now + startOffset)) + "\",\"end\":\"" + iso.format(new Date(now + endOffset)) + "\"}";
        return new Gson().fromJson(json, ActiveForObj.class);
    }

    @Test
    public void activeOnlyWhileNowIsInsideThePeriod() {
        assertFalse(ActiveTimeUtils.isActive(null));
        assertTrue(ActiveTimeUtils.isActive(period(-60000, 60000)));
        // The period ends one second before now, so the inclusive end check still fails.
        assertFalse(ActiveTimeUtils.isActive(period(-120000, -1000)));
        assertFalse(ActiveTimeUtils.isActive(period(60000, 120000)));
    }
}
