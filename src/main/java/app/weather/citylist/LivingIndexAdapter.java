/*
 * Shows each LifeIndex as a cell with a shared icon, its value and its name. A tap packs the
 * cell's position, name, value and detail into an Intent under the keys pos, name, status and
 * detail, and starts LivingIndexDialog through the Context given to the constructor.
 */
package app.weather.citylist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.weather.LivingIndexDialog;
import com.taltedex.calendar.weather.entities.CurrentWeather;

import java.util.ArrayList;

/**
 * 生活指数表格（每格：图标、指数值、名称）；点一格打开 LivingIndexDialog 看详细说明
 * （限行一格的 detail 是全部限行日的 JSON）。
 */
public class LivingIndexAdapter extends RecyclerView.Adapter<LivingIndexAdapter.IndexHolder> {

    private final Context context;
    private final ArrayList<CurrentWeather.LifeIndex> indices;

    public LivingIndexAdapter(Context context, ArrayList<CurrentWeather.LifeIndex> indices) {
        this.context = context;
        // A null list is replaced by an empty one so the count and binding never dereference null;
        // a non-null list is kept by reference, not copied.
        this.indices = indices == null ? new ArrayList<CurrentWeather.LifeIndex>() : indices;
    }

    @Override
    public IndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_living_item, parent, false);
        return new IndexHolder(view);
    }

    @Override
    public void onBindViewHolder(IndexHolder holder, final int position) {
        final CurrentWeather.LifeIndex index = indices.get(position);
        holder.nameText.setText(index.getName());
        holder.valueText.setText(index.getValue());
        // Every cell gets the same drawable; only the texts differ per index.
        holder.iconView.setImageResource(R.drawable.weather_living_icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LivingIndexDialog.class);
                // position is captured when the cell is bound, so the pos extra is the index the
                // cell had at its last bind.
                intent.putExtra("pos", position);
                intent.putExtra("name", index.getName());
                intent.putExtra("status", index.getValue());
                intent.putExtra("detail", index.getDetail());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return indices.size();
    }

    /**
     * Looks the three views up once per inflated row so rebinding only sets their content.
     */
    static class IndexHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView valueText;
        final TextView nameText;

        IndexHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            valueText = (TextView) itemView.findViewById(R.id.status);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
