#!/usr/bin/env bash
# Build step (generate-test-resources): a self-signed certificate for the backend stand-in's https hosts
# (stubs/backend/hosts names them as this machine) and a trust store holding it for the test JVM.
set -euo pipefail
dir=target/backend
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
hosts=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/backend/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=club-backend.example" \
  -ext "SAN=${hosts%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias backend -file "$dir/server.cer" -keystore "$dir/trust.p12" -storetype PKCS12 \
  -storepass changeit
