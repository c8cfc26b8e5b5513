/*
 * Saves three keywords a few milliseconds apart, then checks the order and ids, deletion by id and
 * deletion of all.
 */
package com.cyravan.chetuanapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyravan.chetuanapp.model.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Search history through the library's content provider. */
@RunWith(RobolectricTestRunner.class)
public class HistoryResolverTest {

	@Test
	public void savesListsNewestFirstAndDeletes() throws Exception {
		HistoryResolver resolver = new HistoryResolver(RuntimeEnvironment.getApplication());
		resolver.save(new History("宝马"));
		// The sleeps give each save a later time, so newest first is a fixed order.
		Thread.sleep(5);
		resolver.save(new History("奥迪"));
		Thread.sleep(5);
		resolver.save(new History("大众"));

		List<History> all = resolver.queryAll();
		assertEquals(3, all.size());
		assertEquals("大众", all.get(0).keyword);
		assertEquals("宝马", all.get(2).keyword);
		// An entry's id is its keyword's hashCode, so deleteById takes that hash.
		assertEquals("奥迪".hashCode(), all.get(1).id);

		resolver.deleteById("奥迪".hashCode());
		all = resolver.queryAll();
		assertEquals(2, all.size());
		assertEquals("大众", all.get(0).keyword);
		assertEquals("宝马", all.get(1).keyword);

		// deleteAll returns how many rows it removed, two here.
		assertEquals(2, resolver.deleteAll());
		assertTrue(resolver.queryAll().isEmpty());
	}
}
