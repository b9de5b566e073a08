package app.network;

/**
 * 一个推荐应用及其下载状态 (BaseApplication.getPluginList() 的元素)。
 * 排序: 未安装的在前, 同类按服务器顺序 index。
 * 各处对同一信息用了不同字段名: 图标 imgUrl / imageUrl / iconUrl, 名称 title / name,
 * 安装包地址 apkUrl / downloadUrl, 序号 index / position。
 */
public class DownloadTask implements Comparable<DownloadTask> {

    public String imgUrl;
    public String imageUrl;
    public String iconUrl;
    public String title;
    public String name;
    public String apkUrl;
    public String downloadUrl;
    public String packageName;
    public boolean installed;
    public boolean downloading;
    public int index;
    public int position;

    @Override
    public int compareTo(DownloadTask other) {
        if (installed != other.installed) {
            return installed ? 1 : -1;
        }
        return Integer.compare(index, other.index);
    }
}
