/*
 * Scroll listener for the ManageGames list that shows a floating overlay with details of a game
 * near the top of the visible rows while the user scrolls. It reaches the list's private fast
 * scroller through reflection, both to replace its thumb image and to read its state. On each
 * scroll it takes the item after the first visible row. When that item or the wanted overlay
 * visibility changes, it posts a GameDetailsUpdater to the activity's handler, which fills in the
 * overlay. The overlay appears only for sort orders 2 and 3.
 */
package com.talmelio.android.arcade;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.widgets.RatingBar;
import com.talmelio.android.util.FileUtils;
import com.talmelio.android.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class FastScrollOverlay implements OnScrollListener {
    /**
     * Last state passed to onScrollStateChanged; hideOverlay resets it to idle.
     */
    private int scrollState;
    /**
     * The list's internal fast scroller read by reflection; it stays null if the field lookup
     * fails.
     */
    private Object fastScroller;
    final ManageGames games;
    final ViewGroup overlay;
    final RatingBar ratingBar;
    final TextView overlayText;
    /**
     * Game the overlay currently describes; onScroll compares against it to skip repeat updates
     * for the same item.
     */
    Game currentItem;

    public FastScrollOverlay(ManageGames activity, AbsListView list) {
        games = activity;
        overlay = (ViewGroup) activity.findViewById(R.id.list_overlay);
        ratingBar = (RatingBar) overlay
                .findViewById(R.id.list_overlay_rating_bar);
        overlayText = (TextView) overlay.findViewById(R.id.list_overlay_text);

        // The list's fast scroller is private; reach it by reflection to restyle its thumb
        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            fastScroller = f.get(list);
        } catch (IllegalAccessException e) {
            Logger.errorWithThrowable("IllegalAccess", e);
        } catch (NoSuchFieldException e) {
            Logger.errorWithThrowable("NoSuchField", e);
        }

        hideOverlay();

        // If fastScroller stayed null, getClass throws here and the general catch logs it, so the
        // thumb keeps its default image.
        try {
            Field drawable = fastScroller.getClass().getDeclaredField(
                    "mThumbDrawable");
            drawable.setAccessible(true);
            drawable.set(fastScroller, new BitmapDrawable(FileUtils
                    .loadBitmap(R.drawable.scrollbar_button)));
        } catch (Exception e) {
            Logger.errorWithThrowable("Exception", e);
        }

        list.setOnScrollListener(this);
    }

    public final void refresh() {
        hideOverlay();
    }

    public final void hideOverlay() {
        scrollState = OnScrollListener.SCROLL_STATE_IDLE;
        overlay.setVisibility(View.GONE);

        // currentItem is cleared only in fast scroller mode, so in touch mode the next onScroll
        // for the same game posts no update unless the visibility must change.
        if (usesFastScroller()) {
            currentItem = null;
        }
    }

    /**
     * Returns 0 when the reflective getState call fails for any reason.
     */
    private int readFastScrollerState() {
        int state = 0;
        try {
            Method stateMethod = fastScroller.getClass().getDeclaredMethod(
                    "getState");
            stateMethod.setAccessible(true);
            state = (Integer) stateMethod.invoke(fastScroller);
        } catch (Exception e) {
            Logger.errorWithThrowable("Exception", e);
        }
        return state;
    }

    public final boolean isOverlayAllowed() {
        // With the fast scroller in use, the overlay is allowed while scrolling is not idle and
        // the scroller reports state 3; without it, only during touch scrolling.
        return usesFastScroller() ? scrollState != OnScrollListener.SCROLL_STATE_IDLE
                && readFastScrollerState() == 3
                : scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }

    final boolean shouldShowOverlay() {
        return isOverlayAllowed()
                && (games.sortOrder == 2 || games.sortOrder == 3);
    }

    private static boolean usesFastScroller() {
        return !AppSession.getInstance().isFastScrollDisabled();
    }

    private boolean visibilityChanged() {
        return (shouldShowOverlay() ? View.VISIBLE : View.GONE) != overlay
                .getVisibility();
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Updates only when the scroller was found and the visibility shouldShowOverlay wants
        // differs from the overlay's current one.
        if (fastScroller != null && visibilityChanged()) {
            updateOverlay();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = view.getAdapter();
        if (adapter != null) {
            // Uses the row one below the first visible one as the game to describe.
            Game item = (Game) adapter.getItem(firstVisibleItem + 1);
            // A new game, or the same game when the overlay must flip between shown and hidden,
            // triggers an update; otherwise scrolling within one game costs nothing.
            if (item != null && isOverlayAllowed()
                    && (!item.equals(currentItem) || visibilityChanged())) {
                currentItem = item;
                updateOverlay();
            }
        }
    }

    /**
     * Details are filled in by a GameDetailsUpdater posted to the activity's handler, not inline.
     */
    public final void updateOverlay() {
        // Without a current game or outside sort orders 2 and 3, the overlay is hidden at once
        // instead of posting an update.
        if (currentItem != null && shouldShowOverlay()) {
            games.handler.post(new GameDetailsUpdater(this));
        } else {
            overlay.setVisibility(View.GONE);
        }
    }
}
