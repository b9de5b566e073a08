/*
 * Dialog-styled activity that shows one living-index entry, passed in through the intent extras
 * "name", "status" and "detail". When the name equals the limit_text string, "detail" is parsed
 * with Gson as a JSON list of WeatherResponse.Limit entries. Those entries are filtered by date
 * and shown in a three-column grid, and the status is turned into text by getLimitText. Any other
 * name gets its detail and status shown as plain text. The header icon is picked from keywords
 * found in the name, and both the close icon and the back key finish with the same slide
 * animation.
 */
package com.taltedex.calendar.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DateUtils;
import com.taltedex.calendar.weather.entities.WeatherResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ui.adapter.LivingIndexAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.task.StringUtils;

public class LivingIndexDialog extends Activity {

    /**
     * Cleared and refilled in onCreate with the entries that pass the date filter, then handed to
     * LivingIndexAdapter.
     */
    List<WeatherResponse.Limit> indexList = new ArrayList<>();
    /**
     * Parses each Limit date in the form yyyy-MM-dd, for example "2000-01-31". It is only used
     * from onCreate.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Maps a single letter code or a letter pair to a localized string. Any code not listed, and
     * an empty code, is returned as given. For example, "DT" becomes the limit_dt text, while "4
     * 6" comes back unchanged.
     */
    public static String getLimitText(Context context, String limitLevel) {
        String result = limitLevel;
        // The switch is reached only for a non-empty code.
        if (!StringUtils.isEmpty(limitLevel)) {
            switch (limitLevel) {
                case "U":
                    result = context.getResources().getString(R.string.limit_u);
                    break;
                case "S":
                    result = context.getResources().getString(R.string.limit_s);
                    break;
                case "DT":
                    result = context.getResources().getString(R.string.limit_dt);
                    break;
                case "DTA":
                    result = context.getResources().getString(R.string.limit_dta);
                    break;
                case "D":
                    result = context.getResources().getString(R.string.limit_d);
                    break;
                case "H":
                    result = context.getResources().getString(R.string.limit_u);
                    break;
                case "W":
                    result = context.getResources().getString(R.string.limit_u);
                    break;
                case "F":
                    result = context.getResources().getString(R.string.limit_u);
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.living_index_dialog_layout);

        Intent intent = getIntent();
        intent.getIntExtra("pos", 0);
        String detail = intent.getStringExtra("detail");
        String status = intent.getStringExtra("status");
        String name = intent.getStringExtra("name");

        TextView statusText = (TextView) findViewById(R.id.status);
        TextView nameText = (TextView) findViewById(R.id.name);
        TextView desText = (TextView) findViewById(R.id.des);
        ImageView icon = (ImageView) findViewById(butterknife.R.id.icon);

        ImageView cancle = (ImageView) findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        nameText.setText(name);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);

        // This branch is chosen by comparing the name to the limit_text resource in the current
        // locale, so the caller must pass exactly that string.
        if (!StringUtils.isEmpty(name) && name.equals(getResources().getString(R.string.limit_text))) {
            recyclerView.setVisibility(View.VISIBLE);
            desText.setVisibility(View.GONE);
            // Two-digit codes are spread out, e.g. "46" becomes "4  6", and then pass through
            // getLimitText unchanged. Letter codes such as "W" or "DT" and single characters stay
            // as they are, for getLimitText to map.
            if (!StringUtils.isEmpty(status) && !status.equals("W") && status.length() > 1 && Character.isDigit(status.charAt(0))) {
                status = "" + status.charAt(0) + "  " + status.charAt(1);
            }
            Gson gson = new Gson();
            // Gson returns null for a null "detail", and the size check below covers that case as
            // well as an empty array.
            List<WeatherResponse.Limit> limits = gson.fromJson(detail, new TypeToken<List<WeatherResponse.Limit>>() {
            }.getType());
            if (limits != null && limits.size() > 0) {
                indexList.clear();
                for (int i = 0; i < limits.size(); i++) {
                    WeatherResponse.Limit limit = limits.get(i);
                    Date orgdate = null;
                    // A missing entry or date is skipped like one that cannot be parsed.
                    if (limit == null || limit.getDate() == null) {
                        continue;
                    }
                    try {
                        // A date that does not fit yyyy-MM-dd is skipped rather than ending the
                        // loop.
                        orgdate = dateFormat.parse(limit.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    Calendar orgcal = Calendar.getInstance();
                    orgcal.setTime(orgdate);
                    Calendar currentCal = Calendar.getInstance();
                    // An entry is kept only when DateUtils.compareDate of now against the entry's
                    // date is positive.
                    if (DateUtils.compareDate(currentCal, orgcal) > 0) {
                        indexList.add(limit);
                    }
                }
                // When no entry survives the filter, the grid gets no adapter and stays empty.
                if (indexList != null && indexList.size() > 0) {
                    recyclerView.setAdapter(new LivingIndexAdapter(this, indexList));
                }
            }
            statusText.setText(getLimitText(this, status));
        } else {
            recyclerView.setVisibility(View.GONE);
            desText.setVisibility(View.VISIBLE);
            desText.setText(detail);
            statusText.setText(status);
        }

        ImageView dialog_icon = (ImageView) findViewById(R.id.dialog_icon);
        // The keywords are tested in order and the first match wins, so a name containing two of
        // them gets the earlier icon. A non-empty name with no match gets the pollution icon, and
        // an empty name keeps the icon set in the layout.
        if (!StringUtils.isEmpty(name)) {
            if (name.contains("化妆")) {
                dialog_icon.setImageResource(R.drawable.huazhuang);
            } else if (name.contains("洗车")) {
                dialog_icon.setImageResource(R.drawable.dialog_xiche);
            } else if (name.contains("感冒")) {
                dialog_icon.setImageResource(R.drawable.dialog_ganmao);
            } else if (name.contains("穿衣")) {
                dialog_icon.setImageResource(R.drawable.dialog_yifu);
            } else if (name.contains("紫外线")) {
                dialog_icon.setImageResource(R.drawable.dialog_ziwaixian);
            } else if (name.contains("运动")) {
                dialog_icon.setImageResource(R.drawable.dialog_yundong);
            } else if (name.contains("钓鱼")) {
                dialog_icon.setImageResource(R.drawable.fish_icon);
            } else if (name.contains("限行")) {
                dialog_icon.setImageResource(R.drawable.dialog_xianxin);
            } else if (name.contains("交通")) {
                dialog_icon.setImageResource(R.drawable.jiaotong);
            } else if (name.contains("旅游")) {
                dialog_icon.setImageResource(R.drawable.luxing);
            } else {
                dialog_icon.setImageResource(R.drawable.dialog_pollution);
            }
        }

        // Concatenating with "" turns a null name into the label "null" instead of passing null.
        StatService.onEvent(this, "LivingIndexDialog", "" + name, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the same slide pair as the close icon, instead of the default
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart, so StatService pairs the two
        // events.
        StatService.onPageEnd(this, "生活指数Dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "生活指数Dialog");
    }
}
