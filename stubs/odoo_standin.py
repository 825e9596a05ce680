#!/usr/bin/env python3
"""Odoo stand-in: a small replacement for an Odoo server, for running and testing this project.

It is not Odoo. It keeps an in-memory store of the models the project's jobs touch (res.users,
res.groups, res.partner with char, integer, float, boolean, date, datetime, selection, many2one
and many2many fields, res.partner.category, res.country, ir.model, ir.model.access,
ir.actions.act_window) and answers what the project sends:

- GET /web/version;
- POST /json/2/<model>/<method> (the JSON-2 API, which Odoo has from 19.0 on, so an earlier
  version answers it 404), checking "Authorization: Bearer <API key>" and "X-Odoo-Database", with
  the named arguments of the method as the JSON body; errors as Odoo answers them: {"name",
  "message", "arguments", "context", "debug"};
- POST /xmlrpc/2/common (version, authenticate) and POST /xmlrpc/2/object (execute_kw, checking
  the database, uid and password, which is the API key), with faults for errors.

The methods are search, search_read, search_count, read, fields_get, create, write and unlink
(many2many values as commands 3, 4, 5 and 6; an unlinked record's many2one references emptied,
or the unlink refused where the field is ondelete="restrict"). Domains are evaluated in
prefix notation ("&", "|", "!"; "=", "!=", "<", "<=", ">", ">=", "like", "not like", "ilike",
"not ilike", "=like", "=ilike", "in", "not in"; "field.id" on many2one fields), with Odoo's
default of active records only unless the domain names "active"; offset, limit and order
("field [asc|desc], ..."). A many2one reads [id, name], a many2many its id list, an empty value
false. From 18.2 on the users' group field is group_ids, before that groups_id.

    python3 stubs/odoo_standin.py --port 8069 --version 19.0

Settings: --port (0 picks a free one; the port is printed), --version (the server version it
reports), --database, --login and --api-key (the user the API key belongs to), --locked (a
database-state message every request fails with). It listens on 127.0.0.1 only.
"""
import argparse
import json
import re
import time
import xmlrpc.client
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class OdooError(Exception):
    def __init__(self, status, message, name="odoo.exceptions.UserError"):
        super().__init__(message)
        self.status, self.message, self.name = status, message, name


def version(text):
    """The major.minor number of a version such as "19.0", "saas~17.4+e" or "19.0-e"."""
    found = re.search(r"(?:.*~)?([0-9]+(?:\.[0-9]+)?)", text)
    return float(found.group(1)) if found else 0.0


def F(ftype, string, relation=None, **attributes):
    field = {"type": ftype, "string": string, "readonly": False, "required": False, "store": True,
             "manual": False, "searchable": True}
    if relation:
        field["relation"] = relation
    field.update(attributes)
    return field


