/*
 * Edits one memorial record, a Birthday object. It loads an existing record by id or uuid from the
 * launching intent, or builds a new one dated today or at a passed time that is not in the past.
 * It wires the name, date and reminder views, then saves, deletes or discards the record when the
 * hosting activity calls back. onStart loads the record once per view before wiring the views.
 * Name, date and reminder edits call onRelease, which marks the screen as changed and refreshes
 * the title. All edits go to editingMemorial, a clone of originalMemorial, which onHide compares
 * against to decide whether to ask before discarding.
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
import android.view.View.OnClickListener;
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
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.picker.DatePickerDialog;
import com.taltedex.calendar.view.picker.DatePickerDialog.DatePickedListener;
import com.taltedex.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.birthday.alarm.AlarmDayCalculator;
import app.birthday.alarm.BirthdayAlarmScheduler;
import app.birthday.alarm.MemorialValidator;
import app.task.StringUtils;
import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.prefs.AlarmPrefs;
import app.alarm.DailyAlarmReceiver;
import util.AgeCalculator;
import util.MemorialFormatter;

/**
 * The host activity must implement BaseFragment.ResultCallback, because updateTitle casts
 * getActivity() to it. The overridden hooks onShow, onHide, onRefresh and onRelease drive saving
 * and closing.
 */
public class MemorialEditFragment extends BaseFragment {
	
	/**
	 * Result code set by onRefresh after a successful save. finishWithResult sets 1 for a new
	 * record and 2 for an existing one, and the delete path sets 3.
	 */
	public static final int RESULT_SAVED = 12;
	
	/**
	 * Intent extras naming the record to edit. EXTRA_ID is checked before EXTRA_UUID, and if
	 * neither is present loadMemorial creates a new memorial.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_UUID = "uuid";
	
	public static final int TYPE_EDIT = 2;
	
	/**
	 * True when the intent carries neither id nor uuid. It chooses insert or update in
	 * saveMemorial, picks the result code in finishWithResult and hides the delete button.
	 */
	private boolean isNewMemorial;
	/**
	 * Working copy bound to the views and compared with originalMemorial in onHide, so edits must
	 * touch only this copy. It stays null when loading stops early, and then initViews builds
	 * nothing.
	 */
	private Birthday editingMemorial;
	private Birthday originalMemorial;
	
	private LinearLayout memorialLayout;

	private TextView dateHeaderText;
	private LinearLayout footerLayout; 

	private LinearLayout dateLayout; 
	private TextView birthdayDateText;
	private TextView anniversaryText;
	private TextView totalDaysText;
	
	private EditText nameEdit;
	
	private RelativeLayout alarmHeader;
	private ImageView alarmIcon;
	private LinearLayout alarmFooter;
    
	/**
	 * Store used to read, add, update and delete records. It is assigned in loadMemorial, so it is
	 * null until onStart has loaded.
	 */
	private BirthdayAlarmScheduler memorialDao;
	/**
	 * Origin flags copied from intent extras. fromScheduleDetail makes every exit open MainTab,
	 * fromGuideIn makes a successful save open BirthdayActivity, and the first two also choose the
	 * title in updateTitle.
	 */
	private boolean fromScheduleDetail = false;
	private boolean fromBirthdayList = false;
	private boolean fromGuideIn = false;
	/**
	 * View that initViews last ran against. onStart compares it with getView() so listeners are
	 * attached once per inflated view.
	 */
	private View initializedView;
	
