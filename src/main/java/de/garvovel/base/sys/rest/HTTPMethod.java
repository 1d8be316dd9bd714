/*
 * HTTP verbs with body rules: GET and HEAD forbid a body, PUT, POST and PATCH need one, and DELETE
 * allows either.
 */
package de.garvovel.base.sys.rest;

public enum HTTPMethod {

    GET, PUT, HEAD, POST, PATCH, DELETE;

    public boolean discardsRequestBody() {

        return this == GET || this == HEAD;
    }

    public boolean requiresRequestBody() {

        return this == PUT || this == POST || this == PATCH;
    }
}
