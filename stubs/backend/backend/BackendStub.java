/*
 * Small working replacement of the app's backend, which can't be had here. It answers on
 * this machine at the domain of res/xml/config.xml:
 *   getchanneldata.php  the requesting channel's config, from channels.properties beside this folder;
 *   bugcollect.php      keeps each report: prints it and appends it to the report file.
 * Both take the form that BaseBusi posts, refuse a signature other than the one
 * com.quatenix.bysq.util.Util.checkSignH5 makes (403), and answer JSON.
 */
package backend;

import com.fendaria.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BackendStub {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private final HttpServer server;
    private final Properties channels = new Properties();
    public final File reports;

    public BackendStub(int port, File channelData, File reports) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(channelData), StandardCharsets.UTF_8)) {
            channels.load(in);
        }
        this.reports = reports;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/getchanneldata.php", ex -> {
            Map<String, String> form = signedForm(ex);
            if (form == null) {
                return;
            }
            String config = channels.getProperty(form.get("channel"));
            reply(ex, config == null ? 404 : 200, config == null ? "{\"cstatus\":0}" : config);
        });
        server.createContext("/bugcollect.php", ex -> {
            Map<String, String> form = signedForm(ex);
            if (form == null) {
                return;
            }
            String report = "channel=" + form.get("channel") + " vercode=" + form.get("vercode")
                    + " vername=" + form.get("vername") + " content=" + form.get("content");
            System.out.println("bugcollect: " + report);
            synchronized (this) {
                try (FileWriter w = new FileWriter(reports, StandardCharsets.UTF_8, true)) {
                    w.write(report + "\n");
                }
            }
            reply(ex, 200, "{\"code\":0}");
        });
        server.start();
    }

    /** Starts on the port of a domain such as http://localhost:8089/, with the data beside this folder. */
    public static BackendStub start(String domain, File reports) throws IOException {
        return new BackendStub(java.net.URI.create(domain).getPort(), new File("stubs/backend/channels.properties"), reports);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> signedForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = form.get("token");
        if (token == null || !MD5Util.getMD5String("token=" + token + "&key=" + SIGN_KEY).equals(form.get("data"))) {
            reply(ex, 403, "{\"code\":-1,\"msg\":\"bad sign\"}");
            return null;
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

}
