// Stands in for every outside server the app calls (content hosts, Google, Foursquare, archive.org, prayer-time services) on 127.0.0.1:80 and :443.
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The host names reach 127.0.0.1 through the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file), and https is
 * trusted through the keystore the build makes (target/stub-server.p12, -Djavax.net.ssl.trustStore).
 * One dispatcher picks a handler by Host header and path prefix.
 *
 * Plain sockets rather than com.sun.net.httpserver: that server answers 400 to request lines that real servers
 * take, such as the raw '|' in the app's Places query (result_type=locality|country).
 */
public final class StubServer {

    interface Handler {
        void answer(Exchange ex) throws Exception;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    static final String PASSWORD = "stubserver";
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private static boolean started;

    static {
        route("maps.googleapis.com", "/maps/api/place/autocomplete/json", Google::autocomplete);
        route("maps.googleapis.com", "/maps/api/geocode/json", Google::geocode);

        String c = "content.appvendor.example";
        route(c, "/promotion/app_promotion.json", Content::promotion);
        files(c, "/promotion/images/", "content/promotion/");
        route(c, "/today/today.json", Today::today);
        files(c, "/today/images/", "content/today/");
        route(c, "/articles/", Today::article);
        route(c, "/hijri/app_Android_hijridate.json", Content::hijri);
        route(c, "/sounds/sounds-map.xml", Content::sounds);
        files(c, "/sounds/files/", "content/sounds/");
        route(c, "/wallpapersv2/wallpapers.xml", Content::wallpapers);
        files(c, "/wallpapersv2/files/", "content/wallpapers/");
        route(c, "/cards/cards.xml", Content::cards);
        files(c, "/cards/files/", "content/cards/");
        route(c, "/Media/AthanMedia11.xml", Content::media);
        files(c, "/Media/images/", "content/media/");
        route(c, "/Media/radio/", Content::pls);
        route(c, "/Media/live/", Content::live);
        files(c, "/Media/radio/stream/", "content/radio/");
        route(c, "/picture/", Content::picture);
        route("app-updates.example", "/update/android/app_version.json", Content::version);
        route("content.events-service.example", "/events/calendar.plist", Events::plist);
        route("content.prayer-events.example", "/events/calendar.plist", Events::plist);
        route("archive.org", "/download/", Archive::download);
        route("api.foursquare.com", "/v2/venues/search", Foursquare::search);
        files("api.foursquare.com", "/img/categories_v2/", "places/icons/");
        route("sihat.kemenag.go.id", "/site/get_waktu_sholat", PrayerServices::indonesia);
        route("www.e-solat.gov.my", "/web/waktusolat.php", PrayerServices::malaysia);
        route("namazvakti.diyanet.gov.tr", "/wsNamazVakti.svc", PrayerServices::turkey);
    }

    private StubServer() {
    }

    private static void route(String host, String prefix, Handler handler) {
        ROUTES.add(new Route(host, prefix, handler));
    }

    /** Files of a data folder, by the rest of the path. */
    private static void files(String host, final String prefix, final String dir) {
        route(host, prefix, ex -> ex.file(dir + ex.path.substring(prefix.length())));
    }

    /** Starts both listeners once per JVM; later calls (from any class loader) return at once. */
    public static synchronized void start() {
        if (started || System.getProperty("stubserver.running") != null) return;
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            // Another test run on this machine may hold the ports for a while: wait for it.
            ServerSocket http = null;
            for (int i = 0; http == null; i++) {
                try {
                    http = new ServerSocket(80, 50, lo);
                } catch (BindException e) {
                    if (i == 600) throw e;
                    Thread.sleep(1000);
                }
            }
            listen("http", http);
            listen("https", sslContext().getServerSocketFactory().createServerSocket(443, 50, lo));
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
        started = true;
        System.setProperty("stubserver.running", "true");
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own
        // TLS cannot start once Conscrypt is installed.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void listen(final String scheme, final ServerSocket server) {
        POOL.execute(() -> {
            while (true) {
                try {
                    final Socket s = server.accept();
                    POOL.execute(() -> serve(scheme, s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void serve(String scheme, Socket socket) {
        try (Socket s = socket) {
            BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
            Exchange ex = new Exchange(scheme, new BufferedInputStream(s.getInputStream()), out);
            try {
                Handler h = find(ex.host, ex.path);
                if (h == null) {
                    ex.notFound();
                } else {
                    h.answer(ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!ex.replied) ex.reply(500, "text/plain", "stub server error: " + e + "\n");
            }
        } catch (IOException e) {
            // the client went away or sent no request
        }
    }

    private static Handler find(String host, String path) {
        Route best = null;
        for (Route r : ROUTES) {
            if (r.host.equals(host) && path.startsWith(r.prefix) && (best == null || r.prefix.length() > best.prefix.length())) {
                best = r;
            }
        }
        return best == null ? null : best.handler;
    }
}
