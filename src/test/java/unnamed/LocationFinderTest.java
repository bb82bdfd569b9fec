package unnamed;

import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which of two fixes the place picker's location finder keeps. */
@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    private static Location fix(String provider, long time, float accuracy) {
        Location l = new Location(provider);
        l.setTime(time);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void timeDecidesBeyondTwoMinutesAccuracyWithin() {
        LocationFinder finder = new LocationFinder(null);
        long t = 10_000_000L;
        Location current = fix("gps", t, 10);

        // More than two minutes newer wins even when far less accurate; more than two minutes older loses.
        Location newer = fix("network", t + 121_000, 900);
        assertSame(newer, finder.pickBetterLocation(newer, current));
        assertSame(current, finder.pickBetterLocation(fix("network", t - 121_000, 1), current));

        // Within two minutes: more accurate wins, even when older.
        Location sharper = fix("network", t - 60_000, 5);
        assertSame(sharper, finder.pickBetterLocation(sharper, current));
        // Newer and a little less accurate: only from the same provider.
        Location sameProvider = fix("gps", t + 60_000, 150);
        assertSame(sameProvider, finder.pickBetterLocation(sameProvider, current));
        assertSame(current, finder.pickBetterLocation(fix("network", t + 60_000, 150), current));
        // Newer but more than 200 m less accurate loses, same provider or not.
        assertSame(current, finder.pickBetterLocation(fix("gps", t + 60_000, 300), current));
    }
}
