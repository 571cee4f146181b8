#!/usr/bin/env python3
"""Stand-in for the remote approval server (Knox) and its employee directory.

The real server can't be had here, so this small in-memory server answers the calls that the
service's KnoxApprovalService and KnoxUserService make, and lets a person act on a document as an
employee of that server would. Python 3 standard library only; the employee directory is
employees.json beside this file. Everything is lost when it stops.

    python3 stubs/knox_server.py [port]        (default 8090, on 127.0.0.1)

Calls (JSON unless said otherwise):
    POST /approvals                  multipart: part "request" (the document), parts "files"
    POST /approvals/status           [{"apInfId"}] -> [{"apInfId", "docChgNum"}] (unknown ones left out)
    GET  /approvals/{apInfId}        the document with its steps (aplns) and attachment names
    GET  /approvals/{apInfId}/content  {"apInfId", "contents"}
    GET  /employees?epId=ID          [employee] or []
    POST /approvals/{apInfId}/act    {"epId", "action", "opinion", "contents", "proxyFor"}
         action: approve | reject | cancel (drafter) | arbitrary | modify (change the body);
         "proxyFor": approve for that employee (the step keeps prxAprYn "Y", dlgAprEpid)
Document status: "1" in process, "2" completed, "3" rejected, "4" cancelled, "5" arbitrary,
"6" ex-post completed (only EX_POST_APPROVAL steps wait). Every act raises docChgNum.
"""
import email.parser
import email.policy
import json
import os
import re
import sys
import threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "employees.json"), encoding="utf-8") as f:
    EMPLOYEES = {e["epId"]: e for e in json.load(f)}

DOCS = {}
LOCK = threading.Lock()
NOTIFICATION, EX_POST_APPROVAL = "9", "3"
IN_PROCESS = ("1", "6")


