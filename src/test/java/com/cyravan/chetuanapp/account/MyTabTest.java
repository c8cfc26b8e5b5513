/*
 * Tests the My tab and the screens reached from it, each test starting from the seeded PHONE
 * logged in through Flow.start and Flow.myTab. Checks read screen text through Host.texts or
 * single views and compare it with backend records, which some tests also change directly to make
 * the app load them again. Screens started from the tab are checked by the intent they start or
 * built from it with Flow.open, and results come back through receiveResult or a forced onResume.
 * The backend is stopped after each test.
 */
package com.cyravan.chetuanapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.AboutActivity;
import com.cyravan.chetuanapp.activity.ApplyGiftActivity;
import com.cyravan.chetuanapp.activity.ApplyGiftQueryActivity;
import com.cyravan.chetuanapp.activity.CouponActivity;
import com.cyravan.chetuanapp.activity.DiscountPayActivity;
import com.cyravan.chetuanapp.activity.FeedBackActivity;
import com.cyravan.chetuanapp.activity.IntegrationHistoryActivity;
import com.cyravan.chetuanapp.activity.IntegrationShopActivity;
import com.cyravan.chetuanapp.activity.LoginActivity;
import com.cyravan.chetuanapp.activity.LotteryDrawActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.MyOrderListActivity;
import com.cyravan.chetuanapp.activity.MyRefundListActivity;
import com.cyravan.chetuanapp.activity.QuestionListActivity;
import com.cyravan.chetuanapp.activity.SetupActivity;
import com.cyravan.chetuanapp.activity.UserInfoActivity;
import com.cyravan.chetuanapp.activity.UserNameEditActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

