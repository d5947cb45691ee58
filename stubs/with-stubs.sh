#!/bin/bash
# Runs a command with the stand-ins the tests and the start need: Debian's xrdp (stubs/xrdp)
# with its test user, whose alternate shell is the shell stand-in (stubs/shell), and the vendor's
# web server (stubs/web) on 127.0.0.1:80.
# Usage: stubs/with-stubs.sh COMMAND [ARGS...]; as root.
S=$(cd "$(dirname "$0")" && pwd)
command -v xrdp >/dev/null || bash "$S/xrdp/install.sh" >/dev/null
"$S/xrdp/adduser.sh" Private_alice 'Ass@secret' c:/AccordStationServer/mobile/ASMobile.exe "$S/shell/ASMobile.exe" >/dev/null
"$S/xrdp/stop.sh" "$S/xrdp/run" >/dev/null 2>&1
FIX_DEV_FUSE=1 "$S/xrdp/start.sh" "$S/xrdp/run" 3389 || exit 1
java "$S/web/WebServer.java" "$S/web/users.xml" 80 >"$S/xrdp/run/web.log" 2>&1 &
WEB=$!
trap 'kill $WEB; "$S/xrdp/stop.sh" "$S/xrdp/run" >/dev/null' EXIT
for i in $(seq 100); do grep -q ready "$S/xrdp/run/web.log" 2>/dev/null && break; sleep 0.1; done
"$@"
