/*
 * Checks TimeAgo's wording against the current clock for ages from seconds up to days, then for a
 * fixed old date, which is given in year-month-day form.
 */
package com.pelrador.util;

import org.junit.Test;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/** The wording of the home list's "time ago" beside each group's last message. */
public class TimeAgoTest {
    @Test
    public void wordsTheTimeSinceAMessage() {
        TimeAgo ago = new TimeAgo(null);
        long now = System.currentTimeMillis();
        assertEquals("刚刚", ago.timeAgo(now - 30 * 1000L));
        // The extra second puts each age just past its whole count of units, so the expected
        // number holds while the clock moves during the test.
        assertEquals("5分钟前", ago.timeAgo(now - 5 * 60 * 1000L - 1000));
        assertEquals("3小时前", ago.timeAgo(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", ago.timeAgo(now - 2 * 86400 * 1000L - 1000));
        assertEquals("2020-01-02", ago.timeAgo(new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis()));
    }
}
