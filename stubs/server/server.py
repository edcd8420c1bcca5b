#!/usr/bin/env python3
"""Stand-in for the app's server (the real one can't be had): serves the files under files/ on 127.0.0.1 only.

GET /config.json         the shop config
GET /ads/<key>.json      a house-ad list
GET /previews/<n>.png    preview images
GET /materials/<p>.zip   a material pack: the folder files/materials/<p>/ zipped on the fly
"{server}" in a .json file is replaced by this server's own base URL.
Usage: python3 stubs/server/server.py PORT
"""
import io
import os
import sys
import zipfile
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files")


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=ROOT, **kwargs)

    def do_GET(self):
        path = self.translate_path(self.path)
        if path.endswith(".zip") and os.path.isdir(path[:-4]):
            buffer = io.BytesIO()
            with zipfile.ZipFile(buffer, "w") as pack:
                for name in sorted(os.listdir(path[:-4])):
                    pack.write(os.path.join(path[:-4], name), name)
            self.send_body(buffer.getvalue(), "application/zip")
        elif path.endswith(".json") and os.path.isfile(path):
            with open(path, encoding="utf-8") as f:
                text = f.read().replace("{server}", "http://127.0.0.1:%d/" % self.server.server_port)
            self.send_body(text.encode("utf-8"), "application/json")
        else:
            super().do_GET()

    def send_body(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("serving %s on 127.0.0.1:%d" % (ROOT, server.server_port), flush=True)
    server.serve_forever()
