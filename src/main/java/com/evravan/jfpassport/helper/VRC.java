/*
 * Builds a GET-style URL from a base and a copied map of parameters, joining them as key=value
 * pairs in HashMap order with no encoding.
 */
package com.evravan.jfpassport.helper;

import java.util.HashMap;
import java.util.Map;

public class VRC {
    private Map<String, String> params = new HashMap<String, String>();
    private String url;

    public VRC(String url, Map<String, String> Params) {
        this.url = url;
        params.putAll(Params);
    }

    public String getRequestedUrl() {
        // With url "a" and params {x=1}, the loop builds "a?x=1&" and the trim returns "a?x=1";
        // empty params give "a".
        StringBuilder sb = new StringBuilder(this.url + "?");
        for (int i = 0; i < params.size(); i++) {
            String key = this.params.keySet().toArray()[i].toString();
            sb.append(key);
            sb.append("=");
            sb.append(this.params.get(key));
            sb.append("&");
        }
        // Drop the trailing "&" (or "?" when there are no params)
        return sb.substring(0, sb.length() - 1);
    }
}
