#!/bin/bash
# Runs a command with the stand-ins the tests and the start need: Debian's xrdp (stubs/xrdp)
# with its test user. Usage: stubs/with-stubs.sh COMMAND [ARGS...]; as root.
S=$(cd "$(dirname "$0")" && pwd)
command -v xrdp >/dev/null || bash "$S/xrdp/install.sh" >/dev/null
"$S/xrdp/adduser.sh" Private_alice 'Ass@secret' >/dev/null
"$S/xrdp/stop.sh" "$S/xrdp/run" >/dev/null 2>&1
"$S/xrdp/start.sh" "$S/xrdp/run" 3389 || exit 1
trap '"$S/xrdp/stop.sh" "$S/xrdp/run" >/dev/null' EXIT
"$@"
