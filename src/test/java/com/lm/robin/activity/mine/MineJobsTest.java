/*
 * Robolectric tests for the 我的 tab and the screens it leads to: the profile header and paged post
 * list, signature, background picture from camera or gallery, personal info, messages, settings
 * and logout, password change, feedback and app update. Each test seeds the stub backend through
 * server (users, circles, posts, praises, seed JSON), signs a user in, then drives views by
 * clicking them and by feeding activity results back through Robolectric shadows. Results that
 * arrive later are awaited by passing a condition to idleUntil. Each test checks both what the
 * screen shows and what the server recorded.
 */
package com.lm.robin.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.views.AutoLoadingListView;
import com.lm.robin.JobSupport;
import com.lm.robin.R;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.UseCameraActivity;
import com.lm.robin.activity.WebActivity;
import com.lm.robin.activity.circle.InformDetailActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.activity.login.LoginActivity;
import com.lm.robin.activity.setting.FeedbackActivity;
import com.lm.robin.activity.setting.MessagesActivity;
import com.lm.robin.activity.setting.PersonInfoActivity;
import com.lm.robin.activity.setting.SettingActivity;
import com.lm.robin.activity.setting.SoftwareUpdateActivity;
import com.lm.robin.activity.setting.UpdatePasswordActivity;
import com.lm.robin.bean.JoinDetails;
import com.lm.robin.server.StubServer;
import com.lm.robin.views.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** My page, signature, background, personal info, messages, settings, password, feedback, update. */
public class MineJobsTest extends JobSupport {

	/**
	 * The signed-in user's record as returned by signIn, with "id" holding a Long; tests that seed
	 * data first set it themselves, so openMine does not sign in again.
	 */
	private Map<String, Object> me;
	/**
	 * Rebuilt by every openMine call; myPosts and the tests read views from it, so openMine must
	 * run first.
	 */
	private MainActivity main;

