/*
 * Checks where SplashScreenActivity leads at launch, depending on the credentials stored
 * beforehand, with a stub server started by setUp. launch stores credentials when an email is
 * given, builds the splash screen and returns the class name of the activity it starts.
 * failedSignInLeadsToStart covers the two ways a stored sign-in can fail. It waits for the error
 * dialog, accepts it, and expects StartActivity to follow.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fi.iki.elonen.NanoHTTPD;
import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;

/** The launch. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept, because no test here reads what it received.
        AppTestSupport.startApp();
    }

    private static String launch(String email, String password) throws Exception {
        // A null email skips storing, so the splash screen finds no saved login.
        if (email != null) {
            new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).storeCredentials(email, password);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return AppTestSupport.nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void launchWithoutStoredLoginOpensStart() throws Exception {
        assertEquals(StartActivity.class.getName(), launch(null, null));
    }

    @Test
    public void storedLoginSignsInToTheLandingScreenOrTheProfile() throws Exception {
        // An account created with true must reach the landing screen. One created with false must
        // reach the profile, per the assertion message.
        assertEquals(LandingScreenActivity.class.getName(),
                launch(AppTestSupport.createAccount(true), AppTestSupport.PASSWORD));
        assertEquals("privacy policy not accepted", EditProfileActivity.class.getName(),
                launch(AppTestSupport.createAccount(false), AppTestSupport.PASSWORD));
    }

    @Test
    public void failedStoredSignInLeadsToStartThroughTheErrorDialog() throws Exception {
        // Stores the right address with a password the account was not created with.
        failedSignInLeadsToStart(AppTestSupport.createAccount(true), "Palavra.Antiga2020");
    }

    @Test
    public void aStoredSignInAnsweredWithoutSuccessLeadsToStartThroughTheErrorDialog() throws Exception {
        // Swaps in a server that answers every sign-in with a failure. The stored email therefore
        // needs no real account. The server is stopped in finally so it does not outlive the test.
        NanoHTTPD service = AppTestSupport.replying("{\"wasSuccessful\":false}");
        try {
            failedSignInLeadsToStart("ana@example.org", AppTestSupport.PASSWORD);
        } finally {
            service.stop();
        }
    }

    private static void failedSignInLeadsToStart(String email, String password) throws Exception {
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).storeCredentials(email, password);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The stored sign-in runs asynchronously, so the dialog may not exist yet when setup
        // returns.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(StartActivity.class.getName(),
                AppTestSupport.nextStarted(splash).getComponent().getClassName());
    }
}
