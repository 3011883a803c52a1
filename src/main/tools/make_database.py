#!/usr/bin/env python3
"""Builds the prayer database asset src/main/assets/databases/database.Athan-Pro_v51.sqlite3.db.

The app copies the asset to its databases folder (db/DatabasePrayersHelper) and reads it through
db/DatabasePrayersHandler. It is a plain SQLite file (the SQLCipher layer takes a passphrase and
does not use it). Tables and column names follow the queries of the handlers exactly, including
the leading space of the calculation_methods column " manualAdjustmentFajr".

Text formats, as the code parses them:
  angles "18.5°", Isha as minutes "90 min"            (struct/str_city, str_country, ...)
  daylight-saving dates dd/MM/yyyy                     (SimpleDateFormat("dd/MM/yyyy"))
  prayer_times.month English full name, day "05"       (SimpleDateFormat("MMMM"/"dd", ENGLISH))
  prayer times "HH:mm"

Prayer times (one city: Casablanca) are worked out here from the city's coordinates with the
usual astronomical formulas (sun declination and equation of time), the Moroccan method's angles,
Asr by shadow factor 1 (asr) and 2 (asr_2), Maghrib at sunset. They are kept in the country's
standard time (UTC+0); the daylight_saving rows of continent 3 move them to UTC+1 outside the
Ramadan suspension, as the handler applies them on every read.

Run: python3 src/main/tools/make_database.py [output path]
"""

import math
import os
import sqlite3
import sys
from datetime import date, timedelta

HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_OUT = os.path.join(HERE, "..", "assets", "databases", "database.Athan-Pro_v51.sqlite3.db")

# DatabasePrayersHelper opens the file with version 4; the asset carries it so that the helper
# finds nothing to create or upgrade.
USER_VERSION = 4

SCHEMA = """
CREATE TABLE calculation_methods (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    android_name TEXT,
    fajr_angle TEXT,
    isha_angle TEXT,
    " manualAdjustmentFajr" INTEGER NOT NULL DEFAULT 0,
    manualAdjustmentSunrise INTEGER NOT NULL DEFAULT 0,
    manualAdjustmentDhuhr INTEGER NOT NULL DEFAULT 0,
    manualAdjustmentAsr INTEGER NOT NULL DEFAULT 0,
    manualAdjustmentMaghrib INTEGER NOT NULL DEFAULT 0,
    manualAdjustmentIsha INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE continent (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);
CREATE TABLE country (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    ISOcountryCode TEXT,
    calculation_method_id INTEGER REFERENCES calculation_methods(id),
    continent_id INTEGER,
    daylightSaving INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE city (
    id INTEGER PRIMARY KEY,
    country_id INTEGER NOT NULL REFERENCES country(id),
    name TEXT NOT NULL,
    name_arabic TEXT,
    state TEXT,
    code TEXT,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL,
    calculation_methods_id INTEGER REFERENCES calculation_methods(id)
);
CREATE TABLE daylight_saving (
    id INTEGER PRIMARY KEY,
    continent_id INTEGER NOT NULL REFERENCES continent(id),
    year INTEGER NOT NULL,
    daylight_start TEXT,
    daylight_start_ref TEXT,
    daylight_end TEXT,
    daylight_end_ref TEXT
);
CREATE TABLE prayer_times (
    id INTEGER PRIMARY KEY,
    city_id INTEGER NOT NULL REFERENCES city(id),
    month TEXT NOT NULL,
    day TEXT NOT NULL,
    fajr TEXT,
    fajr_jamat TEXT,
    shuruk TEXT,
    dhuhr TEXT,
    dhuhr_jamat TEXT,
    asr TEXT,
    asr_2 TEXT,
    asr_jamat TEXT,
    maghrib TEXT,
    magrib_jamat TEXT,
    isha TEXT,
    isha_jamat TEXT
);
CREATE INDEX prayer_times_city_date ON prayer_times (city_id, month, day);
CREATE INDEX city_country ON city (country_id);
"""

