#!/usr/bin/env python3
# Stand-in for the Aodian open API server (TIS methods only), kept in memory, for runs and tests on this machine.
# Usage: python3 stubs/aodian_openapi.py PORT  (0 = any free port); prints the bound port as its first line.
import itertools
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

items = {}
ids = itertools.count(1)


def create(params):
    item = dict(params, id=next(ids))
    items[str(item["id"])] = item
    return {"Flag": 100, "FlagString": "success", "id": item["id"]}


def get_list(params):
    return {"Flag": 100, "FlagString": "success", "List": list(items.values())}


def delete(params):
    if items.pop(str(params.get("id")), None) is None:
        return {"Flag": 102, "FlagString": "no such id " + str(params.get("id"))}
    return {"Flag": 100, "FlagString": "success"}


ACTIONS = {"/v2/TIS.Create": create, "/v2/TIS.GetList": get_list, "/v2/TIS.Delete": delete}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        params = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        if not params.get("access_id") or not params.get("access_key"):
            answer = {"Flag": 101, "FlagString": "access_id and access_key are required"}
        elif self.path not in ACTIONS:
            answer = {"Flag": 101, "FlagString": "unknown method " + self.path}
        else:
            for key in ("access_id", "access_key", "method"):
                params.pop(key, None)
            answer = ACTIONS[self.path](params)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_address[1], flush=True)
server.serve_forever()
