/*
 * Holds a protocol, host, port and path and turns them into a java.net.URL, with toURL also adding
 * the query string kept by the base class. port and path return new instances; these start with
 * empty query, file and property maps, so values added to the old instance with put or setProperty
 * are not carried over.
 */
package de.selnoro.server;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class Address extends BaseAddress {

    private final String protocol;

    private final String host;

    private final int port;

    private final String path;

    public Address(String protocol, String host) {
        // A port of -1 makes java.net.URL use the protocol's default port.
        this(protocol, host, -1);
    }

    public Address(String protocol, String host, int port) {
        this(protocol, host, port, null);
    }

    public Address(String protocol, String host, int port, String path) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        // A missing path is kept as "", so the URL names the host's root.
        this.path = (path != null) ? path : "";
    }

    public Address port(int port) {
        return new Address(protocol, host, port, path);
    }

    /**
     * Appends the text to the current path without adding a separator; for example "/api" then
     * path("/users") gives "/api/users".
     */
    public Address path(String path) {
        if (this.path != null) {
            return new Address(protocol, host, port, this.path + path);
        } else {
            return new Address(protocol, host, port, path);
        }
    }

    @Override
    public URL toBaseURL() {
        try {
            // Returns null for a malformed URL, and the request methods in BaseAddress then submit
            // nothing.
            return new URL(protocol, host, port, path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public URL toURL() {
        try {
            String queryString = getQueryString();
            // The "?" is added only when there is at least one query parameter.
            return new URL(protocol, host, port, queryString.isEmpty() ? path : path + "?" + queryString);
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            return null;
        }
    }

}
