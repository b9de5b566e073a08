/*
 * Shows a form that creates or edits one birthday record, with its name, sex, date (solar or
 * lunar) and reminder offsets. In onStart the fragment loads a record from intent extras or the
 * scheduler's database, clones it into editingBirthday, and then wires up the views; it must load
 * before it wires, because every view reads that copy. Each edit handler changes editingBirthday
 * and then calls onRelease, which sets the inherited keyboardShown flag and pushes a new title to
 * the host activity. Saving checks the fields with MemorialValidator, computes the next
 * occurrence, writes the record and reschedules the daily alarm. Closing compares the copy against
 * originalBirthday and asks for confirmation before discarding changes.
 */
package com.taltedex.calendar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.MainTab;
import com.taltedex.calendar.birthday.activity.BirthdayActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.huangli.LunarConverter;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.DatePickerDialog;
import com.taltedex.calendar.weather.entities.LunarDate;
import app.alarm.DailyAlarmReceiver;
import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.birthday.alarm.MemorialValidator;
import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import util.AgeCalculator;
import util.FestivalResolver;
import app.prefs.AlarmPrefs;
import app.task.DateUtils;
import app.task.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BirthEditFragment extends BaseFragment {

    /**
     * Used as the activity result for a newly created record. An existing record reports
     * REQUEST_CODE_EDIT + 1 (2), a deletion reports 3, and a save through onRefresh reports
     * MemorialEditFragment.RESULT_SAVED.
     */
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Intent extra keys that mark the launch as editing a stored record; when both are present,
     * the numeric id wins over the uuid.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_UUID = "uuid";

    /**
     * The working copy that every control reads and changes; loadBirthday fills it by cloning
     * originalBirthday, and it stays null when loading aborts, which makes initViews bind nothing.
     */
    private Birthday editingBirthday;
    /**
     * The record as loaded, or as defaulted for a new entry; onHide uses equals against it to
     * decide between closing at once and asking whether to discard changes.
     */
    private Birthday originalBirthday;
    private EditText nameEdit;

    private LinearLayout birthLayout;
    private RelativeLayout birthdayHeader;
    private LinearLayout dateLayout;
    private LinearLayout horoscopeLayout;
    private LinearLayout birthdayFooter;

    private TextView headerDate;
    private TextView dateText;
    private TextView dateContent;
    private TextView horoscopeContent;

    private RelativeLayout alarmHeader;
    private LinearLayout alarmFooter;

    private ImageView sexSwitcher;
    private RelativeLayout sexLayout;

    /**
     * Despite its name, this holds the BirthdayAlarmScheduler singleton, which is used here for
     * every get, find, add, update and delete of records.
     */
    private BirthdayAlarmScheduler birthdayDatabase;

    /**
     * Set once in loadBirthday. It decides whether saving stamps a uuid and timestamps and adds
     * rather than updates, which result code is returned, whether the delete button shows, and the
     * title text.
     */
    private boolean isNewBirthday;

    private TextView leftDayContent;
    private LinearLayout chineseHoroscopeLayout;
    private TextView chineseHoroscopeContent;

    /**
     * Launch-origin flags read from intent extras. With fromScheduleDetail set, every exit path
     * starts MainTab before finishing; fromFormGuide opens BirthdayActivity with a "rate" extra
     * after a successful save; addToSchedule mirrors the "widget4x3_add_schedule" extra.
     */
    private boolean fromScheduleDetail = false;
    private boolean fromBirthdayList = false;
    private boolean fromFormGuide = false;
    boolean addToSchedule = false;
    /**
     * The view that was last set up; onStart compares it with getView() so the listeners and
     * fields are bound once per created view rather than on every start.
     */
    private View initializedView;

    /**
     * Closes the screen after a save or when nothing was edited: it returns 1 for a new record and
     * 2 for an existing one, after hiding the soft keyboard from the name field.
     */
    private void finishWithResult() {
        hideEditTextKeyboard(nameEdit);
        if (isNewBirthday)
            getActivity().setResult(BirthEditFragment.REQUEST_CODE_EDIT);
        else
            getActivity().setResult(REQUEST_CODE_EDIT + 1);
        // When the screen was launched from schedule detail, the main tab is started again before
        // this activity finishes, so the user lands there instead of on the previous screen.
        if (fromScheduleDetail) {
            Intent i = new Intent(getActivity(), MainTab.class);
            startActivity(i);
        }
        getActivity().finish();
    }

    /**
     * Called from the header tap, from initHeaderViews and after a date is picked. It only ever
     * makes the footer visible and refreshes its contents, and it does so only once a day is set
     * (day 0 means no date yet).
     */
    private void updateFooterVisibility() {
        // Show the footer once a day has been set.
        if (editingBirthday.getDay() != 0) {
            birthdayFooter.setVisibility(View.VISIBLE);
            updateBirthdayDisplay();
        }
    }


    /**
     * Binds the four reminder chips. Each chip toggles a reminder whose offset is in minutes
     * before the day: 0, 1440 (one day), 4320 (three days) and 10080 (one week). It then repaints
     * the chips and marks the form as edited.
     */
    private void initAlarmViews() {
        final View view = getView();
        LinearLayout layout = view.findViewById(R.id.alarm_layout);
        alarmHeader = layout.findViewById(R.id.birthday_alarm_header);
        alarmFooter = layout.findViewById(R.id.birthday_alarm_footer);
        alarmFooter.setVisibility(View.VISIBLE);

        LinearLayout beforeTodayAlarmLayout = layout.findViewById(R.id.birthday_before_today);
        LinearLayout beforeOneDayAlarmLayout = layout.findViewById(R.id.birthday_before_one_day);
        LinearLayout beforeThreeDaysAlarmLayout = layout.findViewById(R.id.birthday_before_three_days);
        LinearLayout beforeOneWeekAlarmLayout = layout.findViewById(R.id.birthday_before_one_week);

        beforeTodayAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择生日当天提醒");
                // The offset must equal one of the exact values that updateAlarmButtons checks,
                // because toggleAlarm finds existing reminders by strict equality of offsets.
                toggleAlarm(0);
                updateAlarmButtons();
                onRelease();
            }
        });


        beforeOneDayAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一天提醒");
                // 24 * 60 = 1440 minutes, which is one day ahead.
                toggleAlarm(24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        beforeThreeDaysAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前三天提醒");
                // 3 * 24 * 60 = 4320 minutes.
                toggleAlarm(3 * 24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        beforeOneWeekAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一周提醒");
                // 7 * 24 * 60 = 10080 minutes.
                toggleAlarm(7 * 24 * 60);
                updateAlarmButtons();
                onRelease();
            }
        });

        // The first paint, so that reminders loaded with the record show as selected before any
        // tap.
        updateAlarmButtons();
    }

    /**
     * Binds the birthday section. Tapping the header expands the footer, tapping its right part
     * opens the date picker, and the footer's rows (converted date, horoscope, Chinese horoscope,
     * days left) are looked up for updateBirthdayDisplay to fill.
     */
    private void initHeaderViews() {
        // Header related initialization.
        final View view = getView();
        birthLayout = view.findViewById(R.id.birth_layout);
        birthdayHeader = birthLayout.findViewById(R.id.birthday_header);
        birthdayHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "展开生日");
                updateFooterVisibility();
            }
        });

        headerDate = (TextView) birthdayHeader.findViewById(R.id.birthday_header_date);
        LinearLayout header_right = (LinearLayout) birthdayHeader.findViewById(R.id.birthday_header_right);
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "打开日期picker");
                showDatePicker();
            }
        });

        birthdayFooter = birthLayout.findViewById(R.id.birthday_footer);
        dateLayout = birthLayout.findViewById(R.id.birthday_date_layout);
        dateText = dateLayout.findViewById(R.id.birthday_date_text);
        dateContent = dateLayout.findViewById(R.id.birthday_date_content);
        horoscopeLayout = birthLayout.findViewById(R.id.birthday_horoscope_layout);
        horoscopeContent = horoscopeLayout
                .findViewById(R.id.birthday_horoscope_content);

        chineseHoroscopeLayout = birthLayout.findViewById(R.id.birthday_chinese_horoscope_layout);
        chineseHoroscopeContent = chineseHoroscopeLayout
                .findViewById(R.id.birthday_chinese_horoscope_content);
        leftDayContent = birthLayout.findViewById(R.id.birthday_left_day_content);


        // The footer starts hidden and is shown straight away if the record already has a day. A
        // new record always has one, because loadBirthday defaults it to a real calendar date.
        birthdayFooter.setVisibility(View.GONE);
        updateFooterVisibility();

    }

    /**
     * Load birthday to show.
     */
    private void loadBirthday() {
        // 创建或者打开安排数据库
        birthdayDatabase = BirthdayAlarmScheduler.getInstance(getActivity());
        // The default result is set first, so leaving by any path that sets no other result
        // reports a cancel to the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);

        Intent i = getActivity().getIntent();
        // A "type" extra other than "birthday" stops loading early; editingBirthday stays null,
        // isNewBirthday keeps its false default, and initViews later skips all binding.
        if (i.hasExtra("type")) {
            if (!i.getStringExtra("type").equals(
                    "birthday"))
                return;
        }
        // The record counts as new only when neither the id nor the uuid extra was sent.
        if (i.hasExtra(EXTRA_ID) || i.hasExtra(EXTRA_UUID)) {
            isNewBirthday = false;
        } else {
            isNewBirthday = true;
        }

        if (i.hasExtra("isFromScheduleDetail"))
            fromScheduleDetail = i.getBooleanExtra("isFromScheduleDetail", false);

        if (i.hasExtra("isFromBirthdayList"))
            fromBirthdayList = i.getBooleanExtra("isFromBirthdayList", false);

        if (i.hasExtra("form_guide_in"))
            fromFormGuide = i.getBooleanExtra("form_guide_in", false);

        if (i.hasExtra("widget4x3_add_schedule"))
            addToSchedule = i.getBooleanExtra("widget4x3_add_schedule", false);

        // A new record takes its default date from the "time" extra, then "startTime", then
        // "starttime", with Long.MIN_VALUE meaning the extra was absent. If none is present, today
        // is used.
        if (isNewBirthday) {
            originalBirthday = new Birthday();
            Calendar defaultDate;
            long time_long = i.getLongExtra("time",
                    Long.MIN_VALUE);
            if (time_long == Long.MIN_VALUE) {
                time_long = i.getLongExtra("startTime", Long.MIN_VALUE);
            }
            if (time_long == Long.MIN_VALUE && i.hasExtra("starttime")) {
                time_long = i.getLongExtra("starttime", Long.MIN_VALUE);
            }
            if (time_long != Long.MIN_VALUE) {
                // 把日历转为当前time_long的日历
                defaultDate = Calendar.getInstance();
                defaultDate.setTimeInMillis(time_long);
                // 如果这一天是小于今天
                if (DateUtils.compareDate(defaultDate.getTime(), new Date()) < 0) {
                    defaultDate = Calendar.getInstance();
                }

                // Defaults are stored as a non-leap date. The month is zero-based as
                // Calendar.MONTH returns it (January = 0), which is why later conversions add 1
                // for the converters and subtract 1 from their results.
                originalBirthday.setLeapMonth(0);
                originalBirthday.setYear(defaultDate.get(Calendar.YEAR));
                originalBirthday.setMonth(defaultDate.get(Calendar.MONTH));
                originalBirthday.setDay(defaultDate.get(Calendar.DATE));

            } else {
                defaultDate = Calendar.getInstance();
                originalBirthday.setLeapMonth(0);
                originalBirthday.setYear(defaultDate.get(Calendar.YEAR));
                originalBirthday.setMonth(defaultDate.get(Calendar.MONTH));
                originalBirthday.setDay(defaultDate.get(Calendar.DATE));
            }
            originalBirthday.setSex(0);

            // A new record starts with a same-day reminder (offset 0). It is added to
            // originalBirthday before cloning, so an untouched new form still compares equal in
            // onHide.
            toggleAlarm(originalBirthday, 0);

        } else {
            // 获取ID
            if (i.hasExtra(EXTRA_ID)) {
                // The id extra is known to be present here, so the default of 0 is never used as a
                // lookup key.
                long id = i.getLongExtra(EXTRA_ID, 0);
                originalBirthday = birthdayDatabase.getBirthday(id);
            }else if(i.hasExtra(EXTRA_UUID)) {
                String uuid = i.getStringExtra(EXTRA_UUID);
                // A blank uuid skips the lookup, which leaves originalBirthday null and leads to
                // the not-found path below.
                if(!StringUtils.isBlank(uuid)) {
                    originalBirthday = birthdayDatabase.findBirthday(uuid);
                }
            }
            // A stored record that cannot be found shows a toast and finishes the activity;
            // editingBirthday stays null so no view binding happens.
            if (originalBirthday == null) {
                Toast toast = Toast.makeText(getActivity(),
                        R.string.birthday_birthday_not_found, Toast.LENGTH_LONG);
                toast.show();
                getActivity().finish();
                return;
            }
        }
        // 获取进行编辑的数据
        if (originalBirthday != null) {
            // All edits go to this clone, while originalBirthday keeps the loaded state for the
            // unsaved-changes check in onHide.
            editingBirthday = (Birthday) originalBirthday.clone();
        }
    }

    /**
     * Binds the delete button to a confirmation dialog. Confirming deletes the stored row by the
     * record's id, returns result 3 and finishes; cancelling only records an analytics event.
     */
    private void initDeleteButton() {
        Button deleteButton = (Button) getView().findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出对话框提示用户是否确定删除
                new CustomAlertDialog.AlertDialogBuilder(getActivity())
                        .setMessage(R.string.birthday_delete_confirm2)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-确认");
                                hideEditTextKeyboard(nameEdit);
                                // 删除安排
                                long rowid = editingBirthday.getId();
                                birthdayDatabase.deleteBirthday(rowid);
                                // 结束调用activity
                                getActivity().setResult(3);
                                getActivity().finish();
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatService.onEvent(getActivity(), "BirthEditFragment", "删除生日-取消");
                    }
                }).create()
                        .show();
            }
        });

        // 如果是添加状态，取消掉删除按钮
        if (isNewBirthday) {
            // A record that has not been saved yet has no row to delete, so the button is removed
            // from the layout.
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Caps the field's total length at maxLength characters. When input would go past the cap it
     * shows a toast and keeps only the part of the input that fits.
     */
    public class LengthLimitFilter implements InputFilter {
        private int maxLength;

        public LengthLimitFilter(int maxLength) {
            super();
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The room left after the replaced range dend - dstart is taken out. For example, with
            // maxLength 10, an 8-character field and a 5-character paste at the end, remaining is
            // 2, so "abcde" becomes "ab" and the toast appears.
            int remmaing = maxLength - (dest.length() - (dend - dstart));
            int insert = end - start;
            if (remmaing < insert) {
                Toast.makeText(getContext(), "不能超过" + maxLength + "个字",
                        Toast.LENGTH_LONG).show();
            }
            // Returning "" rejects the input entirely, a subsequence truncates it, and returning
            // null accepts the source unchanged, as InputFilter defines.
            if (remmaing <= 0) {
                return "";
            } else if (remmaing < insert) {
                return source.subSequence(start, start + remmaing);
            } else {
                return null;
            }
        }
    }


    /**
     * Binds the name field. The loaded name is filled in before the watcher and the 10-character
     * filter are attached, so loading neither counts as an edit nor gets cut by the filter.
     */
    private void initNameInput() {
        RelativeLayout nameLayout = (RelativeLayout) getView().findViewById(
                R.id.name_layout);
        nameEdit = (EditText) nameLayout.findViewById(R.id.name);

        fillNameField();

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text counts as an edit; clearing the field does not call
                // onRelease.
                if (s != null && s.length() > 0) {
                    onRelease();
                }
            }
        });
        nameEdit.setFilters(new InputFilter[]{new LengthLimitFilter(10)});

    }

    /**
     * Binds the sex toggle, which alternates between 0 and 1. Any other stored value shows the
     * unknown icon and becomes 0 on the first tap.
     */
    private void initSexSwitch() {
        // Init sex switch button.
        sexLayout = (RelativeLayout) getView().findViewById(
                R.id.sex_layout);
        sexSwitcher = (ImageView) sexLayout
                .findViewById(R.id.sex_switcher);
        updateSexIcon();

        sexSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BirthEditFragment", "选择性别");

                int oldSex = editingBirthday.getSex();
                int newSex = oldSex == 0 ? 1 : 0;
                editingBirthday.setSex(newSex);

                updateSexIcon();

                onRelease();
            }
        });
    }

    /**
     * Binding runs only when loading produced a record. The name, sex, header, reminder and delete
     * bindings each read editingBirthday.
     */
    private void initViews() {
        if (editingBirthday != null) {
            initNameInput();
            initSexSwitch();
            initHeaderViews();
            initAlarmViews();
            initDeleteButton();
        }
    }

    /**
     * 规定生日提醒表单验证并保存
     */
    private boolean saveBirthday() {

        if (isNewBirthday) {
            editingBirthday.setUuid(UUID.randomUUID().toString());
            editingBirthday.setState("n");
            editingBirthday.setCreateTime(new Date());
            editingBirthday.setUpdateTime(new Date());

        } else {
            // getState is called without a null check, so existing records are expected to carry a
            // state string.
            if (!editingBirthday.getState().equals("n"))
                editingBirthday.setState("u");
        }

        // 获取名称
        String name = nameEdit.getText().toString();

        // 检查名称
        if (!MemorialValidator.validateName(getActivity(), name)) {
            return false;
        }
        editingBirthday.setName(name);

        // 检查年份
        if (!MemorialValidator.validateDateRange(getActivity(),
                editingBirthday.getYear(), editingBirthday.getMonth(),
                editingBirthday.getDay())) {
            return false;
        }
        // 存入备注项目
        editingBirthday
                .setNote(getString(R.string.birthday_default_note));

        editingBirthday.setFlag(0);

        // 公历
        if (editingBirthday.getCalendarType().equalsIgnoreCase("S")) {
            editingBirthday.setNextDate(new Date(AgeCalculator.getSolarTimestamp(
                    getContext(), editingBirthday.getYear(),
                    editingBirthday.getMonth(), editingBirthday.getDay())));
        } else {
            editingBirthday.setNextDate(new Date(AgeCalculator.getLunarTimestamp(
                    getContext(), editingBirthday.getYear(),
                    editingBirthday.getMonth(), editingBirthday.getDay())));
        }

        // 生日提醒检查
        if (isNewBirthday) {
            // The extra check before adding applies only to new records; updates skip it.
            if (!MemorialValidator.validateBeforeAdd(getActivity(),
                    editingBirthday)) {
                return false;
            }

            // 添加到数据库
            birthdayDatabase.addBirthday(editingBirthday);
        } else {
            birthdayDatabase.updateBirthday(editingBirthday);
        }

        (new DailyAlarmReceiver()).rescheduleAlarm(getActivity());

        Toast toast = Toast.makeText(getActivity(), R.string.birthday_saved,
                Toast.LENGTH_SHORT);
        toast.show();

        return true;
    }

    /**
     * Opens the dialer with an empty "tel:" number, leaving the user to enter one; nothing is
     * dialled automatically.
     */
    private void callPhone() {

        // 用intent启动拨打电话
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"));
        startActivity(intent);

    }

    /**
     * Toggles the reminder with exactly this offset on the working copy: it removes it if present,
     * otherwise adds a type-2 reminder tied to the record's id. For example, reminders [0] toggled
     * with 1440 become [0, 1440], and toggling 0 then leaves [1440].
     */
    private void toggleAlarm(long offset) {
        List<BirthdayAlarm> alarms = editingBirthday.getAlarms();
        BirthdayAlarm birthdayAlarm = null;

        for (BirthdayAlarm alarm : alarms) {
            if (alarm.getOffsetMinutes() == offset) {
                birthdayAlarm = alarm;
                break;
            }
        }

        if (birthdayAlarm != null) {
            alarms.remove(birthdayAlarm);
        } else {
            birthdayAlarm = new BirthdayAlarm();
            birthdayAlarm.setBirthdayId(editingBirthday.getId());
            birthdayAlarm.setType(2L);
            birthdayAlarm.setOffsetMinutes(offset);
            alarms.add(birthdayAlarm);
        }
    }

    /**
     * The same toggle applied to a given record; loadBirthday uses it on originalBirthday before
     * the working copy exists.
     */
    private void toggleAlarm(Birthday birthday, long offset) {
        List<BirthdayAlarm> alarms = birthday.getAlarms();
        BirthdayAlarm birthdayAlarm = null;

        for (BirthdayAlarm alarm : alarms) {
            if (alarm.getOffsetMinutes() == offset) {
                birthdayAlarm = alarm;
                break;
            }
        }

        if (birthdayAlarm != null) {
            alarms.remove(birthdayAlarm);
        } else {
            birthdayAlarm = new BirthdayAlarm();
            birthdayAlarm.setBirthdayId(birthday.getId());
            birthdayAlarm.setType(2L);
            birthdayAlarm.setOffsetMinutes(offset);
            alarms.add(birthdayAlarm);
        }
    }

    /**
     * Repaints the four chips from the working copy. Each chip is first reset to the unselected
     * colour and background, then chips whose offset matches a reminder are highlighted in white
     * on the selected shape. Offsets other than the four values are ignored.
     */
    private void updateAlarmButtons() {
        TextView alarmTodayText = getView().findViewById(R.id.birthday_before_today_text);
        alarmTodayText.setTextColor(-12302503);
        TextView alarmOneDayText = getView().findViewById(R.id.birthday_before_one_day_text);
        alarmOneDayText.setTextColor(-12302503);
        TextView alarmThreeDaysText = getView().findViewById(R.id.birthday_before_three_days_text);
        alarmThreeDaysText.setTextColor(-12302503);
        TextView alarmOneWeekText = getView().findViewById(R.id.birthday_before_one_week_text);
        alarmOneWeekText.setTextColor(-12302503);

        alarmTodayText.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
        alarmOneDayText.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
        alarmThreeDaysText.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
        alarmOneWeekText.setBackgroundResource(R.drawable.birth_shape_corner_alarml);

        // Highlighting happens only when AgeCalculator reports reminders; otherwise every chip
        // stays in its reset state.
        if (AgeCalculator.hasAlarmReminders(editingBirthday)) {
            List<BirthdayAlarm> alarms = editingBirthday.getAlarms();
            for (BirthdayAlarm alarm : alarms) {
                long minutes = alarm.getOffsetMinutes();
                if (minutes == 24 * 60) {
                    alarmOneDayText.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
                    alarmOneDayText.setTextColor(getContext().getResources().getColor(R.color.white));
                } else if (minutes == 3 * 24 * 60) {
                    alarmThreeDaysText.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
                    alarmThreeDaysText.setTextColor(getContext().getResources().getColor(R.color.white));
                } else if (minutes == 7 * 24 * 60) {
                    alarmOneWeekText.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
                    alarmOneWeekText.setTextColor(getContext().getResources().getColor(R.color.white));
                } else if (minutes == 0) {
                    alarmTodayText.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
                    alarmTodayText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }
        }

    }

    /**
     * Fills the header and footer from the working copy, in four cases: lunar or solar, and year
     * known or zero (a leap-month pick stores year 0). A stored date is converted to the other
     * calendar for the second row only when the year is known. The days-left line switches to
     * offset text on the day itself.
     */
    private void updateBirthdayDisplay() {
        boolean isLunar = editingBirthday.getCalendarType().equalsIgnoreCase("L");
        int year = editingBirthday.getYear();
        int month = editingBirthday.getMonth();
        int day = editingBirthday.getDay();

        AlarmPrefs prefs = new AlarmPrefs(getContext());
        int time = prefs.getDefaultTime();
        // The default time is split from seconds into hour and minute; for example, 32400 gives
        // hour 9 and minute 0. It sets the time of day used for the solar-to-lunar conversion
        // below.
        int hour = time / 3600;
        int minute = (time % 3600) / 60;

        int left_day;
        // Day 0 means no date has been chosen, so nothing is updated.
        if (day > 0) {
            Calendar now = Calendar.getInstance();
            AlarmDayCalculator calc = new AlarmDayCalculator(getContext(), now,
                    editingBirthday);
            left_day = calc.getDaysUntilAlarm();

            if (isLunar) {
                if (year > 0) {
                    // The lunar month is passed to the converter one-based and the solar month is
                    // read back zero-based; the horoscope lookups then add 1 again.
                    int[] solar = LunarConverter.toSolarDate(year, month + 1, day);
                    int solar_year = solar[0];
                    int solar_month = solar[1] - 1;
                    int solar_day = solar[2];

                    dateLayout.setVisibility(View.VISIBLE);
                    dateText.setText(R.string.birthday_solar_birth);
                    String text = AgeCalculator.formatBirthdayLabel(getActivity(),
                            solar_year, solar_month, solar_day, !isLunar);
                    dateContent.setText(text);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int res = FestivalResolver.getHoroscopeResId(solar_month + 1, solar_day);
                    horoscopeContent.setText(res);
                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int res2 = FestivalResolver.getChineseHoroscopeResId(getActivity(), solar_year, solar_month + 1, solar_day);
                    chineseHoroscopeContent.setText(res2);
                    SpannableStringBuilder left_text;
                    // A days-left value of 0 means the reminder day is today, so the text shows a
                    // day offset instead of an age with a countdown.
                    if (left_day == 0) {
                        int days = AgeCalculator.getDayOffset(getActivity(),
                                year, month, day, isLunar);
                        left_text = AgeCalculator.buildOffsetText(getActivity(), days);
                    } else {
                        int age = AgeCalculator.getAgeValue(getActivity(), year,
                                month, day, isLunar);
                        left_text = AgeCalculator.buildAgeText(getActivity(), age,
                                left_day);
                    }
                    leftDayContent.setText(left_text);
                } else {
                    dateLayout.setVisibility(View.GONE);
                    horoscopeLayout.setVisibility(View.GONE);
                    chineseHoroscopeLayout.setVisibility(View.GONE);
                    SpannableStringBuilder left_text;
                    if (left_day == 0) {
                        int days = AgeCalculator.getDayOffset(getActivity(),
                                year, month, day, isLunar);
                        left_text = AgeCalculator.buildOffsetText(getActivity(), days);
                    } else {
                        // Without a year no age can be computed, so an age of 0 is passed together
                        // with the countdown.
                        left_text = AgeCalculator.buildAgeText(getActivity(), 0,
                                left_day);
                    }
                    leftDayContent.setText(left_text);
                }
            } else {
                if (year > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The solar date is converted at the default alarm time of day, the same way
                    // the date picker listener converts it, so both paths give the same lunar
                    // date.
                    LunarDate result = new LunarDate(calendar);
                    int lunar_year = result.getYear();
                    int lunar_month = result.getMonth();
                    int lunar_day = result.getDay();

                    dateLayout.setVisibility(View.VISIBLE);
                    dateText.setText(R.string.birthday_lunar_birth);
                    String text = AgeCalculator.formatBirthdayLabel(getActivity(),
                            lunar_year, lunar_month, lunar_day, !isLunar);
                    dateContent.setText(text);
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    // In solar mode the horoscope comes from the stored month and day directly,
                    // with the month made one-based.
                    int res = FestivalResolver.getHoroscopeResId(month + 1, day);
                    horoscopeContent.setText(res);
                    chineseHoroscopeLayout.setVisibility(View.VISIBLE);
                    int res2 = FestivalResolver.getChineseHoroscopeResId(getActivity(), year, month + 1, day);
                    chineseHoroscopeContent.setText(res2);
                    SpannableStringBuilder left_text;
                    if (left_day == 0) {
                        int days = AgeCalculator.getDayOffset(getActivity(),
                                year, month, day, isLunar);
                        left_text = AgeCalculator.buildOffsetText(getActivity(), days);
                    } else {
                        int age = AgeCalculator.getAgeValue(getActivity(), year,
                                month, day, isLunar);
                        left_text = AgeCalculator.buildAgeText(getActivity(), age,
                                left_day);
                    }
                    leftDayContent.setText(left_text);
                } else {
                    dateLayout.setVisibility(View.GONE);
                    // A solar date without a year still shows the horoscope, which needs only
                    // month and day; the Chinese horoscope needs a year, so it is hidden.
                    horoscopeLayout.setVisibility(View.VISIBLE);
                    int res = FestivalResolver.getHoroscopeResId(month + 1, day);
                    horoscopeContent.setText(res);
                    chineseHoroscopeLayout.setVisibility(View.GONE);
                    SpannableStringBuilder left_text;
                    if (left_day == 0) {
                        int days = AgeCalculator.getDayOffset(getActivity(),
                                year, month, day, isLunar);
                        left_text = AgeCalculator.buildOffsetText(getActivity(), days);
                    } else {
                        left_text = AgeCalculator.buildAgeText(getActivity(), 0,
                                left_day);
                    }
                    leftDayContent.setText(left_text);
                }
            }
            // The header always shows the stored date in its own calendar type, whichever branch
            // ran above.
            String text = AgeCalculator.formatBirthdayLabel(getActivity(), year,
                    month, day, isLunar);
            headerDate.setText(text);
        }

    }

    /**
     * Puts the stored name in the field, focuses it and moves the cursor to the end.
     */
    private void fillNameField() {
        nameEdit.setText(editingBirthday.getName());
        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().length());
    }

    private void updateSexIcon() {
        int sex = editingBirthday.getSex();

        if (sex == 0) {
            sexSwitcher
                    .setBackgroundResource(R.drawable.birthday_sex_switcher_male);
        } else if (sex == 1) {
            sexSwitcher
                    .setBackgroundResource(R.drawable.birthday_sex_switcher_female);
        } else {
            sexSwitcher
                    .setBackgroundResource(R.drawable.birthday_sex_switcher_unknown);
        }
    }

    /**
     * Opens the picker on today, or on the stored date when a day is set. A lunar date is turned
     * into its solar form first, because the picker is given a solar date. A stored year of 0 is
     * replaced by the current year for that purpose.
     */
    private void showDatePicker() {
        DatePickerDialog datePicker;

        int year;
        int month;
        int day;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        boolean isLunar = editingBirthday.getCalendarType().equalsIgnoreCase("L");
        if (isLunar) {
            if (editingBirthday.getDay() > 0) {
                if (editingBirthday.getYear() != 0) {
                    year = editingBirthday.getYear();
                }
                int[] result = LunarConverter.toSolarDate(year,
                        editingBirthday.getMonth() + 1,
                        editingBirthday.getDay());
                year = result[0];
                month = result[1] - 1;
                day = result[2];
            }
        } else {
            if (editingBirthday.getDay() > 0) {
                if (editingBirthday.getYear() != 0) {
                    year = editingBirthday.getYear();
                }
                month = editingBirthday.getMonth();
                day = editingBirthday.getDay();
            }
        }
        // The second argument is true when the record's year flag is 0. The third starts the
        // picker in solar mode unless the record is lunar.
        datePicker = new DatePickerDialog(getActivity(),
                editingBirthday.getYearFlag() == 0,
                !isLunar, year, month, day, false);
        datePicker.setDatePickedListener(datePickedListener).show();
    }

    DatePickerDialog.DatePickedListener datePickedListener = new DatePickerDialog.DatePickedListener() {
        @Override
        public void onDatePicked(DatePickerDialog datePicker) {
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDay();

            // In lunar mode the picker's solar date is turned into its lunar equivalent, using the
            // default alarm time of day, before validation and storage, so a lunar record stores
            // lunar values.
            if (!datePicker.isSolar()) {
                AlarmPrefs prefs = new AlarmPrefs(getContext());
                int time = prefs.getDefaultTime();
                int hour = time / 3600;
                int minute = (time % 3600) / 60;

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day, hour, minute, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                LunarDate lunarDate = new LunarDate(calendar);
                year = lunarDate.getYear();
                month = lunarDate.getMonth();
                day = lunarDate.getDay();
            }

            // An invalid pick returns without touching the record; the validator receives the
            // lunar flag and the leap-month flag so it can judge either kind of date.
            if (!MemorialValidator.validateBirthdayDate(getActivity(), year, month, day,
                    !datePicker.isSolar(), datePicker.isLeapMonth())) {
                return;
            }

            // A leap-month pick stores year 0; for example, picking a leap fourth month in some
            // year saves year 0 with month 3 and leap flag 1.
            int save_year = (datePicker.isLeapMonth()) ? 0 : year;
            editingBirthday.setYear(save_year);
            editingBirthday.setMonth(month);
            editingBirthday.setDay(day);
            editingBirthday.setLeapMonth(datePicker.isLeapMonth() ? 1 : 0);
            editingBirthday.setCalendarType(datePicker.isSolar() ? "S" : "L");

            // Refreshes the footer before marking the edit, so the expanded rows reflect the new
            // date.
            updateFooterVisibility();
            onRelease();
        }
    };

    /**
     * Sends the title to the host activity, which must implement ResultCallback or the cast fails.
     * Outside schedule detail and the birthday list, an edited form shows the create-birthday
     * title with code 3; otherwise the title is create-birthday for new records or the name-based
     * title with code 2.
     */
    @SuppressLint("StringFormatMatches")
    public void updateTitle() {
        if (fromScheduleDetail || fromBirthdayList) {
            if (isNewBirthday) {
                ((ResultCallback) getActivity()).onResult(1, 2,
                        getString(R.string.birthday_create_birthday));
            } else {
                String title = getString(R.string.birthday_some_boday_birthday,
                        editingBirthday.getName());
                ((ResultCallback) getActivity()).onResult(1, 2, title);
            }
        } else {
            if (this.keyboardShown) {
                ((ResultCallback) getActivity()).onResult(1, 3,
                        getString(R.string.birthday_create_birthday));
            } else {
                String title = getString(R.string.birthday_some_boday_birthday,
                        editingBirthday.getName());
                ((ResultCallback) getActivity()).onResult(1, 2, title);
            }
        }
    }

    @Override
    public int getMode() {
        return 1;
    }

    /**
     * Delegates to the base class's confirm-before-closing dialog, passing the name field whose
     * keyboard it manages.
     */
    @Override
    public void onDataChanged() {
        confirmCloseWithoutSaving(R.string.birthday_delete_confirm2, nameEdit);
    }

    /**
     * Acts as save-and-close: after any edit (keyboardShown) it saves and finishes only when
     * validation passes; with no edit it finishes without saving.
     */
    @Override
    public void onShow() {

        if (keyboardShown) {
            if (saveBirthday()) {
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Handles leaving without saving. It first copies the field's name into the working copy so
     * that typed text counts as a change; an unchanged record closes at once, while a changed one
     * asks for confirmation before discarding.
     */
    @Override
    public void onHide() {

        if (nameEdit != null) {
            editingBirthday.setName(nameEdit.getText().toString());
        }

        // A null working copy (loading aborted) is treated as unchanged, so the screen just
        // closes.
        if (editingBirthday == null || editingBirthday.equals(originalBirthday)) {

            if (fromScheduleDetail) {
                Intent i = new Intent(getActivity(), MainTab.class);
                startActivity(i);
            }
            hideEditTextKeyboard(nameEdit);
            getActivity().finish();
        } else {

            // 弹出对话框询问是否要放弃修改
            new CustomAlertDialog.AlertDialogBuilder(getActivity())
                    .setMessage(R.string.birthday_discard_confirm)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改放弃");

                                    if (fromScheduleDetail) {
                                        Intent i = new Intent(getActivity(),
                                                MainTab.class);
                                        startActivity(i);
                                    }

                                    hideEditTextKeyboard(nameEdit);
                                    getActivity().finish();
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(getActivity(), "BirthEditFragment", "生日修改不放弃");
                        }
                    }).create().show();

        }

    }

    @Override
    public void hideKeyboard() {

        hideEditTextKeyboard(nameEdit);
    }

    /**
     * Saves and, only on success, hides the keyboard, starts MainTab or the rating screen when the
     * launch flags ask for it, returns RESULT_SAVED and finishes.
     */
    @Override
    public void onRefresh() {

        if (saveBirthday()) {
            hideEditTextKeyboard(nameEdit);
            if (fromScheduleDetail) {
                Intent i = new Intent(getActivity(), MainTab.class);
                startActivity(i);
            }
            if (fromFormGuide) {
                Intent intent = new Intent(getActivity(), BirthdayActivity.class);
                intent.putExtra("rate", true);
                startActivity(intent);
            }
            getActivity().setResult(MemorialEditFragment.RESULT_SAVED);
            getActivity().finish();
        }

    }

    /**
     * Inflates the form without attaching it. The parent check removes the view from any existing
     * parent before it is handed back to the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.birth_edit_fragment, container, false);
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @Override
    public void onStart() {

        // The record is loaded from the intent and the database only until it is set, so a
        // restart keeps unsaved edits; the views are set up once per created view. Loading must
        // precede initViews, which reads editingBirthday.
        if (getView() != initializedView) {
            initializedView = getView();
            if (editingBirthday == null) loadBirthday();
            initViews();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every edit handler ends here: it marks the form as edited, which makes onShow save and
     * changes the title, and then refreshes the title through the host.
     */
    @Override
    public void onRelease() {
        keyboardShown = true;
        updateTitle();
    }

}
