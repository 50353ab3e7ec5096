package pt.armis.appregistoviajante;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import pt.armis.appregistoviajante.database.AppRegistoViajanteDbHelper;
import pt.armis.appregistoviajante.services.AppSettings;
import pt.armis.appregistoviajante.services.AppUrls;
import pt.armis.appregistoviajante.services.StaticRegistoViajanteUtils;
import pt.armis.appregistoviajante.services.inout.CreatUserIn;
import pt.armis.appregistoviajante.services.inout.CriarViagemIn;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.ServiceListener;
import fi.iki.elonen.NanoHTTPD;
import stubserver.StubServer;

/**
 * Test helpers: the stub service started once and pointed at by the app's host setting, waiting
 * for the app's AsyncTasks, and a clean process state between tests.
 */
public final class AppTestSupport {

    public static final String PASSWORD = "Viagem.Segura2026";

    private static StubServer server;
    private static int accounts;

    private AppTestSupport() {
    }

    /** Starts the stub service (once), points the app at it and clears the app's static state. */
    public static StubServer startApp() throws Exception {
        if (server == null) {
            server = StubServer.startLocal();
        }
        System.setProperty(AppUrls.HOST_PROPERTY, server.getBaseUrl());
        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(false);
        StaticRegistoViajanteUtils.getInstance().setUtilizador(null);
        AppSettings.securityToken = null;
        // The helper keeps the first test's context; each test has a new application.
        Field db = AppRegistoViajanteDbHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        return server;
    }

    /** Points the app at a service that answers every request with this JSON: replies the stub never gives. */
    public static NanoHTTPD replying(String json) throws IOException {
        NanoHTTPD service = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/json", json);
            }
        };
        service.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty(AppUrls.HOST_PROPERTY, "http://127.0.0.1:" + service.getListeningPort());
        return service;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // advances the looper's clock too, so delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the given one starts (permission requests passed over). */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null
                && !next[0].getComponent().getClassName().contains("Permission"));
        return next[0];
    }

    /** Waits for the InfoActivity that the activity starts; returns the text it is asked to show. */
    public static String infoText(Activity from) throws InterruptedException {
        Intent info = nextStarted(from);
        if (!info.getComponent().getClassName().endsWith(".InfoActivity")) {
            throw new AssertionError("started " + info.getComponent().getClassName());
        }
        return info.getStringExtra("pt.armis.appregistoviajante.services.EXTRA_INFO_TEXT");
    }

    /** Creates an account on the service through the app's own call; every account gets its own e-mail. */
    public static String createAccount(Boolean privacyAccepted) throws Exception {
        String email = "viajante" + (++accounts) + "@example.org";
        CreatUserIn in = new CreatUserIn();
        in.setUsername(email);
        in.setEmail(email);
        in.setPassword(PASSWORD);
        in.setName("Ana Viajante");
        in.setTelefone("+351910000000");
        in.setNacionalidade(1L);
        in.setTipoDocumento("CC");
        in.setNumeroDocumento("12345678");
        in.setMoradaCampo1("Lisboa");
        in.setCidadaoPortugues(true);
        in.setPrivacyPolicy(privacyAccepted);
        in.setReadPrivacyPolicy(true);
        in.setMyData(true);
        Result created = new Result();
        StaticRegistoViajanteUtils.getInstance().creatUser(RuntimeEnvironment.getApplication(), in, created);
        created.await();
        return email;
    }

    /** Signs in through the app's own call and keeps the user as the sign-in screen does. */
    public static Utilizador signIn(String email) throws Exception {
        Result login = new Result();
        StaticRegistoViajanteUtils.getInstance().login(RuntimeEnvironment.getApplication(), email, PASSWORD, login);
        Utilizador user = ((LoginOut) login.await().getOutResult()).getUtilizador();
        StaticRegistoViajanteUtils.getInstance().setLoginSucesso(true);
        StaticRegistoViajanteUtils.getInstance().setUtilizador(user);
        return user;
    }

    /** Registers a trip of the signed-in user through the app's own call, departing in the given days. */
    public static void createTrip(int departureInDays, long destinoId) throws Exception {
        CriarViagemIn trip = new CriarViagemIn();
        trip.setNome("Ana Viajante");
        trip.setIdPaisOrigem(1L);
        trip.setIdPaisDestino(destinoId);
        trip.setTipoViagem(1L);
        trip.setEmail("ana@example.org");
        trip.setTipoDocumento("CC");
        trip.setNumeroDocumento("12345678");
        trip.setTelefone("+34600000000");
        trip.setDataPartida(new Date(System.currentTimeMillis() + departureInDays * 86_400_000L));
        trip.setDataRegresso(new Date(System.currentTimeMillis() + (departureInDays + 7) * 86_400_000L));
        Result created = new Result();
        StaticRegistoViajanteUtils.getInstance().criarViagem(RuntimeEnvironment.getApplication(), trip, created);
        created.await();
    }

    /** Clicks the view of the activity that shows this text, as a person would. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows this text. */
    public static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text);
        }
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener that keeps the response, for waiting on one service call. */
    public static class Result implements ServiceListener {
        public GenericServerResponse response;

        @Override
        public void taskDone(GenericServerResponse response) {
            this.response = response;
        }

        public GenericServerResponse await() throws InterruptedException {
            waitFor(() -> response != null);
            return response;
        }
    }
}
