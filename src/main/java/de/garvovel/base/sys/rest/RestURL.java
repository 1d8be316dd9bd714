/*
 * A RestEndpoint holding a complete address: its URL type makes RestConfig use the path as is,
 * without any server URL. Instances come only from create, which returns null when the method is
 * null or Util.valid rejects the URL.
 */
package de.garvovel.base.sys.rest;

import de.garvovel.base.sys.util.Util;

public class RestURL implements RestEndpoint {

    public static RestURL create(final HTTPMethod method, final String url) {

        return method != null && Util.valid(url) ? new RestURL(method, url) : null;
    }

    public final HTTPMethod method;
    public final String url;

    //
    // ++ CONSTRUCTION ++
    //

    private RestURL(final HTTPMethod method, final String url) {

        this.method = method;
        this.url = url;
    }

    //
    // ++ API ++
    //

    @Override
    public Type type() {

        return Type.URL;
    }

    @Override
    public HTTPMethod method() {

        return method;
    }

    @Override
    public String path() {

        return url;
    }
}
