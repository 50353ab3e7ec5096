/*
 * Runs under Robolectric so the embassy lookup can get a real application Context; every input is
 * a fixed coordinate with a hand-checked expected result.
 */
package pt.armis.appregistoviajante.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nearest-embassy and distance rules of the SOS popup, given a position (there is no location fix here). */
@RunWith(RobolectricTestRunner.class)
public class SOSPopupUtilsTest {

    @Test
    public void nearestEmbassyIsTheClosestPostWithItsNameAndTheDefaultNumber() {
        String[] nearest = SOSPopupUtils.obtemEmbaixadaMaisProxima(RuntimeEnvironment.getApplication(),
                new LatLng(48.8606, 2.3376));   // Louvre, Paris
        // The 1,16 is the roughly 1.16 km from the Louvre to the post at 48.8566,2.3522, written
        // with a comma and two decimals.
        assertArrayEquals(new String[]{"1,16", "França - Paris", "48.8566,2.3522", SOSPopupUtils.DEFAULT_SOS_TEL}, nearest);
    }

    @Test
    public void distanceIsInKilometresNauticalOrStatuteMiles() {
        double km = SOSPopupUtils.distance(38.7223, -9.1393, 40.4168, -3.7038, "K");   // Lisbon - Madrid
        assertEquals(503.0, km, 2.0);
        // The 1e-9 tolerances pin the conversions exactly: M is K / 1.609344 and N is M * 0.8684,
        // so 503 km gives about 312.5 and 271.4.
        assertEquals(km / 1.609344 * 0.8684, SOSPopupUtils.distance(38.7223, -9.1393, 40.4168, -3.7038, "N"), 1e-9);
        assertEquals(km / 1.609344, SOSPopupUtils.distance(38.7223, -9.1393, 40.4168, -3.7038, "M"), 1e-9);
    }
}
