/*
 * Exercises the address screen's three linked spinners with real spinner selection turned on. It
 * saves an address through the test server and checks it comes back on a second visit. Picking a
 * higher spinner refills the ones below it, so every pick and every read first idles the main
 * looper to let the queued selection callbacks run. The saved ids go to the UserInfo preferences,
 * and a new activity restores all three spinners and the street from them.
 */
package com.mivevel.huoshan.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAddressActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Before
	public void realSpinners() {
		// setSelection calls back after the next layout, as on a device, not at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void legacySpinners() {
		// The property is cleared after each test, so other tests in the same JVM get
		// Robolectric's default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void spinnersFollowTheChoiceAndComeBackFromTheSavedIdsOnTheNextVisit() throws Exception {
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		user.edit().putString("Token", StartApp.registerAccount("860000000000002")).commit();
		UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
		// Nothing is saved yet, so this is the screen's starting choice.
		assertEquals("[广东省, 广州市, 天河区]", chosen(address));

		// Changing only the province replaces the city and county as well, since they are refilled
		// for the new province.
		pick(address, R.id.spinner_province_spinner, 1);
		assertEquals("[浙江省, 杭州市, 西湖区]", chosen(address));
		pick(address, R.id.spinner_city_spinner, 1);
		pick(address, R.id.spinner_county_spinner, 1);
		assertEquals("[浙江省, 宁波市, 江北区]", chosen(address));
		// the chosen text fits its row, unclipped
		TextView shown = (TextView) ((Spinner) address.findViewById(R.id.spinner_city_spinner)).getSelectedView();
		// The selected row must be at least as tall as its top padding, text layout and bottom
		// padding together. A shorter row would clip the text.
		assertTrue(shown.getHeight() >= shown.getCompoundPaddingTop() + shown.getLayout().getHeight()
				+ shown.getCompoundPaddingBottom());

		EditText street = address.findViewById(R.id.edit_user_address);
		street.setText("---");
		address.findViewById(R.id.button_user_address).performClick();
		// A street made only of dashes is rejected with an error on the field.
		assertNotNull(street.getError());
		street.setText("中山路8号");
		address.findViewById(R.id.button_user_address).performClick();
		Dialog done = StartApp.afterLoading();
		assertEquals("修改成功", ((TextView) done.findViewById(R.id.text_dislog_comment)).getText().toString());
		// The three spinners are saved as ids, not as their display names, and the street is saved
		// as typed.
		assertEquals("2 5 14 中山路8号", user.getString("Province", "") + " " + user.getString("City", "") + " "
				+ user.getString("County", "") + " " + user.getString("Address", ""));
		done.findViewById(R.id.button_ok).performClick();
		assertTrue(address.isFinishing());

		// the next visit restores the three spinners from the saved ids
		address = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
		// Idles here and again inside chosen, so every deferred selection callback of the restore
		// has run before the spinners are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[浙江省, 宁波市, 江北区]", chosen(address));
		assertEquals("中山路8号", ((EditText) address.findViewById(R.id.edit_user_address)).getText().toString());
	}

	/**
	 * Idles first, because with real selection the listeners wait for the looper. The string lists
	 * province, city and county in that order.
	 */
	private static String chosen(UserAddressActivity address) {
		shadowOf(Looper.getMainLooper()).idle();
		return "[" + item(address, R.id.spinner_province_spinner) + ", " + item(address, R.id.spinner_city_spinner)
				+ ", " + item(address, R.id.spinner_county_spinner) + "]";
	}

	private static Object item(UserAddressActivity address, int spinner) {
		return ((Spinner) address.findViewById(spinner)).getSelectedItem();
	}

	/**
	 * setSelection only queues the change. Idling runs the listener, so the lower spinners are
	 * refilled before the next pick.
	 */
	private static void pick(UserAddressActivity address, int spinner, int position) {
		((Spinner) address.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
