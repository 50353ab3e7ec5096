/*
 * Static, mutable app-wide settings; AppUrls reads isReleaseBuild to choose between development
 * and production hosts.
 */
package pt.armis.appregistoviajante.services;

public class AppSettings {

	public static String appDevice = "android";
	public static String appVersion = "2.14";

	public static String securityToken;

	// Info Host WS
	public static boolean isReleaseBuild = true;

	// USER AGENT
	public static String appUserAgent = System.getProperty("http.agent");

}
