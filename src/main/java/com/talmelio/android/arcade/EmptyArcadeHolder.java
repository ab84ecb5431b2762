/*
 * Public final class with no members; it holds no state or behaviour.
 */
package com.talmelio.android.arcade;

public final class EmptyArcadeHolder {
}