# id, name, android_name, fajr angle, isha angle or minutes, adjustments in minutes
# (Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha).
METHODS = [
    (1, "Muslim World League", "MWL", "18°", "17°", (0, 0, 0, 0, 0, 0)),
    (2, "Islamic Society of North America (ISNA)", "ISNA", "15°", "15°", (0, 0, 0, 0, 0, 0)),
    (3, "Egyptian General Authority of Survey", "Egypt", "19.5°", "17.5°", (0, 0, 0, 0, 0, 0)),
    (4, "Umm al-Qura University, Makkah", "Makkah", "18.5°", "90 min", (0, 0, 0, 0, 0, 0)),
    (5, "University of Islamic Sciences, Karachi", "Karachi", "18°", "18°", (0, 0, 0, 0, 0, 0)),
    (6, "Union des Organisations Islamiques de France", "France", "12°", "12°", (0, 0, 0, 0, 0, 0)),
    (7, "Ministry of Habous and Islamic Affairs, Morocco", "Morocco", "19°", "17°", (0, 0, 5, 0, 5, 0)),
    (8, "Diyanet İşleri Başkanlığı, Turkey", "Turkey", "18°", "17°", (0, -7, 5, 4, 7, 0)),
    (9, "JAKIM, Malaysia", "JAKIM", "20°", "18°", (0, 0, 0, 0, 0, 0)),
    (10, "Kementerian Agama, Indonesia", "Kemenag", "20°", "18°", (0, 0, 0, 0, 0, 0)),
    (11, "Majlis Ugama Islam Singapura", "Singapore", "20°", "18°", (0, 0, 0, 0, 0, 0)),
    (12, "Gulf Region", "Gulf", "19.5°", "90 min", (0, 0, 0, 0, 0, 0)),
    (13, "Kuwait", "Kuwait", "18°", "17.5°", (0, 0, 0, 0, 0, 0)),
    (14, "Qatar", "Qatar", "18°", "90 min", (0, 0, 0, 0, 0, 0)),
    (15, "Ministry of Religious Affairs, Algeria", "Algeria", "18°", "17°", (0, 0, 0, 0, 0, 0)),
    (16, "Ministry of Religious Affairs, Tunisia", "Tunisia", "18°", "18°", (0, 0, 0, 0, 0, 0)),
]

# Continent 3 is the one the handlers test together with "morocco".
CONTINENTS = [
    (1, "Asia"),
    (2, "Europe"),
    (3, "Africa"),
    (4, "North America"),
    (5, "South America"),
    (6, "Oceania"),
]

# id, name, ISO code, calculation method, continent, daylightSaving (hours the continent's
# daylight_saving windows add to this country's stored times; 0: never moved).
# "Any" is the last resort of every method lookup (getCountryAny). Country 36 is the id the
# nearest-city searches skip (PrayerCalculator, Utils, FragmentMainCalendar): Indonesia, whose
# cities carry the codes of the Indonesian service. Africa's rows follow Morocco's rule, the only
# African country here with stored times, so Egypt's own summer time is left to the calculated path.
COUNTRIES = [
    (1, "Any", "", 1, 0, 0),
    (2, "Morocco", "MA", 7, 3, 1),
    (3, "Algeria", "DZ", 15, 3, 0),
    (4, "Tunisia", "TN", 16, 3, 0),
    (5, "Egypt", "EG", 3, 3, 0),
    (6, "Saudi Arabia", "SA", 4, 1, 0),
    (7, "United Arab Emirates", "AE", 12, 1, 0),
    (8, "Qatar", "QA", 14, 1, 0),
    (9, "Kuwait", "KW", 13, 1, 0),
    (10, "Lebanon", "LB", 1, 1, 1),
    (11, "Turkey", "TR", 8, 1, 0),
    (12, "Pakistan", "PK", 5, 1, 0),
    (13, "Malaysia", "MY", 9, 1, 0),
    (14, "Singapore", "SG", 11, 1, 0),
    (15, "France", "FR", 6, 2, 1),
    (16, "United Kingdom", "GB", 1, 2, 1),
    (17, "Germany", "DE", 1, 2, 1),
    (18, "Belgium", "BE", 1, 2, 1),
    (19, "United States", "US", 2, 4, 1),
    (20, "Canada", "CA", 2, 4, 1),
    (21, "Australia", "AU", 1, 6, 1),
    (36, "Indonesia", "ID", 10, 1, 0),
]