class Refused(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def zone_of(doc):
    """'GMT+9' or 'GMT-05:30' as a tzinfo; anything else is UTC."""
    m = re.fullmatch(r"GMT([+-])(\d{1,2})(?::?(\d\d))?", doc.get("timeZone") or "")
    if not m:
        return timezone.utc
    offset = timedelta(hours=int(m.group(2)), minutes=int(m.group(3) or 0))
    return timezone(offset if m.group(1) == "+" else -offset)


def now(doc):
    return datetime.now(zone_of(doc)).strftime("%Y%m%d%H%M%S")


def fill_employee(step, ep_id):
    step["epId"] = ep_id
    emp = EMPLOYEES.get(ep_id)
    if emp:
        step.update(name=emp["fullName"], companyCode=emp["companyCode"], companyName=emp["companyName"],
                    departmentCode=emp["departmentCode"], departmentName=emp["departmentName"],
                    jobPositionCode=emp["jobCode"], jobPosition=emp["jobName"])


def advance(doc):
    """Lets the next group of steps (one sequence) arrive, or ends the document."""
    waiting = [s for s in doc["aplns"] if int(s["seq"]) > 0 and s["role"] != NOTIFICATION and s["aplnStatsCode"] == "0"]
    if not waiting:
        doc["status"] = "2"
        for s in doc["aplns"]:
            if s["role"] == NOTIFICATION:
                s["docArvDt"] = s["actPrssDt"] = now(doc)
        return
    if all(s["role"] == EX_POST_APPROVAL for s in waiting):
        doc["status"] = "6"
    seq = min(int(s["seq"]) for s in waiting)
    for s in waiting:
        if int(s["seq"]) == seq and not s.get("docArvDt"):
            s["docArvDt"] = now(doc)


def submit(request, files):
    doc = dict(request, status="1", docChgNum="0", attachments=files)
    if doc["apInfId"] in DOCS:
        raise Refused(409, "document already submitted: " + doc["apInfId"])
    for step in doc["aplns"]:
        fill_employee(step, step["epId"])
        step.setdefault("aplnStatsCode", "0")
        if int(step["seq"]) == 0:
            step.update(aplnStatsCode="1", docArvDt=doc["sbmDt"], actPrssDt=doc["sbmDt"])
    advance(doc)
    DOCS[doc["apInfId"]] = doc
    return {"apInfId": doc["apInfId"], "result": "SUCCESS"}


def act(doc, body):
    ep_id, action = body.get("epId"), body.get("action")
    if doc["status"] not in IN_PROCESS:
        raise Refused(409, "document is not in process (status %s)" % doc["status"])
    steps = doc["aplns"]
    if action == "cancel":
        drafter = next(s for s in steps if int(s["seq"]) == 0)
        if drafter["epId"] != ep_id:
            raise Refused(403, "only the drafter %s may cancel" % drafter["epId"])
        drafter["opinion"] = body.get("opinion", drafter.get("opinion"))
        doc["status"] = "4"
    else:
        owner = body.get("proxyFor") or ep_id
        step = next((s for s in steps if s["epId"] == owner and s.get("docArvDt") and s["aplnStatsCode"] == "0"
                     and s["role"] != NOTIFICATION and int(s["seq"]) > 0), None)
        if step is None:
            raise Refused(409, "no step of %s waits now" % owner)
        if action == "modify":
            if step.get("contentsMdfyPmtYn") != "Y":
                raise Refused(403, "%s may not change the body" % owner)
            doc["contents"] = body["contents"]
            step["contentsMdfyActYn"] = "Y"
        elif action in ("approve", "reject", "arbitrary"):
            if action == "arbitrary" and step.get("arbPmtYn") != "Y":
                raise Refused(403, "%s may not approve arbitrarily" % owner)
            if body.get("proxyFor"):
                fill_employee(step, ep_id)
                step.update(prxAprYn="Y", dlgAprEpid=owner)
            step.update(aplnStatsCode="2" if action == "reject" else "1", actPrssDt=now(doc),
                        opinion=body.get("opinion"))
            if action == "reject":
                doc["status"] = "3"
            elif action == "arbitrary":
                doc["status"] = "5"
            else:
                advance(doc)
        else:
            raise Refused(400, "unknown action: %s" % action)
    doc["docChgNum"] = str(int(doc["docChgNum"]) + 1)
    return doc


def read_multipart(content_type, data):
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + data)
    request, files = None, []
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        if name == "request":
            request = json.loads(part.get_payload(decode=True))
        elif name == "files":
            files.append({"name": part.get_filename(), "size": len(part.get_payload(decode=True) or b"")})
    if request is None:
        raise Refused(400, "multipart part 'request' is missing")
    return request, files


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        if code >= 400:
            self.log_error("%s", body["message"])
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        data = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            chunk = self.rfile.read(size + 2)[:size]
            if size == 0:
                return data
            data += chunk

    def doc(self, ap_inf_id):
        if ap_inf_id not in DOCS:
            raise Refused(404, "unknown document: " + ap_inf_id)
        return DOCS[ap_inf_id]

    def handle_call(self, method):
        url = urlparse(self.path)
        parts = [p for p in url.path.split("/") if p]
        try:
            with LOCK:
                if method == "GET" and parts == ["employees"]:
                    ep_id = parse_qs(url.query).get("epId", [""])[0]
                    return self.answer(200, [EMPLOYEES[ep_id]] if ep_id in EMPLOYEES else [])
                if method == "POST" and parts == ["approvals"]:
                    return self.answer(200, submit(*read_multipart(self.headers["Content-Type"], self.body())))
                if method == "POST" and parts == ["approvals", "status"]:
                    asked = json.loads(self.body())
                    return self.answer(200, [{"apInfId": a["apInfId"], "docChgNum": DOCS[a["apInfId"]]["docChgNum"]}
                                             for a in asked if a["apInfId"] in DOCS])
                if method == "GET" and len(parts) == 2 and parts[0] == "approvals":
                    return self.answer(200, self.doc(parts[1]))
                if method == "GET" and len(parts) == 3 and parts[0] == "approvals" and parts[2] == "content":
                    return self.answer(200, {"apInfId": parts[1], "contents": self.doc(parts[1])["contents"]})
                if method == "POST" and len(parts) == 3 and parts[0] == "approvals" and parts[2] == "act":
                    return self.answer(200, act(self.doc(parts[1]), json.loads(self.body())))
            self.answer(404, {"message": "no such call: %s %s" % (method, url.path)})
        except Refused as e:
            self.answer(e.code, {"message": str(e)})
        except (ValueError, KeyError, TypeError, StopIteration) as e:
            self.answer(400, {"message": "bad request: %r" % e})

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    print("remote approval server stand-in on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
