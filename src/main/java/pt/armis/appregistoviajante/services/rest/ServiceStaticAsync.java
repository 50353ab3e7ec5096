/*
 * Produces unstarted AsyncTasks that read a bundled JSON file from the app's raw resources instead
 * of calling the server. The JSON is deserialized into the runtime class of the given GenericOut,
 * and the response is handed to the listener on the UI thread. The resource is found by name in
 * the app's own package through ResourceUtils. Both factories mark the task as cache-backed; only
 * the second lets the caller set forceUpdate, which is otherwise false.
 */
package pt.armis.appregistoviajante.services.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;

import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

public class ServiceStaticAsync {

	public static AsyncTask<Void, Void, GenericServerResponse> GenericStaticAsync(ServiceListener sList, GenericIn gIn,
			GenericOut gOut, String url, Context ctx, String rawResourceName) {

		return new GenericStaticAsyncTask(sList, gIn, gOut, url, ctx, true, rawResourceName, false);

	}
	
	public static AsyncTask<Void, Void, GenericServerResponse> GenericStaticAsync(ServiceListener sList, GenericIn gIn,
			GenericOut gOut, String url, Context ctx, String rawResourceName, boolean forceUpdate) {

		return new GenericStaticAsyncTask(sList, gIn, gOut, url, ctx, true, rawResourceName, forceUpdate);

	}

	private static class GenericStaticAsyncTask extends AsyncTask<Void, Void, GenericServerResponse> {

		private ServiceListener sListS;
		private String urlS;
		private GenericIn gInS;
		private GenericOut gOutS;
		private Context ctxS;
		private boolean asCacheS;
		private boolean forceUpdateS;
		private String rawResourceNameS;

		private GenericStaticAsyncTask(ServiceListener sList, GenericIn gIn, GenericOut gOut, String url, Context ctx,
				Boolean asCache, String rawResource, boolean forceUpdate) {

			this.sListS = sList;
			this.urlS = url;
			this.gInS = gIn;
			this.gOutS = gOut;
			this.ctxS = ctx;
			this.asCacheS = asCache;
			this.rawResourceNameS = rawResource;
			this.forceUpdateS = forceUpdate;

		}

		@Override
		protected GenericServerResponse doInBackground(Void... params) {
			GenericServerResponse genericResponse = new GenericServerResponse();

			// The raw resource id is resolved by name at run time, against the package of the
			// given context.
			int resId = ResourceUtils.getResourceId(this.ctxS, rawResourceNameS, "raw", this.ctxS.getPackageName());
			 
			try {
			 	InputStream readerStream = this.ctxS.getResources().openRawResource(resId);
			 
				// The whole resource is read into a byte array sized by available() and decoded as
				// a String with the platform default charset.
				int len = readerStream.available();
				byte[] buffer = new byte[len];
				readerStream.read(buffer);
				readerStream.close();
				String json = new String(buffer);
				genericResponse.setOutResult(JsonSerializer.deserialize(json, this.gOutS.getClass()));
				genericResponse.setResultCode(ServerResponseType.Success);
			 
			} catch (Exception e) {
				// Unlike ServiceAsync, the exception is only logged here, with an empty tag and
				// message, and is not mapped through HandleException.
				Log.e("","", e);
			}

			return genericResponse;
		}

		@Override
		protected void onPostExecute(final GenericServerResponse response) {
			// A null listener means the response is dropped.
			if (this.sListS != null)
				this.sListS.taskDone(response);
		}

	}

}
