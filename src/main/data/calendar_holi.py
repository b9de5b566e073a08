# -*- coding: utf-8 -*-
# 生成 assets/calendar_holi.db（节日库，HolidayDatabase 从 assets 复制使用）：
#   python3 src/main/data/calendar_holi.py
# 表 festivalDetail(festival_name, festival_desc, festival_date, is_lunar)；
# festival_desc 为 app.network.CityInfo 的 JSON（cards: title / detail / tags）。
import json, os, sqlite3

FESTIVALS = [
    # 名称, 日期, 是否农历, 类型, 简介
    ("元旦", "1月1日", 0, "法定节日", "公历新年的第一天，人们辞旧迎新，互致新年祝福。"),
    ("除夕", "腊月最后一天", 1, "传统节日", "农历一年的最后一个晚上，家人团聚吃年夜饭、守岁。"),
    ("春节", "正月初一", 1, "法定节日", "农历新年，是最隆重的传统节日，有贴春联、拜年、放鞭炮等习俗。"),
    ("元宵节", "正月十五", 1, "传统节日", "新年的第一个月圆之夜，有赏花灯、猜灯谜、吃元宵的习俗。"),
    ("情人节", "2月14日", 0, "国际节日", "西方传统节日，人们在这一天向爱人表达情意。"),
    ("妇女节", "3月8日", 0, "纪念日", "国际劳动妇女节，纪念妇女在各领域作出的贡献。"),
    ("植树节", "3月12日", 0, "纪念日", "倡导植树造林、绿化环境的节日。"),
    ("清明节", "公历4月5日前后", 0, "法定节日", "既是节气也是节日，人们扫墓祭祖、踏青郊游。"),
    ("劳动节", "5月1日", 0, "法定节日", "国际劳动节，纪念劳动者的节日。"),
    ("青年节", "5月4日", 0, "纪念日", "五四青年节，纪念五四运动，弘扬青年精神。"),
    ("母亲节", "5月的第二个星期日", 0, "国际节日", "感谢母亲养育之恩的节日。"),
    ("儿童节", "6月1日", 0, "纪念日", "国际儿童节，关爱少年儿童成长的节日。"),
    ("父亲节", "6月的第三个星期日", 0, "国际节日", "感谢父亲付出的节日。"),
    ("端午节", "五月初五", 1, "法定节日", "传统节日，有赛龙舟、吃粽子、挂艾草的习俗。"),
    ("建军节", "8月1日", 0, "纪念日", "中国人民解放军建军纪念日。"),
    ("七夕节", "七月初七", 1, "传统节日", "又称乞巧节，源于牛郎织女的传说。"),
    ("中元节", "七月十五", 1, "传统节日", "民间祭祀祖先的节日。"),
    ("教师节", "9月10日", 0, "纪念日", "感谢教师辛勤付出的节日。"),
    ("中秋节", "八月十五", 1, "法定节日", "月圆人团圆，有赏月、吃月饼的习俗。"),
    ("国庆节", "10月1日", 0, "法定节日", "中华人民共和国成立纪念日。"),
    ("重阳节", "九月初九", 1, "传统节日", "有登高、赏菊、敬老的习俗。"),
    ("腊八节", "腊月初八", 1, "传统节日", "有喝腊八粥的习俗，年味由此渐浓。"),
    ("圣诞节", "12月25日", 0, "国际节日", "西方传统节日，有装饰圣诞树、互赠礼物的习俗。"),
]

TERMS = ["小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
         "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"]
SEASONS = ["冬", "冬", "春", "春", "春", "春", "春", "春", "夏", "夏", "夏", "夏",
           "夏", "夏", "秋", "秋", "秋", "秋", "秋", "秋", "冬", "冬", "冬", "冬"]


def desc(kind, date, text):
    return json.dumps({"cards": [{"title": "简介", "detail": [text],
                                  "tags": [{"title": "日期", "value": date}, {"title": "类型", "value": kind}]}]},
                      ensure_ascii=False)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    out = os.path.join(here, "..", "assets", "calendar_holi.db")
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.execute("CREATE TABLE festivalDetail (festival_name TEXT, festival_desc TEXT, festival_date TEXT, is_lunar INTEGER)")
    rows = [(n, desc(k, d, t), d, l) for n, d, l, k, t in FESTIVALS]
    for i, name in enumerate(TERMS):
        text = "二十四节气中的第%d个，属%s季节气。" % ((i + 22) % 24 + 1, SEASONS[i])
        rows.append((name, desc("节气", "每年公历日期略有不同", text), "", 0))
    db.executemany("INSERT INTO festivalDetail VALUES (?, ?, ?, ?)", rows)
    db.commit()
    db.close()


if __name__ == "__main__":
    main()
