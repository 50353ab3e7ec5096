/*
 * Drives StaticRegistoViajanteUtils end to end: every call takes an AppTestSupport.Result as its
 * callback, and the test then blocks on await() for the GenericServerResponse and checks its
 * result code and payload. Before each test, setUp runs AppTestSupport.startApp and keeps the
 * Robolectric application as the Context every call receives. The session token those calls send
 * is held in the static AppSettings.securityToken.
 */
package pt.armis.appregistoviajante.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.armis.appregistoviajante.AppTestSupport;
import pt.armis.appregistoviajante.AppTestSupport.Result;
import pt.armis.appregistoviajante.services.inout.Conteudo;
import pt.armis.appregistoviajante.services.inout.CriarViagemIn;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.Viagem;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse;
import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

/** The service layer against the stub service over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class StaticRegistoViajanteUtilsTest {

    private final StaticRegistoViajanteUtils utils = StaticRegistoViajanteUtils.getInstance();
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signInRoundTripGivesTheUserAndStoresTheToken() throws Exception {
        String email = AppTestSupport.createAccount(true);
        Result login = new Result();
        utils.login(context, email, AppTestSupport.PASSWORD, login);

        GenericServerResponse response = login.await();
        assertEquals(ServerResponseType.Success, response.getResultCode());
        // A single-object answer comes through getOutResult, cast here to LoginOut; the list
        // endpoints below use getOutResultArray instead.
        LoginOut out = (LoginOut) response.getOutResult();
        assertTrue(out.getWasSuccessful());
        assertEquals(email, out.getUtilizador().getEmail());
        assertNotNull(out.getUtilizador().getDatePrivacyPolicy());
        // Only presence is checked: a successful login must also leave a token in AppSettings for
        // the later calls.
        assertNotNull(AppSettings.securityToken);
    }

    @Test
    public void failuresMapToTheirResultCodes() throws Exception {
        String email = AppTestSupport.createAccount(true);
        Result wrongPassword = new Result();
        utils.login(context, email, "Outra.Palavra2026", wrongPassword);
        assertEquals(ServerResponseType.InvalidCredentials, wrongPassword.await().getResultCode());

        // Replacing the stored token with a value no login produced makes the next signed-in call
        // answer as an expired session.
        AppSettings.securityToken = "sessao-terminada";
        Result expired = new Result();
        utils.listaViagens(context, expired);
        assertEquals(ServerResponseType.SessionExpired, expired.await().getResultCode());

        // Port 1 on the loopback address is expected to refuse the connection, and the call must
        // still report NetworkError through the callback.
        System.setProperty(AppUrls.HOST_PROPERTY, "http://127.0.0.1:1");
        Result refused = new Result();
        utils.listaPaises(context, refused);
        assertEquals(ServerResponseType.NetworkError, refused.await().getResultCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arraysAreDeserialized() throws Exception {
        Result paises = new Result();
        utils.listaPaises(context, paises);
        List<Pais> listaPaises = (List<Pais>) paises.await().getOutResultArray();
        // The check depends on list order: the second country, at index 1, must be Espanha and
        // marked as a destination.
        assertEquals("Espanha", listaPaises.get(1).getName());
        assertTrue(listaPaises.get(1).getDestination());

        // A newly created account is signed in, so get(0) below can expect the trip made here to
        // head its list.
        AppTestSupport.signIn(AppTestSupport.createAccount(true));
        CriarViagemIn trip = new CriarViagemIn();
        trip.setIdPaisOrigem(1L);
        trip.setIdPaisDestino(2L);
        trip.setTipoViagem(1L);
        // 86,400,000 ms is one day, so departure is one day ahead and return five days ahead.
        trip.setDataPartida(new Date(System.currentTimeMillis() + 86_400_000L));
        trip.setDataRegresso(new Date(System.currentTimeMillis() + 5 * 86_400_000L));
        Result created = new Result();
        utils.criarViagem(context, trip, created);
        // The answer is ignored, but waiting for it makes sure the trip exists before the list is
        // read.
        created.await();
        Result viagens = new Result();
        utils.listaViagens(context, viagens);
        Viagem viagem = ((List<Viagem>) viagens.await().getOutResultArray()).get(0);
        assertEquals("Espanha", viagem.getPaisDestinoTxt());
        // Both times are cut to whole seconds, so the date only has to survive to the second;
        // 1700000000123 and 1700000000456 ms both give 1700000000.
        assertEquals(trip.getDataPartida().getTime() / 1000, viagem.getDataPartida().getTime() / 1000);

        Result alertas = new Result();
        utils.listaAlertas(context, alertas);
        Conteudo alerta = ((List<Conteudo>) alertas.await().getOutResultArray()).get(0);
        assertTrue(alerta.getTitle().startsWith("Alerta"));
        assertNotNull(alerta.getCreated());
    }
}
