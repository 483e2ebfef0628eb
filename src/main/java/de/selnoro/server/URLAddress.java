/*
 * Wraps a fixed java.net.URL as an address. Both GET and POST use it unchanged, so query
 * parameters added with put are not appended to it.
 */
package de.selnoro.server;

import java.net.MalformedURLException;
import java.net.URL;

public class URLAddress extends BaseAddress {

    private final URL url;

    public URLAddress(URL url) {
        this.url = url;
    }

    public URLAddress(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    @Override
    public URL toBaseURL() {
        return url;
    }

    @Override
    public URL toURL() {
        return url;
    }

}
