/*
 * Collects timeout and proxy settings through chained setters and turns them into one pooled
 * HttpClient 5 client when build() is called. build() puts the read timeout on the connection
 * manager's socket config and the connect timeout on its connection config. It then picks the
 * route: JVM system properties on both the manager and the client, an explicit proxy HttpHost, or
 * a direct connection. Setters may run in any order, because only build() reads the fields, and
 * each build() call makes a new client.
 */
package com.teltatec.adapters.threatmetrix.util;

import org.shaded.threatmetrix.apache.hc.client5.http.config.ConnectionConfig;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.HttpClients;
import org.shaded.threatmetrix.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.shaded.threatmetrix.apache.hc.core5.http.HttpHost;
import org.shaded.threatmetrix.apache.hc.core5.http.io.SocketConfig;
import org.shaded.threatmetrix.apache.hc.core5.util.Timeout;

/**
 * Builds the HTTP client that the ThreatMetrix API clients share. Timeouts are in milliseconds: 0
 * disables the timeout, a negative value keeps the system default. Proxy settings are "No Proxy",
 * "System Defaults" (the JVM's proxy and TLS system properties) or "Custom" (proxyHost:proxyPort).
 */
public class HttpClientBuilder {
    /**
     * Holds the int default 0 until set, so a builder whose setter is never called gets no read
     * timeout at all.
     */
    private int readTimeout;
    private int connectionTimeout;
    /**
     * Compared by exact text in build(). Null or any text other than the two known values leaves
     * the client with no proxy.
     */
    private String proxySettings;
    private String proxyHost;
    /**
     * Read only when proxySettings is "Custom"; otherwise it is ignored.
     */
    private int proxyPort;

    public HttpClientBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpClientBuilder setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public HttpClientBuilder setProxySettings(String proxySettings) {
        this.proxySettings = proxySettings;
        return this;
    }

    public HttpClientBuilder setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        return this;
    }

    public HttpClientBuilder setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    public CloseableHttpClient build() {
        // Evaluated once because two places must follow system properties together: the connection
        // manager for TLS and the client for the proxy.
        boolean systemDefaults = "System Defaults".equals(proxySettings);
        // The read timeout holds for every read on the socket, the TLS handshake's included.
        SocketConfig.Builder socketConfig = SocketConfig.custom();
        ConnectionConfig.Builder connectionConfig = ConnectionConfig.custom();
        // For example, 500 gives a 500 ms socket timeout and 0 gives reads with no limit, while -1
        // skips this call and keeps SocketConfig's own default.
        if (readTimeout >= 0) {
            socketConfig.setSoTimeout(Timeout.ofMilliseconds(readTimeout));
        }
        // The same rule as the read timeout, applied to establishing the TCP connection.
        if (connectionTimeout >= 0) {
            connectionConfig.setConnectTimeout(Timeout.ofMilliseconds(connectionTimeout));
        }
        PoolingHttpClientConnectionManagerBuilder connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                .setDefaultSocketConfig(socketConfig.build())
                .setDefaultConnectionConfig(connectionConfig.build());
        // Must be set on the manager builder before build() is called on it below, or the pooled
        // connections would ignore the JVM's TLS properties.
        if (systemDefaults) {
            connectionManager.useSystemProperties();
        }
        org.shaded.threatmetrix.apache.hc.client5.http.impl.classic.HttpClientBuilder httpClient = HttpClients.custom()
                .setConnectionManager(connectionManager.build());
        if (systemDefaults) {
            httpClient.useSystemProperties();
        } else if ("Custom".equals(proxySettings)) {
            // Host and port are used as given; ProxyConfigurationValidator requires both to be
            // non-blank when the settings are saved.
            httpClient.setProxy(new HttpHost(proxyHost, proxyPort));
        }
        return httpClient.build();
    }
}
