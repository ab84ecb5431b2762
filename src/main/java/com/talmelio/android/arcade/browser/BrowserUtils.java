/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.talmelio.android.arcade.browser;

final class BrowserUtils
{

}
