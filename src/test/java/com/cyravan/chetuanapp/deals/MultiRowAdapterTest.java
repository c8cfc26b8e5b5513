/*
 * Feeds CarHomeAdapter three cars parsed with Gson and checks how it packs them two per row. Three
 * cars give two rows: row 0 holds the first two cars, and row 1 holds only the third, with its
 * second cell hidden. Passing each row back as convertView checks two things: a recycled short row
 * shows both cells again, and a recycled full row hides one.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.adapter.CarHomeAdapter;
import com.cyravan.chetuanapp.model.IndexInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home grid's row packing (MultiRowAdapter through CarHomeAdapter): an odd count and recycled rows. */
@RunWith(RobolectricTestRunner.class)
public class MultiRowAdapterTest {

	@Test
	public void anOddCountEndsInAShortRowAndARecycledShortRowShowsAFullRowAgain() {
		// A plain Activity is enough as the context for inflating the rows.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<IndexInfo.Data3Bean> cars = new ArrayList<IndexInfo.Data3Bean>();
		for (String name : new String[]{"甲", "乙", "丙"}) {
			// Gson's fromJson reads leniently, so single quotes work here; carid repeats the name
			// because only names are checked.
			cars.add(new Gson().fromJson("{'catalogName':'" + name + "','minPrice':'1','maxPrice':'2','carid':'" + name + "'}",
					IndexInfo.Data3Bean.class));
		}
		CarHomeAdapter adapter = new CarHomeAdapter(a, cars);
		ListView list = new ListView(a);
		list.layout(0, 0, 480, 800);
		// Two cars per row: three cars round up to two rows.
		assertEquals(2, adapter.getCount());

		View row = adapter.getView(1, null, list);
		assertEquals("丙", names(row));
		// Reusing the one-car row for row 0 must make its hidden second cell visible again.
		row = adapter.getView(0, row, list);
		assertEquals("甲乙", names(row));
		// Both cells of a full row keep the same width, so a reused row still splits evenly.
		assertEquals(((ViewGroup) row).getChildAt(0).getLayoutParams().width, ((ViewGroup) row).getChildAt(1).getLayoutParams().width);
		assertEquals("丙", names(adapter.getView(1, row, list)));
	}

	/** The names of the row's shown cells. */
	private static String names(View row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View cell = ((ViewGroup) row).getChildAt(i);
			if (cell.getVisibility() == View.VISIBLE) {
				// Hidden cells are skipped, so a one-car row reads as a single name.
				sb.append(((TextView) cell.findViewById(R.id.tvCarName)).getText());
			}
		}
		return sb.toString();
	}
}
