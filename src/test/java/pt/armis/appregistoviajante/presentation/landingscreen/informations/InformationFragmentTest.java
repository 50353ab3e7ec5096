/*
 * Covers the information page of the landing screen. Its alerts and advice lists come from bundled
 * data at start. A country search shows a country's detail, and a trip's "more information" button
 * reopens the landing screen on its country. Lists that arrive after the screen is destroyed must
 * not be written to the cache files. A second start must show alerts refreshed from the service.
 * In the timing tests, holding the stub server's monitor keeps its answers back until the block
 * ends, per the inline comments, which lets a response be made to arrive after a destroy.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.informations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.LandingScreenActivity;
import pt.armis.appregistoviajante.presentation.LandingScreenActivityTest;
import pt.armis.appregistoviajante.presentation.NewTripActivity;
import pt.armis.appregistoviajante.services.AppUrls;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import stubserver.StubServer;

/** The information tab. */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    /**
     * Holds the resource tree of the custom stub server in the last test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        StaticRegistoViajanteUtils.getInstance().loginAsGuest();
    }

    /**
     * Counts adapter items rather than laid-out children, so off-screen lists count too.
     */
    private static int rows(LandingScreenActivity landing, int listId) {
        return ((RecyclerView) landing.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void bundledListsShowAtOnceAndTheCountrySearchShowsItsDetail() throws Exception {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        assertEquals(2, rows(landing, R.id.listAlerts));
        // Advice shows two items even without a "lista-de-paises" entry, per the assertion
        // message.
        assertEquals("advice without lista-de-paises", 2, rows(landing, R.id.listConselhos));

        // paisesBtn brings up the information fragment, whose view is looked up next.
        landing.findViewById(R.id.paisesBtn).performClick();
        View page = LandingScreenActivityTest.fragment(landing, InformationFragment.class).getView();
        AutoCompleteTextView search = page.findViewById(R.id.searchByCountryAutoComplete);
        search.requestFocus();
        shadowOf(landing).setCurrentFocus(search);   // Robolectric tracks the activity's focus apart
        search.setText("Esp");
        // The suggestion filter works asynchronously; "Esp" must narrow it to one entry.
        AppTestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        // Calls the listener directly with position 0 and null parent and view, as if the first
        // suggestion had been picked.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("Espanha", ((TextView) landing.findViewById(R.id.paisNome)).getText().toString());
        assertEquals("15/09/2026", ((TextView) landing.findViewById(R.id.paisDate)).getText().toString());
        assertTrue(((TextView) landing.findViewById(R.id.paisDetail)).getText().toString().contains("Embaixada em Madrid"));
    }

    @Test
    public void moreInformationFromATripOpensItsCountry() throws Exception {
        AppTestSupport.signIn(AppTestSupport.createAccount(true));
        AppTestSupport.createTrip(4, 6);
        ActivityController<LandingScreenActivity> controller = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        LandingScreenActivity landing = controller.get();
        RecyclerView trips = landing.findViewById(R.id.list);
        // Waits for the single trip created above to be laid out before clicking it.
        AppTestSupport.waitFor(() -> trips.getChildCount() == 1);
        trips.getChildAt(0).performClick();
        // The click starts NewTripActivity for a result. Its intent is reused to build the detail
        // screen and later to deliver the result.
        Intent request = shadowOf(landing).getNextStartedActivityForResult().intent;
        NewTripActivity detail = Robolectric.buildActivity(NewTripActivity.class, request).setup().get();
        // The button is pressed only once it is visible and the spinner shows the trip's
        // destination, so the result carries that country.
        AppTestSupport.waitFor(() -> detail.findViewById(R.id.informationsBtn).getVisibility() == View.VISIBLE
                && "Reino Unido".equals(((android.widget.Spinner) detail.findViewById(R.id.paisDestinoSpinner)).getSelectedItem()));
        detail.findViewById(R.id.informationsBtn).performClick();

        // Stops the landing screen, delivers the detail's result, then restarts it. This mirrors a
        // real return from another activity. Idling the main looper then runs the work the result
        // posted.
        controller.pause().stop();
        shadowOf(landing).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        controller.restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Page 1 of the pager is the information page, showing the trip's country.
        assertEquals(1, ((ViewPager) landing.findViewById(R.id.container)).getCurrentItem());
        assertEquals("Reino Unido", ((TextView) landing.findViewById(R.id.paisNome)).getText().toString());
    }

    @Test
    public void listsThatArriveAfterTheTabIsLeftAreNotKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds both last-update timestamps with early values, so that each start asks the service
        // for alerts and advice.
        context.getSharedPreferences("RegistoViajantePreferences", 0).edit()
                .putString("serviceLastInformationAlertasUpdateDate", "2026-01-01T00:00:00")
                .putString("serviceLastInformationInfoViagemUpdateDate", "2026-01-01T00:00:00").commit();
        File alertas = new File(context.getFilesDir(), "listaAlertas");
        File conselhos = new File(context.getFilesDir(), "listaInfoViagem");

        StubServer service = AppTestSupport.startApp();
        synchronized (service) {   // the service answers once the screen is gone
            // The screen is built and destroyed while the server is held, so the alerts answer can
            // only arrive afterwards.
            Robolectric.buildActivity(LandingScreenActivity.class).setup().pause().stop().destroy();
        }
        Thread.sleep(1000);   // the alerts arrive
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The late alerts answer must not create the alerts cache file.
        assertFalse(alertas.exists());

        ActivityController<LandingScreenActivity> second;
        synchronized (service) {
            // The second screen is built while the server is still held, so its requests wait too.
            second = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        }
        Thread.sleep(500);   // the alerts are answered
        synchronized (service) {
            // Inside the lock, the alerts file must appear first. The screen is then destroyed
            // with the advice request still unanswered.
            AppTestSupport.waitFor(alertas::exists);   // then the advice is asked for
            second.pause().stop().destroy();
        }
        Thread.sleep(1000);   // the advice arrives
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The late advice answer must not create the advice cache file.
        assertFalse(conselhos.exists());
    }

    @Test
    public void secondStartRefreshesTheAlertsFromTheService() throws Exception {
        // a service whose alerts differ from the bundled ones
        File raw = new File(folder.getRoot(), "src/main/res/raw");
        raw.mkdirs();
        // One alert whose introtext contains an HTML link, served from a raw folder under the
        // temporary root in place of the bundled list.
        Files.write(new File(raw, "listaalertas.json").toPath(), ("[{\"title\":\"Alerta do serviço\","
                + "\"introtext\":\"<p>Ver <a href='https://example.org/alerta'>aviso</a></p>\","
                + "\"created\":\"2026-12-01 10:00:00\",\"modified\":null}]").getBytes(StandardCharsets.UTF_8));
        StubServer service = new StubServer(0, folder.getRoot());
        // Starts the server with the stub's read timeout, and as a daemon so it cannot keep the
        // JVM alive. The next line points the app at it through the system property.
        service.start(StubServer.SOCKET_READ_TIMEOUT, true);
        System.setProperty(AppUrls.HOST_PROPERTY, service.getBaseUrl());
        try {
            Robolectric.buildActivity(LandingScreenActivity.class).setup();
            Thread.sleep(1000);   // the first start only records when it looked
            // Only this second start is expected to show the service's alert, read back from the
            // cache the first start wrote.
            LandingScreenActivity second = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
            // shown from the app's cache file, written from the service's answer and read back
            RecyclerView alerts = second.findViewById(R.id.listAlerts);
            AppTestSupport.waitFor(() -> alerts.getChildCount() == 1);
            assertEquals("Alerta do serviço", ((TextView) alerts.getChildAt(0).findViewById(R.id.contentTitle)).getText().toString());
            CharSequence text = ((TextView) alerts.getChildAt(0).findViewById(R.id.contentText)).getText();
            // The link inside the alert's HTML must survive as a URLSpan carrying its address.
            assertEquals("https://example.org/alerta", ((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        } finally {
            service.stop();
        }
    }
}
