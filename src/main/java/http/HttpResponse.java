package http;

/** Response to an {@link HttpRequest}: the status code and the body. */
public final class HttpResponse {
  public final int code;
  // null when the server sent no body
  public final String body;

  public HttpResponse(int code, String body) {
    this.code = code;
    this.body = body;
  }
}