# country id, name, Arabic name, state, code, latitude, longitude. The city's method is its
# country's. Codes: Turkey "<country>_<province>_<district>" (Api.getTurkishTimes sends the
# district id), Malaysia "<negeri>_<zone>" (Api.getMalaysiaTimes), Indonesia the location id
# (Api.getIndonesian); other cities have none.
CITIES = [
    (2, "Rabat", "الرباط", "Rabat-Salé-Kénitra", None, 34.0209, -6.8416),
    (2, "Casablanca", "الدار البيضاء", "Casablanca-Settat", None, 33.5731, -7.5898),
    (2, "Marrakesh", "مراكش", "Marrakech-Safi", None, 31.6295, -7.9811),
    (2, "Fes", "فاس", "Fès-Meknès", None, 34.0181, -5.0078),
    (2, "Tangier", "طنجة", "Tanger-Tétouan-Al Hoceïma", None, 35.7595, -5.8340),
    (2, "Agadir", "أكادير", "Souss-Massa", None, 30.4278, -9.5981),
    (2, "Oujda", "وجدة", "Oriental", None, 34.6814, -1.9086),
    (3, "Algiers", "الجزائر", "Algiers", None, 36.7538, 3.0588),
    (3, "Oran", "وهران", "Oran", None, 35.6971, -0.6308),
    (4, "Tunis", "تونس", "Tunis", None, 36.8065, 10.1815),
    (4, "Sfax", "صفاقس", "Sfax", None, 34.7406, 10.7603),
    (5, "Cairo", "القاهرة", "Cairo", None, 30.0444, 31.2357),
    (5, "Alexandria", "الإسكندرية", "Alexandria", None, 31.2001, 29.9187),
    (6, "Riyadh", "الرياض", "Riyadh", None, 24.7136, 46.6753),
    (6, "Makkah", "مكة المكرمة", "Makkah", None, 21.3891, 39.8579),
    (6, "Medina", "المدينة المنورة", "Al Madinah", None, 24.5247, 39.5692),
    (6, "Jeddah", "جدة", "Makkah", None, 21.4858, 39.1925),
    (7, "Abu Dhabi", "أبوظبي", "Abu Dhabi", None, 24.4539, 54.3773),
    (7, "Dubai", "دبي", "Dubai", None, 25.2048, 55.2708),
    (8, "Doha", "الدوحة", "Doha", None, 25.2854, 51.5310),
    (9, "Kuwait City", "مدينة الكويت", "Al Asimah", None, 29.3759, 47.9774),
    (10, "Beirut", "بيروت", "Beirut", None, 33.8938, 35.5018),
    (10, "Tripoli", "طرابلس", "North", None, 34.4367, 35.8497),
    (11, "Ankara", "أنقرة", "Ankara", "2_506_9206", 39.9334, 32.8597),
    (11, "Istanbul", "إسطنبول", "Istanbul", "2_539_9541", 41.0082, 28.9784),
    (11, "Izmir", "إزمير", "Izmir", "2_560_9560", 38.4237, 27.1428),
    (11, "Bursa", "بورصة", "Bursa", "2_520_9335", 40.1885, 29.0610),
    (11, "Konya", "قونية", "Konya", "2_552_9676", 37.8746, 32.4932),
    (12, "Islamabad", "إسلام آباد", "Islamabad Capital Territory", None, 33.6844, 73.0479),
    (12, "Karachi", "كراتشي", "Sindh", None, 24.8607, 67.0011),
    (12, "Lahore", "لاهور", "Punjab", None, 31.5204, 74.3587),
    (13, "Kuala Lumpur", "كوالالمبور", "Wilayah Persekutuan", "Wilayah Persekutuan_WLY01", 3.1390, 101.6869),
    (13, "Shah Alam", "شاه علم", "Selangor", "Selangor_SGR01", 3.0733, 101.5185),
    (13, "George Town", "جورج تاون", "Pulau Pinang", "Pulau Pinang_PNG01", 5.4141, 100.3288),
    (13, "Johor Bahru", "جوهور بارو", "Johor", "Johor_JHR02", 1.4927, 103.7414),
    (13, "Kota Kinabalu", "كوتا كينابالو", "Sabah", "Sabah_SBH07", 5.9804, 116.0735),
    (13, "Kuching", "كوتشينغ", "Sarawak", "Sarawak_SWK08", 1.5535, 110.3593),
    (14, "Singapore", "سنغافورة", "Singapore", None, 1.3521, 103.8198),
    (15, "Paris", "باريس", "Île-de-France", None, 48.8566, 2.3522),
    (15, "Marseille", "مرسيليا", "Provence-Alpes-Côte d'Azur", None, 43.2965, 5.3698),
    (15, "Lyon", "ليون", "Auvergne-Rhône-Alpes", None, 45.7640, 4.8357),
    (15, "Lille", "ليل", "Hauts-de-France", None, 50.6292, 3.0573),
    (15, "Toulouse", "تولوز", "Occitanie", None, 43.6047, 1.4442),
    (16, "London", "لندن", "England", None, 51.5074, -0.1278),
    (16, "Birmingham", "برمنغهام", "England", None, 52.4862, -1.8904),
    (16, "Manchester", "مانشستر", "England", None, 53.4808, -2.2426),
    (16, "Bradford", "برادفورد", "England", None, 53.7960, -1.7594),
    (16, "Glasgow", "غلاسكو", "Scotland", None, 55.8642, -4.2518),
    (17, "Berlin", "برلين", "Berlin", None, 52.5200, 13.4050),
    (17, "Hamburg", "هامبورغ", "Hamburg", None, 53.5511, 9.9937),
    (17, "Cologne", "كولونيا", "North Rhine-Westphalia", None, 50.9375, 6.9603),
    (18, "Brussels", "بروكسل", "Brussels-Capital", None, 50.8503, 4.3517),
    (18, "Antwerp", "أنتويرب", "Flanders", None, 51.2194, 4.4025),
    (19, "Washington", "واشنطن", "District of Columbia", None, 38.9072, -77.0369),
    (19, "New York", "نيويورك", "New York", None, 40.7128, -74.0060),
    (19, "Chicago", "شيكاغو", "Illinois", None, 41.8781, -87.6298),
    (19, "Dearborn", "ديربورن", "Michigan", None, 42.3223, -83.1763),
    (19, "Houston", "هيوستن", "Texas", None, 29.7604, -95.3698),
    (19, "Los Angeles", "لوس أنجلوس", "California", None, 34.0522, -118.2437),
    (19, "Tucson", "توسان", "Arizona", None, 32.2226, -110.9747),
    (20, "Ottawa", "أوتاوا", "Ontario", None, 45.4215, -75.6972),
    (20, "Toronto", "تورونتو", "Ontario", None, 43.6532, -79.3832),
    (20, "Montreal", "مونتريال", "Quebec", None, 45.5017, -73.5673),
    (21, "Sydney", "سيدني", "New South Wales", None, -33.8688, 151.2093),
    (21, "Melbourne", "ملبورن", "Victoria", None, -37.8136, 144.9631),
    (36, "Jakarta", "جاكرتا", "DKI Jakarta", "308", -6.2088, 106.8456),
    (36, "Surabaya", "سورابايا", "Jawa Timur", "254", -7.2575, 112.7521),
    (36, "Bandung", "باندونغ", "Jawa Barat", "218", -6.9175, 107.6191),
    (36, "Medan", "ميدان", "Sumatera Utara", "35", 3.5952, 98.6722),
]

