#!/usr/bin/env bash
# The TokTv service's stand-in servers (stubs/prosody): Debian's prosody with the jeeves module.
#   build/xmpp.sh start [HOSTS]   starts prosody in the background (data and logs in target/xmpp), on the address
#                                 HOSTS (default stubs/backend/hosts) gives "localhost", port 5222
#   build/xmpp.sh stop            ends it
# The server also ends with the process that ran "start" (Maven, for the tests); each start begins with empty data.
set -euo pipefail
cd "$(dirname "$0")/.."
run=$PWD/target/xmpp
pidfile=$run/prosody.pid

stop() {
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    if kill -0 "$pid" 2>/dev/null && grep -q prosody "/proc/$pid/cmdline" 2>/dev/null; then
      kill "$pid"
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$pidfile"
  fi
}

case "${1:-}" in
  start)
    hosts=${2:-stubs/backend/hosts}
    address=$(awk '!/^#/ { for (i = 2; i <= NF; i++) if ($i == "localhost") { print $1; exit } }' "$hosts")
    command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
    stop
    rm -rf "$run"
    mkdir -p "$run/data"
    sed -e "s|@STUBS@|$PWD/stubs/prosody|g" -e "s|@DATA@|$run/data|g" -e "s|@RUN@|$run|g" \
        -e "s|@ADDRESS@|$address|g" stubs/prosody/prosody.cfg.lua > "$run/prosody.cfg.lua"
    nohup prosody --config "$run/prosody.cfg.lua" -F > "$run/prosody.out" 2>&1 < /dev/null &
    echo $! > "$pidfile"
    # ends prosody when the process that started it is gone
    owner=$PPID server=$!
    nohup bash -c "while kill -0 $owner 2>/dev/null && kill -0 $server 2>/dev/null; do sleep 1; done; kill $server 2>/dev/null" \
      > /dev/null 2>&1 < /dev/null &
    for _ in $(seq 100); do
      if (exec 3<>"/dev/tcp/$address/5222") 2>/dev/null; then echo "prosody on $address:5222"; exit 0; fi
      kill -0 "$(cat "$pidfile")" 2>/dev/null || break
      sleep 0.1
    done
    cat "$run/prosody.out" "$run/prosody.err" >&2 2>/dev/null || true
    echo "prosody did not start" >&2
    exit 1
    ;;
  stop)
    stop
    ;;
  *)
    echo "usage: $0 start [hosts-file] | stop" >&2
    exit 2
    ;;
esac
