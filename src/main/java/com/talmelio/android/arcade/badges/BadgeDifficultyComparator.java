/*
 * Orders Badge objects by their difficulty's declaration order, so EASY badges come before MEDIUM,
 * HARD and IMPOSSIBLE ones.
 */
package com.talmelio.android.arcade.badges;

import java.util.Comparator;

/**
 * Comparator that orders badges by their difficulty.
 */
public final class BadgeDifficultyComparator implements Comparator {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int compare(Object object1, Object object2) {
		// Any argument that isn't a Badge makes these casts throw ClassCastException.
		Badge badge1 = (Badge) object1;
		Badge badge2 = (Badge) object2;

		// Ordinals follow declaration order, so EASY (0) against HARD (2) returns a negative
		// value.
		Integer id1 = Integer.valueOf(badge1.getDifficulty().ordinal());
		Integer id2 = Integer.valueOf(badge2.getDifficulty().ordinal());
		return id1.compareTo(id2);
	}
}
