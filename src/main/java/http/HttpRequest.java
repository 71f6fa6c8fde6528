/*
 * Performs one HTTPS GET request. buildUrl appends the params map to the url as a query string,
 * and addHeader collects headers for execute to send. execute returns the status code and body as
 * an HttpResponse. Headers must be added before execute, which reads the map once while setting up
 * the connection.
 */
package http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** Request for HTTP */
public final class HttpRequest {
  public final String url;
  public final HashMap headers;
  public final Map<String, String> params;

  public HttpRequest(String url, Map<String, String> params) {
    this.url = url;
    this.params = params;
    this.headers = new HashMap<>();
  }

  /**
   * Pairs are joined as key=value with & in the map's iteration order, appended as given, and a
   * null value becomes empty. For example, /p?a=1 with b=2 and c=null gives /p?a=1&b=2&c=; a url
   * with no ? gets one before the query.
   */
  public final String buildUrl(String url, Map<String, String> queryParams) {
    // append the parameter as query string
    StringBuilder queryString = new StringBuilder();
    Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();
    if (!iterator.hasNext())
      return url;

    // while loop on a for-loop condition to skip first delimiter(`&`)
    Map.Entry<String, String> tempParam = iterator.next();
    queryString.append(
        tempParam.getKey()
            + "="
            + (tempParam.getValue() != null ? tempParam.getValue() : ""));
    while (iterator.hasNext()) {
      Map.Entry<String, String> param = iterator.next();
      queryString.append(
          "&"
              + param.getKey()
              + "="
              + (param.getValue() != null ? param.getValue() : ""));
    }

    String queryStringNoSpace = queryString.toString();

    if(queryStringNoSpace.isEmpty())
      return url;

    // A url that already ends with & gets the query appended directly, with no second &.
    if (url.contains("?")) {
      // create url with additional query
      return url + (!url.endsWith("&") ? "&" + queryStringNoSpace : queryStringNoSpace);
    } else {
      // create url with query as the first query
      return url + "?" + queryStringNoSpace;
    }
  }

  public final HttpResponse execute() throws IOException {
    InputStream inputStream = null;
    HttpsURLConnection connection = null;

    String body = null;
    int code;
    try {
      String finalUrl = buildUrl(url, params);
      Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE);

      // The cast requires an https url, because a plain http connection is not an
      // HttpsURLConnection and fails here with ClassCastException.
      connection = (HttpsURLConnection) new URL(finalUrl).openConnection();
      // Connecting and reading each time out after 10 seconds.
      connection.setReadTimeout(10000);
      connection.setConnectTimeout(10000);
      connection.setRequestMethod("GET");

      // now loop on headers map and add to the request
      for (Iterator iterator = headers.entrySet().iterator(); iterator.hasNext(); ) {
        Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
        connection.addRequestProperty(entry.getKey(), entry.getValue());
      }

      connection.connect();

      code = connection.getResponseCode();

      // get the entire response body; a 4xx or 5xx answer carries it in the error stream
      inputStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
      // A null stream leaves body null; otherwise the whole stream is read as UTF-8 in chunks of
      // up to 8192 characters.
      if (inputStream != null) {

        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[8 * 1024]; // 8kb
        int read;
        final StringBuilder output = new StringBuilder();
        while ((read = reader.read(buffer)) != -1) {
          output.append(buffer, 0, read);
        }
        body = output.toString();

      }
    } finally {
      // Runs on success and on any exception; an exception still propagates after the stream is
      // closed and the connection dropped.
      if (inputStream != null) {
        inputStream.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return new HttpResponse(code, body);
  }

  public final HttpRequest addHeader(String name, String value) {
    this.headers.put(name, value);
    return this;
  }
}
