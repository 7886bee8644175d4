/*
 * Performs an HTTPS GET. execute appends params to the url as a query string, opens the connection
 * with 10-second connect and read timeouts, sends the headers added through addHeader, and returns
 * the status code with the body read as UTF-8 text. addHeader returns the request itself so calls
 * can be chained before execute.
 */
package app.http;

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

import app.crash.Logger;

public class HttpGetRequest {

	private final String url;
	private final Map params;
	private final Map headers;

	public HttpGetRequest(String url, Map params) {
		this.url = url;
		this.params = params;
		this.headers = new HashMap();
	}

	/**
	 * Joins the entries as key=value separated by &, in the map's iteration order, with keys and
	 * values cast to String and appended as given. A null value becomes an empty one, so {a=1,
	 * b=null} gives a=1&b=.
	 */
	private String buildQuery(Map params) {
		StringBuilder builder = new StringBuilder();
		Iterator iterator = params.entrySet().iterator();
		if(!iterator.hasNext())
			return "";
		Map.Entry entry = (Map.Entry)iterator.next();
		builder.append((new StringBuilder()).append((String)entry.getKey()).append("=").append(entry.getValue() != null ? (String)entry.getValue() : "").toString());
		while(iterator.hasNext()) {
			entry = (Map.Entry)iterator.next();
			builder.append((new StringBuilder()).append("&").append((String)entry.getKey()).append("=").append(entry.getValue() != null ? (String)entry.getValue() : "").toString());
		}
		return builder.toString();
	}

	/**
	 * Adds ? when the url has none, otherwise joins with &, and skips the & when the url already
	 * ends in one. For example, /p?x=1 with a=1 becomes /p?x=1&a=1.
	 */
	private String appendQuery(String url, Map params) {
		String query = buildQuery(params);
		if(query.isEmpty())
			return url;
		if(url.contains("?"))
			url = url + (url.endsWith("&") ? query : (new StringBuilder()).append("&").append(query).toString());
		else
			url = (new StringBuilder()).append(url).append("?").append(query).toString();
		return url;
	}

	/**
	 * Reads to the end of the stream in chunks of up to 8192 chars.
	 */
	private String readStream(InputStream stream) throws IOException {
		Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		char buffer[] = new char[8192];
		StringBuilder builder = new StringBuilder();
		do {
			int count = reader.read(buffer);
			if(count != -1)
				builder.append(buffer, 0, count);
			else
				return builder.toString();
		} while(true);
	}

	public HttpResponse execute() throws IOException {
		HttpsURLConnection connection;
		InputStream stream;
		int responseCode;
		String response;
		responseCode = 0;
		response = null;
		connection = null;
		stream = null;
		try {			
			String url = appendQuery(this.url, params);
			Logger.getInstance().log((new StringBuilder()).append("GET Request URL: ").append(url).toString());
			// The cast requires an https URL, since any other scheme gives a connection that fails
			// the cast.
			connection = (HttpsURLConnection)(new URL(url)).openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("GET");
			for(Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry header = (Map.Entry)iterator.next();
				connection.addRequestProperty((String)header.getKey(), (String)header.getValue());
			}

			connection.connect();
			responseCode = connection.getResponseCode();
			// For an HTTP error status, getInputStream throws, so the IOException propagates after
			// cleanup and no response is returned.
			stream = connection.getInputStream();
			if(stream != null)
				response = readStream(stream);
		} finally {
			// The finally block closes the stream and disconnects whether or not reading
			// succeeded.
			if(stream != null) {
				stream.close();
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		return new HttpResponse(responseCode, response);
	}

	public HttpGetRequest addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
