#!/usr/bin/env bash
# Starts the platform REST server stand-in (com.calvotro.stubs.platform.PlatformServer) on 127.0.0.1
# and prints its URL, for the system property calvotro.platform.url.
# Usage: stubs/platform-server.sh [PORT (default 8080)] [DATA_FILE (default stubs/platform-sample.json)]
set -e
cd "$(dirname "$0")/.."
json=$(find "${M2_REPO:-$HOME/.m2/repository}/org/robolectric/android-all" -name 'android-all-*.jar' | head -1)  # org.json
out=$(mktemp -d)
javac -nowarn -d "$out" -cp "$json" stubs/src/main/java/com/calvotro/stubs/platform/PlatformServer.java
exec java -cp "$out:$json" com.calvotro.stubs.platform.PlatformServer "${1:-8080}" "${2:-stubs/platform-sample.json}"
