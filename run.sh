#!/bin/bash
# Builds and tests the app, or starts it in its host (Robolectric).
#   bash run.sh test    install what is missing, start the backend stand-in, run every test
#   bash run.sh start   the same set-up, then launch the app and save target/start-screen.png
set -euo pipefail
cd "$(dirname "$0")"
need=()
for p in aapt android-framework-res gcc fonts-dejavu-core maven; do
  dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q >/dev/null
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}" >/dev/null
fi
bash stubs/parse-server/parse-up.sh
case "${1:-test}" in
  test)  mvn -B test ;;
  start) mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.output.file=false ;;
  *)     echo "usage: bash run.sh [test|start]" >&2; exit 2 ;;
esac
