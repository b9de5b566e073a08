/*
 * Runs FeedBackActivity against a LocalServer that answers the feedback path with code 0. An empty
 * submit must only toast, and tapping the third topic row must fill the topic label. A filled
 * submit must post topic and content as form fields, toast thanks and finish. tearDown stops the
 * server even when an assert fails.
 */
package com.taltedex.calendar.views;

import testsupport.LocalServer;

import java.net.URLDecoder;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.FeedBackActivity;
import com.taltedex.calendar.classic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void topicAndTextArePostedToTheServer() throws Exception {
        server = LocalServer.answering("/app/feedback", "{\"code\":0}");

        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        a.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Measuring and laying out the list by hand makes its row views exist before getChildAt(2)
        // reads the third topic.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(2).performClick();
        assertEquals("问题类型：天气不准确", ((TextView) a.findViewById(R.id.feedback_topic)).getText().toString());

        ((EditText) a.findViewById(R.id.feedback_content)).setText("明天的天气和实际不符");
        a.findViewById(R.id.feedback_submit).performClick();
        // The reply arrives from outside the main thread, so the loop sleeps 50 ms and drains the
        // main looper up to 100 times, about five seconds, until the activity finishes.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The raw body is the failure message; decoding it first lets the check compare plain text
        // in field order.
        assertTrue(server.lastBody, URLDecoder.decode(server.lastBody, "UTF-8").startsWith("topic=天气不准确&content=明天的天气和实际不符&contact="));
    }
}
