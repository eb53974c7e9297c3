// Stand-in for the internet artwork download service: a local HTTP server handing out image files from a folder.
package com.gl.music.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Serves image files from one folder over HTTP on 127.0.0.1. A GET to /artwork?name=X answers 200
 * with a regular file whose name, without its last extension, equals X ignoring case; the content
 * type comes from the file's ending. Any other request, or a name with no match, gets a 404 with
 * no body. Call start before getPort reports the bound port, and stop to release it; main runs the
 * server from the command line.
 */
public class ArtworkServer {

    private final File folder;
    private final int port;
    private HttpServer server;

    public ArtworkServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    /** Binds to 127.0.0.1 on the port given (0 = a free port) and starts serving. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/artwork", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The port actually bound, or the requested one before start(). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            File file = null;
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())
                    && "/artwork".equals(exchange.getRequestURI().getPath())) {
                String name = queryParam(exchange.getRequestURI().getRawQuery(), "name");
                if (name != null) {
                    file = find(name);
                }
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** The file in the folder whose name without extension equals name, ignoring case. */
    private File find(String name) {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            String base = f.getName();
            int dot = base.lastIndexOf('.');
            if (dot > 0) {
                base = base.substring(0, dot);
            }
            if (base.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    private static String queryParam(String rawQuery, String key) throws UnsupportedEncodingException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            if (URLDecoder.decode(k, "UTF-8").equals(key)) {
                return eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            }
        }
        return null;
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** Arguments: folder [port]; the port defaults to 8765. Runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ArtworkServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        ArtworkServer s = new ArtworkServer(new File(args[0]), port);
        s.start();
        System.out.println("Artwork server at http://127.0.0.1:" + s.getPort() + "/artwork?name=");
        Thread.currentThread().join();
    }
}