/** The "My" tab, profile and name, settings, feedback and FAQ. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabTest {

	/**
	 * This user's record holds the name, points and photo the tab shows; loginAs gives it the
	 * session token tok-PHONE.
	 */
	private static final String PHONE = "13911110001";

	/**
	 * Kept as a controller so the settings test can pause and resume the tabs.
	 */
	private ActivityController<MainTabActivity> tabs;
	private Activity my;

	@Before
	public void setUp() throws Exception {
		tabs = Flow.start();
		my = Flow.myTab(tabs, PHONE);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/**
	 * Builds the settings screen from the intent the setup entry starts; Flow.next fails if a
	 * different screen was started.
	 */
	private SetupActivity openSetup() {
		Flow.click(my, R.id.setup);
		return Flow.open(SetupActivity.class, Flow.next(SetupActivity.class));
	}

	@Test
	public void j17_myTabShowsTheUserAndOpensEachEntry() throws Exception {
		// Host.texts joins view texts with newlines, so each contains checks whole lines in order.
		assertTrue(Host.texts(my).contains("我的\n"));
		assertTrue(Host.texts(my).contains("赵六\n积分: 345\n"));
		int photo = Flow.served(Backend.str(Flow.user(PHONE), "photo"));
		ImageView head = (ImageView) my.findViewById(R.id.head_img);
		// Exact equality, because the tab shows the same served picture as the one decoded here.
		Host.waitFor(() -> Flow.shown(head) == photo);

		int[] entries = {R.id.user_info, R.id.setup, R.id.giftSL, R.id.giftChax, R.id.myOrder, R.id.myTuikuan,
				R.id.myCoupon, R.id.lottery_draw, R.id.integration_shop, R.id.discount_pay, R.id.integration};
		Class<?>[] screens = {UserInfoActivity.class, SetupActivity.class, ApplyGiftActivity.class,
				ApplyGiftQueryActivity.class, MyOrderListActivity.class, MyRefundListActivity.class,
				CouponActivity.class, LotteryDrawActivity.class, IntegrationShopActivity.class,
				DiscountPayActivity.class, IntegrationHistoryActivity.class};
		// The two arrays are paired by index; Flow.next consumes each started intent, so every
		// click is checked against its own screen.
		for (int i = 0; i < entries.length; i++) {
			Flow.click(my, entries[i]);
			Flow.next(screens[i]);
		}
	}

	@Test
	public void j18_profileShowsTheUserAndTheNewName() {
		Flow.click(my, R.id.user_info);
		UserInfoActivity info = Flow.open(UserInfoActivity.class, Flow.next(UserInfoActivity.class));
		assertEquals("赵六", Flow.text(info, R.id.user_name_label));
		assertEquals(PHONE, Flow.text(info, R.id.user_phone_label));

		Flow.click(info, R.id.user_name);
		// The name editor is started for request code 0.
		Intent editIntent = Flow.nextForResult(info, UserNameEditActivity.class, 0);
		UserNameEditActivity edit = Flow.open(UserNameEditActivity.class, editIntent);
		assertEquals("赵六", Flow.text(edit, R.id.name_input));
		// Clearing and saving an empty name only shows a toast and does not finish the editor.
		Flow.click(edit, R.id.clear);
		Flow.click(edit, R.id.tvRightBtn);
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		Flow.type(edit, R.id.name_input, "赵小六");
		Flow.click(edit, R.id.tvRightBtn);
		Host.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("赵小六", Backend.str(Flow.user(PHONE), "name"));

		// Returning the editor's result makes the profile read the name again.
		shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, null);
		Host.waitFor(() -> "赵小六".equals(Flow.text(info, R.id.user_name_label)));
		// Back on the "My" tab, its header asks again.
		Backend.get().find("users", "phone", PHONE).addProperty("jifen", 350);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(my);
		Host.waitFor(() -> Host.texts(my).contains("赵小六\n积分: 350\n"));
	}

	@Test
	public void j20_settingsUpdateClearAboutAndLogout() {
		// Paused here and resumed after logout, so the tabs' resume sees the logged-out state.
		tabs.pause();
		SetupActivity setup = openSetup();

		// The data's versionCode 3 is newer than the app's 1.
		Flow.click(setup, R.id.chageUpdateLayout);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 新增意见反馈\n2. 优化登录速度", shadowOf(update).getMessage().toString());
		// The positive button starts a VIEW intent for the download URL from the version data.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		Intent download = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app1.autogroup.example/download/test-1.2.apk", download.getDataString());
		// With versionCode equal to the app's, the same tap shows the up-to-date toast instead.
		Backend.get().object("version").addProperty("versionCode", 1);
		Flow.click(setup, R.id.chageUpdateLayout);
		Host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Waits until the image loader's memory cache holds something, so clearing it can be
		// observed.
		Host.waitFor(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
		Flow.click(setup, R.id.clearLayout);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());

		Flow.click(setup, R.id.aboutLayout);
		AboutActivity about = Flow.open(AboutActivity.class, Flow.next(AboutActivity.class));
		assertEquals("版本 1.0", Flow.text(about, R.id.version));

		Flow.click(setup, R.id.button);
		Host.waitFor(setup::isFinishing);
		assertNull(PreferUtils.getInstance().getToken());
		assertFalse(Backend.get().sessions().has("tok-" + PHONE));
		assertEquals("", MyPrefer.getInstance().getPhone());
		// Logout clears the stored token, removes the backend session, leaves the phone as an
		// empty string and drops the user.
		assertNull(MyPrefer.getInstance().getUser());
		// Back on the tabs: "My" is left, and asks for a login again.
		tabs.resume();
		TabHost host = (TabHost) tabs.get().findViewById(android.R.id.tabhost);
		// The tabs fall back to tag "0"; selecting My again starts the login screen for request
		// 100.
		assertEquals("0", host.getCurrentTabTag());
		host.setCurrentTab(3);
		Flow.nextForResult(tabs.get(), LoginActivity.class, 100);
	}

	@Test
	public void j21_feedbackAndQuestions() {
		SetupActivity setup = openSetup();
		Flow.click(setup, R.id.feedbackLayout);
		FeedBackActivity feedback = Flow.open(FeedBackActivity.class, Flow.next(FeedBackActivity.class));
		View send = feedback.findViewById(R.id.button);
		assertFalse(send.isEnabled());
		Flow.type(feedback, R.id.edittext, "  \n ");
		// Text made only of whitespace keeps the send button disabled.
		assertFalse(send.isEnabled());
		Flow.type(feedback, R.id.edittext, " 希望增加夜间模式\n");
		assertTrue(send.isEnabled());
		send.performClick();
		Host.waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		JsonObject idea = Backend.get().section("ideas").get(0).getAsJsonObject();
		// The stored idea has the surrounding whitespace and newline removed, and carries the
		// user's phone and name.
		assertEquals("希望增加夜间模式", Backend.str(idea, "idea"));
		assertEquals(PHONE, Backend.str(idea, "phone"));
		assertEquals("赵六", Backend.str(idea, "name"));

		Flow.click(setup, R.id.questionLayout);
		QuestionListActivity faq = Flow.open(QuestionListActivity.class, Flow.next(QuestionListActivity.class));
		ListView list = (ListView) faq.findViewById(R.id.listView);
		Host.waitFor(() -> {
			// Each poll advances the clock until the list has its three rows.
			Host.pass(20);
			return list.getChildCount() == 3;
		});
		String texts = Host.texts(faq);
		assertTrue(texts, texts.contains("验证码收不到怎么办？\n如何修改头像？\n积分会过期吗？\n"));
		// Answers stay hidden until a question is tapped.
		assertFalse(texts.contains("两年"));
		list.getChildAt(2).performClick();
		Host.waitFor(() -> {
			Host.pass(20);
			return Host.texts(faq).contains("积分会过期吗？\n积分自获得之日起两年内有效。\n");
		});
		// Tapping the first question opens its answer and closes the third one, as the final check
		// confirms.
		list.getChildAt(0).performClick();
		Host.waitFor(() -> {
			Host.pass(20);
			return Host.texts(faq).contains("验证码收不到怎么办？\n请确认手机号无误，60秒后可重新获取。\n如何修改头像？\n");
		});
		assertFalse(Host.texts(faq).contains("两年"));
	}
}
