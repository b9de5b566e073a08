/*
 * Holds the text shown on the exchange-rate and tax calculator screen as observable properties for
 * data binding. Each getter is @Bindable, and each setter stores its value, then calls
 * notifyPropertyChanged with that property's integer id so the bound view refreshes. No
 * calculation happens here: a caller that changes a rate or amount must set the result fields
 * itself.
 */
package com.taltedex.calendar.lifeServices;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 汇率 / 个税计算页的状态（activity_tax_exchange_four 的 exchange 变量）：两种货币的名称、单位、互相的汇率、
 * 金额与说明。每个 setter 以绑定用的属性 id 通知该属性变化。
 */
public class TaxExchangeModel extends BaseObservable {

    /** 第一种货币（或收入项）的名称 */
    private String name1;
    /** 第二种货币的名称 */
    private String name2;
    /** 第一种的单位 */
    private String unit1;
    /** 第二种的单位 */
    private String unit2;
    /** 第一种对第二种的汇率（或税率） */
    private String rate1;
    /** 第二种对第一种的汇率 */
    private String rate2;
    /** 第一种的金额 */
    private String result1;
    /** 第二种的金额（换算结果） */
    private String result2;
    /** 说明 */
    private String note1;

    @Bindable
    public String getName1() {
        return name1;
    }

    /**
     * The value is stored before notifying, so observers that react to the notification read the
     * new value.
     */
    public void setName1(String name1) {
        this.name1 = name1;
        // The literal id must equal the one the binding layer assigns to this property; a wrong
        // number refreshes another property's view, or none.
        notifyPropertyChanged(5);
    }

    @Bindable
    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
        notifyPropertyChanged(3);
    }

    @Bindable
    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
        notifyPropertyChanged(4);
    }

    @Bindable
    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
        notifyPropertyChanged(9);
    }

    @Bindable
    public String getRate1() {
        return rate1;
    }

    public void setRate1(String rate1) {
        this.rate1 = rate1;
        notifyPropertyChanged(8);
    }

    @Bindable
    public String getRate2() {
        return rate2;
    }

    public void setRate2(String rate2) {
        this.rate2 = rate2;
        notifyPropertyChanged(11);
    }

    @Bindable
    public String getResult1() {
        return result1;
    }

    public void setResult1(String result1) {
        this.result1 = result1;
        // Notifies only result1, so views bound to result2 are not refreshed by this call.
        notifyPropertyChanged(7);
    }

    @Bindable
    public String getResult2() {
        return result2;
    }

    public void setResult2(String result2) {
        this.result2 = result2;
        notifyPropertyChanged(6);
    }

    @Bindable
    public String getNote1() {
        return note1;
    }

    public void setNote1(String note1) {
        this.note1 = note1;
        notifyPropertyChanged(10);
    }
}
