package io.fennemex.oversea.distribute.request;

import java.util.Map;

/**
 * One server call as UriHelper builds it: the full url and the form params, sign included.
 */
public class ApiEntity {
    public final String url;
    public final Map<String, String> params;

    public ApiEntity(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