# The city whose prayer_times rows are stored, and its standard offset from UTC in hours.
TIMETABLE_COUNTRY = "Morocco"
TIMETABLE_CITY = "Casablanca"
TIMETABLE_UTC_OFFSET = 0

YEARS = (2026, 2027)

# Morocco keeps UTC+1 all year except around Ramadan, when it goes back to UTC+0. The dates are
# set each year by decree: first day on UTC+0, first day back on UTC+1.
MOROCCO_RAMADAN_SUSPENSION = {
    2026: (date(2026, 2, 15), date(2026, 3, 22)),
    2027: (date(2027, 2, 7), date(2027, 3, 14)),
}


def nth_sunday(year, month, n):
    d = date(year, month, 1)
    d += timedelta(days=(6 - d.weekday()) % 7)
    return d + timedelta(weeks=n - 1)


def last_sunday(year, month):
    d = date(year + (month == 12), month % 12 + 1, 1) - timedelta(days=1)
    return d - timedelta(days=(d.weekday() + 1) % 7)


def fmt(d):
    return d.strftime("%d/%m/%Y")


def daylight_rows():
    """Rows (continent, year, start, start_ref, end, end_ref).

    The handler adds the country's daylightSaving on the days in [start, start_ref) and takes it
    off on the days in [end, end_ref) (for Morocco: back to no shift), dates compared at midnight.
    A change of clock counts from the day it happens. Stored times are standard time, so every
    row's subtract window is empty (end = end_ref = the day summer time ends), except Morocco's,
    which is the Ramadan suspension.
    """
    rows = []
    for y in YEARS:
        first, next_first = date(y, 1, 1), date(y + 1, 1, 1)
        # Asia: Lebanon's rule (last Sunday of March to last Sunday of October).
        s, e = last_sunday(y, 3), last_sunday(y, 10)
        rows.append((1, y, fmt(s), fmt(e), fmt(e), fmt(e)))
        # Europe: last Sunday of March to last Sunday of October.
        rows.append((2, y, fmt(s), fmt(e), fmt(e), fmt(e)))
        # Africa: Morocco, UTC+1 the whole year but for the Ramadan suspension.
        rs, re_ = MOROCCO_RAMADAN_SUSPENSION[y]
        rows.append((3, y, fmt(first), fmt(next_first), fmt(rs), fmt(re_)))
        # North America: second Sunday of March to first Sunday of November.
        s, e = nth_sunday(y, 3, 2), nth_sunday(y, 11, 1)
        rows.append((4, y, fmt(s), fmt(e), fmt(e), fmt(e)))
        # Oceania (south-east Australia): summer time until the first Sunday of April and again
        # from the first Sunday of October, hence two rows.
        e, s = nth_sunday(y, 4, 1), nth_sunday(y, 10, 1)
        rows.append((6, y, fmt(first), fmt(e), fmt(e), fmt(e)))
        rows.append((6, y, fmt(s), fmt(next_first), fmt(next_first), fmt(next_first)))
    return rows


