#!/usr/bin/env bash
# Starts the stub server on a data folder, runs the app in the Robolectric driver (LaunchApp)
# with the options given, then stops the server.
# Usage: bash start.sh [--data DIR] [--screen SplashAcvity|SplashAcvity4JiNan|SplashAcvity_OldBak]
#                      [--refuse storage|location|all] [--afp] [--location LAT,LNG]
#                      [--steps "wait:MS,tap:ID_NAME,back,relaunch,..."]
set -euo pipefail
cd "$(dirname "$0")"
data=stubs/server/data
props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --data) data=$2; shift 2 ;;
    --screen) props+=("-Dlaunch.screen=$2"); shift 2 ;;
    --refuse) props+=("-Dlaunch.refuse=$2"); shift 2 ;;
    --afp) props+=("-Dlaunch.afp=true"); shift ;;
    --location) props+=("-Dlaunch.location=$2"); shift 2 ;;
    --steps) props+=("-Dlaunch.steps=$2"); shift 2 ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
port=$(sed -n 's|.*name="app_server">http://127.0.0.1:\([0-9]*\)/<.*|\1|p' src/main/res/values/strings.xml)
log=$(mktemp)
java stubs/server/StubServer.java "$data" "$port" > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f "$log"' EXIT
sleep 2
mvn -q -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}" 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -v -E '^\[(INFO|WARNING)\]|\[Robolectric\] WARN|^WARNING: |^Intent = |^\s*$' || true
echo "== the stub server's requests =="
cat "$log"
