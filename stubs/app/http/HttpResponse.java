// Stand-in for Crashlytics' network HttpResponse (firebase-crashlytics is not served by Maven
// Central): the status code and body that HttpGetRequest.execute returns.
package app.http;

public class HttpResponse {
  private final int code;
  private final String body;

  public HttpResponse(int code, String body) {
    this.code = code;
    this.body = body;
  }

  public int code() {
    return code;
  }

  public String body() {
    return body;
  }
}