	/** a signed-in user on the 我的 tab */
	private void openMine() {
		if (me == null) {
			me = signIn("13800000030", "abc123");
		}
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("flag", "1")).setup().get();
		main.findViewById(R.id.rb_content_fragment_mine).performClick();
		// Clicking the radio button switches to the mine fragment, and waiting for mine_name to
		// exist ensures its views are inflated before a test reads them.
		idleUntil(() -> main.findViewById(R.id.mine_name) != null);
	}

	/**
	 * The pull-to-refresh container's ListView has a HeaderViewListAdapter because a header was
	 * added, so MineAdapter is reached through getWrappedAdapter. Each call fetches topicList
	 * afresh, so conditions given to idleUntil see the adapter's current list.
	 */
	private List<JoinDetails> myPosts() {
		ListView list = ((AutoLoadingListView) main.findViewById(R.id.lv_topic)).getRefreshableView();
		return ((MineFragment.MineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).topicList;
	}

	/**
	 * Matches an explicit intent by its component's class name and an implicit one (pick, crop,
	 * capture) by its action. The one-slot array lets the lambda keep the intent it took, since
	 * getNextStartedActivityForResult removes it from the queue and calling it again would not
	 * return the same one.
	 */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, String target) {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		String started = next[0].intent.getComponent() != null
				? next[0].intent.getComponent().getClassName() : next[0].intent.getAction();
		assertEquals(target, started);
		return next[0];
	}

	/**
	 * The dialog must already be showing, otherwise getLatestDialog gives nothing to search.
	 */
	private static void clickInLatestDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Creates the parent folders, then writes a real 80×60 JPEG so code reading the path finds a
	 * decodable picture; returns the same file so a caller can use it inline.
	 */
	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** the system media provider, as far as Intent has it scan a camera's output file */
	public static class Media extends ContentProvider {
		/**
		 * Ignores the method name and extras and answers any call with a file Uri for the path
		 * passed as arg, under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Throws a NullPointerException if me has not been set by signIn or openMine yet.
	 */
	private long myId() {
		return (Long) me.get("id");
	}

	/** waits until my background is a picture the server keeps */
	private void backgroundUploaded() {
		idleUntil(() -> server.user(myId()).get("background_Url") != null);
		String url = (String) server.user(myId()).get("background_Url");
		// The stored URL is cut from "/uploads/" onward to form the key into server.uploads, and a
		// non-empty byte array shows the picture's bytes arrived, not just a URL. A URL lacking
		// that segment makes indexOf return -1 and substring throw.
		assertTrue(server.uploads.get(url.substring(url.indexOf("/uploads/"))).length > 0);
	}

	@Test
	public void myPageShowsProfileAndPagesMyPosts() {
		me = signIn("13800000030", "abc123");
		me.put("userName", "王老师");
		me.put("signature", "好好学习");
		long other = (Long) server.addUser("13800000031", "abc123").get("id");
		long circle = (Long) server.addCircle("三年二班", "0", myId(), 0).get("communityId");
		Object newest = null;
		// Seeds 25 of my posts plus one by another user that must not appear, then gives my newest
		// (the 25th) one praise from that user.
		for (int i = 1; i <= 25; i++) {
			newest = server.addPost(myId(), circle, 0, "我的帖子" + i).get("tieziId");
		}
		server.addPost(other, circle, 0, "别人的帖子");
		server.praises.add(StubServer.map("tieziId", newest, "userId", other));

		openMine();
		// A first page holds 20 posts, newest first, so index 0 is post 25 with its single seeded
		// praise.
		idleUntil(() -> myPosts().size() == 20 && "王老师".equals(text(main, R.id.mine_name)));
		assertEquals("好好学习", text(main, R.id.mine_desc));
		assertEquals("我的帖子25", myPosts().get(0).content);
		assertEquals(1, myPosts().get(0).praiseNumber);
		assertEquals("三年二班", myPosts().get(0).communityName);

		// praise my newest post, then open it
		ListView list = ((AutoLoadingListView) main.findViewById(R.id.lv_topic)).getRefreshableView();
		// The rows are bound by calling getView directly; adapter positions count the header, so
		// getHeaderViewsCount() is the first post.
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Binding a second row afterwards lets the test show that the praise reply updates post 0,
		// not the last row bound: post 1 must still read 0.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list); // bound after it
		// A third user's praise is added on the server first, so after this click the server holds
		// 3 praises and the count shown must be the server's 3, not 1 + 1 = 2.
		server.praises.add(StubServer.map("tieziId", newest, "userId", server.addUser("13800000033", "abc123").get("id")));
		item.findViewById(R.id.iv_praise).performClick(); // the server's count comes back to this post
		idleUntil(() -> server.praises.size() == 3 && myPosts().get(0).praiseNumber == 3);
		assertEquals(0, myPosts().get(1).praiseNumber);
		item.findViewById(R.id.ll_mine_main).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(newest), detail.getStringExtra("tieziId"));

		// scrolling to the end loads the next page, also after a pull-down has started again
		AutoLoadingListView ptr = main.findViewById(R.id.lv_topic);
		MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		// Run twice so the second pass shows paging restarts at page one after a pull-down resets
		// the list to 20.
		for (int i = 0; i < 2; i++) {
			mine.onPullDownToRefresh(ptr);
			idleUntil(() -> myPosts().size() == 20);
			// In the library's check, 19 + 4 = 23 ≥ 23 − 1 marks the last item visible, and the
			// idle state then fires the listener that loads posts 21 to 25.
			ptr.onScroll(list, 19, 4, 23);
			ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			idleUntil(() -> myPosts().size() == 25);
		}
		// The 25th entry is the oldest post, so the second page keeps newest-first order.
		assertEquals("我的帖子1", myPosts().get(24).content);
	}

	@Test
	public void signatureSavedOnDoneAndShownAfterRestart() {
		openMine();
		EditText desc = main.findViewById(R.id.mine_desc);
		// With no user name set the header shows the phone number; waiting for it means the
		// profile has loaded before the signature is typed.
		idleUntil(() -> "13800000030".equals(text(main, R.id.mine_name)));
		desc.setText("今天也要加油");
		assertEquals("6", text(main, R.id.left_num));
		desc.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idleUntil(() -> "今天也要加油".equals(server.user(myId()).get("signature")));

		// Clearing the locally saved signature before reopening shows the restarted page gets it
		// from the server.
		new SharedPreferencesUtil(context(), "Robin").saveString("signature", "");
		openMine();
		idleUntil(() -> "今天也要加油".equals(text(main, R.id.mine_desc)));
	}

	@Test
	public void cameraPictureBecomesMyBackground() throws Exception {
		openMine();
		main.findViewById(R.id.rl_mine).performClick();
		// The background row opens a chooser dialog; btn_takephoto1 leads through
		// UseCameraActivity.
		clickInLatestDialog(R.id.btn_takephoto1);
		ShadowActivity.IntentForResult toCamera = startedForResult(main, UseCameraActivity.class.getName());

		// the system camera: writes the picture where UseCameraActivity asks (Intent has the media provider scan it)
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(media);
		// A camera activity with an IMAGE_CAPTURE filter in the DEFAULT category is added so the
		// capture intent resolves in Robolectric's package manager.
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capturing.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, capturing);
		ActivityController<UseCameraActivity> camScreen = Robolectric.buildActivity(UseCameraActivity.class, toCamera.intent).setup();
		ShadowActivity.IntentForResult capture = startedForResult(camScreen.get(), MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(output.getPath()));
		// recreated (rotated) while the camera is in front: no second camera, the photo still comes back
		UseCameraActivity cam = camScreen.recreate().get();
		assertNull(shadowOf(cam).getNextStartedActivityForResult());
		// The capture result carries no data intent, as with EXTRA_OUTPUT, so UseCameraActivity
		// must return the path it chose under "image_path".
		shadowOf(cam).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), shadowOf(cam).getResultIntent().getStringExtra("image_path"));

		// Hands UseCameraActivity's result back to MainActivity as the answer to its original
		// request.
		shadowOf(main).receiveResult(toCamera.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		backgroundUploaded();
	}

	@Test
	public void galleryPictureIsCroppedThenUploaded() throws Exception {
		openMine();
		main.findViewById(R.id.rl_mine).performClick();
		clickInLatestDialog(R.id.btn_takephoto2);
		ShadowActivity.IntentForResult pick = startedForResult(main, Intent.ACTION_PICK);
		File picked = jpeg(new File(context().getFilesDir(), "gallery/picked.jpg"));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The picked picture goes to the crop action with a 4:3 aspect; the 280×210 bitmap
		// returned as "data" keeps that ratio, since 280 / 210 = 4 / 3.
		ShadowActivity.IntentForResult crop = startedForResult(main, "com.android.camera.action.CROP");
		assertEquals(4, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(3, crop.intent.getIntExtra("aspectY", 0));
		Bitmap cropped = Bitmap.createBitmap(280, 210, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		backgroundUploaded();
	}

	@Test
	public void nameChangedInPersonInfoReloadsMyPage() {
		openMine();
		main.findViewById(R.id.mine_head_img).performClick();
		ShadowActivity.IntentForResult toInfo = startedForResult(main, PersonInfoActivity.class.getName());
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, toInfo.intent).setup().get();
		idleUntil(() -> "13800000030".equals(text(info, R.id.update_phone)));

		info.findViewById(R.id.ll_update_name).performClick();
		EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.comdialog_edit);
		assertTrue(name.isShown());
		name.setText("李老师");
		clickInLatestDialog(R.id.comdialog_sure);
		idleUntil(() -> "李老师".equals(text(info, R.id.update_name)));
		assertEquals("李老师", server.user(myId()).get("userName"));

		// Only the result code is passed back, with no data, so the page must reload the new name
		// itself.
		info.finish();
		shadowOf(main).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), null);
		idleUntil(() -> "李老师".equals(text(main, R.id.mine_name)));
	}

	@Test
	public void messageOpensItsNotice() {
		me = signIn("13800000030", "abc123");
		long teacher = (Long) server.addUser("13800000032", "abc123").get("id");
		long circle = (Long) server.addCircle("三年二班", "0", teacher, 0).get("communityId");
		server.join(myId(), circle, 2, 0);
		// 23 notices plus the newest make 24: 20 on page one and 4 on page two.
		for (int i = 1; i <= 23; i++) {
			server.addPost(teacher, circle, 1, "通知" + i);
		}
		Object newest = server.addPost(teacher, circle, 1, "周五开家长会").get("tieziId");

		openMine();
		main.findViewById(R.id.iv_messages).performClick();
		MessagesActivity messages = next(main, MessagesActivity.class);
		ListView list = ((com.bm.corelibs.views.LoadingSwipeMenuListView) messages.findViewById(R.id.lv_message))
				.getRefreshableView();
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		for (int i = 0; i < 2; i++) { // 20 a page; pull-down starts again at the first
			// Pull-up appends page two (20 + 4 = 24), and pull-down brings it back to page one's
			// 20.
			messages.onPullUpToRefresh(null);
			idleUntil(() -> list.getAdapter().getCount() == 24);
			messages.onPullDownToRefresh(null);
			idleUntil(() -> list.getAdapter().getCount() == 20);
		}
		// Position 0 is the newest notice, so the detail must carry its post id and the teacher as
		// userId.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(InformDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(newest), detail.getStringExtra("tieziId"));
		assertEquals(String.valueOf(teacher), detail.getStringExtra("userId"));
	}

	@Test
	public void settingRowsAndLogout() {
		openMine();
		main.findViewById(R.id.iv_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		int[] rows = {R.id.ll_update_psw, R.id.ll_fankui, R.id.online_upgrade};
		Class<?>[] screens = {UpdatePasswordActivity.class, FeedbackActivity.class, SoftwareUpdateActivity.class};
		// rows[i] must open screens[i]; the arrays are matched by index.
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
		setting.findViewById(R.id.ll_guanyu).performClick();
		WebActivity about = next(setting, WebActivity.class);
		assertEquals("关于软件", about.getIntent().getStringExtra("title"));
		assertTrue(about.getIntent().getStringExtra("html").contains("关于软件"));

		setting.findViewById(R.id.tuichu).performClick();
		clickInLatestDialog(R.id.comdialog_sure);
		next(setting, LoginActivity.class);
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context(), "Robin");
		// Concatenating both stored values checks in one assertion that userId and psw both come
		// back empty after logout.
		assertEquals("", sp.getStringByKey("userId") + sp.getStringByKey("psw"));
	}

	@Test
	public void passwordOf6To8CharsThenReloginWithIt() {
		me = signIn("13800000030", "abc123");
		UpdatePasswordActivity update = Robolectric.setupActivity(UpdatePasswordActivity.class);
		EditText psw = update.findViewById(R.id.edt_psw);
		psw.setText("12345");
		update.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入6-8位新密码", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", server.user(myId()).get("password"));

		psw.setText("new456");
		update.findViewById(R.id.btn_submit).performClick();
		// A successful change returns to login with the phone filled in and the password empty, so
		// the new one has to be typed.
		LoginActivity login = next(update, LoginActivity.class);
		assertEquals("new456", server.user(myId()).get("password"));
		assertEquals("13800000030", text(login, R.id.edt_login_tel));
		assertEquals("", text(login, R.id.edt_login_psw));
		((EditText) login.findViewById(R.id.edt_login_psw)).setText("new456");
		login.findViewById(R.id.btn_login_new).performClick();
		next(login, MainActivity.class);
		assertEquals("new456", new SharedPreferencesUtil(context(), "Robin").getSecretByKey("psw"));
	}

	@Test
	public void feedbackOf10To200CharsIsKept() {
		me = signIn("13800000030", "abc123");
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		EditText content = feedback.findViewById(R.id.et_feedback_content);
		// 太短了 has 3 characters, fewer than 10, so nothing may reach server.feedbacks.
		content.setText("太短了");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(feedback.getString(R.string.feedback_input), ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedbacks.isEmpty());

		content.setText("通知页面希望能显示已读人数");
		// The counter shows 13, the character count of the text.
		assertEquals("13", text(feedback, R.id.tv_feedback_num));
		feedback.findViewById(R.id.btn_submit).performClick();
		toast(feedback.getString(R.string.feedback_ok));
		assertEquals("通知页面希望能显示已读人数", server.feedbacks.get(0).get("content"));
		assertEquals(String.valueOf(myId()), server.feedbacks.get(0).get("userId"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		me = signIn("13800000030", "abc123");
		SoftwareUpdateActivity update = Robolectric.setupActivity(SoftwareUpdateActivity.class);
		assertEquals("1.0", text(update, R.id.tv_version));
		// With the default seed a dialog offers an update, and confirming it must enqueue exactly
		// one download.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		clickInLatestDialog(R.id.btn_dialog_confir);

		DownloadManager dm = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = Shadow.extract(dm);
		assertEquals(1, shadowDm.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowDm.getRequest(0));
		assertEquals(server.url("/zhigengniao/download/Robin-1.1.apk"), request.getUri().toString());

		// the download service finishes
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE plays the
		// download service's part, after which the screen must start an install intent.
		context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idleUntil(() -> true);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void currentVersionSaysSo() {
		me = signIn("13800000030", "abc123");
		// Lowering the seed's versionCode to 1 makes the check report no newer version: a toast,
		// and no CommonDialog.
		server.seed.getAsJsonObject("version").addProperty("versionCode", 1);
		Robolectric.setupActivity(SoftwareUpdateActivity.class);
		toast("当前版本已是最新版本");
		assertFalse(ShadowDialog.getLatestDialog() instanceof CommonDialog);
	}
}
