/*
 * Runs one GET or POST request on a new thread and posts its outcome to the main thread, to
 * whichever of three handler kinds the Object handler turns out to be. start queues onStart for
 * byte handlers, then execute builds the URL or body from params or the entity, reads the response
 * in 8 KB chunks and passes it to deliver, or to fail on a non-2xx status or an exception. Every
 * callback goes through post, which drops it if cancel has been called by the time it runs. The
 * worker thread reads the configured fields when it runs, so configure before start.
 */
package com.brinedor.comlib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import unnamed.ByteResponseHandler;
import unnamed.JsonResponseHandler;
import unnamed.StringResponseHandler;

/**
 * One HTTP request (GET or POST) run on its own thread. The body is handed to a JSON, text or
 * byte handler on the main thread; byte handlers also get start and progress calls.
 */
public class HttpHandle {

    public enum HttpType {
        GET, POST
    }

    private final String url;
    private final HttpType type;
    private final Object handler;
    private final HttpEntity entity;
    /**
     * A null map passed to setHeaders is ignored, so this is never null when execute iterates it.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> params;
    /**
     * Both timeouts are in milliseconds and default to ten seconds; socketTimeout becomes the read
     * timeout.
     */
    private int connectTimeout = 10000;
    private int socketTimeout = 10000;
    /**
     * Volatile because cancel runs on a different thread from the worker and the main-thread
     * callbacks that read it.
     */
    private volatile boolean cancelled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandle(Context context, String url, HttpType type, Object handler) {
        this(context, url, null, type, handler);
    }

    public HttpHandle(Context context, String url, HttpEntity entity, HttpType type, Object handler) {
        this.url = url;
        this.entity = entity;
        this.type = type;
        this.handler = handler;
    }

    public void setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers = headers;
        }
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public void setSocketTimeout(int timeout) {
        this.socketTimeout = timeout;
    }

    /** A cancelled request delivers no further callbacks. */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        // Posted before the thread starts, so onStart is queued ahead of any progress or result
        // callback.
        if (handler instanceof ByteResponseHandler) {
            post(new Runnable() {
                public void run() {
                    ((ByteResponseHandler) handler).onStart();
                }
            });
        }
        new Thread(new Runnable() {
            public void run() {
                execute();
            }
        }, "HttpHandle").start();
    }

    /**
     * Joins params as URL-encoded key=value pairs separated by '&', e.g. {q: "a b"} gives "q=a+b";
     * a null value becomes "null", and no params give "".
     */
    private String encodedParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private void execute() {
        HttpURLConnection conn = null;
        try {
            String query = encodedParams();
            String target = url;
            // For GET the query is appended with '&' if the URL already has a '?', otherwise with
            // '?'; POST sends it as the body instead.
            if (type == HttpType.GET && query.length() > 0) {
                target += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod(type == HttpType.POST ? "POST" : "GET");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (type == HttpType.POST) {
                conn.setDoOutput(true);
                OutputStream out;
                // An entity takes precedence over params and sets its own content type when it has
                // one; params become a form body only when there is no entity.
                if (entity != null) {
                    if (entity.getContentType() != null) {
                        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    }
                    out = conn.getOutputStream();
                    entity.writeTo(out);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    out = conn.getOutputStream();
                    out.write(query.getBytes("UTF-8"));
                }
                out.close();
            }
            final int status = conn.getResponseCode();
            // Any status outside 200–299 goes to onFailure with the server's reason phrase, and
            // the body is not read.
            if (status < 200 || status >= 300) {
                fail(status, conn.getResponseMessage());
                return;
            }
            // -1 when the server sends no length, and byte handlers then receive that as the
            // progress total.
            final long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(chunk)) > 0) {
                // Checked once per chunk, so a cancel stops reading at the next chunk and delivers
                // nothing.
                if (cancelled) {
                    in.close();
                    return;
                }
                buffer.write(chunk, 0, n);
                read += n;
                // One progress post per chunk, each capturing the running count, e.g. two
                // 8192-byte reads post 8192 then 16384.
                if (handler instanceof ByteResponseHandler) {
                    final long current = read;
                    post(new Runnable() {
                        public void run() {
                            ((ByteResponseHandler) handler).onProgress(current, total);
                        }
                    });
                }
            }
            in.close();
            deliver(status, buffer.toByteArray());
        } catch (Exception e) {
            // Exceptions, including timeouts and malformed URLs, are reported with status 0.
            fail(0, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Byte handlers get the raw body; string and JSON handlers get it decoded as UTF-8, and a body
     * that is not a JSON object becomes a failure carrying the real status.
     */
    private void deliver(final int status, final byte[] body) throws Exception {
        if (handler instanceof ByteResponseHandler) {
            post(new Runnable() {
                public void run() {
                    ((ByteResponseHandler) handler).onSuccess(status, body);
                }
            });
        } else if (handler instanceof StringResponseHandler) {
            final String text = new String(body, "UTF-8");
            post(new Runnable() {
                public void run() {
                    ((StringResponseHandler) handler).onSuccess(status, text);
                }
            });
        } else if (handler instanceof JsonResponseHandler) {
            final JSONObject json;
            try {
                json = new JSONObject(new String(body, "UTF-8"));
            } catch (Exception e) {
                fail(status, "invalid JSON: " + e.getMessage());
                return;
            }
            post(new Runnable() {
                public void run() {
                    ((JsonResponseHandler) handler).onSuccess(status, json);
                }
            });
        }
    }

    /**
     * The handler type is tested on the main thread; a handler of none of the three kinds gets no
     * callback here or in deliver.
     */
    private void fail(final int status, final String message) {
        post(new Runnable() {
            public void run() {
                if (handler instanceof ByteResponseHandler) {
                    ((ByteResponseHandler) handler).onFailure(status, message);
                } else if (handler instanceof StringResponseHandler) {
                    ((StringResponseHandler) handler).onFailure(status, message);
                } else if (handler instanceof JsonResponseHandler) {
                    ((JsonResponseHandler) handler).onFailure(status, message);
                }
            }
        });
    }

    private void post(final Runnable r) {
        // cancelled is checked when the runnable runs, not when it is posted, so callbacks queued
        // before cancel are dropped too.
        mainHandler.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
