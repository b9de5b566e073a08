/*
 * Shows a festival's introduction as a list of cards from FestivalIntro.CardInfo. The card at
 * position 0 uses its own layout, with the festival name and date from the constructor or
 * setHeader, its detail lines, and a nested HolidayInfoAdapter list of tag fields. Every later
 * card shows a title and its details joined into one block. The view type equals the position, and
 * the holder reads that type from the view tag to decide which views to look up.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.StretchyTextView;

import java.util.ArrayList;
import java.util.List;

import app.network.FestivalIntro;
import app.task.StringUtils;

public class HolidayDetailAdapter extends RecyclerView.Adapter<HolidayDetailAdapter.DetailViewHolder> {
    private List<FestivalIntro.CardInfo> items; // 数据源
    private HolidayDetailAdapter.DetailClickListener listener; // 监听器

    Context context;
    String name;
    String date;

    public HolidayDetailAdapter(Context context, List<FestivalIntro.CardInfo> data, String name, String date) {
        this.context = context;
        items = data;
        this.name = name;
        this.date = date;
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder made for one
        // position is reused only at that position. onCreateViewHolder distinguishes only type 0
        // from the rest.
        return position;
    }

    private void bindFirst(DetailViewHolder viewHolder, int position) {
        FestivalIntro.CardInfo cardInfo = items.get(position);
        if (cardInfo == null) {
            return;
        }

        viewHolder.titleView.setText(cardInfo.getTitle());


        viewHolder.nameView.setText(name);
        viewHolder.dateView.setText(date);

        List<String> detailList = cardInfo.getDetail();
        if (detailList != null && detailList.size() > 0) {
            // Each detail line is wrapped in a newline on both sides, so ["a", "b"] becomes
            // "\na\n\nb\n", with one blank line between entries.
            String detailStr = "";
            for (String detail : detailList) {
                detailStr += "\n" + detail + "\n";
            }

            viewHolder.decsView.setContent(detailStr);
            viewHolder.decsView.setContentTextSize(15);
            viewHolder.decsView.setContentTextColor(Color.parseColor("#000000"));

            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.GONE);
        }


        List<FestivalIntro.CardField> tagsList = cardInfo.getTags();

        if (tagsList != null && tagsList.size() > 0) {
            // A new HolidayInfoAdapter and LinearLayoutManager are set on the nested list each
            // time the first card binds.
            HolidayInfoAdapter adapter = new HolidayInfoAdapter(context, tagsList);
            viewHolder.recyclerView.setHasFixedSize(true);
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            viewHolder.recyclerView.setAdapter(adapter);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recyclerView.setVisibility(View.GONE);
        }

    }

    private void bindContent(DetailViewHolder viewHolder, int position) {
        FestivalIntro.CardInfo cardInfo = items.get(position);

        viewHolder.titleView.setText(cardInfo.getTitle());

        List<String> detailList = cardInfo.getDetail();
        // With no detail list, the card keeps its new title and returns before the description
        // view is set.
        if (detailList == null) {
            return;
        }
        int length = detailList.size();
        String detailStr = "";

        for (int i = 0; i < length; i++) {

            String detail = detailList.get(i);

            if (!StringUtils.isEmptyString(detail)) {

                // The regex matches each carriage return and each run of newlines, so all line
                // breaks inside an entry are removed after trimming.
                detail = detail.trim().replaceAll("\r|\n*", "");

                // Non-empty entries are joined with a blank line between them and none at the
                // ends. For ["a", "", "b"], i = 0 gives "a", the empty i = 1 is skipped, and the
                // last, i = 2, appends "\n\nb", giving "a\n\nb".
                if (i == length - 1) {

                    detailStr = detailStr + (i == 0 ? "" : "\n\n") + detail;
                } else if (i == 0) {

                    detailStr = detailStr + detail;
                } else {
                    detailStr = detailStr + "\n\n" + detail;
                }
            }

        }
        viewHolder.decsView.setContent(detailStr);
        viewHolder.decsView.setContentTextSize(15);
        viewHolder.decsView.setContentTextColor(Color.parseColor("#000000"));

    }

    @Override
    public void onBindViewHolder(final DetailViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        if (position == 0) {
            bindFirst(viewHolder, position);
        } else {
            bindContent(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HolidayDetailAdapter.DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holi_detail_first_item_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holi_detail_item_layout, parent, false);
        }

        v.setTag(viewType);
        return new HolidayDetailAdapter.DetailViewHolder(v);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView dateView;
        RecyclerView recyclerView;


        FrameLayout lineView;
        public TextView titleView;
        StretchyTextView decsView;

        public DetailViewHolder(View view) {
            super(view);

            // The tag holds the view type set in onCreateViewHolder. Only type 0 looks up the
            // name, date, nested list and line views, so those fields stay null in holders of
            // other types.
            int viewType = (int) view.getTag();

            if (viewType == 0) {
                nameView = (TextView) view.findViewById(R.id.name);
                dateView = (TextView) view.findViewById(R.id.date);
                recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                lineView = (FrameLayout) view.findViewById(R.id.line);
            }

            titleView = (TextView) view.findViewById(R.id.title);
            decsView = (StretchyTextView) view.findViewById(R.id.decs);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (HolidayDetailAdapter.this.listener != null && items.size() > position) {
                HolidayDetailAdapter.this.listener.onItemClick(position);
            }
        }
    }

    public void setListener(HolidayDetailAdapter.DetailClickListener listener) {
        this.listener = listener;
    }

    public interface DetailClickListener {
        void onItemClick(int position);
    }

    /**
     * Updates the text that bindFirst uses. It does not notify the adapter, so the first card
     * changes only when it is next bound.
     */
    public void setHeader(String name, String date) {
        this.name = name;
        this.date = date;
    }

}
