/*
 * Describes a request as a method, a path and a type: ENDPOINT paths are appended to the server
 * URL, while URL paths are complete addresses.
 */
package de.garvovel.base.sys.rest;

public interface RestEndpoint {

    enum Type {ENDPOINT, URL}

    Type type();
    HTTPMethod method();
    String path();
}