# --- astronomy (sun position after the U.S. Naval Observatory's approximate formulas) ---

def dsin(x):
    return math.sin(math.radians(x))


def dcos(x):
    return math.cos(math.radians(x))


def dtan(x):
    return math.tan(math.radians(x))


def darcsin(x):
    return math.degrees(math.asin(x))


def darccos(x):
    return math.degrees(math.acos(x))


def darctan2(y, x):
    return math.degrees(math.atan2(y, x))


def darccot(x):
    return math.degrees(math.atan(1.0 / x))


def fix(a, b):
    a = a - b * math.floor(a / b)
    return a + b if a < 0 else a


def julian_date(year, month, day):
    if month <= 2:
        year -= 1
        month += 12
    a = math.floor(year / 100)
    b = 2 - a + math.floor(a / 4)
    return math.floor(365.25 * (year + 4716)) + math.floor(30.6001 * (month + 1)) + day + b - 1524.5


def sun_position(jd):
    """Declination (degrees) and equation of time (hours) for a Julian date."""
    d = jd - 2451545.0
    g = fix(357.529 + 0.98560028 * d, 360)
    q = fix(280.459 + 0.98564736 * d, 360)
    lon = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360)
    e = 23.439 - 0.00000036 * d
    ra = darctan2(dcos(e) * dsin(lon), dcos(lon)) / 15.0
    eqt = q / 15.0 - fix(ra, 24)
    decl = darcsin(dsin(e) * dsin(lon))
    return decl, eqt


class SunDay:
    """Times of one day in hours of local time (UTC + offset)."""

    def __init__(self, d, lat, lng, utc_offset):
        self.lat = lat
        self.lng = lng
        self.offset = utc_offset
        self.jd = julian_date(d.year, d.month, d.day) - lng / (15.0 * 24.0)

    def mid_day(self, t):
        return fix(12 - sun_position(self.jd + t)[1], 24)

    def sun_angle_time(self, angle, t, before_noon=False):
        decl = sun_position(self.jd + t)[0]
        noon = self.mid_day(t)
        h = darccos((-dsin(angle) - dsin(decl) * dsin(self.lat)) / (dcos(decl) * dcos(self.lat))) / 15.0
        return noon - h if before_noon else noon + h

    def asr_time(self, factor, t):
        decl = sun_position(self.jd + t)[0]
        angle = -darccot(factor + dtan(abs(self.lat - decl)))
        return self.sun_angle_time(angle, t)

    def local(self, h):
        return h + self.offset - self.lng / 15.0

    def times(self, fajr_angle, isha_angle):
        # Day portions as first guesses, then one more pass with the times found.
        t = {"fajr": 5, "sunrise": 6, "dhuhr": 12, "asr": 13, "asr_2": 13, "sunset": 18, "isha": 18}
        for _ in range(2):
            p = {k: v / 24.0 for k, v in t.items()}
            t = {
                "fajr": self.sun_angle_time(fajr_angle, p["fajr"], True),
                "sunrise": self.sun_angle_time(0.833, p["sunrise"], True),
                "dhuhr": self.mid_day(p["dhuhr"]),
                "asr": self.asr_time(1, p["asr"]),
                "asr_2": self.asr_time(2, p["asr_2"]),
                "sunset": self.sun_angle_time(0.833, p["sunset"]),
                "isha": self.sun_angle_time(isha_angle, p["isha"]),
            }
        return {k: self.local(v) for k, v in t.items()}


