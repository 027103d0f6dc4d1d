#!/usr/bin/env bash
# Starts a throwaway PostgreSQL (Debian's packages) on 127.0.0.1:54329 with a database `delicacy`,
# runs the command it is given, then stops the server and removes its data.
# If a server already answers on that port, the command runs against it as it is.
set -euo pipefail
PORT=54329
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$bin" ]; then
	apt-get update && apt-get install -y postgresql
	bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
if "$bin/pg_isready" -q -h 127.0.0.1 -p $PORT; then
	exec "$@"
fi
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
data=$(mktemp -d /tmp/delicacy-pg.XXXXXX)
[ "$(id -u)" = 0 ] && chown postgres: "$data"
stop() { as_pg "$bin/pg_ctl" -D "$data" -m fast -w stop >/dev/null 2>&1 || true; rm -rf "$data"; }
trap stop EXIT
as_pg "$bin/initdb" -D "$data" -U postgres --auth=trust -E UTF8 >/dev/null
as_pg "$bin/pg_ctl" -D "$data" -l "$data/server.log" -w \
	-o "-p $PORT -k $data -c listen_addresses=127.0.0.1" start >/dev/null
as_pg "$bin/createdb" -h 127.0.0.1 -p $PORT -U postgres delicacy
"$@"
