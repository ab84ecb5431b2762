/*
 * Main game list screen built on GameListActivity. A header above the list stacks the category
 * box, the sort controls and a randomly chosen featured game. A footer holds Show More and
 * search-back buttons, and reloadGames rebuilds all of these and sets their visibility from
 * searchTerms, sortOrder, online and filterIndex. Under rating sort, createFilter moves through
 * filterSteps until a step keeps enough games. Under newest sort, getMaxItems caps the list.
 * Connection changes update online and reload, and onCreate may show a rate nag based on a launch
 * counter stored in preferences.
 */
package com.talmelio.android.arcade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelio.android.arcade.image.ImageRecycler;
import com.talmelio.android.arcade.library.FeaturedFilter;
import com.talmelio.android.arcade.library.FilterChain;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameFilter;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.library.LaunchableFilter;
import com.talmelio.android.arcade.library.RatingThresholdFilter;
import com.talmelio.android.arcade.library.SearchMatchComparator;
import com.talmelio.android.arcade.session.AppSession;
import com.talmelio.android.arcade.session.User;
import com.talmelio.android.arcade.widgets.ConnectionStatusView;
import com.talmelio.android.arcade.widgets.RowAdapterWrapper;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ManageGames extends GameListActivity {
    /** Handler to dispatch tasks to the UI thread */
    protected final Handler handler = new Handler();

    protected ViewGroup featuredContainer;
    protected View progressView = null;
    protected View showMoreButton;
    private View backButton;
    private View categoryBox;
    private View headerView;
    private ViewGroup sortContainer;
    private ConnectionStatusView connectionStatus;
    private TextView searchResultsText;
    
    private LinearLayout headerLayout;
    
    private Game featuredGame;
    private FastScrollOverlay fastScrollOverlay;
  
	/**
	 * Tried in order by createFilter only while sorting by rating (sortOrder 3). filterIndex picks
	 * the current step, and an index past the end means no step filter.
	 */
	private static final GameFilter[] filterSteps = {
    	new RatingThresholdFilter(false),
    	new RatingThresholdFilter(true),
    };
    /**
     * Item caps for newest sort (sortOrder 2), indexed by filterIndex. At index 0 the list is
     * capped at 80, and at any later index getMaxItems falls back to the base limit.
     */
    private static final int[] maxItemLimits = {80};
    /**
     * Shared position in filterSteps and maxItemLimits. createFilter advances it, and reloadGames
     * with restart resets it to 0.
     */
    int filterIndex;

    // Hands the icon drawables of the given rows back to their recyclers
    static void recycleIcons(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            GameRowHolder holder = (GameRowHolder)layout.getChildAt(i).getTag();
            if (holder != null && holder.icon != null && holder.icon.getDrawable() != null) {
                ImageRecycler recycler = (ImageRecycler)holder.icon.getTag(R.id.tag_recycler);
                if (recycler != null) {
                    recycler.recycle(holder.icon.getDrawable());
                    // Clearing the tag keeps a later pass over the same row from handing its
                    // drawable back a second time.
                    holder.icon.setTag(R.id.tag_recycler, null);
                }
            }
        }
    }

    @Override
    protected final GameFilter createFilter(List<Game> games) {
        // Starts from the base filters and appends at most one step filter.
        FilterChain filters = super.buildFilters();
        GameFilter currentFilter = currentFilter();
        // Advances through filterSteps until a step matches at least 20 games. Example under
        // rating sort: step 0 matches 12, so filterIndex becomes 1; step 1 matches 25 and is kept.
        // Had step 1 matched 5, filterIndex would reach 2, currentFilter would return null and no
        // step filter would be added. Under any other sort the loop never runs.
        while (currentFilter != null) {
            int matches = 0;
            if (currentFilter != null) {
	            // Counts run over the whole list passed in, not only over games that pass the base
	            // filters.
	            for (Game game : games) {
	                if (currentFilter.matches(game)) {
	                    matches += 1;
	                }
	            }
            }
            if (matches >= 20) {
                break;
            }
            filterIndex += 1;
            currentFilter = currentFilter();
        }

        if (currentFilter != null) {
            filters.add(currentFilter);
        }

        return filters;
    }

    @Override
    protected void onCreate(Bundle bundle) {
    	// Created before super.onCreate so that attachAdapter and changeCategory, which
    	// dereference it, find it set if the base setup calls them.
    	headerLayout = new LinearLayout(this);
    	headerLayout.setOrientation(LinearLayout.VERTICAL);
    	
        ArcadeApplication application = (ArcadeApplication)getApplication();
        application.trackEvent("ManageGames", "ShowScreen");

        super.onCreate(bundle);

        // If the base setup has already finished the activity, none of the views below are wired.
        if (isFinishing()) {
            Logger.warn("ManageGames activity finished during onCreate, returning early");
            return;
        }

        Logger.logNativeMemory("ManageGames.onCreate");

        progressView = findViewById(R.id.progress);

        final View searchButton = findViewById(R.id.search_button);
        searchButton.setVisibility(View.VISIBLE);
        
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        

        // Track connection status
        connectionStatus = (ConnectionStatusView)findViewById(R.id.connection_status);
        // Shows the current online flag at once. Later changes arrive through
        // ManageGamesConnectionListener.
        connectionStatus.setConnectionStatus(online);
        connectionStatus.setConnectionListener(new ManageGamesConnectionListener(this));

        // Toast current manifest version
        String versionText = Strings.format(this, R.string.manifest_version, application.getManifestVersion());
        final Toast versionToast = Toast.makeText(getApplicationContext(), versionText, Toast.LENGTH_SHORT);
        versionToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        versionToast.show();

        // Decide whether to display a rate nag
        boolean displayNag = !ArcadeApplication.getPreferences().getBoolean("ratenag_optout", false);
        displayNag = displayNag && gameManager.hasPlayedUnratedGames();
        if (displayNag) {
            // Counts this launch. With a threshold of 5 and a stored 3, launches is 4, there is no
            // nag, and 4 is saved. The next launch reaches 5, shows the nag and saves 0 so
            // counting starts over. Opting out or having no unrated played games skips the counter
            // entirely.
            int launches = ArcadeApplication.getPreferences().getInt("ratenag_last", 0) + 1;
            Logger.debug("launches since nag: " + launches);
            displayNag = launches >= AppSession.getInstance().getRateNagThreshold();
            ArcadeApplication.getPreferences().edit().putInt("ratenag_last", displayNag ? 0 : launches).commit();
        }
        if (displayNag) {
            // Dialog 5 is the rate nag built in onCreateDialog.
            showDialog(5);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This prevents the overlay from being stuck in "pressed"/visible state
        if ((event.getAction() == MotionEvent.ACTION_CANCEL ||
             event.getAction() == MotionEvent.ACTION_UP ||
             event.getAction() == MotionEvent.ACTION_OUTSIDE) &&
             (fastScrollOverlay != null && fastScrollOverlay.isOverlayAllowed())) {
            fastScrollOverlay.hideOverlay();
            fastScrollOverlay.updateOverlay();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.games;
    }

    @Override
    protected final void attachAdapter(GameListAdapter listAdapter) {
    	
    	
        // Wraps the base adapter in a RowAdapterWrapper and empties that wrapper's header
        // container before putting headerLayout into it.
        ListView listView = getListView();
        RowAdapterWrapper headerAdapter = new RowAdapterWrapper(listAdapter, getApplicationContext());
        listView.setAdapter(headerAdapter);
        listView.setRecyclerListener(new ScrapHeapListener(this));
        

        headerView = getLayoutInflater().inflate(R.layout.category_and_filters, null);
        headerAdapter.getHeaderView().removeAllViews();
        headerAdapter.getHeaderView().addView(headerLayout);
        
        
        categoryBox = headerView.findViewById(R.id.game_category_box);
        searchResultsText = (TextView)headerView.findViewById(R.id.search_results_text);
        
        // The header runs top to bottom: category box and search text, sort controls, featured
        // game. sortContainer and featuredContainer are created by reloadGames, so it must have
        // run before this, since addView rejects a null child.
        headerLayout.addView(headerView);
        headerLayout.addView(sortContainer);
        headerLayout.addView(featuredContainer);
        

        categoryBox.setOnClickListener( new CategoryBoxClickListener(this));
    }

    @Override
    protected final void bindListView() {
        super.bindListView();

        // Built after the base class has bound the list, since it takes the list view.
        fastScrollOverlay = new FastScrollOverlay(this, getListView());

        // Add the Show More footer button
        View footerView = getLayoutInflater().inflate(R.layout.game_list_footer, null);
        // Visibility of both footer buttons is set on every reloadGames.
        showMoreButton = footerView.findViewById(R.id.show_more_button);
        backButton = footerView.findViewById(R.id.back_button);

        getListView().addFooterView(footerView);

        // Handler for clicking the Show More button
        showMoreButton.setOnClickListener(new ShowMoreClickListener(this));

        // Handler for the search reset button
        backButton.setOnClickListener(new SearchResetClickListener(this));
    }

    @Override
    protected final void changeCategory(String category, boolean reload) {
        super.changeCategory(category, reload);
        
        // Looked up inside headerLayout. It is null until attachAdapter has added the header, and
        // in that case only the base change happens.
        TextView categoryText = (TextView)headerLayout.findViewById(R.id.category_name);
        if (categoryText != null) {
            categoryText.setText(GameLibrary.localizeTag(category));
        }
        
        // Analytics are sent only when the change reloads the list.
        if (reload) {
            ((ArcadeApplication)getApplication()).trackEvent("ManageGames", "DisplayGameList", getCategorySortLabel(), getAnalyticsParams());
        }
    }

    @Override
    protected final int getRowLayout() {
        return R.layout.game_pod;
    }

    @Override
    protected final SharedPreferences getSharedPrefs() {
        return getSharedPreferences("manage_games", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionStatus.refresh();

        if (fastScrollOverlay != null) {
            fastScrollOverlay.refresh();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // A fresh search dialog is built on each search key press.
            DialogUtils.showDialog(this, createSearchDialog());
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && Strings.isNotEmpty(searchTerms)) {
            changeSearch(null, true);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.sign_in_button:
                startActivity(new Intent(this, LoginActivity.class));
                handled = true;
                break;
            case R.id.storage_options_button:
                // Dialog 2 is not built here; onCreateDialog passes it to the base class.
                showDialog(2);
                handled = true;
                break;
            case R.id.profile_options_button:
                openMyProfile();
                handled = true;
                break;
            case R.id.filters_button:
                showFilterDialog();
                handled = true;
                break;
            case R.id.rate_games_button:
                startActivity(new Intent(this, RateGames.class));
                handled = true;
                break;
            case R.id.sign_out_button:
                sessionManager.logout();
                ((ArcadeApplication)getApplication()).trackEvent("Account", "SignOut");
                Toast.makeText(ManageGames.this, R.string.sign_out_successful, Toast.LENGTH_SHORT).show();
                // Reloads right away so the list is rebuilt after the session ends.
                reload();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_games_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show. Guests see only the not_authenticated group,
        // and signed-in users only the authenticated group.
        User user = sessionManager.getCurrentUser();
        boolean signedIn = !user.isGuest();

        menu.setGroupVisible(R.id.authenticated, signedIn);
        menu.setGroupVisible(R.id.not_authenticated, !signedIn);

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            // The rate nag: a message plus an opt-out checkbox. Both buttons receive the checkbox
            // and application so each can read the box's state when clicked.
            case 5: {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.optout_alert_dialog, null);

                TextView text = (TextView)layout.findViewById(R.id.message);
                text.setText(R.string.rate_dialog_message);

                final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.optout);

                final ArcadeApplication application = (ArcadeApplication)getApplication();

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.rate_games_label)
                        .setIcon(R.drawable.btn_rating_star_on_normal)
                        .setView(layout)
                        .setPositiveButton(R.string.rate_dialog_rate, new RateNagClickListener(this, checkBox, application))
                        .setNegativeButton(R.string.rate_dialog_no_thanks, new RateNagDismissListener(this, checkBox, application))
                        .create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    @Override
    protected final void reloadGames(boolean restart) {
        // Reset the filter steps to the beginning
        if (restart) {
            // A restart sends createFilter back to the first filter step and getMaxItems back to
            // the first item limit.
            filterIndex = 0;
        }

        // Feature a random game at the top if not searching
        if (featuredContainer == null) {
            // Created once and reused across reloads, since attachAdapter places it in the header.
            featuredContainer = new LinearLayout(this);
        }

        // The tag holds the featured row once it is inflated. The row is hidden first so it stays
        // hidden when searching or when no featured game is found.
        if (featuredContainer.getTag() != null) {
        	View row = (View)featuredContainer.getTag();
            row.setVisibility(View.GONE);
        }

        if (Strings.isEmpty(searchTerms)) {
            FilterChain filters = buildFilters();
            filters.add(new FeaturedFilter());

            // Offline, only games that pass LaunchableFilter are candidates.
            if (!online) {
                filters.add(new LaunchableFilter());
            }

            List<Game> featuredGames = gameManager.filterGames(filters);
            // Dropping the last featured game when others exist makes each reload pick a different
            // one. Example: with candidates A, B and C, and A shown last, B or C is chosen. A
            // single candidate may repeat.
            if (featuredGame != null && featuredGames.size() > 1) {
                // Choose a different game if possible
                featuredGames.remove(featuredGame);
            }

            if (featuredGames.size() > 0) {
                Collections.shuffle(featuredGames);
                featuredGame = featuredGames.get(0);

                View row;
                // Inflated only on the first pick; later reloads rebind the same row.
                if (featuredContainer.getTag() == null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    inflater.inflate(R.layout.featured_game, featuredContainer);
                    row = featuredContainer.findViewById(R.id.featured_game);
                    featuredContainer.setTag(row);
                    featuredContainer.setTag(R.id.tag_featured_row, true);
                } else {
                    row = (View)featuredContainer.getTag();
                }
                row.setVisibility(View.VISIBLE);
                // This row contains featured_game_icon, so bindRow sets the featured image and
                // online-only icon only here.
                bindRow(row, featuredGame);
            }
        }

        // Sort controls
        if (sortContainer == null) {
            // Emptied on every reload and re-inflated only when not searching, so a search leaves
            // the sort area blank.
            sortContainer = new LinearLayout(this);
        } else {
            sortContainer.removeAllViews();
        }
        if (Strings.isEmpty(searchTerms)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(R.layout.sort_controls, sortContainer);

            RadioGroup sortMenu = (RadioGroup)sortContainer.findViewById(R.id.sort_menu);
            // The button is checked before the listener is attached, so this programmatic check
            // does not reach SortMenuListener. Any sort other than 2 or 3 is switched to 2 and
            // saved through changeSort.
            switch (sortOrder) {
                case 2:
                    sortMenu.check(R.id.sort_newest);
                    break;
                case 3:
                    sortMenu.check(R.id.sort_rating);
                    break;
                default:
                    sortMenu.check(R.id.sort_newest);
                    changeSort(2, true);
            }
            sortMenu.setOnCheckedChangeListener(new SortMenuListener(this));

            ImageView filterButton = (ImageView)sortContainer.findViewById(R.id.filter_button);
            // The filter icon shows as on whenever any bit of filterFlags is set.
            filterButton.setBackgroundResource(filterFlags != 0 ? R.drawable.filter_icon_on : R.drawable.filter_icon_off);
            filterButton.setOnClickListener(new ManageGamesClickListener(this));
        }

        if (connectionStatus != null) {
            connectionStatus.refreshStatus(1);
        }

        super.reloadGames(restart);

        if (restart) {
            // A restart scrolls the list back to the top.
            getListView().setSelection(0);
        }

        // Enable or show the Show More button if required
        boolean showMore = filtered && !isSearching() && (currentFilter() != null || getMaxItems() != -1);
        showMoreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);

        // Search mode swaps the category box for the results text and the back button.
        categoryBox.setVisibility(!isSearching() ? View.VISIBLE : View.GONE);
        searchResultsText.setVisibility(isSearching() ? View.VISIBLE : View.GONE);
        backButton.setVisibility(isSearching() ? View.VISIBLE : View.GONE);

        // The text is picked by the adapter count and is set even while it is hidden.
        if (adapter.getCount() <= 0) {
            searchResultsText.setText(Strings.format(R.string.search_no_results_text, searchTerms));
        } else {
            searchResultsText.setText(Strings.format(R.string.search_results_text, searchTerms));
        }

        // Redraw the fast scroll overlay
        if (fastScrollOverlay != null) {
            fastScrollOverlay.refresh();
        }
    }

    protected final Dialog createCategoryDialog() {
        Collection<String> areaList = gameManager.getTags();
        if (!gameManager.hasFavoriteGames()) {
            // The favorites category is offered only when favorite games exist.
            areaList.remove("My Favorites");
        }
        // areas keeps the raw tags and areaNames the localized labels at the same index, so
        // CategoryChooserListener can map a picked position back to its tag.
        String[] areas = areaList.toArray(new String[areaList.size()]);
        String[] areaNames = new String[areas.length];
        for (int i = 0; i < areaNames.length; i++) {
            areaNames[i] = GameLibrary.localizeTag(areas[i]);
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.category_title)
                .setItems(areaNames, new CategoryChooserListener(this, areas)).
                create();
    }

    @Override
    protected final boolean changeSort(int sort, boolean save) {
        // Animations run only when the base reports a real change, but analytics are sent whenever
        // save is set.
        boolean changed = super.changeSort(sort, save);

        if (changed) {
            // Fade out the game list on sort change 
            featuredContainer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gamelist_state_change));
            showMoreButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gamelist_state_change));
            // A footer was added in bindListView, so the list's adapter is a HeaderViewListAdapter
            // wrapping the RowAdapterWrapper set in attachAdapter.
            RowAdapterWrapper adapter = (RowAdapterWrapper)((HeaderViewListAdapter)getListView().getAdapter()).getWrappedAdapter();
            adapter.setRowAnimation(R.anim.gamelist_state_change);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.medium_delay);
            
            animation.setAnimationListener(new OverlayAnimationListener(this, sortContainer.getBottom()));
            getListView().startAnimation(animation);
        }

        if (save) {
            ((ArcadeApplication)getApplication()).trackEvent("ManageGames", "DisplayGameList", getCategorySortLabel(), getAnalyticsParams());
        }

        return changed;
    }

    protected final Dialog createSearchDialog() {
        // A single-line field with a Done action. SearchDialogListener gets the field to read its
        // text, and the null cancel listener just dismisses the dialog.
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return new AlertDialog.Builder(this)
                .setTitle(R.string.search_title)
                .setView(input)
                .setPositiveButton(R.string.search_button, new SearchDialogListener(this, input))
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }

    @Override
    protected final void bindRow(View row, Game game) {
        super.bindRow(row, game);

        GameRowHolder holder = (GameRowHolder)row.getTag();
        if (holder.rating != null) {
            holder.rating.bindRating(game, game.isUnderJudgement() || !game.hasBadges());
        }

        ImageView imageView = (ImageView)row.findViewById(R.id.featured_game_icon);
        if (imageView != null) {
            imageLoader.display(game.getFeaturedImage(), imageView);

            if (holder.onlineOnlyIcon != null) {
                holder.onlineOnlyIcon.setVisibility(game.isStreamed() ? View.VISIBLE : View.GONE);
            }
        }

        // Setting a background resource can replace the view's padding with the drawable's, so the
        // left padding is saved first and reapplied to all four sides.
        int padding = holder.background.getPaddingLeft();
        // Streamed games get the disabled pod background while offline.
        if (!online && game.isStreamed()) {
            holder.background.setBackgroundResource(R.drawable.game_pod_disabled);
        } else {
            holder.background.setBackgroundResource(R.drawable.game_pod);
        }
        holder.background.setPadding(padding, padding, padding, padding);

    }

    @Override
    protected final Comparator buildComparator() {
        // While searching, results are ordered by SearchMatchComparator, built from the offline
        // flag and the terms. Otherwise the base order applies.
        return Strings.isNotEmpty(searchTerms) ? new SearchMatchComparator(!online, searchTerms) : super.buildComparator();
    }

    private boolean isSearching() {
        return Strings.isNotEmpty(searchTerms);
    }

    private GameFilter currentFilter() {
        // Non-null only under rating sort while filterIndex is within filterSteps. Example:
        // sortOrder 3 with filterIndex 1 gives the second step, and filterIndex 2 gives null.
        return sortOrder == 3 && filterIndex < filterSteps.length ? filterSteps[filterIndex] : null;
    }

    @Override
    protected final int getMaxItems() {
        // Example: sortOrder 2 with filterIndex 0 gives 80. With filterIndex 1, or any other sort,
        // the base value is returned.
        return sortOrder == 2 && filterIndex < maxItemLimits.length ? maxItemLimits[filterIndex] : super.getMaxItems();
    }
    
    protected final String getCategorySortLabel() {
        // Example: a category of "All Games" yields "All Games / " followed by the sort name.
        StringBuilder builder = new StringBuilder(32);
        builder.append(category);
        builder.append(" / ");
        builder.append(ArcadeUtils.getSortName(sortOrder));
        return builder.toString();
    }

    protected final Map getAnalyticsParams() {
        Map params = new ParamsBuilder()
                .addParam("Category", category)
                .addParam("Sort", ArcadeUtils.getSortName(sortOrder))
                .getParams();
        // Filter settings derived from filterFlags are merged into the category and sort params.
        params.putAll(ArcadeUtils.getFilterSettings(filterFlags));
        return params;
    }

    @Override
    protected final void onGameClicked(Game game) {
        openGameInfo(game.getId(), false);
    }

    @Override
    protected final void onGameLongClicked(Game game) {
        // Action ids are resource strings resolved to labels at the same index.
        int[] actionIds = game.getActionIds();
        String[] actions = new String[actionIds.length];
        for (int i = 0; i < actionIds.length; i++) {
            actions[i] = getString(actionIds[i]);
        }

        // No dialog appears when the game has no actions or the activity is finishing. The
        // listener gets the ids so a picked position maps back to its action.
        if (actionIds.length > 0 && !isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(game.getTitle())
                        .setItems(actions, new GameActionChoiceListener(this, game, actionIds))
                        .create();
            DialogUtils.showDialog(this, dialog);
        }
    }
}
