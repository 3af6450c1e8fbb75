#!/usr/bin/env python3
"""Stand-in for the app's backend: each route computes its answer from the request and data.json;
the shopping list and cart stay in memory. Usage: python3 stubs/backend.py [port] (default 8765)"""
import copy, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
state = {}


def reset():
    state.update(lists=copy.deepcopy(DATA["lists"]), list={}, cart={})
    return {}


class Handler(BaseHTTPRequestHandler):
    def route(self, method, parts, query, body):
        if (method, parts) == ("POST", ["reset"]):
            return reset()
        if method == "GET" and parts[0] == "stores" and parts[1] in DATA["stores"]:
            store = DATA["stores"][parts[1]]
            ads = [ad for ad in DATA["weeklyAds"] if ad["circularId"] in store["circulars"]]
            items = [i for i in DATA["items"] if i["circularId"] in store["circulars"] and all(
                query[key] == str(i[field]) for key, field in (("circular", "circularId"), ("id", "circularItemId")) if key in query)]
            return {"": store, "weeklyads": ads, "items": items}.get("/".join(parts[2:]))
        if method == "GET" and parts[0] == "flyers" and self.headers.get("Authorization", "").startswith("Bearer "):
            flyer = DATA["flyers"].get(parts[1])
            return flyer and [spot for spot in flyer if query.get("page") in (None, spot["page"])]
        if (method, parts) == ("GET", ["lists"]):
            return state["lists"]
        if parts[0] in ("list", "cart") and parts[1:2] == ["items"]:
            items = state[parts[0]]
            if method == "GET":
                return list(items.values())
            key = parts[2] if len(parts) == 3 else str(body.get("id"))
            if method == "POST" and parts[0] == "list":
                if not any(str(i["circularItemId"]) == key for i in DATA["items"]):
                    return None
                body["qty"] = items.get(key, {}).get("qty", 0) + 1
            if method in ("POST", "PUT") and isinstance(body.get("qty"), int):
                if parts[0] == "list" and not state["lists"]:
                    state["lists"].append({"id": 1, "name": "My list"})
                items.pop(key, None) if body["qty"] <= 0 else items.__setitem__(key, dict(body, id=body.get("id", key)))
                return body
        if method == "GET" and parts[:2] == ["pharmacy", "patients"] and parts[3:] == ["rx"]:
            patient = DATA["patients"].get(parts[2])
            delivery = query.get("delivery") == "true"
            return patient and dict(patient, pharmacy=DATA["pharmacies"][patient["pharmacy"]],
                                    prescriptions=[p for p in patient["prescriptions"] if p["delivery"] == delivery])

    def answer(self):
        url = urlsplit(self.path)
        parts = [unquote_plus(p) for p in url.path.strip("/").split("/")]
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        try:
            result = self.route(self.command, parts, {k: v[0] for k, v in parse_qs(url.query).items()}, body)
        except (IndexError, KeyError, ValueError):
            result = None
        payload = json.dumps(result).encode()
        self.send_response(404 if result is None else 200)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    do_GET = do_POST = do_PUT = answer


if __name__ == "__main__":
    reset()
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
