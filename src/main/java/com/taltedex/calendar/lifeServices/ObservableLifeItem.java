/*
 * Data-binding model for a life item with nine text properties set together in the constructor,
 * plus public latitude and longitude. Each getter is @Bindable, and each setter stores its value
 * and then calls notifyPropertyChanged with its own integer id so bound views refresh that
 * property.
 */
package com.taltedex.calendar.lifeServices;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class ObservableLifeItem extends BaseObservable {

    private String firstLine;

    private String secondLine;

    private String thirdLine;

    private String title;

    private String subtitle;

    private String date;

    private String time;

    private String place;

    private String note;

    /**
     * Plain public fields with no getters or notifications, so assigning them does not refresh
     * bound views.
     */
    public double latitude;
    public double longitude;

    /**
     * Arguments map to fields by position, with the three lines last; no notification fires here
     * because no observer can be registered before construction.
     */
    public ObservableLifeItem(String title, String subtitle, String date, String time, String place, String note,
                              String firstLine, String secondLine, String thirdLine) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.time = time;
        this.place = place;
        this.note = note;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.thirdLine = thirdLine;
    }

    @Bindable
    public String getFirstLine() {
        return firstLine;
    }

    @Bindable
    public String getSecondLine() {
        return secondLine;
    }

    @Bindable
    public String getThirdLine() {
        return thirdLine;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public String getSubtitle() {
        return subtitle;
    }

    @Bindable
    public String getDate() {
        return date;
    }

    @Bindable
    public String getTime() {
        return time;
    }

    @Bindable
    public String getPlace() {
        return place;
    }

    @Bindable
    public String getNote() {
        return note;
    }


    /**
     * Ids run from 3 to 11 across the nine setters, one per property; changing an id changes which
     * bound expressions refresh.
     */
    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
        notifyPropertyChanged(3);
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;

        notifyPropertyChanged(4);
    }

    public void setThirdLine(String thirdLine) {
        this.thirdLine = thirdLine;

        notifyPropertyChanged(5);
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(6);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyPropertyChanged(7);
    }

    public void setDate(String date) {
        this.date = date;
        notifyPropertyChanged(8);
    }

    public void setTime(String time) {
        this.time = time;
        notifyPropertyChanged(9);
    }

    public void setPlace(String place) {
        this.place = place;
        notifyPropertyChanged(10);
    }

    public void setNote(String note) {
        this.note = note;
        notifyPropertyChanged(11);
    }
}
