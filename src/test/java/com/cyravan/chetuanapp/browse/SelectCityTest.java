/*
 * The city list loads hot cities and provinces grouped under letters. A province opens its cities
 * in a curtain. Picking a city stores it in MyPrefer, finishes the list, and moves the labels and
 * news of both tabs. The second test checks where the list scrolls after a province is tapped.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.NewsListActivity;
import com.cyravan.chetuanapp.activity.SelectCityListActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Host;

/** The city list (hot cities, provinces, a province's cities); a pick moves every city label. */
public class SelectCityTest extends BrowseTest {

	@Test
	public void aPickedCityIsStoredAndEveryCityLabelFollows() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity cars = Host.tab(tabs, 1);
		NewsListActivity news = (NewsListActivity) Host.tab(tabs, 2);
		tap(news, "北京");
		SelectCityListActivity list = next(news, SelectCityListActivity.class);
		// Nothing is located in this test, so the first row is the failure prompt; 重庆 appears both
		// as a hot city and under C.
		Host.waitFor(() -> texts(list).contains("GPS定位城市\n定位失败，点击重新定位\n热门城市\n重庆\n成都\n"
				+ "C\n重庆\nF\n福建\nH\n河南\n武汉\n海南\n"));

		tap(list, "海南");
		View curtain = list.findViewById(R.id.curtainView);
		Host.waitFor(() -> curtain.getVisibility() == View.VISIBLE);
		assertTrue(texts(list).endsWith("海南\n海口\n三亚\n"));
		tap(list, "三亚");
		assertTrue(list.isFinishing());
		// The pick is stored with its id, 461, not only its name.
		assertEquals("461", MyPrefer.getInstance().getLocation().cityId);
		// Both tabs must show the new city.
		Host.waitFor(() -> "三亚".equals(city(cars)) && "三亚".equals(city(news)));
		// The news must reload for the new city.
		Host.waitFor(() -> texts(news).contains("三亚湾试驾会"));
	}

	@Test
	public void aTappedProvinceIsScrolledToTheTop() {
		SelectCityListActivity list = Robolectric.buildActivity(SelectCityListActivity.class).setup().get();
		Host.waitFor(() -> texts(list).contains("河南"));
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listView);
		// a finger on the screen: the window is in touch mode, as on a device
		ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "ensureTouchModeLocally",
				ClassParameter.from(boolean.class, true));
		// Touch mode is on through the reflection call above, so the tap is seen as by a finger.
		tap(list, "河南");
		texts(list); // the next frame
		// The first visible flat position must equal that of child 0 of group 3, the first row
		// under that group.
		assertEquals(view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)),
				view.getFirstVisiblePosition());
	}
}
