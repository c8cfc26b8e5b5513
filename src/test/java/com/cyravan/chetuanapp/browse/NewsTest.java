/*
 * Stores Chengdu before the tabs start so the news tab loads that city's news. A pull up appends
 * the next page. After a backend edit, a pull down reloads only the first page. Tapping an article
 * starts WebViewActivity with the article's title, url and share title.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.NewsListActivity;
import com.cyravan.chetuanapp.activity.WebViewActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Host;

/** The news tab lists the city's news in pages, refreshes on a pull down and opens an article. */
public class NewsTest extends BrowseTest {

	@Test
	public void theCitysNewsPageOnRefreshAndOpenAsArticles() {
		MyPrefer.getInstance().storeLocation("成都", "510");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		NewsListActivity news = (NewsListActivity) Host.tab(tabs, 2);
		PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.news_list);
		Host.waitFor(() -> texts(news).contains("阿特兹车主访谈\n口碑\n2019-09-10\n"));
		assertEquals("成都", city(news));
		// The second page's row must not show before a pull up.
		assertFalse(texts(news).contains("秋季轮胎保养"));

		pull(list, true);
		Host.waitFor(() -> texts(news).contains("阿特兹车主访谈\n口碑\n2019-09-10\n秋季轮胎保养\n"));

		// Renaming news 7101 in the backend proves the pull down fetches again rather than reusing
		// rows.
		backend.find("news", "id", "7101").addProperty("title", "成都车展延期至十一月");
		pull(list, false);
		Host.waitFor(() -> texts(news).startsWith("成都\n资讯\n成都车展延期至十一月\n"));
		// The refresh restarts at page one, so the second page's row is gone.
		assertFalse(texts(news).contains("秋季轮胎保养"));

		tap(news, "途胜四驱版试驾");
		Intent article = started(news, WebViewActivity.class);
		assertEquals("资讯详情", article.getStringExtra("title"));
		assertEquals(backend.pageUrl("news", "7103"), article.getStringExtra("url"));
		assertEquals("途胜四驱版试驾", article.getStringExtra("shareTitle"));
	}
}
