/*
 * Checks where the splash screen sends the user. With nothing stored it opens login; with a stored
 * login it sends that login to the server again and opens search when it is accepted. A refused
 * stored login empties the whole UserPref preferences and shows a message before login opens. With
 * no network it shows the no-internet message and keeps the stored user. A server answering 500
 * produces "No Server Connection".
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dratevan.aphs.voc.storage.UserPreference;
import com.dratevan.aphs.voc.util.Constants;

import com.dratevan.aphs.voc.view.LoginActivity;
import com.dratevan.aphs.voc.view.SearchActivity;
import com.dratevan.aphs.voc.view.SplashActivity;
import com.dratevan.network.communication.NetworkConstants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	@Test
	public void nothingStoredOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, LoginActivity.class);
	}

	@Test
	public void storedLoginIsSentAgainAndOpensSearch() {
		storeLogin("agent1", "secret1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, SearchActivity.class);
	}

	@Test
	public void refusedStoredLoginIsClearedAndOpensLogin() {
		// The test server refuses this stored password.
		storeLogin("agent1", "changed");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, LoginActivity.class);
		assertEquals("Your username and password has changed.Kindly login again", ShadowToast.getTextOfLatestToast());
		assertTrue(context.getSharedPreferences("UserPref", 0).getAll().isEmpty());
	}

	@Test
	public void offlineStartShowsTheMessageAndKeepsTheStoredLogin() {
		storeLogin("agent1", "secret1");
		// With no active network the splash screen shows its message and starts no next screen.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> NetworkConstants.NO_INTERNET_ACCESS.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("agent1", new UserPreference(context).getUserSharedPref().get(Constants.USER));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void serverErrorShowsNoServerConnection() throws Exception {
		// Port 0 asks the system for a free port, which is read back below to build the URL.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// Status 500 with a length of -1 sends no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			com.dratevan.aphs.voc.util.Constants.SERVER_URL = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
			storeLogin("agent1", "secret1");
			Robolectric.buildActivity(SplashActivity.class).setup();
			waitFor(() -> "No Server Connection".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopped with no delay even when the wait fails, so the port is released.
			failing.stop(0);
		}
	}
}
