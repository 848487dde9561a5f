#!/usr/bin/env bash
# Compile check for work in progress, in a private folder (no Maven, no tests):
#   build/check.sh [out-dir]   -> javac errors, main and stubs/libs sources
# Needs one `mvn -q compile` (any build.dir) done before, for target/aars and the class path.
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd); cd "$ROOT"
O=${1:-/tmp/check-$$}; mkdir -p "$O"
[ -d "$O/aars" ] || { mkdir -p "$O"; cp -r target/aar-files "$O"/ 2>/dev/null; }
[ -f target/classpath.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
bash build/aapt.sh "$O" >/dev/null || exit 1
find src/main/java stubs/libs "$O/generated-sources/r" -name '*.java' 2>/dev/null > "$O/files.txt"
javac -nowarn -Xlint:none -Xmaxerrs 5000 -d "$O/out" -cp "$O/classes:$(cat target/classpath.txt)" @"$O/files.txt" 2>&1 | grep -v '^Note:'
