/*
 * Checks the login screen against the test server. A correct user and password are saved in the
 * USERPREF preferences together with the login flag, and the search screen opens. A refused login
 * shows the server's message and stays on the login screen. typeAndLogin builds the screen, fills
 * both fields and taps login.
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.view.LoginActivity;
import com.dratevan.aphs.voc.view.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	private LoginActivity typeAndLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.bLogin).performClick();
		return login;
	}

	@Test
	public void rightPasswordStoresUserAndOpensSearch() {
		LoginActivity login = typeAndLogin("agent2", "secret2");
		next(login, SearchActivity.class);
		SharedPreferences stored = context.getSharedPreferences(Constants.USERPREF, 0);
		assertEquals("agent2", stored.getString(Constants.USER, null));
		assertEquals("secret2", stored.getString(Constants.PASSWORD, null));
		assertTrue(stored.getBoolean(Constants.LOGIN_FLAG, false));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = typeAndLogin("agent2", "wrong");
		// The refusal arrives asynchronously, so the test waits for the toast before reading its
		// text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// After a refusal no login flag is saved, and no next screen is started.
		assertFalse(context.getSharedPreferences(Constants.USERPREF, 0).getBoolean(Constants.LOGIN_FLAG, false));
	}
}
