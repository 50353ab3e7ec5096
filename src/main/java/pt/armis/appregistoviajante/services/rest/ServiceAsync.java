/*
 * Builds Android AsyncTasks that call a REST endpoint through RestInvokeService away from the main
 * thread and deliver a GenericServerResponse to a ServiceListener. Each factory only constructs
 * the task, so the caller must call execute() on it. In the background step the optional GenericIn
 * is serialized to JSON and sent, and the response headers are copied. The body is then either
 * deserialized into the runtime class of the given GenericOut, as one object or an array, or kept
 * as raw bytes by the binary task. Any exception becomes a result code through HandleException,
 * and onPostExecute hands the response to the listener when there is one.
 */
package pt.armis.appregistoviajante.services.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import pt.armis.appregistoviajante.services.rest.GenericServerResponse.ServerResponseType;

public class ServiceAsync {

	private static String TAG = "Registo ServiceAsync";

	/**
	 * Returns a task whose result is the raw response body as bytes, so no JSON is parsed on the
	 * way back.
	 */
	public static AsyncTask<Void, Void, GenericServerResponse> GenericBinaryAsync(ServiceListener sList,
			GenericIn gIn, GenericOut gOut, String url, Context ctx) {

		return new GenericBinaryAsyncTask(sList, gIn, url, ctx);

	}

	public static AsyncTask<Void, Void, GenericServerResponse> GenericAsync(ServiceListener sList, GenericIn gIn,
			GenericOut gOut, String url, Context ctx) {

		// Same as the overload below with isArray false, so a single object is expected.
		return new GenericAsyncTask(sList, gIn, gOut, url, ctx, false);

	}

	public static AsyncTask<Void, Void, GenericServerResponse> GenericAsync(ServiceListener sList,
																			GenericIn gIn, GenericOut gOut,
																			String url, Context ctx, boolean isArray) {

		return new GenericAsyncTask(sList, gIn, gOut, url, ctx, isArray);

	}

	public static AsyncTask<Void, Void, GenericServerResponse> GenericAuthenticatedAsync(ServiceListener sList,
																  GenericIn gIn, GenericOut gOut,
																  String url, Context ctx) {

		// Passes null for username and password; only the overload taking explicit credentials
		// supplies them.
		return new GenericAuthenticatedAsyncTask(sList, null, null, gIn, gOut, url, ctx, false);

	}

	public static <T> AsyncTask<Void, Void, GenericServerResponse> GenericAuthenticatedAsync(ServiceListener sList,
																						GenericIn gIn, GenericOut gOut,
																						String url, Context ctx, boolean isArray) {

		return new GenericAuthenticatedAsyncTask(sList, null, null, gIn, gOut, url, ctx, isArray);

	}

	public static AsyncTask<Void, Void, GenericServerResponse> GenericAuthenticatedAsync(ServiceListener sList,
																						String username, String pass,
																	GenericIn gIn, GenericOut gOut,
																	String url, Context ctx) {

		return new GenericAuthenticatedAsyncTask(sList, username, pass, gIn, gOut, url, ctx, false);

	}

	/**
	 * Sends the request through getCredentiatedDataString with the stored username and password.
	 * Unlike GenericAsyncTask, it does not mark the service anonymous and it deserializes the body
	 * even when that body is empty.
	 */
	private static class GenericAuthenticatedAsyncTask extends AsyncTask<Void, Void, GenericServerResponse> {

		private ServiceListener sListS;
		private String urlS;
		private GenericIn gInS;
		private GenericOut gOutS;
		private Context ctxS;
		private boolean isArrayS;
		private String usernameS;
		private String passS;

		private <T> GenericAuthenticatedAsyncTask(ServiceListener sList, String username, String pass,
												GenericIn gIn, GenericOut gOut, String url, Context ctx, boolean isArray) {

			this.sListS = sList;
			this.urlS = url;
			this.gInS = gIn;
			this.usernameS = username;
			this.passS = pass;
			this.gOutS = gOut;
			this.isArrayS = isArray;
			this.ctxS = ctx;

		}

		@Override
		protected GenericServerResponse doInBackground(Void... params) {
			GenericServerResponse genericResponse = new GenericServerResponse();

			try {
				RestInvokeService service = new RestInvokeService();
				String genericJson;

				// Without input, null is passed as the request body.
				if (this.gInS != null) {
					genericJson = JsonSerializer.serialize(this.gInS);
					genericJson = service.getCredentiatedDataString(this.urlS, genericJson, this.usernameS, this.passS);
				} else
					genericJson = service.getCredentiatedDataString(this.urlS, null, this.usernameS, this.passS);

				// Headers are copied before deserialization, so they stay in the response even if
				// parsing then throws and the result code becomes an error.
				genericResponse.setHeaders(service.getHeaders());

				// The GenericOut instance is used only for its runtime class as the target type,
				// and is never filled itself; when it is null, null is passed as that class.
				if (this.isArrayS)
					genericResponse.setOutResultArray(JsonSerializer.deserializeArray(genericJson,
							this.gOutS == null ? null : this.gOutS.getClass()));
				else
					genericResponse.setOutResult(JsonSerializer.deserialize(genericJson,
							this.gOutS == null ? null : this.gOutS.getClass()));
				// Success is set only after every step above has finished, because any exception
				// jumps straight to the catch block.
				genericResponse.setResultCode(ServerResponseType.Success);

			} catch (Exception e) {
				ServerResponseType res = HandleException(e);
				genericResponse.setResultCode(res);
			}

			return genericResponse;
		}

