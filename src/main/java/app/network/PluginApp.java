package app.network;

/**
 * 一个推荐应用及其下载状态 (BaseApplication.getPluginList() 的元素)。
 * 排序: 未安装的在前, 同类按服务器顺序 index。
 * 我的页 (MyFragment) 写 imgUrl、index; 设置页 (SettingActivity) 写 imageUrl、position。
 */
public class PluginApp implements Comparable<PluginApp> {

    public String imgUrl;
    public String imageUrl;
    public String title;
    public String apkUrl;
    public String packageName;
    public boolean installed;
    public boolean downloading;
    public int index;
    public int position;

    @Override
    public int compareTo(PluginApp other) {
        if (installed != other.installed) {
            return installed ? 1 : -1;
        }
        return Integer.compare(index, other.index);
    }
}
