package com.talmelio.android.arcade.library;

import android.net.Uri;

import com.talmelio.android.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GameCollection holds the known games and the tags derived from them.
 */
public class GameCollection {
    /** All the games currently recognized by this collection */
    protected final ArrayList games = new ArrayList(300);

    /** The tags currently associated with the collection of games */
    private LinkedHashSet tags = new LinkedHashSet(10);

    /** The version of the stored game manifest */
    protected final AtomicInteger manifestVersion = new AtomicInteger(0);

    /** The current AS2 URL **/
    protected volatile String as2Url = null;

    /** The current AS3 URL **/
    protected volatile String as3Url = null;

    protected GameCollection() {
    }

    public final boolean hasFavoriteGames() {
        // Returns true as soon as the fifth favorite game is seen. With fewer than five favorite
        // games it returns false.
        int favoriteCount = 0;
        for (Game g : (ArrayList<Game>) this.games) {
            if (g.isFavorite()) {
                favoriteCount++;
            }
            if (favoriteCount >= 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if at least one game without a local rating has a
     *         play count above zero.
     */
    public final boolean hasPlayedUnratedGames() {
        for (Game game : (ArrayList<Game>) this.games) {
            // True only for a game that has no local rating and a play count above zero.
            if (!game.hasLocalRating() && game.getUserData().getGameplays() > 0) {
                return true;
            }
        }
        return false;
    }

    public final List filterGames(final GameFilter filter) {
        // A null filter keeps every game. The result is always a new list, so changing it leaves
        // games untouched.
        ArrayList filteredArray = new ArrayList(100);
        for (Game game : (ArrayList<Game>) this.games) {
            if (filter == null || filter.matches(game)) {
                filteredArray.add(game);
            }
        }
        return filteredArray;
    }

    /**
     * Retrieves a copy of all game categories represented in the library.
     * 
     * @return a collection of all categories
     */
    public final Collection getTags() {
        synchronized (this.tags) {
            // Cloning under the lock returns a snapshot that rebuildTags cannot change while a
            // caller iterates it.
            return (Collection) this.tags.clone();
        }
    }

    /**
     * Retrieves the localized representation of a category.
     * 
     * @param category
     *            the category to localize
     * @return the localized category, or category if no localization is
     *         necessary
     */
    public static String localizeTag(String category) {
        // categoryNames and categoryLabels are parallel arrays, so index i of one pairs with index
        // i of the other.
        for (int i = 0; i < Game.categoryNames.length; ++i) {
            if (Game.categoryNames[i].equals(category)) {
                return Strings.getString(Game.categoryLabels[i]);
            }
        }

        // An unknown category is returned unchanged.
        return category;
    }

    /**
     * Finds a game by its unique ID, normally retrieved by the
     * <code>getId</code> method.
     * 
     * @param id
     *            the ID of the game that should be returned
     * @return a Game instance if <code>id</code> matches the ID of the game,
     *         or <code>null</code> otherwise
     */
    public final Game findGameById(long id) {
        Game foundGame = null;
        for (Game game : (ArrayList<Game>) this.games) {
            // The first game with this id wins, and the list is scanned in order.
            if (id == game.getId()) {
                foundGame = game;
                break;
            }
        }

        return foundGame;
    }

    /**
     * Finds a game by its permalink and author name. This is appropriate when
     * handling URL queries to launch games.
     * 
     * @param uri
     *            a URI whose path is /games/{author name}/{game permalink}
     * @return a Game instance if <code>uri</code> contains the proper
     *         format and matches a game, or <code>null</code> otherwise
     */
    public final Game findGameByUri(Uri uri) {
        Game foundGame = null;
        if (uri == null) {
            return null;
        }

        List segments = uri.getPathSegments();
        // Fewer than three segments, such as /games/author, cannot name a game, so null is
        // returned.
        if (segments.size() < 3) {
            return null;
        }

        String rootDir = (String) segments.get(0);
        String authorName = (String) segments.get(1);
        String gamePermalink = (String) segments.get(2);

        // For example, /games/someauthor/some-game matches the first game whose author and
        // permalink equal those segments, ignoring case.
        if ("games".equals(rootDir)) {
            Iterator it = this.games.iterator();
            while (it.hasNext()) {
                Game game = (Game) it.next();
                // Check both the permalink and author name
                if (gamePermalink.equalsIgnoreCase(game.getPermalink())
                        && authorName.equalsIgnoreCase(game.getAuthor())) {
                    foundGame = game;
                    break;
                }
            }
        }

        return foundGame;
    }

    public final int getManifestVersion() {
        return this.manifestVersion.get();
    }

    /**
     * Return the current AS2 URL
     * 
     * @return AS2 URL
     */
    public final String getAs2Url() {
        return as2Url;
    }

    /**
     * Return the current AS3 URL
     * 
     * @return AS3 URL
     */
    public final String getAs3Url() {
        return as3Url;
    }

    /*
     * Non-public methods
     */

    protected final void rebuildTags() {
        ArrayList tagArray = new ArrayList(20);

        for (Game g : (ArrayList<Game>) this.games) {
            tagArray.add(g.getCategory());
        }

        // Sort the game categories, then put the known categories first
        Collections.sort(tagArray);

        // Known categories are inserted at the front in their fixed order. The LinkedHashSet then
        // keeps only each first occurrence, so categoryNames {A, B} with game categories {C, A}
        // gives A, B, C.
        for (int s = 0; s < Game.categoryNames.length; ++s) {
            tagArray.add(s, Game.categoryNames[s]);
        }

        // The set is cleared and refilled under its own lock, so getTags never clones a
        // half-filled set.
        synchronized (this.tags) {
            this.tags.clear();
            this.tags.addAll(tagArray);
        }
    }
}
