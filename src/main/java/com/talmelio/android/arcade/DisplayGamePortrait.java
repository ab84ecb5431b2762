package com.talmelio.android.arcade;

/**
 * The game screen for games taller than wide; the manifest fixes
 * its orientation to portrait.
 */
public class DisplayGamePortrait extends DisplayGame {
}
