package com.taltedex.calendar.views;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * 测试用的本机 HTTP 服务：path 上回答 reply，记下最近一次请求正文；应用的服务器设置指向它。
 */
class LocalServer implements HttpHandler {

    private final HttpServer server;
    private final String reply;
    volatile String lastBody;

    LocalServer(String path, String reply) throws IOException {
        this.reply = reply;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, this);
        server.start();
        System.setProperty("calendar.server.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        lastBody = URLDecoder.decode(buf.toString("UTF-8"), "UTF-8");
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    void stop() {
        System.clearProperty("calendar.server.base");
        server.stop(0);
    }
}
