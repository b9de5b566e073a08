/*
 * Shows one schedule read-only and acts as the passive view half of an MVP pair. onCreate binds
 * every row, then creates the presenter, and each click is handed to a presenter call. The
 * presenter drives the screen back through the SchedulePreviewContract.SchedulePreviewView
 * methods, most of which fill a row's text or show or hide a row together with its divider line.
 * Results from launched screens and a schedule-update broadcast return through onActivityResult
 * and the inner receiver, which again pass control to the presenter to reload or finish. The
 * presenter field is set only through setPresenter, so all listeners and callbacks rely on that
 * call having happened.
 */
package com.taltedex.calendar.mvp.schedulepreview;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.CalendarPrefs;

import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.schedule.FollowerList;
import com.taltedex.calendar.schedule.ScheduleActivity;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.CommentDialog;
import com.taltedex.calendar.view.CustomAlertDialog2;

import java.util.List;

public class SchedulePreviewActivity extends AppCompatActivity implements SchedulePreviewContract.SchedulePreviewView {

    public static final String RESULT_START_TIME_KEY = "RESULT_DATA_STARTTIME";
    public static final String REPEAT_START_TIME_KEY = "REPEAT_START_TIME";
    public static final String CLICK_TIME_KEY = "EXTRA_CLICK_TIME";

    /**
     * Request codes checked in onActivityResult; RESULT_OK_CODE is -1, the value Android uses for
     * Activity.RESULT_OK, so the OK branches run only when the launched screen reported success.
     */
    public static final int REQUEST_CODE_ONE = 1;
    public static final int REQUEST_CODE_TEN = 10;
    public static final int RESULT_OK_CODE = -1;
    public static final int REQUEST_EDIT_SCHEDULE = 133;
    public static final int REQUEST_REFRESH = 134;
    private TextView titleCenterText;
    private Button titleRightButton;


    private TextView contextText;
    private TextView descText;

    private View imageLayout;

    private View detailView;
    private View detailLine;
    private TextView detailText;

    private View typeView;
    private TextView typeText;
    private View typeLine;

    private TextView timeText;

    private View alarmView;
    private LinearLayout alarmDescLayout;
    private View alarmLine;

    private View locationView;
    private TextView locationText;
    private View locationLine;

    private View repeatView;
    private TextView repeatText;
    private View repeatLine;

    private View followersLayout;
    private LinearLayout followerGrid;
    private TextView followerTitle;

    private View deleteLayout;
    private View deleteLine;

    private View completeView;
    private ImageView completeIcon;
    private View completeLine;

    private View countdownView;
    private ImageView countdownIcon;
    private TextView countdownText;
    private ImageView countdownArrow;

    private View shareView;
    private TextView shareText;
    private View shareLine;


    private Dialog dialog;

    /**
     * Created with the activity so that onCreate registers and onDestroy unregisters the same
     * instance; Android throws if a receiver that was never registered is unregistered.
     */
    private ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();
    /**
     * Set from the widget4x3_add_schedule extra in onCreate; stays false when the extra is absent.
     */
    boolean fromWidget4x3 = false;
    /**
     * Display density, used in onCreate to turn the 50dp gap into pixels.
     */
    private float density;

    /**
     * Square cell size that fits three items across the screen, computed once in onCreate.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Assigned only in setPresenter; every click listener, dialog button and result callback calls
     * through it.
     */
    private SchedulePreviewContract.SchedulePreviewPresenter presenter;

