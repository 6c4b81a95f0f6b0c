/*
 * Lays out ten 50-pixel items in a 200-pixel HorizontialListView and checks that scroll() moves
 * the children and stops at both ends of the row.
 */
package memory.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontialListViewTest {

	@Test
	public void scrollMovesTheRowAndStopsAtBothEnds() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontialListView list = new HorizontialListView(activity);
		// ten items of 50 pixels in a 200-pixel view
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 10; }
			public Object getItem(int position) { return null; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = new View(activity);
				view.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
				return view;
			}
		});
		// The 200-pixel width makes the last scroll position 10 × 50 − 200 = 300.
		activity.setContentView(list, new ViewGroup.LayoutParams(200, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getChildCount());

		// With an offset of 30, item 0 starts at −30 and item 1 at 50 − 30 = 20.
		list.scroll(30);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-30, list.getChildAt(0).getLeft());
		assertEquals(20, list.getChildAt(1).getLeft());
		// 30 − 100 is below zero, so the offset is clamped to 0.
		list.scroll(-100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildAt(0).getLeft());
		// 1000 is clamped to 300, so item 9 ends at 500 − 300 = 200, the view's right edge.
		list.scroll(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, list.getChildAt(9).getRight());
	}
}
