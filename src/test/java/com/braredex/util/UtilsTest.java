/*
 * Tests Utils.dpToPx under a fixed density and DateUtils.convertDateToTimeStamp under a default
 * zone with daylight saving.
 */
package com.braredex.util;

import static org.junit.Assert.assertEquals;

import com.braredex.AppTest;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The helpers of Utils and DateUtils that no job's screen can show on its own. */
public class UtilsTest extends AppTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxScalesByTheDisplayDensity() {
        // xhdpi is density 2.0, so 10 dp gives 20 px.
        assertEquals(20, Utils.dpToPx(10, RuntimeEnvironment.getApplication()));
    }

    /** The server's times (UTC) in a zone with daylight saving, on a winter and a summer date. */
    @Test
    public void serverTimesBecomeTheirInstantOutsideAndInsideDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        // In New York, reading these times as local would shift them 5 h in January and 4 h in
        // July, so matching the UTC instant on both dates proves they are read as UTC; the finally
        // block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(Instant.parse("2020-01-15T12:00:00Z").toEpochMilli(),
                    DateUtils.convertDateToTimeStamp("yyyy-MM-dd'T'HH:mm:ss", "2020-01-15T12:00:00.000Z"));
            assertEquals(Instant.parse("2020-07-15T12:00:00Z").toEpochMilli(),
                    DateUtils.convertDateToTimeStamp("yyyy-MM-dd'T'HH:mm:ss", "2020-07-15T12:00:00.000Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
