package com.ralrevik.smartpark.food.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list in sections, around a ListView. Each section's header (from the adapter) sits above the
 * section's first row; the header of the section at the top stays pinned while its section scrolls
 * and is pushed up by the next section's header.
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		/** offset: how far the pinned header is pushed up, in pixels */
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private WrapperAdapter mWrapper;
	/** the pinned header, its section's id, the list position it was taken at and its push */
	private View mHeader;
	private Long mHeaderId;
	private int mHeaderPosition;
	private int mHeaderOffset;
	private boolean mHeaderStale;
	/** a jump not laid out yet, which a data change before the next layout would lose */
	private int mSelection = -1;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	private OnHeaderClickListener mOnHeaderClickListener;
	private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;
	private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		/** A ListView empties itself on an invalidation, so the rows are redrawn instead. */
		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mList = new ListView(context);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// also called after every layout of the list
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mSelection = -1;
				updateHeader();
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		clearHeader();
		mAdapter = adapter;
		mWrapper = adapter == null ? null : new WrapperAdapter();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mList.setAdapter(mWrapper);
	}

	public void setSelection(int position) {
		mSelection = position;
		mList.setSelection(position);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		mOnStickyHeaderChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		mOnStickyHeaderOffsetChangedListener = listener;
	}

	/** true: the list runs under the pinned header; false: the list starts below it. */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		updateHeader();
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		updateHeader();
	}

	private void refresh() {
		mHeaderStale = true;
		mWrapper.notifyDataSetChanged();
		if (mSelection >= 0) {
			mList.setSelection(mSelection);
		}
	}

	/** Pins the header of the top row's section and pushes it up by the next section's first row. */
	private void updateHeader() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int first = mList.getFirstVisiblePosition();
		if (!mAreHeadersSticky || first >= count || mList.getChildCount() == 0) {
			clearHeader();
			return;
		}
		long id = mAdapter.getHeaderId(first);
		boolean changed = mHeaderId == null || mHeaderId != id;
		if (changed || mHeaderStale) {
			View header = mAdapter.getHeaderView(first, mHeader, this);
			if (header != mHeader) {
				if (mHeader != null) {
					removeView(mHeader);
				}
				mHeader = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnHeaderClickListener != null) {
							mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, mHeaderPosition,
									mHeaderId, true);
						}
					}
				});
			}
			int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
			header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			header.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
					getPaddingTop() + header.getMeasuredHeight());
			mHeaderStale = false;
			mHeaderId = id;
			mHeaderPosition = first;
			if (changed && mOnStickyHeaderChangedListener != null) {
				mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, mHeader, first, id);
			}
		}
		int height = mHeader.getMeasuredHeight();
		int listTop = mDrawingListUnderStickyHeader ? 0 : height;
		if (mList.getPaddingTop() != listTop) {
			mList.setPadding(mList.getPaddingLeft(), listTop, mList.getPaddingRight(), mList.getPaddingBottom());
		}
		int offset = 0;
		boolean nextFound = false;
		for (int i = 0; i < mList.getChildCount(); i++) {
			View child = mList.getChildAt(i);
			// the top row's own header lies under the pinned one
			if (child instanceof WrapperView) {
				((WrapperView) child).hideHeader(i == 0);
			}
			if (i > 0 && !nextFound && first + i < count && mAdapter.getHeaderId(first + i) != id) {
				nextFound = true;
				offset = Math.min(0, child.getTop() - listTop - height);
			}
		}
		mHeader.setTranslationY(offset);
		if (offset != mHeaderOffset) {
			mHeaderOffset = offset;
			if (mOnStickyHeaderOffsetChangedListener != null) {
				mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mHeader, -offset);
			}
		}
	}

	private void clearHeader() {
		if (mHeader != null) {
			removeView(mHeader);
			mHeader = null;
		}
		mHeaderId = null;
		mHeaderOffset = 0;
		if (mList.getPaddingTop() != 0) {
			mList.setPadding(mList.getPaddingLeft(), 0, mList.getPaddingRight(), mList.getPaddingBottom());
		}
		for (int i = 0; i < mList.getChildCount(); i++) {
			if (mList.getChildAt(i) instanceof WrapperView) {
				((WrapperView) mList.getChildAt(i)).hideHeader(false);
			}
		}
	}

	/** The adapter's items, each section's first one with the section's header above it. */
	private class WrapperAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(getContext());
			row.setItem(mAdapter.getView(position, row.item, row));
			boolean sectionStart = position == 0
					|| mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
			row.setHeader(sectionStart ? mAdapter.getHeaderView(position, row.header, row) : null);
			return row;
		}
	}

	/** A row: the header (shown on a section's first row only) above the item. */
	private static class WrapperView extends LinearLayout {
		View header, item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void setItem(View view) {
			if (view != item) {
				if (item != null) {
					removeView(item);
				}
				item = view;
				addView(view);
			}
		}

		/** null hides the header, which stays for reuse. */
		void setHeader(View view) {
			if (view == null) {
				if (header != null) {
					header.setVisibility(GONE);
				}
				return;
			}
			if (view != header) {
				if (header != null) {
					removeView(header);
				}
				header = view;
				addView(view, 0);
			}
			view.setVisibility(VISIBLE);
		}

		void hideHeader(boolean hide) {
			if (header != null && header.getVisibility() != GONE) {
				header.setVisibility(hide ? INVISIBLE : VISIBLE);
			}
		}
	}
}
