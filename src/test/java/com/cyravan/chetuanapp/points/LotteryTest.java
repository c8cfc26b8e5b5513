/*
 * Tests the daily lottery wheel against the backend's prepared draw for the test phone. The first
 * test samples the wheel's rotation on every frame during a draw, then checks where it stopped,
 * the saved draw, the points added and the drop to zero draws left. The second stops the backend
 * so that saving the draw fails, and checks that the wheel halts and that a retry fails again in
 * the same way.
 */
package com.cyravan.chetuanapp.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Choreographer;
import android.view.View;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.LotteryDrawActivity;
import com.cyravan.chetuanapp.activity.MySetUpActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

/** The wheel, the draws left, a draw stopping on the backend's prize, then none left. */
public class LotteryTest extends PointsTestBase {

	/**
	 * The pointer and the wheel both turn visible once the screen has its draw status, so a click
	 * before that would find nothing to draw with.
	 */
	private LotteryDrawActivity wheel(MySetUpActivity my) {
		LotteryDrawActivity lottery = open(my, R.id.lottery_draw, LotteryDrawActivity.class);
		View point = lottery.findViewById(R.id.lottery_point);
		Host.waitFor(() -> point.getVisibility() == View.VISIBLE && lottery.findViewById(R.id.lottery_back).getVisibility() == View.VISIBLE);
		return lottery;
	}

	@Test
	public void drawStopsOnTheBackendsPrizeThenNoneLeft() {
		MySetUpActivity my = mine();
		LotteryDrawActivity lottery = wheel(my);
		assertTrue(Host.texts(lottery), Host.texts(lottery).contains("今日剩余抽奖次数：1 次"));
		// The backend holds the prize for this phone in advance, so the test knows the prize index
		// and gift before the wheel turns.
		JsonObject drawn = backend.object("dialPending").getAsJsonObject(PHONE);
		int idx = drawn.get("idx").getAsInt();
		String gift = drawn.get("gift").getAsString();

		// the largest turn of the wheel from one frame to the next, until the prize shows
		View back = lottery.findViewById(R.id.lottery_back);
		TextView result = (TextView) lottery.findViewById(R.id.lottery_result);
		// One-element arrays let the anonymous frame callback update values it captures.
		float[] last = {back.getRotation()}, step = {0};
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
			@Override
			public void doFrame(long frameTimeNanos) {
				step[0] = Math.max(step[0], back.getRotation() - last[0]);
				last[0] = back.getRotation();
				if (result.getVisibility() != View.VISIBLE) {
					// The callback posts itself again until the result text shows, so every frame
					// of the spin is sampled.
					Choreographer.getInstance().postFrameCallback(this);
				}
			}
		});
		lottery.findViewById(R.id.lottery_point).performClick();
		// Two draws means the one already in the test data plus this one.
		Host.waitFor(() -> backend.section("dialDraws").size() == 2);
		assertEquals(drawn.get("dialNum"), last("dialDraws").get("dialNum"));
		// Worked number: prize index 2 adds 33 points to the starting 90, and any other index adds
		// 77.
		assertEquals(90 + (idx == 2 ? 33 : 77), points());
		Host.waitFor(() -> {
			Host.pass(100);
			return result.getVisibility() == View.VISIBLE;
		});
		// A largest per-frame turn above 0 and below 360 degrees shows the wheel moved in steps
		// instead of jumping straight to the prize.
		assertTrue("turned " + step[0] + "° in a frame", step[0] > 0 && step[0] < 360);
		assertEquals("恭喜您抽中了 " + gift, result.getText().toString());
		// Each index maps to a multiple of 45 degrees: index 1 expects 45 × 7 = 315, index 2
		// expects 270, index 0 expects 0.
		assertEquals(45 * new int[]{0, 7, 6, 5, 4, 3, 2, 1}[idx], Math.round(back.getRotation()) % 360);
		assertTrue(Host.texts(lottery).contains("今日剩余抽奖次数：0 次"));

		LotteryDrawActivity again = wheel(my);
		assertTrue(Host.texts(again).contains("今日剩余抽奖次数：0 次"));
		// With no draws left, the click only shows the message and sends no draw.
		again.findViewById(R.id.lottery_point).performClick();
		assertEquals("您今天已经抽过啦，明天记得再来呦~",
				((TextView) again.findViewById(R.id.lottery_result)).getText().toString());
		assertEquals(2, backend.section("dialDraws").size());
	}

	@Test
	public void aDrawThatCannotBeSavedStopsTheWheelAndCanBeTriedAgain() {
		LotteryDrawActivity lottery = wheel(mine());
		View back = lottery.findViewById(R.id.lottery_back);
		// the wheel's frames come only as the test lets time pass
		ShadowChoreographer.setPaused(true);
		// With the backend stopped, saving the draw fails and the screen shows a network error
		// toast.
		Backend.stop();
		lottery.findViewById(R.id.lottery_point).performClick();
		Host.waitFor(() -> {
			Host.pass(20);
			return "网络错误".equals(ShadowToast.getTextOfLatestToast());
		});
		// Five seconds of frames pass, enough for a still-running spin to be seen.
		for (int i = 0; i < 50; i++) {
			Host.pass(100);
		}
		assertNull("the wheel still turns", back.getAnimation());

		int toasts = ShadowToast.shownToastCount();
		// The retry shows the same text as before, so a rising toast count is the only sign that a
		// new toast appeared.
		lottery.findViewById(R.id.lottery_point).performClick();
		Host.waitFor(() -> {
			Host.pass(20);
			return ShadowToast.shownToastCount() > toasts;
		});
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}
}
