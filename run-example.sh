#!/usr/bin/env bash
# Starts the example host: ./run-example.sh [--config FILE] [COMMAND_FILE]  (commands from stdin without a file)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djavax.net.ssl.trustStore=target/keys/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dpassport.server.keystore=target/keys/server.p12 \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" example.Main "$@"
