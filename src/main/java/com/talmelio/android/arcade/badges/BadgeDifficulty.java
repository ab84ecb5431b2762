package com.talmelio.android.arcade.badges;

import com.talmelio.android.arcade.R;
import com.talmelio.android.util.Strings;

import java.util.Locale;

/**
 * Enum describing the recognized levels of difficulty for a badge.
 */
public enum BadgeDifficulty {

	/** Indicates a badge that's easy to earn. */
	EASY,
	/** Indicates a badge of moderate difficulty. */
	MEDIUM,
	/** Indicates a badge of difficulty that is far from trivial. */
	HARD,
	/**
	 * Indicates a badge which can only be completed by exceptional players.
	 */
	IMPOSSIBLE;

	/**
	 * Retrieves a BadgeDifficulty given its string representation. Unlike the
	 * <code>valueOf</code> method, this method is not case sensitive.
	 * 
	 * @param levelName
	 *            the string representation of the difficulty
	 * @return the BadgeDifficulty associated with <code>levelName</code>
	 */
	public static BadgeDifficulty fromName(String levelName) {
		// Locale.ENGLISH keeps upper-casing stable under locales such as Turkish. An unknown name
		// throws IllegalArgumentException, and a null name throws NullPointerException.
		return valueOf(levelName.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Returns a readable representation of this badge difficulty.
	 * 
	 * @return a readable representation of this badge difficulty
	 */
	@Override
	public final String toString() {
		int labelRes;
		switch (this) {
		case EASY:
		// The default branch is never reached for the four constants. It satisfies Java's
		// definite-assignment rule for labelRes.
		default:
			labelRes = R.string.badge_difficulty_easy;
			break;
		case MEDIUM:
			labelRes = R.string.badge_difficulty_medium;
			break;
		case HARD:
			labelRes = R.string.badge_difficulty_hard;
			break;
		case IMPOSSIBLE:
			labelRes = R.string.badge_difficulty_impossible;
			break;
		}
		return Strings.getString(labelRes);
	}
}
