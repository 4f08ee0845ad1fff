#!/usr/bin/env bash
# Makes the TLS key of the passport server stand-in (stubs/java/.../PassportServer) and a
# trust store holding its certificate, for 127.0.0.1 and localhost. Run by the build.
set -e
dir="$1"; pw=changeit
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/server.crt"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass $pw -keypass $pw \
  -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost >/dev/null 2>&1
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass $pw -file "$dir/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/trust.p12" -storepass $pw >/dev/null 2>&1
