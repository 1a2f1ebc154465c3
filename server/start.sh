#!/usr/bin/env bash
# Installs and starts the Parse Server that the app submits to (config.json), on this machine's
# PostgreSQL, and returns once it answers. Its log is server/parse-server.log.
set -euo pipefail
cd "$(dirname "$0")"
[ -x node_modules/.bin/parse-server ] || npm ci --no-audit --no-fund
service postgresql start
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v name=rfcollector" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'name', :'name')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'name') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'name', :'name')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'name') \gexec
SQL
health() { curl -fs http://127.0.0.1:1337/parse/health > /dev/null; }
health || nohup node_modules/.bin/parse-server config.json > parse-server.log 2>&1 &
for _ in $(seq 60); do
    health && exit 0
    sleep 1
done
echo "Parse Server did not answer:"; cat parse-server.log; exit 1
