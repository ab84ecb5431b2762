package com.talmelio.android.arcade.library;

/** Exception used within the game library. */
final class LibraryException extends Exception {}
