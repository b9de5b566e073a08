/*
 * Hosts one life service per launch. The service_id extra picks a lottery calculator,
 * precious-metal or futures fragment and adds it to the container; a null id or ID_MORE shows a
 * four-column grid of every service instead, built with the selected_ids extra. Tapping a grid
 * item passes it, with the full list, to ServiceClickHandler.handleClick.
 */
package com.taltedex.calendar.lifeServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.ServiceListAdapter;
import com.taltedex.calendar.lifeServices.fragment.AccountGoldFragment;
import com.taltedex.calendar.lifeServices.fragment.FuturesDataFragment;
import com.taltedex.calendar.lifeServices.fragment.GoldenDataFragment;
import com.taltedex.calendar.lifeServices.fragment.LotteryCalculatorFragment;

import java.util.List;

import action.ServiceClickHandler;
import model.ServiceItem;

/**
 * 生活服务的宿主页：按 service_id 放入彩票计算器（双色球、大乐透）、账户贵金属、黄金或期货行情的 Fragment；
 * id 为 "more" 时列出全部生活服务（已选的排在前面），点击打开该服务。
 */
public class LifeServiceActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate and showAllServices.
     */
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_SELECTED_IDS = "selected_ids";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_service_activity_layout);

        TextView title = (TextView) findViewById(R.id.tv_title);
        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String id = getIntent().getStringExtra(EXTRA_SERVICE_ID);
        // A null id must be caught here, because the switch in createFragment would throw
        // NullPointerException on a null String.
        if (ServiceClickHandler.ID_MORE.equals(id) || id == null) {
            showAllServices();
            return;
        }
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(id);
            // An id that matches no case adds nothing and leaves the container empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.life_fragment_container, fragment).commit();
            }
        }
    }

    private Fragment createFragment(String id) {
        switch (id) {
            case ServiceClickHandler.ID_SSQ:
                return LotteryCalculatorFragment.newInstance(LotteryCalculatorFragment.SSQ_TYPE, "");
            case ServiceClickHandler.ID_DLT:
                return LotteryCalculatorFragment.newInstance(LotteryCalculatorFragment.DLT_TYPE, "");
            case ServiceClickHandler.ID_BANK_GOLD:
                return AccountGoldFragment.newInstance(0);
            case ServiceClickHandler.ID_EXCHANGE_GOLD:
                return GoldenDataFragment.newInstance(0);
            case ServiceClickHandler.ID_FUTURES:
                return FuturesDataFragment.newInstance(0);
            default:
                return null;
        }
    }

    private void showAllServices() {
        // Final so the click listener below can pass the same list instances to handleClick.
        final List<ServiceItem> services = ServiceClickHandler.getAllServices(
                getIntent().getStringArrayListExtra(EXTRA_SELECTED_IDS));

        RecyclerView grid = (RecyclerView) findViewById(R.id.life_service_grid);
        grid.setVisibility(View.VISIBLE);
        // Four service items per row.
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        ServiceListAdapter adapter = new ServiceListAdapter(this, services);
        adapter.setOnItemClickListener(new ServiceListAdapter.ServiceClickListener() {
            @Override
            public void onItemClick(int position, ServiceItem item) {
                ServiceClickHandler.handleClick(LifeServiceActivity.this, item, null, services, null);
            }
        });
        grid.setAdapter(adapter);
    }
}
