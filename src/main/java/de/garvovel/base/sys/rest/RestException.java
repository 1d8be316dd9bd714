/*
 * A checked exception carrying only a message, thrown when building or executing a request fails.
 */
package de.garvovel.base.sys.rest;

public class RestException extends Exception {

    public RestException(final String error) {

        super(error);
    }
}
