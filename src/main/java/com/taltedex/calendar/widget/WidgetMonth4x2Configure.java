/*
 * Configuration screen for a 4x2 month widget, where the user picks one of five background themes.
 * The gallery, the theme name, the dot indicators and the preview background all follow the
 * position that onItemSelected reports. Confirming stores that index in WidgetPrefs, asks
 * WidgetMonth4x2 to redraw this widget and returns RESULT_OK with the widget id. The result starts
 * as RESULT_CANCELED, so leaving any other way cancels. When both storage permissions are granted,
 * the current wallpaper is shown behind the preview.
 */
package com.taltedex.calendar.widget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class WidgetMonth4x2Configure extends AppCompatActivity implements View.OnClickListener, EcoGalleryAdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * Read from the launch intent in onCreate. If the extra is absent it stays
     * INVALID_APPWIDGET_ID, and onCreate then finishes at once.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private EcoGallery gallery;
    private ImageSwitcher imageSwitcher;
    private WidgetImageAdapter themeAdapter;
    private TextView themeNameView;

    /**
     * Last gallery position reported by onItemSelected, which finishWithResult saves as the
     * background choice. It starts at 0 to match the gallery's initial selection.
     */
    private int selectedIndex = 0;

    /**
     * Labels indexed by the same gallery position as themeBackgrounds and the five dots, so all
     * three must keep the same order and length.
     */
    private String[] themeNames = new String[]{
            "黑色透明/白字", "白色/黑字", "透明主题/白字", "透明主题/黑字", "白色透明/黑字"

    };

    private int[] themeBackgrounds = new int[]{
            R.drawable.widget_month_4x2black_trans_white,
            R.drawable.widget_month_4x2_white,
            R.drawable.widget_month_4x2_transparent_white,
            R.drawable.widget_month_4x2_transparent_black,
            R.drawable.widget_month_4x2_white_trans_black

    };


    /**
     * Five dots under the gallery. updatePointIndicator highlights the one for the selected theme.
     */
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;

    private void initViews() {

        setContentView(R.layout.clock_widget_4x1_configure_layout);

        // The adapter gets the same background array that onItemSelected indexes, so gallery
        // positions and theme indexes line up.
        themeAdapter = new WidgetImageAdapter(themeBackgrounds, this,0);

        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);

        gallery = (EcoGallery) findViewById(R.id.gallery);
        gallery.setAdapter(themeAdapter);
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(0);

        // setFactory calls makeView to build the switcher's child views. Fade in and fade out are
        // used when its content changes.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        ImageView widgetImg = (ImageView) this.findViewById(R.id.widget_img);

        // The wallpaper is read only when both storage permissions are granted. Otherwise the
        // preview keeps the image from the layout.
        boolean hasPermissionRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (hasPermissionRead) {
            // Any failure is swallowed, including a wallpaper that is not a BitmapDrawable and so
            // fails the cast. The screen then opens without the wallpaper preview.
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable drawable = wallpaperManager.getDrawable();
                if (drawable != null) {
                    widgetImg.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                }
            } catch (Exception e) {
            }
        }

        indicator1 = (ImageView) this.findViewById(R.id.point1);
        indicator2 = (ImageView) this.findViewById(R.id.point2);
        indicator3 = (ImageView) this.findViewById(R.id.point3);
        indicator4 = (ImageView) this.findViewById(R.id.point4);
        indicator5 = (ImageView) this.findViewById(R.id.point5);

        themeNameView = (TextView) findViewById(R.id.theme_name);

        LinearLayout help = findViewById(R.id.help);
        help.setOnClickListener(this);

        TextView ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        TextView settings = findViewById(R.id.go_to_setting);

        // This link and the auto-start image both restart the app through DeviceUtil. They then
        // save the current choice and finish with RESULT_OK, just as the OK button does.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DeviceUtil.restartApp(WidgetMonth4x2Configure.this);
                finishWithResult();
            }
        });

        RelativeLayout auto_start = findViewById(R.id.auto_start_img);
        auto_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DeviceUtil.restartApp(WidgetMonth4x2Configure.this);
                finishWithResult();
            }
        });

        ImageView qq = findViewById(R.id.qq);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Stores the selected index, redraws this widget through WidgetMonth4x2, then returns
     * RESULT_OK carrying the widget id. A configuration activity that returns RESULT_OK is what
     * lets the host keep a newly placed widget.
     */
    private void finishWithResult() {
        WidgetPrefs widgetPrefs = new WidgetPrefs(this);
        widgetPrefs.setWidgetDayMonth4x2Bg(selectedIndex);


        AppWidgetManager awm = AppWidgetManager.getInstance(this);
        WidgetMonth4x2 widget = new WidgetMonth4x2();
        widget.updateWidget(this, awm, widgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }

    /**
     * Resets all five dots to the plain icon, then marks the one at index. An index outside 0 to 4
     * leaves every dot plain.
     */
    private void updatePointIndicator(int index) {

        indicator1.setBackgroundResource(R.drawable.widget_point_icon);
        indicator2.setBackgroundResource(R.drawable.widget_point_icon);
        indicator3.setBackgroundResource(R.drawable.widget_point_icon);
        indicator4.setBackgroundResource(R.drawable.widget_point_icon);
        indicator5.setBackgroundResource(R.drawable.widget_point_icon);

        if (index == 0) {
            indicator1.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
        else if (index == 1) {
            indicator2.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
        else if (index == 2) {
            indicator3.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
        else if (index == 3) {
            indicator4.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
        else if (index == 4) {
            indicator5.setBackgroundResource(R.drawable.widget_point_icon_selected);
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> parent, View view,
                               int position, long id) {
        // The modulo keeps the background lookup inside the five entries; for example, position 6
        // gives 6 % 5 = 1.
        imageSwitcher.setBackgroundResource(themeBackgrounds[position % themeBackgrounds.length]);

        selectedIndex = position;

        themeNameView.setText(themeNames[position]);
        updatePointIndicator(position);
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Only the OK view is acted on here. The help layout is also registered with this listener
        // but gets no action.
        if (v.getId() == R.id.ok){
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColor(this, Color.parseColor("#016982"));

        // Set before anything else, so that backing out, or the invalid-id check below, reports
        // cancellation to the widget host.
        setResult(RESULT_CANCELED);

        initViews();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid widget id there is nothing to configure, so the activity closes with the
        // RESULT_CANCELED set above.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume to report this screen's pause and resume to the StatService
        // statistics SDK.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
