#!/bin/bash
# Part of the xrdp test server stand-in (stubs/xrdp): Debian xrdp + Xvnc on 127.0.0.1.
# Usage: adduser.sh USER PASSWORD [ALT_SHELL_PATH [ALT_SHELL_TARGET]]
# Creates/updates a local test user (bookworm's useradd accepted 'Private_alice'
# even without --badname; it is passed to skip the name check anyway) and links the
# client's alternate-shell path (relative to $HOME, where sesman's "sh -c" runs it)
# to our startwm.sh so that the session starts instead of failing with exit 127.
# Run it again after changing startwm.sh's location.
set -e
U=$1 PW=$2 ALT=${3:-c:/AccordStationServer/mobile/ASMobile.exe}
R=$(cd "$(dirname "$0")" && pwd)
TARGET=${4:-$R/startwm.sh}
id "$U" >/dev/null 2>&1 || useradd --badname -m -s /bin/bash "$U"
echo "$U:$PW" | chpasswd
H=$(getent passwd "$U" | cut -d: -f6)
runuser -u "$U" -- mkdir -p "$H/$(dirname "$ALT")"
runuser -u "$U" -- ln -sfn "$TARGET" "$H/$ALT"
# same relative path must also resolve if the client sends WorkingDir = the exe's folder
T=${ALT%%/*}; [ "$T" != "$ALT" ] && runuser -u "$U" -- ln -sfn "$H/$T" "$H/$(dirname "$ALT")/$T"
echo "user $U ready; alternate shell $H/$ALT -> $TARGET"
