package com.orange.heartbeats.rest;

import retrofit.RestAdapter;

public class RestClientOrange {
	private static String RELEASE_ROOT = "http://apps.service.example/accounts";
	private static String DEBUG_ROOT = "http://apps.service.example/oauth2";

	private static ApiOrange REST_CLIENT;
	
	static {
		// Runs at class load, so get() works without an explicit setup; call setupRestClient again
		// to pick up a changed property.
		setupRestClient();
	}

	private RestClientOrange() {
	}

	public static ApiOrange get() {
		return REST_CLIENT;
	}

	public static void setupRestClient() {

		// the setting points runs and tests at another server, such as the stand-in on this machine
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(System.getProperty("heartbeats.orange.root", RELEASE_ROOT))
				.setLogLevel(RestAdapter.LogLevel.NONE);

		RestAdapter adapter = builder.build();
		REST_CLIENT = adapter.create(ApiOrange.class);
	}
}
