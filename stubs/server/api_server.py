#!/usr/bin/env python3
"""Working replacement for the app's API server, which can't be had here.

Standard library only, all state in memory. It serves the contract read off the client code
(../shared/JOBS.md): registration, token sessions, profiles, articles, categories, tasks, coin
records, gift cards and withdrawals.

    python3 stubs/server/api_server.py --port N [--backup HOST:PORT]

prints "listening on 127.0.0.1:PORT" as its first line (--port 0 picks a free port) and serves
until stopped. rest/ip_b/ hands out --backup, or the server's own address.
"""
import argparse
import json
import secrets
import string
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 10
SETTINGS = {"d_rank": False, "coin_daily_sign_income": 10, "coin_fill_invite_code_income": 50,
            "coin_read_guidance_income": 20, "coin_article_views_income": 1, "coin_rate_income": 30,
            "friends_profit_percent": 10}
CATEGORIES = [{"id": 0, "name": "All"}, {"id": 1, "name": "News"}, {"id": 2, "name": "Life"},
              {"id": 3, "name": "Fun"}]
TOPICS = ["Ten habits of people who save money", "How to cook rice in ten minutes",
          "The best free apps this week", "Why cats sleep all day", "A short walk a day",
          "Five tricks for a faster phone", "What to read this winter", "The quietest cities"]
ARTICLES = [{"id": i, "title": "%s (%d)" % (TOPICS[i % len(TOPICS)], i), "category": 1 + i % 3,
             "createTime": "2026-11-%02dT08:00:00Z" % (1 + i), "browseCommission": 1 + i % 2,
             "shareCommission": 5 + i % 4, "type": "text"} for i in range(1, 26)]
BRANDS = [{"id": 1, "displayName": "Amazon $1", "coinsCost": 50},
          {"id": 2, "displayName": "Google Play $5", "coinsCost": 250},
          {"id": 3, "displayName": "iTunes $10", "coinsCost": 500}]
# type: (profile flag that allows it once, income setting, coin description)
ONCE = {"newbie": ("guidanceRead", "coin_read_guidance_income", "Read the newer guidance"),
        "rate": ("rated", "coin_rate_income", "Rated the app 5 stars")}


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


