/*
 * Covers the consular-network page of the landing screen and the contacts data behind it in the
 * StaticMNEUtils singleton. setUp starts a stub server and signs in as guest. The first test
 * checks the consulate list's order and distance format, the country search, and the detail panel
 * with its links. The second test resets the singleton's static fields twice, standing in for
 * fresh process starts. Across those resets it checks that contacts are fetched into a cache file
 * and later read back from it.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.presentation.LandingScreenActivity;
import pt.armis.appregistoviajante.presentation.LandingScreenActivityTest;
import pt.armis.appregistoviajante.services.StaticMNEUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;

/** The consular network tab, and the contacts it reads. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        StaticRegistoViajanteUtils.getInstance().loginAsGuest();
    }

    /**
     * position is a child index among laid-out rows, not an adapter position, so it only works for
     * rows currently on screen.
     */
    private static TextView row(RecyclerView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void consulatesAreListedFromLisbonAndOpenTheirPanel() throws Exception {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        ((ViewPager) landing.findViewById(R.id.container)).setCurrentItem(2);
        View page = LandingScreenActivityTest.fragment(landing, ContactFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.listConsulates);
        // The list fills asynchronously, so rows are awaited before reading.
        AppTestSupport.waitFor(() -> list.getChildCount() > 0);

        MyConsulateRecyclerViewAdapter consulates = (MyConsulateRecyclerViewAdapter) list.getAdapter();
        // Titles are read from the adapter rather than from the rows, so every item counts,
        // including ones not laid out.
        String[] order = new String[consulates.getItemCount()];
        for (int i = 0; i < order.length; i++) {
            order[i] = consulates.getItem(i).getConsulateTitle();
        }
        assertEquals(Arrays.asList("Espanha - Madrid", "França - Paris", "Reino Unido - Londres", "Angola - Luanda",
                "Brasil - Brasília"), Arrays.asList(order));
        // Distance text is digits, a dot, digits and " km", e.g. 512.3 km.
        assertTrue(row(list, 0, R.id.consulateDistance).getText().toString().matches("\\d+\\.\\d+ km"));

        AutoCompleteTextView search = page.findViewById(R.id.searchByCountryAutoComplete);
        search.setText("Ang");
        // Filtering runs asynchronously; typing "Ang" must leave exactly one suggestion.
        AppTestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("Angola - Luanda", search.getAdapter().getItem(0));

        // The first row is the Madrid entry per the order above. Clicking it opens the detail
        // panel.
        list.getChildAt(0).performClick();
        View panel = page.findViewById(R.id.consulateView);
        AppTestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        ImageView image = page.findViewById(R.id.consulateImage);
        assertNotNull("Madrid's placeholder from the assets", ((BitmapDrawable) image.getDrawable()).getBitmap());
        CharSequence description = ((TextView) page.findViewById(R.id.consulateDescription)).getText();
        assertTrue(description.toString().contains("Calle del Pinar"));
        List<String> links = new ArrayList<>();
        // Collects every URL span in the description, so both the web link and the plain phone
        // number can be checked as links.
        for (URLSpan link : ((Spanned) description).getSpans(0, description.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        assertTrue(links.contains("https://example.org/embaixada-madrid"));
        assertTrue("the plain phone number is linked too", links.contains("tel:+34914445200"));
        page.findViewById(R.id.fecharConsuladoBtn).performClick();
        // The close button hides the panel with GONE, not INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void contactsAreFetchedFromTheServiceCachedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the stored last-update timestamp with an early value. The final assertion then
        // expects it to have moved past a later threshold.
        context.getSharedPreferences(StaticMNEUtils.PREFS_NAME, 0).edit()
                .putString("serviceLastDataUpdateDate", "2026-01-01T00:00:00").commit();
        File cache = new File(context.getFilesDir(), "contactsapiv2.json");

        // The singleton is cleared before the first getInstance, so that call starts with no data
        // and fetches from the service.
        restartContacts();
        StaticMNEUtils.getInstance(context);
        // The fetch is asynchronous; a non-empty cache file shows the answer was written.
        AppTestSupport.waitFor(() -> cache.length() > 0);

        // Clearing again leaves nothing in memory, so this getInstance has to load the contacts
        // from the cache file.
        restartContacts();
        assertEquals(5, StaticMNEUtils.getInstance(context).getContactsapiv2().getFeatures().length);
        // Compared as strings, which orders these timestamps correctly because they are written
        // year first, with fixed-width fields.
        assertTrue("read from the cache", context.getSharedPreferences(StaticMNEUtils.PREFS_NAME, 0)
                .getString("serviceLastDataUpdateDate", "").compareTo("2026-01-02") > 0);
    }

    /** A new process: the contacts singleton and its data are loaded again. */
    private static void restartContacts() throws Exception {
        // Both fields are static, so set is given a null target. They are set to null, as a fresh
        // process would start.
        for (String name : new String[]{"mStaticMNEUtils", "contactsapiv2"}) {
            Field field = StaticMNEUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
