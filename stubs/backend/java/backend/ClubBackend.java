package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the club's backend server, which the app's REST calls need and which cannot be
 * had. Run from the project directory, with the hosts file as its argument (stubs/backend/hosts when
 * none): it reads stubs/backend/data.json and data/*.json into memory, serves stubs/backend/images,
 * and listens on the hosts file's address (127.0.0.1) at 443 (https, the keystore
 * target/backend/server.p12 that build/backend-cert.sh makes), 80 and 31860 (http); the app's
 * JVM resolves its hosts to 127.0.0.1 through stubs/backend/hosts and the Router tells them
 * apart by the Host header. Each area of endpoints is one small class registered below. All
 * calls run on one thread, so the in-memory data needs no locking. When the ports are taken
 * (another instance running) it says so and exits with 0.
 */
public final class ClubBackend {
    private static final Path DIR = Paths.get("stubs/backend");
    private static final Path KEYSTORE = Paths.get("target/backend/server.p12");
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private ClubBackend() {
    }

    public static void main(String[] args) throws Exception {
        ClubData data = ClubData.load(DIR);
        Router router = new Router();
        MatchApi matchApi = new MatchApi(data);
        new ClubApi(data, matchApi).register(router);
        matchApi.register(router);
        new SquadApi(data).register(router);
        new VersionApi(data).register(router);
        new FestivalApi(data).register(router);
        new MallApi(data).register(router);
        new CircleApi(data).register(router);
        new ActivityApi(data).register(router);
        new WallpaperApi(data).register(router);
        new UserApi(data).register(router);
        new ContentApi(data, matchApi).register(router);
        new AnalyticsApi().register(router);
        new SocialApi(data).register(router);
        new OverlayApi(data).register(router);
        new AttachmentApi().register(router);
        new Pages(data, DIR.resolve("images").toAbsolutePath().normalize()).register(router);

        if (!Files.isRegularFile(KEYSTORE)) {
            System.err.println("ClubBackend: " + KEYSTORE + " is missing; run build/backend-cert.sh from the project directory");
            System.exit(1);
        }
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        List<HttpServer> servers = new ArrayList<>();
        servers.add(https);
        servers.add(HttpServer.create());
        servers.add(HttpServer.create());
        int[] ports = {443, 80, 31860};
        // The address the app's hosts resolve to: the first one of the hosts file the test JVM reads.
        Path hosts = args.length > 0 ? Paths.get(args[0]) : DIR.resolve("hosts");
        InetAddress loopback = InetAddress.getByName(Files.readAllLines(hosts).stream()
                .filter(line -> !line.trim().isEmpty() && !line.startsWith("#")).findFirst().get().trim().split("\\s+")[0]);
        for (int i = 0; i < servers.size(); i++) {
            try {
                servers.get(i).bind(new InetSocketAddress(loopback, ports[i]), 0);
            } catch (BindException taken) {
                System.out.println("ClubBackend: port " + ports[i] + " is already taken (another instance running?); exiting");
                for (int j = 0; j < i; j++) servers.get(j).stop(0);
                System.exit(0);
            }
        }
        ExecutorService oneThread = Executors.newSingleThreadExecutor();
        for (HttpServer server : servers) {
            server.createContext("/", router);
            server.setExecutor(oneThread);
            server.start();
        }
        System.out.println("ClubBackend: listening on " + loopback.getHostAddress() + " ports 443 (https), 80, 31860");
    }

    static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
