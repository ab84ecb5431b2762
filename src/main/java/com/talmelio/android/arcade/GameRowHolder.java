/*
 * Keeps references to the child views of one game-list row. They are looked up once when the row
 * is inflated, so binding a recycled row does not search the view tree again.
 */
package com.talmelio.android.arcade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelio.android.arcade.widgets.RatingBar;

/**
 * A collection of views needed to display a single row in the list view.
 * This is done to reduce re-inflation of game list rows.
 * 
 * @internal
 */
public final class GameRowHolder {

    /** The parent activity */
	private GameListActivity activity;
	
	/** The game's icon */
	public final ImageView icon;

    /** The game's short description */
	public final TextView description;

	/** The game's title */
	public final TextView title;

	/** The game's 'online only' icon */
	public final View onlineOnlyIcon;

	/** The game's 'has badges' icon */
	public final View badgesIcon;

	/** The game's 'new release' icon */
	public final View newIcon;

	/**
	 * The game's rating, cast to the app's own RatingBar widget rather than the Android one.
	 */
	public final RatingBar rating;

	/** The clickable hotspot for the info icon */
	public final View infoHotspot;
	
	/** The info icon and hotspot container */
	public final View infoPanel;
	
	/** The game's row background */
	public final View background;
	
	/**
	 * Constructs a new GameRowHolder for the given activity
	 * @param activity The parent activity
	 * @param view The view template
	 */
	public GameRowHolder(GameListActivity activity, View view)
	{
		this.activity = activity;
		// Each lookup returns null when the row layout lacks that id, which leaves the final field
		// null for the row's lifetime. A view of another type at one of the cast ids fails here
		// with ClassCastException.
		icon = (ImageView)view.findViewById(R.id.game_icon);
		description = (TextView)view.findViewById(R.id.game_description);
		title = (TextView)view.findViewById(R.id.game_title);
		onlineOnlyIcon = view.findViewById(R.id.game_online_only_icon);
		badgesIcon = view.findViewById(R.id.game_has_badges_icon);
		newIcon = view.findViewById(R.id.game_new_icon);
		rating = (RatingBar)view.findViewById(R.id.game_rating);
		infoPanel = view.findViewById(R.id.game_info);
		infoHotspot = view.findViewById(R.id.game_info_hotspot);
		background = view.findViewById(R.id.background);
	}
}
