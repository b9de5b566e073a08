/*
 * Lists up to five promoted plugin apps not marked installed. A tap starts a download, installs a
 * downloaded file, or asks to stop a running download. Downloads are requested by broadcast to
 * DownLoadManagerService, which is started first if it is not running. setProgress holds one
 * position's progress value and rebinds every row. Each row's bar is derived from that position,
 * removingPosition and the task's downloading flag, and the tap handler uses the bar's visibility
 * to choose between stopping and starting.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.taltedex.calendar.BaseApplication;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.services.DownLoadManagerService;
import com.taltedex.calendar.utils.AppHelper;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.RectProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.network.PluginApp;

public class SpreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<PluginApp> items;
    private final Context context;
    float progress;
    int progressPosition = -1;
    int removingPosition = -1;

    /**
     * The caller's list is kept by reference, so removing installed apps here also removes them
     * from that list.
     */
    public SpreadAdapter(Context context, List<PluginApp> data) {
        this.context = context;
        items = data;
        if (items == null) {
            items = new ArrayList<>();
        }

        Iterator<PluginApp> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().installed) {
                iterator.remove();
            }
        }

    }

    /**
     * Only one row can carry live progress. Calling this for another position moves the value
     * there, and the rebind hides the previous row's bar, or shows it at 0 if its task is still
     * marked downloading.
     */
    public void setProgress(int position, float progress) {
        this.progressPosition = position;
        this.progress = progress;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // At most five rows are shown; apps past the fifth are not displayed.
        return items.size() <= 5 ? items.size() : 5;
    }

    /**
     * Only this row is rebound; its bar is hidden unless its task is still marked downloading.
     */
    public void setRemovingPosition(int removingPosition) {
        this.removingPosition = removingPosition;
        notifyItemChanged(removingPosition);
    }

    public void removeFinished() {
        Iterator<PluginApp> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().installed) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        final SpreadViewHolder viewHolder = (SpreadViewHolder) holder;
        holder.itemView.setTag(position);
        PluginApp task = items.get(position);
        Glide.with(context).load(task.imgUrl).into(viewHolder.icon);
        viewHolder.nameView.setText(task.title);
        viewHolder.hitView.setVisibility(View.GONE);

        if (progressPosition == position) {
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.progressView.setProgress(progress);
        } else {
            viewHolder.progressView.setProgress(0);
            viewHolder.progressView.setVisibility(View.GONE);
        }

        if (removingPosition == position) {
            viewHolder.progressView.setProgress(0);
            viewHolder.progressView.setVisibility(View.GONE);
        }

        // A task marked downloading always ends up with the bar visible, whatever the two checks
        // above set. It keeps the live progress when this row holds it, otherwise it is reset to 0.
        if (task.downloading) {
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.progressView.setProgress(progressPosition == position ? progress : 0);
        }
        // The listener is rebuilt on each bind with its own pendingRemove and removeCount, so
        // those counters reset whenever the row is rebound, for example after any setProgress
        // call.
        final int downloadPos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            boolean pendingRemove = false;
            int removeCount = 0;

            @Override
            public synchronized void onClick(View v) {
                // A visible bar is treated as an active download, so the tap asks to stop it. The
                // first tap sends the stop broadcast with the URL and the adapter position. The
                // next four taps only count, with removeCount going 1, 2, 3, 4, and the sixth tap
                // fails the check and sends it again. Every such tap clears the task's downloading
                // flag.
                if (viewHolder.progressView.getVisibility() == View.VISIBLE) {
                    if (pendingRemove && removeCount <= 3) {
                        removeCount++;
                    } else {
                        pendingRemove = true;
                        removeCount = 0;
                        Intent intent = new Intent("DouDouDownloadUrl.com.taltedex.calendar.remove");
                        intent.putExtra("downloadUrl", items.get(downloadPos).apkUrl);
                        intent.putExtra("position", downloadPos);
                        context.sendBroadcast(intent);
                        Toast.makeText(context, context.getString(R.string.stop_download), Toast.LENGTH_SHORT).show();
                    }
                    items.get(downloadPos).downloading = false;
                } else {
                    // With no bar showing, the counters reset and the app is downloaded or
                    // installed.
                    pendingRemove = false;
                    removeCount = 0;
                    startDownload(viewHolder, downloadPos);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_spread_item_layout, parent, false);
        v.setTag(viewType);
        return new SpreadViewHolder(v);
    }

    public class SpreadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView icon;
        public TextView nameView;
        public ImageView hitView;
        public RectProgressView progressView;
        public int position;

        public SpreadViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            hitView = (ImageView) view.findViewById(R.id.hit);
            nameView = (TextView) view.findViewById(R.id.name);
            progressView = (RectProgressView) view.findViewById(R.id.progress_view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * The listener set in onBindViewHolder replaces this one on the item view, so this method
         * does not run for bound rows. Long clicks return false and are not consumed.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {

            return false;
        }
    }

    private void startDownload(SpreadViewHolder viewHolder, final int position) {
        // An empty path from getApkPath leads to a download request; a non-empty path is passed to
        // AppHelper.installApk.
        String filePath = DownLoadManagerService.getApkPath(context, items.get(position).apkUrl);

        if (TextUtils.isEmpty(filePath)) {
            // The bar is shown at once, before the background request goes out, so a second tap
            // already takes the stop branch.
            viewHolder.progressView.setVisibility(View.VISIBLE);
            final PluginApp plugin = items.get(position);
            BaseApplication.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // When the service is not running, it is started, as a foreground service on
                    // Android O and later. The broadcast below then goes out after a 700 ms pause,
                    // and isReleaseFlag is set only in that case.
                    if (!DeviceUtil.isServiceRunning(context, DownLoadManagerService.class.getName())) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent(context, DownLoadManagerService.class);
                            context.startForegroundService(intent);
                        } else {
                            context.startService(new Intent(context, DownLoadManagerService.class));
                        }
                        try {
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BaseApplication.isReleaseFlag = true;
                    }
                    Intent intent = new Intent("DouDouDownloadUrl.com.taltedex.calendar");
                    intent.putExtra("downloadUrl", plugin.apkUrl);
                    intent.putExtra("new", "yes");
                    // This sends the task's own index (server order), while the stop broadcast sends
                    // the adapter index.
                    intent.putExtra("position", plugin.index);
                    context.sendBroadcast(intent);
                }
            });
            Toast.makeText(context, R.string.add_download, Toast.LENGTH_SHORT).show();
            // Marks the task as downloading, so later binds keep its bar visible. The StatService
            // event uses the app title as both event id and label.
            items.get(position).downloading = true;
            StatService.onEvent(context, items.get(position).title, items.get(position).title);
        } else {
            AppHelper.installApk(context, filePath);
        }

    }

}
