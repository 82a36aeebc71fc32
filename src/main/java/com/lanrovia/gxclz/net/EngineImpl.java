/*
 * Runs each request on a new background thread. post and get start a PostThread or GetThread,
 * which builds the request and sends it through a fresh Apache HttpClient. The reply text is
 * parsed as one JSONObject, tagged with a requestRef key and handed to the callback through
 * mHandler. Any exception from building, sending or parsing is caught in run and sent to
 * onPostException the same way. Since mHandler is created with the singleton, callbacks run on the
 * thread that first called getInstance, and that thread needs a Looper.
 */
package com.lanrovia.gxclz.net;

import android.os.Handler;
import android.util.Log;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineImpl extends Engine implements Url
{
	private static Engine instance;
	Handler mHandler = new Handler();
	
	/**
	 * Creates the instance on the first call, and later calls return the same object with the same
	 * mHandler.
	 */
	public static Engine getInstance()
	{
		if(instance == null)
		{
			instance = new EngineImpl();
		}
		return instance;
	}
	
	@Override
	public void post(String urlStr, Map<String, String> body,
			OnReceiveJSON onRece) {
		// Returns at once; the result arrives later on mHandler's thread.
		new PostThread(urlStr, body, onRece).start();
	}
	
	@Override
	public void get(String urlStr, Map<String, String> body,
			OnReceiveJSON onRece) {
		new GetThread(urlStr, body, onRece).start();
	}
	
	class GetThread extends Thread
	{
		String mUrl;
		Map<String, String> mBody;
		OnReceiveJSON jsonH;
		
		GetThread(String urlStr, Map<String, String> body,OnReceiveJSON jsonHandler)
		{
			mUrl = urlStr;
			mBody = body;
			jsonH = jsonHandler;
		}
		
		@Override
		public void run()
		{
			try
			{
				doGet(mUrl, mBody);
			} 
			catch (final Exception e)
			{
				e.printStackTrace();
				// With no callback, a failure is only printed.
				if(jsonH != null)
				{
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if(jsonH != null)
								jsonH.onPostException(e);
						}
					});
				}
			}
		}
		
		public void doGet(String urlStr, Map<String, String> body) throws Exception
		{
			final JSONObject json;

			StringBuilder strB=new StringBuilder();
			strB.append(urlStr);
			// Appends "?" or "&" depending on whether the URL already has a query: "a/b?x=1" with
			// {k:v} becomes "a/b?x=1&k=v". Values are URL-encoded as UTF-8, so "&", "=" and "#" stay in them.
			if(body != null && !(body.isEmpty()))
			{
				Iterator<Entry<String, String>> iter = body.entrySet().iterator();
				//构造带参数的get请求路径
				if(urlStr.indexOf("?") == -1)
				{
					strB.append("?");
				}
				else
				{
					strB.append("&");
				}
				
				int count = 0;
			    while(iter.hasNext())
			    {
			    	Entry<String,String> entry = iter.next();
			    	String p_key = entry.getKey();
			    	// Only the value is encoded and the key goes in as it is; String.valueOf turns
			    	// a null value into the text "null".
			    	String p_val = URLEncoder.encode(String.valueOf(entry.getValue()), HTTP.UTF_8);
			    	if(count > 0)
			    	{
			    		strB.append("&" + p_key+"="+p_val);
			    	}
			    	else
			    	{
			    		strB.append(p_key+"="+p_val);
			    	}
			    	count++;
			    }
			}
			
			// Logs only the base URL, with quotes and spaces escaped, and not the appended
			// parameters.
			Log.e("EngineImpl", urlStr.replaceAll("\"", "%22").replaceAll(" ", "%20"));
			// A string with no known protocol throws MalformedURLException here, which run passes
			// to onPostException.
			URL url = new URL(strB.toString());
			
		    // 防止因特殊字符会URI语法错误，这里把URL转换下再生成URI; the encoded query is taken as it is.
			URI uri = url.toURI();
			
			HttpGet getMethod = new HttpGet(uri);
			// A new client per request, with 120000 ms, or 120 s, for both connecting and reading,
			// shut down once the reply is read or has failed.
			HttpClient client = getClient();
			String responseStr;
			try {
				HttpResponse response = client.execute(getMethod);
				// A reply that names no charset is read as UTF-8, as in doPost.
				responseStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			// Throws JSONException unless the reply is a JSON object; a JSON array or an HTML
			// error page both fail here.
			json = parseJSONString(responseStr);
			Log.e("json", json.toString());
			
			if(jsonH != null)
			{		
				// requestRef holds the base URL without parameters, so the callback can tell which
				// request replied; put replaces any requestRef the server sent.
				json.put("requestRef", this.mUrl);
				
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// Runs on mHandler's thread, not on this worker thread.
						jsonH.onReceiveJSON(json);
					}
				});
			}			
		}
		
		
		/**
	     * 解析请求获取到的json字符串
	     */
	    private JSONObject parseJSONString(String jsonStr) throws JSONException
	    {
	    	// Shared by doGet only; PostThread keeps its own copy.
	    	JSONObject json = new JSONObject(jsonStr);    	    
	    	return json;    
	    }
	    
		/**
		 * 获取连接请求类
		 */
		private HttpClient getClient()
		{
			HttpClient httpClient = new DefaultHttpClient();  
	        HttpParams params = httpClient.getParams();  
	        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 120000);
	        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 120000);
			return httpClient;
		}
	}
	
	/**
	 * Same flow as GetThread, but the parameters go in a form-encoded request body instead of the
	 * URL.
	 */
	class PostThread extends Thread
	{
		String mUrl;
		Map<String, String> mBody;
		OnReceiveJSON jsonH;
		
		PostThread(String urlStr, Map<String, String> body,OnReceiveJSON jsonHandler)
		{
			mUrl = urlStr;
			mBody = body;
			jsonH = jsonHandler;
		}
		
		@Override
		public void run()
		{
			try
			{
				doPost(mUrl, mBody);
			} 
			catch (final Exception e)
			{
				e.printStackTrace();
				if(jsonH != null)
				{
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if(jsonH != null)
								jsonH.onPostException(e);
						}
					});
				}
			}
		}
		
		/**
		 * body must not be null: entrySet then throws NullPointerException, which run reports
		 * through onPostException. An empty map sends an empty form.
		 */
		public void doPost(String urlStr, Map<String, String> body) throws Exception
		{
		    final JSONObject json;
		    // Only double quotes and spaces are escaped, so "a b" becomes "a%20b". Any other
		    // character that is invalid in a URI makes HttpPost throw IllegalArgumentException.
		    HttpPost postMethod = new HttpPost(urlStr.replaceAll("\"", "%22").replaceAll(" ", "%20"));
		    List <NameValuePair> formparams = new ArrayList <NameValuePair>();  
		    String key, val;
		    
		    Iterator<Entry<String, String>> iter = body.entrySet().iterator();
		    while(iter.hasNext())
		    {
		    	Entry<String,String> entry = iter.next();
		    	key = entry.getKey();
		    	val = entry.getValue();
		    	
		    	formparams.add(new BasicNameValuePair(key,val));
		    }
		    
		    // Encodes the pairs as key=value joined by "&", percent-encoding both keys and values
		    // as UTF-8.
		    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);  
		    postMethod.setEntity(entity);  
		    
		    Log.e("test", "post:"+urlStr);
		    // 发送POST请求  
		    HttpClient client = getClient();
		    String responseStr;
		    try {
		    	HttpResponse response = client.execute(postMethod); 
		    	responseStr = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
		    } finally {
		    	// Shuts the client down whether or not the request succeeded, since each request
		    	// gets its own client.
		    	client.getConnectionManager().shutdown();
		    }
		    Log.e("test", "json:"+responseStr);
            // A reply that is not a JSON object fails here, after the connection is already
            // closed.
            json = parseJSONString(responseStr);
		    
		    if(jsonH != null)
		    {
		    	// Uses the URL as passed in, before quotes and spaces were escaped.
		    	json.put("requestRef", this.mUrl);

		    	mHandler.post(new Runnable()
		    	{
		    		public void run()
		    		{
		    			jsonH.onReceiveJSON(json);
		    		}
		    	});
		    }		
		}

		/**
	     * 解析请求获取到的json字符串
	     */
	    private JSONObject parseJSONString(String jsonStr) throws JSONException
	    {
	    	JSONObject json = new JSONObject(jsonStr);    	    
	    	return json;    
	    }

		/**
		 * 获取连接请求类
		 */
		private HttpClient getClient()
		{
			// Same 120000 ms connect and read timeouts as GetThread's client; doPost shuts it down
			// in its finally block.
			HttpClient httpClient = new DefaultHttpClient();  
			HttpParams params = httpClient.getParams();  
			params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 120000);
			params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 120000);
			return httpClient;
		}
	}
}
