#!/bin/sh
# Starts anotherTorrent. Its servers and window state live in the data folder:
# ANOTHERTORRENT_DATA, default ~/.anothertorrent.
DATA="${ANOTHERTORRENT_DATA:-$HOME/.anothertorrent}"
case "$DATA" in /*) ;; *) DATA="$PWD/$DATA" ;; esac
cd "$(dirname "$0")" || exit 1
# The framework caches bundles and plugin.xml here; drop the cache so a rebuild is always seen.
rm -rf configuration/org.eclipse.*
exec java ${JAVA_OPTS} -jar plugins/org.eclipse.equinox.launcher-*.jar \
  -configuration configuration -data "$DATA" -consoleLog "$@"
