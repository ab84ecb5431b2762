package com.talmelio.android.arcade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.admob.android.ads.AdView;
import com.talmelio.android.arcade.image.RemoteImageLoader;
import com.talmelio.android.arcade.library.BadgeFilter;
import com.talmelio.android.arcade.library.CategoryFilter;
import com.talmelio.android.arcade.library.FilterChain;
import com.talmelio.android.arcade.library.Game;
import com.talmelio.android.arcade.library.GameFilter;
import com.talmelio.android.arcade.library.GameLibrary;
import com.talmelio.android.arcade.library.GameOrderComparator;
import com.talmelio.android.arcade.library.GameplaysComparator;
import com.talmelio.android.arcade.library.LaunchableFilter;
import com.talmelio.android.arcade.library.NameComparator;
import com.talmelio.android.arcade.library.RatingComparator;
import com.talmelio.android.arcade.library.RatingThresholdFilter;
import com.talmelio.android.arcade.library.ReleaseDateComparator;
import com.talmelio.android.arcade.library.RequiresDownloadFilter;
import com.talmelio.android.arcade.library.SearchFilter;
import com.talmelio.android.arcade.library.UnplayedFilter;
import com.talmelio.android.arcade.library.UnratedFilter;
import com.talmelio.android.arcade.session.SessionManager;
import com.talmelio.android.arcade.widgets.Callback;
import com.talmelio.android.arcade.widgets.CommentDialog;
import com.talmelio.android.arcade.widgets.RateDialog;
import com.talmelio.android.arcade.widgets.StorageDialog;
import com.talmelio.android.util.AdRefresher;
import com.talmelio.android.util.DialogUtils;
import com.talmelio.android.util.FlagMap;
import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Strings;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Shared implementation for all activities containing a game list
 */
public abstract class GameListActivity extends Activity {

    /**
     * Each key is one bit of filterFlags and matches a bit tested in buildFilters. Bit 32 works
     * the other way there: its filter is added when the bit is clear.
     */
    protected static final FlagMap filterLabels = new FlagMap();
    static {
        filterLabels.put(1,          R.string.filter_installed);
        filterLabels.put(2,          R.string.filter_downloadable);
        filterLabels.put(4,          R.string.filter_unplayed);
        filterLabels.put(8,          R.string.filter_unrated);
        filterLabels.put(16,         R.string.filter_has_badges);
        filterLabels.put(32,         R.string.filter_include_poorly_rated);
    }

    protected RemoteImageLoader imageLoader;
    protected GameLibrary gameManager;
    protected SessionManager sessionManager;
    /** Network state cached at creation */
    protected boolean online;
    /** Current game list user filter text, or null for none. Takes priority over {@link #category} */
    protected String searchTerms;
    /** Current game list category */
    protected String category;
    /** Current game list sort mode */
    protected int sortOrder;
    /** Current game list user filter flags */
    protected int filterFlags;
    protected boolean filtered;
    protected GameListAdapter adapter;

