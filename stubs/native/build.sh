#!/usr/bin/env bash
# Stand-in for the MSA OAID SDK's native library: builds the empty libmsaoaidsec.so that
# System.loadLibrary("msaoaidsec") finds on this machine (the test JVM gets its folder on
# LD_LIBRARY_PATH). Usage: build.sh OUTPUT_DIR
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=${1:?output folder}
mkdir -p "$out"
if [ ! -f "$out/libmsaoaidsec.so" ] || [ "$here/msaoaidsec.c" -nt "$out/libmsaoaidsec.so" ]; then
  cc -shared -fPIC -o "$out/libmsaoaidsec.so" "$here/msaoaidsec.c"
fi