class Refused(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.detail = status, detail


class State:
    def __init__(self):
        self.lock = threading.Lock()
        self.users = {}

    def find(self, key, value):
        return next((u for u in self.users.values() if u["profile"][key] == value), None)

    def register(self, body):
        device = (body.get("profile") or {}).get("deviceId") or ""
        user = self.find("deviceId", device) if device else None
        if user:
            return user
        uid = len(self.users) + 1
        code = None
        while code is None or self.find("inviteCode", code):
            code = "".join(secrets.choice(string.ascii_uppercase + string.digits) for _ in range(8))
        profile = {"id": uid, "createTime": now(), "nickname": "user%d" % uid, "coinCount": 0.0,
                   "coinsFromFriends": 0.0, "friendsCount": 0, "inviteCode": code,
                   "sourceInviteCode": None, "deviceId": device, "signDate": None,
                   "guidanceRead": False, "rated": False, "settings": dict(SETTINGS)}
        user = {"id": uid, "email": body.get("email") or "", "username": "user%d" % uid,
                "auth_token": secrets.token_hex(20), "profile": profile, "inviter": None, "records": []}
        self.users[uid] = user
        return user

    def grant(self, user, coins, description, kind="task"):
        user["profile"]["coinCount"] += coins
        user["records"].append({"coinCount": coins, "description": description, "createTime": now(),
                                "type": kind})
        inviter = self.users.get(user["inviter"])
        if inviter and kind == "task":
            share = coins * inviter["profile"]["settings"]["friends_profit_percent"] / 100.0
            inviter["profile"]["coinsFromFriends"] += share
            self.grant(inviter, share, "From your friend %s" % user["profile"]["nickname"], "friend")

    def task(self, user, body):
        kind, p = body.get("type"), user["profile"]
        if kind in ONCE:
            flag, income, description = ONCE[kind]
            if p[flag]:
                raise Refused(400, "This task is already done")
            p[flag] = True
            coins = p["settings"][income]
        elif kind == "dailySign":
            if (p["signDate"] or "")[:10] == now()[:10]:
                raise Refused(400, "You have signed in today")
            p["signDate"] = now()
            coins, description = p["settings"]["coin_daily_sign_income"], "Daily sign-in"
        elif kind == "fillCode":
            if p["sourceInviteCode"]:
                raise Refused(400, "You have filled in an inviting code")
            inviter = self.find("inviteCode", body.get("inviteCode"))
            if inviter is None:
                raise Refused(400, "The inviting code is not found")
            if inviter is user:
                raise Refused(400, "You can't fill in your own inviting code")
            p["sourceInviteCode"], user["inviter"] = inviter["profile"]["inviteCode"], inviter["id"]
            inviter["profile"]["friendsCount"] += 1
            coins, description = p["settings"]["coin_fill_invite_code_income"], "Filled in an inviting code"
        elif kind == "share":
            article = next((a for a in ARTICLES if a["id"] == body.get("articleId")), None)
            if article is None:
                raise Refused(400, "The article is not found")
            coins = article["shareCommission"]
            description = "Shared \"%s\" by %s" % (article["title"], body.get("channel"))
        else:
            raise Refused(400, "Unknown task")
        self.grant(user, coins, description)
        return {"profile": p, "coinCount": coins, "coinDescription": description}

    def withdraw(self, user, body):
        brand = next((b for b in BRANDS if str(b["id"]) == str(body.get("giftId"))), None)
        if brand is None:
            raise Refused(400, "The gift card is not found")
        if user["profile"]["coinCount"] < brand["coinsCost"]:
            raise Refused(400, "You don't have enough coins")
        self.grant(user, -brand["coinsCost"], "Sent %s to %s" % (brand["displayName"], body.get("email")),
                   "withdraw")
        return {"profile": user["profile"]}


def page(items, cursor):
    start = int(cursor or 0)
    end = start + PAGE
    return {"list": items[start:end], "next": str(end) if end < len(items) else ""}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(json.loads(self.rfile.read(length) or b"{}"))

    def answer(self, body):
        url = urlsplit(self.path)
        path, query = url.path.strip("/"), {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            with self.server.state.lock:
                status, result = 200, self.route(path, query, body)
        except Refused as refused:
            status, result = refused.status, {"detail": refused.detail, "status_code": refused.status}
        if isinstance(result, str):
            data, kind = result.encode(), "text/html; charset=utf-8"
        else:
            data, kind = json.dumps(result).encode(), "application/json"
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, path, query, body):
        state, host = self.server.state, "http://" + self.headers.get("Host", self.server.address)
        parts = path.split("/")
        if path == "auth/register" and body is not None:
            user = state.register(body)
            return {k: user[k] for k in ("id", "email", "username", "auth_token", "profile")}
        if parts[0] == "articles" and len(parts) == 2:
            article = next((a for a in ARTICLES if "%d.html" % a["id"] == parts[1]), None)
            if article is None:
                raise Refused(404, "The article is not found")
            return "<html><body><h1>%s</h1></body></html>" % article["title"]
        token = (self.headers.get("Authorization") or "").replace("Token ", "", 1)
        user = next((u for u in state.users.values() if u["auth_token"] == token), None)
        if user is None:
            raise Refused(401, "Invalid token.")
        if body is None and parts[:2] == ["rest", "profile"] and len(parts) == 3:
            other = state.users.get(int(parts[2]) if parts[2].isdigit() else 0)
            if other is None:
                raise Refused(404, "The user is not found")
            return other["profile"]
        if body is None and path == "rest/ip_b":
            return {"ip": self.server.backup}
        if body is None and path == "rest/categories":
            return {"categories": CATEGORIES}
        if body is None and path == "rest/articles":
            category = int(query.get("category") or 0)
            articles = [dict(a, articleUrl="%s/articles/%d.html" % (host, a["id"]),
                             articleShareUrl="%s/share/?id=%d" % (host, a["id"]),
                             thumburl="%s/thumbs/%d.png" % (host, a["id"]))
                        for a in ARTICLES if category in (0, a["category"])]
            return page(articles, query.get("next"))
        if body is None and path == "rest/brands":
            return [dict(b, thumburl="%s/thumbs/brand%d.png" % (host, b["id"])) for b in BRANDS]
        if body is None and path == "rest/coin_records":
            records = [r for r in reversed(user["records"]) if query.get("type") != "withdraw"
                       or r["type"] == "withdraw"]
            return page(records, query.get("next"))
        if body is not None and path == "rest/tasks":
            return state.task(user, body)
        if body is not None and path == "rest/withdraw":
            return state.withdraw(user, body)
        raise Refused(404, "The resource is not found")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--backup", help="HOST:PORT that rest/ip_b/ hands out")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.state = State()
    server.address = "127.0.0.1:%d" % server.server_port
    server.backup = args.backup or server.address
    print("listening on " + server.address, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
