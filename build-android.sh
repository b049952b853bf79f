#!/bin/sh
# Run by Maven in generate-sources: puts the classes of each AAR that the dependency plugin copied
# into target/aar on the class path (target/classes), and has aapt make R and the resource package.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
	dir="${aar%.aar}"
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "../$(basename "$aar")")
	if [ -f "$dir/classes.jar" ]; then
		(cd target/classes && jar xf "../../$dir/classes.jar")
	fi
done
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.v7.appcompat:android.support.compat \
	-M src/main/AndroidManifest.xml \
	-S src/main/res \
	-S target/aar/com.android.support.appcompat-v7/res \
	-S target/aar/com.android.support.support-compat/res \
	-A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J target/generated-sources/r \
	-F target/resources.ap_
