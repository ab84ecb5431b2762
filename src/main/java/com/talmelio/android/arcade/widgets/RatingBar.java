/*
 * Shows a game's star rating in one of three presentations: large red or blue stars with
 * bindRating, small stars with the user's own rating with bindMedRating, or small stars with a
 * rounded display rating in white text with bindOverlay. All of them use bars and a label inflated
 * once from the rating_bar layout. Each bind method removes the bars it does not use from the
 * container and never adds them back. Once bindMedRating or bindOverlay has removed the red and
 * blue bars, or bindRating has removed the small bar, later calls in another mode cannot show
 * those bars.
 */
package com.talmelio.android.arcade.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talmelio.android.arcade.R;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.util.Strings;

/** View to display the star ratings for games */
public class RatingBar extends LinearLayout{

	private final ViewGroup container;
	private final android.widget.RatingBar redBar;
	private final android.widget.RatingBar blueBar;
	private final android.widget.RatingBar medBar;
	private final android.widget.TextView ratingLabel;

	/** Creates a RatingBar object from an XML definition.
	 * 
	 * @param context Activity creating this view.
	 * @param attributeSet XML attributes that defines this view.
	 */
	public RatingBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
        // With attachToRoot true, inflate returns this view itself, so container is this layout
        // and the bars are its descendants.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.rating_bar, this, true);
        redBar = (android.widget.RatingBar) container.findViewById(R.id.game_rating_red);
        blueBar = (android.widget.RatingBar) container.findViewById(R.id.game_rating_blue);
        medBar = (android.widget.RatingBar) container.findViewById(R.id.game_rating_med);
        ratingLabel = (android.widget.TextView) container.findViewById(R.id.game_rating_string);
	}

    /** Bind view to game display rating to large red/blue rating star view*/
	public final void bindRating(Game g, boolean showRatingLabel) 
	{
		// Both large bars are hidden first, and then only the one chosen below is shown.
		redBar.setVisibility(GONE);
		blueBar.setVisibility(GONE);
		container.removeView(medBar);
		
        boolean userHasRated = g.hasLocalRating();
        android.widget.RatingBar theStarView = userHasRated ? blueBar : redBar;
        // Stars are hidden only while the game is under judgement and the user has not rated it; a
        // game under judgement that the user has rated still shows blue stars.
        boolean show = !(g.isUnderJudgement() && !userHasRated);
        
        theStarView.setVisibility(show ? View.VISIBLE : View.GONE);
        theStarView.setRating((float) g.getDisplayRating());
        // The label appears only when the user has not rated and the caller asks for it; INVISIBLE
        // rather than GONE keeps its space in the layout.
        if(!userHasRated && showRatingLabel) {
            ratingLabel.setVisibility(View.VISIBLE);
            ratingLabel.setText("(" + g.getRatingLabel() + ")");
        } else {
            ratingLabel.setText("");
            ratingLabel.setVisibility(View.INVISIBLE);
        }
	}
	
    /** Bind view to game display rating to small star rating */
	public final void bindMedRating(Game g, boolean addLabel) 
	{
		container.removeView(redBar);
		container.removeView(blueBar);
		if(addLabel) {
			// A game under judgement shows its rating label text; otherwise the label shows the
			// formatted value of getRating.
			if (g.isUnderJudgement()) {
				ratingLabel.setText("(" + g.getRatingLabel() + ")");
			} else {
				String rating = Strings.format(R.string.game_info_rating_label, new Object[]{g.getRating()});
				ratingLabel.setText("(" + rating + ")");
			}
			ratingLabel.setPadding(0, 0, 0, 0);
		}

		medBar.setVisibility(View.VISIBLE);
		// The small bar shows only the user's own rating, and 0 when the user has not rated.
		if (g.hasLocalRating()) {
			medBar.setRating((float)g.getLocalRating());
		} else {
			medBar.setRating(0);
		}
		
	}
	
    /** Bind view to game's display rating to item container */
	public final void bindOverlay(Game g) 
	{
		container.removeView(redBar);
		container.removeView(blueBar);
		
		double ratingDouble = g.getDisplayRating();
		// For example, 3.6 becomes 14.4, rounds to 14, and 14 / 4.0 gives 3.5.
		ratingDouble = Math.round(4*ratingDouble)/4.0; // round off to nearest .25 (0,.25,.5,.75,1,...)
		float rating = (float)ratingDouble;
        // The user's own rating overrides the under-judgement state, so the stars show once the
        // user has rated.
        boolean underJudgement = g.isUnderJudgement() && !g.hasLocalRating();
        
		medBar.setVisibility(underJudgement ? View.GONE : View.VISIBLE);
		medBar.setRating(rating);

		// rating text
		String text;
		if(underJudgement) {
			text = Strings.get(R.string.list_overlay_under_judgement);
		} else {
			text = Strings.format(R.string.list_overlay_stars, new Object[]{rating});
		}
		ratingLabel.setVisibility(View.VISIBLE);
		ratingLabel.setText(text);
		ratingLabel.setTextColor(Color.WHITE);
		// setTextSize with a plain float is in scaled pixels.
		ratingLabel.setTextSize(16);
		ratingLabel.setPadding(0, 0, 0, 2);
	}
}
