/*
 * Chooses between the first two records with probability proportional to their count fields, and
 * has two methods that return new empty lists.
 */
package com.taltedex.calendar.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

import app.data.RecordItem;

public class WeightedPicker {

    // Picks the first or the second item, weighted by their counts; falls back to an even pick.
    public static RecordItem pickWeighted(List<RecordItem> items) {

        if (items == null || items.size() == 0) {
            return null;
        }

        RecordItem item = null;

        int total = 0;
        // Only indices 0 and 1 contribute, so items beyond the second are never picked.
        for (int i = 0; i < Math.min(2, items.size()); i++) {
            total += items.get(i).count;
        }

        // All-zero counts give null instead of a random pick, since nextInt needs a positive
        // bound.
        if (total == 0) {
            return null;
        }

        if (total > 0) {
            Random random = new Random();
            // Draw in [0, total): with counts 3 and 1, draws 0 to 2 pick the first item and 3
            // picks the second, a 3-in-4 chance for the first.
            int currentTotal = random.nextInt(total);
            try {
                if (currentTotal < items.get(0).count) {
                    return items.get(0);
                } else {
                    return items.get(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Random random = new Random();
        int index = random.nextInt(2);
        if (index == 0) {
            item = items.get(0);
        } else {
            item = items.get(1);
        }

        return item;
    }

    public static List<RecordItem> parseItems(JSONArray jsonArray, String eventShowType) {
        List<RecordItem> items = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return items;
        }
        return items;
    }

    public static List<RecordItem> emptyItems(JSONArray jsonArray, String eventShowType) {
        return new ArrayList<>();
    }


}
