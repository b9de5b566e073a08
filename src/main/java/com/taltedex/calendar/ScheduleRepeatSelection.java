/*
 * Lists the solar repeat types from a string-array resource and returns the row the user taps to
 * the calling activity. The caller's current choice arrives as the int extra "type", and the
 * adapter highlights that row in the main colour. Tapping a row sets RESULT_OK with the row
 * position under EXTRA_SELECTED and finishes. The left title button finishes with RESULT_CANCELED
 * instead. The adapter reads selectedIndex from the enclosing activity, so onCreate sets it before
 * the list is bound.
 */
package com.taltedex.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

@SuppressLint("ResourceAsColor")
public class ScheduleRepeatSelection extends AppCompatActivity {

    /**
     * The result extra holds the index of the chosen entry in repeat_types_solar.
     */
    public static final String EXTRA_SELECTED = "selected";
    ListView listView;
    /**
     * Without extras this stays 0, so the first row is highlighted.
     */
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_type_selection);
        DeviceUtil.setStatusBarColor(this , getResources().getColor(R.color.main_color));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which again highlights the first row.
            selectedIndex = bundle.getInt("type");
        }
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.setup_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position maps directly onto the repeat_types_solar array, because the list
                // has no header rows and getItemId returns the position.
                intent.putExtra(EXTRA_SELECTED, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setAdapter(new RepeatTypeAdapter(this));
        // The divider height is set in raw pixels, giving a 1 px grey line between rows.
        listView.setDivider(new ColorDrawable(Color.parseColor("#bfbfbf")));
        listView.setDividerHeight(1);
        initTitleBar();
    }

    private void initTitleBar() {
        TextView rightView = (TextView) findViewById(R.id.title_right_button);
        // The right title button is hidden because a row tap already confirms the choice.
        rightView.setVisibility(View.GONE);

        TextView middleView = (TextView) findViewById(R.id.title_text_button);
        middleView.setText(R.string.chongfuleixing);

        TextView leftView = (TextView) findViewById(R.id.title_left_button);
        leftView.setText(R.string.cancel);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel carries no intent, so the caller receives no EXTRA_SELECTED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * This is a non-static inner class so it can read the activity's selectedIndex and
     * getResources.
     */
    public class RepeatTypeAdapter extends BaseAdapter {

        private String[] repeatTypes;

        private LayoutInflater inflater;

        public RepeatTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            Resources resources = context.getResources();
            repeatTypes = resources.getStringArray(R.array.repeat_types_solar);
        }

        @Override
        public String getItem(int position) {
            return repeatTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return repeatTypes.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.alarm_selection_item, null);
                // Converts 60 dp to pixels using the screen density and truncates the result; for
                // example, a density of 2.0 gives 120 px.
                convertView.setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
                convertView.setBackgroundColor(Color.WHITE);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.selectionView = (ImageView) convertView.findViewById(R.id.selection);
                // Every row shows the same arrow, so it is set once when the row is inflated, not
                // on each bind.
                holder.selectionView.setImageResource(R.drawable.schedule_edit_item_arrow_right);
                convertView.setTag(holder);

            } else {
                // A recycled row reuses its holder, so only the text and colour below need
                // refreshing.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(getItem(position));

            // Both branches set a colour, so a recycled row never keeps the highlight from the
            // position it showed before.
            if (selectedIndex == position) {
                holder.nameView.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#1b1d1f"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView selectionView;
        }

    }

}
