/*
 * Matches a game against a category name, treating some names specially.
 */
package com.talmelio.android.arcade.library;

/** Filters a list of games by an Arcade category. */
public final class CategoryFilter implements GameFilter {
	private final String category;

	public CategoryFilter(String category) {
		this.category = category;
	}

	@Override
	public final boolean matches(Game game) {
		final String gameCategory = game.getCategory();
		// && binds tighter than ||, so a null or "All Games" filter passes every game, and a game
		// tagged "All Games" passes any filter.
		return category == null || category.equalsIgnoreCase("All Games")
				|| category.equalsIgnoreCase("Staff Favorites") && game.isTopTier()
				|| category.equalsIgnoreCase("My Favorites") && game.isFavorite()
				|| (gameCategory != null && (gameCategory.equalsIgnoreCase(category)
				|| gameCategory.equalsIgnoreCase("All Games")));
	}
}
