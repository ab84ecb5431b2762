/*
 * Rating screen that lists only games passing PlayedOrRatedFilter, ordered by local rating and
 * then by name, on the shared GameListActivity base. Tapping a game opens the base rating dialog
 * with a RateGamesCallback, and the done button finishes through FinishClickListener. Its sort and
 * category live in the private rate_games preferences, apart from the main list's, and rows hide
 * their description, icons and info panel while showing a medium rating.
 */
package com.talmelio.android.arcade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talmelio.android.arcade.library.FilterChain;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.LocalRatingComparator;
import com.talmelio.android.arcade.library.NameComparator;
import com.talmelio.android.arcade.library.PlayedOrRatedFilter;
import com.talmelio.android.util.ComparatorChain;
import com.talmelio.android.util.Logger;

import java.util.Comparator;

public class RateGames extends GameListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base setup has already finished the activity, the done button is not wired.
        if (isFinishing()) {
            Logger.warn("RateGames activity finished during onCreate, returning early");
            return;
        }

        View reviewButton = findViewById(R.id.done_rating_button);
        reviewButton.setClickable(true);
        reviewButton.setOnClickListener(new FinishClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ArcadeApplication)getApplication()).trackEvent("RateGames", "ShowScreen");
    }

    @Override
    protected final void loadPreferences() {
        super.loadPreferences();
        SharedPreferences settings = getSharedPreferences("rate_games", MODE_PRIVATE);
        
        // Overwrites the sort and category the base class just loaded with this screen's own
        // values, defaulting to sort 1 and All Games.
        sortOrder = settings.getInt("sort", 1);
        category = settings.getString("category", "All Games");
    }

    @Override
    protected final Comparator buildComparator() {
        ComparatorChain chain = new ComparatorChain();
        // Games tied on local rating fall through to the name comparison.
        chain.add(new LocalRatingComparator());
        // Then sort by name
        chain.add(new NameComparator(false));
        return chain;
    }

    @Override
    protected final FilterChain buildFilters() {
         // Replaces the base filters rather than extending them, so this is the only filter
         // applied.
         FilterChain filters = new FilterChain();
         filters.add(new PlayedOrRatedFilter());
         return filters;
    }

    @Override
    protected final SharedPreferences getSharedPrefs() {
        return getSharedPreferences("rate_games", Context.MODE_PRIVATE);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.rate_games;
    }

    @Override
    final void attachAdapter(GameListAdapter adapter) {
        // A plain adapter with no header wrapper, unlike the main list.
        getListView().setAdapter(adapter);
    }

    @Override
    protected final void onGameClicked(Game game) {
        showRateDialog(game, new RateGamesCallback(this));
    }

    @Override
    protected final void bindRow(View row, Game game) {
        super.bindRow(row, game);

        GameRowHolder holder = (GameRowHolder)row.getTag();
        holder.description.setVisibility(View.GONE);
        holder.onlineOnlyIcon.setVisibility(View.GONE);
        holder.newIcon.setVisibility(View.GONE);
        // The info hotspot is disabled so it doesn't respond on this screen.
        holder.infoHotspot.setClickable(false);
        holder.infoPanel.setVisibility(View.GONE);

        holder.rating.bindMedRating(game, false);
    }
}
