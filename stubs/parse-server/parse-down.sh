#!/bin/bash
# Backend stand-in: stops the Parse Server started by parse-up.sh (by its recorded PID) and the PostgreSQL cluster.
HERE="$(cd "$(dirname "$0")" && pwd)"
PIDF="$HERE/server.pid"
if [ -f "$PIDF" ]; then
    P=$(cat "$PIDF")
    kill -TERM "$P" 2>/dev/null
    for i in $(seq 1 50); do kill -0 "$P" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$P" 2>/dev/null && kill -KILL "$P"
    rm -f "$PIDF"
fi
PGV=$(ls /usr/lib/postgresql 2>/dev/null | sort -V | tail -1)
[ -n "$PGV" ] && pg_ctlcluster "$PGV" main stop -m fast >/dev/null 2>&1
exit 0
