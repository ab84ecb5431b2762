package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talmelio.android.arcade.R;

/**
 * Wraps an adapter so that its items are laid out in rows of several
 * columns, preceded by a header row.
 */
public final class RowAdapterWrapper extends BaseAdapter {

    /**
     * Horizontal padding applied to each newly built row, left and right only.
     */
    private final int padding;
    /**
     * Animation resource id for rows; 0 means rows are shown without animation.
     */
    private int rowAnimation;

    private BaseAdapter wrappedAdapter;
    /**
     * Must be at least 1, since getCount divides by it. Comes from viewsPerRow, defaulting to 2.
     */
    private int columnCount;
    private LinearLayout headerLayout;

    public RowAdapterWrapper(BaseAdapter wrappedAdapter, Context context) {

        this.wrappedAdapter = wrappedAdapter;

        final Resources res = context.getResources();
        this.padding = (int) res.getDimension(R.dimen.game_list_padding);

        // Reads viewsPerRow from the theme, falling back to the ListRowAdapterWrapper style. It is
        // the only attribute requested, so it sits at index 0.
        final TypedArray a = context.obtainStyledAttributes(null, new int[]{R.attr.viewsPerRow}, R.attr.viewsPerRow, R.style.ListRowAdapterWrapper);
        columnCount = a.getInteger(0, 2);
        a.recycle();

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        // Change notices from the wrapped adapter go to an AdapterObserver bound to this wrapper.
        wrappedAdapter.registerDataSetObserver(new AdapterObserver(this));
    }

    // ---------------------------------------------------------------------
    // -- ListAdapter Interface Methods -- (BaseAdapter implementation)

    @Override
    public final int getCount() {
        // Rows round up. For example, 5 items at 2 columns give 2 full rows plus 1 partial, and
        // the header makes 4. With 0 items the count is 1, the header alone.
        final int itemCount = wrappedAdapter.getCount();

        // Calculate the number of rows needed to handle itemCount at columnCount
        // items in each row.
        final int rowCount = (itemCount / columnCount) + ((itemCount % columnCount > 0) ? 1 : 0);

        // Since headerLayout will always be there.
        return rowCount + 1;
    }

    @Override
    public final Object getItem(int position) {
        // For the first row
        if (position <= 0) {
            // Position 0 is the header row and has no item.
            return null;
        }

        // Calculate the first underlying list position for the given position
        final int startIndex = (position - 1) * columnCount;

        // Check to make sure we can give the position requested
        if (startIndex >= wrappedAdapter.getCount()) {
            // The row would start past the last wrapped item.
            return null;
        }

        // Only the first item of the row is returned. For example, position 2 at 3 columns gives
        // wrapped index 3.
        return wrappedAdapter.getItem(startIndex);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are row positions, not ids from the wrapped adapter.
        return position;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // False because the header row is never enabled.
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        // The first row is a header and can never be enabled.
        return position == 0 ? false : super.isEnabled(position - 1);
    }

    @Override
    public final int getItemViewType(int position) {
        // The header row and any position past the wrapped items use the
        // header/footer view type.
        if (wrappedAdapter != null && position > 0 && position - 1 < wrappedAdapter.getCount()) {
            return wrappedAdapter.getItemViewType(position - 1);
        }
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public final int getViewTypeCount() {
        // With no wrapped adapter there is a single view type.
        return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
    }

    // ---------------------------------------------------------------------
    // -- Header and row animation --

    public final LinearLayout getHeaderView() {
        // Empty vertical container. Callers add the header content to it.
        return headerLayout;
    }

    public final void setRowAnimation(int animation) {
        this.rowAnimation = animation;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // For the first row we just return the header view
        if (position == 0) {
            // The same header instance is returned every time, and convertView is ignored.
            return headerLayout;
        }
        // From here, position is the zero-based row index with the header excluded.
        position--;

        // Make sure we have an acceptable convert view
        LinearLayout row = (LinearLayout) convertView;
        // A recycled view is reused only if it carries the row tag. The header layout has none, so
        // it never becomes a row.
        if (row == null || row.getTag(R.id.tag_list_row) == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            row.setTag(R.id.tag_list_row, true);
            row.setPadding(padding, 0, padding, 0);
        }

        // Now loop over each column for this row
        for (int i = 0; i < columnCount; i++) {

            // Calculate the position in the items list for this cell
            int itemIndex = Math.max(columnCount * position, 0);
            // For example, row index 1 at 3 columns covers wrapped items 3, 4 and 5.
            itemIndex += i;

            // Make sure we have a valid cell before calling out to get a view.
            View v = row.getChildAt(i);

            // If there are still items remaining ...
            if (itemIndex < wrappedAdapter.getCount()) {

                // If the list view has one, just reuse it
                if (v != null) {
                    // The return value is ignored, so the wrapped adapter must rebind v in place.
                    wrappedAdapter.getView(itemIndex, v, row);
                }
                // Otherwise, use a new one
                else {
                    v = wrappedAdapter.getView(itemIndex, null, row);

                    // Make sure this cells view exists
                    if (v != null) {
                        // Child i lines up with column i only while every earlier getView returned
                        // a view.
                        row.addView(v);
                    }
                }

                // Make sure the cell is visible
                if (v != null) {
                    // The cell may have been hidden when this row was last used as a trailing row.
                    v.setVisibility(View.VISIBLE);
                }
            }
            // If there are no items remaining, then we need make
            // sure that we get at least one view, make it invisible,
            // and add views so that the last line is formatted the same
            // as the fully populated ones.
            else {

                // Only get one view to base the rest of the cells in this
                // row off of.
                if (v == null) {
                    // A filler built from item 0 gives empty cells the same size as real ones.
                    v = wrappedAdapter.getView(0, null, row);

                    // Make sure this cells view exists
                    if (v != null) {
                        row.addView(v);
                    }
                }

                // Make sure the cell is invisible
                if (v != null) {
                    // INVISIBLE keeps the cell's space, unlike GONE, so the short last row lines
                    // up with full rows.
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Start animation for the row.
        if (rowAnimation == 0) {
            // Clears any animation left on a recycled row.
            row.clearAnimation();
        }
        else {
            // The animation is loaded on every bind, so recycled rows replay it while scrolling.
            final Animation slideInAnimation = AnimationUtils.loadAnimation(row.getContext(), rowAnimation);
            row.startAnimation(slideInAnimation);
        }
        return row;
    }
}
