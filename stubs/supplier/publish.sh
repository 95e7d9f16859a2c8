#!/usr/bin/env bash
# Stand-in for the supplier system: publishes one supplier event to the service's queue.
# Usage: bash stubs/supplier/publish.sh NAME JSON [QUEUE], for example
#   bash stubs/supplier/publish.sh ChannelGradeRefreshedEvent '{"channelId":"c1","gradeName":"gold"}'
set -euo pipefail
cd "$(dirname "$0")/../.."
[ -f target/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
[ -d target/classes/com/yn/supplier ] || mvn -q -B compile
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.text=ALL-UNNAMED --add-opens java.desktop/java.awt.font=ALL-UNNAMED -cp "target/classes:$(cat target/classpath.txt)" stubs/supplier/SupplierEventPublisher.java "$@"
