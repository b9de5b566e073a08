/*
 * Lets the user pick one category for a schedule item from a grid built from a fixed JSON list
 * plus a trailing custom entry, and returns the chosen title to the caller under the "category"
 * extra. onCreate reads the incoming "tag_cat" name, and loadCategories parses the list and
 * preselects an entry by comparing that name with the titles. The grid's click listener updates
 * selectedId and selectedCategory, which the adapter reads on every redraw to highlight one cell.
 * Tapping the custom cell opens a dialog whose confirm button returns the typed text directly;
 * otherwise the Save button returns the selected title, or an empty string when nothing is
 * selected.
 */
package com.taltedex.calendar.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.StatusBarUtils;
import com.taltedex.calendar.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import app.task.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程类别选择
 *
 */
public class ScheduleCategoryActivity extends AppCompatActivity {

    private Context context;

    private GridView gridView; // 记录日历选择的GridView

    // 默认类别数据
    private String defaultCategoryJson = "{\"state\":\"ok\",\"category\":[{\"id\":5,\"title\":\"生活\",\"pic\":\"http://www.365rili.com/schedule_category/life.png\"},"
            + "{\"id\":1,\"title\":\"生日\",\"pic\":\"http://www.365rili.com/schedule_category/birthday.png\"},"
            + "{\"id\":9,\"title\":\"工作\",\"pic\":\"http://www.365rili.com/schedule_category/work.png\"},"
            + "{\"id\":7,\"title\":\"学习\",\"pic\":\"http://www.365rili.com/schedule_category/study.png\"},"
            + "{\"id\":3,\"title\":\"娱乐\",\"pic\":\"http://www.365rili.com/schedule_category/entertainment.png\"}]}";

    private TextView rightButton; // 右侧保存按钮

    /**
     * Null until loadCategories runs, and stays null if parseCategories fails, in which case the
     * grid gets no adapter. With the default data it holds six entries, the custom one last.
     */
    List<Category> categories = null; // 事项类别列表

    private CategoryAdapter categoryAdapter; // 类别适配器

    /**
     * Holds a category id, not a grid position, because the adapter's getItemId returns the id and
     * the click listener stores that; -1 means nothing is highlighted.
     */
    long selectedId = -1; // 已选类别的id

    /**
     * Set only by grid taps and the dialog's cancel; loadCategories sets selectedId alone, so this
     * stays null until the user taps a cell.
     */
    Category selectedCategory; // 已经选择的类别

    /**
     * Category name passed in under "tag_cat"; stays null when the extra is absent.
     */
    String tagCategory; // 传入的类别名称

    /**
     * Recreated each time the custom dialog opens; the shared textWatcher reads its selection.
     */
    EditText categoryEdit; // 自定义类别输入框

    /**
     * Set by textWatcher's onTextChanged and checked in afterTextChanged against maxLength.
     */
    private CharSequence currentText; // 记录当前自定义类别的Text

    private int selectionStart;
    private int selectionEnd;
    /**
     * Limit on custom category names; the toast text in textWatcher states the same number, so
     * both must change together.
     */
    int maxLength = 8;

    // 记录类别
    class Category {

        public Category() {
        }

        /**
         * A JSON item without "id" leaves this at 0; the custom entry uses 10.
         */
        int id;
        /**
         * Stays null when the JSON item has no "title".
         */
        String title;
        String pic;

        public int getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Category [id=" + id + ", title=" + title + ", pic=" + pic + "]";
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this sits ahead
        // of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.schedule_category_layout);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_color));

        context = this;

        Intent intent = this.getIntent();
        // Read before loadCategories, which uses it for preselection.
        if (intent != null && intent.hasExtra("tag_cat")) {
            tagCategory = intent.getStringExtra("tag_cat");
        }

        gridView = (GridView) findViewById(R.id.gridview);
        // Runs before the grid listener is set, so rightButton already exists when a click
        // recolours it.
        initTitleBar();

        loadCategories();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The last position is the custom entry appended by parseCategories, so this
                // branch opens the text dialog instead of toggling a selection.
                if (categories != null && categories.size() > 0 && (categories.size() - 1) == position) {

                    // Called before selectedId changes, so the dialog captures the earlier
                    // selection and its cancel button can restore it.
                    showCustomCategoryDialog();

                    // Highlights the custom cell while the dialog is open; Save is only recoloured
                    // here, not enabled.
                    selectedId = id;

                    rightButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));

                    selectedCategory = (Category) categoryAdapter.getItem(position);

