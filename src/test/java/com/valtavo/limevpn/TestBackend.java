package com.valtavo.limevpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import backend.BillingBackend;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.valtavo.limevpn.api.ApiUrls;
import com.valtavo.limevpn.ipcheck.IpClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Test helper: starts the backend stand-in of stubs/server once, trusts its certificate, points
 * ApiUrls.billingUrl and IpClient at it, keeps Picasso off the network, and waits for results.
 */
public final class TestBackend {
    private static BillingBackend server;
    private static boolean offlineImages;

    public static BillingBackend use(Context context) throws Exception {
        if (server == null) {
            server = BillingBackend.start(0, 0);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(server.keyStore())) {
                keyStore.load(in, server.keyStorePassword().toCharArray());
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        }
        ApiUrls.billingUrl = server.apiUrl();
        Field client = IpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // Retrofit delivers on the main thread on a device; on the JVM it must be told to.
        Handler main = new Handler(Looper.getMainLooper());
        client.set(null, new Retrofit.Builder().baseUrl(server.ipEchoUrl()).callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create())).build());
        offlineImages(context);
        return server;
    }

    /** Flag images load from an outside host: Picasso gets a downloader that never goes out. */
    public static void offlineImages(Context context) {
        if (!offlineImages) {
            offlineImages = true;
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("offline in tests: " + uri);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        }
    }

    /** Posts a form to the backend directly, to set up an account the way the server keeps it. */
    public static String post(String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(server.apiUrl()).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; background requests finish meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
