/*
 * Holds one day's almanac values as preformatted strings, each filled through its setter and read
 * back unchanged. No field is checked or derived here, so format rules such as the twelve-entry
 * jishi array are kept only by the code that fills them. It implements Serializable, so a whole
 * day can be passed or stored at once, and the serialized form carries only text.
 */
package model;

import java.io.Serializable;

/**
 * 一天的黄历内容，由 HuangliFactory 按日干支算出，宜、忌、胎神由 DailyNoteProvider 补上。
 */
public class HuangliDay implements Serializable {

    /**
     * Fixed serialization version id; changing it makes instances serialized under the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** 时辰吉凶，12 项的 JSON 数组（子…亥），每项“吉”或“凶” */
    private String jishi;

    /** 喜神方位 */
    private String xishen;

    /** 福神方位 */
    private String fushen;

    /** 财神方位 */
    private String caishen;

    /** 阳贵神方位 */
    private String yanggui;

    /** 阴贵神方位 */
    private String yingui;

    /** 二十八星宿，宿名在方括号内，如“[角]木蛟” */
    private String xingxiu;

    /** 彭祖百忌：天干一句、空格、地支一句 */
    private String pengzu;

    /** 冲煞，如“冲马   煞南” */
    private String chongsha;

    /** 纳音五行 */
    private String wuxing;

    /** 建除执位，如“建执位” */
    private String wuxingDetail;

    /** 建除十二神，如“建日” */
    private String shiershen;

    /** 胎神占方 */
    private String taishen;

    /** 宜，空格分隔 */
    private String yi;

    /** 忌，空格分隔 */
    private String ji;

    /**
     * Returns the twelve two-hour-period verdicts as raw JSON text; callers parse it themselves,
     * and nothing here checks that there are twelve entries.
     */
    public String getJishi() {
        return jishi;
    }

    public void setJishi(String jishi) {
        this.jishi = jishi;
    }

    public String getXishen() {
        return xishen;
    }

    public void setXishen(String xishen) {
        this.xishen = xishen;
    }

    public String getFushen() {
        return fushen;
    }

    public void setFushen(String fushen) {
        this.fushen = fushen;
    }

    public String getCaishen() {
        return caishen;
    }

    public void setCaishen(String caishen) {
        this.caishen = caishen;
    }

    public String getYanggui() {
        return yanggui;
    }

    public void setYanggui(String yanggui) {
        this.yanggui = yanggui;
    }

    public String getYingui() {
        return yingui;
    }

    public void setYingui(String yingui) {
        this.yingui = yingui;
    }

    public String getXingxiu() {
        return xingxiu;
    }

    public void setXingxiu(String xingxiu) {
        this.xingxiu = xingxiu;
    }

    public String getPengzu() {
        return pengzu;
    }

    public void setPengzu(String pengzu) {
        this.pengzu = pengzu;
    }

    public String getChongsha() {
        return chongsha;
    }

    public void setChongsha(String chongsha) {
        this.chongsha = chongsha;
    }

    public String getWuxing() {
        return wuxing;
    }

    public void setWuxing(String wuxing) {
        this.wuxing = wuxing;
    }

    public String getWuxingDetail() {
        return wuxingDetail;
    }

    public void setWuxingDetail(String wuxingDetail) {
        this.wuxingDetail = wuxingDetail;
    }

    public String getShiershen() {
        return shiershen;
    }

    public void setShiershen(String shiershen) {
        this.shiershen = shiershen;
    }

    public String getTaishen() {
        return taishen;
    }

    public void setTaishen(String taishen) {
        this.taishen = taishen;
    }

    /**
     * A space-separated list in one string: "".split(" ") yields one empty element rather than
     * none, so check for an empty string before splitting.
     */
    public String getYi() {
        return yi;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    /**
     * Same format as getYi, so the same empty-string check applies before splitting.
     */
    public String getJi() {
        return ji;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }
}
