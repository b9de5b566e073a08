/*
 * Binds a list of weather alerts into RecyclerView rows, each showing a title, publish time,
 * description, a level-coloured icon and up to three safety tips. onCreateViewHolder inflates
 * alert_item_layout, tags its root with the view type and wraps it in an AlertViewHolder, whose
 * constructor reads that tag and caches the child views. onBindViewHolder picks the icon and tips
 * with substring tests on the alert's name and level. It first hides all three tip icons, then
 * shows only the ones its branch fills. The list passed to the constructor is held by reference,
 * so getItemCount and binding always read the caller's current contents.
 */
package app.weather.citylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.entities.WeatherResponse;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Created once from the constructor's context and reused for every row inflation in
     * onCreateViewHolder.
     */
    private LayoutInflater inflater;

    /**
     * The constructor always overwrites this initial empty list with its argument, so a null
     * argument would make getItemCount throw NullPointerException.
     */
    List<WeatherResponse.Alert> alerts = new ArrayList<WeatherResponse.Alert>();

    /**
     * Stores the caller's list without copying it. RecyclerView only sees later changes to that
     * list after the caller sends it a change notification.
     */
    public AlertAdapter(Context context, List<WeatherResponse.Alert> alerts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder returns an AlertViewHolder on its only path.
        AlertViewHolder vh = (AlertViewHolder) holder;
        // Replaces the view-type tag that onCreateViewHolder put on the same root view with the
        // adapter position of this bind.
        vh.itemView.setTag(position);
        WeatherResponse.Alert alert = alerts.get(position);
        // A null entry skips every update, so a recycled row keeps whatever text, icons and
        // visibility the previous bind left on it.
        if (alert != null) {
            // The title is the alert type with a fixed suffix appended; for example, type "暴雨"
            // becomes "暴雨预警".
            vh.titleView.setText(alert.getType() + "预警");
            vh.descriptionView.setText(alert.getContent());
            // This default background goes on the view that alertIcon also references. Every
            // branch of the chain below, including the final else, sets that view's background
            // again, so the later resource is the one that shows.
            vh.alertIconBackground.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
            // The publish time is shown verbatim, followed by a fixed label; a null time would
            // appear as the text "null" through string concatenation.
            String pulltime = alert.getPubTime();
            vh.pullTimeView.setText(pulltime + " 发布");

            // Rows are recycled, so all three tip icons are hidden before branching. Each branch
            // then makes visible only the icons it fills, which keeps a two-tip alert bound after
            // a three-tip one from showing a stale third icon.
            vh.tipIcon1.setVisibility(View.GONE);
            vh.tipIcon2.setVisibility(View.GONE);
            vh.tipIcon3.setVisibility(View.GONE);
            // The first name test that matches wins, so branch order decides which category a name
            // with several keywords falls into. contains is called directly on getName() and
            // getLevel(), so both must be non-null whenever the alert itself is non-null. Inside
            // most branches the level is checked for the colour characters in the order yellow,
            // blue, red, and anything else falls to that branch's final else.
            if (alert.getName().contains("台风")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_typhoon_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_typhoon_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_typhoon_red_icon);
                } else if (alert.getLevel().contains("橙")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_typhoon_orange_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_typhoon_orange_icon1);
                }
                // Three tips are filled here, so all three icons are made visible again after the
                // reset.
                vh.tipIcon1.setImageResource(R.drawable.away_from_the_billboard_icon);
                vh.tipText1.setText("远离广告牌");
                vh.tipIcon2.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText2.setText("远离树木");
                vh.tipIcon3.setImageResource(R.drawable.driving_with_caution_icon);
                vh.tipText3.setText("小心驾驶");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("暴雨")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_rain_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_rain_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_rain_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_rain_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.away_from_the_billboard_icon);
                vh.tipText1.setText("远离广告牌");
                vh.tipIcon2.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText2.setText("远离树木");
                vh.tipIcon3.setImageResource(R.drawable.parachute_icon);
                vh.tipText3.setText("带伞");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("寒潮")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_cold_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_cold_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_cold_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_cold_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.cold_icon);
                vh.tipText1.setText("御寒");
                vh.tipIcon2.setImageResource(R.drawable.defend_icon);
                vh.tipText2.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
            } else if (alert.getName().equals("持续低温")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wave_yellow_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wave_blue_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.cold_icon);
                vh.tipText1.setText("御寒");
                vh.tipIcon2.setImageResource(R.drawable.defend_icon);
                vh.tipText2.setText("防护");
                vh.tipIcon3.setImageResource(R.drawable.multi_movement_icon);
                vh.tipText3.setText("多运动");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("大风") && !alert.getName().contains("雷雨大风")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wind_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wind_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wind_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_wind_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.away_from_the_billboard_icon);
                vh.tipText1.setText("远离广告牌");
                vh.tipIcon2.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText2.setText("远离树木");
                vh.tipIcon3.setImageResource(R.drawable.reinforce_doors_icon);
                vh.tipText3.setText("加固门窗");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("沙尘暴")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_yellow_icn);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_blue_icn);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_red_icn);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_sand_storm_orange_icn);
                }
                vh.tipIcon1.setImageResource(R.drawable.close_the_window_icon);
                vh.tipText1.setText("关窗");
                vh.tipIcon2.setImageResource(R.drawable.indoor_icon);
                vh.tipText2.setText("呆室内");
                vh.tipIcon3.setImageResource(R.drawable.defend_icon);
                vh.tipText3.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("高温")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_high_temp_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.summer_heat_icin);
                vh.tipText1.setText("降暑");
                vh.tipIcon2.setImageResource(R.drawable.sunscreen_icon);
                vh.tipText2.setText("防晒");
                vh.tipIcon3.setImageResource(R.drawable.replenish_water_icon);
                vh.tipText3.setText("补充水分");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("干旱")) {
                if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_aridity_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_aridity_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.summer_heat_icin);
                vh.tipText1.setText("降暑");
                vh.tipIcon2.setImageResource(R.drawable.sunscreen_icon);
                vh.tipText2.setText("防晒");
                vh.tipIcon3.setImageResource(R.drawable.replenish_water_icon);
                vh.tipText3.setText("补充水分");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("雷电")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunder_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunder_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunder_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunder_orange_icon);
                }
                // Tips are assigned out of slot order (1, 3, 2); the field each call writes
                // decides where the tip appears, not the order of the calls.
                vh.tipIcon1.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText1.setText("远离树木");
                vh.tipIcon3.setImageResource(R.drawable.power_off_icon);
                vh.tipText3.setText("关闭电源");
                vh.tipIcon2.setImageResource(R.drawable.defend_icon);
                vh.tipText2.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("雷雨大风")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_thunderstorms_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.away_from_the_billboard_icon);
                vh.tipText1.setText("远离广告牌");
                vh.tipIcon2.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText2.setText("远离树木");
                vh.tipIcon3.setImageResource(R.drawable.parachute_icon);
                vh.tipText3.setText("带伞");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("冰雹")) {
                // There is no blue check in this branch, so a blue level gets the orange icon;
                // only two tips are shown.
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_hail_yellow_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_hail_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_hail_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.cold_icon);
                vh.tipText1.setText("御寒");
                vh.tipIcon2.setImageResource(R.drawable.defend_icon);
                vh.tipText2.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("霜冻")) {
                // There is no red check in this branch, so a red level gets the orange icon; only
                // two tips are shown.
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_frost_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_frost_blue_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_frost_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.cold_icon);
                vh.tipText1.setText("御寒");
                vh.tipIcon2.setImageResource(R.drawable.defend_icon);
                vh.tipText2.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("大雾")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fog_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fog_red_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fog_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fog_orange_icon);
                }
                // A single tip is shown, which leaves the second and third icons hidden.
                vh.tipIcon1.setImageResource(R.drawable.driving_with_caution_icon);
                vh.tipText1.setText("小心驾驶");
                vh.tipIcon1.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("霾")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_haze_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_haze_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_haze_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_haze_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.close_the_window_icon);
                vh.tipText1.setText("关窗");
                vh.tipIcon2.setImageResource(R.drawable.indoor_icon);
                vh.tipText2.setText("呆室内");
                vh.tipIcon3.setImageResource(R.drawable.replenish_water_icon);
                vh.tipText3.setText("补充水分");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("道路结冰")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_red_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_lcy_road_orange_icon);
                }
                // Two tips are filled, so the third icon stays hidden.
                vh.tipIcon1.setImageResource(R.drawable.landslide_icon);
                vh.tipText1.setText("防滑坡");
                vh.tipIcon2.setImageResource(R.drawable.driving_with_caution_icon);
                vh.tipText2.setText("小心驾驶");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("森林火险")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fire_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fire_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fire_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_fire_orange_icon);
                }
                // Only one tip is filled for forest fire alerts.
                vh.tipIcon1.setImageResource(R.drawable.far_from_the_trees_icon);
                vh.tipText1.setText("远离树木");
                vh.tipIcon1.setVisibility(View.VISIBLE);
            } else if (alert.getName().contains("暴雪")) {
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_blizzard_orange_icon);
                }
                // Tips are assigned in the order 3, 1, 2; all three are then made visible.
                vh.tipIcon3.setImageResource(R.drawable.driving_with_caution_icon);
                vh.tipText3.setText("小心驾驶");
                vh.tipIcon1.setImageResource(R.drawable.cold_icon);
                vh.tipText1.setText("御寒");
                vh.tipIcon2.setImageResource(R.drawable.landslide_icon);
                vh.tipText2.setText("防滑坡");
                vh.tipIcon1.setVisibility(View.VISIBLE);
                vh.tipIcon2.setVisibility(View.VISIBLE);
                vh.tipIcon3.setVisibility(View.VISIBLE);
            } else {
                // Any name not matched above, including an empty one, gets the generic colour
                // icons and a single protection tip.
                if (alert.getLevel().contains("黄")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_yellow_icon);
                } else if (alert.getLevel().contains("蓝")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_blue_icon);
                } else if (alert.getLevel().contains("红")) {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_red_icon);
                } else {
                    vh.alertIcon.setBackgroundResource(R.drawable.alert_orange_icon);
                }
                vh.tipIcon1.setImageResource(R.drawable.defend_icon);
                vh.tipText1.setText("防护");
                vh.tipIcon1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView attaches the view itself. The parent is still
        // passed so the layout's root parameters are resolved against it.
        View inflatedView = inflater.inflate(R.layout.alert_item_layout, parent, false);
        // The tag must be set before the holder is built, because AlertViewHolder unboxes it to an
        // int; a view without a tag would throw NullPointerException there.
        inflatedView.setTag(viewType);
        AlertViewHolder viewholder = new AlertViewHolder(inflatedView);
        return viewholder;
    }

    /**
     * Caches the child views of alert_item_layout once per inflated row, so each bind writes to
     * fields instead of searching the view tree.
     */
    class AlertViewHolder extends RecyclerView.ViewHolder {

        ImageView alertIcon;

        TextView titleView;
        TextView pullTimeView;

        ImageView alertIconBackground;
        TextView descriptionView;

        ImageView tipIcon1;
        TextView tipText1;

        ImageView tipIcon2;
        TextView tipText2;

        ImageView tipIcon3;
        TextView tipText3;

        public AlertViewHolder(View view) {
            super(view);
            // Unboxes the tag set by onCreateViewHolder, so this holder must only be built from
            // views carrying an Integer tag.
            int position = (int) view.getTag();
            alertIcon = (ImageView) view.findViewById(R.id.alert_icon);
            titleView = (TextView) view.findViewById(R.id.title);
            pullTimeView = (TextView) view.findViewById(R.id.pull_time);

            // This lookup uses the same id as alertIcon, so both fields reference the same
            // ImageView.
            alertIconBackground = (ImageView) view.findViewById(R.id.alert_icon);
            descriptionView = (TextView) view.findViewById(R.id.des);

            // Tip slots 1 to 3 pair each icon with the text view of the same number;
            // onBindViewHolder changes visibility only on the icon views.
            tipIcon1 = (ImageView) view.findViewById(R.id.tip_icon1);
            tipIcon2 = (ImageView) view.findViewById(R.id.tip_icon2);
            tipIcon3 = (ImageView) view.findViewById(R.id.tip_icon3);

            tipText1 = (TextView) view.findViewById(R.id.text1);
            tipText2 = (TextView) view.findViewById(R.id.text2);
            tipText3 = (TextView) view.findViewById(R.id.text3);

        }
    }
}
