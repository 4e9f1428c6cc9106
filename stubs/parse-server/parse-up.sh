#!/bin/bash
# Backend stand-in: PostgreSQL (Debian cluster) + Parse Server on 127.0.0.1:1337, seeded with seed/.
# Runs as root; re-running stops the old server and starts over with a fresh database and files.
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
SECONDS=0
t() { echo "[parse-up] $(date +%T) ${SECONDS}s $*"; }
if ! command -v pg_ctlcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    t "installing postgresql"
    apt-get update -q >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql >/dev/null
fi
"$HERE/parse-down.sh"
PGV=$(ls /usr/lib/postgresql | sort -V | tail -1)
t "starting postgresql $PGV"
pg_lsclusters -h | grep -q "^$PGV \+main " || pg_createcluster "$PGV" main >/dev/null
pg_ctlcluster "$PGV" main start
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
SET client_min_messages = warning;
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parsepw''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'parse')\gexec
DROP DATABASE IF EXISTS parsedb WITH (FORCE);
CREATE DATABASE parsedb OWNER parse;
SQL
cd "$HERE"
if [ ! node_modules/.package-lock.json -nt package-lock.json ]; then
    t "npm ci"
    npm ci --no-audit --no-fund --loglevel=error >/dev/null
fi
t "starting parse-server"
rm -rf files logs
nohup node "$HERE/index.js" > server.log 2>&1 < /dev/null &
echo $! > server.pid
for i in $(seq 1 150); do curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break; sleep 0.2; done
curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { cat server.log; exit 1; }
t "seeding (server pid $(cat server.pid))"
sh seed/seed.sh
t "up"
