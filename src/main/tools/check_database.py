#!/usr/bin/env python3
"""Runs every SELECT of the prayer-database handlers against the asset and checks the result.

The SQL is taken from the Java sources (string literals joined with +), each '?' gets a sample
value chosen from the column it is compared with, and each query must return rows holding every
column that the code after it reads with getColumnIndex. Exits 1 on any failure.

Run: python3 src/main/tools/check_database.py [database path]
"""

import os
import re
import sqlite3
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, "..", "java", "com", "elvitec", "athan")
SOURCES = ["db/DatabasePrayersHandler.java", "utils/DatabasePrayersHandler.java"]
DEFAULT_DB = os.path.join(HERE, "..", "assets", "databases", "database.Athan-Pro_v51.sqlite3.db")

# Sample value for a '?' by the text just before it.
SAMPLES = [
    (r"country\.name\)?\s*(=|LIKE)\s*$", "Morocco"),
    (r"city\.name\)?\s*(=|LIKE)\s*$", "Casablanca"),
    (r"month\s*=\s*$", "March"),
    (r"day\s*>=\s*$", "01"),
    (r"day\s*=\s*$", "05"),
    (r"continent_id\s*=\s*$", "3"),
    (r"year\s*=\s*$", "2026"),
    (r"country_id\s*=\s*$", "2"),
    (r"country\.id\s*=\s*$", "2"),
    (r"FROM calculation_methods\s+WHERE id\s*=\s*$", "7"),
    (r"FROM country\s+WHERE name LIKE\s*$", "Morocco"),
]


def queries(text):
    """(position, sql) for each literal chain that starts with SELECT."""
    found = []
    for m in re.finditer(r'"SELECT', text):
        pos, parts = m.start(), []
        while True:
            lit = re.compile(r'"((?:[^"\\]|\\.)*)"').match(text, pos)
            parts.append(lit.group(1))
            nxt = re.compile(r'\s*\+\s*(?=")').match(text, lit.end())
            if not nxt:
                break
            pos = nxt.end()
        found.append((m.start(), "".join(parts)))
    return found


def args_for(sql, any_country=False):
    args = []
    for i in [m.start() for m in re.finditer(r"\?", sql)]:
        before = sql[:i]
        value = next((v for p, v in SAMPLES if re.search(p, before, re.S)), None)
        if any_country and value == "Morocco":
            value = "Any"
        if value is None:
            raise ValueError("no sample for ? in: " + sql)
        args.append(value)
    return args


def main():
    path = sys.argv[1] if len(sys.argv) > 1 else DEFAULT_DB
    db = sqlite3.connect(path)
    failures = 0
    count = 0
    for name in SOURCES:
        text = open(os.path.join(SRC, name), encoding="utf-8").read()
        found = queries(text)
        for n, (pos, sql) in enumerate(found):
            end = found[n + 1][0] if n + 1 < len(found) else len(text)
            wanted = set(re.findall(r'getColumnIndex\("([^"]+)"\)', text[pos:end]))
            # getCountryAny passes "Any", written just before or after its SQL.
            reads = text.find("getColumnIndex", pos)
            any_country = '"Any"' in text[max(0, pos - 300):reads]
            count += 1
            try:
                cur = db.execute(sql, args_for(sql, any_country))
                rows = cur.fetchall()
                columns = {d[0] for d in cur.description}
                missing = wanted - columns
                if not rows or missing:
                    failures += 1
                    print("FAIL %s: %d rows, missing %s\n  %s" % (name, len(rows), sorted(missing), sql))
                else:
                    print("ok   %s: %d rows  %s%s" % (name, len(rows), sql[:90], " (Any)" if any_country else ""))
            except Exception as e:
                failures += 1
                print("FAIL %s: %s\n  %s" % (name, e, sql))
    print("%d passed, %d failed" % (count - failures, failures))
    sys.exit(1 if failures else 0)


if __name__ == "__main__":
    main()
