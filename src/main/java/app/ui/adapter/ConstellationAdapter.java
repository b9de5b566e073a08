/*
 * Shows a list of horoscope items as cards in an Android list, one card per item. getView inflates
 * a card only when no recycled view is passed in, and caches its child views in a ViewHolder
 * stored as the view's tag; bindView then fills that holder on every call. Each card has five
 * rating rows of five icons, and the icons are located inside each row layout through the shared
 * starIds table. The five score fields are instance state that bindView overwrites for whichever
 * row it is binding.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

import java.util.List;

import app.network.XingZuoData;
import app.task.StringUtils;

public class ConstellationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same five ids appear inside every rating row layout, so a findViewById call scoped to
     * one row returns that row's icon for index i.
     */
    int[] starIds = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
    /**
     * Read directly on every call, so it must be non-null, and positions are only valid below its
     * size.
     */
    List<XingZuoData.HoroscopeItem> items;

    /**
     * Scratch values used only within one bindView call; between calls they hold the scores of the
     * last row bound.
     */
    int overallStars, loveStars, careerStars, wealthStars, healthStars;

    public ConstellationAdapter(Context context, List<XingZuoData.HoroscopeItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means nothing can be recycled; the holder is attached as a tag so
        // later reuse skips the view lookups.
        if (convertView == null) {
            // Inflating with a null parent means the card root's layout_ attributes are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.layout_xingzuo_card, null);
            holder = new ViewHolder();
            initViews(convertView,holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled views alike, so bindView must reset every view state,
        // or a recycled card would keep the previous row's values.
        bindView(holder,position);

        return convertView;
    }


    private void bindView(ViewHolder holder, int position) {

        holder.loveLabel.setText(context.getString(R.string.aiqing_text));
        holder.careerLabel.setText(context.getString(R.string.shiye_text));
        holder.wealthLabel.setText(context.getString(R.string.caifu_text));
        holder.healthLabel.setText(context.getString(R.string.jiankang_text));

        // Each score must be a decimal integer string; null, empty or other text makes parseInt
        // throw NumberFormatException and getView fails.
        overallStars = Integer.parseInt(items.get(position).getOverallScore());
        loveStars = Integer.parseInt(items.get(position).getLoveScore());
        careerStars = Integer.parseInt(items.get(position).getCareerScore());
        wealthStars = Integer.parseInt(items.get(position).getWealthScore());
        healthStars = Integer.parseInt(items.get(position).getHealthScore());

        // First pass puts every icon back to its unselected drawable so a recycled card starts
        // from a known state.
        for (int i = 0; i < 5; i++) {
            holder.overallLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xingzuo_star);
            holder.loveLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            holder.careerLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            holder.wealthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            holder.healthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon);
        }

        // Icons with index below the score get the selected drawable. For example, loveStars 3
        // selects icons 0 to 2 and leaves 3 and 4 unselected. In the overall row, icons past the
        // score are set GONE instead, so an overall score of 2 shows only two icons. A score of 5
        // or more fills all five, and 0 or below selects none.
        for (int i = 0; i < 5; i++) {
            if (i < overallStars) {
                holder.overallLayout.findViewById(starIds[i]).setVisibility(View.VISIBLE);
                holder.overallLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xingzuo_star_sel);
            }else{
                holder.overallLayout.findViewById(starIds[i]).setVisibility(View.GONE);
            }
            if (i < loveStars) {
                holder.loveLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon_sel);
            }else{
                holder.loveLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            }
            if (i < careerStars) {
                holder.careerLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon_sel);
            }else{
                holder.careerLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            }
            if (i < wealthStars) {
                holder.wealthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon_sel);
            }else{
                holder.wealthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            }
            if (i < healthStars) {
                holder.healthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.jiankang_star_sel);
            }else{
                holder.healthLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.jiankang_star);
            }
        }

        // Shows the raw overall score string, not the parsed number.
        holder.numText.setText(items.get(position).getOverallScore());
        // For each of the three extra fields, a non-empty value is shown in one text color, and an
        // empty one is replaced by the "- -" placeholder in another. Both branches set the color
        // so a recycled card never keeps the other state.
        if (!StringUtils.isEmpty(items.get(position).getLuckyColor())){
            holder.luckyColorText.setText(items.get(position).getLuckyColor());
            holder.luckyColorText.setTextColor(Color.parseColor("#383838"));
        }else{
            holder.luckyColorText.setText("- -");
            holder.luckyColorText.setTextColor(Color.parseColor("#909090"));
        }
        if (!StringUtils.isEmpty(items.get(position).getLuckyNumber())){
            holder.luckyNumText.setText(items.get(position).getLuckyNumber());
            holder.luckyNumText.setTextColor(Color.parseColor("#383838"));
        }else{
            holder.luckyNumText.setText("- -");
            holder.luckyNumText.setTextColor(Color.parseColor("#909090"));
        }
        if (!StringUtils.isEmpty(items.get(position).getMatchSign())){
            holder.matchText.setText(items.get(position).getMatchSign());
            holder.matchText.setTextColor(Color.parseColor("#383838"));
        }else{
            holder.matchText.setText("- -");
            holder.matchText.setTextColor(Color.parseColor("#909090"));
        }


        // The bottom section is hidden only when all three fields are empty. It is explicitly
        // shown otherwise, because a recycled card may have had it hidden.
        if (StringUtils.isEmpty(items.get(position).getLuckyColor()) &&
                StringUtils.isEmpty(items.get(position).getLuckyNumber()) &&
                StringUtils.isEmpty(items.get(position).getMatchSign())){
            holder.bottomLayout.setVisibility(View.GONE);
        }else{
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once per inflated card. Each rating layout must be a LinearLayout containing a TextView
     * with id name; the four labels are found by that shared id inside their own row.
     */
    private void initViews(View view, ViewHolder holder) {

        holder.overallLayout = (LinearLayout) view.findViewById(R.id.zhengti_layout);
        holder.loveLayout = (LinearLayout) view.findViewById(R.id.aiqing_layout);
        holder.careerLayout = (LinearLayout) view.findViewById(R.id.shiye_layout);
        holder.wealthLayout = (LinearLayout) view.findViewById(R.id.caifu_layout);
        holder.healthLayout = (LinearLayout) view.findViewById(R.id.jiankang_layout);
        holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        holder.numText = (TextView) view.findViewById(R.id.num);
        holder.luckyNumText = (TextView) view.findViewById(R.id.lucky_num);
        holder.luckyColorText = (TextView) view.findViewById(R.id.lucky_color);
        holder.matchText = (TextView) view.findViewById(R.id.match_xing_zuo);

        holder.loveLabel = (TextView) holder.loveLayout.findViewById(R.id.name);
        holder.careerLabel = (TextView) holder.careerLayout.findViewById(R.id.name);
        holder.wealthLabel = (TextView) holder.wealthLayout.findViewById(R.id.name);
        holder.healthLabel = (TextView) holder.healthLayout.findViewById(R.id.name);
    }

    class ViewHolder {
        LinearLayout overallLayout, loveLayout, careerLayout, wealthLayout, healthLayout,bottomLayout;
        TextView numText, luckyNumText, luckyColorText, matchText;
        TextView loveLabel,careerLabel,wealthLabel,healthLabel;
    }
}
