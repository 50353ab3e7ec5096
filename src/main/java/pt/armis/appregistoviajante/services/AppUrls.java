/*
 * Builds REST endpoint URLs by joining a base host, a fixed path prefix and an operation name. The
 * host is chosen on each call from AppSettings.isReleaseBuild. Development mode uses fixed
 * development hosts. Release mode uses the production host unless the HOST_PROPERTY system
 * property is set. Nothing is cached, so changing that flag or property takes effect on the next
 * getter call.
 */
package pt.armis.appregistoviajante.services;

public class AppUrls {

	//////////////////////////////////////////////////
	// WebService Rest
	//////////////////////////////////////////////////

	// Enderecos app MNE
	private static String DEV_MNE_URL = "https://static.dev.mne.pt";
	private static String PROD_MNE_URL = "https://static.mne.pt";

	/**
	 * Appended after the host so operation names such as the contacts path join without a slash of
	 * their own.
	 */
	private static String APP_MNE_URL = "/";

	// Enderecos app Registo Viajante
	private static String DEV_REGISTO_VIAJANTE_URL = "https://registoviajante.qa.mne.pt";
	private static String PROD_REGISTO_VIAJANTE_URL = "https://registoviajante.mne.gov.pt";

	/**
	 * Ends in a slash because the endpoint getters append operation names directly; e.g. getLogin
	 * yields host + this prefix + "securityservice/restLogin".
	 */
	private static String APP_REGISTO_VIAJANTE_URL = "/mne.mobile/registoviagem/services/rest/";

	/**
	 * System property that, when set, replaces both production hosts (for example
	 * http://127.0.0.1:8080).
	 */
	public static final String HOST_PROPERTY = "appregistoviajante.host";

	private static String urlTeste = "https://registoviajante.qa.mne.pt";

	/**
	 * Base for getContactsAPIV2. In release mode the property replaces only the host and
	 * APP_MNE_URL supplies the slash, so a property value ending in "/" produces a double slash.
	 */
	public static String getUrlMNERestWebservice() {
		String baseUrl;
		if(!AppSettings.isReleaseBuild) {
			// modo DEV
			baseUrl = DEV_MNE_URL + APP_MNE_URL;
		}
		else {
			baseUrl = System.getProperty(HOST_PROPERTY, PROD_MNE_URL) + APP_MNE_URL;
		}
		return baseUrl;
	}

	public static String getUrlRestWebservice() {
		String baseUrl;
		// Development mode ignores HOST_PROPERTY entirely; only release builds can be redirected.
		if(!AppSettings.isReleaseBuild) {
			// modo DEV
			baseUrl = DEV_REGISTO_VIAJANTE_URL + APP_REGISTO_VIAJANTE_URL;
		}
		else {
			// With the property set to a local host, getLogin becomes that host, then the REST
			// prefix, then the operation path; without the property the production host is used.
			baseUrl = System.getProperty(HOST_PROPERTY, PROD_REGISTO_VIAJANTE_URL) + APP_REGISTO_VIAJANTE_URL;
		}
		return baseUrl;
	}

	/////////////////////////////////////////////////
	// Portal
	/////////////////////////////////////////////////

	// Contact API V2
	public static String getContactsAPIV2()		{ return getUrlMNERestWebservice() + "contactsapiv2?x=list&i=bd&o=geojson&l=pt&w=allportalcomunidades&f=showdep:0&cc=0"; }

	/////////////////////////////////////////////////
	// WebService
	/////////////////////////////////////////////////

	public static String getLogin()				{ return getUrlRestWebservice() + "securityservice/restLogin"; }
	/**
	 * Like getLogin, each getter here rebuilds the base URL per call and appends a fixed
	 * service/operation path, so all of them follow the current build mode and host property.
	 */
	public static String getCreatUser()			{ return getUrlRestWebservice() + "securityservice/creatUser"; }
	public static String getUpdateUser()		{ return getUrlRestWebservice() + "securityservice/updateUser"; }
	public static String getListaPaises()		{ return getUrlRestWebservice() + "generalservice/listaPaises"; }
	public static String getListaViagens()		{ return getUrlRestWebservice() + "viagensservice/listaViagens"; }
	public static String getCriarViagem()		{ return getUrlRestWebservice() + "viagensservice/criarViagem"; }
	public static String getAlterarViagem()		{ return getUrlRestWebservice() + "viagensservice/alterarViagem"; }
	public static String getConfirmarViagem()	{ return getUrlRestWebservice() + "viagensservice/confirmarViagem"; }
	public static String getCancelarViagem()    { return getUrlRestWebservice() + "viagensservice/cancelarViagem"; }
	public static String getMsgBoasVindas()     { return getUrlRestWebservice() + "generalservice/listaMsgBoasVindas"; }
	public static String getAlertas()			{ return getUrlRestWebservice() + "generalservice/listaAlertas"; }
	public static String getInfoViajante()		{ return getUrlRestWebservice() + "generalservice/listaInfoViajante"; }
	public static String getInfoPais()			{ return getUrlRestWebservice() + "generalservice/listaInfoPais"; }
	public static String getListaTipoViagem()	{ return getUrlRestWebservice() + "generalservice/listaTipoViagem"; }
	public static String getEnviarSos()         { return getUrlRestWebservice() + "generalservice/enviarSosNew"; }
	public static String getRecuperarPassword() { return getUrlRestWebservice() + "securityservice/recuperarPassword"; }
	public static String getLogout()            { return getUrlRestWebservice() + "securityservice/logout"; }
	public static String getVerificarSessao()   { return getUrlRestWebservice() + "securityservice/verificarSessao"; }
	public static String getDeleteUser()        { return getUrlRestWebservice() + "securityservice/deleteUser"; }
	public static String getConfigurations()    { return getUrlRestWebservice() + "generalservice/getConfigurations"; }
	public static String getPaisTemConsulado()  { return getUrlRestWebservice() + "generalservice/paisTemConsulado"; }
	public static String getUserAnonymousPdf()  { return getUrlRestWebservice() + "securityservice/generatePDF"; }
}