	/**
	 * on create view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View memorialEditView = inflater.inflate(R.layout.memorial_edit_fragment, container, false);
		
		ViewGroup parent = (ViewGroup)memorialEditView.getParent();
		if(parent != null) {
			parent.removeView(memorialEditView);
		}
		return memorialEditView;
	}
	
	@Override
	public void onStart() {
		
		// Runs once per created view, so returning to the screen keeps the current edits. Loading
		// must come first because initViews reads editingMemorial.
		if (getView() != initializedView) {
			initializedView = getView();
			if (editingMemorial == null) loadMemorial();
			initViews();
		}
		
		super.onStart();
	}
	
	@Override
	public void onStop() {

		super.onStop();
	}
	
	@Override
	public void onRelease() {

		// Every user edit ends here. Setting keyboardShown makes onShow save before closing and,
		// unless the screen was opened from schedule detail or the birthday list, makes
		// updateTitle report code 3.
		keyboardShown = true;
		updateTitle();
	}

	/**
	 * Reads the memorial to edit from the intent, or creates a new one.
	 */
	private void loadMemorial() {
		
		memorialDao = BirthdayAlarmScheduler.getInstance(getActivity());
		// Defaults the result to canceled, so any exit that sets no other code, such as the
		// discard paths in onHide, reports cancel.
		getActivity().setResult(Activity.RESULT_CANCELED);
		Intent intent = getActivity().getIntent();
		// A type extra other than birthday stops loading here. Both memorial fields stay null and
		// initViews does nothing.
		if (intent.hasExtra("type")) {
			String type = intent.getStringExtra("type");
			if (!type.equals("birthday")) return;
		}
		if (!intent.hasExtra(EXTRA_ID) && !intent.hasExtra(EXTRA_UUID)) {
			isNewMemorial = true;
		} else {
			isNewMemorial = false;
		}
		if (intent.hasExtra("isFromScheduleDetail")) {
			fromScheduleDetail = intent.getBooleanExtra("isFromScheduleDetail", false);
		}
		if (intent.hasExtra("isFromBirthdayList")) {
			fromBirthdayList = intent.getBooleanExtra("isFromBirthdayList", false);
		}
		if (intent.hasExtra("form_guide_in")) {
			fromGuideIn = intent.getBooleanExtra("form_guide_in", false);
		}
		if (isNewMemorial) {
			originalMemorial = new Birthday();
			// The start time comes from the time extra, else from starttime. Long.MIN_VALUE marks
			// an absent extra.
			long time = intent.getLongExtra("time", Long.MIN_VALUE);
			if (time == Long.MIN_VALUE) {
				time = intent.getLongExtra("starttime", Long.MIN_VALUE);
			}
			Calendar now;
			if (time != Long.MIN_VALUE) {
				now = Calendar.getInstance();
				now.setTimeInMillis(time);
				// When compareDates gives a negative result for the passed time against now, the
				// current time is used instead, so a new memorial is not seeded with an earlier
				// date.
				if (DateUtils.compareDates(now.getTime(), new Date()) < 0) {
					now = Calendar.getInstance();
				}
			} else {
				now = Calendar.getInstance();
			}

			// Month is Calendar's 0-based value, the same base that showDatePicker and
			// refreshLunarDisplay read back.
			originalMemorial.setLeapFlag(0);
			originalMemorial.setYear(now.get(Calendar.YEAR));
			originalMemorial.setMonth(now.get(Calendar.MONTH));
			originalMemorial.setDay(now.get(Calendar.DATE));
			originalMemorial.setNotifyType(0);

			// Adds a same-day reminder (0 minutes before) to the original before cloning, so both
			// copies start with it.
			toggleAlarmFor(originalMemorial, 0);
		} else {
			// id wins over uuid. An empty uuid string leaves originalMemorial null and leads to
			// the not-found exit below.
			if (intent.hasExtra(EXTRA_ID)) {
				long id = intent.getLongExtra(EXTRA_ID, 0);
				originalMemorial = memorialDao.getBirthday(id);
			} else if (intent.hasExtra(EXTRA_UUID)) {
				String uuid = intent.getStringExtra(EXTRA_UUID);
				if (!StringUtils.isEmpty(uuid)) {
					originalMemorial = memorialDao.findBirthday(uuid);
				}
			}
			// No stored record matched: shows a toast and closes the activity, leaving
			// editingMemorial null.
			if (originalMemorial == null) {
				Toast.makeText(getActivity(), R.string.memorial_not_found, Toast.LENGTH_LONG).show();
				getActivity().finish();
				return;
			}
		}
		// Edits go to a clone so originalMemorial keeps the loaded state for the change check in
		// onHide.
		if (originalMemorial != null) editingMemorial = (Birthday) originalMemorial.clone();
	} 

	/**
	 * Sets up all views once a memorial is loaded.
	 */
	private void initViews() {

		if (editingMemorial != null) {
			initNameInput();
			initDateViews();
			initAlarmViews();
			initDeleteButton();
		}
	}
	
