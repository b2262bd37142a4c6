#!/usr/bin/env bash
# Build step of the stand-in server: in <target>/standin/ makes, once, the server's key pair with a
# self-signed certificate for every host name in stubs/server/hosts (keystore.p12), the trust store
# the tests use (truststore.p12, that certificate only) and a first hosts file (all names at 127.0.0.1;
# the server rewrites it with the loopback address it binds). Usage: keys.sh <target dir> [java home]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1/standin
keytool=${2:+$2/bin/}keytool
names=$(grep -v '^#' "$here/hosts")
mkdir -p "$out"
[ -f "$out/hosts" ] || { echo "127.0.0.1 localhost"; for n in $names; do echo "127.0.0.1 $n"; done; } > "$out/hosts"
if [ ! "$out/truststore.p12" -nt "$here/hosts" ]; then
  rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/standin.crt"
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
  "$keytool" -genkeypair -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=${san%,}" 2>/dev/null
  "$keytool" -exportcert -keystore "$out/keystore.p12" -storepass changeit -alias standin -file "$out/standin.crt" 2>/dev/null
  "$keytool" -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias standin -file "$out/standin.crt" 2>/dev/null
fi
