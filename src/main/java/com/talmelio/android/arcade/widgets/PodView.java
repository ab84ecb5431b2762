package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talmelio.android.arcade.AttributeIds;

import java.util.ArrayList;
import java.util.List;

/** Custom view that lays out adapter items in centered table rows, showing a fixed number of items per page. */
public class PodView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/** Adapter for items to be paginated */
	private BaseAdapter adapter;

	/** Table holding the rows of the current page */
	private TableLayout table;

	/** Determines how many items per page. */
	private int itemsPerPage;
	
	/** Layout width of last measure, to minimize unnecessary re-layout */
	private int lastMeasuredWidth;
	
	/** Position of current page to display */
	private int page;
	
	/** Child views in this pod */
	private List childViews = new ArrayList();

	public PodView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray attrs = context.obtainStyledAttributes(attributeSet, AttributeIds.podViewAttrs);
		// This is -1 when the attribute is absent; setPage then does nothing and the pod stays on
		// page 0.
		itemsPerPage = attrs.getInteger(0, -1);
		table = new TableLayout(context);
		addView(table);
		// Row breaks depend on width, so rows are rebuilt whenever a layout pass changes the
		// table's measured width.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		attrs.recycle();
	}
	
	/** Sets the adapter for this view */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// An adapter must be set before setPage or layoutRows run, because both read it without a
		// null check.
		adapter.registerDataSetObserver(new PodDataObserver(this));
	}

	/** Implementation for OnGlobalLayoutListener interface.
	 * 
	 */
	@Override
	public void onGlobalLayout() {
		if (lastMeasuredWidth != table.getMeasuredWidth()) {
			lastMeasuredWidth = table.getMeasuredWidth();
			layoutRows();
		}
	}
	
	/** Set the target page for this pod.
	 * 
	 * @param target Target page the layout should move to.
	 */
	public void setPage(int target) {
		if (itemsPerPage != -1) {
			target = Math.max(0, target);
			int pages;
			if (itemsPerPage == -1) {
				pages = 1;
			} else {
				// Rounds the page count up. For example, 10 items at 4 per page gives 2 + 1 = 3
				// pages, so the target is clamped to 0..2. With no items there are 0 pages and the
				// target becomes -1.
				int partial = adapter.getCount() % itemsPerPage > 0 ? 1 : 0;
				pages = (adapter.getCount() / itemsPerPage) + partial;
			}
			target = Math.min(target, pages - 1);
			if (target != page) {
				page = target;
				layoutRows();
			}
		}
	}

	/** Internal method to lay out items based on number per row, page size and how many rows are per page. */
	final void layoutRows() {
		
		// Remove all existing rows and the views they hold.
		for (int i = 0; i < table.getChildCount(); i++) {
			((TableRow) table.getChildAt(i)).removeAllViews();
		}
		
		table.removeAllViews();
		
		// Keep the previous views so the adapter can reuse them.
		List previousViews = childViews;
		childViews = new ArrayList();
		
		int tableWidth = table.getMeasuredWidth();
		
		// Nothing is laid out before the first measure; onGlobalLayout rebuilds the rows once the
		// width is known.
		if (tableWidth != 0) {
			
			int itemCount = adapter.getCount();
			
			int index = Math.max(page * itemsPerPage, 0);
			// The exclusive end index. For example, page 2 with 4
			// per page and 10 items gives index 8 and end min(12, 10) = 10. An unpaged pod (-1)
			// shows every item.
			int endIndex = itemsPerPage == -1 ? itemCount : Math.min(itemsPerPage + index, itemCount);

			TableRow currentRow = new TableRow(getContext());
			currentRow.setGravity(Gravity.CENTER);
			int maxItemIndex = 0, totalWidth = 0, i = 0;
			for (i = 0; index < endIndex; index++, i++) {
				
				View v = null;
				if (!previousViews.isEmpty()) v = (View) previousViews.remove(0);
				v = adapter.getView(index, v, currentRow);
				// UNSPECIFIED yields each item's natural width, which is what the row packing
				// sums.
				v.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
						android.view.View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				childViews.add(v);

				totalWidth += v.getMeasuredWidth();
				// Once the running width reaches the table width, the row is closed. This item
				// opens the next row at column 0, and maxItemIndex keeps the highest column index
				// seen.
				if (totalWidth >= tableWidth) {
					maxItemIndex = Math.max(maxItemIndex, i);
					table.addView(currentRow);
					currentRow = new TableRow(getContext());
					currentRow.setGravity(Gravity.CENTER);
					totalWidth = v.getMeasuredWidth();
					i = 0;
				}

				currentRow.addView(v, new TableRow.LayoutParams(i));
				
			}
			
			// Pads a shorter last row with an empty spanning cell. For example, i = 1 and
			// maxItemIndex = 3 gives a filler in column 1 spanning 2 columns.
			if (i < maxItemIndex) {
				FrameLayout extra = new FrameLayout(getContext());
				TableRow.LayoutParams params = new TableRow.LayoutParams(i);
				params.span = maxItemIndex - i;
				currentRow.addView(extra, params);
			}
			table.addView(currentRow);
		}

	}

}
