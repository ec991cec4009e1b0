#!/usr/bin/env python3
"""Stand-in for the app's backend: answers the app's two form POSTs from catalogue.json.

POST /promotion   -> {"success": {"data", "sections", "categories"[, "notification"]}}
POST /search_cat  -> {"success": {"cat_name", "apps"}} for search=<category name>, else {"error"}
GET /img/<file>   -> the placeholder pictures in img/
Image paths in the catalogue that start with "/" are answered as URLs on this server.
Usage: python3 stubs/server.py [port]   (the port of Common.SERVER, 8765, by default)
"""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def absolute(self, value):
        if isinstance(value, dict):
            return {k: self.absolute(v) for k, v in value.items()}
        if isinstance(value, list):
            return [self.absolute(v) for v in value]
        if isinstance(value, str) and value.startswith("/"):
            return "http://%s%s" % (self.headers["Host"], value)
        return value

    def answer(self, code, body, kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(HERE, "img", name)
        if self.path.startswith("/img/") and os.path.isfile(path):
            with open(path, "rb") as f:
                self.answer(200, f.read(), "image/png")
        else:
            self.answer(404, b"not found", "text/plain")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        with open(os.path.join(HERE, "catalogue.json")) as f:
            data = self.absolute(json.load(f))
        cats = data["categories"]
        groups = [{"cat_name": c["name"], "apps": c["apps"]} for c in cats]
        if self.path == "/promotion":
            sections = [{"type": "slider", "slides": data["slides"]}]
            sections += [{"type": "apps", "group": g} for g in groups]
            ok = {"data": data["promotions"], "sections": sections,
                  "categories": [c["name"] for c in cats]}
            if data.get("notification"):
                ok["notification"] = data["notification"]
            reply = {"success": ok}
        elif self.path == "/search_cat":
            found = [g for g in groups if g["cat_name"] == form.get("search")]
            reply = {"success": found[0]} if found else {"error": "No category named %s" % form.get("search")}
        else:
            return self.answer(404, b"not found", "text/plain")
        self.answer(200, json.dumps(reply).encode())


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
