/*
 * Robolectric tests of LoginActivity, reached from StartActivity's "Iniciar sessão" text. They
 * cover storing credentials after a successful sign-in, local field errors, a rejected sign-in
 * answer and password recovery. setUp checks that the start screen's next intent targets
 * LoginActivity, builds the login screen from that intent and keeps its email and password fields.
 * signIn fills both fields and clicks the sign-in button. Server answers arrive asynchronously, so
 * tests wait with AppTestSupport.waitFor before asserting on field errors or toasts.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;
import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;

/** Signing in and recovering a password, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Reassigned in setUp before every test, so no test sees another test's text or errors.
     */
    private LoginActivity login;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestSupport.clickText(start, "Iniciar sessão");
        Intent next = AppTestSupport.nextStarted(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        email = login.findViewById(R.id.email);
        password = login.findViewById(R.id.password);
    }

    /**
     * Each call replaces the text of both fields before clicking, so a second call in the same
     * test is validated only on the new values.
     */
    private void signIn(String mail, String pass) {
        email.setText(mail);
        password.setText(pass);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void signInWithSavedDataStoresTheCredentialsAndOpensTheLandingScreen() throws Exception {
        String account = AppTestSupport.createAccount(true);
        // guardarDadosCheck is ticked before signing in; the last assertion reads the stored
        // username back to show the credentials were kept.
        login.findViewById(R.id.guardarDadosCheck).performClick();
        signIn(account, AppTestSupport.PASSWORD);

        assertEquals(LandingScreenActivity.class.getName(),
                AppTestSupport.nextStarted(login).getComponent().getClassName());
        assertTrue(StaticRegistoViajanteUtils.getInstance().isLoginSucesso());
        assertEquals(account, new SharedPreferencesUtils(login).getLoginDetails().getUsername());
    }

    @Test
    public void invalidFieldsAndWrongPasswordShowTheirErrors() throws Exception {
        // With both fields empty, the email field shows the required-field error and the password
        // field shows the invalid-password error. These are set without waiting, so they come from
        // local validation.
        signIn("", "");
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        // A malformed address with a valid password leaves only the email format error to check.
        signIn("nao-e-um-email", AppTestSupport.PASSWORD);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());

        // An existing account with a different password is rejected only once the server answers,
        // hence the wait on the password error.
        signIn(AppTestSupport.createAccount(true), "Outra.Palavra2026");
        AppTestSupport.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
    }

    @Test
    public void anAnswerThatIsNotASignInShowsTheErrorAndTheForm() throws Exception {
        // The test server answers every sign-in with a body whose wasSuccessful is false. It is
        // stopped in finally, so it does not outlive the test even when an assertion fails.
        NanoHTTPD service = AppTestSupport.replying("{\"wasSuccessful\":false}");
        try {
            signIn("ana@example.org", AppTestSupport.PASSWORD);
            AppTestSupport.waitFor(() -> password.getError() != null);
            assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
            // After the failed answer the form is visible again, and the session is not marked as
            // signed in.
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
            assertFalse(StaticRegistoViajanteUtils.getInstance().isLoginSucesso());
        } finally {
            service.stop();
        }
    }

    @Test
    public void passwordRecoveryAsksAndSendsTheRequest() throws Exception {
        // Recovery checks the email field the same way sign-in does and shows error_invalid_email
        // for a malformed address.
        email.setText("nao-e-um-email");
        AppTestSupport.clickText(login, "Recuperar palavra-passe");
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());

        email.setText(AppTestSupport.createAccount(true));
        AppTestSupport.clickText(login, "Recuperar palavra-passe");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The recovery request is sent from the dialog's positive button; its toast appears only
        // when the request answers, so the test waits on the toast text.
        String sent = login.getString(R.string.password_recovery_email_sent);
        AppTestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }
}