                    ((CategoryAdapter) parent.getAdapter()).notifyDataSetChanged();

                } else {

                    // Marks the screen as changed so the cancel button and the back key ask before
                    // leaving.
                    edited = true;

                    rightButton.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                    rightButton.setEnabled(true);

                    // Tapping the highlighted cell clears the selection: with the 工作 entry
                    // preselected (id 9), tapping it sets selectedId to -1, and Save then returns
                    // an empty string.
                    if (selectedId == id) {
                        selectedId = -1;
                        selectedCategory = null;
                        ((CategoryAdapter) parent.getAdapter()).notifyDataSetChanged();
                        return;
                    }

                    selectedId = id;
                    selectedCategory = (Category) categoryAdapter.getItem(position);
                    ((CategoryAdapter) parent.getAdapter()).notifyDataSetChanged();

                }

            }

        });
        TextView textView = (TextView) findViewById(butterknife.R.id.text);

    }

    /**
     * Shared by every custom dialog; it is added to each newly inflated categoryEdit.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Captured before the edit below so the cursor can be put back after setText.
            selectionStart = categoryEdit.getSelectionStart();
            selectionEnd = categoryEdit.getSelectionEnd();

            // Over eight characters: warn and remove the character just before the cursor.
            if (currentText.length() > maxLength) {
                Toast.makeText(ScheduleCategoryActivity.this, "类别名最多8个字", Toast.LENGTH_LONG).show();
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                categoryEdit.setText(s);
                categoryEdit.setSelection(tempSelection);
            }
        }
    };

    /**
     * Shows a text-entry dialog for a custom category name. The selection saved on entry is
     * restored on cancel, while confirm bypasses Save and finishes with the typed text.
     */
    private void showCustomCategoryDialog() {

        final CustomDialog dialog = new CustomDialog(this, R.style.customAlertDialog);
        final long previousId = selectedId;
        final Category previousCategory = selectedCategory;

        LayoutInflater infalter = LayoutInflater.from(this);
        View contentView = infalter.inflate(R.layout.custon_cat_dialog_layout, null);

        categoryEdit = (EditText) contentView.findViewById(R.id.edit);
        categoryEdit.setFocusable(true);
        categoryEdit.setFocusableInTouchMode(true);
        categoryEdit.requestFocus();

        // Prefills the name only when the earlier selection was the custom entry (id 10), which
        // loadCategories picks when the incoming name matches no default title.
        if (selectedId == 10l && !StringUtils.isEmpty(tagCategory)) {
            categoryEdit.setText(tagCategory);
            categoryEdit.setSelection(tagCategory.length());

        }

        categoryEdit.addTextChangedListener(textWatcher);

        TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a cancel event through StatService, then reverts the selection and
                // redraws the grid.
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity", "自定义类别取消");
                selectedId = previousId;
                selectedCategory = previousCategory;
                categoryAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) contentView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String customCat = categoryEdit.getText().toString();
                // Empty input keeps the dialog open with a toast; length is limited only by
                // textWatcher.
                if (StringUtils.isEmpty(customCat)) {
                    Toast.makeText(ScheduleCategoryActivity.this, "类别不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                StatService.onEvent(ScheduleCategoryActivity.this, "ScheduleCategoryActivity", "自定义类别确定");
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("category", customCat);
                // Same result shape as the Save button: RESULT_OK with the text under "category".
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });

        dialog.setContentView(contentView);
        // Touches outside do not close the dialog, so cancel is the path that restores the earlier
        // selection.
        dialog.setCanceledOnTouchOutside(false);
        // Asks for the keyboard to appear with the dialog window; focus was already requested on
        // the field above.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(categoryEdit, 0);

        dialog.show();

    }

    /**
     * Parses the fixed JSON, picks the id to highlight from the incoming name, and installs the
     * adapter; nothing is shown if parsing returns null.
     */
    private void loadCategories() {
        categories = this.parseCategories(defaultCategoryJson);
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                // A tag equal to a default title selects that entry. A nonempty tag that matches
                // no title makes this condition true for every entry, and since
                // the loop does not stop, the last entry wins: the custom one with id 10. The
                // check compares whole titles.
                if (categories.get(i).getTitle().equals(tagCategory) || (!StringUtils.isEmpty(tagCategory) && !isKnownTitle(tagCategory))) {
                    selectedId = categories.get(i).getId();
                }
            }
            this.categoryAdapter = new CategoryAdapter(context, categories);
            gridView.setAdapter(categoryAdapter);
        }
    }

    /**
     * Exact, case-sensitive comparison of whole titles. The custom entry's title is included, so
     * an incoming name equal to it counts as known and matches that entry directly.
     */
    private boolean isKnownTitle(String title) {
        for (Category category : categories) {
            if (title.equals(category.getTitle())) {
                return true;
            }
        }
        return false;
    }

    // 初始化标题栏
    private void initTitleBar() {

        rightButton = (TextView) findViewById(R.id.title_right_button);
        TextView leftButton = (TextView) findViewById(R.id.title_left_button);
        TextView tiilteButton = (TextView) findViewById(R.id.title_text_button);

        leftButton.setText("取消");
        rightButton.setText("保存");

        // Greyed and disabled until a tap on a default cell enables it in the grid click listener.
        rightButton.setTextColor(getResources().getColor(R.color.white_4));
        rightButton.setEnabled(false); // 未修改前，保存不可用
        rightButton.setBackgroundDrawable(null);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCategory != null) {// 不等于空即保存，等于空则是取消选择了已经选择了的类别
                    String category = selectedCategory.getTitle();
                    Intent intent = new Intent();
                    intent.putExtra("category", category);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("category", "");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edited is set only by taps on default cells, so leaving after only using the
                // custom dialog skips the confirmation.
                if (edited) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });

        tiilteButton.setText("类别");
    }

    /**
     * Read by the cancel button and the back key to choose between confirming and finishing at
     * once.
     */
    boolean edited = false;

    /**
     * The positive button finishes without setting a result; the negative one only closes the
     * dialog.
     */
    private void showExitConfirmDialog() {
        CustomDialog.Builder alert = new CustomDialog.Builder(context);

        alert.setTitle("确定退出此次编辑？").setMessage("本次编辑将不被保存").setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ScheduleCategoryActivity.this.finish();
            }
        }).setNegativeButton("取消", null).create().show();

    }

    /**
     * 解析类别信息
     */
    private List<Category> parseCategories(String content) {

        // Returns null for empty input, a state other than "ok", or any JSON error, including a
        // missing "category" array, which getJSONArray reports by throwing.
        if (StringUtils.isEmpty(content)) {
            return null;
        }

        List<Category> categoryList = new ArrayList<Category>();

        try {
            JSONObject obj = new JSONObject(content);
            if (obj.has("state") && obj.getString("state").equals("ok")) {
                JSONArray categoryArray = obj.getJSONArray("category");
                if (categoryArray != null) {
                    // Each item becomes a Category in array order, and the adapter picks icons by
                    // that position.
                    for (int i = 0, count = categoryArray.length(); i < count; i++) {
                        Category category = new Category();
                        JSONObject temp = (JSONObject) categoryArray.getJSONObject(i);
                        if (temp.has("id")) {
                            category.setId(temp.getInt("id"));
                        }
                        if (temp.has("title")) {
                            category.setTitle(temp.getString("title"));
                        }
                        if (temp.has("pic")) {
                            category.setPic(temp.getString("pic"));
                        }
                        categoryList.add(category);
                    }

                    // Appended after the parsed items, so with the five default items it sits at
                    // index 5 with id 10 and no picture.
                    Category customCat = new Category();
                    customCat.setId(10);
                    customCat.setTitle("自定义");
                    categoryList.add(customCat);
                    return categoryList;

                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    // 记录类别适配器
    class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private final Float density;
        /**
         * The same list object as the activity's categories field.
         */
        List<Category> categories;

        public CategoryAdapter(Context context, List<Category> categories) {
            inflater = LayoutInflater.from(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            this.density = dm.density;
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the category id, so the grid click listener receives ids such as 9 or 10
            // rather than positions.
            return categories.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Inflates the cell once and caches its child views in the tag; recycled cells reuse
            // them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.schedule_category_select_grid_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.category_text);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.category_img);
                viewHolder.selectView = (LinearLayout) convertView.findViewById(R.id.category_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Category category = categories.get(position);
            viewHolder.titleView.setText(category.getTitle());

            // Icons follow fixed positions 0 to 5, matching the order of the default JSON plus the
            // custom entry, not the category ids.
            if (position == 0) {
                viewHolder.iconView.setBackgroundResource(R.drawable.live_icon);
            } else if (position == 1) {
                viewHolder.iconView.setBackgroundResource(R.drawable.birthday_cat_icon);
            } else if (position == 2) {
                viewHolder.iconView.setBackgroundResource(R.drawable.work_icon);
            } else if (position == 3) {
                viewHolder.iconView.setBackgroundResource(R.drawable.study_icon);
            } else if (position == 4) {
                viewHolder.iconView.setBackgroundResource(R.drawable.disport_icon);
            } else if (position == 5) {
                viewHolder.iconView.setBackgroundResource(R.drawable.custom_icon);
            }
            // The highlight is recomputed on every bind from selectedId, which is why each
            // selection change calls notifyDataSetChanged.
            if (category.getId() == selectedId) {
                viewHolder.selectView.setBackgroundColor(Color.parseColor("#def4ff"));
                viewHolder.selectView.setSelected(true);
            } else {
                viewHolder.selectView.setBackgroundColor(Color.WHITE);
                viewHolder.selectView.setSelected(false);
            }

            return convertView;
        }

    }

    class ViewHolder {

        TextView titleView;
        ImageView iconView;
        LinearLayout selectView;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first press of a held back key; the event is then still passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (edited) {
                showExitConfirmDialog();
            } else {
                this.finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
