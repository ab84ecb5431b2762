/*
 * Callback that receives each GameMessage a game page dispatches as JSON.
 */
package com.talmelio.android.arcade.browser;

import com.talmelio.android.messages.GameMessage;

public interface GameMessageListener
{
  public void onGameMessage(GameMessage gameMessage);
}
