/*
 * Runs the configuration screen for a 4x2 widget instance: the user flips through five background
 * styles in a gallery, and the chosen index is stored in widget preferences. The widget is then
 * redrawn and the activity returns the widget id as its result. onCreate sets a cancelled result
 * before anything else and reads the widget id from the launching intent. onItemSelected keeps
 * selectedIndex, the preview background, the theme label and the dot indicator in step.
 * saveAndFinish, reached from the OK button or either restart link, stores the choice and
 * completes the flow.
 */
package com.taltedex.calendar.widget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;
import com.taltedex.calendar.view.ecogallery.EcoGallery;
import com.taltedex.calendar.view.ecogallery.EcoGalleryAdapterView;

import app.prefs.WidgetPrefs;

import app.ui.adapter.WidgetImageAdapter;

public class WidgetDaysMatter4x2Configure extends AppCompatActivity implements View.OnClickListener,
        EcoGalleryAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    private ImageSwitcher imageSwitcher;
    private EcoGallery gallery;
    private WidgetImageAdapter adapter;
    private TextView themeNameView;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate
     * finish at once.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Gallery position saved by saveAndFinish; starts at 0 to match gallery.setSelection(0) in
     * initViews.
     */
    private int selectedIndex = 0;
    /**
     * Indexed by the same gallery position as backgroundIds; both arrays hold five entries, one
     * per indicator dot.
     */
    private String[] themeNames = {
            "黑色透明/白字",
            "白色/黑字",
            "透明主题/白字",
            "透明主题/黑字",
            "白色透明/黑字",
    };

    private int[] backgroundIds = {
            R.drawable.widget_days_matter_4x2_black_trans,
            R.drawable.widget_days_matter_4x2_white,
            R.drawable.widget_days_matter_4x2_transparent,
            R.drawable.widget_days_matter_4x2_transparent_black,
            R.drawable.widget_days_matter_4x2_white_black,
    };

    /**
     * Indicator dots, one per theme; updatePointIndicator marks the one for the current position.
     */
    ImageView pointView1;
    ImageView pointView2;
    ImageView pointView3;
    ImageView pointView4;
    ImageView pointView5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtil.setStatusBarColor(this, Color.parseColor("#016982"));
        // Setting CANCELED first means that backing out, or a missing widget id, tells the host to
        // drop the pending widget instead of placing it.
        setResult(RESULT_CANCELED);
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // With no valid id there is nothing to configure; the host receives the CANCELED result
        // set above.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    private void initViews() {
        setContentView(R.layout.clock_widget_4x1_configure_layout);

        // The adapter gets the same id array the switcher uses, so a gallery position maps
        // directly to a backgroundIds index.
        adapter = new WidgetImageAdapter(backgroundIds, this, 0);
        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
        gallery = (EcoGallery) findViewById(R.id.gallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(0);
        // makeView supplies the ImageViews the switcher alternates between when it fades from one
        // image to the next.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        ImageView widgetImg = (ImageView) findViewById(R.id.widget_img);

        // The wallpaper is read only when both storage permissions are granted; otherwise
        // widget_img keeps its layout default.
        boolean hasPermission = false;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }

        if(hasPermission) {
            try{
                WallpaperManager wallManager = WallpaperManager.getInstance(this);
                Drawable wallPaperDrawable = wallManager.getDrawable();
                if (wallPaperDrawable != null) {
                    // The cast expects a bitmap wallpaper; any other drawable type throws, the
                    // catch below absorbs it, and the preview is left unchanged.
                    BitmapDrawable bd = (BitmapDrawable) wallPaperDrawable;
                    Bitmap bitmap = bd.getBitmap();
                    widgetImg.setImageBitmap(bitmap);
                }
            }catch (Exception e){

            }
        }

        pointView1 = (ImageView) findViewById(R.id.point1);
        pointView2 = (ImageView) findViewById(R.id.point2);
        pointView3 = (ImageView) findViewById(R.id.point3);
        pointView4 = (ImageView) findViewById(R.id.point4);
        pointView5 = (ImageView) findViewById(R.id.point5);

        themeNameView = (TextView) findViewById(R.id.theme_name);
        // 帮助
        LinearLayout help = (LinearLayout) findViewById(R.id.help);
        help.setOnClickListener(this);

        TextView ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        TextView goToSetting = (TextView) findViewById(R.id.go_to_setting);
        goToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both restart links restart the app and then save, so the widget is placed with
                // whichever theme is on screen.
                DeviceUtil.restartApp(WidgetDaysMatter4x2Configure.this);
                saveAndFinish();
            }
        });

        RelativeLayout autoStartImg = (RelativeLayout) findViewById(R.id.auto_start_img);
        autoStartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtil.restartApp(WidgetDaysMatter4x2Configure.this);
                saveAndFinish();
            }
        });

        // QQ群
        ImageView qq = (ImageView) findViewById(R.id.qq);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * The preference is written before updateWidget so the redraw uses the new background; the
     * result is set before finish so the host receives RESULT_OK with the id.
     */
    private void saveAndFinish(){
        WidgetPrefs prefs = new WidgetPrefs(WidgetDaysMatter4x2Configure.this);
        prefs.setWidgetHoliday4x2Bg(selectedIndex);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        WidgetDaysMatter4x2 widgetProvider = new WidgetDaysMatter4x2();
        widgetProvider.updateWidget(this, widgetManager, appWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }


    /**
     * Clears all five dots and then marks one; a position outside 0–4 leaves every dot unmarked.
     */
    private void updatePointIndicator(int position){
        pointView1.setBackgroundResource(R.drawable.widget_point_icon);
        pointView2.setBackgroundResource(R.drawable.widget_point_icon);
        pointView3.setBackgroundResource(R.drawable.widget_point_icon);
        pointView4.setBackgroundResource(R.drawable.widget_point_icon);
        pointView5.setBackgroundResource(R.drawable.widget_point_icon);

        if(position == 0) {
            pointView1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if (position == 1){
            pointView2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if(position == 2) {
            pointView3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if(position == 3) {
            pointView4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        } else if(position == 4) {
            pointView5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
        // The modulo keeps the drawable lookup inside the array; for example, position 6 with five
        // ids selects index 1.
        imageSwitcher.setBackgroundResource(backgroundIds[position % backgroundIds.length]);
        selectedIndex = position;
        themeNameView.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Only the OK view saves; the help layout shares this listener but matches no branch here.
        if (v.getId() == R.id.ok) {
            saveAndFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls to the StatService analytics library are paired so that
        // each visit to the screen is recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
