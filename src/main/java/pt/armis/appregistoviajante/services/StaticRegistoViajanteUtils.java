/*
 * Acts as one shared entry point through which screens start backend calls. Each request method
 * logs its start and builds an asynchronous task from ServiceAsync with an input object, a new
 * output object, a URL from AppUrls and the caller's Context. It then hands that task to
 * TaskManager.launchTask, so results arrive later through the supplied ServiceListener rather than
 * as return values. Each endpoint uses one of two ServiceAsync factories, GenericAsync or
 * GenericAuthenticatedAsync. The class also keeps process-wide session state, a login flag and the
 * current Utilizador, which enviarSos reads to choose its path.
 */
package pt.armis.appregistoviajante.services;

import android.content.Context;
import android.util.Log;

import pt.armis.appregistoviajante.services.async.TaskManager;
import pt.armis.appregistoviajante.services.inout.AlterarViagemIn;
import pt.armis.appregistoviajante.services.inout.AlterarViagemOut;
import pt.armis.appregistoviajante.services.inout.CancelarViagemIn;
import pt.armis.appregistoviajante.services.inout.CancelarViagemOut;
import pt.armis.appregistoviajante.services.inout.ConfigurationsIn;
import pt.armis.appregistoviajante.services.inout.ConfigurationsOut;
import pt.armis.appregistoviajante.services.inout.ConfirmarViagemIn;
import pt.armis.appregistoviajante.services.inout.ConfirmarViagemOut;
import pt.armis.appregistoviajante.services.inout.Conteudo;
import pt.armis.appregistoviajante.services.inout.ConteudosIn;
import pt.armis.appregistoviajante.services.inout.CreatUserIn;
import pt.armis.appregistoviajante.services.inout.CreatUserOut;
import pt.armis.appregistoviajante.services.inout.CriarViagemIn;
import pt.armis.appregistoviajante.services.inout.CriarViagemOut;
import pt.armis.appregistoviajante.services.inout.DeleteUserIn;
import pt.armis.appregistoviajante.services.inout.DeleteUserOut;
import pt.armis.appregistoviajante.services.inout.EnviarSosIn;
import pt.armis.appregistoviajante.services.inout.GenericResponse;
import pt.armis.appregistoviajante.services.inout.ListaPaisIn;
import pt.armis.appregistoviajante.services.inout.ListaTipoViagemIn;
import pt.armis.appregistoviajante.services.inout.ListaViagensIn;
import pt.armis.appregistoviajante.services.inout.LoginIn;
import pt.armis.appregistoviajante.services.inout.LoginOut;
import pt.armis.appregistoviajante.services.inout.LogoutIn;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.RecuperarPasswordIn;
import pt.armis.appregistoviajante.services.inout.RepresentacaoConsuladoIn;
import pt.armis.appregistoviajante.services.inout.RepresentacaoConsuladoOut;
import pt.armis.appregistoviajante.services.inout.TipoViagem;
import pt.armis.appregistoviajante.services.inout.UpdateUserIn;
import pt.armis.appregistoviajante.services.inout.UpdateUserOut;
import pt.armis.appregistoviajante.services.inout.Utilizador;
import pt.armis.appregistoviajante.services.inout.Viagem;
import pt.armis.appregistoviajante.services.rest.ServiceAsync;
import pt.armis.appregistoviajante.services.rest.ServiceListener;

public class StaticRegistoViajanteUtils {

    private static final String TAG = StaticRegistoViajanteUtils.class.getName();

    /**
     * Created on the first getInstance call; the constructor is private, so getInstance is the
     * only way outside this class to obtain an instance.
     */
    private static StaticRegistoViajanteUtils mStaticRegistoViajanteUtils;
    /**
     * Static rather than per-instance, so the login flag and the user are shared by every caller
     * in the process and persist until changed through the setters or loginAsGuest; the flag
     * starts false and the user null.
     */
    private static boolean mLoginSucesso;
    private static Utilizador mUtilizador;