def hhmm(hours, add_minutes=0):
    m = int(math.floor(hours * 60 + 0.5)) + add_minutes
    m %= 24 * 60
    return "%02d:%02d" % (m // 60, m % 60)


def timetable_rows(city_id, lat, lng, method):
    """366 rows (29 February included) in the city's standard time."""
    _, _, _, fa, isha, adj = method
    fajr_angle = float(fa.replace("°", ""))
    isha_minutes = "min" in isha
    isha_value = float(isha.replace("°", "").replace("min", ""))
    rows = []
    d = date(2028, 1, 1)  # a leap year, so every month/day pair the app can ask for is there
    while d.year == 2028:
        # The sun's course differs by well under a minute from one year to the next; the
        # current year gives the dates it has, 2028 only 29 February.
        day = d if (d.month, d.day) == (2, 29) else d.replace(year=YEARS[0])
        t = SunDay(day, lat, lng, TIMETABLE_UTC_OFFSET).times(fajr_angle, 18 if isha_minutes else isha_value)
        maghrib = t["sunset"]
        isha_time = maghrib + isha_value / 60.0 if isha_minutes else t["isha"]
        rows.append((
            city_id, d.strftime("%B"), d.strftime("%d"),
            hhmm(t["fajr"], adj[0]),
            None,  # jamat: NULL, so the schedule derives Morocco's from the prayer time
            hhmm(t["sunrise"], adj[1]),
            hhmm(t["dhuhr"], adj[2]),
            None,
            hhmm(t["asr"], adj[3]),
            hhmm(t["asr_2"], adj[3]),
            None,
            hhmm(maghrib, adj[4]),
            None,
            hhmm(isha_time, adj[5]),
            None,
        ))
        d += timedelta(days=1)
    return rows


def build(path):
    if os.path.exists(path):
        os.remove(path)
    os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    db.executemany(
        'INSERT INTO calculation_methods (id, name, android_name, fajr_angle, isha_angle, " manualAdjustmentFajr",'
        " manualAdjustmentSunrise, manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib,"
        " manualAdjustmentIsha) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        [(i, n, a, f, s) + adj for i, n, a, f, s, adj in METHODS])
    db.executemany("INSERT INTO continent (id, name) VALUES (?, ?)", CONTINENTS)
    db.executemany(
        "INSERT INTO country (id, name, ISOcountryCode, calculation_method_id, continent_id, daylightSaving)"
        " VALUES (?, ?, ?, ?, ?, ?)", COUNTRIES)
    method_of = {c[0]: c[3] for c in COUNTRIES}
    db.executemany(
        "INSERT INTO city (country_id, name, name_arabic, state, code, latitude, longitude, calculation_methods_id)"
        " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
        [c + (method_of[c[0]],) for c in CITIES])
    db.executemany(
        "INSERT INTO daylight_saving (continent_id, year, daylight_start, daylight_start_ref, daylight_end,"
        " daylight_end_ref) VALUES (?, ?, ?, ?, ?, ?)", daylight_rows())

    city_id, lat, lng, method_id = db.execute(
        "SELECT city.id, latitude, longitude, calculation_methods_id FROM city INNER JOIN country"
        " ON city.country_id = country.id WHERE country.name = ? AND city.name = ?",
        (TIMETABLE_COUNTRY, TIMETABLE_CITY)).fetchone()
    method = next(m for m in METHODS if m[0] == method_id)
    db.executemany(
        "INSERT INTO prayer_times (city_id, month, day, fajr, fajr_jamat, shuruk, dhuhr, dhuhr_jamat, asr, asr_2,"
        " asr_jamat, maghrib, magrib_jamat, isha, isha_jamat) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        timetable_rows(city_id, lat, lng, method))

    db.execute("PRAGMA user_version = %d" % USER_VERSION)
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    out = sys.argv[1] if len(sys.argv) > 1 else DEFAULT_OUT
    build(out)
    print(os.path.normpath(out), os.path.getsize(out), "bytes")
