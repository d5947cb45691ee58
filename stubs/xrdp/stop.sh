#!/bin/bash
# Part of the xrdp test server stand-in (stubs/xrdp): Debian xrdp + Xvnc on 127.0.0.1.
# Usage: stop.sh [LOGDIR]  - stops what start.sh started: each daemon was started with
# setsid, so its recorded PID is also the process-group id of it and of all its
# children (xrdp per-connection forks; sesman session: Xvnc, chansrv, startwm.sh, ...).
R=$(cd "$(dirname "$0")" && pwd); L=${1:-$R/run}
for sig in TERM KILL; do
  for n in xrdp sesman; do
    p=$(cat "$L/$n.pid" 2>/dev/null) && kill -$sig -- -"$p" 2>/dev/null
  done
  [ $sig = TERM ] && sleep 1
done
rm -f "$L/xrdp.pid" "$L/sesman.pid"
# a chansrv FUSE mount can outlive a killed chansrv
awk '$2 ~ /\/thinclient_drives$/ {print $2}' /proc/mounts | while read -r m; do fusermount -u "$m" || umount -l "$m"; done
# undo start.sh's FIX_DEV_FUSE=1
[ -f "$L/dev-fuse.mode" ] && chmod "$(cat "$L/dev-fuse.mode")" /dev/fuse && rm -f "$L/dev-fuse.mode"
echo stopped
