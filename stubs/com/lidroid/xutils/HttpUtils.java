/* Stand-in for xUtils' HttpUtils (xUtils is not served by any registry): real HTTP through
 * HttpURLConnection on background threads, every callback posted to the main looper. It counts the
 * requests in flight (started and not yet finished by their last callback) so that tests can wait
 * for them. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each send or download raises the shared in-flight counter and runs its HttpURLConnection request
 * on a daemon thread of one cached pool. It ends by calling finish, which posts onSuccess or
 * onFailure to the main looper and lowers the counter only after that callback has run. xUtils
 * itself runs requests through Apache HttpClient.
 */
public class HttpUtils {

    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private int timeout = 15 * 1000;

    /** Requests started by send/download whose last callback has not run yet on the main thread. */
    public static int requestsInFlight() {
        return IN_FLIGHT.get();
    }

    /** Connect and read timeout in ms. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpHandler<String> send(final HttpRequest.HttpMethod method, final String url,
                                    final RequestParams params, final RequestCallBack<String> callBack) {
        final HttpHandler<String> handler = new HttpHandler<String>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int timeout = this.timeout;
        IN_FLIGHT.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, timeout);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        RequestParams body = params != null ? params : new RequestParams();
                        conn.setRequestProperty("Content-Type", body.getContentType());
                        OutputStream out = conn.getOutputStream();
                        try {
                            body.writeBody(out);
                        } finally {
                            out.close();
                        }
                    }
                    // A cancel made while send runs stops nothing here: the body is still read in
                    // full and only the final callback is dropped, whereas xUtils aborts the
                    // underlying request on cancel.
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String reason = conn.getResponseMessage();
                        finish(mainHandler, handler, callBack, null, new HttpException(code, reason), reason);
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    String text = new String(bytes.toByteArray(), charset(conn.getContentType()));
                    finish(mainHandler, handler, callBack, new ResponseInfo<String>(text), null, null);
                } catch (Exception e) {
                    finish(mainHandler, handler, callBack, null, new HttpException(e), message(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    /**
     * Downloads url into target (written from the start; autoResume and autoRename are accepted but
     * the file is always fetched whole under the given name). onLoading is called while reading when
     * the length is known, at most once per percent.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int timeout = this.timeout;
        IN_FLIGHT.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, timeout);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        String reason = conn.getResponseMessage();
                        finish(mainHandler, handler, callBack, null, new HttpException(code, reason), reason);
                        return;
                    }
                    final long total = conn.getContentLength();
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        long lastPercent = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            while (handler.isPaused() && !handler.isCancelled()) {
                                Thread.sleep(50);
                            }
                            // Pause and cancel are only noticed after a read returns. A cancelled
                            // download keeps the partly written file and gets no further callback,
                            // whereas xUtils aborts the request and calls onCancelled.
                            if (handler.isCancelled()) {
                                break;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            long percent = total > 0 ? current * 100 / total : 0;
                            if (total > 0 && (percent > lastPercent || current >= total)) {
                                lastPercent = percent;
                                final long loaded = current;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!handler.isCancelled()) {
                                            callBack.onLoading(total, loaded, false);
                                        }
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    finish(mainHandler, handler, callBack, new ResponseInfo<File>(file), null, null);
                } catch (Exception e) {
                    finish(mainHandler, handler, callBack, null, new HttpException(e), message(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handler;
    }

    /** Posts the last callback (none when cancelled) and only then counts the request as done. */
    private static <T> void finish(Handler mainHandler, final HttpHandler<T> handler, final RequestCallBack<T> callBack,
                                   final ResponseInfo<T> info, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!handler.isCancelled()) {
                        if (error == null) {
                            callBack.onSuccess(info);
                        } else {
                            callBack.onFailure(error, msg);
                        }
                    }
                } finally {
                    IN_FLIGHT.decrementAndGet();
                }
            }
        });
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * The URL is used as given, with its query already joined; raw text in it (non-ASCII, spaces,
     * quotes, braces, '#', a '%' that starts no escape...) is percent-encoded as UTF-8, while the
     * URL's own characters (/ ? & = [ ] + and existing %XX escapes) are kept.
     */
    static String encodeUrl(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
                sb.append(c);
            } else if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}#%".indexOf(c) >= 0) {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                byte[] bytes = url.substring(i, end).getBytes("UTF-8");
                for (byte b : bytes) {
                    sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                            .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                }
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
