/*
 * Sends requests to the Diffbot article API over HTTP and turns each JSON answer into a
 * DiffBotObject through DiffbotMapper. doBatchRequest packs one GET per page into a single POST to
 * the batch endpoint, while doDiffbotRequest makes one GET for a single page. Both build the
 * article path with articleQuery and send it through execute, which makes a new client with fixed
 * timeouts for each request and shuts it down afterwards. Only doBatchRequest lets a timeout reach
 * its caller; other I/O or JSON failures end in a null result.
 */
package com.dradenor.TheNews.managers;

import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.DiffbotMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Diffbot article API, one page at a time or many in one batch call.
 */
public class ApiManager {

	private static final String DIFFBOT_TOKEN = "YOUR_DIFFBOT_TOKEN";
	private static final String DIFFBOT_HOST = "http://api.diffbot.com";
	private static final String ARTICLE_API = "/v2/article";
	private static final String BATCH_API = "/v2/batch";
	/**
	 * Ten seconds to open the connection and sixty seconds of silence allowed while reading, in
	 * milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 60000;

	/**
	 * One batch call with an article request, tags included, for each URL. The answers come in the
	 * order of urls; null when the call fails other than by a timeout.
	 */
	public ArrayList<DiffBotObject> doBatchRequest(ArrayList<String> urls) throws SocketTimeoutException {
		try {
			JSONArray batch = new JSONArray();
			for (String url : urls) {
				JSONObject request = new JSONObject();
				request.put("method", "GET");
				request.put("relative_url", articleQuery(URLEncoder.encode(url, "UTF-8")));
				batch.put(request);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("token", DIFFBOT_TOKEN));
			params.add(new BasicNameValuePair("batch", batch.toString()));
			HttpPost post = new HttpPost(DIFFBOT_HOST + BATCH_API);
			// Form encoding escapes the batch text once more, so the server's form decoding gives
			// back each relative_url still holding its encoded page address.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// An answer that is not a JSON array throws JSONException, and the method then returns
			// null.
			JSONArray answers = new JSONArray(execute(post));
			ArrayList<DiffBotObject> result = new ArrayList<DiffBotObject>();
			for (int i = 0; i < answers.length(); i++) {
				result.add(DiffbotMapper.hydrate(answers.getJSONObject(i)));
			}
			return result;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * One article call for an already URL-encoded page address; null when it fails.
	 */
	public DiffBotObject doDiffbotRequest(String encodedUrl) {
		try {
			// Unlike the batch call, a timeout here is caught as an IOException and gives null.
			return DiffbotMapper.hydrate(new JSONObject(execute(new HttpGet(DIFFBOT_HOST
					+ articleQuery(encodedUrl)))));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String articleQuery(String encodedUrl) throws UnsupportedEncodingException {
		// The token is encoded here, but encodedUrl goes in as given, so callers must encode it
		// first.
		return ARTICLE_API + "?token=" + URLEncoder.encode(DIFFBOT_TOKEN, "UTF-8") + "&url=" + encodedUrl
				+ "&tags=true";
	}

	/**
	 * The answer's text. A connect timeout is turned into a SocketTimeoutException too.
	 */
	private static String execute(HttpUriRequest request) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			// The body is read as UTF-8 when the answer names no charset; the status code is not
			// looked at.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is not a SocketTimeoutException, so it is rethrown as one to
			// be passed on by doBatchRequest.
			throw new SocketTimeoutException(e.getMessage());
		} finally {
			// Runs after the body has been read into a String, so the returned text stays valid
			// after the connections close.
			client.getConnectionManager().shutdown();
		}
	}
}
