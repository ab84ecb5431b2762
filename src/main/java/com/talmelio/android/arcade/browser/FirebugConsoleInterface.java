/*
 * Gives page scripts a console-like object whose calls are forwarded to the app's Logger. Each
 * method maps to a log level: log and info go to info, and warn, error and debug go to their own
 * levels.
 */
package com.talmelio.android.arcade.browser;

import android.webkit.JavascriptInterface;

import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Placeholder;

public class FirebugConsoleInterface extends Placeholder
{

  @JavascriptInterface
  public void log(String val)
  {
    Logger.info(val);
  }

  @JavascriptInterface
  public void info(String val)
  {
    // Routed through log so that info and log always reach the same Logger.info call.
    log(val);
  }

  @JavascriptInterface
  public void warn(String val)
  {
    Logger.warn(val);
  }

  @JavascriptInterface
  public void error(String val)
  {
    Logger.error(val);
  }

  @JavascriptInterface
  public void debug(String val)
  {
    Logger.debug(val);
  }

  @JavascriptInterface
  public void dir(Object val)
  {
  }

  @JavascriptInterface
  public void trace()
  {
  }
}
