#!/bin/sh
# explode-aars.sh OUTDIR JAR AAR...  - unpacks each AAR into OUTDIR/<file name without .aar>/
# Uses unzip when present, else the JDK's jar tool.
set -e
out="$1"; jar="$2"; shift 2
mkdir -p "$out"
for a in "$@"; do
  n=$(basename "$a" .aar)
  rm -rf "$out/$n"
  mkdir -p "$out/$n"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$a" -d "$out/$n"
  else
    (cd "$out/$n" && "$jar" xf "$a")
  fi
done
