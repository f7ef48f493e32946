#!/bin/sh
# Starts ThemeBuilder in MicroEmulator's window. The phone's drives C: and E: are the folders C: and
# E: under the folder given (default: phone/ here, which git ignores); they are made if missing.
# MicroEmulator's settings go to target/home, not to your home.
set -e
cd "$(dirname "$0")"
drives=$(realpath -m "${1:-phone}")
mkdir -p "$drives/C:" "$drives/E:" target/home/.microemulator
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cat > target/home/.microemulator/config2.xml <<XML
<config><extensions><extension>
<className>org.microemu.cldc.file.FileSystem</className>
<properties><property name="fsRoot" value="$drives"/></properties>
</extension></extensions></config>
XML
# The jar's manifest holds the MIDlet's attributes, as a jad would.
unzip -p target/themebuilder.jar META-INF/MANIFEST.MF > target/themebuilder.jad
# ThemeBuilder loads its icons while its class initializes, before it is the current MIDlet; MicroEmulator
# then looks for the images through java.lang.Class, which on Java 9 and later finds only what java.base
# holds, so the images are laid into java.base there.
exec java --patch-module java.base=src/main/resources --add-opens java.base/images=ALL-UNNAMED \
    -Duser.home="$PWD/target/home" -cp "$(cat target/classpath.txt)" org.microemu.app.Main \
    --appclasspath target/themebuilder.jar ThemeBuilder --propertiesjad target/themebuilder.jad
