#!/usr/bin/env bash
# PostgreSQL + Parse Server on 127.0.0.1.  Usage: [SEED=1] stack.sh start | stop | run CMD...
# start/stop keep pgdata and files; run starts on none and removes them when CMD ends.
# SEED=1 loads seed.js's demo data into a database that has no Settings row yet.
set -euo pipefail
CALLER=$PWD; D=$(cd "$(dirname "$0")" && pwd); cd "$D"
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)}
PGDATA=${PGDATA:-$D/pgdata}; PGPORT=${PGPORT:-55432}; export PARSE_PORT=${PARSE_PORT:-1337}
export DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse"
start() {
  if [ ! -s "$PGDATA/PG_VERSION" ]; then                      # new cluster: initdb refuses root, so run as postgres
    install -d -o postgres -g postgres -m 700 "$PGDATA"
    runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres -E UTF8 --locale=C.UTF-8 --no-sync >"$D/initdb.log"
    NEWDB=1
  fi
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w -t 30 start \
    -o "-p $PGPORT -c listen_addresses=127.0.0.1 -k $PGDATA -c fsync=off" >/dev/null
  head -1 "$PGDATA/postmaster.pid" >"$D/pg.pid"               # postmaster PID
  [ -z "${NEWDB:-}" ] || "$PGBIN/createdb" -h 127.0.0.1 -p "$PGPORT" -U postgres parse
  [ -d node_modules/parse-server ] || npm ci --no-audit --no-fund >"$D/npm.log" 2>&1
  node "$D/index.js" >"$D/parse.out" 2>&1 & echo $! >"$D/parse.pid"
  for _ in $(seq 300); do                                     # up to 30 s
    curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null && { [ -z "${SEED:-}" ] || node "$D/seed.js"; return; }
    kill -0 "$(cat "$D/parse.pid")" 2>/dev/null || break; sleep 0.1
  done
  echo "parse-server not ready; see $D/parse.out" >&2; tail -5 "$D/parse.out" >&2; stop; return 1
}
alive() { local s; s=$(ps -o stat= -p "$1") && [[ $s != Z* ]]; }  # a zombie counts as gone
stop_pid() {  # stop_pid FILE SIGNAL: signal the PID, wait up to 10 s, then SIGKILL
  [ -s "$1" ] || return 0; local p; p=$(cat "$1")
  kill -"$2" "$p" 2>/dev/null || true
  for _ in $(seq 100); do alive "$p" || break; sleep 0.1; done
  alive "$p" && kill -KILL "$p"; rm -f "$1"
}
stop() { stop_pid "$D/parse.pid" TERM; stop_pid "$D/pg.pid" INT; }   # INT = postgres fast shutdown
wipe() { rm -rf "$PGDATA" "$D/files"; }                      # run's cluster and files don't outlive it
case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run) shift; wipe; start; trap 'stop; wipe' EXIT; (cd "$CALLER" && "$@") ;;
  *) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
