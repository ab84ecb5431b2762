package com.talmelio.android.util;

/**
 * Has no fields; its one private method has an empty body.
 */
public class Placeholder {

	private void unused() {
		// do nothing
	}
}
