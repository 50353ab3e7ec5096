/*
 * Robolectric tests of NewTripActivity in its create and detail modes, and of the reminder alarm
 * and notification it schedules. setUp keeps the StubServer that startApp returns and signs in a
 * fresh account, whose user id keys the local database rows. open builds the activity and waits
 * until both spinners have adapters. serviceTrip reads the trip list back from the service, so
 * assertions check what was actually sent. detail puts a trip's item into the extra that opens the
 * screen in detail mode. pickDate chooses dates through the real DatePickerDialog, counted in days
 * from today.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.AppTestSupport.Result;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent;
import pt.armis.appregistoviajante.services.AppUrls;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.TripNotificationService;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.inout.Viagem;
import stubserver.StubServer;

/** A new trip, a trip's detail, and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class NewTripActivityTest {

    /**
     * A literal string; it has to equal the extra key NewTripActivity reads, or detail() would not
     * open a trip's detail.
     */
    private static final String EXTRA_TRIP_ITEM = "pt.armis.appregistoviajante.services.EXTRA_TRIP_ITEM";

    /**
     * Its base URL is written back into the host property after the offline step in
     * tripDetailIsEditedConfirmedAndCancelled.
     */
    private StubServer service;
    /**
     * The signed-in user; its id is passed when the test writes and reads trips in the local
     * database.
     */
    private Utilizador user;

    @Before
    public void setUp() throws Exception {
        service = AppTestSupport.startApp();
        user = AppTestSupport.signIn(AppTestSupport.createAccount(true));
    }

    private static NewTripActivity open(Intent intent) throws Exception {
        NewTripActivity trip = Robolectric.buildActivity(NewTripActivity.class, intent).setup().get();
        Spinner destino = trip.findViewById(R.id.paisDestinoSpinner);
        Spinner tipo = trip.findViewById(R.id.spinnerTipoViagem);
        // Both spinner lists are filled asynchronously. Waiting for them keeps tests from counting
        // or selecting items too early; for example, setSelection(5) needs all six destinations to
        // be loaded.
        AppTestSupport.waitFor(() -> destino.getAdapter() != null && tipo.getAdapter() != null);
        return trip;
    }

    /** The trip as the service lists it, turned into the list's item. */
    @SuppressWarnings("unchecked")
    private static Viagem serviceTrip(int index) throws Exception {
        // listaViagens fills the Result and await blocks until it has. The list is then cast
        // unchecked to List<Viagem>.
        Result viagens = new Result();
        StaticRegistoViajanteUtils.getInstance().listaViagens(RuntimeEnvironment.getApplication(), viagens);
        List<Viagem> list = (List<Viagem>) viagens.await().getOutResultArray();
        // Returns null past the end of the list, so serviceTrip(0) is null when the service holds
        // no trip; saveWithAMissingFieldShowsTheErrorsAndSendsNothing relies on this.
        return index < list.size() ? list.get(index) : null;
    }

    private static Intent detail(Viagem viagem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTripActivity.class);
        intent.putExtra(EXTRA_TRIP_ITEM, viagem.getTripItem());
        return intent;
    }

    private static void pickDate(Activity trip, int pickerId, int daysFromToday) {
        trip.findViewById(pickerId).performClick();
        // Idling the main looper lets the picker dialog that the click opens show before
        // getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add on DAY_OF_YEAR rolls over months and years: five days after 29 December
        // gives 3 January of the next year. The month passed to updateDate is zero-based, just as
        // Calendar returns it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newTripIsSavedAfterTheConsulateCheckRemindedAndListedOnReturn() throws Exception {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        // This button starts NewTripActivity for a result. Its intent is kept so the result can be
        // handed back with receiveResult near the end.
        landing.findViewById(R.id.newTripTopBtn).performClick();
        Intent request = shadowOf(landing).getNextStartedActivityForResult().intent;
        NewTripActivity trip = open(request);
        Spinner destino = trip.findViewById(R.id.paisDestinoSpinner);
        // The form offers three trip types and six destinations, the last of which, at index 5, is
        // Japão.
        assertEquals(3, ((Spinner) trip.findViewById(R.id.spinnerTipoViagem)).getAdapter().getCount());
        assertEquals("destinations only", 6, destino.getAdapter().getCount());

        destino.setSelection(5);   // Japão: no consular representation
        pickDate(trip, R.id.dataPartidaPicker, 5);
        pickDate(trip, R.id.dataRegressoPicker, 12);
        EditText grupo = trip.findViewById(R.id.numeroViajantesTxt);
        // The group-size field stays disabled until viagemGrupoCheck is ticked.
        assertFalse(grupo.isEnabled());
        trip.findViewById(R.id.viagemGrupoCheck).performClick();
        assertTrue(grupo.isEnabled());
        grupo.setText("3");
        trip.findViewById(R.id.checkReadPrivacy).performClick();
        // Save is clicked only after the destination's consulate check has answered, since the
        // dialog asserted next is about consular representation.
        AppTestSupport.waitFor(() -> hasConsulateAnswer(trip));
        trip.findViewById(R.id.guardarBtn).performClick();

        AlertDialog semConsulado = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) semConsulado.findViewById(android.R.id.message)).getText().toString()
                .contains("representação consular"));
        // Accepting the warning saves the trip, after which the screen finishes with RESULT_OK.
        semConsulado.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(trip::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(trip).getResultCode());
        assertEquals("Japão", serviceTrip(0).getPaisDestinoTxt());
        assertEquals(Integer.valueOf(3), serviceTrip(0).getTamanhoGrupo());
        // The reminder is an alarm whose PendingIntent carries the trip item under
        // TripNotificationService.EXTRA_TRIP_ITEM.
        AlarmManager alarms = (AlarmManager) trip.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(shadowOf(alarm.operation).getSavedIntent().getSerializableExtra(TripNotificationService.EXTRA_TRIP_ITEM));

        // Handing RESULT_OK back to the landing screen leads its trip list to show the new trip as
        // its one row.
        shadowOf(landing).receiveResult(request, Activity.RESULT_OK, null);
        RecyclerView list = landing.findViewById(R.id.list);
        AppTestSupport.waitFor(() -> list.getChildCount() == 1);
    }

    /** The destination's consulate check has answered. */
    private static boolean hasConsulateAnswer(NewTripActivity trip) {
        try {
            // Reads the private field _repConsulado by reflection; a non-null value means the
            // check has answered. If the field is renamed, the catch turns the lookup failure into
            // an AssertionError.
            java.lang.reflect.Field answer = NewTripActivity.class.getDeclaredField("_repConsulado");
            answer.setAccessible(true);
            return answer.get(trip) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void saveWithAMissingFieldShowsTheErrorsAndSendsNothing() throws Exception {
        // An intent without the trip extra opens the screen in create mode.
        NewTripActivity trip = open(new Intent(RuntimeEnvironment.getApplication(), NewTripActivity.class));
        EditText email = trip.findViewById(R.id.emailTxt);
        // The email is cleared so that the form has at least one empty required field when Save is
        // clicked.
        email.setText("");
        trip.findViewById(R.id.checkReadPrivacy).performClick();
        trip.findViewById(R.id.guardarBtn).performClick();

        assertNotNull(email.getError());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro nos campos do formulário."));
        // A null first trip means nothing reached the service.
        assertEquals(null, serviceTrip(0));
    }

    @Test
    public void tripDetailIsEditedConfirmedAndCancelled() throws Exception {
        // A trip is created on the service first so that the detail screen has one to open.
        AppTestSupport.createTrip(-1, 2);
        NewTripActivity edit = open(detail(serviceTrip(0)));
        edit.findViewById(R.id.editarBtn).performClick();
        // After Editar, the test waits until the save button is shown and the consulate check has
        // answered before changing a field.
        AppTestSupport.waitFor(() -> edit.findViewById(R.id.guardarBtn).isShown() && hasConsulateAnswer(edit));
        ((EditText) edit.findViewById(R.id.infoAdicionalTxt)).setText("Hotel Central");
        edit.findViewById(R.id.checkReadPrivacy).performClick();
        System.setProperty(AppUrls.HOST_PROPERTY, "http://127.0.0.1:1");   // the service out of reach
        edit.findViewById(R.id.guardarBtn).performClick();
        // With the service out of reach, Save shows the no-connection toast instead of saving.
        String offline = edit.getString(R.string.no_internet_connection);
        AppTestSupport.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty(AppUrls.HOST_PROPERTY, service.getBaseUrl());
        edit.findViewById(R.id.guardarBtn).performClick();   // saved again, once the service answers
        assertEquals("A sua viagem foi alterada com sucesso.", AppTestSupport.infoText(edit));
        assertEquals("Hotel Central", serviceTrip(0).getInfoAdicional());
        assertFalse("one traveller is no group", serviceTrip(0).getGrupo());

        // The trip is also stored locally so the test can check that confirming updates the stored
        // copy, not only the service.
        AppRegistoViajanteDbHelper db = AppRegistoViajanteDbHelper.getInstance(edit);
        db.insertViagemDB(serviceTrip(0), Long.valueOf(user.getId()));
        // Each step opens a fresh detail screen from the service's current copy of the trip.
        NewTripActivity confirm = open(detail(serviceTrip(0)));
        confirm.findViewById(R.id.confirmarBtn).performClick();
        assertEquals("Viagem confirmada com sucesso!", AppTestSupport.infoText(confirm));
        assertTrue(serviceTrip(0).getConfirmada());
        assertEquals("the trip type is sent", Long.valueOf(1), serviceTrip(0).getTipoViagem());
        Viagem stored = db.readViagemDB(serviceTrip(0).getId(), Long.valueOf(user.getId()));
        assertTrue("the stored copy is confirmed", stored.getConfirmada());
        assertNotNull(stored.getDataConfirmacao());

        NewTripActivity cancel = open(detail(serviceTrip(0)));
        cancel.findViewById(R.id.cancelarBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel dialog's positive button sends the cancellation before this message is
        // checked.
        assertEquals("Viagem cancelada com sucesso!", AppTestSupport.infoText(cancel));
        assertTrue(serviceTrip(0).getCancelada());
    }

    @Test
    public void datePickerOpenWhenTheScreenIsMadeAgainStillOpens() throws Exception {
        // The controller is kept so that recreate can rebuild the same activity.
        ActivityController<NewTripActivity> controller = Robolectric.buildActivity(NewTripActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewTripActivity.class)).setup();
        controller.get().findViewById(R.id.dataPartidaPicker).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again from saved state; the open date
        // picker must show once more afterwards.
        controller.recreate();   // e.g. the device turned
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void permissionAnswersLeadOnlyToTheirOwnStep() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A camera feature is declared before the screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        NewTripActivity trip = open(new Intent(app, NewTripActivity.class));
        shadowOf(trip.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The callback is called directly with request code 5 and a granted CALL_PHONE permission,
        // and it leads to an ACTION_CALL start.
        trip.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(trip).getNextStartedActivity().getAction());
        trip.onRequestPermissionsResult(1, new String[0], new int[0]);   // the photo permission prompt cancelled
        // The cancelled prompt with code 1 must not lead to any new permission request.
        assertNull("no photo permissions asked", shadowOf(trip).getLastRequestedPermission());
    }

    @Test
    public void reminderAlarmPostsTheNotification() throws Exception {
        AppTestSupport.createTrip(3, 2);
        TripContent.TripItem item = serviceTrip(0).getTripItem();
        NewTripActivity trip = open(detail(serviceTrip(0)));
        // The reminder is scheduled directly for the item's departure date instead of going
        // through Save.
        trip.sendTripNotification(item.getDataPartida(), item);
        AlarmManager alarms = (AlarmManager) trip.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // The intent service is created and run synchronously on the alarm's saved intent, so the
        // notification is already posted when the manager is read.
        Robolectric.buildIntentService(TripNotificationService.class, fired).create().handleIntent();
        NotificationManager manager = (NotificationManager) trip.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Tem uma viagem por confirmar.", shadowOf(posted).getContentText().toString());
    }
}