    private StaticRegistoViajanteUtils(){
    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static StaticRegistoViajanteUtils getInstance(){
        if(mStaticRegistoViajanteUtils == null){
            mStaticRegistoViajanteUtils = new StaticRegistoViajanteUtils();
        }
        return mStaticRegistoViajanteUtils;
    }

    /**
     * A new empty AlterarViagemOut is passed on each call, so no response object is reused between
     * requests; the other trip calls follow the same pattern with their own output types.
     */
    public void alterarViagem(Context context, AlterarViagemIn alterarViagemIn, ServiceListener serviceListener){
        Log.v(TAG, "alterarViagem started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                alterarViagemIn,
                new AlterarViagemOut(),
                AppUrls.getAlterarViagem(),
                context));
    }

    public void cancelarViagem(Context context, CancelarViagemIn cancelarViagemIn, ServiceListener serviceListener){
        Log.v(TAG, "cancelarViagem started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                cancelarViagemIn,
                new CancelarViagemOut(),
                AppUrls.getCancelarViagem(),
                context));
    }

    public void confirmarViagem(Context context, ConfirmarViagemIn confirmarViagemIn, ServiceListener serviceListener){
        Log.v(TAG, "confirmarViagem started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                confirmarViagemIn,
                new ConfirmarViagemOut(),
                AppUrls.getConfirmarViagem(),
                context));
    }

    /**
     * Unlike the trip and account-changing calls around it, account creation goes through
     * GenericAsync rather than the authenticated factory.
     */
    public void creatUser(Context context, CreatUserIn creatUserIn, ServiceListener serviceListener){
        Log.v(TAG, "creatUser started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                creatUserIn,
                new CreatUserOut(),
                AppUrls.getCreatUser(),
                context));
    }

    public void criarViagem(Context context, CriarViagemIn criarViagemIn, ServiceListener serviceListener){
        Log.v(TAG, "criarViagem started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                criarViagemIn,
                new CriarViagemOut(),
                AppUrls.getCriarViagem(),
                context));
    }

    public void deleteUser(Context context, DeleteUserIn deleteUserIn, ServiceListener serviceListener){
        Log.v(TAG, "deleteUser started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                deleteUserIn,
                new DeleteUserOut(),
                AppUrls.getDeleteUser(),
                context));
    }

    /**
     * The path depends on the shared login flag at the moment of the call: true sends the same
     * EnviarSosIn to the same URL through the authenticated factory, while false, including before
     * any login and after loginAsGuest, sends it through GenericAsync; both paths expect a
     * GenericResponse.
     */
    public void enviarSos(Context context, EnviarSosIn enviarSosIn, ServiceListener serviceListener){
        Log.v(TAG, "enviarSos started");
        if(mLoginSucesso) {
            TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                    enviarSosIn,
                    new GenericResponse(),
                    AppUrls.getEnviarSos(),
                    context));
        }else{
            TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                    enviarSosIn,
                    new GenericResponse(),
                    AppUrls.getEnviarSos(),
                    context));
        }
    }

    /**
     * Returns whatever setUtilizador last stored, or null if it was never set or loginAsGuest
     * cleared it.
     */
    public Utilizador getUtilizador(){
        return mUtilizador;
    }

    public void setUtilizador(Utilizador utilizador){
        mUtilizador = utilizador;
    }

    /**
     * Reports the last value given to setLoginSucesso, false until one is set.
     */
    public boolean isLoginSucesso(){
        return mLoginSucesso;
    }

    public void setLoginSucesso(boolean loginSucesso){
        mLoginSucesso = loginSucesso;
    }

    /**
     * The content listings (alerts, country info, traveller info, countries, trip types and the
     * welcome message) use a factory overload with an extra trailing argument, here true, and each
     * builds its own empty request object, so callers pass only a Context and a listener.
     */
    public void listaAlertas(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaAlertas started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ConteudosIn(),
                new Conteudo(),
                AppUrls.getAlertas(),
                context,
                true));
    }

    public void listaInfoPais(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaInfoPais started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ConteudosIn(),
                new Conteudo(),
                AppUrls.getInfoPais(),
                context,
                true));
    }

    public void listaInfoViajante(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaInfoViajante started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ConteudosIn(),
                new Conteudo(),
                AppUrls.getInfoViajante(),
                context,
                true));
    }

    public void listaPaises(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaPaises started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ListaPaisIn(),
                new Pais(),
                AppUrls.getListaPaises(),
                context,
                true));
    }

    public void listaTiposViagem(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaTiposViagem started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ListaTipoViagemIn(),
                new TipoViagem(),
                AppUrls.getListaTipoViagem(),
                context,
                true));
    }

    /**
     * This is the only listing that combines the authenticated factory with the trailing true
     * argument.
     */
    public void listaViagens(Context context, ServiceListener serviceListener){
        Log.v(TAG, "listaViagens started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                new ListaViagensIn(),
                new Viagem(),
                AppUrls.getListaViagens(),
                context,
                true));
    }

    /**
     * Passes the user name and password to a GenericAuthenticatedAsync overload together with an
     * empty LoginIn and LoginOut. The method does not change mLoginSucesso or mUtilizador itself;
     * in this class those change only through setLoginSucesso, setUtilizador and loginAsGuest.
     */
    public void login(Context context, String userName, String password, ServiceListener serviceListener){
        Log.v(TAG, "login started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                userName,
                password,
                new LoginIn(),
                new LoginOut(),
                AppUrls.getLogin(),
                context));
    }

    /**
     * Makes no network call: it clears the flag and the user, so later enviarSos calls take the
     * GenericAsync path and getUtilizador returns null.
     */
    public void loginAsGuest(){
        setLoginSucesso(false);
        setUtilizador(null);
    }

    /**
     * Unlike the other requests, it passes null as the output object, so no typed response object
     * is supplied for this call.
     */
    public void logout(Context context, LogoutIn logoutIn, ServiceListener serviceListener){
        Log.v(TAG, "logout started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                logoutIn,
                null,
                AppUrls.getLogout(),
                context));
    }

    public void mensagemBoasVindas(Context context, ServiceListener serviceListener){
        Log.v(TAG, "mensagemBoasVindas started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ConteudosIn(),
                new Conteudo(),
                AppUrls.getMsgBoasVindas(),
                context,
                true));
    }

    public void recuperarPassword(Context context, RecuperarPasswordIn recuperarPasswordIn, ServiceListener serviceListener){
        Log.v(TAG, "recuperarPassword started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                recuperarPasswordIn,
                new GenericResponse(),
                AppUrls.getRecuperarPassword(),
                context));
    }

    public void updateUser(Context context, UpdateUserIn updateUserIn, ServiceListener serviceListener){
        Log.v(TAG, "updateUser started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                updateUserIn,
                new UpdateUserOut(),
                AppUrls.getUpdateUser(),
                context));
    }

    /**
     * Sends to the same URL as updateUser but with null input and output objects, and logs under
     * the updateUser label.
     */
    public void downloadeUser(Context context, ServiceListener serviceListener){
        Log.v(TAG, "updateUser started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                null,
                null,
                AppUrls.getUpdateUser(),
                context));
    }

    /**
     * Checks the session by sending an empty LogoutIn to the verification URL through the
     * authenticated factory, expecting a GenericResponse.
     */
    public void verificarSessao(Context context, ServiceListener serviceListener){
        Log.v(TAG, "verificarSessao started");
        TaskManager.launchTask(ServiceAsync.GenericAuthenticatedAsync(serviceListener,
                new LogoutIn(),
                new GenericResponse(),
                AppUrls.getVerificarSessao(),
                context));
    }

    /**
     * Logs under the label getProperties. Like verificarConsulado, it passes false as the trailing
     * argument, where the content listings pass true.
     */
    public void configurations(Context context, ServiceListener serviceListener){
        Log.v(TAG, "getProperties started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                new ConfigurationsIn(),
                new ConfigurationsOut(),
                AppUrls.getConfigurations(),
                context,
                false));
    }

    public void verificarConsulado(Context context, RepresentacaoConsuladoIn representacaoConsuladoIn, ServiceListener serviceListener) {
        Log.v(TAG, "verificarConsulado started");
        TaskManager.launchTask(ServiceAsync.GenericAsync(serviceListener,
                representacaoConsuladoIn,
                new RepresentacaoConsuladoOut(),
                AppUrls.getPaisTemConsulado(),
                context,
                false));
    }
}
