/*
 * Refreshes the fast-scroll overlay for the item under the scroller. It shows a rating bar when
 * the list uses sort order 3 and a month-and-year label when it uses sort order 2, then shows or
 * hides the whole overlay.
 */
package com.talmelio.android.arcade;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @internal
 */
final class GameDetailsUpdater implements Runnable {

	/** The owner of this runnable */
	private FastScrollOverlay holder;
	
	GameDetailsUpdater(FastScrollOverlay holder)
	{
		this.holder = holder;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// update the overlay for the current item
		if (holder.currentItem != null)
		{
			// These values match getSortName, where 3 is "Rating" and 2 is "Newest"; any other
			// order leaves both views as they were.
			if (holder.games.sortOrder == 3)
			{
				// update the rating bar
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.overlayText.setVisibility(View.GONE);
				holder.ratingBar.bindOverlay(holder.currentItem);
			}
			else if (holder.games.sortOrder == 2)
			{
				// change the date
				holder.ratingBar.setVisibility(View.GONE);
				holder.overlayText.setVisibility(View.VISIBLE);
				// The published date is read as milliseconds since the epoch and formatted as the
				// full month name and a four-digit year in the default locale.
				final String dateText = new SimpleDateFormat("MMMM yyyy").format(new Date(holder.currentItem.getPublishedDate().longValue()));
				holder.overlayText.setText(dateText);
			}
		}
			
		// show or hide the overlay
		holder.overlay.setVisibility(holder.shouldShowOverlay() ? View.VISIBLE : View.GONE);			
	}

}
