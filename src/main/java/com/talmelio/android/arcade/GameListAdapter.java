/*
 * Supplies rows for the game list. Each row view is inflated from the activity's row layout once
 * and tagged with a GameRowHolder of its child views. The activity's bindRow then fills it in,
 * both when the view is new and when it is recycled.
 */
package com.talmelio.android.arcade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talmelio.android.arcade.library.Game;

import java.util.List;

/**
 * An extension of the {@link ArrayAdapter} class which handles caching of
 * rows and elements within the rows.
 * 
 * @internal
 */
public final class GameListAdapter extends ArrayAdapter {

	/** A reference to the owner of this adapter */
	private GameListActivity activity;
	
	/**
	 * Constructs a new GameListAdapter
	 * @param activity The owner of this adapter
	 * @param context The parent context for this adapter
	 * @param objects The initial set of objects to be added to this adapter
	 */
	public GameListAdapter(GameListActivity activity, Context context, List objects) {
		super(context, R.layout.game_row, objects);
		this.activity = activity;
		// With automatic notification off, changes made through add, remove or clear do not
		// refresh the list, and the caller must call notifyDataSetChanged itself.
		setNotifyOnChange(false);
	}
	
    /**
     * Overrides the ArrayAdapter's implementation of getView in order to
     * present our custom rows.
     * @param position The position of the current row.  This is used to choose which object the row represents.
     * @param reuseView An already inflated, but off-screen view.  We'll just reset this instead of inflating a new view, which is more efficient.
     * @param parent The parent view that this row will be stuck into.  This is used to create a new view, when necessary.
     */
	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {

		// The layout given to the super constructor is not used for rows, because views are
		// inflated here from getRowLayout instead.
		Game game = (Game) getItem(position);
		GameRowHolder rowHolder = null;

		// no view to re-use,
		if (reuseView == null) {

			// create new view from default template
			reuseView = activity.getLayoutInflater().inflate(activity.getRowLayout(), parent, false);

			// get a row holder ready
			rowHolder = new GameRowHolder(activity, reuseView);

			// set the view holder as the tag for the view
			reuseView.setTag(rowHolder);

		}

		// ensure the view and the game exist before we do anything monkeying around
		if (reuseView != null && game != null) {
			
		    // configure the view for its particular recycling
		    activity.bindRow(reuseView, game);

		}

		// A recycled view comes back with its existing holder tag. When the game is null, the view
		// is returned without rebinding and keeps its previous contents.
		return reuseView;
	}
	
}
