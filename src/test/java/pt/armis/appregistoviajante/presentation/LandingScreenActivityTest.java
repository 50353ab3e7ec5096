/*
 * Robolectric tests of the landing screen, entered either as a guest or with a signed-in account,
 * and of the menu activity it opens for a result. Each test builds its activities with Robolectric
 * and drives them by clicking views or visible texts. openMenu records the landing screen's
 * request intent in a one-element array. The test later hands the menu's result code and intent
 * back to the landing screen with receiveResult, and that hand-back is what makes the landing
 * screen switch tabs, finish or start the start screen. fragment finds a fragment by class among
 * those held by the landing screen's fragment manager.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripFragment;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

/** The landing screen as a guest, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; none of the tests below prepares the app on its own, so each
        // relies on this call.
        AppTestSupport.startApp();
    }

    /**
     * Scans the manager's fragments in list order and returns the first one of the requested type,
     * already cast. It never returns null, so callers can chain getView() straight onto the
     * result.
     */
    public static <T extends Fragment> T fragment(LandingScreenActivity landing, Class<T> type) {
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // A missing fragment fails the test with the type's simple name, for example "no
        // TripFragment", instead of causing a later NullPointerException.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void guestLandsOnInformationWithoutNewTripButtons() throws Exception {
        // The guest path starts at StartActivity, and that click only records the next intent. The
        // landing screen is then built from that exact intent, so it receives the extras
        // StartActivity put there.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestSupport.clickText(start, "Entrar como convidado");
        Intent next = AppTestSupport.nextStarted(start);
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();

        // For a guest, page index 1 of the ViewPager is expected to be current; after choosing
        // "Rede consular" the menu test expects index 2.
        assertEquals(1, ((ViewPager) landing.findViewById(R.id.container)).getCurrentItem());
        // The visibility checks that follow run after this click on openMenu, so they see the
        // state the click leaves.
        landing.findViewById(R.id.openMenu).performClick();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.SOS).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.newTrip).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.newTripTopBtn).getVisibility());
        // A guest's trip page has no R.id.list view, so findViewById returns null; the message
        // labels this case in a failure report.
        assertNull("guest trips page", fragment(landing, TripFragment.class).getView().findViewById(R.id.list));
    }

    /** Opens the menu from the landing screen; returns the menu and the request it came with. */
    private static MenuActivity openMenu(LandingScreenActivity landing, Intent[] request) {
        // Clicking the "Menu" text makes the landing screen start MenuActivity for a result. The
        // recorded intent is kept in request[0] because receiveResult must later be given that
        // same intent to match the pending request.
        AppTestSupport.clickText(landing, "Menu");
        request[0] = shadowOf(landing).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MenuActivity.class, request[0]).setup().get();
    }

    @Test
    public void menuMarksTheTabSwitchesTabsAndOpensTheProfile() throws Exception {
        // The signed-in account is the one whose name the menu is expected to show as "Ana
        // Viajante".
        AppTestSupport.signIn(AppTestSupport.createAccount(true));
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        Intent[] request = new Intent[1];
        MenuActivity menu = openMenu(landing, request);
        // When the trips tab is current, the menu shows the selectedViagens marker and hides the
        // selectedInformacoes marker.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.selectedViagens).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.selectedInformacoes).getVisibility());
        assertEquals("Ana Viajante", ((TextView) menu.findViewById(R.id.nomeTxt)).getText().toString());

        AppTestSupport.clickText(menu, "Rede consular");
        // Activities built separately do not pass results to each other, so the menu's result code
        // and intent are delivered to the landing screen by hand.
        shadowOf(landing).receiveResult(request[0], shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(2, ((ViewPager) landing.findViewById(R.id.container)).getCurrentItem());

        // openMenu overwrites request[0], so any later result is matched against this second
        // request rather than the first.
        MenuActivity again = openMenu(landing, request);
        AppTestSupport.clickText(again, "Editar perfil");
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestLoginLeavesTheLandingScreenForTheSignInPath() throws Exception {
        // The guest session is set directly rather than by clicking through StartActivity.
        StaticRegistoViajanteUtils.getInstance().loginAsGuest();
        ActivityController<LandingScreenActivity> landing = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        Intent[] request = new Intent[1];
        MenuActivity menu = openMenu(landing.get(), request);
        // A guest's menu hides the logout button; for a guest, "Iniciar sessão" is the way out
        // instead.
        assertEquals(View.GONE, menu.findViewById(R.id.logoutBtn).getVisibility());

        AppTestSupport.clickText(menu, "Iniciar sessão");
        shadowOf(landing.get()).receiveResult(request[0], shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // Once it gets the result of "Iniciar sessão", the landing screen finishes itself.
        assertTrue(landing.get().isFinishing());
    }

    @Test
    public void logoutEndsTheSessionClearsTheCredentialsAndReturnsToStart() throws Exception {
        String email = AppTestSupport.createAccount(true);
        AppTestSupport.signIn(email);
        // Credentials are stored before logging out so the test can check afterwards that logout
        // removed them.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        prefs.storeCredentials(email, AppTestSupport.PASSWORD);
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        Intent[] request = new Intent[1];
        MenuActivity menu = openMenu(landing, request);

        AppTestSupport.clickText(menu, "Terminar sessão");
        shadowOf(landing).receiveResult(request[0], shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(StartActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.hasStoredLogin());
        // the logout request runs beside this check: ask until it has landed
        ServerResponseType session = null;
        // Tries at most 20 times. Each pass builds a fresh Result, asks verificarSessao and blocks
        // in await, and the loop stops as soon as the answer is SessionExpired. If twenty answers
        // still differ, the assertion below fails with the last answer.
        for (int i = 0; i < 20 && session != ServerResponseType.SessionExpired; i++) {
            AppTestSupport.Result check = new AppTestSupport.Result();
            StaticRegistoViajanteUtils.getInstance().verificarSessao(landing, check);
            session = check.await().getResultCode();
        }
        assertEquals(ServerResponseType.SessionExpired, session);
    }
}
