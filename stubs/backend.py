#!/usr/bin/env python3
"""Stand-in for the app's backend (stores, weekly ads, flyers, shopping list, cart, pharmacy).

Each route computes its answer from the request and data.json; the shopping list and the cart
are kept in memory. Usage: python3 stubs/backend.py [port] (default 8765, on 127.0.0.1)."""
import json, os, sys, copy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote_plus

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
state = {}


def reset():
    state.update(lists=copy.deepcopy(DATA["lists"]), list={}, cart={})


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=None):
        payload = json.dumps(body if body is not None else {"error": status}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def route(self, method):
        url = urlsplit(self.path)
        parts = [unquote_plus(p) for p in url.path.strip("/").split("/")]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        if method == "POST" and parts == ["reset"]:
            reset()
            return self.reply(200, {})
        if method == "GET" and parts[0] == "stores" and len(parts) >= 2:
            store = DATA["stores"].get(parts[1])
            if store is None:
                return self.reply(404)
            ads = [ad for ad in DATA["weeklyAds"] if ad["circularId"] in store["circulars"]]
            if len(parts) == 2:
                return self.reply(200, {k: v for k, v in store.items() if k != "circulars"})
            if parts[2:] == ["weeklyads"]:
                return self.reply(200, ads)
            if parts[2:] == ["items"]:
                return self.reply(200, [item for item in DATA["items"] if item["circularId"] in store["circulars"]
                                        and str(item["circularId"]) == query.get("circular", str(item["circularId"]))
                                        and str(item["circularItemId"]) == query.get("id", str(item["circularItemId"]))])
        if method == "GET" and parts[0] == "flyers" and len(parts) == 2:
            if not self.headers.get("Authorization", "").startswith("Bearer "):
                return self.reply(401)
            flyer = DATA["flyers"].get(parts[1])
            if flyer is None:
                return self.reply(404)
            return self.reply(200, [spot for spot in flyer if query.get("page") in (None, spot["page"])])
        if method == "GET" and parts == ["lists"]:
            return self.reply(200, state["lists"])
        if parts[0] in ("list", "cart") and parts[1:2] == ["items"]:
            items = state[parts[0]]
            if method == "GET" and len(parts) == 2:
                return self.reply(200, list(items.values()))
            if method == "POST" and len(parts) == 2 and parts[0] == "list":
                if not any(str(item["circularItemId"]) == str(body.get("id")) for item in DATA["items"]):
                    return self.reply(404)
                qty = items.get(str(body["id"]), {}).get("qty", 0) + 1
                return self.put(items, str(body["id"]), dict(body, qty=qty), parts[0])
            if method == "PUT" and len(parts) == 3 and isinstance(body.get("qty"), int):
                return self.put(items, parts[2], dict(body, id=body.get("id", parts[2])), parts[0])
        if method == "GET" and parts[:2] == ["pharmacy", "patients"] and len(parts) == 4 and parts[3] == "rx":
            patient = DATA["patients"].get(parts[2])
            if patient is None:
                return self.reply(404)
            delivery = query.get("delivery") == "true"
            rx = [p for p in patient["prescriptions"] if p["delivery"] == delivery]
            return self.reply(200, dict(patient, prescriptions=rx, pharmacy=DATA["pharmacies"][patient["pharmacy"]]))
        self.reply(404)

    def put(self, items, key, item, collection):
        if item["qty"] <= 0:
            items.pop(key, None)
        else:
            items[key] = item
        if collection == "list" and not state["lists"]:
            state["lists"].append({"id": 1, "name": "My list"})
        self.reply(200, item)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")


if __name__ == "__main__":
    reset()
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
