// Stand-in for the update server at apps.example, which can't be had here: serves the version
// manifest and the APK over HTTPS on 127.0.0.1:443 with the self-signed stubs/apps.example.p12.
// Run: java stubs/UpdateServer.java APK VERSION VERSION_CODE
import com.sun.net.httpserver.*;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.*;
import java.util.HexFormat;
import javax.net.ssl.*;

public class UpdateServer {
  public static void main(String[] args) throws Exception {
    Path apk = Path.of(args[0]);
    KeyStore store = KeyStore.getInstance("PKCS12"); char[] password = "changeit".toCharArray();
    try (FileInputStream input = new FileInputStream("stubs/apps.example.p12")) { store.load(input, password); }
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509"); keys.init(store, password);
    SSLContext ssl = SSLContext.getInstance("TLS"); ssl.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0); server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    // The server's one dispatcher thread handles the requests in turn, so they can share one digest.
    MessageDigest sha = MessageDigest.getInstance("SHA-256");
    server.createContext("/api/sono-android/version", exchange -> send(exchange, "application/json", String.format("{\"version\":\"%s\",\"versionCode\":%s,"
      + "\"updateUrl\":\"https://apps.example/sono-android.apk\",\"autoUpdateEnabled\":true,\"clientUpdate\":{\"versionCode\":%2$s,\"androidSha256\":\"%s\"}}",
      args[1], args[2], HexFormat.of().formatHex(sha.digest(Files.readAllBytes(apk)))).getBytes("UTF-8")));
    server.createContext("/sono-android.apk", exchange -> send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk)));
    server.start();
  }

  static void send(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
    exchange.getResponseHeaders().set("Content-Type", type); exchange.sendResponseHeaders(200, body.length);
    try (var output = exchange.getResponseBody()) { output.write(body); }
  }
}
