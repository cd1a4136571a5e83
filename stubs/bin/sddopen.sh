#!/bin/bash
# Stand-in for the operating system's "open a file" helper that the Data Definition Explorer runs
# on Unix (MetadataServerClient.executeLocalApplication runs `sddopen.sh <path>`, the path one
# argument). On success it says on stdout what it opened, appends the same line to the file named
# by SDD_HELPER_LOG when that is set, and writes nothing to stderr. A missing file is reported on
# stderr with exit status 1.
path="$1"
if [ ! -f "$path" ]; then
	echo "sddopen.sh: no such file: $path" >&2
	exit 1
fi
line="sddopen.sh: opened $path"
echo "$line"
if [ -n "$SDD_HELPER_LOG" ]; then
	echo "$line" >> "$SDD_HELPER_LOG"
fi
