/*
 * Checks the points mall screen against the points test data: the balance, the single banner, four
 * products on the first page and the fifth after pulling up, with another city's product never
 * shown. It then opens the points history from the balance, which lists only this user's entries,
 * and opens the rules from there.
 */
package com.cyravan.chetuanapp.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.IntegrationHistoryActivity;
import com.cyravan.chetuanapp.activity.IntegrationRuleActivity;
import com.cyravan.chetuanapp.activity.IntegrationShopActivity;
import com.cyravan.chetuanapp.activity.MySetUpActivity;
import com.handmark.pulltorefresh.library.MyPullToRefreshScrollView;

import org.junit.Test;

import backend.Host;

/** The points mall (points, banner, products paged), the points history and the rules. */
public class PointsMallTest extends PointsTestBase {

	@Test
	public void mallHistoryAndRules() {
		MySetUpActivity my = mine();
		IntegrationShopActivity shop = open(my, R.id.integration_shop, IntegrationShopActivity.class);
		ViewGroup goods = (ViewGroup) shop.findViewById(R.id.goods_list);
		Host.waitFor(() -> goods.getChildCount() == 4);
		String texts = Host.texts(shop);
		// The balance shown is the user's 90 points from the test data.
		assertEquals("90", ((TextView) shop.findViewById(R.id.integration)).getText().toString());
		assertTrue(texts, texts.contains("测试电影票\n40积分") && texts.contains("测试坐垫\n10积分"));
		// The key chain belongs on the second page, and the Shanghai-only product must never show
		// for this user's city.
		assertFalse(texts, texts.contains("测试钥匙扣") || texts.contains("上海专享测试"));
		assertEquals(1, ((android.support.v4.view.ViewPager) shop.findViewById(R.id.hot_pics)).getAdapter().getCount());

		// the second page: the fifth product of this city, and the end
		pullUp((MyPullToRefreshScrollView) shop.findViewById(R.id.scrollView));
		Host.waitFor(() -> goods.getChildCount() == 5);
		assertTrue(Host.texts(shop).contains("测试钥匙扣\n5积分"));

		IntegrationHistoryActivity history = open(shop, R.id.integration, IntegrationHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.integration_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 3); // header + this user's two entries
		String rows = Host.texts(history);
		// Entries come newest first, each as its title, time and signed amount.
		assertTrue(rows, rows.contains("天天抽奖积分奖励\n2021-03-04 08:00:00\n+20\n测试签到奖励\n2021-03-03 08:00:00\n+70"));
		// Another user's points entry must not leak into this list.
		assertFalse(rows, rows.contains("别人的积分"));

		history.findViewById(R.id.tvRightBtn).performClick();
		IntegrationRuleActivity rules = next(IntegrationRuleActivity.class);
		assertTrue(Host.texts(rules).length() > 0);
	}
}
