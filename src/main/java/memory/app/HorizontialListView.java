package memory.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: the adapter's views stand side by side, each at the size of the layout params
 * the adapter gives it, starting from the scroll offset. It takes no touch itself, so a touch on
 * an item goes on to the item's listener and then to the screen.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	
	/** Pixels of the row scrolled off to the left. */
	private int mOffset;
	private int mRowWidth;
	
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A new row starts from its first item.
			mOffset = 0;
			requestLayout();
		}
	};
	
	public HorizontialListView(Context context) {
		super(context);
	}
	
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
	}
	
	/**
	 * Moves the row by dx pixels, kept between the first item and the end of the row.
	 */
	public void scroll(int dx) {
		mOffset = Math.max(0, Math.min(mOffset + dx, mRowWidth - getWidth()));
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		removeAllViewsInLayout();
		int x = -mOffset;
		for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + params.width, params.height);
			x += params.width;
		}
		mRowWidth = x + mOffset;
	}
	
	@Override
	public View getSelectedView() {
		return null;
	}
	
	@Override
	public void setSelection(int position) {
	}
}
