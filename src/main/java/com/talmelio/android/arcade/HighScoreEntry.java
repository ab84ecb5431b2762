/*
 * Immutable value holder; its fields are final and package-private, so callers read them directly.
 */
package com.talmelio.android.arcade;

/**
 * One row of a high score table.
 */
final class HighScoreEntry {
    final String username;
    final int score;
    final int level;

    HighScoreEntry(String username, int score, int level) {
        this.username = username;
        this.score = score;
        this.level = level;
    }
}
