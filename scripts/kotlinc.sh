#!/bin/bash
# Run by exec-maven-plugin in process-sources: compiles the app's .kt files, with the Kotlin Android
# Extensions plugin reading src/main/res, into target/kotlin-classes.
# Usage: kotlinc.sh <basedir> <build-dir> <app package> <class path>
set -euo pipefail
BASE="$1"; BUILD="$2"; PKG="$3"; CP="$4"
SRC="$BASE/src/main/java"
mapfile -t files < <(find "$SRC" "$BASE/stubs" -name '*.kt' 2>/dev/null | sort)
OUT="$BUILD/kotlin-classes"
rm -rf "$OUT"; mkdir -p "$OUT"
echo "kotlinc: ${#files[@]} Kotlin files"
[ ${#files[@]} -gt 0 ] || exit 0
exec java -Xmx1g -cp "$BUILD/kotlinc/lib/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -d "$OUT" -classpath "$CP" -module-name tjxapp -jvm-target 1.8 -no-stdlib -no-reflect \
  -Xskip-metadata-version-check \
  -Xplugin="$BUILD/kotlinc/plugins/kotlin-android-extensions.jar" \
  -P "plugin:org.jetbrains.kotlin.android:package=$PKG" \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$BASE/src/main/res" \
  -Xjava-source-roots="$SRC,$BASE/stubs,$BUILD/generated-sources/r" \
  "${files[@]}"
