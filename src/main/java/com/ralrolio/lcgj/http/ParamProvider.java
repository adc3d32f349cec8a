/*
 * Builds a new map of shared form parameters on each call from the application's current sign-in
 * state, so later sign-in changes show up in the next map.
 */
package com.ralrolio.lcgj.http;

import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters that ParamPost adds to every form: the signed-in account's id.
 */
public class ParamProvider {
    private final LCGJApplication app;

    public ParamProvider(LCGJApplication app) {
        this.app = app;
    }

    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Gives an empty map when signed out or when the id is null, so no aid key is sent in
        // either case.
        if (app.isLogin() && app.getAid() != null) {
            params.put("aid", app.getAid());
        }
        return params;
    }
}
