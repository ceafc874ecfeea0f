package com.talverio.host;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * Host part: Android's HttpURLConnection drops one trailing "\n" or "\r\n" from a header value (the app's
 * Basic header is Base64.DEFAULT, which ends with "\n"); the JDK's, which Volley gets under Robolectric,
 * refuses the value instead. This gives the JDK's http connections Android's behaviour.
 */
public final class AndroidHttp {

    private AndroidHttp() {
    }

    public static synchronized void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Handler() : null);
        } catch (Error alreadyInstalled) {
            // once per JVM: an earlier Robolectric sandbox installed it
        }
    }

    private static String trimmed(String value) {
        return value == null ? null : value.replaceFirst("\r?\n$", "");
    }

    private static final class Handler extends sun.net.www.protocol.http.Handler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return new sun.net.www.protocol.http.HttpURLConnection(url, proxy, this) {
                @Override
                public void setRequestProperty(String key, String value) {
                    super.setRequestProperty(key, trimmed(value));
                }

                @Override
                public void addRequestProperty(String key, String value) {
                    super.addRequestProperty(key, trimmed(value));
                }
            };
        }
    }
}
