/*
 * Collects user feedback: topics from a string array are shown in a RecyclerView, tapping one
 * records its title and moves focus to the content box, and submit sends the form. Submission
 * checks for non-empty content and a network connection, logs an analytics event, builds a
 * URL-encoded body and posts it with ApiPostTask; success thanks the user and closes the page,
 * failure only shows a message.
 */
package com.taltedex.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiPostTask;
import app.network.FeedbackTopic;
import app.task.NetworkUtils;
import app.ui.adapter.FeedbackAdapter;

/**
 * 意见反馈：先选问题类型（列表），再填写内容和联系方式，提交到服务器。
 */
public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener,
        FeedbackAdapter.FeedbackClickListener {

    /**
     * Endpoint passed as the first argument to ApiPostTask.execute; the encoded form body is the
     * second.
     */
    static final String FEEDBACK_URL = "https://www.vendor.example/app/feedback";

    private EditText contentEdit;
    private EditText contactEdit;
    private TextView topicText;
    /**
     * Stays empty until a topic is tapped; submit does not require one, so an empty topic can be
     * sent.
     */
    private String topic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_layout);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        topicText = (TextView) findViewById(R.id.feedback_topic);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.feedback_submit).setOnClickListener(this);

        String[] topics = getResources().getStringArray(R.array.feedback_topics);
        List<FeedbackTopic> items = new ArrayList<FeedbackTopic>();
        // Numbers start at 1, so the third topic gets "3".
        for (int i = 0; i < topics.length; i++) {
            // 标题取 url、编号取 iconName、背景取 sortOrder（见 FeedbackAdapter）
            items.add(new FeedbackTopic(topics[i], String.valueOf(i + 1), R.drawable.views_dot));
        }
        FeedbackAdapter adapter = new FeedbackAdapter(this, items);
        adapter.setListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(FeedbackTopic item) {
        topic = item.getTitle();
        topicText.setText(getString(R.string.feedback_topic_chosen, topic));
        // Focus goes to the content box so the user can type right after choosing.
        contentEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            // Called after finish so the custom exit animation replaces the default one.
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else if (v.getId() == R.id.feedback_submit) {
            submit();
        }
    }

    private void submit() {
        // Trimmed first, so content of only spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        // The event is logged before the request, so it counts attempts, not successful
        // submissions.
        StatService.onEvent(this, "意见反馈提交", topic);
        // User-entered fields pass through Uri.encode so & or = inside them cannot split the body:
        // "a&b" is sent as "a%26b".
        String params = "topic=" + Uri.encode(topic) + "&content=" + Uri.encode(content)
                + "&contact=" + Uri.encode(contactEdit.getText().toString().trim())
                + "&version=" + DeviceUtil.getVersionName(this)
                + "&source=" + DeviceUtil.getChannel(this);
        new ApiPostTask(this, true, new ApiPostTask.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(FeedBackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure() {
                // The page stays open with its text intact, so the user can submit again.
                Toast.makeText(FeedBackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        }).execute(FEEDBACK_URL, params);
    }
}
