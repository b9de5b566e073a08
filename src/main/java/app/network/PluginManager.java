package app.network;

/**
 * 推荐应用 (插件) 的管理者; 推荐应用列表本身由 BaseApplication.getPluginList() 保存
 */
public class PluginManager {
}
