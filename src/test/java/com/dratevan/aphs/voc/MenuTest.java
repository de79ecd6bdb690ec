/*
 * Tests two options-menu actions on the search screen, which is opened with a stored login. The
 * diagnostics dialog runs a check per row and sets a green or red icon. Logout asks for
 * confirmation first. checkAndExpect taps a row and waits until that row's icon is built from the
 * expected drawable, since the check's result arrives later.
 */
package com.dratevan.aphs.voc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.dratevan.aphs.voc.util.Constants;
import com.dratevan.aphs.voc.view.LoginActivity;
import com.dratevan.aphs.voc.view.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {

	private SearchActivity search;

	@Before
	public void openSearch() {
		storeLogin("agent1", "secret1");
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	private void checkAndExpect(Dialog dialog, int rowId, int imageId, int expectedIcon) {
		dialog.findViewById(rowId).performClick();
		ImageView image = dialog.findViewById(imageId);
		waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == expectedIcon);
	}

	@Test
	public void diagnosticsShowWhetherInternetAndServerWork() {
		shadowOf(search).clickMenuItem(R.id.diagnostics);
		Dialog dialog = ShadowDialog.getLatestDialog();
		checkAndExpect(dialog, R.id.textInternetAccess, R.id.imageInternet, R.drawable.selected);
		checkAndExpect(dialog, R.id.textServerAccess, R.id.imageServer, R.drawable.selected);

		// The server is stopped while the network is still reported up, so the red server icon
		// comes from the server check alone; only then is the network removed for the internet
		// check.
		server.stop();
		checkAndExpect(dialog, R.id.textServerAccess, R.id.imageServer, R.drawable.selected_red);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		checkAndExpect(dialog, R.id.textInternetAccess, R.id.imageInternet, R.drawable.selected_red);
	}

	@Test
	public void logoutAsksAndYesClearsTheLoginFlag() {
		shadowOf(search).clickMenuItem(R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// An always-true wait lets queued work run, so the unchanged login flag and the missing
		// next activity are checked after No has been handled.
		waitFor(() -> true);
		assertTrue(context.getSharedPreferences(Constants.USERPREF, 0).getBoolean(Constants.LOGIN_FLAG, false));
		assertNull(shadowOf(search).getNextStartedActivity());

		shadowOf(search).clickMenuItem(R.id.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes clears the login flag, opens the login screen and finishes the search screen.
		next(search, LoginActivity.class);
		assertFalse(context.getSharedPreferences(Constants.USERPREF, 0).getBoolean(Constants.LOGIN_FLAG, false));
		assertTrue(search.isFinishing());
	}
}