class Store:
    """The fields and records of each model, by id."""

    def __init__(self, login, server_version):
        groups = "group_ids" if version(server_version) >= 18.2 else "groups_id"
        self.fields = {
            "res.groups": {"name": F("char", "Name", required=True)},
            "res.users": {"login": F("char", "Login", required=True), "name": F("char", "Name"),
                          "active": F("boolean", "Active"), groups: F("many2many", "Groups", "res.groups"),
                          "partner_id": F("many2one", "Related Partner", "res.partner", ondelete="restrict")},
            "res.partner": {"name": F("char", "Name", required=True), "city": F("char", "City"),
                            "color": F("integer", "Color Index"), "credit_limit": F("float", "Credit Limit"),
                            "is_company": F("boolean", "Is a Company"), "date": F("date", "Date"),
                            "type": F("selection", "Address Type"),
                            "parent_id": F("many2one", "Related Company", "res.partner"),
                            "category_id": F("many2many", "Tags", "res.partner.category"),
                            "active": F("boolean", "Active"),
                            "write_date": F("datetime", "Last Updated on", readonly=True),
                            "__last_update": F("datetime", "Last Modified on", readonly=True, store=False)},
            "res.partner.category": {"name": F("char", "Tag Name", required=True)},
            "res.country": {"name": F("char", "Country Name", required=True), "code": F("char", "Country Code"),
                            "data": F("json", "Data")},
            "ir.model": {"name": F("char", "Model Description"), "model": F("char", "Model"),
                         "state": F("selection", "Type")},
            "ir.model.access": {"name": F("char", "Name"), "model_id": F("many2one", "Model", "ir.model"),
                                "group_id": F("many2one", "Group", "res.groups"),
                                "perm_read": F("boolean", "Read Access"), "perm_write": F("boolean", "Write Access"),
                                "perm_create": F("boolean", "Create Access"), "perm_unlink": F("boolean", "Delete Access")},
            "ir.actions.act_window": {"name": F("char", "Action Name")},
        }
        for fields in self.fields.values():
            fields["id"] = F("integer", "ID", readonly=True)
        partners = [("Acme", "Berlin", 3, 1000.5, True, "2024-01-15", "contact", False, [1], True, "2024-03-01 10:00:00"),
                    ("Bob Smith", "berlin", 5, 0.0, False, False, "contact", 1, [1, 2], True, "2024-03-02 11:30:00"),
                    ("Carla", "Paris", 7, 250.0, False, "2023-12-31", "invoice", False, [], True, "2024-02-10 09:00:00"),
                    ("Dave", "Rome", 1, 0.0, False, False, "contact", 1, [2], False, "2024-01-05 08:00:00"),
                    ("Eve", "Paris", 2, 75.25, False, "2024-02-29", "delivery", 3, [2], True, "2024-03-03 12:00:00")]
        keys = ("name", "city", "color", "credit_limit", "is_company", "date", "type", "parent_id", "category_id",
                "active", "write_date")
        models = list(self.fields)
        access = [("res.partner", 1, True, True, True, False), ("res.partner.category", 1, True, True, True, True),
                  ("res.country", 1, True, False, False, False), ("res.users", 2, True, True, False, False),
                  ("res.groups", 2, True, False, False, False), ("ir.model", 3, True, True, True, True),
                  ("ir.actions.act_window", 1, True, False, False, False)]
        self.models = {
            "res.groups": [{"name": n} for n in ("Internal User", "Settings", "Portal")],
            "res.users": [{"login": "__system__", "name": "OdooBot", "active": False, groups: [1]},
                          {"login": login, "name": "Administrator", "active": True, groups: [1, 2], "partner_id": 1}],
            "res.partner": [dict(zip(keys, p)) for p in partners],
            "res.partner.category": [{"name": "Customer"}, {"name": "VIP"}],
            "res.country": [{"name": "Germany", "code": "DE", "data": {"iso3": "DEU", "eu": True}},
                            {"name": "France", "code": "FR", "data": False}],
            "ir.model": [{"name": m.title(), "model": m, "state": "base"} for m in models],
            "ir.model.access": [{"name": "access_" + m, "model_id": models.index(m) + 1, "group_id": g, "perm_read": r,
                                 "perm_write": w, "perm_create": c, "perm_unlink": u} for m, g, r, w, c, u in access],
            "ir.actions.act_window": [{"name": "Contacts"}],
        }
        for records in self.models.values():
            for i, record in enumerate(records):
                record["id"] = i + 1
        self.sequences = {model: len(records) for model, records in self.models.items()}

    def records(self, model):
        if model not in self.models:
            raise OdooError(404, "Model %s does not exist" % model, "werkzeug.exceptions.NotFound")
        return self.models[model]

    def value(self, model, record, field):
        """A field's value as stored: a many2one is an id or False, an empty field False."""
        if field == "__last_update":
            field = "write_date"
        value = record.get(field, False)
        return False if value is None else value

    def name(self, model, id):
        found = [r for r in self.records(model) if r["id"] == id]
        return found[0].get("name", "") if found else ""

    def read(self, model, record, fields):
        declared = self.fields[model]
        result = {"id": record["id"]}
        for field in fields or declared:
            if field not in declared:
                raise OdooError(400, "Invalid field %r on model %r" % (field, model), "builtins.ValueError")
            value = self.value(model, record, field)
            if declared[field]["type"] == "many2one" and value:
                value = [value, self.name(declared[field]["relation"], value)]
            result[field] = value
        return result


