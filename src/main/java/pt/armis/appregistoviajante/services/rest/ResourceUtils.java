package pt.armis.appregistoviajante.services.rest;

import android.content.Context;

public class ResourceUtils {

	/**
	 * give all string identifiers and get the resource ID
	 */
	public static int getResourceId(Context c, String pVariableName, String pResourcename, String pPackageName) {
		try {
			// getIdentifier returns 0 when no resource is found, and -1 here means an exception
			// occurred. Callers should treat both as failure.
			return c.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
