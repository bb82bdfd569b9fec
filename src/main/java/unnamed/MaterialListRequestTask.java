package unnamed;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a material list (GET, text body) through the app's HTTP client off the main thread and
 * hands the body to the callback on the main thread. The URL goes through the materials server
 * setting (MaterialUrls.SERVER_PROPERTY). A cancelled task reports nothing.
 */
public class MaterialListRequestTask extends AsyncTask<Void, Void, String> {
    private final HttpClient httpClient;
    private final String url;
    private ResponseCallback callback;

    public MaterialListRequestTask(HttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }

    public void setResponseCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        super.execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpResponse response = httpClient.execute(new HttpGet(MaterialUrls.atServer(url)));
            if (response.getStatusLine().getStatusCode() != 200) {
                EntityUtils.consume(response.getEntity());
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null && !isCancelled()) {
            callback.onResponse(result);
        }
    }
}
