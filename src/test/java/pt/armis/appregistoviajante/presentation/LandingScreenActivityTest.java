package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripFragment;

/** Jobs 5 and 13: the landing screen as a guest, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
    }

    static <T extends Fragment> T fragment(LandingScreenActivity landing, Class<T> type) {
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void guestLandsOnInformationWithoutNewTripButtons() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestSupport.clickText(start, "Entrar como convidado");
        Intent next = AppTestSupport.nextStarted(start);
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();

        assertEquals(1, ((ViewPager) landing.findViewById(R.id.container)).getCurrentItem());
        landing.findViewById(R.id.openMenu).performClick();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.SOS).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.newTrip).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.newTripTopBtn).getVisibility());
        assertNull("guest trips page", fragment(landing, TripFragment.class).getView().findViewById(R.id.list));
    }
}
