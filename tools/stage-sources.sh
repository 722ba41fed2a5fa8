#!/usr/bin/env bash
# Copies the app's sources into one folder for kotlinc and javac: src/main/java and stubs/ less the
# files named in the lists given (paths relative to src/main/java, or stubs/<path>; one per line, '#'
# starts a comment). Run by maven-antrun-plugin at generate-sources.
#
#   stage-sources.sh <src dir> <stubs dir> <out dir> <list>...
#
# The default build leaves out left-out.txt (files that stay out for good, see README.md) and
# not-yet.txt (files that do not compile yet); the "full" profile leaves out left-out.txt only.
set -euo pipefail
src="$1" stubs="$2" out="$3"
shift 3
skip="$(mktemp)"
trap 'rm -f "$skip"' EXIT
for list in "$@"; do
  [ -f "$list" ] && sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$list" >> "$skip"
done
rm -rf "$out"
mkdir -p "$out"
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | { grep -vxFf "$skip" || true; } | tar -C "$src" -cf - -T - | tar -C "$out" -xf -
if [ -d "$stubs" ]; then # listed as stubs/<path>
  (cd "$stubs" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./|stubs/|' | sort) \
    | { grep -vxFf "$skip" || true; } | sed 's|^stubs/||' | tar -C "$stubs" -cf - -T - | tar -C "$out" -xf -
fi
echo "stage-sources: $(find "$out" -type f | wc -l) source files in $out ($(sort -u "$skip" | wc -l) left out)"
