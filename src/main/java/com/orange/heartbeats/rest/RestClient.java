/*
 * Builds and holds the one Retrofit Api proxy for the app's server. The static initializer builds
 * it at class load, and setupRestClient can be called again to rebuild it with a new context, a
 * freshly salted password hash and the user token stored at that moment. An interceptor adds the
 * JSON Accept, Basic auth, platform and user-hash headers to every request.
 */
package com.orange.heartbeats.rest;

import android.content.Context;
import android.util.Base64;

import com.orange.heartbeats.ApplicationClass;
import com.orange.heartbeats.preferences.UserPreferences;

import org.mindrot.jbcrypt.BCrypt;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class RestClient {

	private static String RELEASE_ROOT = "https://api.service.example/mb-of-love/";
	private static String DEBUG_ROOT = "https://www-dev.service.example/mb-of-love/";

	public static String ROOT = "";
	private static Context appContext = null;

	private static Api REST_CLIENT;

    private static String username ="YOUR_API_USERNAME";
    private static String password = "YOUR_API_PASSWORD";
    private static String newPassword = "";


	
	static {
		// This runs while appContext is still null, so the first error handler holds a null
		// context. The user token comes from ApplicationClass either way.
		setupRestClient(appContext);
	}

    /**
     * The headers do not read this field. The interceptor uses a local of the same name that is
     * read during setup.
     */
    public static String userToken = "";

	private RestClient() {
	}

	/**
	 * All four accessors return the same proxy, so the HTTP method comes from each Api method's
	 * annotation and not from the accessor chosen.
	 */
	public static Api get() {
		return REST_CLIENT;
	}

	public static Api post() {
		return REST_CLIENT;
	}

	public static Api put() {
		return REST_CLIENT;
	}

	public static Api delete() {
		return REST_CLIENT;
	}

	public static void setupRestClient(Context context) {
		RestAdapter.Builder builder;

		appContext = context;

		// the password is sent as a freshly salted bcrypt hash
		newPassword = BCrypt.hashpw(password, BCrypt.gensalt(10));

		// the setting points runs and tests at another server, such as the stand-in on this machine
		ROOT = System.getProperty("heartbeats.api.root", RELEASE_ROOT);

		builder = new RestAdapter.Builder().setEndpoint(ROOT)
				.setErrorHandler(new CustomErrorHandler(context))
				.setLogLevel(RestAdapter.LogLevel.NONE);

		if(username != null && newPassword != null){
			// The secret half is the bcrypt hash, not the plain password, so it changes on every
			// setup. With username u and hash h, the header is "Basic " plus Base64 of "u:h", and
			// NO_WRAP keeps it on one line.
			final String basic = username + ":" + newPassword;

			// The token is read once here, so a token saved later is only sent after
			// setupRestClient runs again.
			final String userToken = new UserPreferences(ApplicationClass.getAppContext()).getUserToken();
			builder.setRequestInterceptor(new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {

					String auth = "Basic "
							+ Base64.encodeToString(basic.getBytes(),
							Base64.NO_WRAP);
					request.addHeader("Accept", "application/json");
					request.addHeader("Authorization", auth);
					request.addHeader("X-DEVICE-PLATFORM", "android");
					request.addHeader("X-USER-HASH", userToken);
				}
			});
		}

		RestAdapter adapter = builder.build();
		// This replaces the shared proxy, and callers that kept the old one keep its old headers.
		REST_CLIENT = adapter.create(Api.class);
	}

	static class CustomErrorHandler implements ErrorHandler {
		private final Context ctx;

		public CustomErrorHandler(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * Returns the RetrofitError as it is, adding no mapping of its own.
		 */
		@Override
		public Throwable handleError(RetrofitError cause) {
			return cause;
		}
	}
}