    private ListView listView;
    /** Visible rating dialog, if any */
    private RateDialog popup;
    private Bundle dialogArgs;
    private AdRefresher adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below runs only when the application reports it is initialized. Otherwise the
        // fields keep their defaults.
        if(ArcadeApplication.checkInitialized(this)) {
            Logger.debug("GameListActivity onCreate");
            ArcadeApplication app = (ArcadeApplication)getApplication();
            imageLoader = app.getImageLoader();
            gameManager = app.getLocalGameManager();
            sessionManager = app.getSessionManager();
            online = app.isNetworkConnected();

            // The layout must be set before bindListView, because findViewById only finds views in
            // the current content view.
            setContentView(getLayoutId());
            bindListView();

            // Load settings
            loadPreferences();

            // Setup filtering
            changeSearch(searchTerms, false);

            // Setup sorting
            changeSort(sortOrder, false);

            // Only this last call passes true. The search and sort calls above just store their
            // values, so the list is loaded once, with all three settings in place.
            changeCategory(category, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArcadeApplication.startSession(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        ArcadeApplication.stopSession(this);
    }

    /**
     * Restores saved category and sort order; filters and search terms start cleared
     */
    protected void loadPreferences() {
        SharedPreferences settings = getSharedPrefs();
        // The defaults are the "Staff Favorites" category and sort 3, which buildComparator maps
        // to RatingComparator.
        category = settings.getString("category", "Staff Favorites");
        sortOrder = settings.getInt("sort", 3);
        // Filter flags and search terms are not restored here, so every creation starts unfiltered
        // and with no search.
        filterFlags = 0;
        searchTerms = null;
    }

    /**
     * Save UI settings for next time
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Store UI settings
        SharedPreferences.Editor editor = getSharedPrefs().edit();
        editor.putInt("sort", sortOrder);
        editor.putInt("filter", filterFlags);
        editor.putString("category", category);
        // commit() writes synchronously before returning, so the values are stored before the
        // activity may be killed.
        editor.commit();

        // Save stats
        ((ArcadeApplication)getApplication()).dispatchAnalytics();

        // adBanner is created in onResume, so every resume makes a new refresher and this stops
        // the latest one.
        adBanner.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload favorites and friend-sorted lists on return
        if("My Favorites".equals(category) || sortOrder == 4 || sortOrder == 3) {
            // Only the favorites category and sorts 3 and 4 are reloaded, because the comment
            // above ties those lists to data that can change while away.
            reloadGames(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This rebinds the visible rows so they show the games' current state after returning.
        adapter.notifyDataSetChanged();
        imageLoader.resume();
        adBanner = new AdRefresher((AdView)findViewById(R.id.admob_ad));
    }

    @Override
    protected void onDestroy() {
        // The rating dialog is dismissed here so it does not outlive the activity's window.
        DialogUtils.dismissDialog(popup);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    @Override
    protected Dialog onCreateDialog(int which, Bundle arguments) {
        // These ids match the showDialog calls: 7 is the comment dialog, opened with arguments
        // from CommentDialog.createArguments.
        switch(which) {
        case 2:
            return new StorageDialog(this, null);
        case 7:
            return new CommentDialog(arguments, this, null);
        default:
            return super.onCreateDialog(which);
        }
    }

    @Override
    protected void onPrepareDialog(int which, Dialog dlg, Bundle arguments) {
        switch(which) {
        // Managed dialogs are created once per id and reused, so the storage dialog is refreshed
        // on every showing.
        case 2:
            ((StorageDialog)dlg).refresh();
            break;
        // The reused comment dialog is reset with the new arguments, because it may last have been
        // shown for another game.
        case 7:
            ((CommentDialog)dlg).reset(arguments);
            // falls through to the default preparation
        default:
            super.onPrepareDialog(which, dlg);
            break;
        }
    }

    protected void bindListView() {
        listView = (ListView)findViewById(R.id.list);
        // Overlay scroll bars outside the padding
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * Binds metadata description to game row UI view
     */
    protected void bindRow(View view, Game game) {
        // The holder is cached in the view's tag, so recycled rows look up their child views only
        // once.
        GameRowHolder holder = (GameRowHolder)view.getTag();
        if(holder == null) {
            holder = new GameRowHolder(this, view);
            view.setTag(holder);
        }
        holder.title.setText(game.getTitle());
        // Each holder view may be null, because row layouts can differ (see getRowLayout) and some
        // lack these views.
        if(holder.description != null) {
            holder.description.setText(game.getDescription());
        }
        if(holder.onlineOnlyIcon != null) {
            // A streamed game shows the online-only icon unless it both has badges and is under
            // judgement.
            holder.onlineOnlyIcon.setVisibility(game.isStreamed() && (!game.hasBadges() || !game.isUnderJudgement()) ? View.VISIBLE : View.GONE);
        }
        if(holder.badgesIcon != null) {
            holder.badgesIcon.setVisibility(game.hasBadges() ? View.VISIBLE : View.GONE);
        }
        if(holder.newIcon != null) {
            // INVISIBLE keeps the icon's space, so rows line up whether or not the game is new.
            holder.newIcon.setVisibility(game.isNew() ? View.VISIBLE : View.INVISIBLE);
        }
        if(holder.icon != null) {
            // Load the game image into the icon
            imageLoader.display(game.getIconImage(), holder.icon);
        }
        // Enable row click
        view.setOnClickListener(new GameRowClickListener(this, game));
        // Listeners are replaced on every bind because a recycled view may last have shown a
        // different game.
        view.setOnLongClickListener(new GameLongClickListener(this, game));
        // Enable info hotspot click
        if(holder.infoHotspot != null) {
            holder.infoHotspot.setOnClickListener(new GameClickListener(this, game));
        }
    }

    /**
     * Attaches a newly created adapter to the list
     * @param adapter the game list adapter
     */
    abstract void attachAdapter(GameListAdapter adapter);

    /**
     * Constructs a new chain of all search filters matching current state
     * @return a new filter chain
     */
    protected FilterChain buildFilters() {
        // A non-empty search replaces every flag and category filter with a single SearchFilter.
        FilterChain ret = new FilterChain();
        // Encode proper search term filter if set
        if(Strings.isEmpty(searchTerms)) {
            // Filter installed if requested
            if((filterFlags & 1) != 0) {
                ret.add(new LaunchableFilter());
            }
            // Filter downloadable if requested
            if((filterFlags & 2) != 0) {
                ret.add(new RequiresDownloadFilter());
            }
            // Filter played if requested
            if((filterFlags & 4) != 0) {
                ret.add(new UnplayedFilter());
            }
            // Filter rated if requested
            if((filterFlags & 8) != 0) {
                ret.add(new UnratedFilter());
            }
            // Filter poorly rated if not requested
            if((filterFlags & 0x20) == 0) {
                // Poorly rated games are excluded by default; setting bit 32 lets them through.
                ret.add(new RatingThresholdFilter(true));
            }
            // Filter badged games if requested
            if((filterFlags & 0x10) != 0) {
                ret.add(new BadgeFilter());
            }
            // Filter by category unless showing all games
            if(!category.equals("All Games")) {
                // "All Games" is the one category that adds no category filter.
                ret.add(new CategoryFilter(category));
            }
        } else {
            ret.add(new SearchFilter(searchTerms));
        }
        return ret;
    }

    protected Comparator buildComparator() {
        // Modes 1 to 4 pick a specific order, and any other value, including 0, uses
        // GameOrderComparator. Each comparator receives whether the app was offline at creation.
        switch(sortOrder) {
        case 1:
            return new NameComparator(!online);
        case 2:
            return new ReleaseDateComparator(!online);
        case 3:
            return new RatingComparator(!online);
        case 4:
            return new GameplaysComparator(!online);
        default:
            return new GameOrderComparator(!online);
        }
    }

    /**
     * A maximum number of items to show (bounds number shown)
     * @return a max number or -1 if no maximum is to be applied
     */
    protected int getMaxItems() {
        // -1 means no limit; reloadGames truncates only for other values.
        return -1;
    }

    /**
     * An additional filter to apply after the user's filters
     * @param acceptedGames games passing the user's filters
     * @return a new filter, or null for none
     */
    protected GameFilter createFilter(List<Game> acceptedGames) {
        return null;
    }

    protected void reloadGames(boolean filtersModified) {
        // Resolve game list
        List games = gameManager.filterGames(buildFilters());

        // The hook sees the full list passing the user's filters, before anything is removed from
        // it.
        GameFilter appended = createFilter(games);
        boolean hasFiltered = false;
        if(appended != null) {
            // Drop games rejected by the additional filter
            for(Iterator iter = games.iterator(); iter.hasNext(); ) {
                Game game = (Game)iter.next();
                if(!appended.matches(game)) {
                    iter.remove();
                    hasFiltered = true;
                }
            }
        }
        // This records whether the extra filter dropped any game. The truncation below can only
        // set it to true, never back to false.
        filtered = hasFiltered;

        // Sort
        Collections.sort(games, buildComparator());

        // Truncate if necessary
        hasFiltered = filtered;
        int listMax = getMaxItems();
        // Truncation runs after sorting, so the first listMax games in sort order are kept. For
        // example, with listMax 10 and 25 games, games 11 to 25 are removed and filtered becomes
        // true.
        if(listMax != -1 && games.size() > listMax) {
            int count = 0;
            for(Iterator iterator = games.iterator(); iterator.hasNext(); ) {
                iterator.next();
                count += 1;
                if(count > listMax) {
                    iterator.remove();
                    hasFiltered = true;
                }
            }
        }
        filtered = hasFiltered;

        // The first load creates the adapter and hands it to the subclass. Later loads refill that
        // same adapter, so the list view keeps it.
        if(adapter == null) {
            adapter = new GameListAdapter(this, this, games);
            attachAdapter(adapter);
        } else {
            // Suppress notifications while refilling
            adapter.setNotifyOnChange(false);
            adapter.clear();
            for(Iterator iter = games.iterator(); iter.hasNext(); ) {
                adapter.add(iter.next());
            }
            // Notify once after refilling
            adapter.notifyDataSetChanged();
        }

        // adBanner is still null during the first load from onCreate, because it is only created
        // in onResume.
        if(adBanner != null) {
            adBanner.requestFreshAd();
        }
    }

    protected final void reload() {
    	reloadGames(false);
    }

    protected final void launch(Game game) {
        game.launch(this);
    }

    protected final void openGameInfo(long gameId, boolean autoInstall) {
        Intent intent = new Intent(this, GameInfo.class);
        intent.putExtra(ArcadeApplication.gameIdExtra, gameId);
        intent.putExtra(ArcadeApplication.autoInstallExtra, autoInstall);
        startActivity(intent);
    }

    protected final void handleAction(Game game, int action) {
        switch(action) {
        case R.string.action_play:
            // Connectivity is checked again here rather than using the online flag cached at
            // creation.
            if(game.isStreamed() && !((ArcadeApplication)getApplication()).isNetworkConnected()) {
                // Show warning for streamed games in offline mode
                (new AlertDialog.Builder(this))
                    .setTitle(R.string.no_connection_title)
                    .setMessage(R.string.no_connection_message)
                    .setPositiveButton(R.string.try_anyway_button, new GameActionListener(this, game))
                    .setNegativeButton(R.string.cancel_button, null)
                    .create().show();
            } else {
                // Launch all other modes
                launch(game);
            }
            break;
        case R.string.action_install:
        case R.string.action_reinstall:
        case R.string.action_update:
            // Show game page and auto-start install
            openGameInfo(game.getId(), true);
            break;
        case R.string.action_uninstall:
            // Let the library handle cleanup
            if(!gameManager.uninstall(game)) {
                (new AlertDialog.Builder(this))
                    .setTitle(R.string.uninstall_failed_title)
                    .setMessage(R.string.uninstall_failed_message)
                    .setPositiveButton(R.string.ok_button, null)
                    .create().show();
            }
            break;
        case R.string.action_information:
            // Show game page
            openGameInfo(game.getId(), false);
            break;
        case R.string.action_rate:
            // Open rating dialog
            showRateDialog(game, new GameListRefreshListener(this));
            break;
        case R.string.action_high_scores:
            // Open high score page for selected game
            Intent intent = new Intent(this, HighScores.class);
            intent.putExtra(ArcadeApplication.gameIdExtra, game.getId());
            startActivity(intent);
            break;
        case R.string.action_comment:
            if(sessionManager.getCurrentUser().isGuest()) {
                // Prompt for sign in first
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("notification",
                        Strings.getString(R.string.comment_login_required_message));
                // The arguments are kept so onActivityResult can open the comment dialog after
                // sign-in.
                dialogArgs = CommentDialog.createArguments(game);
                startActivityForResult(intent, R.id.requestCode_comment_prompt_sign_in);
            } else {
                // Show comment dialog when signed in
                showDialog(7, CommentDialog.createArguments(game));
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        case R.id.requestCode_rate_prompt_sign_in:
            // After sign-in, a rating dialog that is still showing is submitted as if OK had been
            // pressed.
            if(popup != null && popup.isShowing()) {
                popup.onOkClicked();
            }
            break;
        case R.id.requestCode_comment_prompt_sign_in:
            // The result code is ignored; only whether the user is still a guest decides.
            if(!sessionManager.getCurrentUser().isGuest()) {
                showDialog(7, dialogArgs);
            }
            break;
        case R.id.requestCode_myprofile_sign_in:
            if(!sessionManager.getCurrentUser().isGuest()) {
                Intent intent = new Intent(this, Browse.class);
                intent.putExtra("path", "/accounts/" + sessionManager.getCurrentUser().getUsername());
                startActivity(intent);
            }
            break;
        default:
            Logger.warn("unrecognized activity request: " + requestCode);
            break;
        }

    }

    /**
     * Show the rating dialog for a game, replacing any visible one
     * @param target the game to rate
     * @param callback callback passed to the dialog
     */
    protected final void showRateDialog(Game target, Callback callback) {
        // Any visible rating dialog is replaced. If create returns null, popup becomes null.
        DialogUtils.dismissDialog(popup);
        RateDialog card = RateDialog.create(this, target, callback);
        if(card != null) {
            card.show();
        }
        popup = card;
    }

    /**
     * @return base resource ID for row layout
     */
    protected int getRowLayout() {
        return R.layout.game_row;
    }

    protected abstract SharedPreferences getSharedPrefs();

    /**
     * Handles game list item click events
     * @param game the selected game
     */
    protected void onGameClicked(@SuppressWarnings("unused") Game game) {
        // Do nothing
    }

    /**
     * Handles game list item long click events
     * @param game the selected game
     */
    protected void onGameLongClicked(@SuppressWarnings("unused") Game game) {
        // Do nothing
    }

    protected void changeCategory(String name, boolean loadList) {
        Logger.info("Changing category: " + name);
        // The change is checked before the field is overwritten. The same order is used in
        // changeSearch and changeSort.
        boolean dirty = !Strings.isEqual(name, category);
        category = name;
        if(loadList) {
            // Reload game list if necessary
            reloadGames(dirty);
        }
    }

    protected final void changeSearch(String searchTerms, boolean loadList) {
        Logger.info("Changing search terms:" + searchTerms);
        boolean dirty = !Strings.isEqual(searchTerms, this.searchTerms);
        this.searchTerms = searchTerms;
        if(loadList) {
            reloadGames(dirty);
        }
    }

    protected boolean changeSort(int sortMode, boolean loadList) {
        Logger.debug("Changing sort order:" + sortMode);
        boolean dirty = sortMode != sortOrder;
        this.sortOrder = sortMode;
        if(loadList) {
            // Reload game list if necessary
            reloadGames(dirty);
        }
        // The return value tells the caller whether the sort mode actually changed.
        return dirty;
    }

    protected final void showFilterDialog() {
        String[] choices = filterLabels.toStringArray();
        // Checkbox states come from the current filterFlags, so the dialog opens showing the
        // active filters.
        boolean[] checked = filterLabels.toFlagArray(filterFlags);
        (new AlertDialog.Builder(this))
            .setTitle(R.string.filters_title)
            .setPositiveButton(R.string.close_button, new FilterConfirmListener(this))
            .setOnCancelListener(new FilterCancelListener(this))
            .setMultiChoiceItems(choices, checked, new FilterChoiceListener(this))
            .show();
    }

    /**
     * Opens the current user's profile, asking guests to sign in first
     */
    protected final void openMyProfile() {
        if(sessionManager.getCurrentUser().isGuest()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("notification",
                    Strings.getString(R.string.myprofile_login_required_message));
            startActivityForResult(intent, R.id.requestCode_myprofile_sign_in);
        } else {
            Intent intent = new Intent(this, Browse.class);
            intent.putExtra("path", "/accounts/" + sessionManager.getCurrentUser().getUsername());
            startActivity(intent);
        }
    }
}
