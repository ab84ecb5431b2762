/*
 * Stateless filter that delegates entirely to Game.isLaunchable, so its meaning follows that
 * method.
 */
package com.talmelio.android.arcade.library;

/** Limits a game list to games that are "launchable." */
public final class LaunchableFilter implements GameFilter {
	@Override
	public final boolean matches(Game game) {
		// Keeps only games that report themselves launchable.
		return game.isLaunchable();
	}
}
