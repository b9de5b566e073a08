/*
 * A life-service entry as four strings supplied by the server, stored and returned without
 * checking.
 */
package model;

/**
 * 生活服务条目：服务端配置的 id、名称、英文名与图标地址
 */
public class ServiceItem {

    /**
     * The id is text, so comparisons are by string: "3" and "03" count as different ids.
     */
    private String id;
    private String name;
    private String enName;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
