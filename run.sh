#!/usr/bin/env bash
# Starts a program of one module: ./run.sh <module dir> <main class> [args...]
# Build first with: mvn -q install -DskipTests
# Entries in the CLASSPATH environment variable go on the classpath before the module's.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mod=$here/$1; shift
exec java -cp "${CLASSPATH:+$CLASSPATH:}$mod/target/classes:$(cat "$mod/target/classpath.txt")" "$@"
