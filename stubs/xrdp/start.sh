#!/bin/bash
# Part of the xrdp test server stand-in (stubs/xrdp): Debian xrdp + Xvnc on 127.0.0.1.
# Usage: start.sh [LOGDIR] [PORT]   env: CRYPT_LEVEL=low|medium|high (default high), FIX_DEV_FUSE=1
# Starts xrdp-sesman (127.0.0.1:3350) and xrdp (127.0.0.1:PORT, default 3389) in the
# background without systemd, with configs generated from ./xrdp.ini and ./sesman.ini.
# PIDs -> LOGDIR/{xrdp,sesman}.pid, logs -> LOGDIR. Stop with: stop.sh LOGDIR
set -e
R=$(cd "$(dirname "$0")" && pwd)
L=$(mkdir -p "${1:-$R/run}" && cd "${1:-$R/run}" && pwd)
P=${2:-3389}; C=${CRYPT_LEVEL:-high}
listening() { cat /proc/net/tcp /proc/net/tcp6 | grep -q ":$(printf %04X "$1") 0*:0000 0A"; }
for p in "$P" 3350; do listening "$p" && { echo "port $p already in use" >&2; exit 1; }; done
mkdir -p "$L/conf" "$L/session"; chmod 755 "$L"; chmod 1777 "$L/session"
for f in xrdp.ini sesman.ini; do
  sed -e "s|@PORT@|$P|g; s|@LOGDIR@|$L|g; s|@CRYPT@|$C|g; s|@RECIPE@|$R|g" "$R/$f" >"$L/conf/$f"
done
# chansrv (running as the user) mounts ~/thinclient_drives with libfuse2, which needs
# /dev/fuse to be rw for the user (0666 as on a normal Debian host; 0600 in some containers)
[ "${FIX_DEV_FUSE:-0}" = 1 ] && stat -c %a /dev/fuse >"$L/dev-fuse.mode" && chmod 0666 /dev/fuse
# a killed X server leaves its lock and socket behind, and sesman counts that display as taken
for n in $(ls -a /tmp /tmp/.X11-unix 2>/dev/null | sed -n 's/^\.X\([0-9]*\)-lock$/\1/p; s/^X\([0-9]*\)$/\1/p' | sort -u); do
  kill -0 "$(tr -d ' ' 2>/dev/null </tmp/.X$n-lock)" 2>/dev/null || rm -f "/tmp/.X$n-lock" "/tmp/.X11-unix/X$n"
done
sh /usr/share/xrdp/socksetup          # /run/xrdp + /run/xrdp/sockdir, as the systemd unit does
rm -f /run/xrdp/xrdp.pid /run/xrdp/xrdp-sesman.pid   # stale daemon-mode pid files block -n too
t0=$(date +%s%N)
setsid /usr/sbin/xrdp-sesman -n -c "$L/conf/sesman.ini" >"$L/sesman.out" 2>&1 </dev/null & echo $! >"$L/sesman.pid"
setsid /usr/sbin/xrdp -n -c "$L/conf/xrdp.ini" >"$L/xrdp.out" 2>&1 </dev/null & echo $! >"$L/xrdp.pid"
for i in $(seq 100); do              # wait (max 10 s) until both ports are in LISTEN state
  if listening "$P" && listening 3350; then
    echo "xrdp ready on 127.0.0.1:$P (crypt_level=$C) after $(( ($(date +%s%N) - t0) / 1000000 )) ms; logs in $L"
    exit 0
  fi
  sleep 0.1
done
echo "xrdp did not start, see $L/*.log $L/*.out" >&2; exit 1