    /**
     * Keeps the choice in a single-choice dialog between the item callback and the OK callback,
     * because the OK listener receives the button id, not the list position.
     */
    private int selectedRepeatIndex;
    private int selectedOptionIndex;//选中的选项
    /**
     * Set in initViews and reused by showDetailItems, so alarm rows can only be built after
     * initViews has run.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        density = getResources().getDisplayMetrics().density;
        // Three equal cells fill the screen width less 50dp of gaps: a 1080px screen at density 3
        // gives (1080 - 150) / 3 = 310px, and the int cast drops any fraction.
        itemWidth = itemHeight = (int) ((DeviceUtil.getScreenWidth(this) - 50 * density) / 3);
        // Window features have to be requested before setContentView; Android rejects the request
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_preview_activity);
        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        if (getIntent().hasExtra("widget4x3_add_schedule")) {
            fromWidget4x3 = getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }

        // Views are bound before the presenter is built, so if the presenter calls view methods
        // while it is being constructed, the fields are already set.
        initViews();
        // The new presenter is not stored here; the presenter field is filled only when
        // setPresenter is called.
        new SchedulePreviewPresenterImpl(this, this, getIntent());

        // 新建日程成功后帮助提示
        if (getIntent().hasExtra("save")) {
            // showHelpDialog checks the stored preference itself and may return without showing
            // anything.
            showHelpDialog();
        }

        // 注册更新日程广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendar.action.schedule.update");
        // From here until onDestroy, every broadcast with this action is passed to the presenter,
        // including while the activity is in the background.
        registerReceiver(updateReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver stops delivering to a finished
        // activity.
        unregisterReceiver(updateReceiver);
    }

    // 初始化控件
    private void initViews() {

        inflater = LayoutInflater.from(this);

        // 初始化标题栏
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.title);
        titleView.findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
            }
        });
        titleCenterText = titleView.findViewById(R.id.title_center_text);
        titleRightButton = titleView.findViewById(R.id.title_right_button2);

        // Starts editing through the presenter; the button's visibility is switched by hideTitle
        // and showDate.
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.editSchedule();
            }
        });

        // 内容
        contextText = findViewById(R.id.tv_context);
        descText = findViewById(R.id.desc_text);

        imageLayout = findViewById(R.id.image_layout);

        // 详情
        detailView = findViewById(R.id.lay_detail);
        // Row is shown with its text by showContact and removed with its line by hideContact.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onContactClicked();
            }
        });
        ImageView detailIcon = detailView.findViewById(R.id.icon_image);
        detailIcon.setImageResource(R.drawable.schedule_edit_item_url);
        View detailArrow = detailView.findViewById(R.id.arrow);
        detailArrow.setVisibility(View.VISIBLE);
        detailText = (TextView) detailView.findViewById(R.id.title_text);
        detailText.setSingleLine(true);
        // Single line with an end ellipsis keeps a long value to one truncated row.
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailLine = findViewById(R.id.detail_line);


        // 分类
        typeView = findViewById(R.id.lay_type);
        ImageView typeIcon = typeView.findViewById(R.id.icon_image);
        View typeArrow = typeView.findViewById(R.id.arrow);
        // The type row has no click listener, so its arrow is hidden.
        typeArrow.setVisibility(View.GONE);
        typeText = (TextView) typeView.findViewById(R.id.title_text);
        typeText.setSingleLine(true);
        // 0xff1b1d1f is an ARGB color; the leading ff is full alpha, without which the text would
        // be invisible.
        typeText.setTextColor(0xff1b1d1f);
        typeLine = findViewById(R.id.type_line);

        // 时间
        View timeView = findViewById(R.id.lay_time);
        ImageView timeIcon = timeView.findViewById(R.id.icon_image);
        timeIcon.setImageResource(R.drawable.time_icon);
        timeText = (TextView) timeView.findViewById(R.id.title_text);
        timeText.setTextColor(0xff1b1d1f);

        // 提醒
        alarmView = findViewById(R.id.lay_alarms);
        ImageView alarmIcon = alarmView.findViewById(R.id.icon_image);
        alarmIcon.setImageResource(R.drawable.schedule_edit_item_alarm1);

        // Filled with one inflated row per alarm item by showDetailItems.
        alarmDescLayout = findViewById(R.id.alarm_desc_layout);
        alarmLine = findViewById(R.id.alarm_line);

        // 位置
        locationView = findViewById(R.id.lay_location);
        // Row text is set by showSource; the row and its line are removed by hideSource.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSourceClicked();
            }
        });
        ImageView locationIcon = locationView.findViewById(R.id.icon_image);
        locationIcon.setImageResource(R.drawable.schedule_edit_item_location);
        View locationArrow = locationView.findViewById(R.id.arrow);
        locationArrow.setVisibility(View.VISIBLE);
        locationText = (TextView) locationView.findViewById(R.id.title_text);
        locationText.setSingleLine(true);
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationLine = findViewById(R.id.location_line);


        // 重复日程
        repeatView = findViewById(R.id.lay_repeat);
        ImageView repeatIcon = repeatView.findViewById(R.id.icon_image);
        repeatIcon.setImageResource(R.drawable.schedule_edit_item_repeat);
        repeatText = (TextView) repeatView.findViewById(R.id.title_text);
        repeatLine = findViewById(R.id.repeat_line);

        followersLayout = findViewById(R.id.followers_layout);
        // This layout, not the follower grid, carries the click; hideTimeInfo is what hides it.
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMoreClicked();
            }
        });

        followerGrid = (LinearLayout) findViewById(R.id.follower_gridview);

        View follower = findViewById(R.id.lay_follower);
        followerTitle = follower.findViewById(R.id.tv_follower_title);

        //删除
        deleteLayout = findViewById(R.id.delete_layout);
        TextView deleteText = (TextView) findViewById(R.id.tv_delete);
        // Only the text is clickable; the surrounding delete layout and its line are toggled by
        // showActionPanel and hideActionPanel.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDeleteClicked();
            }
        });
        deleteLine = findViewById(R.id.v_delete_line);

        // 标记完成
        completeView = findViewById(R.id.v_complete);
        completeIcon = completeView.findViewById(R.id.icon_image);
        View completeArrow = completeView.findViewById(R.id.arrow);
        completeArrow.setVisibility(View.GONE);
        TextView completeText = (TextView) completeView.findViewById(R.id.title_text);
        completeText.setSingleLine(true);
        completeText.setText("标记完成");
        completeText.setTextColor(0xff1b1d1f);
        // The row is made visible by showEdit or hideEdit, which differ only in the icon they set.
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCompleteClicked();
            }
        });
        completeLine = findViewById(R.id.v_complete_line);

        // 是否计时
        countdownView = findViewById(R.id.v_countdown);
        countdownIcon = countdownView.findViewById(R.id.icon_image);
        countdownText = (TextView) countdownView.findViewById(R.id.title_text);
        // Starts hidden; afterwards only showEmptyView changes its visibility, and that also hides
        // it.
        countdownView.setVisibility(View.GONE);
        countdownText.setSingleLine(true);
        countdownText.setText("以倒计时方式在日历展示");
        // Tapping the row changes state through the presenter; the text color and icon are
        // restyled by showCancelOption, showCompleteOption and hideCompleteOption.
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.switchCompleteState();
            }
        });

        // 箭头紧跟在文字右侧
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) countdownText
                .getLayoutParams();
        // Zero right margin so the arrow placed RIGHT_OF the text sits directly beside the words.
        textLayoutParams.setMargins(textLayoutParams.leftMargin, textLayoutParams.topMargin, 0,
                textLayoutParams.bottomMargin);

        countdownArrow = countdownView.findViewById(R.id.arrow);
        countdownArrow.setVisibility(View.GONE);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) countdownArrow
                .getLayoutParams();
        // addRule with an anchor of 0 clears ALIGN_PARENT_RIGHT; left in place, it would hold the
        // arrow against the right edge instead of beside the text.
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        imageLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.title_text);
        countdownArrow.setLayoutParams(imageLayoutParams);

        // Horizontal padding on both sides equals the text's left margin, spacing the arrow evenly
        // and widening its touch area.
        countdownArrow.setPadding(textLayoutParams.leftMargin, 0, textLayoutParams.leftMargin, 0);
        // The arrow's own listener consumes its taps, so they do not reach the row's listener;
        // visibility is set by showDetail and showCountdown.
        countdownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onResume();
            }
        });

        // 分享
        shareView = findViewById(R.id.lay_share);
        shareText = (TextView) shareView.findViewById(R.id.title_text);
        // Listener is on the text only, so taps elsewhere on the share row do nothing; the row is
        // shown by showPhone and hidden by hideCountdown.
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onDataReady();
            }
        });
        shareLine = findViewById(R.id.lay_share_line);

    }

    // 显示帮助对话框
    private void showHelpDialog() {

        // Final so the anonymous listener below can turn the prompt off.
        final CalendarPrefs prefs = new CalendarPrefs(this);
        // A false flag means the user opted out earlier, so no dialog is built.
        if (!prefs.isWarning()) {
            return;
        }

        CommentDialog dialog = new CommentDialog(SchedulePreviewActivity.this, R.style.commentCustomDialog,
                new CommentDialog.CommentDialogListener() {
                    @Override
                    public void onClose(boolean isDontShow) {
                        // Closing with the box ticked turns the prompt off for later saves;
                        // closing without it leaves it on.
                        if (isDontShow) {
                            prefs.setWarning(false);
                        }
                    }

                    @Override
                    public void onHelp(boolean isDontShow) {
                        if (isDontShow) {
                            prefs.setWarning(false);
                        }
                        Intent intent = new Intent(SchedulePreviewActivity.this, WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("KEY_URL", "http://www.help-site.example/index.html");
                        intent.putExtra("KEY_TITLE", "");
                        intent.putExtra("isHelp", true);
                        startActivity(intent);
                        // Same custom transition pair that startBrowserActivity applies.
                        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                    }
                });
        dialog.show();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_CODE_TEN:
                if (resultCode == RESULT_OK_CODE) {
                    presenter.reload();
                }
                break;
            // A successful refresh makes the presenter finish this screen instead of reloading it.
            case REQUEST_REFRESH:
                if (resultCode == RESULT_OK_CODE) {
                    presenter.finishWithResult();
                }
                break;
            // Reloads whatever result code comes back, including a cancel.
            case REQUEST_CODE_ONE:
                presenter.reload();
                break;
            case REQUEST_EDIT_SCHEDULE:
                // Launched by startEditActivity; a successful edit finishes this screen through
                // the presenter.
                if (resultCode == RESULT_OK_CODE) {
                    presenter.finishWithStartTime();
                }
                break;
        }
    }

    /**
     * 接收更新前端页面广播
     */
    class ScheduleUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only the schedule-update action is forwarded, with the whole intent handed to the
            // presenter.
            if (action.equals("com.taltedex.calendar.action.schedule.update")) {
                presenter.onEditResult(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true so default back handling is skipped; as with
        // the back arrow, no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showAlert(String title, String message) {
        CustomAlertDialog2.Builder builder = new CustomAlertDialog2.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // OK only dismisses, so this alert never calls back into the presenter.
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        CustomAlertDialog2 customAlertDialog = builder.create();
        customAlertDialog.show();
    }

    @Override
    public void showFollowersDlg(FollowerList followerList, long startTime, boolean needAfterUpdate) {

    }

    @Override
    public void showDetail() {
        countdownArrow.setVisibility(View.GONE);
    }

    @Override
    public void showCountdown() {
        countdownArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        titleRightButton.setVisibility(View.GONE);
    }

    @Override
    public void showDate() {
        titleRightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideEdit() {
        // Same row and line as showEdit; only the icon differs, here the no-countdown one.
        completeView.setVisibility(View.VISIBLE);
        completeLine.setVisibility(View.VISIBLE);
        completeIcon.setImageResource(R.drawable.schedule_none_countdown_status);
    }

    @Override
    public void setResultAndFinish(int resultCode, Intent intent) {
        // setResult must come before finish for the result to reach the activity that started this
        // one.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void setPresenter(SchedulePreviewContract.SchedulePreviewPresenter schedulePreviewPresenter) {
        this.presenter = schedulePreviewPresenter;
    }

    @Override
    public void showLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void setTitle(String title) {
        titleCenterText.setText(title);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, boolean isForResult) {
        // With isForResult false, the launched screen's result never reaches onActivityResult.
        if (isForResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void startBrowserActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public void startShareActivity(Intent intent) {

    }

    @Override
    public void startEditActivity(Intent intent) {
        // setClass replaces whatever component the intent named while keeping its extras;
        // REQUEST_EDIT_SCHEDULE routes an OK result to finishWithStartTime, and the 0, 0
        // transition turns the animation off.
        intent.setClass(this, ScheduleActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_SCHEDULE);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startSysCalendarUpdate(Intent intent) {

    }

    @Override
    public void startContactActivity(Intent intent) {

    }

    @Override
    public void startMapActivity(Intent intent) {

    }

    @Override
    public void showEmptyView() {
        // Hides the whole countdown row.
        countdownView.setVisibility(View.GONE);
    }

    @Override
    public void showCancelOption() {
        // showCancelOption and showCompleteOption share the dark text color and differ only in
        // icon.
        countdownText.setTextColor(0xff1b1d1f);
        countdownIcon.setImageResource(R.drawable.schedule_countdown_status);
    }

    @Override
    public void showCompleteOption() {
        countdownText.setTextColor(0xff1b1d1f);
        countdownIcon.setImageResource(R.drawable.schedule_none_countdown_status);
    }

    @Override
    public void showEdit() {
        completeView.setVisibility(View.VISIBLE);
        completeLine.setVisibility(View.VISIBLE);
        completeIcon.setImageResource(R.drawable.schedule_countdown_status);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void hideCompleteOption() {
        // Grey text with the unable icon makes the countdown option look disabled.
        countdownText.setTextColor(0xff888e92);
        countdownIcon.setImageResource(R.drawable.schedule_unable_none_countdown_status);
    }

    @Override
    public void hideDetail() {
        // Removes the image area from layout.
        imageLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNote(String note) {
        // Only sets text; the note's visibility is changed solely by hideNote.
        contextText.setText(note);
    }

    @Override
    public void showMessage(String header) {

    }

    @Override
    public void showSourceDetail(String description) {

    }

    @Override
    public void showLocation(String location) {
        // Unlike showNote, this makes the description visible before filling it, undoing an
        // earlier hideLocation.
        descText.setVisibility(View.VISIBLE);
        descText.setText(location);
    }

    @Override
    public void showContact(String contactInfo) {
        detailView.setVisibility(View.VISIBLE);
        detailLine.setVisibility(View.VISIBLE);
        detailText.setText(contactInfo);
    }

    @Override
    public void showTimeInfo(String timeInfo) {
        timeText.setText(timeInfo);
    }

    @Override
    public void showDetailItems(List<AlarmDescItem> items) {
        // An empty list hides the alarm row, its line and the description container together.
        if (items.size() <= 0) {
            alarmView.setVisibility(View.GONE);
            alarmLine.setVisibility(View.GONE);
            alarmDescLayout.setVisibility(View.GONE);
        } else {
            alarmView.setVisibility(View.VISIBLE);
            alarmLine.setVisibility(View.VISIBLE);
            alarmDescLayout.setVisibility(View.VISIBLE);
            // Clearing first makes each call replace the rows: two calls with two items leave two
            // rows, not four.
            alarmDescLayout.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                AlarmDescItem item = items.get(i);
                // With a null parent the item root's layout_* attributes are not applied; addView
                // gives it the LinearLayout's default params.
                View view = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
                TextView leftText = (TextView) view.findViewById(R.id.left_text);
                leftText.setText(item.getLeftText());
                TextView rightText = (TextView) view.findViewById(R.id.right_text);
                rightText.setText(item.getRightText());
                alarmDescLayout.addView(view);
            }
        }
    }

    @Override
    public void hideSource() {
        locationView.setVisibility(View.GONE);
        locationLine.setVisibility(View.GONE);
    }

    @Override
    public void showSource(String source) {
        locationView.setVisibility(View.VISIBLE);
        locationLine.setVisibility(View.VISIBLE);
        locationText.setText(source);
    }

    @Override
    public void hideContact() {
        detailView.setVisibility(View.GONE);
        detailLine.setVisibility(View.GONE);
    }

    @Override
    public void hideTimeInfo() {
        // Hides the followers layout.
        followersLayout.setVisibility(View.GONE);
    }

    public void hideDelete() {
        // Not part of the contract; looks the bottom space up on each call and is used by
        // hideEditAndDelete.
        findViewById(R.id.fl_bottom_space).setVisibility(View.GONE);
    }

    @Override
    public void hideNote() {
        contextText.setVisibility(View.GONE);
    }

    @Override
    public void hideLocation() {
        descText.setVisibility(View.GONE);
    }

    @Override
    public void showRepeatInfo(String repeatInfo) {
        repeatView.setVisibility(View.VISIBLE);
        repeatLine.setVisibility(View.VISIBLE);
        repeatText.setText(repeatInfo);
    }


    @Override
    public void showConfirmDialog(String title, String message, final String[] options, int checked) {
        CustomAlertDialog2.Builder builder = new CustomAlertDialog2.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        if (options != null && options.length > 0) {
            // Seeded so OK without touching the list still sends a valid index: checked = -1 sends
            // 0, checked = 2 sends 2 unless the user picks another.
            selectedOptionIndex = Math.max(checked, 0);
            builder.setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectedOptionIndex = which;
                }
            });
        }
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // options is final and captured, so this check matches the one that
                        // decided whether a list was shown; with no choices the presenter gets -1.
                        if (options != null && options.length > 0) {
                            presenter.deleteSchedule(selectedOptionIndex);
                        } else {
                            presenter.deleteSchedule(-1);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        CustomAlertDialog2 customAlertDialog = builder.create();
        customAlertDialog.show();
    }

    @Override
    public void showOptionsDialog(String[] options, int checked) {
        CustomAlertDialog2.Builder builder = new CustomAlertDialog2.Builder(this);
        builder.setTitle("此日程为重复日程");
        // Same seeding as in showConfirmDialog; options is used without a null check here.
        selectedRepeatIndex = Math.max(checked, 0);
        builder.setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedRepeatIndex = which;
            }
        });
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter receives the list position last picked, or the seeded
                        // default.
                        presenter.onCompleteOptionSelected(selectedRepeatIndex);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        CustomAlertDialog2 customAlertDialog = builder.create();
        customAlertDialog.show();
    }

    @Override
    public void showActionPanel() {
        // The action panel is the delete layout plus its divider line.
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActionPanel() {
        deleteLayout.setVisibility(View.GONE);
        deleteLine.setVisibility(View.GONE);
    }

    @Override
    public void startDetailActivity(Intent intent) {

    }

    @Override
    public void startRemindActivity(Intent intent) {

    }

    @Override
    public void startSearchActivity(Intent intent) {

    }

    @Override
    public void startSysCalendarDisplay(Intent intent) {

    }

    @Override
    public void showRemark(String remark) {
        // Fills and shows the type row and its line.
        typeView.setVisibility(View.VISIBLE);
        typeLine.setVisibility(View.VISIBLE);
        typeText.setText(remark);
    }

    @Override
    public void showPhone(String text) {
        // Fills and shows the share row and its line; hideCountdown hides both.
        shareView.setVisibility(View.VISIBLE);
        shareLine.setVisibility(View.VISIBLE);
        shareText.setText(text);
    }

    @Override
    public void hideCountdown() {
        shareView.setVisibility(View.GONE);
        shareLine.setVisibility(View.GONE);
    }

    @Override
    public void hideRemark() {
        typeView.setVisibility(View.GONE);
        typeLine.setVisibility(View.GONE);
    }

    @Override
    public void hideRepeatInfo() {
        repeatView.setVisibility(View.GONE);
        repeatLine.setVisibility(View.GONE);
    }

    @Override
    public void hideEditAndDelete() {
        // Hides the complete row and line, then the bottom space through hideDelete.
        completeView.setVisibility(View.GONE);
        completeLine.setVisibility(View.GONE);
        hideDelete();
    }

}
