/*
 * One section of the almanac detail: a title, a description and a list of SectionItem entries,
 * each with a name, an explanation and two flags marking it as a yi or a ji item. setItems stores
 * the list reference as given, so later changes the caller makes to that list show through
 * getItems.
 */
package model;

import java.util.List;

/**
 * 黄历详情里的一节：标题、说明和条目（条目可为空）。
 */
public class HuangliSection {

    private String title;
    private String description;
    /**
     * Null until setItems is called; nothing here replaces null with an empty list, so check
     * before iterating.
     */
    private List<SectionItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public void setItems(List<SectionItem> items) {
        this.items = items;
    }

    /**
     * 一个条目：名称、解释，宜忌一节里标明是宜还是忌。
     */
    public static class SectionItem {

        private String name;
        /**
         * The yi and ji flags are independent and both default to false; setting one does not
         * clear the other.
         */
        private boolean yi;
        private boolean ji;
        private String explanation;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isYi() {
            return yi;
        }

        public void setYi(boolean yi) {
            this.yi = yi;
        }

        public boolean isJi() {
            return ji;
        }

        public void setJi(boolean ji) {
            this.ji = ji;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }
    }
}