OPPOSITE = {"<": ">=", "<=": ">", ">": "<=", ">=": "<"}


def matches(store, model, record, domain):
    """Evaluates a domain in prefix notation: "&", "|", "!" and [field, operator, value] terms."""
    def term(pos, negated=False):  # "!" is carried down, as Odoo does, to the leaves
        if pos >= len(domain):
            raise OdooError(400, "Invalid domain: an operator lacks its operands", "builtins.ValueError")
        item = domain[pos]
        if item == "!":
            return term(pos + 1, not negated)
        if item in ("&", "|"):
            left, pos = term(pos + 1, negated)
            right, pos = term(pos, negated)
            return (left and right) if (item == "&") != negated else (left or right), pos
        if not isinstance(item, (list, tuple)) or len(item) != 3:
            raise OdooError(400, "Invalid leaf %r" % (item,), "builtins.ValueError")
        if negated and item[1] in OPPOSITE:  # an empty value holds for neither a comparison nor its opposite
            return leaf(store, model, record, (item[0], OPPOSITE[item[1]], item[2])), pos + 1
        return leaf(store, model, record, item) != negated, pos + 1

    result, pos = True, 0
    while pos < len(domain):  # terms side by side are ANDed
        value, pos = term(pos)
        result = result and value
    return result


def like(pattern, text, case, wrap):
    regex = "".join(".*" if c == "%" else "." if c == "_" else re.escape(c) for c in str(pattern))
    regex = ".*" + regex + ".*" if wrap else regex
    return text is not False and re.fullmatch(regex, str(text), 0 if case else re.IGNORECASE | re.DOTALL) is not None


def leaf(store, model, record, item):
    field, op, value = item
    name = field.split(".")[0]
    declared = store.fields[model]
    if name not in declared:
        raise OdooError(400, "Invalid field %r in leaf %r" % (field, item), "builtins.ValueError")
    ftype = declared[name]["type"]
    actual = store.value(model, record, name)
    if ftype == "date" and isinstance(value, str):
        value = value[:10]  # dates are sent with a time part
    if ftype == "many2many":
        values = value if isinstance(value, list) else [value]
        hit = any(v in actual for v in values) if values != [False] else not actual
        return not hit if op in ("!=", "not in") else hit
    if op in ("=", "!="):
        return (actual == value) == (op == "=")
    if op in ("in", "not in"):
        return (actual in value) == (op == "in")
    if op in ("<", "<=", ">", ">="):
        if actual is False or value is False:
            return False
        return {"<": actual < value, "<=": actual <= value, ">": actual > value, ">=": actual >= value}[op]
    if op in ("like", "ilike", "=like", "=ilike", "not like", "not ilike"):
        hit = like(value, actual, "ilike" not in op, not op.startswith("="))
        return not hit if op.startswith("not") else hit
    raise OdooError(400, "Invalid domain operator %r" % op, "builtins.ValueError")


def search(store, model, args):
    records = store.records(model)
    domain = list(args.get("domain") or [])
    if "active" in store.fields[model] and not any(isinstance(t, (list, tuple)) and str(t[0]).split(".")[0] == "active"
                                                 for t in domain):
        domain = ["&", ["active", "=", True]] + domain if domain else [["active", "=", True]]
    found = [r for r in records if matches(store, model, r, domain)]
    for part in reversed((args.get("order") or "id").split(",")):
        field, _, direction = part.strip().partition(" ")
        declared = store.fields[model].get(field.split(".")[0])
        if not declared or not declared["store"]:
            raise OdooError(400, "Cannot order %s by %r: not a stored field" % (model, field), "builtins.ValueError")
        found.sort(key=lambda r: (store.value(model, r, field) is False and declared["type"] != "boolean",
                                  store.value(model, r, field)),
                   reverse=direction.strip().lower() == "desc")
    offset = args.get("offset") or 0
    limit = args.get("limit")
    return found[offset:offset + limit if limit else None]