	/**
	 * Sets up the name input field.
	 */
	private void initNameInput(){
		RelativeLayout titleLayout = (RelativeLayout)getView().findViewById(R.id.mem_name_layout);
		nameEdit = (EditText)titleLayout.findViewById(R.id.mem_name);
		// Fills the field and places the cursor after the existing name.
		fillNameField();
		
		nameEdit.addTextChangedListener(new TextWatcher() {
		       
     	   @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            { 
             
            } 
          
           @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
               
            }
                
            @Override  
            public void afterTextChanged(Editable s) {
            	
            	// Only non-empty text counts as an edit. Clearing the field does not call
            	// onRelease.
            	if(s != null && s.length() > 0) {
					onRelease();
				}
            } 
        });
		
		// request focus after a short delay so the view is ready
  		rx.Observable.timer(200L, TimeUnit.MILLISECONDS)
		.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(new rx.functions.Action1<Long>() {
			@Override
			public void call(Long num) {

				nameEdit.requestFocus();
			}

		});
        
		// limit the name length
         nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(100)});
	}

	/**
	 * Sets up the date views.
	 */
	private void initDateViews() {
		
		memorialLayout = (LinearLayout)getView().findViewById(R.id.memor_layout);
		dateHeaderText = (TextView)memorialLayout.findViewById(R.id.birthday_header_date);
		LinearLayout headerRightLayout = (LinearLayout)memorialLayout.findViewById(R.id.birthday_header_right);
		// Tapping the right side of the date header logs a StatService event and opens the date
		// picker.
		headerRightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "\u6253\u5f00\u65e5\u671fpicker");
				showDatePicker();
			}});
		
		footerLayout = (LinearLayout)memorialLayout.findViewById(R.id.birthday_footer);
		
		dateLayout = (LinearLayout)memorialLayout.findViewById(R.id.birthday_date_layout);
		birthdayDateText = (TextView)dateLayout.findViewById(R.id.birthday_date_content);
		anniversaryText = (TextView)memorialLayout.findViewById(R.id.anniversary_content);
		totalDaysText = (TextView)memorialLayout.findViewById(R.id.total_days);

		updateFooter();
	}
	
	/**
	 * Shows the footer once a day is set.
	 */
	private void updateFooter() {

		// Day 0 means no date has been chosen yet. The footer then keeps its layout visibility and
		// nothing is derived.
		if (editingMemorial.getDay() != 0) {
			footerLayout.setVisibility(View.VISIBLE);
			refreshLunarDisplay();
		}
	}
	
	/**
	 * Sets up the alarm buttons.
	 */
	private void initAlarmViews() {
		
		LinearLayout alarmLayout = (LinearLayout)getView().findViewById(R.id.alarm_layout);
		alarmHeader = (RelativeLayout)alarmLayout.findViewById(R.id.birthday_alarm_header);
		alarmFooter	= (LinearLayout)alarmLayout.findViewById(R.id.birthday_alarm_footer);
		alarmFooter.setVisibility(View.VISIBLE);
		LinearLayout birthDayLayout = (LinearLayout)alarmLayout.findViewById(R.id.birthday_before_today);
		birthDayLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "\u9009\u62e9\u751f\u65e5\u5f53\u5929\u63d0\u9192");
				// Each button toggles its reminder offset in minutes: 0 for the same day, 1440 for
				// one day (24 × 60), 4320 for three days and 10080 for one week. It then repaints
				// the buttons and marks the edit.
				toggleEditingAlarm(0);
				refreshAlarmButtons();
				onRelease();
			}
		});
		LinearLayout dayLayout = (LinearLayout)alarmLayout.findViewById(R.id.birthday_before_one_day);
		dayLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "\u9009\u62e9\u63d0\u524d\u4e00\u5929\u63d0\u9192");
				toggleEditingAlarm(1440L);
				refreshAlarmButtons();
				onRelease();
			}
		});
		
		LinearLayout threeDayLayout = (LinearLayout)alarmLayout.findViewById(R.id.birthday_before_three_days);
		threeDayLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "\u9009\u62e9\u63d0\u524d\u4e09\u5929\u63d0\u9192");
				toggleEditingAlarm(4320L);
				refreshAlarmButtons();
				onRelease();
			}
		});
		
		LinearLayout weekLayout = (LinearLayout)alarmLayout.findViewById(R.id.birthday_before_one_week);
		weekLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "\u9009\u62e9\u63d0\u524d\u4e00\u5468\u63d0\u9192");
				toggleEditingAlarm(10080L);
				refreshAlarmButtons();
				onRelease();
			}
		});

		// Paints the initial selection, such as the same-day reminder that a new memorial starts
		// with.
		refreshAlarmButtons();
	}

	/**
	 * Sets up the delete button.
	 */
	private void initDeleteButton(){
		
	    final Button deleteButton = (Button)getView().findViewById(R.id.delete);
	    deleteButton.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                // Deleting asks for confirmation first. Cancel only logs an event and keeps
	                // the editor open.
	                new CustomAlertDialog.AlertDialogBuilder(getActivity())
	                .setMessage(R.string.memorial_delete)    
	                .setPositiveButton(
	                        R.string.alert_dialog_ok,
	                        new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	            
	    								StatService.onEvent(getActivity(), "BirthEditFragment", "\u5220\u9664\u7eaa\u5ff5\u65e5-\u786e\u8ba4");
	    								
	                                    hideEditTextKeyboard(nameEdit);
	                                    
	                                    // Deletes by stored id and finishes with result code 3.
	                                    // The button is hidden for new records, so this runs only
	                                    // for stored ones.
	                                    long id = editingMemorial.getId();
	                                    memorialDao.deleteBirthday(id);                      
	                                    getActivity().setResult(3);
	                                    getActivity().finish();
	                            }
	                }) 
	                .setNegativeButton(
	                        R.string.alert_dialog_cancel, 
	                        new DialogInterface.OnClickListener() 
	                {
	        
	                        public void onClick(DialogInterface dialog, int which) 
	                        {
	    						StatService.onEvent(getActivity(), "BirthEditFragment", "\u5220\u9664\u7eaa\u5ff5\u65e5-\u53d6\u6d88");
	                        	// User cancelled the dialog   
	                        }                
	                })
	                .create().show();      
	            }
	        });

		if (isNewMemorial) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the memorial name into the input field.
	 */
	private void fillNameField() {
		
		nameEdit.setText(editingMemorial.getName());
		nameEdit.setSelection(nameEdit.getText().length());
	}

	/**
	 * Opens the date picker.
	 */
	private void showDatePicker() {
		
		// The picker defaults to today when no day is stored.
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		// Only calendar type L is lunar. Any other value opens the picker in solar mode.
		boolean solar = editingMemorial.getCalendarType().equalsIgnoreCase("L") ? false : true;
		
		if (solar && editingMemorial.getDay() > 0) {
			// A stored year of 0, which datePickerListener writes for leap months, keeps the
			// current year.
			if (editingMemorial.getYear() != 0) {
				year = editingMemorial.getYear();
			}
			month = editingMemorial.getMonth();
			day = editingMemorial.getDay();
		} else if (!solar && editingMemorial.getDay() > 0) {
			if (editingMemorial.getYear() != 0) {
				year = editingMemorial.getYear();
			}
			// Stored months are 0-based but the converter takes 1-based months, so month + 1 goes
			// in and solars[1] - 1 comes back. For example, stored month 0 is passed as 1. The
			// picker is seeded with the solar equivalent of the lunar date.
			int[] solars = LunarConverter.lunarToSolar(year, (editingMemorial.getMonth() + 1), editingMemorial.getDay());
			year = solars[0];
			month = solars[1] - 1;
			day = solars[2];
		}
		
		DatePickerDialog datePicker = new DatePickerDialog(
				getActivity(), 
				editingMemorial.getCalendarFlag() == 0,
				solar, 
				year, 
				month, 
				day,
				true,
				false);
		datePicker.setDatePickedListener(datePickerListener).show();
	}
	
	/**
	 * Receives the date chosen in the picker.
	 */
	DatePickedListener datePickerListener = new DatePickedListener() {

		@Override
		public void onDatePicked(DatePickerDialog datePicker) {
			int year = datePicker.getYear();
			int month = datePicker.getMonth();
			int day = datePicker.getDay();
			// In lunar mode the picked values go into a Calendar at 09:00 on that day, and
			// LunarDate converts them. The lunar year, month and day are what get stored.
			if (!datePicker.isSolar()) {
				Calendar lunar = Calendar.getInstance();
				lunar.set(year, month, day, 9, 0, 0);
				lunar.set(Calendar.MILLISECOND, 0);
				LunarDate lunarDate = new LunarDate(lunar);
				year = lunarDate.getYear();
				month = lunarDate.getMonth();
				day = lunarDate.getDay();
			}
			boolean isOk = MemorialValidator.validateSelectedDate(
					getActivity(), 
					year, 
					month, 
					day,
					!datePicker.isSolar(), 
					datePicker.isLeapMonth()
					);
			// An invalid date returns before any field changes, so editingMemorial keeps its
			// previous date.
			if (!isOk) return;
			int mYear = year;
			// Leap-month dates are stored with year 0. showDatePicker and refreshLunarDisplay then
			// fall back to the current year.
			if (datePicker.isLeapMonth()) mYear = 0;
			editingMemorial.setYear(mYear);
			editingMemorial.setMonth(month);
			editingMemorial.setDay(day);
			editingMemorial.setLeapFlag(datePicker.isLeapMonth() ? 1 : 0);
			editingMemorial.setCalendarType(datePicker.isSolar() ? "S" : "L");

			// Recomputes the derived texts for the new date, then marks the edit.
			updateFooter();
			onRelease();
		}
	};

	/**
	 * Updates the title bar for create or edit mode.
	 */
	@SuppressLint("StringFormatMatches")
	public void updateTitle() {

		// Opened from schedule detail or the birthday list, the title depends only on new versus
		// existing, with code 2. Otherwise keyboardShown chooses code 3 with the create title, or
		// code 2 with the edit title.
		if (fromScheduleDetail || fromBirthdayList) {
			if(isNewMemorial) {
				((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.create_memorial));
			} else {
				((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.edit_memroiral_title));
			}
		} else {	
			if(keyboardShown) {
				((BaseFragment.ResultCallback) getActivity()).onResult(2, 3, getString(R.string.create_memorial));			
			} else {
				((BaseFragment.ResultCallback) getActivity()).onResult(2, 2, getString(R.string.edit_memroiral_title));
			}
		}
	}
	
	/**
	 * rightButton click
	 */
	@Override
	public void onShow() {

		// With edits pending it saves and closes only if saveMemorial succeeds, so a failed
		// validation keeps the editor open. Without edits it just closes.
		if(keyboardShown) {
			if(saveMemorial()) {
				finishWithResult();
			}
		} else {
			finishWithResult();
		}
	}
	
	/**
	 * Closes the editor, asking first if there are unsaved changes.
	 */
	@Override
	public void onHide() {
		
		// Copies typed text into the working copy first, so a changed name counts in the equals
		// check.
		if (nameEdit != null) {
			editingMemorial.setName(nameEdit.getText().toString());
		}
		// Unchanged records close at once. Changed ones show a discard dialog where only OK
		// closes.
		if (editingMemorial == null || editingMemorial.equals(originalMemorial)) {
			if (fromScheduleDetail) {
				Intent intent = new Intent(getActivity(), MainTab.class);
				startActivity(intent);
			}  
			hideEditTextKeyboard(nameEdit);
			// Nothing changed, just close
			getActivity().finish();
		} else {			
			new CustomAlertDialog.AlertDialogBuilder(getActivity())
			.setMessage(R.string.memorial_discard_confirm)    
			.setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StatService.onEvent(getActivity(), "BirthEditFragment", "\u7eaa\u5ff5\u65e5\u4fee\u6539\u653e\u5f03");
							if (fromScheduleDetail) {
								Intent intent = new Intent(getActivity(), MainTab.class);
								startActivity(intent);
							}
							hideEditTextKeyboard(nameEdit);
							getActivity().finish();
						}
			}) 
			.setNegativeButton(
					R.string.alert_dialog_cancel, 
					new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					StatService.onEvent(getActivity(), "BirthEditFragment", "\u7eaa\u5ff5\u65e5\u4fee\u6539\u4e0d\u653e\u5f03");
					// User cancelled the dialog   
				}                
			})
			.create().show();  
		}
	}

	@Override
	public void onDataChanged() {
		confirmCloseWithoutSaving(R.string.memorial_delete_memorial2, nameEdit);
	}

	/**
	 * Hides the soft keyboard.
	 */
	@Override
	public void hideKeyboard() {
		
		hideEditTextKeyboard(nameEdit);
	}
	
	/**
	 * Saves and closes the editor.
	 */
	@Override
	public void onRefresh() {

		// Saves and, on success, sends the caller-specific follow-ups before finishing with
		// RESULT_SAVED. On failure the editor stays open with the validation toast shown.
		boolean isOk = saveMemorial();
		if (isOk) {
			hideEditTextKeyboard(nameEdit);
			if (fromScheduleDetail) {
				Intent intent = new Intent(getActivity(), MainTab.class);
				startActivity(intent);
			}
			// Both follow-ups can start when both flags are set.
			if (fromGuideIn) {
				Intent intent = new Intent(getActivity(), BirthdayActivity.class);
				intent.putExtra("rate", true);
				startActivity(intent);
			}
			getActivity().setResult(RESULT_SAVED);
			getActivity().finish();
		}
	} 

	@Override
	public int getMode() {

		return 2;
	}
	
	/**
	 * save
	 */
	private boolean saveMemorial() {
		
		if (isNewMemorial) {
			// A new record gets a fresh random UUID, status n and both timestamps at save time.
			editingMemorial.setUuid(UUID.randomUUID().toString());
			editingMemorial.setStatus("n");
			editingMemorial.setCreateTime(new Date());
			editingMemorial.setUpdateTime(new Date());
		} else {
			// a record not yet synced stays new, otherwise it is marked as updated
			if (!editingMemorial.getStatus().equals("n")) {
				editingMemorial.setStatus("u");
			}
		}
		// An empty name shows a toast and returns false before anything is stored.
		String name = nameEdit.getText().toString();
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			editingMemorial.setName(name);
		}
		// Rejects an invalid year, month and day before any store access.
		boolean isOk = MemorialValidator.validateBirthdayDate(
				getActivity(),
				editingMemorial.getYear(), 
				editingMemorial.getMonth(),
				editingMemorial.getDay());
		
		if (!isOk) return false;

		// The note is reset to the default text and the remind flag set to 1 on every save.
		editingMemorial.setNote(getString(R.string.birthday_default_note));
		editingMemorial.setRemindFlag(1);
		
		// The next date is computed from the stored fields: calendar type S uses the solar
		// conversion, and any other type uses the lunar one.
		if (editingMemorial.getCalendarType().equalsIgnoreCase("S")) {
			editingMemorial.setNextDate(new Date(AgeCalculator.solarToMillis(
					getContext(),
					editingMemorial.getYear(), 
					editingMemorial.getMonth(), 
					editingMemorial.getDay())));
		} else {
			editingMemorial.setNextDate(new Date(AgeCalculator.lunarToMillis(
					getContext(),
					editingMemorial.getYear(), 
					editingMemorial.getMonth(), 
					editingMemorial.getDay())));
		}
		
		// Only new records pass the whole-record validateBirthday check before insert. Existing
		// records are updated directly.
		if (isNewMemorial) {
			isOk = MemorialValidator.validateBirthday(getActivity(), editingMemorial);
			if (!isOk) return false;
			memorialDao.addBirthday(editingMemorial);
		} else {
			memorialDao.updateBirthday(editingMemorial); // update
		}
		
		// Reschedules the daily alarm after each successful write so reminders follow the stored
		// data.
		DailyAlarmReceiver dailyAlarmReceiver = new DailyAlarmReceiver();
		dailyAlarmReceiver.rescheduleAlarm(getActivity());
		Toast.makeText(getActivity(), R.string.memorial_saved, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Opens the phone dialer.
	 */
	@SuppressWarnings("unused")
	private void callPhone() {
		
		Intent intent = new Intent();
		// The DIAL action with a bare tel: URI opens the dialer with no number filled in.
		intent.setAction("android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:"));
		startActivity(intent);
	}

	/**
	 * Adds or removes an alarm on the edited memorial.
	 */
	private void toggleEditingAlarm(long minutesBefore) {

		// Finds the first alarm with the same offset. If one exists it is removed, otherwise a
		// type 2 alarm tied to the record's id is appended. Two calls with the same value cancel
		// out, so tapping the one-day button twice adds and then removes the 1440 alarm.
		BirthdayAlarm alarm = null;
		List<BirthdayAlarm> alarms = editingMemorial.getAlarms();
		for (BirthdayAlarm ala : alarms) {
			if (ala.getMinutesBefore() == minutesBefore) {
				alarm = ala;
				break;
			}
		}
		if (alarm != null) {
			alarms.remove(alarm);
		} else {
			alarm = new BirthdayAlarm();
			alarm.setBirthdayId(editingMemorial.getId());
			alarm.setAlarmType(2L);
			alarm.setMinutesBefore(minutesBefore);
			alarms.add(alarm);
		}
	}

	/**
	 * Adds or removes an alarm on the given memorial.
	 */
	private void toggleAlarmFor(Birthday memorial, long minutesBefore) {

		// Same toggle as toggleEditingAlarm but on the given record. loadMemorial uses it on
		// originalMemorial before cloning.
		BirthdayAlarm alarm = null;
		List<BirthdayAlarm> alarms = memorial.getAlarms();
		for (BirthdayAlarm ala : alarms) {
			if (ala.getMinutesBefore() == minutesBefore) {
				alarm = ala;
				break;
			}
		}
		if (alarm != null) {
			alarms.remove(alarm);
		} else {
			alarm = new BirthdayAlarm();
			alarm.setBirthdayId(memorial.getId());
			alarm.setAlarmType(2L);
			alarm.setMinutesBefore(minutesBefore);
			alarms.add(alarm);
		}
	}

	/**
	 * Highlights the alarm buttons that are selected.
	 */
	private void refreshAlarmButtons() {

		// Resets all four buttons to the unselected colour and background first, so a removed
		// reminder loses its highlight.
		TextView todayBtn = (TextView)getView().findViewById(R.id.birthday_before_today_text);
		todayBtn.setTextColor(0xFF444759);
		TextView dayBtn = (TextView)getView().findViewById(R.id.birthday_before_one_day_text);
		dayBtn.setTextColor(0xFF444759);
		TextView threeDaysBtn = (TextView)getView().findViewById(R.id.birthday_before_three_days_text);
		threeDaysBtn.setTextColor(0xFF444759);
		TextView weekBtn = (TextView)getView().findViewById(R.id.birthday_before_one_week_text);
		weekBtn.setTextColor(0xFF444759);
		todayBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
		dayBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
		threeDaysBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
		weekBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarml);
		// Highlights each button whose offset is present. Offsets outside the four values leave no
		// button highlighted.
		if (AgeCalculator.hasAlarms(editingMemorial)) {
			for (BirthdayAlarm alarm : editingMemorial.getAlarms()) {
				long minutes = alarm.getMinutesBefore();
				if (minutes == 1440L) {
					dayBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
					dayBtn.setTextColor(getContext().getResources()
							.getColor(R.color.white));
				} else if (minutes == 4320L) {
					threeDaysBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
					threeDaysBtn.setTextColor(getContext().getResources()
							.getColor(R.color.white));
				} else if (minutes == 10080L) {
					weekBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
					weekBtn.setTextColor(getContext().getResources()
							.getColor(R.color.white));
				} else if (minutes == 0) {
					todayBtn.setBackgroundResource(R.drawable.birth_shape_corner_alarm_sel);
					todayBtn.setTextColor(getContext().getResources()
							.getColor(R.color.white));
				}
			}
		}
	}

	/**
	 * Shows the date in the other calendar, the anniversary and the total days.
	 */
	private void refreshLunarDisplay() {

		boolean lunar = editingMemorial.getCalendarType().equalsIgnoreCase("L");
		
		int year = editingMemorial.getYear();
		int month = editingMemorial.getMonth();
		int day = editingMemorial.getDay();
		
		AlarmPrefs alarmPrefs = new AlarmPrefs(getContext());
		// The default alarm time is read as seconds in the day. For example, 30600 gives hours 8
		// (30600 / 3600) and minute 30 (1800 / 60).
		int time = alarmPrefs.getDefaultTime();
		int hours = time / 3600;
		int scs = time % 3600;
		int minute = scs / 60;
		
		if (day > 0) {
			Calendar today = Calendar.getInstance();
			AlarmDayCalculator adc = new AlarmDayCalculator(getContext(),
					today, editingMemorial);
			// Days until the next occurrence. Zero selects the solar-age text, any other value
			// selects the lunar-age text with the remaining days.
			int dayRemains = adc.getDaysUntilAlarm();
			if (lunar) {
				// A lunar date with year 0 is converted in the current year. The month is shifted
				// to 1-based and back, as in showDatePicker.
				int[] solar = LunarConverter.lunarToSolar(year > 0 ? year : Calendar.getInstance().get(Calendar.YEAR), month + 1, day);
				int solarYear = solar[0];
				int solarMonth = solar[1] - 1;
				int solarDay = solar[2];
				String sDate = MemorialFormatter.formatDate(
						getActivity(),
						solarYear,
						solarMonth,
						solarDay,
						!lunar);
				birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_solar_birth) + sDate);
				SpannableStringBuilder sb = null;
				if (dayRemains == 0) {
					int age = MemorialFormatter.getSolarAge(getActivity(), year, month, day, lunar);
					sb = MemorialFormatter.formatSolarAge(getActivity(), age);
				} else {
					int age = MemorialFormatter.getLunarAge(getActivity(), year, month, day, lunar);
					sb = MemorialFormatter.formatLunarAge(getActivity(), age, dayRemains);
				}
				anniversaryText.setText(sb);
				
				Calendar solarCal = Calendar.getInstance();
				solarCal.set(solarYear, solarMonth, solarDay);
				// Days between the solar date and now. Zero shows a fixed same-day text; otherwise
				// the count appears only when the year is known (year > 0) and is blank for year-0
				// records.
				int days = DateUtils.daysBetween(solarCal, Calendar.getInstance());
				if (days == 0) {
					totalDaysText.setText("\u7eaa\u5ff5\u65e5\u5f53\u5929");
				} else {
					totalDaysText.setText(year > 0 ? "\u5df2\u7ecf\u6709" + days + "\u5929" : "");
				}
			} else {
				Calendar lunarCal = Calendar.getInstance();
				// A solar date is placed at the default alarm hour and minute before LunarDate
				// converts it. The total-days count is always shown in this branch.
				lunarCal.set(year, month, day, hours, minute, 0);
				lunarCal.set(Calendar.MILLISECOND, 0);
				LunarDate lunarDate = new LunarDate(lunarCal);
				
				int lunarYear = lunarDate.getYear();
				int lunarMonth = lunarDate.getMonth();
				int lunarDay = lunarDate.getDay();		
						
				String sDate = MemorialFormatter.formatDate(
						getActivity(),
						lunarYear,
						lunarMonth,
						lunarDay,
						!lunar);
				birthdayDateText.setText(getActivity().getResources().getString(R.string.birthday_lunar_birth) + sDate);
				SpannableStringBuilder sb = null;
				if (dayRemains == 0) {
					int age = MemorialFormatter.getSolarAge(getActivity(), year, month, day, lunar);
					sb = MemorialFormatter.formatSolarAge(getActivity(), age);
				} else {
					int age = MemorialFormatter.getLunarAge(getActivity(), year, month, day, lunar);
					sb = MemorialFormatter.formatLunarAge(getActivity(), age, dayRemains);
				}
				anniversaryText.setText(sb);
				
				int days = DateUtils.daysBetween(lunarCal, Calendar.getInstance());
				if (days == 0) {
					totalDaysText.setText("\u7eaa\u5ff5\u65e5\u5f53\u5929");
				} else {
					totalDaysText.setText("\u5df2\u7ecf\u6709" + days + "\u5929");
				}
			}
			
			// The header shows the stored date in its own calendar, while the texts above show the
			// other calendar.
			String mDate = MemorialFormatter.formatDate(getActivity(), year, month, day, lunar);
			dateHeaderText.setText(mDate);
		}
	}

	/**
	 * Limits the input to a maximum number of characters and warns when it is exceeded.
	 */
	public class MaxLengthFilter implements InputFilter {
		private int maxLength;

		public MaxLengthFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// characters still allowed once the replaced range is removed
			int keep = maxLength - (dest.length() - (dend - dstart));
			int inputLength = end - start;
			// Example with maxLength 100: with 98 characters in the field and 4 inserted (dstart
			// equals dend), keep is 2. A toast warns and only the first 2 new characters are kept.
			// Replacing a selection frees its length first.
			if (keep < inputLength) {
				Toast.makeText(getContext(), "\u4e0d\u80fd\u8d85\u8fc7" + maxLength + "\u4e2a\u5b57",
						Toast.LENGTH_LONG).show();
			}
			// Nothing fits, so the whole input is dropped. The warning above has already shown.
			if (keep <= 0) {
				return "";
			}
			// Returning null tells the framework to accept the input unchanged.
			if (keep >= inputLength) {
				return null;
			}
			return source.subSequence(start, keep + start);
		}
	}
	
	/**
	 * Closes without saving and sets result 1 for a new record or 2 for an existing one. Opened
	 * from schedule detail, it also opens MainTab.
	 */
	private void finishWithResult() {

		hideEditTextKeyboard(nameEdit);
		if (isNewMemorial) {
			getActivity().setResult(1);
		} else {
			getActivity().setResult(2);
		}

		if (fromScheduleDetail) {
			Intent intent = new Intent(getActivity(), MainTab.class);
			startActivity(intent);
		}
		
		getActivity().finish();
	}
	
	private void emptyHook() {
	}
}
