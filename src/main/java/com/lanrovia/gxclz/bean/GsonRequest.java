/*
 * Adapts Volley to Gson. parseNetworkResponse runs on a Volley worker thread: it decodes the body
 * with the charset the reply declares and maps the JSON onto clazz. deliverResponse then hands the
 * result to the listener.
 */
package com.lanrovia.gxclz.bean;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley GET request whose JSON reply is parsed with Gson into {@code clazz}. The parsed object
 * (null for an empty body) goes to the listener on the main thread; network and parse failures go
 * to the error listener.
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// A reply that names no charset is read as UTF-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// The parsed object carries a cache entry built from the reply headers, so Volley can
			// reuse it under the server's cache rules.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, which Volley routes to the error listener
			// instead of deliverResponse.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// There is no null check, so the listener passed to the constructor is required.
		listener.onResponse(response);
	}
}