def read(store, model, args):
    ids = args.get("ids") or []
    return [store.read(model, r, args.get("fields")) for r in store.records(model) if r["id"] in ids]


def fields_get(store, model, args):
    store.records(model)
    wanted = args.get("attributes")
    return {name: {k: v for k, v in field.items() if not wanted or k in wanted}
            for name, field in store.fields[model].items()}


def assign(store, model, record, vals):
    """Sets the values create and write get: many2many commands apply to the links, a date keeps
    its date part."""
    declared = store.fields[model]
    for field, value in vals.items():
        if field not in declared or field == "id":
            raise OdooError(400, "Invalid field %r on model %r" % (field, model), "builtins.ValueError")
        if declared[field]["type"] == "many2many":
            links = list(record.get(field) or [])
            for command in value or []:
                if command[0] == 5:
                    links = []
                elif command[0] == 6:
                    links = list(command[2])
                elif command[0] == 4 and command[1] not in links:
                    links.append(command[1])
                elif command[0] == 3 and command[1] in links:
                    links.remove(command[1])
            value = links
        elif declared[field]["type"] == "date" and isinstance(value, str):
            value = value[:10]
        record[field] = False if value is None else value
    if "write_date" in declared:
        record["write_date"] = time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())


def create(store, model, args):
    created = []
    for vals in args.get("vals_list") or []:
        record = {"id": store.sequences[model] + len(created) + 1}
        if "active" in store.fields[model]:
            record["active"] = True
        assign(store, model, record, vals)
        for field, declared in store.fields[model].items():
            if declared["required"] and record.get(field) in (None, False, ""):
                raise OdooError(422, "Missing required value for the field '%s' (%s) on model %s"
                                % (declared["string"], field, model), "odoo.exceptions.ValidationError")
        created.append(record)
    store.records(model).extend(created)
    store.sequences[model] += len(created)
    return [r["id"] for r in created]


def targets(store, model, args):
    ids = [int(i) for i in args.get("ids") or []]  # ids sent as text are taken as the database takes them
    found = [r for r in store.records(model) if r["id"] in ids]
    if len(found) != len(set(ids)):
        missing = sorted(set(ids) - {r["id"] for r in found})
        raise OdooError(422, "Record does not exist or has been deleted.\n(Record: %s(%s), User: 2)"
                        % (model, ", ".join(map(str, missing)) + ","), "odoo.exceptions.MissingError")
    return found


def write(store, model, args):
    for record in targets(store, model, args):
        assign(store, model, record, args.get("vals") or {})
    return True


def unlink(store, model, args):
    ids = [r["id"] for r in targets(store, model, args)]
    refs = [(other, field, declared) for other, fields in store.fields.items() for field, declared in fields.items()
            if declared.get("relation") == model]
    for other, field, declared in refs:
        if declared.get("ondelete") == "restrict" and any(r.get(field) in ids for r in store.models[other]):
            raise OdooError(422, "The operation cannot be completed: another model requires the record being deleted. "
                            "If possible, archive it instead.\n\nModel: %s (%s), Constraint: %s_%s_fkey"
                            % (other, other, other.replace(".", "_"), field), "odoo.exceptions.UserError")
    for other, field, declared in refs:
        for r in store.models[other]:
            if declared["type"] == "many2many":
                r[field] = [i for i in r.get(field) or [] if i not in ids]
            elif r.get(field) in ids:
                r[field] = False
    store.models[model] = [r for r in store.models[model] if r["id"] not in ids]
    return True


METHODS = {
    "search": lambda store, model, args: [r["id"] for r in search(store, model, args)],
    "search_read": lambda store, model, args: [store.read(model, r, args.get("fields")) for r in search(store, model, args)],
    "search_count": lambda store, model, args: len(search(store, model, {"domain": args.get("domain", None)})),
    "read": read,
    "fields_get": fields_get,
    "create": create,
    "write": write,
    "unlink": unlink,
}
POSITIONAL = {"search": ["domain"], "search_read": ["domain"], "search_count": ["domain"], "read": ["ids"],
              "fields_get": [], "create": ["vals_list"], "write": ["ids", "vals"], "unlink": ["ids"]}