		/**
		 * AsyncTask runs this on the UI thread, so the listener may touch views; with a null
		 * listener the response is dropped.
		 */
		@Override
		protected void onPostExecute(final GenericServerResponse response) {
			if (this.sListS != null)
				this.sListS.taskDone(response);
		}

	}

	private static class GenericAsyncTask extends AsyncTask<Void, Void, GenericServerResponse> {

		private ServiceListener sListS;
		private String urlS;
		private GenericIn gInS;
		private GenericOut gOutS;
		private Context ctxS;
		private boolean isArrayS;

		private GenericAsyncTask(ServiceListener sList, GenericIn gIn, GenericOut gOut, String url, Context ctx, boolean isArray) {

			this.sListS = sList;
			this.urlS = url;
			this.gInS = gIn;
			this.gOutS = gOut;
			this.ctxS = ctx;
			this.isArrayS = isArray;

		}

		@Override
		protected GenericServerResponse doInBackground(Void... params) {
			GenericServerResponse genericResponse = new GenericServerResponse();

			try {
				RestInvokeService service = new RestInvokeService();
				// Marks the call as anonymous, which the authenticated task never does.
				service.setAnonymous(true);
				String genericJson;

				if (this.gInS != null) {
					genericJson = JsonSerializer.serialize(this.gInS);
					genericJson = service.getDataString(this.urlS, genericJson);
				} else
					genericJson = service.getDataString(this.urlS, null);

				genericResponse.setHeaders(service.getHeaders());
				// A null or empty body skips deserialization. For example, a body of "" leaves the
				// out result unset while the result code is still Success.
				if(genericJson != null && !genericJson.isEmpty()) {
					if (this.isArrayS)
						genericResponse.setOutResultArray(JsonSerializer.deserializeArray(genericJson,
								this.gOutS.getClass()));
					else
						genericResponse.setOutResult(JsonSerializer.deserialize(genericJson, this.gOutS.getClass()));
				}
				genericResponse.setResultCode(ServerResponseType.Success);

			} catch (Exception e) {
				ServerResponseType res = HandleException(e);
				genericResponse.setResultCode(res);
			}

			return genericResponse;
		}

		@Override
		protected void onPostExecute(final GenericServerResponse response) {
			if (this.sListS != null)
				this.sListS.taskDone(response);
		}

	}

	private static class GenericBinaryAsyncTask extends AsyncTask<Void, Void, GenericServerResponse> {
		private ServiceListener sListS;
		private String urlS;
		private GenericIn gInS;

		private Context ctxS;

		private GenericBinaryAsyncTask(ServiceListener sList, GenericIn gIn, String url, Context ctx) {

			this.sListS = sList;
			this.urlS = url;
			this.gInS = gIn;
			this.ctxS = ctx;

		}

		@Override
		protected GenericServerResponse doInBackground(Void... params) {
			GenericServerResponse genericResponse = new GenericServerResponse();

			try {
				RestInvokeService service = new RestInvokeService();
				byte[] genericJson;
                String json;

				if (this.gInS != null) {
					json = JsonSerializer.serialize(this.gInS);
					genericJson = service.getContentRaw(this.urlS, json);
				} else
					genericJson = service.getContentRaw(this.urlS, null);

				genericResponse.setHeaders(service.getHeaders());
				// The bytes are stored unparsed as the out result.
				genericResponse.setOutResult(genericJson);
				genericResponse.setResultCode(ServerResponseType.Success);

			} catch (Exception e) {
				ServerResponseType res = HandleException(e);
				genericResponse.setResultCode(res);
			}

			return genericResponse;
		}

		@Override
		protected void onPostExecute(final GenericServerResponse response) {
			if (this.sListS != null)
				this.sListS.taskDone(response);
		}

	}

	/**
	 * Maps an exception to a ServerResponseType; the first matching check wins. TimeoutException
	 * extends SystemException rather than IOException, so it needs its own test to be reported as
	 * NetworkError. Any exception not matched here, for example one thrown while deserializing,
	 * yields Error.
	 */
	public static ServerResponseType HandleException(Exception e) {
		if (e instanceof InvalidLoginException) {
			// Credential and session failures are logged at debug level without a stack trace,
			// while network and unknown failures are logged as errors with the trace.
			Log.d(TAG, "Invalid credentials error: " + e.getMessage());
			return ServerResponseType.InvalidCredentials;
		}
        else if(e instanceof ExpiredSessionException){
            Log.d(TAG, "Expired session error: " + e.getMessage());
            return ServerResponseType.SessionExpired;
        }
		else if (e instanceof IOException
				|| e instanceof pt.armis.appregistoviajante.services.rest.TimeoutException) {
			Log.e(TAG, "Network error: " + e.getMessage(), e);
			return ServerResponseType.NetworkError;
		} else {
			Log.e(TAG, "Unknow error: " + e.getMessage(), e);
			return ServerResponseType.Error;
		}
	}
}
