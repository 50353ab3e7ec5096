/*
 * Drives the SOS popup of the landing, new-trip and edit-profile screens under Robolectric,
 * against a stub server that setUp starts and signs a fresh account into. A popup is opened in one
 * of two ways: by double-tapping the header logo, or through the menu's SOS entry. Each test then
 * either submits the form through send or presses "Ligar". The tests check three things: the text
 * the host is asked to show, the message the stub server records, and the call intent that is
 * started. CALL_PHONE is granted just before each "Ligar" press, because the assertion expects
 * ACTION_CALL.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SOSPopupUtils;
import stubserver.StubServer;

/** The SOS popup of the landing, trip and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class SosPopupTest {

    /**
     * Stub server returned by startApp. getSosMessages lists what it has received, and the last
     * entry is taken as the message just sent.
     */
    private StubServer service;
    /**
     * Address of the account created for this test. The server is expected to echo it back both as
     * "email" and as "utilizador".
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the account is created and signed in, since both of
        // those calls go through it.
        service = AppTestSupport.startApp();
        email = AppTestSupport.createAccount(true);
        AppTestSupport.signIn(email);
    }

    /**
     * Builds a double tap from four events that share the down time t, all at point (5,5). The
     * events are a down at t, an up at t+40, a second down at t+120 and an up at t+160.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 40, t + 120, t + 160}) {
            // Only t and t+120 are downs. For example, at t+40 neither test matches, so that event
            // is ACTION_UP.
            int action = at == t || at == t + 120 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            // Each MotionEvent.obtain takes the down time, the event time, the action, x, y and
            // the meta state, in that order.
            view.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 5, 5, 0));
        }
    }

    /** Sends the popup's message and answers "yes"; returns the text InfoActivity is asked to show. */
    private String send(Activity host, View popup, String message) throws Exception {
        ((EditText) popup.findViewById(R.id.sosMessageTxt)).setText(message);
        // Pressing send raises a confirmation AlertDialog rather than sending at once. The next
        // line finds it as the latest dialog and answers it.
        popup.findViewById(R.id.sendSMSBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppTestSupport.infoText(host);
    }

    /**
     * The landing popup opens as a Dialog, so its views are reached through ShadowDialog rather
     * than by reflection.
     */
    @Test
    public void landingPopupShowsTheUserSendsTheMessageAndCallsTheEmbassy() throws Exception {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        doubleTap(landing.findViewById(R.id.centerHeaderLogo));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The time field must be two digits, a colon and two digits, e.g. 09:05.
        assertTrue(((TextView) popup.findViewById(R.id.sosTimeTxt)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("Ana Viajante", ((TextView) popup.findViewById(R.id.sosNameTxt)).getText().toString());
        // No location is available in this run, so the GPS field falls back to the no_gps string.
        assertEquals(landing.getString(R.string.no_gps), ((TextView) popup.findViewById(R.id.textGPS)).getText().toString());

        // send finds its fields by id below the view it is given, so the dialog's sos_view serves
        // as that root.
        View board = popup.findViewById(R.id.sos_view);
        assertEquals("Mensagem de SOS enviada.", send(landing, board, "Perdi o passaporte."));
        Map<String, Object> received = service.getSosMessages().get(service.getSosMessages().size() - 1);
        assertEquals("Perdi o passaporte.", received.get("msg"));
        // The signed-in address must appear in both fields of the stored message.
        assertEquals(email, received.get("email"));
        assertEquals(email, received.get("utilizador"));

        // Granted here so that the call below starts as ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Reopens the popup through the menu path, to cover the second way in.
        landing.findViewById(R.id.openMenu).performClick();
        landing.findViewById(R.id.SOS).performClick();
        // The "Ligar" button is found by its text inside the dialog's whole window.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ligar");
        assertCallsTheDefaultNumber(shadowOf(landing).getNextStartedActivity());
    }

    /**
     * Checks that an intent places a direct call to SOSPopupUtils.DEFAULT_SOS_TEL. The URI text
     * may carry the leading plus encoded as %2B, so it is decoded before comparing. Both encoded
     * and plain forms therefore pass.
     */
    private static void assertCallsTheDefaultNumber(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SOSPopupUtils.DEFAULT_SOS_TEL, call.getData().toString().replace("%2B", "+"));
    }

    @Test
    public void invalidLandingFormShowsItsErrorsAndSendsNothing() throws Exception {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        landing.findViewById(R.id.openMenu).performClick();
        landing.findViewById(R.id.SOS).performClick();
        // The popup is opened by the menu path. Email and phone are cleared, and the message is
        // left empty.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.sosEmailTxt)).setText("");
        ((EditText) popup.findViewById(R.id.sosTelefoneTxt)).setText("");
        popup.findViewById(R.id.sendSMSBtn).performClick();

        // Errors are asserted on the message and phone fields only; the email field's error is not
        // checked.
        assertNotNull(((EditText) popup.findViewById(R.id.sosMessageTxt)).getError());
        assertNotNull(((EditText) popup.findViewById(R.id.sosTelefoneTxt)).getError());
        // No confirmation dialog was raised, so the popup itself is still the latest dialog.
        assertEquals(popup, ShadowDialog.getLatestDialog());
        // Counts only messages tagged with this account, so entries from any other account don't
        // count against the expected zero.
        assertEquals(0, service.getSosMessages().stream().filter(m -> email.equals(m.get("utilizador"))).count());
    }

    /**
     * Reads the private sosPopupWindow field and returns its content view. getDeclaredField does
     * not search superclasses, so type must be the exact class that declares the field.
     */
    private static View popupOf(Activity host, Class<?> type) throws Exception {
        Field field = type.getDeclaredField("sosPopupWindow");
        field.setAccessible(true);
        return ((PopupWindow) field.get(host)).getContentView();
    }

    @Test
    public void tripAndProfilePopupsSendWithoutALocation() throws Exception {
        NewTripActivity trip = Robolectric.buildActivity(NewTripActivity.class).setup().get();
        // On these screens the popup is a PopupWindow, not a Dialog, so it is reached by
        // reflection rather than through ShadowDialog.
        doubleTap(trip.findViewById(R.id.centerHeaderLogo));
        View tripPopup = popupOf(trip, NewTripActivity.class);
        assertEquals(trip.getString(R.string.no_gps), ((TextView) tripPopup.findViewById(R.id.textGPS)).getText().toString());
        assertEquals("Mensagem de SOS enviada.", send(trip, tripPopup, "Acidente na estrada."));
        // After a send, the popup's sos_view stays visible.
        assertEquals(View.VISIBLE, tripPopup.findViewById(R.id.sos_view).getVisibility());

        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        doubleTap(profile.findViewById(R.id.centerHeaderLogo));
        View profilePopup = popupOf(profile, EditProfileActivity.class);
        assertEquals("Mensagem de SOS enviada.", send(profile, profilePopup, "Fui assaltado."));
        // With no location fix, the stored message has no latitude.
        assertEquals(null, service.getSosMessages().get(service.getSosMessages().size() - 1).get("latitude"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Here "Ligar" is pressed inside the PopupWindow's content view, since there is no dialog
        // window to search.
        AppTestSupport.clickText(profilePopup, "Ligar");
        assertCallsTheDefaultNumber(shadowOf(profile).getNextStartedActivity());
    }
}