def call(store, model, method, args):
    if method not in METHODS:
        raise OdooError(404, "The method %r does not exist on the model %r" % (method, model), "builtins.AttributeError")
    if method == "search_count" and "domain" not in args:
        raise OdooError(400, "search_count() missing 1 required positional argument: 'domain'", "builtins.TypeError")
    return METHODS[method](store, model, args)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # connections are kept open, as Odoo's are
    disable_nagle_algorithm = True  # so a response's headers and body are not held back

    def do_GET(self):
        if self.path == "/web/version":
            self.guard(lambda: {"version": self.server.settings.version})
        else:
            self.send(404, {"message": "Not Found"})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))  # read first: the connection stays open
        if self.path.startswith("/xmlrpc/2/"):
            return self.xmlrpc(self.path[len("/xmlrpc/2/"):], body)

        def answer():
            match = re.fullmatch(r"/json/2/([\w.]+)/(\w+)", self.path)
            if not match or version(self.server.settings.version) < 19.0:
                raise OdooError(404, "Not Found", "werkzeug.exceptions.NotFound")
            self.authenticate()
            model, method = match.groups()
            return call(self.server.store, model, method, json.loads(body or b"{}"))
        self.guard(answer)

    def authenticate(self):
        settings = self.server.settings
        if self.headers.get("X-Odoo-Database") != settings.database:
            raise OdooError(404, "Database %s not found" % self.headers.get("X-Odoo-Database"),
                            "werkzeug.exceptions.NotFound")
        if self.headers.get("Authorization") != "Bearer " + settings.api_key:
            raise OdooError(401, "Invalid apikey", "werkzeug.exceptions.Unauthorized")

    def xmlrpc(self, service, body):
        settings, store = self.server.settings, self.server.store
        try:
            if settings.locked:
                raise OdooError(503, settings.locked)
            params, method = xmlrpc.client.loads(body, use_builtin_types=True)
            user = [u for u in store.models["res.users"] if u["login"] == settings.login][0]
            if service == "common" and method == "version":
                result = {"server_version": settings.version, "protocol_version": 1}
            elif service == "common" and method == "authenticate":
                database, login, password = params[:3]
                result = user["id"] if (database, login, password) == (settings.database, settings.login,
                                                                         settings.api_key) else False
            elif service == "object" and method == "execute_kw":
                database, uid, password, model, name, args = params[:6]
                if database != settings.database:
                    raise OdooError(404, "Database %s not found" % database)
                if (uid, password) != (user["id"], settings.api_key):
                    raise OdooError(403, "Access Denied", "odoo.exceptions.AccessDenied")
                kwargs = dict(params[6]) if len(params) > 6 else {}
                kwargs.update(zip(POSITIONAL.get(name, []), args))
                result = call(store, model, name, kwargs)
            else:
                raise OdooError(404, "Method not found: %s" % method)
            data = xmlrpc.client.dumps((result,), methodresponse=True, allow_none=True)
        except OdooError as e:
            data = xmlrpc.client.dumps(xmlrpc.client.Fault(1, e.message), methodresponse=True, allow_none=True)
        except Exception as e:  # a request it cannot read
            data = xmlrpc.client.dumps(xmlrpc.client.Fault(1, repr(e)), methodresponse=True, allow_none=True)
        self.send(200, data.encode(), "text/xml")

    def guard(self, answer):
        try:
            if self.server.settings.locked:
                raise OdooError(503, self.server.settings.locked, "odoo.exceptions.UserError")
            self.send(200, answer())
        except OdooError as e:
            self.send(e.status, {"name": e.name, "message": e.message, "arguments": [e.message, e.status],
                                 "context": {}, "debug": ""})

    def send(self, status, body, content_type="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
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
    server.settings, server.store = settings, Store(settings.login, settings.version)
    print("Odoo stand-in %s listening on 127.0.0.1:%d" % (settings.version, server.server_address[1]), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
