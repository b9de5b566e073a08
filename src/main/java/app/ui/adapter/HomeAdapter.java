/*
 * Turns a list of CalendarItem cards into RecyclerView rows, one layout per card subclass, and
 * wires each row's taps to activities, broadcasts or a selection dialog. getItemViewType maps each
 * card class to an integer, onCreateViewHolder inflates the matching layout and tags the view with
 * that integer, and the HomeViewHolder constructor reads the tag to look up only that layout's
 * child views. onBindViewHolder then replaces the tag with the row position and sends each card to
 * its own bind method. The ConstellationItem row's change button opens a dialog backed by the
 * inner ConstellationAdapter, which records the chosen position, refreshes or fetches data, and
 * closes the dialog held in the shared dialog field.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.taltedex.calendar.AllEdit;
import com.taltedex.calendar.HolidayActivity;
import com.taltedex.calendar.WebViewActivity;
import com.taltedex.calendar.XingZuoActivity;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.RoundImageView;
import com.taltedex.calendar.weather.entities.ActivityUtils;
import com.taltedex.calendar.weather.view.BlurredWeatherFragment;

import app.calendar.card.AdItem;
import app.calendar.card.CalendarItem;
import app.calendar.card.ConstellationItem;
import app.calendar.card.HolidayCard;
import app.calendar.card.HuangliCard;
import app.calendar.card.MeasureItem;
import app.calendar.card.ScheduleItem;
import app.calendar.card.WeatherCard;
import app.network.XingZuoFetchTask;
import app.prefs.XingZuoPrefs;
import app.reminder.XingZuoCache;
import app.task.DateUtils;
import app.task.NetworkUtils;
import app.task.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps three switches in step: the integers returned by getItemViewType, the layouts chosen in
 * onCreateViewHolder, and the branches in the HomeViewHolder constructor. A new card type needs an
 * entry in all three plus a bind method, or its holder fields stay null.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    /**
     * Used to inflate, start activities and send broadcasts; bindHoliday casts it to Activity, so
     * a non-Activity context fails when the holiday more button is tapped.
     */
    Context context;
    /**
     * Time passed to each nested schedule adapter and, as milliseconds, to the add-schedule
     * screen; starts as the current time and is replaced by setCalendar.
     */
    private Calendar calendar;

    /**
     * Written in onBindViewHolder with the time taken just before a schedule card is bound; no
     * shown code reads it.
     */
    long lastBindTime = 0;

    /**
     * The row count is the size of the list handed to the constructor, so it reflects any changes
     * the caller makes to that same list.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The initial empty list is replaced by the constructor argument, so the adapter shares the
     * caller's list rather than owning a copy.
     */
    private ArrayList<CalendarItem> items = new ArrayList<>();

    /**
     * Holds the most recently opened selection dialog, so ConstellationViewHolder.onClick can
     * dismiss it after a choice; each call to showConstellationDialog replaces it.
     */
    CustomAlertDialog dialog;

    /**
     * Optional; HomeViewHolder.onClick does nothing while it is null.
     */
    private OnItemClickListener listener;
    /**
     * Source of the saved selection index that bindConstellation uses to pick the
     * ConstellationItem icon.
     */
    XingZuoPrefs zodiacHelper;

    /**
     * Stores the list by reference, starts calendar at the current time and builds the
     * XingZuoPrefs from the same context.
     */
    public HomeAdapter(Context context, ArrayList<CalendarItem> items) {
        this.context = context;
        this.items = items;
        calendar = Calendar.getInstance();
        zodiacHelper = new XingZuoPrefs(this.context);
    }

    /**
     * The numbers only need to be distinct and to match onCreateViewHolder and the HomeViewHolder
     * constructor. For example, a HuangliCard yields 2, which later inflates main_huagnli_layout
     * and looks up the lunar, week and yi/ji views.
     */
    @Override
    public int getItemViewType(int position) {
        CalendarItem calendarItem = items.get(position);
        if (calendarItem != null) {
            if (calendarItem instanceof HolidayCard) {
                return 6;
            } else if (calendarItem instanceof HuangliCard) {
                return 2;
            } else if (calendarItem instanceof WeatherCard) {
                return 4;
            } else if (calendarItem instanceof MeasureItem) {
                return 14;
            } else if (calendarItem instanceof ConstellationItem) {
                return 5;
            } else if (calendarItem instanceof ScheduleItem) {
                return 1;
            } else if (calendarItem instanceof AdItem) {
                return 3;
            }
        }
        // Null entries and any unlisted CalendarItem subclass fall through to 0, which
        // onCreateViewHolder maps to main_no_layout and onBindViewHolder leaves unbound.
        return 0;
    }

    /**
     * Checks the card's class in the same order as getItemViewType, so a row is always bound by
     * the method matching the layout it was inflated with.
     */
    @Override
    public void onBindViewHolder(HomeViewHolder holder, final int position) {
        // Overwrites the viewType tag set in onCreateViewHolder; from here on the tag is the
        // position that HomeViewHolder.onClick passes to the listener.
        holder.itemView.setTag(position);
        CalendarItem calendarItem = items.get(position);
        if (calendarItem != null) {
            if (calendarItem instanceof HolidayCard) {
                bindHoliday(holder, position);
            } else if (calendarItem instanceof HuangliCard) {
                bindHuangli(holder, position);
            } else if (calendarItem instanceof WeatherCard) {
                bindWeather(holder, position);
            } else if (calendarItem instanceof MeasureItem) {
                bindMeasure(holder, position);
            } else if (calendarItem instanceof ConstellationItem) {
                bindConstellation(holder, position);
            } else if (calendarItem instanceof ScheduleItem) {
                // The time is captured before binding but stored only after bindSchedule returns,
                // so lastBindTime changes only once the schedule list has been set up.
                long time = System.currentTimeMillis();
                bindSchedule(holder, position);
                lastBindTime = time;
            } else if (calendarItem instanceof AdItem) {
                //广告

            }
        }
    }

    /**
     * The view type is stored as the view's tag before the holder is built, because the
     * HomeViewHolder constructor reads it to decide which child views to look up. Type 3 inflates
     * an ad layout that onBindViewHolder leaves unbound.
     */
    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_no_layout, parent, false);

        } else if (viewType == 6) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_holiday_layout, parent, false);

        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_huagnli_layout, parent, false);

        } else if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_weather_layout, parent, false);
        } else if (viewType == 14) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_measure_layout, parent, false);
        } else if (viewType == 5) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_xingzuo_layout, parent, false);

        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_schedule_layout, parent, false);

        } else if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gdt_ad_item_layout, parent, false);

        }
        // Must come before the constructor call: HomeViewHolder casts this tag to int in its
        // constructor, and onBindViewHolder later replaces it with the position.
        itemView.setTag(viewType);
        return new HomeViewHolder(itemView);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One holder class serves every row type; the constructor fills only the fields that belong to
     * its layout and leaves the rest null, so each bind method must touch only its own group of
     * fields.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View contentView;
        // 假期
        public LinearLayout holidayLayout;
        public RelativeLayout holidayItem1;
        public TextView holidayName1;
        public TextView holidayDate1;
        public TextView dayAfter1;
        public TextView day1;
        public TextView day2;
        public TextView day3;
        public TextView month1;
        public TextView month2;
        public TextView month3;
        public RelativeLayout holidayItem2;
        public TextView holidayName2;
        public TextView holidayDate2;
        public TextView dayAfter2;
        public RelativeLayout holidayItem3;
        public TextView holidayName3;
        public TextView holidayDate3;
        public TextView dayAfter3;
        public TextView moreButton;
        //  黄历
        public LinearLayout huangliLayout;
        public TextView lunarText;
        public TextView weekText;
        public TextView festivalText;
        public TextView yiText;
        public TextView jiText;
        //  天气界面
        RelativeLayout weatherLayout;
        RelativeLayout hasWeatherLayout;
        public TextView noWeatherText;
        public ImageView locationIcon;
        public TextView currTempText;
        public TextView currConditionText;
        public TextView addressText;
        public TextView highLowTemp;
        public ImageView weatherIcon;
        public ImageView qualityIcon;
        public TextView weatherDate1;
        public TextView highLowTemp1;
        public ImageView weatherIcon1;
        public TextView weatherDate2;
        public TextView highLowTemp2;
        public ImageView weatherIcon2;
        public TextView weatherDate3;
        public TextView highLowTemp3;
        public ImageView weatherIcon3;
        //  星座
        LinearLayout constellationLayout;
        public ImageView constellationIcon;
        public TextView fortuneText;
        public TextView constellationDateText;
        TextView nameText;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public RelativeLayout changeConstellationButton;
        // 测量
        RelativeLayout measureLayout;
        RelativeLayout moreLayout;
        RelativeLayout dreamLayout;
        TextView dreamName;
        TextView dreamTitle;
        TextView dreamDescription;
        ImageView measureIcon;
        ImageView showButton;
        RelativeLayout baziLayout;
        RoundImageView roundImage;
        ImageView measureImage1;
        ImageView measureImage2;
        ImageView measureImage3;
        ImageView measureImage4;
        ImageView measureImage5;
        ImageView measureImage6;
        ImageView measureImage7;
        ImageView measureImage8;
        TextView measureTitle1;
        TextView measureTitle2;
        TextView measureTitle3;
        TextView measureTitle4;
        TextView measureTitle5;
        TextView measureTitle6;
        TextView measureTitle7;
        TextView measureTitle8;
        // 事项
        RecyclerView scheduleList;
        RelativeLayout scheduleLayout;
        TextView scheduleCountText;
        LinearLayout addScheduleButton;

        /**
         * Must be called on a view whose tag is the Integer view type, as onCreateViewHolder
         * guarantees. Types 0 and 3 look up no views; they only get the click listener.
         */
        public HomeViewHolder(View itemView) {
            super(itemView);

            // At this point the tag is still the view type; it becomes the position only when
            // onBindViewHolder runs.
            int viewType = (int) itemView.getTag();
            if (viewType == 6) {
                holidayLayout = (LinearLayout) itemView.findViewById(R.id.holiday_layout);
                holidayItem1 = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                holidayName1 = (TextView) itemView.findViewById(R.id.holiday_text);
                holidayDate1 = (TextView) itemView.findViewById(R.id.holiday_date);
                dayAfter1 = (TextView) itemView.findViewById(R.id.day_after);
                day1 = (TextView) itemView.findViewById(R.id.day);
                day2 = (TextView) itemView.findViewById(R.id.day1);
                day3 = (TextView) itemView.findViewById(R.id.day2);
                month1 = (TextView) itemView.findViewById(R.id.month);
                month2 = (TextView) itemView.findViewById(R.id.month1);
                month3 = (TextView) itemView.findViewById(R.id.month2);
                holidayItem2 = (RelativeLayout) itemView.findViewById(R.id.item_layout1);
                holidayName2 = (TextView) itemView.findViewById(R.id.holiday_text1);
                holidayDate2 = (TextView) itemView.findViewById(R.id.holiday_date1);
                dayAfter2 = (TextView) itemView.findViewById(R.id.day_after1);
                holidayItem3 = (RelativeLayout) itemView.findViewById(R.id.item_layout2);
                holidayName3 = (TextView) itemView.findViewById(R.id.holiday_text2);
                holidayDate3 = (TextView) itemView.findViewById(R.id.holiday_date2);
                dayAfter3 = (TextView) itemView.findViewById(R.id.day_after2);
                moreButton = (TextView) itemView.findViewById(R.id.more_button);
            } else if (viewType == 2) {
                huangliLayout = (LinearLayout) itemView.findViewById(R.id.huangli_layout);
                lunarText = (TextView) itemView.findViewById(R.id.huangli_lunar_text);
                weekText = (TextView) itemView.findViewById(R.id.week);
                festivalText = (TextView) itemView.findViewById(R.id.jieri);
                yiText = (TextView) itemView.findViewById(R.id.yi_text);
                jiText = (TextView) itemView.findViewById(R.id.ji_text);


            } else if (viewType == 4) {
                weatherLayout = (RelativeLayout) itemView.findViewById(R.id.weather_layout);
                hasWeatherLayout = (RelativeLayout) itemView.findViewById(R.id.has_weather_layout);
                noWeatherText = (TextView) itemView.findViewById(R.id.no_weather);
                locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
                currTempText = (TextView) itemView.findViewById(R.id.curr_temp);
                currConditionText = (TextView) itemView.findViewById(R.id.curr_condition);
                addressText = (TextView) itemView.findViewById(R.id.text_address);
                highLowTemp = (TextView) itemView.findViewById(R.id.high_low_temp);
                weatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
                qualityIcon = (ImageView) itemView.findViewById(R.id.img_quality);
                weatherDate1 = (TextView) itemView.findViewById(R.id.date1);
                highLowTemp1 = (TextView) itemView.findViewById(R.id.high_low_temp1);
                weatherIcon1 = (ImageView) itemView.findViewById(R.id.weather_icon1);
                weatherDate2 = (TextView) itemView.findViewById(R.id.date2);
                highLowTemp2 = (TextView) itemView.findViewById(R.id.high_low_temp2);
                weatherIcon2 = (ImageView) itemView.findViewById(R.id.weather_icon2);
                weatherDate3 = (TextView) itemView.findViewById(R.id.date3);
                highLowTemp3 = (TextView) itemView.findViewById(R.id.high_low_temp3);
                weatherIcon3 = (ImageView) itemView.findViewById(R.id.weather_icon3);

            } else if (viewType == 5) {
                constellationLayout = (LinearLayout) itemView.findViewById(R.id.xingzuo_layout);
                constellationIcon = (ImageView) itemView.findViewById(R.id.xingzuo_icon);
                fortuneText = (TextView) itemView.findViewById(R.id.zongheyunshi);
                constellationDateText = (TextView) itemView.findViewById(R.id.text_xingzuo_date);
                // The same nameText field is also filled for type 14 from a view with the same id,
                // so bindConstellation and bindMeasure both write to it, each in its own layout.
                nameText = (TextView) itemView.findViewById(R.id.name);
                star1 = (ImageView) itemView.findViewById(R.id.star1);
                star2 = (ImageView) itemView.findViewById(R.id.star2);
                star3 = (ImageView) itemView.findViewById(R.id.star3);
                star4 = (ImageView) itemView.findViewById(R.id.star4);
                star5 = (ImageView) itemView.findViewById(R.id.star5);
                changeConstellationButton = (RelativeLayout) itemView.findViewById(R.id.change_xing_zuo);

            } else if (viewType == 14) {
                measureLayout = (RelativeLayout) itemView.findViewById(R.id.measure_layout);
                nameText = (TextView) itemView.findViewById(R.id.name);
                moreLayout = (RelativeLayout) itemView.findViewById(R.id.more_layout);
                dreamLayout = (RelativeLayout) itemView.findViewById(R.id.dream_layout);
                dreamName = (TextView) itemView.findViewById(R.id.dream_name);
                dreamTitle = (TextView) itemView.findViewById(R.id.dream_title);
                dreamDescription = (TextView) itemView.findViewById(R.id.des);
                measureIcon = (ImageView) itemView.findViewById(R.id.icon);
                showButton = (ImageView) itemView.findViewById(R.id.show_bt);
                baziLayout = (RelativeLayout) itemView.findViewById(R.id.bazi_layout);
                roundImage = (RoundImageView) itemView.findViewById(R.id.image);
                measureImage1 = (ImageView) itemView.findViewById(R.id.icon1);
                measureImage2 = (ImageView) itemView.findViewById(R.id.icon2);
                measureImage3 = (ImageView) itemView.findViewById(R.id.icon3);
                measureImage4 = (ImageView) itemView.findViewById(R.id.icon4);
                measureImage5 = (ImageView) itemView.findViewById(R.id.icon5);
                measureImage6 = (ImageView) itemView.findViewById(R.id.icon6);
                measureImage7 = (ImageView) itemView.findViewById(R.id.icon7);
                measureImage8 = (ImageView) itemView.findViewById(R.id.icon8);
                measureTitle1 = (TextView) itemView.findViewById(R.id.title1);
                measureTitle3 = (TextView) itemView.findViewById(R.id.title3);
                measureTitle2 = (TextView) itemView.findViewById(R.id.title2);
                measureTitle4 = (TextView) itemView.findViewById(R.id.title4);
                measureTitle5 = (TextView) itemView.findViewById(R.id.title5);
                measureTitle6 = (TextView) itemView.findViewById(R.id.title6);
                measureTitle7 = (TextView) itemView.findViewById(R.id.title7);
                measureTitle8 = (TextView) itemView.findViewById(R.id.title8);

            } else if (viewType == 1) {
                scheduleList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                scheduleLayout = (RelativeLayout) itemView.findViewById(R.id.schedule_layout);
                scheduleCountText = (TextView) itemView.findViewById(R.id.schedule_num_text);
                addScheduleButton = (LinearLayout) itemView.findViewById(R.id.add_schedule_bt);

            }

            // Every row type, including the empty and ad layouts, reports taps through onClick.
            itemView.setOnClickListener(this);

        }

        /**
         * Reads the position saved by onBindViewHolder, so the reported position is the one the
         * row had at its last bind.
         */
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            // The size check skips taps on a row whose recorded position is no longer inside the
            // list, for example after items were removed before the row was rebound.
            if (listener != null && items.size() > position) {
                listener.onItemClick(position);
            }
        }

    }

    /**
     * Receives the adapter position of a tapped row; the adapter does not resolve it to a card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 绑定假日
    private void bindHoliday(HomeViewHolder holder, int position) {
        // Set on every bind, whatever the entries hold; the transition call casts context to
        // Activity, so this adapter must be built with an Activity for the button to work.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, HolidayActivity.class);
                context.startActivity(in);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        // Shows up to three entries in three fixed slots; any entries beyond index 2 are not
        // shown.
        CalendarItem calendarItem = items.get(position);

        if (calendarItem != null && calendarItem instanceof HolidayCard) {
            HolidayCard holiday = (HolidayCard) calendarItem;

            // When the entry list is null or empty, none of the three slots is touched, so they
            // keep whatever visibility they had before.
            if (holiday.getEntries() != null && holiday.getEntries().size() != 0) {
                // A null first entry hides slot 1; a non-null entry makes it visible again, which
                // matters when a recycled holder had it hidden.
                final HolidayCard.HolidayEntry holidayEntry1 = holiday.getEntries().get(0);
                if (holidayEntry1 != null) {

                    holder.holidayItem1.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(holidayEntry1.getDate());
                    // Calendar.MONTH is zero-based, hence the +1: a date in the first month with
                    // day 5 of its year is written as year.1.5, and month1 reads 1月.
                    holder.holidayDate1.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE));
                    holder.day1.setText(calendar.get(Calendar.DATE) + "");
                    holder.month1.setText(calendar.get(Calendar.MONTH) + 1 + "月");
                    // DateUtils.getDayLabel receives the entry's date and returns the text shown
                    // in the day-after view.
                    holder.dayAfter1.setText(DateUtils.getDayLabel(context, calendar));
                    holder.holidayName1.setText(holidayEntry1.getName());
                    // The listener captures this entry, so tapping the slot starts the entry's own
                    // intent rather than reading the list again.
                    holder.holidayItem1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(holidayEntry1.getIntent());

                        }
                    });
                } else {
                    holder.holidayItem1.setVisibility(View.GONE);
                }

                // Slot 2 is shown only when a second entry exists and is non-null; with one entry
                // it is hidden so a recycled row does not show an old holiday.
                if (holiday.getEntries().size() > 1) {
                    final HolidayCard.HolidayEntry holidayEntry2 = holiday.getEntries().get(1);
                    if (holidayEntry2 != null) {

                        holder.holidayItem2.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(holidayEntry2.getDate());
                        holder.holidayDate2.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE));
                        holder.day2.setText(calendar.get(Calendar.DATE) + "");
                        holder.month2.setText(calendar.get(Calendar.MONTH) + 1 + "月");
                        holder.dayAfter2.setText(DateUtils.getDayLabel(context, calendar));
                        holder.holidayName2.setText(holidayEntry2.getName());
                        holder.holidayItem2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(holidayEntry2.getIntent());
                            }
                        });
                    } else {
                        holder.holidayItem2.setVisibility(View.GONE);
                    }
                } else {
                    holder.holidayItem2.setVisibility(View.GONE);
                }

                // Same rule for slot 3: a list of size 2 hides it, a list of size 3 or more shows
                // index 2 if it is non-null.
                if (holiday.getEntries().size() > 2) {
                    final HolidayCard.HolidayEntry holidayEntry3 = holiday.getEntries().get(2);
                    if (holidayEntry3 != null) {

                        holder.holidayItem3.setVisibility(View.VISIBLE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(holidayEntry3.getDate());
                        holder.holidayDate3.setText(calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE));
                        holder.day3.setText(calendar.get(Calendar.DATE) + "");
                        holder.month3.setText(calendar.get(Calendar.MONTH) + 1 + "月");
                        holder.dayAfter3.setText(DateUtils.getDayLabel(context, calendar));
                        holder.holidayName3.setText(holidayEntry3.getName());
                        holder.holidayItem3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                context.startActivity(holidayEntry3.getIntent());
                            }
                        });
                    } else {
                        holder.holidayItem3.setVisibility(View.GONE);
                    }
                } else {
                    holder.holidayItem3.setVisibility(View.GONE);
                }


            }

        }

    }

    // 绑定黄历
    private void bindHuangli(HomeViewHolder holder, int position) {
        // Unlike the other bind methods, this one returns early for a null list or an out-of-range
        // position instead of letting get throw.
        if (items == null || items.size() <= position || position < 0) {
            return;
        }

        CalendarItem calendarItem = items.get(position);

        // A null entry or a card of another class leaves the row as it was.
        if (calendarItem != null && calendarItem instanceof HuangliCard) {
            final HuangliCard huangliCard = (HuangliCard) calendarItem;
            holder.lunarText.setText(huangliCard.getLunarText());
            holder.weekText.setText(huangliCard.getWeekText());

            holder.yiText.setText(huangliCard.getYi());
            holder.jiText.setText(huangliCard.getJi());

            holder.festivalText.setText(huangliCard.getFestival());
            // The card is captured as final so the click can read its broadcast intent when
            // tapped, not when bound.
            holder.huangliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap sends a broadcast instead of starting an activity; whatever receives
                    // it decides the response.
                    context.sendBroadcast(huangliCard.getBroadcastIntent());

                }
            });

        }


    }

    // 绑定天气
    private void bindWeather(HomeViewHolder holder, int position) {
        // A card with a city shows forecast data; a card without one hides that block and shows
        // only a prompt. Both cases get the same click target.
        CalendarItem calendarItem = items.get(position);

        if (calendarItem != null && calendarItem instanceof WeatherCard) {
            final WeatherCard weatherCard = (WeatherCard) calendarItem;
            // noWeatherText and hasWeatherLayout are switched together so only one of them is
            // visible on a recycled row.
            if (weatherCard.hasCity()) {
                holder.noWeatherText.setVisibility(View.GONE);
                holder.hasWeatherLayout.setVisibility(View.VISIBLE);
                // The code is wrapped in commas before the lookups, so code 3 becomes ",3,"; if
                // the code lists are comma-separated strings, this matches only a whole entry and
                // not part of a longer code such as 13.
                String code = "," + weatherCard.getCode() + ",";
                // The code groups are tried in order and the first match picks the background; a
                // code in none of the groups leaves the current background unchanged.
                if (BlurredWeatherFragment.CLOUDY_CODES.contains(code) || BlurredWeatherFragment.SUNNY_CODES.contains(code)) {
                    holder.weatherLayout.setBackgroundResource(R.drawable.calendar_weather_bg_find);
                } else if (BlurredWeatherFragment.SNOW_CODES.contains(code) ||
                        BlurredWeatherFragment.OVERCAST_CODES.contains(code) ||
                        BlurredWeatherFragment.RAIN_CODES.contains(code) ||
                        BlurredWeatherFragment.SLEET_CODES.contains(code)) {
                    holder.weatherLayout.setBackgroundResource(R.drawable.calendar_weather_item_bg);
                } else if (BlurredWeatherFragment.FOG_CODES.contains(code) || BlurredWeatherFragment.SAND_CODES.contains(code)) {
                    holder.weatherLayout.setBackgroundResource(R.drawable.calendar_weather_item_fog_bg);
                }
                // Today's values go in the main views and the next three forecast entries go in
                // slots 1 to 3; each slot takes a date, a high/low text and an icon resource.
                holder.currTempText.setText(weatherCard.getTemp());
                holder.highLowTemp.setText(weatherCard.getHighLow());
                holder.weatherIcon.setBackgroundResource(weatherCard.getIconRes());
                holder.addressText.setText(weatherCard.getAddress());

                holder.weatherDate1.setText(weatherCard.getDate1());
                holder.weatherIcon1.setBackgroundResource(weatherCard.getIconRes1());
                holder.highLowTemp1.setText(weatherCard.getHighLow1());

                holder.weatherDate2.setText(weatherCard.getDate2());
                holder.highLowTemp2.setText(weatherCard.getHighLow2());
                holder.weatherIcon2.setBackgroundResource(weatherCard.getIconRes2());

                holder.weatherDate3.setText(weatherCard.getDate3());
                holder.highLowTemp3.setText(weatherCard.getHighLow3());
                holder.weatherIcon3.setBackgroundResource(weatherCard.getIconRes3());

                // The air-quality block runs only when the card has a non-empty AQI string;
                // otherwise currConditionText and qualityIcon are left as they were.
                if (!StringUtils.isEmpty(weatherCard.getAqi())) {
                    String quality = "";
                    // The AQI is expected to be a decimal integer string.
                    int curquality = Integer.parseInt(weatherCard.getAqi());
                    // Bands are upper-inclusive: 50 is excellent, 51 is good, 120 is slightly
                    // polluted with the middle icon, 180 is middle-level pollution with the same
                    // icon, and anything above 500 uses burst_table with the bad icon.
                    if (curquality <= 50) {
                        quality = context.getResources().getString(R.string.excellent_text);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_great);
                    } else if (50 < curquality && curquality <= 100) {
                        quality = context.getResources().getString(R.string.good_text);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_good);
                    } else if (100 < curquality && curquality <= 150) {
                        quality = context.getResources().getString(R.string.slightly_polluted);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_middle);
                    } else if (150 < curquality && curquality <= 200) {
                        quality = context.getResources().getString(R.string.middle_level_pollution);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_middle);
                    } else if (200 < curquality && curquality <= 300) {
                        quality = context.getResources().getString(R.string.heavy_pollution);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_bad);
                    } else if (300 < curquality && curquality <= 500) {
                        quality = context.getResources().getString(R.string.severe_contamination);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_bad);
                    } else {
                        quality = context.getResources().getString(R.string.burst_table);
                        holder.qualityIcon.setBackgroundResource(R.drawable.img_quality_bad);
                    }
                    // The chosen band label is shown after a fixed prefix in the condition text.
                    holder.currConditionText.setText("空气" + quality);

                }
            } else {
                // Without a city only the prompt text is shown; the forecast views keep their old
                // values but stay hidden.
                holder.hasWeatherLayout.setVisibility(View.GONE);
                holder.noWeatherText.setVisibility(View.VISIBLE);
                holder.noWeatherText.setText("添加城市");
            }
            // The tap target is set in both branches, so a row with no city still opens the
            // weather card's intent.
            holder.weatherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(weatherCard.getIntent());
                }
            });

        }


    }

    // 绑定星座
    private void bindConstellation(HomeViewHolder holder, int position) {
        // The icon comes from the saved selection in zodiacHelper, while the text, date range and
        // star count come from the card itself.
        CalendarItem calendarItem = items.get(position);

        if (calendarItem != null && calendarItem instanceof ConstellationItem) {
            ConstellationItem contellaction = (ConstellationItem) calendarItem;
            // Only indices 0 to 11 are used to index XingZuoActivity.starImages; any other stored
            // value leaves the icon unchanged.
            if (null != zodiacHelper) {
                int pos = zodiacHelper.getPosition();
                if (pos >= 0 && pos < 12) {
                    holder.constellationIcon.setBackgroundResource(XingZuoActivity.starImages[pos]);
                }
            }
            holder.fortuneText.setText(contellaction.getFortune());
            holder.constellationDateText.setText(contellaction.getDateRange());
            holder.nameText.setText(contellaction.getName());
            // All five stars are reset to the empty drawable first, because the holder may be
            // recycled from a row that showed more stars.
            holder.star1.setBackgroundResource(R.drawable.xingzuo_star);
            holder.star2.setBackgroundResource(R.drawable.xingzuo_star);
            holder.star3.setBackgroundResource(R.drawable.xingzuo_star);
            holder.star4.setBackgroundResource(R.drawable.xingzuo_star);
            holder.star5.setBackgroundResource(R.drawable.xingzuo_star);
            // 星星数量
            int starNum = 0;
            if (!StringUtils.isEmpty(contellaction.getStarCount())) {
                starNum = Integer.parseInt(contellaction.getStarCount());
            }
            // 星级
            if (starNum == 1) {
                holder.star1.setBackgroundResource(R.drawable.zingzuo_star_icon);
            } else if (starNum == 2) {
                holder.star1.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star2.setBackgroundResource(R.drawable.zingzuo_star_icon);
            } else if (starNum == 3) {
                holder.star1.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star2.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star3.setBackgroundResource(R.drawable.zingzuo_star_icon);
            } else if (starNum == 4) {
                holder.star1.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star2.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star3.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star4.setBackgroundResource(R.drawable.zingzuo_star_icon);
            } else if (starNum == 5) {
                holder.star1.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star2.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star3.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star4.setBackgroundResource(R.drawable.zingzuo_star_icon);
                holder.star5.setBackgroundResource(R.drawable.zingzuo_star_icon);
            }
            // Besides starting the card's intent, both taps log an event through
            // StatService.onEvent with fixed labels.
            holder.constellationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(contellaction.getIntent());
                    StatService.onEvent(context, "日历-点击星座", "日历-点击星座");
                }
            });
            // Opens the 12-item selection dialog; the choice made there is saved through
            // XingZuoPrefs and announced by broadcast, not returned to this method.
            holder.changeConstellationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConstellationDialog(context);
                    StatService.onEvent(context, "日历-切换星座", "日历-切换星座");
                }
            });
        }


    }

    // 测量
    private void bindMeasure(HomeViewHolder holder, int pos) {
        // Only a null list is guarded here; the position is trusted to be valid.
        if (items == null) {
            return;
        }

        CalendarItem calendarItem = items.get(pos);
        if (calendarItem != null && calendarItem instanceof MeasureItem) {
            MeasureItem measureItem = (MeasureItem) calendarItem;

            // The whole measure block is hidden unless the card is displayed and has an image
            // list; the dream and bazi blocks below are checked separately.
            if (measureItem.isDisplayed() && measureItem.getImages() != null) {
                holder.measureLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(measureItem.getName());
                bindMeasureImages(holder, measureItem.getImages());

            } else {
                holder.measureLayout.setVisibility(View.GONE);
            }

            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 查看全部
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                        return;
                    }

                }
            });
            // Hidden first so a recycled row never shows an old dream entry; it is shown again
            // only when the card is displayed and has one.
            holder.dreamLayout.setVisibility(View.GONE);
            if (measureItem.isDisplayed() && measureItem.getDream() != null) {
                MeasureItem.Article article = measureItem.getDream();

                holder.dreamLayout.setVisibility(View.VISIBLE);

                holder.dreamName.setText(article.getTitle());
                holder.dreamTitle.setText(article.getTitle());
                holder.dreamDescription.setText(article.getDescription());
                // Glide loads the image into the view asynchronously, so the icon may appear after
                // the bind returns.
                Glide.with(context).load(article.getImageUrl()).into(holder.measureIcon);
                holder.showButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            }


            // Same hide-then-show reset as the dream block, driven by getBazi, with the round
            // image as the target and the whole bazi layout as the tap area.
            holder.baziLayout.setVisibility(View.GONE);
            if (measureItem.isDisplayed() && measureItem.getBazi() != null) {
                MeasureItem.Article article = measureItem.getBazi();

                holder.baziLayout.setVisibility(View.VISIBLE);
                Glide.with(context).load(article.getImageUrl()).into(holder.roundImage);
                holder.baziLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            }

        }


    }

    //绑定 测量图片
    private void bindMeasureImages(HomeViewHolder holder, List<MeasureItem.Article> articles) {
        // Maps list index i to the i-th of eight fixed image and title slots; entries past index 7
        // are ignored, and slots beyond the list size are not touched.
        for (int i = 0; i < articles.size(); i++) {
            final MeasureItem.Article article = articles.get(i);
            // Each slot loads its article image with Glide, shows the title, and on tap opens
            // WebViewActivity with the article URL under the "url" extra.
            if (i == 0) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage1);
                holder.measureTitle1.setText(article.getTitle());
                holder.measureImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 1) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage2);
                holder.measureTitle2.setText(article.getTitle());
                holder.measureImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 2) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage3);
                holder.measureTitle3.setText(article.getTitle());
                holder.measureImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 3) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage4);
                holder.measureTitle4.setText(article.getTitle());
                holder.measureImage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 4) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage5);
                holder.measureTitle5.setText(article.getTitle());
                holder.measureImage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 5) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage6);
                holder.measureTitle6.setText(article.getTitle());
                holder.measureImage6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 6) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage7);
                holder.measureTitle7.setText(article.getTitle());
                holder.measureImage7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 7) {
                Glide.with(context).load(article.getImageUrl()).into(holder.measureImage8);
                holder.measureTitle8.setText(article.getTitle());
                holder.measureImage8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", article.getUrl());
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    // 绑定日程

    private void bindSchedule(final HomeViewHolder holder, int pos) {
        if (items == null) {
            return;
        }

        // The empty-state count text is written first, so it stays when the card has no schedules
        // or is not a ScheduleItem.
        holder.scheduleCountText.setText("当日无事项");
        CalendarItem calendarItem = items.get(pos);
        if (calendarItem != null && calendarItem instanceof ScheduleItem) {
            ScheduleItem scheduleItem = (ScheduleItem) calendarItem;
            // With schedules present, the count text shows the list size in parentheses, for
            // example 3 schedules give a count of (3).
            if (scheduleItem.getSchedules() != null && scheduleItem.getSchedules().size() > 0) {
                holder.scheduleCountText.setText("当日事项(" + scheduleItem.getSchedules().size() + ")");
                holder.scheduleList.setVisibility(View.VISIBLE);
                // A new nested adapter is built on every bind from the current calendar and this
                // card's schedules, so the inner list always matches the latest data.
                MainItemAdapter mainItemAdapter = new MainItemAdapter(context, this.calendar, scheduleItem.getSchedules());
                // Vertical scrolling is disabled in the inner list so it does not scroll on its
                // own inside the outer list.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                holder.scheduleList.setLayoutManager(linearLayoutManager);
                // Set with each new adapter; tells the inner RecyclerView that its size does not
                // depend on its adapter contents.
                holder.scheduleList.setHasFixedSize(true);
                holder.scheduleList.setAdapter(mainItemAdapter);

            } else {
                holder.scheduleList.setVisibility(View.GONE);
            }

        } else {
            holder.scheduleList.setVisibility(View.GONE);
        }
        // Set on every bind, whether or not the card has schedules, so adding is always possible.
        holder.addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllEdit.class);
                // Reads calendar when tapped, so a setCalendar call made after binding still
                // changes the start time passed to the editor.
                intent.putExtra("starttime", calendar.getTimeInMillis());
                // The result goes to the activity that owns the tapped view, under request code
                // 123, which that activity must recognise.
                ActivityUtils.getActivity(v).startActivityForResult(intent, 123);
            }
        });

    }

    /**
     * Shows the twelve choices in the dialog built by showConstellationDialog; position 0 to 11
     * indexes XingZuoActivity.dateRanges, names and englishKeys and the outer zodiacIcons array.
     */
    class ConstellationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        XingZuoPrefs zodiacHelper;

        /**
         * Creates its own XingZuoPrefs, separate from the outer adapter's instance.
         */
        public ConstellationAdapter(Context context) {
            this.context = context;

            this.inflater = LayoutInflater.from(context);
            this.zodiacHelper = new XingZuoPrefs(context);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ConstellationViewHolder viewHolder = (ConstellationViewHolder) holder;
            holder.itemView.setTag(position);
            // The position is used directly as an index into the fixed arrays, which is why
            // getItemCount is fixed at 12.
            viewHolder.dateText.setText(XingZuoActivity.dateRanges[position]);
            viewHolder.nameText.setText(XingZuoActivity.names[position]);
            viewHolder.iconView.setBackgroundResource(zodiacIcons[position]);
            // In the two-column grid positions 10 and 11 form the bottom row, so their line1
            // divider is hidden.
            if (position != 10 && position != 11) {
                viewHolder.line1.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line1.setVisibility(View.GONE);
            }
            // Odd positions are in the right column: position 3 gives (3+1)%2 == 0, so line2 is
            // hidden, while position 2 keeps it.
            if ((position + 1) % 2 == 0) {
                viewHolder.line2.setVisibility(View.GONE);
            } else {
                viewHolder.line2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater
                    .inflate(R.layout.xing_zuo_dialog_item_layout, parent, false);
            itemView.setTag(viewType);
            return new ConstellationViewHolder(itemView);
        }

        /**
         * Fixed at twelve to match the arrays indexed in onBindViewHolder and onClick.
         */
        @Override
        public int getItemCount() {
            return 12;
        }

        /**
         * Holds the views of one dialog cell; the click saves the choice, makes sure its data is
         * available, and closes the dialog.
         */
        class ConstellationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView dateText;
            TextView nameText;
            ImageView iconView;
            FrameLayout line1;
            FrameLayout line2;

            /**
             * Expects an Integer tag on the view, which onCreateViewHolder sets before calling it.
             */
            public ConstellationViewHolder(View itemView) {
                super(itemView);
                int viewType = (int) itemView.getTag();
                dateText = (TextView) itemView.findViewById(R.id.date);
                nameText = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                line1 = (FrameLayout) itemView.findViewById(R.id.line1);
                line2 = (FrameLayout) itemView.findViewById(R.id.line2);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                int cur = (int) view.getTag();


                // The choice is saved before any data fetch, so bindConstellation reads the new
                // index on the next bind even if the fetch fails.
                if (null != zodiacHelper) {
                    zodiacHelper.setPosition(cur);
                }

                // The key picked by the chosen index is used both for the cache lookup and as the
                // first argument of the fetch task.
                String keys = XingZuoActivity.englishKeys[cur];
                String s = XingZuoCache.getValue(context, keys, 1);
                // Cached data triggers the update broadcast at once; missing data needs a network
                // fetch, and the broadcast is sent only when that fetch reports success.
                if (s == null) {
                    // 获取网络数据
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        // With no network the method returns before the dismiss at the end, so the
                        // dialog stays open after the toast.
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The listener sends the update broadcast only on a true result; a false
                    // result or onFailure sends nothing.
                    XingZuoFetchTask xingZuoTask = new XingZuoFetchTask(context, true, new XingZuoFetchTask.XingZuoFetchListener() {
                        @Override
                        public void onSuccess(Boolean success) {
                            if (success) {
                                context.sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.data.update"));
                            }

                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                    // The task is started here and runs in the background; the code below closes
                    // the dialog without waiting for it.
                    xingZuoTask.execute(keys, 1, "");
                } else {
                    // 发送广播
                    context.sendBroadcast(new Intent("com.taltedex.calendar.xingzuo.data.update"));
                }
                // Closes whichever dialog the outer dialog field holds, which is the one opened by
                // the latest showConstellationDialog call.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        }

    }

    /**
     * Twelve icon resources, indexed by the same 0 to 11 position as the other
     * ConstellationAdapter arrays.
     */
    int[] zodiacIcons = {
            R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi,
            R.drawable.xz_juxie, R.drawable.xz_shizi, R.drawable.xz_chunv,
            R.drawable.xz_tiancheng, R.drawable.xz_tianxie, R.drawable.xz_sheshou,
            R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu};

    /**
     * Builds a new dialog on each call and stores it in dialog so a cell tap can close it; the
     * grid inside has two columns to match the divider rules in ConstellationAdapter.
     */
    private void showConstellationDialog(Context context) {
        dialog = new CustomAlertDialog(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.xing_zuo_dialog_layout, null);
        dialog.setContentView(view);
        // Tapping outside the dialog closes it with no selection saved.
        dialog.setCanceledOnTouchOutside(true);
        ConstellationAdapter constellationAdapter = new ConstellationAdapter(context);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        mRecyclerView.setAdapter(constellationAdapter);
        dialog.show();
    }

    /**
     * Stores a clone, so later changes to the caller's Calendar do not affect this adapter;
     * schedule rows pick up the new value when they are next bound.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }
}
