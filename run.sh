#!/bin/sh
# Starts the game the way a player runs it: builds it, starts the stand-ins from stubs/ that the game
# talks to, and opens MicroEmulator's window with the MIDlet (under xvfb-run when there is no display).
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
trap 'kill $(jobs -p) 2>/dev/null' EXIT INT TERM
java -cp target/classes server.GameServer &
java -cp target/classes maphost.MapHost 27080 stubs/maps &
set -- java -Dmicroedition.locale=en -cp "$CP" org.microemu.app.Main --appclassloader system --resizableDevice 240 320 Midlet --propertiesjad game.jad
if [ -z "$DISPLAY" ]; then
	set -- xvfb-run -a "$@"
fi
"$@"
