package com.talmelio.android.arcade.browser;

import com.talmelio.android.util.Logger;
import com.talmelio.android.util.Placeholder;

public class FirebugConsoleInterface extends Placeholder
{

  public void log(String val)
  {
    Logger.info(val);
  }

  public void info(String val)
  {
    log(val);
  }

  public void warn(String val)
  {
    Logger.warn(val);
  }

  public void error(String val)
  {
    Logger.error(val);
  }

  public void debug(String val)
  {
    Logger.debug(val);
  }

  public void dir(Object val)
  {
  }

  public void trace()
  {
  }
}
