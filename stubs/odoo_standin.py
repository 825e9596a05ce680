#!/usr/bin/env python3
"""Odoo stand-in: a small replacement for an Odoo server, for running and testing this project.

It is not Odoo. It keeps an in-memory store of the models the project's jobs touch and answers
what the project sends: GET /web/version, and POST /json/2/<model>/<method> (the JSON-2 API, which
Odoo has from 19.0 on, so an earlier version answers it 404) with search_read, checking "Authorization: Bearer <API key>" and "X-Odoo-Database", and answering
errors as Odoo does: {"name", "message", "arguments", "context", "debug"}.

    python3 stubs/odoo_standin.py --port 8069 --version 19.0

Settings: --port (0 picks a free one; the port is printed), --version (the server version it
reports), --database, --login and --api-key (the user the API key belongs to), --locked (a
database-state message every request fails with). It listens on 127.0.0.1 only.
"""
import argparse
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class OdooError(Exception):
    def __init__(self, status, message, name="odoo.exceptions.UserError"):
        super().__init__(message)
        self.status, self.message, self.name = status, message, name


class Store:
    """The records of each model, by id."""

    def __init__(self, login):
        self.models = {
            "res.users": [
                {"id": 1, "login": "__system__", "name": "OdooBot", "active": False},
                {"id": 2, "login": login, "name": "Administrator", "active": True},
            ],
        }

    def records(self, model):
        if model not in self.models:
            raise OdooError(404, "Model %s does not exist" % model, "werkzeug.exceptions.NotFound")
        return self.models[model]


def version(text):
    """The major.minor number of a version such as "19.0", "saas~17.4+e" or "19.0-e"."""
    found = re.search(r"(?:.*~)?([0-9]+(?:\.[0-9]+)?)", text)
    return float(found.group(1)) if found else 0.0


def matches(record, domain):
    """Evaluates a domain in prefix notation: "&", "|", "!" and [field, operator, value] terms."""
    def term(pos):
        item = domain[pos]
        if item == "!":
            value, pos = term(pos + 1)
            return not value, pos
        if item in ("&", "|"):
            left, pos = term(pos + 1)
            right, pos = term(pos)
            return (left and right) if item == "&" else (left or right), pos
        return leaf(record, item), pos + 1

    result, pos = True, 0
    while pos < len(domain):  # terms side by side are ANDed
        value, pos = term(pos)
        result = result and value
    return result


def leaf(record, item):
    field, op, value = item
    actual = record.get(field.split(".")[0])
    if op == "=":
        return actual == value
    if op == "!=":
        return actual != value
    raise OdooError(400, "Invalid domain operator %r" % op, "builtins.ValueError")


def search_read(store, model, args):
    found = [r for r in store.records(model) if matches(r, args.get("domain") or [])]
    fields = args.get("fields") or []
    return [{f: r.get(f, False) for f in (["id"] + [f for f in fields if f != "id"])} for r in found]


METHODS = {"search_read": search_read}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path == "/web/version":
            self.guard(lambda: {"version": self.server.settings.version})
        else:
            self.send(404, {"message": "Not Found"})

    def do_POST(self):
        def call():
            match = re.fullmatch(r"/json/2/([\w.]+)/(\w+)", self.path)
            if not match or version(self.server.settings.version) < 19.0:
                raise OdooError(404, "Not Found", "werkzeug.exceptions.NotFound")
            self.authenticate()
            model, method = match.groups()
            if method not in METHODS:
                raise OdooError(404, "The method %r does not exist on the model %r" % (method, model),
                                "builtins.AttributeError")
            length = int(self.headers.get("Content-Length") or 0)
            args = json.loads(self.rfile.read(length) or b"{}")
            return METHODS[method](self.server.store, model, args)
        self.guard(call)

    def authenticate(self):
        settings = self.server.settings
        if self.headers.get("X-Odoo-Database") != settings.database:
            raise OdooError(404, "Database %s not found" % self.headers.get("X-Odoo-Database"),
                            "werkzeug.exceptions.NotFound")
        if self.headers.get("Authorization") != "Bearer " + settings.api_key:
            raise OdooError(401, "Invalid apikey", "werkzeug.exceptions.Unauthorized")

    def guard(self, answer):
        try:
            if self.server.settings.locked:
                raise OdooError(503, self.server.settings.locked, "odoo.exceptions.UserError")
            self.send(200, answer())
        except OdooError as e:
            self.send(e.status, {"name": e.name, "message": e.message, "arguments": [e.message, e.status],
                                 "context": {}, "debug": ""})

    def send(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Odoo stand-in")
    parser.add_argument("--port", type=int, default=8069)
    parser.add_argument("--version", default="19.0")
    parser.add_argument("--database", default="odoo")
    parser.add_argument("--login", default="admin")
    parser.add_argument("--api-key", default="standin-api-key")
    parser.add_argument("--locked", default="")
    settings = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", settings.port), Handler)
    server.settings, server.store = settings, Store(settings.login)
    print("Odoo stand-in %s listening on 127.0.0.1:%d" % (settings.version, server.server_address[1]), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
