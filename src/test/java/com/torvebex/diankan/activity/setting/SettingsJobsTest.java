/*
 * Walks each settings screen as a user would, against the server that AppTest starts, and checks
 * toasts, the ShilangBBS preferences, DianKan's static user and the server's own records. The
 * helpers idle the main looper around every click so posted UI work settles, and waitFor and
 * waitToast wait for results that come back from background requests. Multi-screen flows such as
 * registration and password reset build each next activity from the intent the previous one
 * started, then hand results back up the chain with receiveResult. The test that rewrites the
 * server's version/juhe file restores the file and DianKan.mJuheVersion whatever happens.
 */
package com.torvebex.diankan.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvebex.diankan.AppTest;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.MainActivity;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.HttpUtil;
import com.torvebex.diankan.util.CommonUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 设置的各页：账户（登录、切换、注销、注册、找回和修改密码）、用户信息、头像、隐私、通用、反馈与版本 */
public class SettingsJobsTest extends AppTest {

	/**
	 * A number no test registers beforehand, so it is free for sign-ups.
	 */
	static final String NEW = "13800000009";

	static void idle() {
		// Runs everything queued on the main looper, so handlers posted by a click or a finished
		// request take effect before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Idling first lets pending layout and callbacks finish so the view is in its current
		// state; idling after runs whatever the click posted.
		idle();
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view reads as "", so a waitFor condition can be evaluated before the view
		// exists without throwing.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	static void waitToast(String text) throws Exception {
		// Only the latest toast's text is compared, so the wait ends at once if that text is
		// already the most recent toast.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 替身短信网关收到的验证码 */
	static String smsCode(String phone) {
		try {
			// The server's reply is reduced to its digits, which is the code typed into the
			// confirm screen; any exception gives null, which the refusal tests take to mean no
			// code was sent for that number.
			return CommonUtils.readParse(HttpConstants.HTTP_BASE + "sms/last?mobile=" + phone).replaceAll("\\D", "");
		} catch (Exception e) {
			return null;
		}
	}

	AccountActivity account() {
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The idle lets work posted during creation, such as filling in the account fields, run
		// before the test starts clicking.
		idle();
		return a;
	}

	void logIn(AccountActivity a, String user, String pwd) {
		type(a, R.id.userAccount_editText, user);
		type(a, R.id.userPassword_editText, pwd);
		click(a, R.id.login_button);
	}

	@Test
	public void logInSwitchAccountAndLogOut() throws Exception {
		server.register(ME, "pwd");
		server.register(OTHER, "pwd2");
		AccountActivity a = account();
		// Clicked before each logIn here and again before switching account.
		click(a, R.id.setting_account_first_button);
		logIn(a, ME, "bad");
		waitToast("密码错误");
		// A rejected password leaves DianKan.mUserInfo null.
		assertNull(DianKan.mUserInfo);
		logIn(a, ME, "pwd");
		waitToast("登录成功");
		assertEquals(ME, DianKan.mUserInfo.userID);
		// The account label is filled in after the login reply arrives, so it is waited for rather
		// than read at once.
		waitFor(() -> ME.equals(text(a, R.id.setting_account_account_textView)));

		click(a, R.id.setting_account_first_button);
		logIn(a, OTHER, "pwd2");
		waitFor(() -> DianKan.mUserInfo != null && OTHER.equals(DianKan.mUserInfo.userID));
		// Switching account overwrites the stored password with the new account's one.
		assertEquals("pwd2", a.getSharedPreferences("ShilangBBS", 0).getString("pwd", null));

		// The second button reads 注销 only while someone is logged in; clicking it clears
		// DianKan.mUserInfo, removes nameID from the preferences and hides the change-password
		// link.
		waitFor(() -> "注销".equals(text(a, R.id.setting_account_second_button)));
		click(a, R.id.setting_account_second_button);
		assertNull(DianKan.mUserInfo);
		assertNull(a.getSharedPreferences("ShilangBBS", 0).getString("nameID", null));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.change_password_textview).getVisibility());
	}

	@Test
	public void registerBySmsCode() throws Exception {
		AccountActivity a = account();
		// With nobody logged in the same button starts registration, for a result.
		click(a, R.id.setting_account_second_button);
		// Each next screen is built from the intent the previous one started, so extras such as
		// the phone number travel as they would in the app.
		IntentForResult toReg = shadowOf(a).getNextStartedActivityForResult();
		AccountRegisteredActivity reg = Robolectric.buildActivity(AccountRegisteredActivity.class, toReg.intent).setup().get();
		type(reg, R.id.setting_regiseterd_phoneNumber_edittext, NEW);
		click(reg, R.id.setting_registered_next_button);
		waitToast("发送成功");
		IntentForResult toCode = shadowOf(reg).getNextStartedActivityForResult();
		AccountConfirmCodeActivity code = Robolectric.buildActivity(AccountConfirmCodeActivity.class, toCode.intent).setup().get();
		// A code that cannot match is tried first; the screen must refuse it before the real code
		// is entered.
		type(code, R.id.setting_confirmcode_code_edittext, "x");
		click(code, R.id.setting_confirmcode_next_button);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The real code is read back from the test server's record of the last message to that
		// number.
		type(code, R.id.setting_confirmcode_code_edittext, smsCode(NEW));
		click(code, R.id.setting_confirmcode_next_button);
		IntentForResult toNick = shadowOf(code).getNextStartedActivityForResult();
		AccountSetNickActivity nick = Robolectric.buildActivity(AccountSetNickActivity.class, toNick.intent).setup().get();
		type(nick, R.id.setting_setnickname_nick_edittext, "新人");
		type(nick, R.id.setting_setnickname_password_edittext, "secret");
		type(nick, R.id.setting_setnickname_checkPassword_edittext, "secret");
		click(nick, R.id.setting_setnickname_complete_button);
		// The nick screen finishes only after its server call returns, so the test waits for it.
		waitFor(() -> nick.isFinishing());

		// Results are handed back innermost first: nick to code, code to registration,
		// registration to the account screen, because each screen sets its own result from the one
		// it receives and a different order would pass on results not yet set.
		shadowOf(code).receiveResult(toNick.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		shadowOf(reg).receiveResult(toCode.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		shadowOf(a).receiveResult(toReg.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		// 20 is the result code the registration screen ends with after a completed sign-up.
		assertEquals(20, shadowOf(reg).getResultCode());
		assertEquals("新人", DianKan.mUserInfo.name);
		assertEquals(NEW, DianKan.mUserInfo.userID);
		// 0 from server.login means the account now exists with this password.
		assertEquals(0, server.login(NEW, "secret"));
	}

	/** 从设置昵称页返回（取消）不算注册成功：注册页不关，也没有登录 */
	@Test
	public void backingOutOfTheNickScreenIsNoRegistration() throws Exception {
		// Built with no intent, since this flow starts at the registration screen.
		AccountRegisteredActivity reg = Robolectric.buildActivity(AccountRegisteredActivity.class).setup().get();
		type(reg, R.id.setting_regiseterd_phoneNumber_edittext, NEW);
		click(reg, R.id.setting_registered_next_button);
		waitToast("发送成功");
		IntentForResult toCode = shadowOf(reg).getNextStartedActivityForResult();
		AccountConfirmCodeActivity code = Robolectric.buildActivity(AccountConfirmCodeActivity.class, toCode.intent).setup().get();
		type(code, R.id.setting_confirmcode_code_edittext, smsCode(NEW));
		click(code, R.id.setting_confirmcode_next_button);
		IntentForResult toNick = shadowOf(code).getNextStartedActivityForResult();
		// RESULT_CANCELED with no data is what the code screen gets when the user backs out of the
		// nick screen.
		shadowOf(code).receiveResult(toNick.intent, Activity.RESULT_CANCELED, null);
		shadowOf(reg).receiveResult(toCode.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
		assertFalse(reg.isFinishing());
		assertNull(DianKan.mUserInfo);
	}

	@Test
	public void resetForgottenPasswordBySmsCode() throws Exception {
		server.register(ME, "pwd");
		AccountActivity a = account();
		click(a, R.id.setting_account_first_button);
		// Forgot-password starts a plain activity, not one for a result.
		click(a, R.id.forgetPassword);
		Intent toSend = shadowOf(a).getNextStartedActivity();
		AccountForgetPasswordSendCode send = Robolectric.buildActivity(AccountForgetPasswordSendCode.class, toSend).setup().get();
		type(send, R.id.setting_regiseterd_phoneNumber_edittext, ME);
		click(send, R.id.setting_registered_next_button);
		waitToast("发送成功");
		// The send-code screen finishes as soon as the code is sent, after starting the confirm
		// screen for a result.
		assertTrue(send.isFinishing());
		IntentForResult toCode = shadowOf(send).getNextStartedActivityForResult();
		AccountConfirmCodeActivity code = Robolectric.buildActivity(AccountConfirmCodeActivity.class, toCode.intent).setup().get();
		type(code, R.id.setting_confirmcode_code_edittext, smsCode(ME));
		click(code, R.id.setting_confirmcode_next_button);
		// After a correct code the confirm screen starts the reset screen.
		Intent toReset = shadowOf(code).getNextStartedActivityForResult().intent;
		AccountEditPasswordActivity reset = Robolectric.buildActivity(AccountEditPasswordActivity.class, toReset).setup().get();
		type(reset, R.id.setting_setnickname_password_edittext, "newpwd");
		type(reset, R.id.setting_setnickname_checkPassword_edittext, "newpwd");
		click(reset, R.id.setting_setnickname_complete_button);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// 0 means the server now accepts the new password.
		assertEquals(0, server.login(ME, "newpwd"));
	}

	@Test
	public void changePasswordWhileLoggedIn() throws Exception {
		server.register(ME, "pwd");
		AccountActivity a = account();
		click(a, R.id.setting_account_first_button);
		logIn(a, ME, "pwd");
		waitToast("登录成功");
		click(a, R.id.change_password_textview);
		// The change-password screen asks for the current password in the code field before it
		// opens the edit screen.
		AccountChangePassword check = Robolectric.buildActivity(AccountChangePassword.class, shadowOf(a).getNextStartedActivity()).setup().get();
		type(check, R.id.setting_confirmcode_code_edittext, "pwd");
		click(check, R.id.setting_confirmcode_next_button);
		Intent toEdit = shadowOf(check).getNextStartedActivity();
		assertNotNull(toEdit);
		AccountEditPasswordActivity edit = Robolectric.buildActivity(AccountEditPasswordActivity.class, toEdit).setup().get();
		type(edit, R.id.setting_setnickname_password_edittext, "newpwd");
		type(edit, R.id.setting_setnickname_checkPassword_edittext, "newpwd");
		click(edit, R.id.setting_setnickname_complete_button);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.login(ME, "newpwd"));
		// The change is also written into the logged-in user held in DianKan.
		assertEquals("newpwd", DianKan.mUserInfo.pwd);
	}

	/** 登录的返回码 -1 提示账号错误；已注册的号码不能再注册，未注册的号码不能找回密码，都不发短信 */
	@Test
	public void accountRefusals() throws Exception {
		server.register(ME, "pwd");
		AccountActivity a = account();
		click(a, R.id.setting_account_first_button);
		// OTHER was never registered, so login returns -1, which shows 账号错误.
		logIn(a, OTHER, "pwd");
		waitToast("账号错误");
		AccountRegisteredActivity reg = Robolectric.buildActivity(AccountRegisteredActivity.class).setup().get();
		type(reg, R.id.setting_regiseterd_phoneNumber_edittext, ME);
		click(reg, R.id.setting_registered_next_button);
		waitToast("该手机号已经注册，请直接登录");
		AccountForgetPasswordSendCode send = Robolectric.buildActivity(AccountForgetPasswordSendCode.class).setup().get();
		type(send, R.id.setting_regiseterd_phoneNumber_edittext, OTHER);
		click(send, R.id.setting_registered_next_button);
		waitToast("该手机号未注册，请返回登录界面直接注册");
		// Neither refusal sent a code, so the server has no message for either number.
		assertNull(smsCode(ME));
		assertNull(smsCode(OTHER));
	}

	/** 注册的密码两次相同且不空；重设的密码 6 到 12 位且两次相同；改密码先核对保存的当前密码 */
	@Test
	public void passwordRules() throws Exception {
		// The phone number is passed under the same extra name the confirm screen would give it.
		AccountSetNickActivity nick = Robolectric.buildActivity(AccountSetNickActivity.class,
				new Intent().putExtra("phoneNumber", NEW)).setup().get();
		// Only the first password field is filled, so the two differ.
		type(nick, R.id.setting_setnickname_password_edittext, "secret");
		click(nick, R.id.setting_setnickname_complete_button);
		assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());
		// Both fields empty now: equal, but refused as missing.
		type(nick, R.id.setting_setnickname_password_edittext, "");
		click(nick, R.id.setting_setnickname_complete_button);
		assertEquals("需要设置密码", ShadowToast.getTextOfLatestToast());
		// -1 means the server has no account for NEW, so neither refusal registered anything.
		assertEquals(-1, server.login(NEW, ""));

		AccountEditPasswordActivity edit = Robolectric.buildActivity(AccountEditPasswordActivity.class).setup().get();
		// The complete button's enabled state follows the typed text, with no click needed.
		View done = edit.findViewById(R.id.setting_setnickname_complete_button);
		// Five characters: too short, the button stays disabled.
		type(edit, R.id.setting_setnickname_password_edittext, "12345");
		type(edit, R.id.setting_setnickname_checkPassword_edittext, "12345");
		assertFalse(done.isEnabled());
		// Six characters, the lower bound, enables it.
		type(edit, R.id.setting_setnickname_password_edittext, "123456");
		type(edit, R.id.setting_setnickname_checkPassword_edittext, "123456");
		assertTrue(done.isEnabled());
		// Thirteen characters, one past the upper bound of 12, disables it again.
		type(edit, R.id.setting_setnickname_password_edittext, "1234567890123");
		type(edit, R.id.setting_setnickname_checkPassword_edittext, "1234567890123");
		assertFalse(done.isEnabled());

		// The check screen compares the typed text with this stored password, not with the server.
		edit.getSharedPreferences("ShilangBBS", 0).edit().putString("pwd", "pwd").commit();
		AccountChangePassword check = Robolectric.buildActivity(AccountChangePassword.class).setup().get();
		type(check, R.id.setting_confirmcode_code_edittext, "bad");
		click(check, R.id.setting_confirmcode_next_button);
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong password empties the field and starts nothing.
		assertEquals("", text(check, R.id.setting_confirmcode_code_edittext));
		assertNull(shadowOf(check).getNextStartedActivity());
	}

	/** 服务器 version/juhe 的 verCode：为 1 时注册不发验证码；不为 0 时不确认验证码，找回密码也不发 */
	@Test
	public void smsPathFollowsJuheVersion() throws Exception {
		server.register(ME, "pwd");
		// A path relative to the working directory; the test server answers version/juhe from this
		// file.
		Path juhe = Paths.get("target/test-server/version/juhe");
		// The file's bytes are kept so the finally block can put them back for later tests.
		byte[] kept = Files.readAllBytes(juhe);
		try {
			// verCode 2 is neither 0 nor 1: registration still sends a code, the confirm screen
			// skips checking it and forgot-password sends nothing.
			Files.write(juhe, "[{\"verCode\":\"2\"}]".getBytes());
			AccountForgetPasswordSendCode send = Robolectric.buildActivity(AccountForgetPasswordSendCode.class).setup().get();
			// The new version reaches DianKan.mJuheVersion only some time after the screen is
			// built, so the test waits before typing.
			waitFor(() -> DianKan.mJuheVersion == 2);
			type(send, R.id.setting_regiseterd_phoneNumber_edittext, ME);
			click(send, R.id.setting_registered_next_button);
			AccountRegisteredActivity reg = Robolectric.buildActivity(AccountRegisteredActivity.class).setup().get();
			type(reg, R.id.setting_regiseterd_phoneNumber_edittext, NEW);
			click(reg, R.id.setting_registered_next_button);
			waitToast("发送成功");
			// Forgot-password sent no code for ME under this version.
			assertNull(smsCode(ME));
			IntentForResult toCode = shadowOf(reg).getNextStartedActivityForResult();
			AccountConfirmCodeActivity code = Robolectric.buildActivity(AccountConfirmCodeActivity.class, toCode.intent).setup().get();
			type(code, R.id.setting_confirmcode_code_edittext, smsCode(NEW));
			click(code, R.id.setting_confirmcode_next_button);
			// Even the correct code starts no nick screen while verCode is 2.
			assertNull(shadowOf(code).getNextStartedActivityForResult());

			// verCode 1: registration sends no code at all.
			Files.write(juhe, "[{\"verCode\":\"1\"}]".getBytes());
			AccountRegisteredActivity off = Robolectric.buildActivity(AccountRegisteredActivity.class).setup().get();
			waitFor(() -> DianKan.mJuheVersion == 1);
			type(off, R.id.setting_regiseterd_phoneNumber_edittext, OTHER);
			click(off, R.id.setting_registered_next_button);
			// No toast marks the end here, so a fixed pause followed by an idle gives the request
			// time to finish before checking that no code arrived.
			Thread.sleep(500);
			idle();
			assertNull(smsCode(OTHER));
		} finally {
			Files.write(juhe, kept);
			// Back to 0 so later tests take the default path.
			DianKan.mJuheVersion = 0;
		}
	}

	/** 用户信息页当前碎片中的视图，点一下 */
	static View in(UserinfoActivity u, String tag, int id) {
		idle();
		// Idling first commits pending fragment transactions, so the fragment found by its tag is
		// the one currently showing.
		return u.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	static void tap(UserinfoActivity u, String tag, int id) {
		in(u, tag, id).performClick();
		idle();
	}

	@Test
	public void editProfile() throws Exception {
		login(ME);
		UserinfoActivity u = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
		idle();
		// At start the container holds a single child view.
		assertEquals(1, ((ViewGroup) u.findViewById(R.id.fragmentContent)).getChildCount());
		// Each edit follows one pattern: tap a row on the "first" fragment to open an editor
		// fragment, set a value there, then tap its confirm layout to save and return.
		tap(u, "first", R.id.nick_layout);
		((EditText) in(u, "Nick", R.id.change_nick_edittext)).setText("小明");
		tap(u, "Nick", R.id.changeNick_layout);
		tap(u, "first", R.id.nick_layout);
		((EditText) in(u, "Nick", R.id.change_nick_edittext)).setText(" ");
		tap(u, "Nick", R.id.changeNick_layout);
		tap(u, "first", R.id.sex_layout);
		((RadioGroup) in(u, "Gender", R.id.fragment_gender_radioGroup)).check(R.id.fragment_gender_woman);
		tap(u, "Gender", R.id.fragment_gender_rl);
		tap(u, "first", R.id.constellation_layout);
		// The choice made with constellation_button3 is what ends up stored as 双子座 below.
		tap(u, "Hometown", R.id.constellation_button3);
		tap(u, "Hometown", R.id.constellation_layout);
		tap(u, "first", R.id.blood_layout);
		tap(u, "Blood", R.id.blood_button_AB);
		tap(u, "Blood", R.id.blood_layout);
		tap(u, "first", R.id.color_layout);
		tap(u, "Color", R.id.color_blue_layout);
		Fragment colorText = u.getSupportFragmentManager().findFragmentByTag("ColorText");
		// Detaching and reattaching destroys and recreates ColorText's view before its pager is
		// checked.
		u.getSupportFragmentManager().beginTransaction().detach(colorText).commitNow();
		u.getSupportFragmentManager().beginTransaction().attach(colorText).commitNow();
		// The pager has four pages; choosing item 2 is what gives the stored colour 黄色.
		assertEquals(4, ((ViewPager) in(u, "ColorText", R.id.show_page)).getAdapter().getCount());
		((ViewPager) in(u, "ColorText", R.id.show_page)).setCurrentItem(2);
		tap(u, "ColorText", R.id.ok_button);
		tap(u, "Color", R.id.color_cancel_layout);
		((EditText) in(u, "first", R.id.mood_edittext)).setText("开心");

		Map<String, Object> me = server.getUserInfo(ME, 1);
		assertEquals(Arrays.asList("小明", "女", "双子座", "AB型", "黄色", "开心"), Arrays.asList(me.get("name"),
				me.get("gender"), me.get("constellation"), me.get("bloodtype"), me.get("color"), me.get("mood")));
		List<String> shown = new ArrayList<>();
		for (int id : new int[]{R.id.nick_textview, R.id.sex_layout_textView, R.id.constellation_textview,
				R.id.blood_textview, R.id.mood_show_number_textView}) {
			shown.add(((TextView) in(u, "first", id)).getText().toString());
		}
		// "2/30" is the two characters of 开心 against a limit of 30.
		assertEquals(Arrays.asList("小明", "女", "双子座", "AB型", "2/30"), shown);
		// Exactly one receiver is registered for the head-picture update action.
		assertEquals(1, shadowOf(u.getApplication()).getReceiversForIntent(new Intent("com.torvebex.diankan.action.UPDATE_HEADPIC")).size());
	}

	@Test
	public void changeHeadPictureByCamera() throws Exception {
		login(ME);
		// Main is started so its drawer head picture can be compared too.
		MainActivity main = startMain();
		UserinfoActivity u = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
		tap(u, "first", R.id.head_pic);
		ChangeHeadPicture change = Robolectric.buildActivity(ChangeHeadPicture.class, shadowOf(u).getNextStartedActivity()).setup().get();
		click(change, R.id.btn_camera);
		IntentForResult camera = shadowOf(change).getNextStartedActivityForResult();
		// The camera request carries the file location in EXTRA_OUTPUT; the test writes the app's
		// default picture there and reports RESULT_OK with no data, as a camera app that saved to
		// EXTRA_OUTPUT does.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), Files.readAllBytes(Paths.get("src/main/res/drawable/default_pic.png")));
		shadowOf(change).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The confirm buttons show only once a picture has come back.
		assertEquals(View.VISIBLE, change.findViewById(R.id.button_layout).getVisibility());
		click(change, R.id.ensure);
		assertTrue(change.isFinishing());

		Bitmap pic = DianKan.mUserInfo.headPicBitmap;
		assertNotNull(pic);
		// The same bitmap appears on the profile fragment and in the main drawer.
		assertEquals(pic, CommonUtils.drawableToBitmap(((ImageView) in(u, "first", R.id.head_pic)).getDrawable()));
		assertEquals(pic, CommonUtils.drawableToBitmap(((ImageView) main.findViewById(R.id.head_pic_drawlayout)).getDrawable()));
		// The upload finishes in the background; the stored URL then ends with the user's number
		// and .jpg.
		waitFor(() -> server.getUserInfo(ME, 1).get("headpicurl").toString().endsWith(ME + ".jpg"));
	}

	@Test
	public void privacySwitchesSaveToServer() throws Exception {
		login(ME);
		PrivateActivity p = Robolectric.buildActivity(PrivateActivity.class).setup().get();
		// 开 is shown while the server holds "0" for the setting.
		assertEquals("开", text(p, R.id.my_note));
		click(p, R.id.my_note);
		click(p, R.id.my_reply);
		assertEquals("关", text(p, R.id.my_reply));
		// After one click on each switch both server fields hold "1", shown as 关.
		Map<String, Object> me = server.getUserInfo(ME, 1);
		assertEquals("1", me.get("message_secret"));
		assertEquals("1", me.get("comment_secret"));
		click(p, R.id.my_note);
		assertEquals("0", server.getUserInfo(ME, 1).get("message_secret"));
		// After the server's reset, a click leaves the label at 开, so the label follows the
		// server's answer and not the click alone.
		HttpUtil.doPostJson(HttpConstants.HTTP_BASE + "reset", "{}");
		click(p, R.id.my_note);
		assertEquals("开", text(p, R.id.my_note));
	}

	@Test
	public void generalTab() throws Exception {
		login(ME);
		GeneralActivity g = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		SharedPreferences pref = g.getSharedPreferences("ShilangBBS", 0);
		// The chosen range's button is the disabled one; all_note is chosen when the screen first
		// opens.
		assertFalse(g.findViewById(R.id.all_note).isEnabled());
		click(g, R.id.local_note);
		// field 1 stores local, 2 nonlocal, and 0 all.
		assertEquals(1, pref.getInt("field", -1));
		click(g, R.id.nonlocal_note);
		assertEquals(2, pref.getInt("field", -1));
		// A fresh screen reads field 2 back and disables nonlocal_note.
		GeneralActivity again = Robolectric.buildActivity(GeneralActivity.class).setup().get();
		assertFalse(again.findViewById(R.id.nonlocal_note).isEnabled());
		assertTrue(again.findViewById(R.id.all_note).isEnabled());
		// The click goes to the first screen again, which stores 0.
		click(g, R.id.all_note);
		assertEquals(0, pref.getInt("field", -1));

		// Picture size follows the same rule: after choosing big, only big is disabled.
		click(g, R.id.small_picture);
		click(g, R.id.big_picture);
		assertTrue(g.findViewById(R.id.small_picture).isEnabled());
		assertFalse(g.findViewById(R.id.big_picture).isEnabled());
		click(g, R.id.new_message_switch);
		assertEquals("开", text(g, R.id.new_message_switch));

		// Any file in the files directory counts as cache.
		File cached = new File(g.getFilesDir(), "cached.jpg");
		Files.write(cached.toPath(), new byte[]{1});
		click(g, R.id.clean_cache);
		// The first click only shows the confirm row; confirming deletes the files and brings
		// clean_cache back.
		assertEquals(View.VISIBLE, g.findViewById(R.id.clean_cache_ensure_relativelayout).getVisibility());
		click(g, R.id.clean_cache_ensure);
		assertFalse(cached.exists());
		assertEquals(View.VISIBLE, g.findViewById(R.id.clean_cache).getVisibility());
	}

	@Test
	public void sendFeedbackButNotEmpty() throws Exception {
		login(ME);
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(f, R.id.feedback_question_button);
		FeedbackSendActivity send = Robolectric.buildActivity(FeedbackSendActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		// With nothing typed the screen stays open and nothing is sent.
		click(send, R.id.board_send);
		assertFalse(send.isFinishing());
		type(send, R.id.board_detail_editText, "希望加夜间模式");
		click(send, R.id.board_send);
		assertTrue(send.isFinishing());
		waitFor(() -> server.getFeedbacks(ME).size() == 1);
		assertEquals("希望加夜间模式", server.getFeedbacks(ME).get(0).get("content"));
	}

	@Test
	public void currentAndNewestVersion() throws Exception {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(f, R.id.versioninfo_button);
		// The newest version arrives from the server in the background, so the label is waited
		// for.
		waitFor(() -> "1.0".equals(text(f, R.id.new_version_textview)));
		assertEquals("1.0", text(f, R.id.current_version));
		click(f, R.id.complete_buttton);
		// The complete button removes the version view from the layout.
		assertNull(f.findViewById(R.id.new_version_textview));
	}
}
