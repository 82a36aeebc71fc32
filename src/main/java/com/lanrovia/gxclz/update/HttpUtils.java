/*
 * Downloads a URL into a file over a new Apache HttpClient and reports progress, completion or
 * failure through DownloadCallback. The Context overload builds the client, runs the GET and hands
 * the response to the streaming overload. That overload writes the body in chunks, reports
 * percentages and then chooses between finish and fail. The client's connection manager is shut
 * down in the finally block whatever happens, so a client is never reused.
 */
package com.lanrovia.gxclz.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	public static void downloadFile(Context context, String url,File saveFile, DownloadCallback downloadCallback) {
		HttpClient client = getClient();
		try {
			HttpGet getMethod = new HttpGet(url);
			HttpResponse response = client.execute(getMethod);
			try {
				downloadFile(response, saveFile,downloadCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			downloadCallback.onDownloadFail();
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	public static HttpClient getClient() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		return httpClient;
	}

	public static long downloadFile(HttpResponse httpResponse,
			File saveFile,DownloadCallback downloadCallback) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		long totalSize = 0l;
		HttpEntity entity = httpResponse.getEntity();
		try {
			int downloadCount = 0;
			is = entity.getContent();
			fos = new FileOutputStream(saveFile, false);
			// This is negative when the server sends no length. In that case no progress is
			// reported, and the check after the loop always finishes.
			long apkTotalSize = entity.getContentLength();
			byte[] buffer = new byte[256 * 1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				if (downloadCallback != null && apkTotalSize > 0) {
					int downloadPercent =(int) (totalSize * 100 / apkTotalSize);
					// downloadCount counts reports, not percent: it rises by one per report. So
					// after the first chunk a report fires whenever the percent exceeds
					// downloadCount+1; for example, 40% after two earlier reports fires because 39
					// > 2.
					if (downloadCount == 0 || (downloadPercent - 1) > downloadCount) {
						downloadCount += 1;
						downloadCallback.onDownloadProcess(downloadPercent);
					}
				}
			}
			// A shortfall of up to 100 bytes still counts as finished. For example, with a length
			// of 5000, reading 4950 bytes finishes and reading 4899 bytes fails.
			if(totalSize<apkTotalSize-100){
				downloadCallback.onDownloadFail();
			}else{
				downloadCallback.onDownloadFinish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadCallback.onDownloadFail();
		} finally {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
		return totalSize;
	}
	
	public static interface DownloadCallback{
		public void onDownloadStart();
		public void onDownloadProcess(int downloadPercent);
		public void onDownloadFinish();
		public void onDownloadFail();
	}

}
