/*
 * Checks ClickThrottle with Robolectric's shadow clock: a click is allowed, one 499 ms later is
 * refused, and one at 500 ms is allowed.
 */
package app.music.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {

    @Test
    public void aSecondClickWithinHalfASecondIsDropped() {
        // the throttle is static: move past clicks of earlier tests, whose clock started alike
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertTrue(ClickThrottle.allowClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertFalse(ClickThrottle.allowClick());
        // Allowed at 500 ms after the first click, so the refused click at 499 ms did not restart
        // the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(ClickThrottle.allowClick());
    }
}
