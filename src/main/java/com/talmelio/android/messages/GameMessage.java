/*
 * Parses one JSON object at construction into three final fields; a missing key gives an empty
 * type, a null name or a value of 0.
 */
package com.talmelio.android.messages;

import org.json.JSONObject;

/**
 * A message from the game's player page, sent by the page or the
 * kourier SWF as window.talmelio.dispatchJSONMessage(json). The only message the app acts on is a
 * statistic:
 *
 *   {"type": "statistic", "name": "<statistic name of the game manifest>", "value": <whole number>}
 *
 * Messages of any other type are ignored.
 */
public final class GameMessage {
  private final String type;
  private final String name;
  private final long value;

  public GameMessage(JSONObject json) {
    type = json.optString("type");
    name = json.optString("name", null);
    value = json.optLong("value");
  }

  public boolean isStatistic() {
    // A statistic needs both the type and a present name, so a statistic message without a name is
    // ignored like any other type.
    return "statistic".equals(type) && name != null;
  }

  public String getName() {
    return name;
  }

  public long getValue() {
    return value;
  }
}
