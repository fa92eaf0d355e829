/*
 * Drives the login screen under Robolectric and checks which toast the login button raises for a
 * bad phone and for a short password, comparing against string resources.
 */
package com.lm.robin.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lm.robin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginValidationTest {

	@Test
	public void loginButtonChecksPhoneThenPasswordLength() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText tel = activity.findViewById(R.id.edt_login_tel);
		EditText psw = activity.findViewById(R.id.edt_login_psw);

		// A four-digit phone with a six-character password fails on the phone, so login_toast2 is
		// expected.
		tel.setText("1234");
		psw.setText("123456");
		activity.findViewById(R.id.btn_login_new).performClick();
		assertEquals(activity.getString(R.string.login_toast2), ShadowToast.getTextOfLatestToast());

		// An eleven-digit phone gets past the phone check, so the five-character password produces
		// login_toast1.
		tel.setText("13800138000");
		psw.setText("12345");
		activity.findViewById(R.id.btn_login_new).performClick();
		assertEquals(activity.getString(R.string.login_toast1), ShadowToast.getTextOfLatestToast());
	}
}
