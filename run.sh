#!/usr/bin/env bash
# Starts a program of one module: ./run.sh <module dir> <main class> [args...]
# Build first with: mvn -q install -DskipTests
set -e
here=$(cd "$(dirname "$0")" && pwd)
mod=$here/$1; shift
exec java -cp "$mod/target/classes:$(cat "$mod/target/classpath.txt")" "$@"
