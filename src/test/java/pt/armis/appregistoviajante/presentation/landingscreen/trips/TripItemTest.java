/*
 * Plain JUnit tests, with no Robolectric, of TripItem's two date rules: when a trip is still to be
 * confirmed, and when its return date counts as past. Dates are built relative to today, so the
 * results don't depend on the day the tests run.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import pt.armis.appregistoviajante.services.DataUtils;

public class TripItemTest {

    /**
     * Formats with DataUtils, the same friendly format the item reads back. For example, day(-1)
     * gives yesterday's date.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return DataUtils.getDateAsFriendlyString(c.getTime());
    }

    private static TripContent.TripItem trip(String partida, String regresso, boolean confirmada) {
        TripContent.TripItem item = new TripContent.TripItem();
        item.setDataPartida(partida);
        item.setDataRegresso(regresso);
        item.setViagemConfirmada(confirmada);
        return item;
    }

    @Test
    public void tripIsToConfirmOnlyWhenDepartedAndNotConfirmed() {
        // The first case is pending because it departed yesterday and is unconfirmed. Each other
        // case changes one input and must not be pending: confirmed, departure ahead, or an empty
        // departure.
        assertTrue(trip(day(-1), day(3), false).isViagemPorConfirmar());
        assertFalse("confirmed", trip(day(-1), day(3), true).isViagemPorConfirmar());
        assertFalse("departure ahead", trip(day(2), day(3), false).isViagemPorConfirmar());
        assertFalse("no departure", trip("", day(3), false).isViagemPorConfirmar());
    }

    @Test
    public void returnDateIsPastOnlyAfterItsLastMinute() {
        // A return date of today is not yet past. Yesterday is past, and a null return date counts
        // as past too.
        assertFalse("returns today", trip(day(-3), day(0), false).isViagemDataRegressoUltrapassada());
        assertTrue("returned yesterday", trip(day(-3), day(-1), false).isViagemDataRegressoUltrapassada());
        assertTrue("no return date", trip(day(-3), null, false).isViagemDataRegressoUltrapassada());
    }
}
