/*
 * Performs a single HTTP GET on a background thread and hands either the response body or the
 * failure to a listener on the main thread. The URL is fixed at construction, and the varargs
 * passed to execute are never read. doInBackground records any exception in mError, and
 * onPostExecute checks that field to choose which listener method to call. If no listener is set,
 * the result is dropped. Each run creates its own client and shuts it down afterwards.
 */
package com.brinedor.homewall;

import android.util.Log;

import com.brinedor.ad.StaticFlurryEvent;
import android.os.AsyncTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HomeWallAsyncRequest extends AsyncTask<String, Void, String> {
    private String url;
    private Exception mError;
    /**
     * Both timeouts are in milliseconds, so 5000 means 5 seconds to connect and 5 seconds to wait
     * for data.
     */
    int mConnectionTimeout = 5000;
    int mSocketTimeout = 5000;

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface AsyncTextHttpTaskListener {
        void onRequestDidFinishLoad(String requestUrl, String responseString);
        void onRequestDidFailedStatus(Exception e);
    }

    private AsyncTextHttpTaskListener listener;
    public AsyncTextHttpTaskListener getListener() {
        return listener;
    }
    public void setListener(AsyncTextHttpTaskListener listener) {
        this.listener = listener;
    }

    public HomeWallAsyncRequest(String murl) {
        url = murl;
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = null;
        HttpGet httpGet;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The request goes to the url field set in the constructor, not to the urls argument.
            httpGet = new HttpGet(url);
            final HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, mSocketTimeout);
            // BasicResponseHandler returns the body as a string for statuses below 300. For 300
            // and above it throws HttpResponseException, which lands in the catch below like a
            // network error.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            response = httpClient.execute(httpGet, responseHandler);
            Log.d("response", response);

        } catch (Exception e) {
            StaticFlurryEvent.logThrowable(e);
            // On failure the exception is kept so that onPostExecute reports it on the main thread
            // instead of calling onRequestDidFinishLoad.
            mError = e;
            response = null;
        } finally {
            // Shutting down in finally releases the client's connections on both the success path
            // and the failure path.
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(null != listener){
            // The error is checked first, so a failed request never reaches
            // onRequestDidFinishLoad, even though result is null in that case.
            if (mError != null) {
                listener.onRequestDidFailedStatus(mError);
            } else {
                listener.onRequestDidFinishLoad(url, result);
            }
        }
    }

}
