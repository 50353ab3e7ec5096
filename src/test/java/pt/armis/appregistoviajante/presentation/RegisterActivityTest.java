/*
 * Robolectric tests of RegisterActivity, reached from StartActivity's "Registar" text. They cover
 * a full registration, the photo callbacks and an incomplete form. setUp builds the registration
 * screen from the start screen's next intent and waits until the nationality spinner has an
 * adapter and the privacy check's text contains "Termos". fill enters a valid form with the shared
 * test password in both password fields, so a test blanks a field just by passing it empty. text
 * reads a TextView's text by id.
 */
package pt.armis.appregistoviajante.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.AppTestSupport.Result;
import pt.armis.appregistoviajante.R;
import pt.armis.appregistoviajante.services.ImageUtils;
import pt.armis.appregistoviajante.services.SharedPreferencesUtils;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

/** Registering an account, from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Built in setUp; photoStepsRunOnlyOnTheirOwnAnswers replaces it with a screen built after a
     * camera feature is declared.
     */
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppTestSupport.clickText(start, "Registar");
        Intent next = AppTestSupport.nextStarted(start);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // The nationality list and the privacy text arrive asynchronously, so the wait covers both
        // before any test reads or fills the form.
        AppTestSupport.waitFor(() -> ((Spinner) register.findViewById(R.id.nacionalidadeSpinner)).getAdapter() != null
                && text(R.id.checkPrivacy).contains("Termos"));
    }

    /**
     * Reads the text of any TextView subclass, which includes the checkboxes whose labels the
     * tests inspect.
     */
    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }

    /**
     * Selects document type index 2 and ticks four checkboxes. performClick toggles a checkbox, so
     * calling fill twice on the same screen would leave them unticked.
     */
    private void fill(String nome, String email) {
        ((EditText) register.findViewById(R.id.nomeTxt)).setText(nome);
        ((EditText) register.findViewById(R.id.emailTxt)).setText(email);
        ((EditText) register.findViewById(R.id.passwordTxt)).setText(AppTestSupport.PASSWORD);
        ((EditText) register.findViewById(R.id.passwordConfirmarTxt)).setText(AppTestSupport.PASSWORD);
        ((Spinner) register.findViewById(R.id.tipoDocumentoSpinner)).setSelection(2);
        ((EditText) register.findViewById(R.id.numeroDocumentoTxt)).setText("12345678");
        for (int id : new int[]{R.id.nationalCitizenCheck, R.id.checkPrivacy, R.id.checkReadPrivacy, R.id.checkDados}) {
            register.findViewById(id).performClick();
        }
    }

    @Test
    public void registeringCreatesTheAccountAndShowsTheWelcome() throws Exception {
        // The form offers seven nationalities and four document types.
        assertEquals(7, ((Spinner) register.findViewById(R.id.nacionalidadeSpinner)).getAdapter().getCount());
        assertEquals(4, ((Spinner) register.findViewById(R.id.tipoDocumentoSpinner)).getAdapter().getCount());
        assertTrue(text(R.id.checkReadPrivacy).contains("tratamento de dados"));

        fill("Rui Viajante", "rui@example.org");
        // The save button is expected to be enabled once the form is filled.
        assertTrue(register.findViewById(R.id.btnSave).isEnabled());
        register.findViewById(R.id.btnSave).performClick();

        // A successful registration starts InfoActivity and stores the new address as the saved
        // login username.
        Intent info = AppTestSupport.nextStarted(register);
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("rui@example.org",
                new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).getLoginDetails().getUsername());
        InfoActivity welcome = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertTrue(((TextView) welcome.findViewById(R.id.infoTxt)).getText().toString().startsWith("Bem-vindo"));
        // Signing in with the new address shows that the account now exists on the service.
        AppTestSupport.signIn("rui@example.org");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes real image bytes, so a text file is no picture
    public void photoStepsRunOnlyOnTheirOwnAnswers() throws Exception {
        // The screen is built again after the feature is declared, so this instance is created
        // with a camera present.
        shadowOf(register.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ImageView face = register.findViewById(R.id.personFace);
        Drawable before = face.getDrawable();
        // A valid 40x40 PNG is written to the file createExternalStoragePublicPicture returns, so
        // a picture exists there. The cancelled result with code 1 must still leave the face
        // unchanged.
        File earlier = ImageUtils.createExternalStoragePublicPicture(register);
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        register.onActivityResult(1, Activity.RESULT_CANCELED, null);   // the camera closed without a picture
        File notAPicture = new File(register.getCacheDir(), "notas.txt");
        Files.write(notAPicture.toPath(), "sem imagem".getBytes(StandardCharsets.UTF_8));
        // Result code 0 with a file URI that points at text cannot decode to an image, so the face
        // keeps its earlier drawable, the very same object.
        register.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertSame(before, face.getDrawable());

        register.onRequestPermissionsResult(3, new String[0], new int[0]);   // the permission prompt cancelled
        // After the cancelled prompt with code 3, no permission is requested again.
        assertNull("not asked again", shadowOf(register).getLastRequestedPermission());
    }

    @Test
    public void incompleteFormShowsItsErrorsAndSendsNothing() throws Exception {
        // Everything is valid except the empty name, so the errors come from that field alone.
        fill("", "sem.nome@example.org");
        register.findViewById(R.id.btnSave).performClick();

        assertNotNull(((EditText) register.findViewById(R.id.nomeTxt)).getError());
        assertEquals(register.getString(R.string.invalid_form), ShadowToast.getTextOfLatestToast());
        // No activity is started, so the invalid form does not move on.
        assertNull(shadowOf(register).getNextStartedActivity());
        Result login = new Result();
        // Signing in with the address answers InvalidCredentials, which shows that no account was
        // created.
        StaticRegistoViajanteUtils.getInstance().login(register, "sem.nome@example.org", AppTestSupport.PASSWORD, login);
        assertEquals(ServerResponseType.InvalidCredentials, login.await().getResultCode());
    }
}
