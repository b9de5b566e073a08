package card;

import java.io.Serializable;

/**
 * “我的”页快捷卡片列表的元素类型（列表只存放，不读取成员）。
 */
public class CardItem implements Serializable {
}
