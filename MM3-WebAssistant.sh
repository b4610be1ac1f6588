#!/bin/sh
# MM3-WebAssistant - Proxy Offline Browser
# Java to use (version 1.4 or higher), e.g. JAVA=/usr/lib/jvm/java-17-openjdk-amd64/bin/java
JAVA=java

# the update and the start work in the installation folder
cd "`dirname "$0"`" || exit 1
exec "$JAVA" -jar MM3-WebAssistant.jar "$@"
