#!/bin/bash
# Stand-in for the operating system's "print an HTML file" helper that the Data Definition
# Explorer runs on Unix (PrintHTML.printHTMLFile runs `sddprint.sh <path>`, the path being its one
# argument, as a real print command takes it). On success it says on stdout what it printed,
# appends the same line to the file named by SDD_HELPER_LOG when that is set, and writes nothing
# to stderr (PrintHTML counts any stderr line as a failure). A missing file is reported on stderr
# with exit status 1.
path="$1"
if [ ! -f "$path" ]; then
	echo "sddprint.sh: no such file: $path" >&2
	exit 1
fi
line="sddprint.sh: printed $path"
echo "$line"
if [ -n "$SDD_HELPER_LOG" ]; then
	echo "$line" >> "$SDD_HELPER_LOG"
fi
