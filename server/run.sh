#!/usr/bin/env bash
# server/run.sh start: starts PostgreSQL (own data folder, 127.0.0.1 only) and parse-server at
# http://localhost:1337/parse, unless it already answers; server/run.sh stop: stops both.
set -e
cd "$(dirname "$0")"
PG=/usr/lib/postgresql/15/bin
DATA=/tmp/liker-pgdata
PORT=5433
if [ "$1" = stop ]; then
    [ -f /tmp/liker-parse.pid ] && kill "$(cat /tmp/liker-parse.pid)" 2>/dev/null || true
    rm -f /tmp/liker-parse.pid
    [ -d $DATA ] && su postgres -c "$PG/pg_ctl -D $DATA -m fast stop" || true
    exit 0
fi
curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
if [ ! -d $DATA ]; then
    install -d -o postgres -m 700 $DATA
    su postgres -c "$PG/initdb -D $DATA -A trust -U postgres" > /dev/null
fi
su postgres -c "$PG/pg_ctl -D $DATA status" > /dev/null ||
    su postgres -c "$PG/pg_ctl -D $DATA -l $DATA/log -o '-h 127.0.0.1 -p $PORT -k /tmp' -w start" > /dev/null
$PG/psql -h 127.0.0.1 -p $PORT -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'liker'" | grep -q 1 ||
    $PG/psql -h 127.0.0.1 -p $PORT -U postgres -qc "CREATE DATABASE liker"
[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node index.js > /tmp/liker-parse.log 2>&1 &
echo $! > /tmp/liker-parse.pid
for i in $(seq 60); do
    curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
    sleep 1
done
cat /tmp/liker-parse.log
exit 1
