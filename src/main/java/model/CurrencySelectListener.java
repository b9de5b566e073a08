/*
 * Single-method callback receiving the currency the user picked.
 */
package model;

/**
 * 货币选择列表点中一种货币时的回调
 */
public interface CurrencySelectListener {

    void onCurrencySelected(CurrencyItem item);
}
