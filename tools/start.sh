#!/usr/bin/env bash
# Starts the program: the replacement sync server from stubs/ on a free port of this machine, then the app under
# Robolectric as Android starts it (the manifest's Application, then its launcher activity, pointed at the server
# through its server address setting), and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
