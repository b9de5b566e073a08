package com.taltedex.calendar.views;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltedex.calendar.FeedBackActivity;
import com.taltedex.calendar.classic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("calendar.server.base");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void topicAndTextArePostedToTheServer() throws Exception {
        final String[] body = new String[1];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                body[0] = URLDecoder.decode(buf.toString("UTF-8"), "UTF-8");
                byte[] reply = "{\"code\":0}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        System.setProperty("calendar.server.base", "http://127.0.0.1:" + server.getAddress().getPort());

        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        a.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(2).performClick();
        assertEquals("问题类型：天气不准确", ((TextView) a.findViewById(R.id.feedback_topic)).getText().toString());

        ((EditText) a.findViewById(R.id.feedback_content)).setText("明天的天气和实际不符");
        a.findViewById(R.id.feedback_submit).performClick();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(body[0], body[0].startsWith("topic=天气不准确&content=明天的天气和实际不符&contact="));
    }
}
