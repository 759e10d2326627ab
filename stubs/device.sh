#!/bin/sh
# Lays a fresh stand-in rooted device on this machine (run as root): removes what an earlier run
# left in /system and /sdcard, creates the device's folders and puts su and busybox into /system/xbin.
rm -rf /system /sdcard
mkdir -p /system/etc /system/bin /system/xbin /sdcard
install -m 755 "$(dirname "$0")/su" "$(dirname "$0")/busybox" /system/xbin/
