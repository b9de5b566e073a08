package com.taltedex.calendar.lifeServices;

/**
 * 生活服务的接口地址（请求时经 ApiUrls.resolve 按服务器设置换算主机，路径与参数不变）
 */
public class LifeUrls {

    private static final String HOST = "https://www.vendor.example";

    /** 星座运势: consName, type (today/tomorrow/week/month/year) */
    public static final String CONSTELLATION_URL = HOST + "/life/constellation";
    /** 星座配对: men, women */
    public static final String CONSTELLATION_PAIR_URL = HOST + "/life/constellation/pair";
    /** 老黄历一天的宜忌、吉神凶神、五行、冲煞、彭祖百忌: date=yyyy-MM-dd */
    public static final String ALMANAC_DAY_URL = HOST + "/life/huangli/day";
    /** 老黄历一天的十二时辰: date=yyyy-MM-dd */
    public static final String ALMANAC_HOURS_URL = HOST + "/life/huangli/hours";
    /** 银行账户贵金属行情 */
    public static final String BANK_GOLD_URL = HOST + "/life/gold/bank";
    /** 上海黄金交易所行情 */
    public static final String EXCHANGE_GOLD_URL = HOST + "/life/gold/sge";
    /** 上海期货交易所行情 */
    public static final String FUTURES_URL = HOST + "/life/gold/futures";
    /** 彩票开奖: lottery_id, lottery_no（空为最近一期） */
    public static final String LOTTERY_QUERY_URL = HOST + "/life/lottery/query";
    /** 彩票中奖计算: lottery_id, lottery_res (r1,…@b1[,b2]), lottery_no */
    public static final String LOTTERY_BONUS_URL = HOST + "/life/lottery/bonus";
}
