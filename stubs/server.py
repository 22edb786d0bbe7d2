#!/usr/bin/env python3
"""Stand-in for the app's web server, which can't be had here (python3 standard library only).

Start: python3 stubs/server.py PORT (0 picks a free port); it prints "listening on N". Its state
lives in memory, seeded from seed.json beside it: users, occasions, categories with products,
vendors; no requests at start. It answers plain paths and proxy-form requests
("GET http://app.example/android/..."), so a JVM run with -Dhttp.proxyHost=127.0.0.1
-Dhttp.proxyPort=N reaches it through the app's own URLs.
"""
import json
import os
import sys
import threading
import time
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WIB = timezone(timedelta(hours=7))
STATUS = {0: "Cancelled", 1: "Proposed", 2: "Completed", 3: "Declined", 4: "Accepted",
          5: "In Progress - Vendor", 6: "In Progress - GS Staff"}
WAITING_FOR_ROLE = {"2": 1, "4": 4, "3": 5}

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")) as f:
    SEED = json.load(f)
users = {u["uid"]: dict(u) for u in SEED["users"]}
occasions = {o["id_occasion"]: o["occasion_name"] for o in SEED["occasions"]}
products = {p["id_goods_sub_category"]: p for c in SEED["categories"] for p in c["products"]}
vendors = {v["VendorID"]: v for v in SEED["vendors"]}
requests = []
lock = threading.Lock()


def shown(ts):
    return datetime.fromtimestamp(ts, WIB).strftime("%d %b %Y - %H:%M")


def find_request(id_request):
    return next((r for r in requests if str(r["id"]) == id_request), None)


def list_item(r):
    return {"id_request": str(r["id"]), "tanggal": shown(r["date"]), "judul": r["keperluan"],
            "requestor": users[r["uid"]]["name"], "status": STATUS[r["status"]]}


def load_request(uid):
    user = users.get(uid)
    if user is None:
        return []
    if user["role"] == "1":
        return [r for r in requests if r["uid"] == uid and r["status"] == 1]
    return [r for r in requests if r["status"] == WAITING_FOR_ROLE.get(user["role"])]


def load_history(uid):
    user = users.get(uid)
    if user is None:
        return []
    seen = [r for r in requests if user["role"] != "1" or r["uid"] == uid]
    return sorted(seen, key=lambda r: r["id"], reverse=True)


def view_detail(r):
    if r is None:
        return []
    manager = next((u["name"] for u in users.values() if u["role"] == "2"), "")
    rows = []
    for product_id, quantity in r["items"]:
        product = products[product_id]
        rows.append({"assmanager": manager, "tanggal": shown(r["date"]),
                     "tanggal_pencatatan": shown(r["logged"]),
                     "tanggal_persetujuan": shown(r["approved"]),
                     "requestor": users[r["uid"]]["name"], "occasion_name": occasions[r["occasion"]],
                     "keperluan": r["keperluan"], "location": r["location"], "note": r["note"],
                     "no_request": r["no"], "status": STATUS[r["status"]],
                     "nostatus": str(r["status"]), "num_request": str(len(r["items"])),
                     "jenis_permintaan": product["goods_sub_category_name"],
                     "quantity": quantity, "goods_unit": product["unit"]})
    return rows


def login(form):
    user = next((u for u in users.values() if u["username"] == form.get("username")), None)
    if user is None or user["password"] != form.get("password"):
        return {"error": True, "error_msg": "Username atau password salah."}
    return {"error": False, "uid": user["uid"], "name": user["name"], "role": user["role"]}


def set_status(form, with_vendor):
    r = find_request(form.get("id_request", ""))
    if r is None:
        return "Permintaan tidak ditemukan."
    try:
        status = int(form.get("status", ""))
    except ValueError:
        status = -1
    if status not in STATUS:
        return "Status tidak dikenal."
    if with_vendor:
        if form.get("id_vendor") not in vendors:
            return "Vendor tidak dikenal."
        r["vendor"] = form["id_vendor"]
    r["status"] = status
    if status == 4:
        r["approved"] = time.time()
    return "OK"


def add_request(form):
    n = int(form.get("num_products") or 0)
    ids = [form.get("first_product", "")] + form.get("products", "").split("~")[:n]
    counts = [form.get("first_count", "")] + form.get("counts", "").split("~")[:n]
    if len(ids) != n + 1 or len(counts) != n + 1:
        return "Jumlah produk tidak sesuai."
    if any(i not in products for i in ids):
        return "Produk tidak dikenal."
    if not all(c.isdigit() and int(c) > 0 for c in counts):
        return "Jumlah harus angka lebih dari nol."
    if form.get("id_user") not in users or form.get("occasion") not in occasions:
        return "Pemohon atau jenis kegiatan tidak dikenal."
    if not (form.get("jenis_keperluan", "").strip() and form.get("lokasi", "").strip()):
        return "Keperluan dan lokasi harus diisi."
    try:
        date = datetime.strptime(form.get("tanggal", ""), "%d-%m-%Y").replace(tzinfo=WIB).timestamp()
    except ValueError:
        return "Tanggal tidak valid."
    new_id = len(requests) + 1
    requests.append({"id": new_id, "no": str(1000 + new_id), "keperluan": form["jenis_keperluan"],
                     "date": date, "logged": time.time(), "approved": 0,
                     "location": form["lokasi"], "note": form.get("info", ""),
                     "occasion": form["occasion"], "uid": form["id_user"], "status": 1,
                     "vendor": None, "items": list(zip(ids, counts))})
    return "Berhasil Menambahkan Permintaan"


def change_pass(form):
    user = users.get(form.get("iduser"))
    if user is None or user["password"] != form.get("oldpass") or not form.get("newpass"):
        return "Password lama salah."
    user["password"] = form["newpass"]
    return "OK"


def result(items):
    return {"result": items}


GET = {
    "loadrequest": lambda arg: result([list_item(r) for r in load_request(arg)]),
    "loadhistory": lambda arg: result([list_item(r) for r in load_history(arg)]),
    "viewdetail": lambda arg: result(view_detail(find_request(arg))),
    "loadvendor": lambda arg: result(list(vendors.values())),
    "loadoccasion": lambda arg: result([{"id_occasion": k, "occasion_name": v} for k, v in occasions.items()]),
    "loadcategory": lambda arg: result([{"id_goods_category": c["id_goods_category"],
                                         "goods_category_name": c["goods_category_name"]}
                                        for c in SEED["categories"]]),
    "loadproduct": lambda arg: {c["goods_category_name"]: c["products"] for c in SEED["categories"]},
}
POST = {
    "getUser": login,
    "execute": lambda form: set_status(form, False),
    "executegs": lambda form: set_status(form, True),
    "addrequest": add_request,
    "changepass": change_pass,
}


class Handler(BaseHTTPRequestHandler):
    def route(self):
        # Proxy-form requests carry the whole URL; plain ones only the path.
        parts = urlsplit(self.path).path.strip("/").split("/")
        if parts and parts[0] == "android":
            parts = parts[1:]
        return (parts + [""])[0], "/".join(parts[1:])

    def reply(self, body):
        data = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8" if isinstance(body, str)
                         else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        name, arg = self.route()
        if name not in GET:
            return self.send_error(404)
        with lock:
            body = GET[name](arg)
        self.reply(body)

    def do_POST(self):
        name, _ = self.route()
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8")
        if name not in POST:
            return self.send_error(404)
        form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        with lock:
            body = POST[name](form)
        self.reply(body)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
