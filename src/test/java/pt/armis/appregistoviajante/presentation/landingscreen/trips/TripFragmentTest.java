/*
 * Covers the trips page of the landing screen for a signed-in user. Trips come from the stub
 * server and are stored in the local database. A reminder counts the trips that are still to be
 * confirmed, and clicking a row opens NewTripActivity with that trip. Answers that arrive after
 * the screen is destroyed must raise no dialog. When the PREFS_VIAGENS_CHANGED flag is cleared,
 * the list comes from the stored trips instead. openTripsTab sets the shared landing field, which
 * tests read after calling it.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.presentation.LandingScreenActivity;
import pt.armis.appregistoviajante.presentation.NewTripActivity;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import stubserver.StubServer;

/** The trips tab of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest {

    private Utilizador user;
    private StubServer service;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startApp();
        // The returned user's id is what the stored trips are looked up by.
        user = AppTestSupport.signIn(AppTestSupport.createAccount(true));
    }

    /**
     * Set by each openTripsTab call; it holds the most recently built screen.
     */
    private LandingScreenActivity landing;

    private RecyclerView openTripsTab() throws Exception {
        landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        return landing.findViewById(R.id.list);
    }

    @Test
    public void tripsComeFromTheServiceAreStoredAndPendingOnesAreReminded() throws Exception {
        // Three trips are created, and the reminder below expects two of them to be pending.
        AppTestSupport.createTrip(-1, 2);
        AppTestSupport.createTrip(10, 3);
        AppTestSupport.createTrip(-3, 2);
        RecyclerView list = openTripsTab();
        // The adapter may still be null until the service's answer arrives, so both conditions are
        // checked.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);

        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tem 2 viagens por confirmar.", ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        reminder.dismiss();
        // All three trips must have been written to the database under this user's id.
        assertEquals(3, AppRegistoViajanteDbHelper.getInstance(landing)
                .readViagensDB(Long.valueOf(user.getId())).size());
        assertEquals("Espanha", ((TextView) list.getChildAt(0).findViewById(R.id.tripDestino)).getText().toString());

        // The second row opens its detail, with the trip passed as a serializable extra under the
        // key below.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(landing).getNextStartedActivity();
        assertEquals(NewTripActivity.class.getName(), detail.getComponent().getClassName());
        TripContent.TripItem item = (TripContent.TripItem) detail.getSerializableExtra(
                "pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM");
        assertEquals("França", item.getPaisDestinoTxt());
    }

    @Test
    public void tripsThatArriveAfterTheScreenIsLeftAreDropped() throws Exception {
        AppTestSupport.createTrip(-1, 2);
        // Holding the server's monitor lets the screen be destroyed before the trip list is
        // answered.
        synchronized (service) {   // the service answers once the screen is gone
            Robolectric.buildActivity(LandingScreenActivity.class).setup().pause().stop().destroy();
        }
        Thread.sleep(1000);   // the list's answer arrives
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No reminder dialog may appear once the list arrives for a destroyed screen.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noTripsShowTheEmptyText() throws Exception {
        RecyclerView list = openTripsTab();
        TextView empty = landing.findViewById(R.id.listEmptyText);
        // With no trips, the empty text must become visible and the list must be hidden with GONE.
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void withTheChangedFlagClearedTheStoredTripsAreShownWithTheirCountries() throws Exception {
        AppTestSupport.createTrip(10, 2);
        RecyclerView list = openTripsTab();
        AppTestSupport.waitFor(() -> list.getChildCount() == 1);
        // After a load, the flag reads false. Its default in this read is true, so a missing flag
        // fails.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("RegistoViajantePreferences", 0)
                .getBoolean(TripFragment.PREFS_VIAGENS_CHANGED, true));

        AppTestSupport.createTrip(20, 3); // on the service only: the stored list still has one trip
        RecyclerView stored = openTripsTab();
        // Runs pending main-thread work so the stored list is in place before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still one trip, because the stored list is used rather than the service's two.
        assertEquals(1, stored.getAdapter().getItemCount());
        AppTestSupport.waitFor(() -> stored.getChildCount() == 1 && "Espanha".equals(
                ((TextView) stored.getChildAt(0).findViewById(R.id.tripDestino)).getText().toString()));
    }
}
