/*
 * Unit tests of the two duration formats of Task.
 */
package com.jaltenex.chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class TaskTest {

    @Test
    void humanReadableDurationDropsSecondsAndZeroHours() {
        // 5430 s is 1 h 30 min 30 s, so the seconds are dropped; 2759 s (45 min 59 s) truncates to
        // "45m" with no hour part.
        assertEquals("1h 30m", Task.humanReadableDuration(Duration.ofSeconds(5430)));
        assertEquals("45m", Task.humanReadableDuration(Duration.ofSeconds(2759)));
    }

    @Test
    void humanReadableDurationSecKeepsSeconds() {
        // 3723999 ms is 1 h 2 min 3.999 s, cut to "3s"; zero seconds and zero hours are left out,
        // except "0s" for a zero duration.
        assertEquals("1h 2m 3s", Task.humanReadableDurationSec(Duration.ofMillis(3723999)));
        assertEquals("2m", Task.humanReadableDurationSec(Duration.ofMinutes(2)));
        assertEquals("0s", Task.humanReadableDurationSec(Duration.ZERO));
    }
}
