#!/usr/bin/env python3
"""Stand-in for the maker's servers (weather, cities, holidays, news, horoscopes, almanac, quotes,
lottery, remote config and updates), which can't be had here.

It serves just the paths the app calls, with the response shapes the app parses. Every answer is
computed from the request (and the server's clock) and the small data files in data/ beside this
file. The app's server setting (ApiUrls: system property calendar.server.base or the
server_settings preference) sends every request of the app to this server's base with its path and
query kept, so the paths below are the app's own paths.

    python3 stubs/server/server.py PORT        # listens on 127.0.0.1:PORT (0 = a free port)

The first line printed is "serving on http://127.0.0.1:PORT". Parameters are read from the query
and from a form body alike; GET and POST are served alike.
"""

import base64
import datetime
import hashlib
import io
import itertools
import json
import math
import os
import random
import struct
import sys
import threading
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


CITIES = load("cities.json")["cities"]
WEATHER = load("weather.json")
HOLIDAYS = load("holidays.json")["years"]
APP = load("app.json")
NEWS = load("news.json")
XINGZUO = load("xingzuo.json")
ALMANAC = load("almanac.json")
MARKET = load("market.json")
LOTTERY = load("lottery.json")

# 弹幕: what the app has sent since the server started
BARRAGES = []
BARRAGE_LOCK = threading.Lock()


def rng(*parts):
    """A random source fixed by the given parts, so the same request gives the same answer."""
    digest = hashlib.sha256("|".join(str(p) for p in parts).encode("utf-8")).hexdigest()
    return random.Random(int(digest[:16], 16))


def now():
    return datetime.datetime.now()


def ymd(day):
    return day.strftime("%Y-%m-%d")


def parse_date(text, default):
    try:
        return datetime.datetime.strptime(text.strip(), "%Y-%m-%d").date()
    except (AttributeError, ValueError):
        return default


def strip_suffix(name):
    name = (name or "").strip()
    if name in ("", "null"):
        return ""
    for suffix in ("特别行政区", "自治区", "自治州", "省", "市", "区", "县"):
        if len(name) > len(suffix) + 1 and name.endswith(suffix):
            return name[:-len(suffix)]
    return name


def city_by_id(city_id):
    for city in CITIES:
        if city["id"] == city_id:
            return city
    return None


# ---------------------------------------------------------------------------------------------
# Weather (N1-N4)

def climate(city, day, salt=""):
    """Mean temperature of a day at the city's latitude, with a day-to-day swing."""
    lat = city["lat"] if city else 30.0
    doy = day.timetuple().tm_yday
    mean = 27 - 0.75 * (lat - 20)
    amplitude = 5 + 0.5 * (lat - 20)
    r = rng("climate", city["id"] if city else "", day, salt)
    return mean - amplitude * math.cos(2 * math.pi * (doy - 15) / 365.25) + r.uniform(-3, 3)


def pick_condition(r, high, low):
    choices = []
    for c in WEATHER["conditions"]:
        if c["kind"] == "snow" and high >= 3:
            continue
        if c["kind"] == "rain" and (high <= 1 or low < -2):
            continue
        choices.append(c)
    return r.choices(choices, weights=[c["weight"] for c in choices])[0]


def sun_times(city, day):
    lat = math.radians(city["lat"] if city else 30.0)
    lon = city["lon"] if city else 115.0
    doy = day.timetuple().tm_yday
    decl = math.radians(23.44) * math.sin(2 * math.pi * (284 + doy) / 365)
    cos_h = max(-1.0, min(1.0, -math.tan(lat) * math.tan(decl)))
    half = math.degrees(math.acos(cos_h)) / 15
    noon = 12 + (120 - lon) / 15
    return noon - half, noon + half


