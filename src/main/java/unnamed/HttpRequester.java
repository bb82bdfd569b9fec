/*
 * Builds one HttpHandle per call from the shared headers, optional parameters and the two
 * timeouts, then starts it with the caller's handler. Each call replaces the stored request, so
 * cancel stops only the most recently started one. get and download are aliases of getJson and
 * getBytes.
 */
package unnamed;

import android.content.Context;

import com.brinedor.comlib.http.HttpHandle;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class HttpRequester {
	private HttpHandle request;
	/**
	 * Both timeouts default to 10000 and are copied into each request as it is built, so changing
	 * them later affects only later calls.
	 */
	private int socketTimeout = 10000;
	private int connectTimeout = 10000;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Sets the connect and socket timeouts to the same value.
	 */
	public void setTimeout(int timeout) {
		this.setConnectTimeout(timeout);
		this.setSocketTimeout(timeout);
	}
	
	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}
	
	public void setSocketTimeout(int timeout) {
		this.socketTimeout = timeout;
	}
	
	public void getJson(Context context, String url, JsonResponseHandler handler) {
		request = new HttpHandle(context, url, HttpHandle.HttpType.GET, handler);
		request.setHeaders(headers);
		// Parameters are attached only when the map holds at least one entry; headers are always
		// passed, even when empty.
		if (params != null && params.size() > 0) {
			request.setParams(params);
		}
		request.setConnectTimeout(connectTimeout);
		request.setSocketTimeout(socketTimeout);
		request.start();
	}
	
	public void getBytes(Context context, String url, ByteResponseHandler handler) {
		request = new HttpHandle(context, url, HttpHandle.HttpType.GET, handler);
		request.setHeaders(headers);
		if (params != null && params.size() > 0) {
			request.setParams(params);
		}
		request.setConnectTimeout(connectTimeout);
		request.setSocketTimeout(socketTimeout);
		request.start();
	}
	
	public void getText(Context context, String url, StringResponseHandler handler) {
		request = new HttpHandle(context, url, HttpHandle.HttpType.GET, handler);
		request.setHeaders(headers);
		if (params != null && params.size() > 0) {
			request.setParams(params);
		}
		request.setConnectTimeout(connectTimeout);
		request.setSocketTimeout(socketTimeout);
		request.start();
	}
	
	public void postBytes(Context context, String url, ByteResponseHandler handler) {
		request = new HttpHandle(context, url, HttpHandle.HttpType.POST, handler);
		request.setHeaders(headers);
		if (params != null && params.size() > 0) {
			request.setParams(params);
		}
		request.setConnectTimeout(connectTimeout);
		request.setSocketTimeout(socketTimeout);
		request.start();
	}
	
	public void postMultipart(Context context, String url, MultipartEntity entity, ByteResponseHandler handler) {
		// Unlike the other methods, this one also passes the multipart entity to the request;
		// parameters are still added when present.
		request = new HttpHandle(context, url, entity, HttpHandle.HttpType.POST, handler);
		request.setHeaders(headers);
		if (params != null && params.size() > 0) {
			request.setParams(params);
		}
		request.setConnectTimeout(connectTimeout);
		request.setSocketTimeout(socketTimeout);
		request.start();
	}
	
	/**
	 * Does nothing before the first request; after several calls, the earlier requests keep
	 * running.
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
		}
	}

	public void get(Context context, String url, JsonResponseHandler handler) {
		getJson(context, url, handler);
	}

	public void download(Context context, String url, ByteResponseHandler handler) {
		getBytes(context, url, handler);
	}
}
