#!/bin/sh
# Part of the xrdp test server stand-in (stubs/xrdp): Debian xrdp + Xvnc on 127.0.0.1.
# Session start script (replaces /etc/xrdp/startwm.sh); sesman runs it as the
# logged-in user with DISPLAY=:N.0 and XRDP_SESSION=1. The session lasts as long
# as this script runs. Also reached via ~/c:/... when the client sends an
# alternate shell, then "$@" holds the client's arguments.
L=${XRDP_LOGDIR:-/tmp}/session
mkdir -p "$L" 2>/dev/null; exec >>"$L/startwm.$(id -un).log" 2>&1
echo "$(date +%T.%N) startwm: user=$(id -un) DISPLAY=$DISPLAY XRDP_SESSION=$XRDP_SESSION cwd=$(pwd) argc=$# args=$*"
xsetroot -solid '#2e6b3a'
# The session xterm records what it reads (keys, and clicks as xterm mouse reports) into
# ~/typed.txt, so that the tests can check the input that reached the session. It covers the
# origin, where xrdp puts wheel events, without a border.
xterm -bw 0 -geometry 168x44+0+0 -T session -e sh -c \
  "echo 'session: user $(id -un) display $DISPLAY'; echo 'args: $*'; printf '\\033[?1000h'; stty raw -echo; exec cat -v >> \$HOME/typed.txt" &
[ -x "$HOME/session-hook" ] && "$HOME/session-hook" "$@" &
exec sleep 100000