def hhmm(hours):
    minutes = int(round(hours * 60)) % (24 * 60)
    return "%02d:%02d" % (minutes // 60, minutes % 60)


def aqi_of(city, day):
    lat = city["lat"] if city else 30.0
    winter = max(0.0, math.cos(2 * math.pi * (day.timetuple().tm_yday - 15) / 365.25))
    base = 35 + (70 * winter if lat > 32 else 25 * winter)
    return int(max(10, base + rng("aqi", city["id"] if city else "", day).uniform(-25, 40)))


def aqi_rank(value):
    for limit, rank in ((50, "优"), (100, "良"), (150, "轻度污染"), (200, "中度污染"), (300, "重度污染")):
        if value <= limit:
            return rank
    return "严重污染"


def day_weather(city_id, city, day):
    r = rng("day", city_id, day)
    mean = climate(city, day, city_id)
    high = int(round(mean + 4 + r.uniform(0, 3)))
    low = int(round(mean - 4 - r.uniform(0, 3)))
    cond_day = pick_condition(r, high, low)
    cond_night = cond_day if r.random() < 0.6 else pick_condition(r, high, low)
    rise, set_ = sun_times(city, day)
    age = ((datetime.datetime.combine(day, datetime.time(12)) - datetime.datetime(2000, 1, 6, 18)).total_seconds()
           / 86400.0) % 29.530588
    moonrise = rise + age * 24 / 29.530588
    return {
        "date": ymd(day),
        "updatetime": now().strftime("%Y-%m-%d %H:00:00"),
        "sunrise": hhmm(rise), "sunset": hhmm(set_),
        "conditionDay": cond_day["name"], "imgDay": str(cond_day["day"]), "tempDay": str(high),
        "winddirectDay": r.choice(WEATHER["winds"]), "windpowerDay": str(r.randint(1, 4)),
        "windspeedDay": "%.1f" % r.uniform(1, 8),
        "conditionNight": cond_night["name"], "imgNight": str(cond_night["night"]), "tempNight": str(low),
        "winddirectNight": r.choice(WEATHER["winds"]), "windpowerNight": str(r.randint(1, 3)),
        "windspeedNight": "%.1f" % r.uniform(1, 6),
        "moonphase": WEATHER["moonphases"][int(age / 29.530588 * 8 + 0.5) % 8],
        "moonrise": hhmm(moonrise), "moonset": hhmm(moonrise + 12.4),
        "aqiForecast": {"value": str(aqi_of(city, day))},
        "_kind_day": cond_day["kind"], "_kind_night": cond_night["kind"], "_high": high, "_low": low,
        "_rise": rise, "_set": set_,
    }


def temp_at(today, tomorrow, hour):
    low, high = today["_low"], today["_high"]
    if hour < 5:
        return low
    if hour <= 14:
        return int(round(low + (high - low) * (0.5 - 0.5 * math.cos(math.pi * (hour - 5) / 9))))
    return int(round(high - (high - tomorrow["_low"]) * (hour - 14) / 15.0))


def index_level(spec, metrics):
    value = metrics[spec["by"]]
    for limit, status, desc in spec["levels"]:
        if value <= limit:
            return status, desc
    return spec["levels"][-1][1], spec["levels"][-1][2]


def city_weather(city_id, location):
    city = city_by_id(city_id)
    t = now()
    today = t.date()
    days = [day_weather(city_id, city, today + datetime.timedelta(days=i)) for i in range(-1, 6)]
    d0, d1 = days[1], days[2]
    r = rng("now", city_id, t.strftime("%Y-%m-%d %H"), location)
    hour = t.hour
    is_day = d0["_rise"] <= hour + t.minute / 60.0 < d0["_set"]
    kind = d0["_kind_day"] if is_day else d0["_kind_night"]
    wet = kind in ("rain", "snow")
    temp = temp_at(d0, d1, hour)
    humidity = r.randint(78, 95) if wet else r.randint(30, 70)
    summer = max(0.0, -math.cos(2 * math.pi * (today.timetuple().tm_yday - 15) / 365.25))
    uvi = int(round((1 + 7 * summer) * (1.0 if kind == "sun" else 0.5))) if is_day else 0
    wind_level = int(d0["windpowerDay"])
    aqi = aqi_of(city, today) + (100 if kind == "haze" else 0)
    name = city["name"] if city else ""
    metrics = {"temp": temp, "uvi": uvi, "wet": 1 if wet or d1["_kind_day"] in ("rain", "snow") else 0,
               "spread": d0["_high"] - d0["_low"], "aqi": aqi}
    indexs = []
    for spec in WEATHER["indexes"]:
        status, desc = index_level(spec, metrics)
        indexs.append({"day": ymd(today), "name": spec["name"], "status": status, "desc": desc})
    current = {
        "weather": d0["conditionDay"] if is_day else d0["conditionNight"],
        "temp": str(temp), "icon": d0["imgDay"] if is_day else d0["imgNight"],
        "humidity": str(humidity), "pressure": str(int(1013 + 12 * math.cos(2 * math.pi * (today.timetuple().tm_yday - 15) / 365.25) + r.randint(-4, 4))),
        "windspeed": "%.1f" % (wind_level * 2.2 + r.uniform(0, 1.5)), "winddirect": d0["winddirectDay"],
        "windpower": str(wind_level), "conditionId": str(r.randint(1, 90)),
        "realFeel": str(temp - wind_level // 2 + (2 if humidity > 80 and temp > 25 else 0)),
        "tips": r.choice(WEATHER["tips"]), "uvi": str(uvi),
        "air": {"cityName": name, "pubtime": t.strftime("%Y-%m-%d %H:00:00"), "value": str(aqi), "rank": aqi_rank(aqi),
                "pm10": str(int(aqi * 0.9)), "pm25": str(int(aqi * 0.6)), "so2": str(r.randint(2, 12)),
                "no2": str(r.randint(10, 50)), "co": "%.1f" % r.uniform(0.3, 1.2), "o3": str(r.randint(20, 120))},
        "indexs": indexs,
    }
    hourly = []
    for i in range(24):
        h = (hour + i) % 24
        day_ref, next_ref = (d0, d1) if hour + i < 24 else (d1, days[3])
        hr = rng("hour", city_id, day_ref["date"], h)
        hourly.append({"condition": day_ref["conditionDay"] if 6 <= h < 18 else day_ref["conditionNight"],
                       "hour": "%02d" % h, "humidity": str(max(20, min(98, humidity + hr.randint(-8, 8)))),
                       "iconDay": day_ref["imgDay"], "iconNight": day_ref["imgNight"],
                       "pressure": current["pressure"], "realFeel": str(temp_at(day_ref, next_ref, h) - 1),
                       "temp": str(temp_at(day_ref, next_ref, h)), "uvi": str(uvi if 9 <= h <= 16 else 0),
                       "windDir": day_ref["winddirectDay"], "windSpeed": "%.1f" % hr.uniform(1, 8)})
    limits = []
    if city_id in WEATHER["limit_cities"]:
        for i in range(3):
            day = today + datetime.timedelta(days=i)
            wd = day.weekday()
            limits.append({"date": ymd(day), "prompt": WEATHER["limit_weekdays"][wd] if wd < 5 else "W"})
    alerts = []
    ar = rng("alert", city_id, today)
    if ar.random() < WEATHER["alert_chance"]:
        kinds = {"rain": d0["_kind_day"] == "rain", "fog": d0["_kind_day"] == "fog",
                 "haze": d0["_kind_day"] == "haze", "cold": d1["_low"] <= d0["_low"] - 6,
                 "hot": d0["_high"] >= 35, "any": True}
        spec = ar.choice([a for a in WEATHER["alerts"] if kinds[a["when"]]])
        level = ar.choice(WEATHER["alert_levels"])
        alert_name = spec["type"] + level + "预警"
        alerts.append({"content": spec["content"], "infoid": str(ar.randint(100000, 999999)),
                       "title": (name or "本地") + "气象台发布" + alert_name, "pub_time": ymd(today) + " 07:00",
                       "level": level, "name": alert_name, "type": spec["type"]})
    for d in days:
        for k in [k for k in d if k.startswith("_")]:
            del d[k]
    answer = {"current_conditions": current, "forecast_conditions": days, "hourly": hourly,
              "limit": limits, "alert": alerts}
    if city:
        answer["forecast_information"] = {"cityId": city_id, "city_name": name}
    return answer


def weather_batch(req):
    try:
        ids = json.loads(req.body or req.params.get("data", "[]"))
    except ValueError:
        return {"msg": "BAD_REQUEST"}
    answer = {"msg": "OK"}
    for entry in ids if isinstance(ids, list) else []:
        if entry is None:
            continue
        city_id, location = str(entry), ""
        if city_id.startswith("{"):
            try:
                obj = json.loads(city_id)
                city_id, location = str(obj.get("cityid", "")), str(obj.get("location", ""))
            except ValueError:
                continue
        if city_id:
            answer[city_id] = city_weather(city_id, location)
    return answer


def city_id_lookup(req):
    district = strip_suffix(req.params.get("district"))
    city_name = strip_suffix(req.params.get("city"))
    province = strip_suffix(req.params.get("province"))
    for wanted, key in ((district, "name"), (city_name, "name"), (province, "province")):
        if not wanted:
            continue
        found = [c for c in CITIES if c[key] == wanted]
        found.sort(key=lambda c: not c.get("capital"))
        if found:
            return {"msg": "OK", "data": {"cityId": found[0]["id"], "name": found[0]["name"]}}
    return {"msg": "NOT_FOUND"}


def hot_cities(req):
    return [{"cityid": c["id"], "city": c["name"]} for c in CITIES if c.get("hot")]


def barrage_send(req):
    content = (req.params.get("content") or "").strip()
    if not content:
        return {"msg": "EMPTY"}
    with BARRAGE_LOCK:
        BARRAGES.append({"content": content, "id": req.params.get("id", ""),
                         "cityid": req.params.get("cityid", ""), "time": now().strftime("%Y-%m-%d %H:%M:%S")})
    return {"msg": "OK"}


FEEDBACK = []


def feedback(req):
    content = (req.params.get("content") or "").strip()
    if not content:
        return {"msg": "EMPTY"}
    with BARRAGE_LOCK:
        FEEDBACK.append({"topic": req.params.get("topic", ""), "content": content,
                         "contact": req.params.get("contact", ""), "time": now().strftime("%Y-%m-%d %H:%M:%S")})
    return {"msg": "OK", "count": len(FEEDBACK)}


def barrage_list(req):
    city_id = req.params.get("cityid", "")
    with BARRAGE_LOCK:
        items = [b for b in BARRAGES if not city_id or not b["cityid"] or b["cityid"] == city_id]
    return [{"content": b["content"], "id": b["id"]} for b in items[-50:]]


# ---------------------------------------------------------------------------------------------
# Remote config, update, certificate, files

def do_what(req):
    base = req.base
    answer = {
        "code": 0,
        "is_recommend": 1 if APP["recommend"] else 0,
        "recomVos": [{"imgUrl": "%s/img/app/%s.png" % (base, a["apkname"]), "title": a["title"],
                      "apkUrl": "%s/apk/%s.apk" % (base, a["apkname"]), "apkname": a["apkname"]}
                     for a in APP["recommend"]],
        "promo": {"enable": APP["promo"]["enable"], "url": base + APP["promo"]["url"],
                  "icon": base + APP["promo"]["icon"]},
        "is_praise": APP["praise"],
        "extra": {"calendar" + year: data["updated"] for year, data in HOLIDAYS.items()},
    }
    for part in ("head", "middle", "foot"):
        answer[part] = [{"picUrl": "%s/img/%s/%s.png" % (base, part, n)} for n in APP[part]]
    return answer


def app_update(req):
    latest = APP["latest"]
    try:
        current = int(req.params.get("currentversion", "0"))
    except ValueError:
        current = 0
    apkname = req.params.get("apkname") or "com.taltedex.calendar.classic"
    return {"code": 0, "isUpdate": 1 if latest["versionCode"] > current else 0,
            "versionCode": latest["versionCode"], "version": latest["versionName"], "updatedesc": latest["desc"],
            "apkUrl": "%s/apk/%s.apk" % (req.base, apkname), "updaterate": latest["rate"], "updatetimes": latest["times"]}


def certificate(req):
    seed = hashlib.sha256(req.path.encode("utf-8")).digest() * 8
    text = base64.b64encode(seed).decode("ascii")
    lines = [text[i:i + 64] for i in range(0, len(text), 64)]
    return "text/plain", ("-----BEGIN CERTIFICATE-----\n%s\n-----END CERTIFICATE-----\n" % "\n".join(lines)).encode()


def png(req):
    r = rng("img", req.path)
    width = height = 48
    color = bytes([r.randint(60, 220), r.randint(60, 220), r.randint(60, 220)])
    raw = b"".join(b"\x00" + color * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    body = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return "image/png", body


def apk(req):
    name = os.path.basename(req.path)[:-4]
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("AndroidManifest.txt", "package=%s\n" % name)
    return "application/vnd.android.package-archive", buf.getvalue()


def html(req):
    title = os.path.basename(req.path).rsplit(".", 1)[0]
    return "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                                        "<body><h1>%s</h1><p>%s</p></body></html>" % (title, title, req.path)).encode()


# ---------------------------------------------------------------------------------------------
# Holidays

def holiday_days(year):
    data = HOLIDAYS.get(str(year))
    return data["holidays"] if data else []


def holiday_list(req):
    items = []
    for h in holiday_days(req.params.get("year", "")):
        start, end = (parse_date(d, None) for d in h["rest"])
        day = start
        while day <= end:
            items.append({"id": ymd(day), "status": 1, "remark": h["name"]})
            day += datetime.timedelta(days=1)
        for w in h["work"]:
            items.append({"id": w, "status": 2, "remark": h["name"]})
    items.sort(key=lambda i: i["id"])
    return {"status": 200, "code": 0, "data": items}


WEEKDAYS = ["周一", "周二", "周三", "周四", "周五", "周六", "周日"]


def md(day):
    return "%d月%d日" % (day.month, day.day)


def holiday_desc(req):
    items = []
    for h in holiday_days(req.params.get("year", "")):
        start, end = (parse_date(d, None) for d in h["rest"])
        days = (end - start).days + 1
        if days == 1:
            rest = "%s放假，共1天" % md(start)
        elif start.month == end.month:
            rest = "%s至%d日放假调休，共%d天" % (md(start), end.day, days)
        else:
            rest = "%s至%s放假调休，共%d天" % (md(start), md(end), days)
        work = "、".join("%s（%s）" % (md(w), WEEKDAYS[w.weekday()])
                        for w in (parse_date(x, None) for x in h["work"]))
        items.append({"id": ymd(start), "name": h["name"], "range": rest,
                      "exchange": work + "上班" if work else "", "days": days})
    return {"status": 200, "code": 0, "data": items}


# ---------------------------------------------------------------------------------------------
# News and horoscope

def news_channels(req):
    return {"code": 0, "data": [{"typeId": c["typeId"], "title": c["title"], "name": c["title"]}
                                for c in NEWS["channels"]]}


def news_list(req):
    type_id = req.params.get("type") or req.params.get("typeId") or ""
    channel = next((c for c in NEWS["channels"] if c["typeId"] == type_id), None)
    try:
        page = int(req.params.get("page", "1"))
    except ValueError:
        page = 1
    if channel is None or page < 1 or page > NEWS["max_pages"]:
        return {"code": 0, "data": []}
    t = now().replace(minute=0, second=0, microsecond=0)
    items = []
    for i in range(NEWS["page_size"]):
        n = (page - 1) * NEWS["page_size"] + i
        r = rng("news", type_id, t.date(), n)
        item_id = "%s-%s-%d" % (type_id, t.strftime("%Y%m%d"), n)
        images = 3 if n % 3 == 2 else 1
        items.append({
            "id": item_id, "key": hashlib.md5(item_id.encode()).hexdigest()[:16],
            "title": r.choice(channel["subjects"]) + r.choice(channel["verbs"]),
            "source": r.choice(NEWS["sources"]),
            "date": (t - datetime.timedelta(hours=2 * n)).strftime("%Y-%m-%d %H:%M"),
            "url": "%s/news/page/%s.html" % (req.base, item_id),
            "imageUrls": ["%s/img/news/%s_%d.jpg" % (req.base, item_id, k) for k in range(images)],
        })
    return {"code": 0, "data": items}


def find_sign(text):
    text = (text or "").strip().lower()
    for s in XINGZUO["signs"]:
        if text in (s["key"], s["name"], s["name"].rstrip("座")):
            return s
    return None


def phrase(aspect, score, r):
    pools = XINGZUO["aspects"][aspect]
    bucket = min(3, score * 4 // 6)
    return "".join(pool[bucket] for pool in pools) if aspect == "comprehensive" else r.choice(pools)[bucket]


def horoscope_item(sign, period, day):
    r = rng("xingzuo", sign["key"], period, day)
    scores = {a: r.randint(1, 5) for a in ("overall", "love", "career", "wealth", "health")}
    return {"comprehensive": phrase("comprehensive", scores["overall"], r), "love": phrase("love", scores["love"], r),
            "career": phrase("career", scores["career"], r), "wealth": phrase("wealth", scores["wealth"], r),
            "health": phrase("health", scores["health"], r),
            "overallScore": str(scores["overall"]), "loveScore": str(scores["love"]),
            "careerScore": str(scores["career"]), "wealthScore": str(scores["wealth"]),
            "healthScore": str(scores["health"]),
            "luckyColor": r.choice(XINGZUO["colors"]), "luckyNumber": str(r.randint(1, 9)),
            "matchSign": r.choice([s["name"] for s in XINGZUO["signs"] if s["key"] != sign["key"]])}


def xingzuo_detail(req):
    sign = find_sign(req.params.get("sign") or req.params.get("constellation"))
    if sign is None:
        return {"code": 1, "msg": "unknown sign"}
    try:
        page = int(req.params.get("page", "1"))
    except ValueError:
        page = 1
    today = now().date()
    periods = {"today": today, "tomorrow": today + datetime.timedelta(days=1),
               "week": today - datetime.timedelta(days=today.weekday()), "month": today.replace(day=1),
               "year": today.replace(month=1, day=1)}
    data = {"sign": sign["key"], "name": sign["name"], "date": ymd(today), "page": page}
    for period, day in periods.items():
        data[period] = horoscope_item(sign, period, day)
    articles = []
    if 1 <= page <= XINGZUO["max_pages"]:
        for i in range(XINGZUO["page_size"]):
            n = (page - 1) * XINGZUO["page_size"] + i
            topic = XINGZUO["article_topics"][n % len(XINGZUO["article_topics"])]
            article_id = "%s-%d" % (sign["key"], n)
            articles.append({"id": article_id, "title": sign["name"] + topic, "description": "%s %s" % (sign["key"], topic),
                             "date": ymd(today - datetime.timedelta(days=n)),
                             "imageUrl": "%s/img/xingzuo/%s.png" % (req.base, article_id),
                             "url": "%s/xingzuo/article/%s.html" % (req.base, article_id)})
    data["articles"] = articles
    return {"code": 0, "data": data}


# ---------------------------------------------------------------------------------------------
# Life services: horoscope fortune and pairing, almanac, quotes, lottery

def constellation(req):
    sign = find_sign(req.params.get("consName"))
    kind = req.params.get("type", "today")
    if sign is None or kind not in ("today", "tomorrow", "week", "month", "year"):
        return {"error_code": 1, "reason": "星座名称或类型错误"}
    today = now().date()
    answer = {"error_code": 0, "name": sign["name"]}
    if kind in ("today", "tomorrow"):
        day = today + datetime.timedelta(days=1 if kind == "tomorrow" else 0)
        r = rng("fortune", sign["key"], day)
        scores = {k: r.randint(4, 19) * 5 for k in ("all", "health", "love", "money", "work")}
        friend = r.choice([s for s in XINGZUO["signs"] if s["key"] != sign["key"]])
        answer.update({k: str(v) for k, v in scores.items()})
        answer.update({"date": int(day.strftime("%Y%m%d")), "datetime": day.strftime("%Y年%m月%d日"),
                       "color": r.choice(XINGZUO["colors"]), "number": r.randint(1, 9), "QFriend": friend["name"],
                       "summary": phrase("comprehensive", scores["all"] // 20, r)})
    elif kind == "week":
        start = today - datetime.timedelta(days=today.weekday())
        r = rng("fortune-week", sign["key"], start)
        answer.update({"date": "%s-%s" % (start.strftime("%Y年%m月%d日"), (start + datetime.timedelta(days=6)).strftime("%Y年%m月%d日")),
                       "weekth": start.isocalendar()[1], "job": phrase("career", r.randint(1, 5), r),
                       "love": phrase("love", r.randint(1, 5), r), "money": phrase("wealth", r.randint(1, 5), r),
                       "work": phrase("career", r.randint(1, 5), r), "health": phrase("health", r.randint(1, 5), r)})
    elif kind == "month":
        r = rng("fortune-month", sign["key"], today.year, today.month)
        answer.update({"date": today.strftime("%Y年%m月"), "month": today.month,
                       "all": phrase("comprehensive", r.randint(1, 5), r), "health": phrase("health", r.randint(1, 5), r),
                       "love": phrase("love", r.randint(1, 5), r), "money": phrase("wealth", r.randint(1, 5), r),
                       "work": phrase("career", r.randint(1, 5), r)})
    else:
        r = rng("fortune-year", sign["key"], today.year)
        answer.update({"date": "%d年" % today.year, "year": today.year,
                       "mima": {"info": r.choice(XINGZUO["mima"]), "text": [r.choice(XINGZUO["mima"])]},
                       "career": [phrase("career", r.randint(1, 5), r)], "love": [phrase("love", r.randint(1, 5), r)],
                       "health": [phrase("health", r.randint(1, 5), r)], "finance": [phrase("wealth", r.randint(1, 5), r)],
                       "luckeyStone": r.choice(XINGZUO["stones"])})
    return answer


def element_of(short):
    for element, names in XINGZUO["elements"].items():
        if short in names:
            return element
    return None


def constellation_pair(req):
    men, women = find_sign(req.params.get("men")), find_sign(req.params.get("women"))
    if men is None or women is None:
        return {"error_code": 1, "reason": "星座名称错误"}
    a, b = men["name"].rstrip("座"), women["name"].rstrip("座")
    ea, eb = element_of(a), element_of(b)
    friendly = {frozenset(("fire", "air")), frozenset(("earth", "water"))}
    base = 85 if ea == eb else 78 if frozenset((ea, eb)) in friendly else 62
    r = rng("pair", a, b)
    score = min(99, base + r.randint(-6, 10))
    share = r.randint(40, 60)
    result_text = next(text for limit, text in XINGZUO["pair"]["bands"] if score >= limit)
    return {"error_code": 0, "result": {
        "men": a, "women": b, "zhishu": str(score), "bizhong": "%d:%d" % (share, 100 - share),
        "xiangyue": str(score), "tcdj": str(max(20, score - r.randint(0, 20))),
        "jieguo": result_text, "lianai": r.choice(XINGZUO["pair"]["lianai"]), "zhuyi": r.choice(XINGZUO["pair"]["zhuyi"])}}


def day_ganzhi(day):
    return ((day - datetime.date(1949, 10, 1)).days) % 60


def month_branch(day):
    branch = 0
    for month, first, b in ALMANAC["jie_days"]:
        if (day.month, day.day) >= (month, first):
            branch = b
    return branch


def huangli_day(req):
    day = parse_date(req.params.get("date"), now().date())
    gz = day_ganzhi(day)
    stem, branch = gz % 10, gz % 12
    officer = ALMANAC["officers"][(branch - month_branch(day)) % 12]
    stems, branches = ALMANAC["stems"], ALMANAC["branches"]
    chong = (branch + 6) % 12
    return {"error_code": 0, "result": {
        "id": day.strftime("%Y%m%d"), "yangli": ymd(day),
        "wuxing": "%s %s日" % (ALMANAC["nayin"][gz // 2], officer["name"]),
        "chongsha": "冲%s(%s%s)煞%s" % (ALMANAC["animals"][chong], stems[(stem + 6) % 10], branches[chong], ALMANAC["sha"][branch]),
        "baiji": "%s %s" % (ALMANAC["pengzu_stem"][stem], ALMANAC["pengzu_branch"][branch]),
        "jishen": officer["jishen"], "yi": officer["yi"], "xiongshen": officer["xiongshen"], "ji": officer["ji"]}}


def huangli_hours(req):
    day = parse_date(req.params.get("date"), now().date())
    gz = day_ganzhi(day)
    day_stem, day_branch = gz % 10, gz % 12
    stems, branches = ALMANAC["stems"], ALMANAC["branches"]
    qinglong = (8 + 2 * (day_branch % 6)) % 12
    items = []
    for h in range(12):
        stem = ((day_stem % 5) * 2 + h) % 10
        chong = (h + 6) % 12
        god = ALMANAC["hour_gods"][(h - qinglong) % 12]
        good = 0 if god["good"] else 1
        start = (h * 2 - 1) % 24
        items.append({"yangli": ymd(day), "hours": "%d:00-%d:59" % (start, (start + 1) % 24),
                      "des": "%s%s时 冲%s 煞%s %s %s" % (stems[stem], branches[h], ALMANAC["animals"][chong],
                                                      ALMANAC["sha"][h], god["name"], "吉" if god["good"] else "凶"),
                      "yi": ALMANAC["hour_yi"][good], "ji": ALMANAC["hour_ji"][good]})
    return {"error_code": 0, "result": items}


def price_path(name, base, moment):
    """Price of a variety at a moment: slow waves from the variety's name plus a small minute swing."""
    r = rng("price", name)
    days = (moment - datetime.datetime(2020, 1, 1)).total_seconds() / 86400.0
    drift = 0.04 * math.sin(days / r.uniform(20, 40) + r.uniform(0, 6)) + 0.01 * math.sin(days * 3 + r.uniform(0, 6))
    return base * (1 + drift + rng("tick", name, moment.strftime("%Y%m%d%H%M")).uniform(-0.002, 0.002))


def quote(name, base, digits):
    t = now().replace(second=0, microsecond=0)
    opening = t.replace(hour=9, minute=0)
    yesterday = opening - datetime.timedelta(days=1)
    samples = [price_path(name, base, opening + datetime.timedelta(minutes=15 * i))
               for i in range(max(1, int((t - opening).total_seconds() // 900) + 1))] if t >= opening else []
    last = price_path(name, base, t)
    fmt = "%%.%df" % digits
    return {"last": fmt % last, "open": fmt % price_path(name, base, opening), "yes": fmt % price_path(name, base, yesterday),
            "max": fmt % max(samples + [last]), "min": fmt % min(samples + [last]),
            "change": last / price_path(name, base, yesterday) - 1, "time": t.strftime("%Y-%m-%d %H:%M:%S"),
            "r": rng("volume", name, t.strftime("%Y%m%d%H%M")), "value": last, "fmt": fmt}


def gold_bank(req):
    result = {}
    for v in MARKET["bank"]:
        q = quote(v["variety"], v["base"], 2)
        spread = q["value"] * 0.0015
        result[v["variety"]] = {"variety": v["variety"], "midpri": q["last"], "buypri": q["fmt"] % (q["value"] - spread),
                                "sellpri": q["fmt"] % (q["value"] + spread), "maxpri": q["max"], "minpri": q["min"],
                                "todayopen": q["open"], "closeyes": q["yes"], "quantpri": q["fmt"] % (q["value"] - q["value"] * q["change"]),
                                "time": q["time"]}
    return {"resultcode": "200", "error_code": 0, "result": [result]}


def gold_sge(req):
    result = {}
    for v in MARKET["sge"]:
        q = quote(v["variety"], v["base"], 2)
        result[v["variety"]] = {"variety": v["variety"], "latestpri": q["last"], "openpri": q["open"], "maxpri": q["max"],
                                "minpri": q["min"], "limit": "%.2f%%" % (q["change"] * 100), "yespri": q["yes"],
                                "totalvol": "%.1f" % q["r"].uniform(1000, 50000), "time": q["time"]}
    return {"resultcode": "200", "error_code": 0, "result": [result]}


def gold_futures(req):
    result = {}
    for v in MARKET["futures"]:
        q = quote(v["name"], v["base"], 2 if v["base"] < 1000 else 0)
        r = q["r"]
        result[v["name"]] = {"name": v["name"], "latestpri": q["last"], "change": "%.2f%%" % (q["change"] * 100),
                             "buypri": q["last"], "buyvol": str(r.randint(1, 200)), "sellpri": q["last"],
                             "sellvol": str(r.randint(1, 200)), "tradvol": str(r.randint(1000, 300000)), "open": q["open"],
                             "lastclear": q["yes"], "maxpri": q["max"], "minpri": q["min"],
                             "position": str(r.randint(10000, 400000)), "zengcang": str(r.randint(-5000, 5000)), "time": q["time"]}
    return {"resultcode": "200", "error_code": 0, "result": [result]}


def draw_days(spec, year):
    day, days = datetime.date(year, 1, 1), []
    while day.year == year:
        if day.weekday() in spec["days"]:
            days.append(day)
        day += datetime.timedelta(days=1)
    return days


def issue_name(spec, year, n):
    return ("%04d" % year)[-spec["issue_digits"]:] + "%03d" % n


def find_draw(lottery_id, lottery_no):
    """(issue, date) of the asked draw, or of the latest one drawn (draws close at 21:15)."""
    spec = LOTTERY[lottery_id]
    t = now()
    drawn = lambda d: d < t.date() or (d == t.date() and t.time() >= datetime.time(21, 15))
    if lottery_no:
        digits = spec["issue_digits"]
        try:
            year, n = int(lottery_no[:digits]), int(lottery_no[digits:])
        except ValueError:
            return None
        year = year if digits == 4 else 2000 + year
        days = draw_days(spec, year)
        if 1 <= n <= len(days) and drawn(days[n - 1]):
            return issue_name(spec, year, n), days[n - 1]
        return None
    for year in (t.year, t.year - 1):
        days = [d for d in draw_days(spec, year) if drawn(d)]
        if days:
            return issue_name(spec, year, len(days)), days[-1]
    return None


def draw_numbers(lottery_id, issue):
    spec = LOTTERY[lottery_id]
    r = rng("draw", lottery_id, issue)
    reds = sorted(r.sample(range(1, spec["red"][0] + 1), spec["red"][1]))
    blues = sorted(r.sample(range(1, spec["blue"][0] + 1), spec["blue"][1]))
    return reds, blues


def prize_amounts(lottery_id, issue):
    r = rng("amounts", lottery_id, issue)
    first, second = r.randint(500, 1000) * 10000 + r.randint(0, 9999), r.randint(50, 300) * 1000 + r.randint(0, 999)
    return {"pool": first, "second": second, "pool_add": first * 4 // 5, "second_add": second * 4 // 5}


def asked_draw(req):
    """(lottery id, (issue, date)) of the request, or the error answer."""
    lottery_id = req.params.get("lottery_id", "")
    if lottery_id not in LOTTERY:
        return None, {"error_code": 1, "reason": "彩票类型错误"}
    found = find_draw(lottery_id, req.params.get("lottery_no", ""))
    if found is None:
        return None, {"error_code": 2, "reason": "暂无该期开奖结果"}
    return lottery_id, found


def lottery_query(req):
    lottery_id, found = asked_draw(req)
    if lottery_id is None:
        return found
    issue, day = found
    spec = LOTTERY[lottery_id]
    reds, blues = draw_numbers(lottery_id, issue)
    amounts = prize_amounts(lottery_id, issue)
    r = rng("winners", lottery_id, issue)
    prizes = []
    for i, p in enumerate(spec["prizes"]):
        amount = amounts.get(p["amount"], p["amount"])
        prize = {"prize_name": p["name"], "prize_num": str(int(r.randint(0, 20) * (4 ** i))),
                 "prize_amount": "{:,}".format(int(amount))}
        if "require" in p:
            prize["prize_require"] = p["require"]
        prizes.append(prize)
    return {"error_code": 0, "result": {
        "lottery_id": lottery_id, "lottery_name": spec["name"],
        "lottery_res": ",".join("%02d" % n for n in reds + blues), "lottery_no": issue, "lottery_date": ymd(day),
        "lottery_exdate": ymd(day + datetime.timedelta(days=60)),
        "lottery_sale_amount": "{:,}".format(r.randint(300000000, 450000000)),
        "lottery_pool_amount": "{:,}".format(r.randint(1500000000, 2500000000)), "lottery_prize": prizes}}


def combos(chosen, need):
    """The bet's combinations of `need` numbers; a part with fewer numbers counts the rest as misses."""
    if len(chosen) <= need:
        return [tuple(chosen)]
    return itertools.combinations(chosen, need)


def lottery_bonus(req):
    lottery_id, found = asked_draw(req)
    if lottery_id is None:
        return found
    spec = LOTTERY[lottery_id]
    reds_won, blues_won = draw_numbers(lottery_id, found[0])
    red_text, _, blue_text = req.params.get("lottery_res", "").partition("@")
    try:
        bet_reds = sorted({int(x) for x in red_text.split(",") if x.strip()})
        bet_blues = sorted({int(x) for x in blue_text.split(",") if x.strip()})
    except ValueError:
        return {"error_code": 3, "reason": "投注号码错误"}
    counts = {}
    for red in combos(bet_reds, spec["red"][1]):
        red_hits = len(set(red) & set(reds_won))
        for blue in combos(bet_blues, spec["blue"][1]):
            hits = [red_hits, len(set(blue) & set(blues_won))]
            for p in spec["prizes"]:
                if hits in p["hits"]:
                    counts[p["name"]] = counts.get(p["name"], 0) + 1
                    break
    if not counts:
        return {"error_code": 0, "result": {"is_prize": "2", "prize_msg": "很遗憾，您未中奖", "lottery_prize": []}}
    won = [{"prize_name": p["name"], "prize_num": str(counts[p["name"]])} for p in spec["prizes"] if p["name"] in counts]
    message = "恭喜您中得" + "、".join("%s%s注" % (w["prize_name"], w["prize_num"]) for w in won)
    return {"error_code": 0, "result": {"is_prize": "1", "prize_msg": message, "lottery_prize": won}}


# ---------------------------------------------------------------------------------------------

ROUTES = {
    "/weather/getMoJiWeather": weather_batch,
    "/maya_https/weather/getMoJiCityId": city_id_lookup,
    "/weather/getMoJiCityId": city_id_lookup,
    "/weather/MoJiHotCitys": hot_cities,
    "/weather/barrage/send": barrage_send,
    "/weather/barrage/list": barrage_list,
    "/app/doWhat": do_what,
    "/app/AppUpdate": app_update,
    "/app/feedback": feedback,
    "/refStc/oaid/calendar.cert.pem": certificate,
    "/calendar/holiday/list": holiday_list,
    "/calendar/holiday/desc": holiday_desc,
    "/calendar/news/channels": news_channels,
    "/calendar/news": news_list,
    "/calendar/xingzuo": xingzuo_detail,
    "/life/constellation": constellation,
    "/life/constellation/pair": constellation_pair,
    "/life/huangli/day": huangli_day,
    "/life/huangli/hours": huangli_hours,
    "/life/gold/bank": gold_bank,
    "/life/gold/sge": gold_sge,
    "/life/gold/futures": gold_futures,
    "/life/lottery/query": lottery_query,
    "/life/lottery/bonus": lottery_bonus,
}

SUFFIX_ROUTES = ((".png", png), (".jpg", png), (".jpeg", png), (".gif", png), (".webp", png),
                 (".apk", apk), (".html", html), (".htm", html))


class Request(object):
    def __init__(self, path, params, body, base):
        self.path, self.params, self.body, self.base = path, params, body, base


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_request(b"")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.handle_request(self.rfile.read(length) if length else b"")

    def handle_request(self, raw):
        # 请求行按 latin-1 读入: 未转义的 UTF-8 文字在此复原
        url = urlsplit(self.path.encode("latin-1").decode("utf-8", "replace"))
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        body = raw.decode("utf-8", "replace")
        stripped = body.strip()
        if stripped and not stripped.startswith(("[", "{")):
            params.update(parse_qsl(stripped, keep_blank_values=True))
        path = url.path.rstrip("/") or "/"
        request = Request(path, params, stripped, "http://" + (self.headers.get("Host") or "127.0.0.1"))
        handler = ROUTES.get(path)
        if handler is None:
            handler = next((h for suffix, h in SUFFIX_ROUTES if path.lower().endswith(suffix)), None)
        if handler is None:
            self.send(404, "application/json; charset=utf-8", b'{"msg":"NOT_FOUND"}')
            return
        answer = handler(request)
        if isinstance(answer, tuple):
            self.send(200, answer[0], answer[1])
        else:
            self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_SERVER_LOG"):
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


def main(argv):
    if len(argv) != 2:
        sys.stderr.write("usage: server.py PORT\n")
        return 2
    server = ThreadingHTTPServer(("127.0.0.1", int(argv[1])), Handler)
    server.daemon_threads = True
    print("serving on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
