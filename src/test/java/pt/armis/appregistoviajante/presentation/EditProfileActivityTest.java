/*
 * Robolectric tests of the profile screen against the stub service. Before each test a new account
 * is created and signed in, its credentials are stored, and the profile activity is built. Setup
 * then waits until the nationality spinner has its adapter. Tests change fields or press buttons
 * by their visible text and answer the confirmation dialogs by their exact message. Results are
 * checked through a fresh sign-in to the service, the result intent's selected menu, the stored
 * credentials, the local trip database, toasts and the download manager.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;
import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.AppTestSupport.Result;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.services.AppSettings;
import pt.armis.appregistoviajante.services.AppUrls;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

/** The profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Rebuilt by setUp for every test; user's id keys the local trips in the delete test.
     */
    private String email;
    private Utilizador user;
    private EditProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        // Must come first: it points the app at the stub and clears the sign-in state and database
        // helper left by the previous test.
        AppTestSupport.startApp();
        email = AppTestSupport.createAccount(true);
        user = AppTestSupport.signIn(email);
        // The stored credentials give the email-change test something to see cleared.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).storeCredentials(email, AppTestSupport.PASSWORD);
        profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        Spinner nacionalidade = profile.findViewById(R.id.nacionalidadeSpinner);
        // The nationality list comes from the service in the background; reading the spinner
        // earlier would find no selection.
        AppTestSupport.waitFor(() -> nacionalidade.getAdapter() != null);
    }

    private EditText field(int id) {
        return profile.findViewById(id);
    }

    /**
     * Signs in through the app's own call with a new listener. It shows what the service now
     * holds, separate from the form's contents.
     */
    private static GenericServerResponse login(String mail, String password) throws Exception {
        Result login = new Result();
        StaticRegistoViajanteUtils.getInstance().login(RuntimeEnvironment.getApplication(), mail, password, login);
        return login.await();
    }

    /** Waits for the dialog that asks this, and answers yes. */
    private static void answerYes(String message) throws Exception {
        // Matching both the dialog type and its exact message keeps an earlier dialog, still the
        // latest shown, from being answered by mistake.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the dialog hands the click on through the looper
    }

    private int selectedMenu() {
        // -1 means the result intent has no SELECTED_MENU extra.
        return shadowOf(profile).getResultIntent().getIntExtra(MenuActivity.SELECTED_MENU, -1);
    }

    @Test
    public void profileLoadsAndSavesTheChanges() throws Exception {
        assertEquals("Ana Viajante", field(R.id.nomeTxt).getText().toString());
        assertEquals("Portugal", ((Spinner) profile.findViewById(R.id.nacionalidadeSpinner)).getSelectedItem());

        field(R.id.telefoneTxt).setText("+351919999999");
        AppTestSupport.clickText(profile, "Guardar");
        assertEquals("Utilizador editado com sucesso!", AppTestSupport.infoText(profile));
        // A fresh sign-in returns the saved phone number, showing the change reached the service
        // and not only the form.
        assertEquals("+351919999999", ((LoginOut) login(email, AppTestSupport.PASSWORD).getOutResult())
                .getUtilizador().getTelefone());
    }

    @Test
    public void changedEmailAsksForANewSignInAndClearsTheCredentials() throws Exception {
        field(R.id.emailTxt).setText("ana.nova@example.org");
        AppTestSupport.clickText(profile, "Guardar");
        // Changing the email asks for a new sign-in; answering yes goes on to the sign-in menu.
        answerYes("Username ou password alterados! Faça novamente login.");

        assertEquals(MenuActivity.MENU.LOGIN.getValue(), selectedMenu());
        // The stored credentials are dropped, while the new email with the same password signs in.
        assertFalse(new SharedPreferencesUtils(profile).hasStoredLogin());
        assertEquals(ServerResponseType.Success, login("ana.nova@example.org", AppTestSupport.PASSWORD).getResultCode());
    }

    @Test
    public void mismatchedPasswordsShowTheirErrorAndSendNothing() throws Exception {
        field(R.id.passwordTxt).setText("Nova.Palavra2027");
        field(R.id.passwordConfirmarTxt).setText("Outra.Palavra2027");
        AppTestSupport.clickText(profile, "Guardar");

        // the mismatch is marked, then the password rule (which needs both equal) marks the same field
        assertEquals(profile.getString(R.string.passwords_invalid_char), field(R.id.passwordTxt).getError().toString());
        // The activity stays open and the old password still works, so no change was sent.
        assertFalse(profile.isFinishing());
        assertEquals(ServerResponseType.Success, login(email, AppTestSupport.PASSWORD).getResultCode());
    }

    @Test
    public void deleteRemovesTheAccountAndTheLocalTripsAndLeadsToSignIn() throws Exception {
        // Creates a trip on the service departing in 5 days to destination id 2. It then copies
        // the first listed trip into the local database for this user, so the deletion has a local
        // row to remove.
        AppTestSupport.createTrip(5, 2);
        AppRegistoViajanteDbHelper db = AppRegistoViajanteDbHelper.getInstance(profile);
        Result trips = new Result();
        StaticRegistoViajanteUtils.getInstance().listaViagens(profile, trips);
        db.insertViagemDB((pt.armis.appregistoviajante.services.inout.Viagem) trips.await().getOutResultArray().get(0),
                Long.valueOf(user.getId()));

        AppTestSupport.clickText(profile, "Apagar conta");
        answerYes("Deseja apagar o seu perfil? Todas as suas viagens, assim como os seus dados pessoais, serão apagados. "
                + "Esta operação será irreversível e terá de se registar novamente, para tirar total partido da aplicação.");
        // A second dialog confirms the deletion; answering it leads to the sign-in menu.
        answerYes("O seu perfil foi apagado.");

        assertEquals(MenuActivity.MENU.LOGIN.getValue(), selectedMenu());
        assertTrue(db.readViagensDB(Long.valueOf(user.getId())).isEmpty());
        // The deleted account's credentials are now refused as InvalidCredentials.
        assertEquals(ServerResponseType.InvalidCredentials, login(email, AppTestSupport.PASSWORD).getResultCode());
    }

    @Test
    public void profileWithoutRecordedConsentsOpensWithTheConsentsToGive() throws Exception {
        // This account is created with privacy consent null and replaces the one from setUp. The
        // profile is rebuilt so it opens with this user.
        AppTestSupport.signIn(AppTestSupport.createAccount(null));
        profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertFalse(((CheckBox) profile.findViewById(R.id.checkReadPrivacy)).isChecked());
        assertEquals("Campo obrigatório", ((CheckBox) profile.findViewById(R.id.checkPrivacy)).getError().toString());
    }

    @Test
    public void deleteRefusedByTheServiceKeepsTheProfileAndSaysWhy() throws Exception {
        // Every request now gets a refusal with this message; the service is stopped in finally
        // whatever the outcome.
        NanoHTTPD service = AppTestSupport.replying("{\"sucess\":false,\"message\":\"Conta com viagens ativas.\"}");
        try {
            AppTestSupport.clickText(profile, "Apagar conta");
            answerYes("Deseja apagar o seu perfil? Todas as suas viagens, assim como os seus dados pessoais, serão apagados. "
                    + "Esta operação será irreversível e terá de se registar novamente, para tirar total partido da aplicação.");
            // The toast comes after the background request, so it is waited for rather than read
            // at once.
            AppTestSupport.waitFor(() -> "Conta com viagens ativas.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(profile.isFinishing());
        } finally {
            service.stop();
        }
    }

    @Test
    public void reportThatCannotBeAskedForSaysSo() throws Exception {
        // With the permission already granted, the click goes straight to the confirmation dialog
        // that answerYes waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSettings.securityToken = null;   // no session to send with the request
        profile.findViewById(R.id.download).performClick();
        answerYes("Vai ser iniciado o download do relatório de dados!");
        // Read right after answerYes without waiting, so the toast must already be shown once that
        // idle of the looper ends.
        assertEquals("Erro ao obter o relatório de dados.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportDownloadAsksForTheUsersPdfWithTheSession() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.download).performClick();
        answerYes("Vai ser iniciado o download do relatório de dados!");

        DownloadManager downloads = (DownloadManager) profile.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued download request; its first header is expected to carry the session
        // cookie.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(AppUrls.getUserAnonymousPdf(), request.getUri().toString());
        String cookie = request.getRequestHeaders().get(0).second;

        // Fetches the same URL directly with that cookie. This shows the session gets the PDF: the
        // body starts with %PDF and names the signed-in email.
        HttpURLConnection pdf = (HttpURLConnection) new URL(AppUrls.getUserAnonymousPdf()).openConnection();
        pdf.setRequestProperty("Cookie", cookie);
        try (InputStream in = pdf.getInputStream()) {
            // A Scanner with the \A delimiter returns the whole stream as one token; US-ASCII is
            // enough for the %PDF marker and the email text.
            String body = new java.util.Scanner(in, "US-ASCII").useDelimiter("\\A").next();
            assertTrue(body.startsWith("%PDF"));
            assertTrue(body.contains("email: " + email));
        }
    }
}
