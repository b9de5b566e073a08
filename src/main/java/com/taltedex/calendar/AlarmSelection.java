/*
 * Shows one checkable row per alarm_times entry and lets any number of them be toggled. The
 * incoming alarms array is copied into a fresh array sized to the row count, each tap flips one
 * flag and redraws the list, and the right title button returns that array with RESULT_OK while
 * the left one cancels without data.
 */
package com.taltedex.calendar;

import android.content.Context;
import android.content.Intent;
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

/**
 * 自定义重复页的提醒选择：alarm_times 各项可多选（全天日程第 0 项为“当天”）。
 * 传入并返回 alarms（boolean[]，与 alarm_times 一一对应），另传入 allday。
 */
public class AlarmSelection extends AppCompatActivity {

    public static final String EXTRA_ALARMS = "alarms";
    public static final String EXTRA_ALLDAY = "allday";

    private String[] names;
    private boolean[] alarms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_type_selection);
        names = getResources().getStringArray(R.array.alarm_times);
        if (getIntent().getBooleanExtra(EXTRA_ALLDAY, false)) {
            // Replacing entry 0 requires alarm_times to have at least one item.
            names[0] = getString(R.string.dangtian);
        }
        boolean[] given = getIntent().getBooleanArrayExtra(EXTRA_ALARMS);
        alarms = new boolean[names.length];
        if (given != null) {
            // Copying the smaller of both lengths tolerates a mismatched array: 7 given flags for
            // 5 rows keep the first 5, while 3 flags for 5 rows leave rows 3 and 4 unchecked.
            System.arraycopy(given, 0, alarms, 0, Math.min(given.length, alarms.length));
        }

        ((TextView) findViewById(R.id.title_text_button)).setText(R.string.schedule_activity_alarm);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The returned array always has one flag per row, even if the caller passed a
                // different length.
                data.putExtra(EXTRA_ALARMS, alarms);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.setup_list);
        final AlarmAdapter adapter = new AlarmAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position indexes alarms directly because row i shows names[i] and the list
                // has no header rows.
                alarms[position] = !alarms[position];
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Non-static so it reads the activity's names and alarms directly; a toggle shows after
     * notifyDataSetChanged without copying state.
     */
    class AlarmAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        AlarmAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public String getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both the text and the check image are set every time
            // so no stale state shows.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.alarm_selection_item, parent, false);
            ((TextView) row.findViewById(R.id.name)).setText(names[position]);
            ((ImageView) row.findViewById(R.id.selection)).setImageResource(alarms[position] ? R.drawable.box_check : R.drawable.box_uncheck);
            return row;
        }
    }
}
