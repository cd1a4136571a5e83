#!/bin/bash
# Stand-in for the operating system's "print an HTML file" helper that the Data Definition
# Explorer runs on Unix (PrintHTML.printHTMLFile runs `sddprint.sh "<path>"`). Runtime.exec
# splits the command on white space and keeps the double quotes, so the arguments are joined
# again and the quotes stripped. On success it says on stdout what it printed, appends the same
# line to the file named by SDD_HELPER_LOG when that is set, and writes nothing to stderr
# (PrintHTML counts any stderr line as a failure). A missing file is reported on stderr with
# exit status 1.
path="$*"
path="${path#\"}"
path="${path%\"}"
if [ ! -f "$path" ]; then
	echo "sddprint.sh: no such file: $path" >&2
	exit 1
fi
line="sddprint.sh: printed $path"
echo "$line"
if [ -n "$SDD_HELPER_LOG" ]; then
	echo "$line" >> "$SDD_HELPER_LOG"
fi
