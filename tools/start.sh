#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in backend and saves a PNG of its screen.
# Optional: -Dpeldatix.data=path/to/data.json for another backend data file.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
