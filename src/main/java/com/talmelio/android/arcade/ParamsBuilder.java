/*
 * Fluent builder that collects string parameters in insertion order, passing each through
 * ArcadeUtils.putTruncated. getParams returns the builder's own map.
 */
package com.talmelio.android.arcade;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParamsBuilder {
    private Map params;

    public ParamsBuilder() {
        params = new LinkedHashMap();
    }

    public final ParamsBuilder addParam(String key, String value) {
        ArcadeUtils.putTruncated(params, key, value);
        return this;
    }

    public final Map getParams() {
        return params;
    }
}
