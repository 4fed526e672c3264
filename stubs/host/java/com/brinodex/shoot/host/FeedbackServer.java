package com.brinodex.shoot.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the feedback service that ShootSendFeedback posts its reports to: an HTTP server
 * on this machine that stores each posted body as a file in the folder it is given and answers
 * 200. The run points the feedback host name at 127.0.0.1 (stubs/feedback/hosts, see README).
 * The start runs it in-process; alone: java FeedbackServer.java PORT FOLDER
 */
public final class FeedbackServer {

    private FeedbackServer() {
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File report = new File(folder, "post-" + System.nanoTime() + ".txt");
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, report.toPath());
                }
                System.out.println("feedback: " + exchange.getRequestURI() + " -> " + report);
                byte[] answer = "OK".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
