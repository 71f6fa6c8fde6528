/*
 * Checks that buildUrl, given an empty parameter map, returns the URL unchanged.
 */
package http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class HttpRequestTest {

    @Test
    public void buildUrlWithoutParametersReturnsTheUrl() {
        String url = "https://example.com/settings";
        assertEquals(url, new HttpRequest(url, new HashMap<>()).buildUrl(url, new HashMap<>()));
    }
}
