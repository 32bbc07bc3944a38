#!/usr/bin/env bash
# Builds the project, starts the stand-in servers and the stand-in IDE with the plugin on a project
# folder (default ~/SubatoProject). Under a machine without a display: xvfb-run -a ./start.sh FOLDER
set -e
cd "$(dirname "$0")"
folder="$(realpath -m "${1:-$HOME/SubatoProject}")"
mvn -q -B -DskipTests install
cp="001_core/target/classes:$(cat 001_core/target/classpath.txt)"
java -cp "$cp" standin.servers.StandinServers &
servers=$!
trap 'kill $servers 2>/dev/null' EXIT
java -cp "$cp" standin.Main "$folder"
