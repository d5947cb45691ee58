#!/bin/bash
# Stand-in RDP server for the tests: installs Debian's xrdp with an Xvnc session (as root).
set -e
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends xrdp tigervnc-standalone-server xfonts-base \
  x11-xserver-utils xterm python3 fuse3
