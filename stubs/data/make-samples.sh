#!/bin/sh
# Remakes the sample SAS files under stubs/data with Debian's readstat.
# readstat crashes writing .sas7bdat straight from CSV, so each dataset goes CSV + metadata JSON -> .dta -> .sas7bdat.
# parso reads a column-text subheader's text as its size field from the subheader start + 8, while readstat
# writes (and checks) that field as the length - 20, so parso loses the last names and labels of a readstat file.
# fix() widens each text subheader's pointer length by 12 and adds 12 to its size field: both then read it whole.
# Run from anywhere: sh stubs/data/make-samples.sh (needs readstat and python3)
set -e
cd "$(dirname "$0")"
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
mkdir -p _DDE_ samples/study

# fix FILE.sas7bdat (64-bit, as readstat writes them): each column-text subheader (signature FD FF FF FF..)
fix() {
	python3 - "$1" <<'PY'
import struct, sys
f = sys.argv[1]; d = bytearray(open(f, 'rb').read())
hl, ps = struct.unpack('<ii', d[196:204])
for pg in range(hl, len(d), ps):
	for i in range(struct.unpack('<H', d[pg+36:pg+38])[0]):
		off, ln = struct.unpack('<qq', d[pg+40+24*i:pg+56+24*i])
		if d[pg+off:pg+off+4] == b'\xfd\xff\xff\xff':
			struct.pack_into('<q', d, pg+48+24*i, ln+12)
			struct.pack_into('<H', d, pg+off+8, ln-8)
open(f, 'wb').write(d)
PY
}
# make NAME OUT...: $T/NAME.csv + $T/NAME.json -> $T/NAME.dta -> each OUT (.sas7bdat or .xpt)
make() {
	n=$1; shift
	readstat "$T/$n.csv" "$T/$n.json" "$T/$n.dta" >/dev/null
	for out in "$@"; do
		rm -f "$out"; readstat "$T/$n.dta" "$out" >/dev/null
		case "$out" in *.sas7bdat) fix "$out";; esac
	done
}
# var TYPE NAME LABEL [MAXLEN]: one JSON variable entry
var() {
	if [ "$1" = STRING ]; then printf '{"type": "STRING", "name": "%s", "label": "%s", "max_len": %s}' "$2" "$3" "$4"
	else printf '{"type": "NUMERIC", "name": "%s", "label": "%s"}' "$2" "$3"; fi
}

cat > "$T/dm.csv" <<'CSV'
USUBJID,AGE,SEX,ARM
"DDE01-001",34,"F","Placebo"
"DDE01-002",51,"M","Drug A 10 mg"
"DDE01-003",46,"F","Drug A 10 mg"
"DDE01-004",62,"M","Placebo"
CSV
echo "{\"type\": \"SAS\", \"variables\": [$(var STRING USUBJID 'Unique Subject Identifier' 12), $(var NUMERIC AGE Age), $(var STRING SEX Sex 1), $(var STRING ARM 'Description of Planned Arm' 20)]}" > "$T/dm.json"
make dm _DDE_/DM.sas7bdat

cat > "$T/ae.csv" <<'CSV'
USUBJID,AETERM,AESEV,AESTDY
"DDE01-001","HEADACHE","MILD",3
"DDE01-002","NAUSEA","MODERATE",8
"DDE01-002","DIZZINESS","MILD",15
"DDE01-004","RASH","SEVERE",22
CSV
echo "{\"type\": \"SAS\", \"variables\": [$(var STRING USUBJID 'Unique Subject Identifier' 12), $(var STRING AETERM 'Reported Term for the Adverse Event' 40), $(var STRING AESEV 'Severity/Intensity' 10), $(var NUMERIC AESTDY 'Study Day of Start of Adverse Event')]}" > "$T/ae.json"
make ae _DDE_/AE.sas7bdat

cat > "$T/vs.csv" <<'CSV'
USUBJID,VSTESTCD,VSSTRESN,VISITNUM
"DDE01-001","SYSBP",121,1
"DDE01-001","DIABP",78,1
"DDE01-002","SYSBP",134,1
CSV
echo "{\"type\": \"SAS\", \"variables\": [$(var STRING USUBJID 'Unique Subject Identifier' 12), $(var STRING VSTESTCD 'Vital Signs Test Short Name' 8), $(var NUMERIC VSSTRESN 'Numeric Result/Finding in Standard Units'), $(var NUMERIC VISITNUM 'Visit Number')]}" > "$T/vs.json"
make vs samples/study/VS.sas7bdat

cat > "$T/lb.csv" <<'CSV'
USUBJID,LBTESTCD,LBSTRESN,LBSTRESU
"DDE01-001","ALT",22,"U/L"
"DDE01-002","ALT",41,"U/L"
"DDE01-003","GLUC",5.4,"mmol/L"
CSV
echo "{\"type\": \"SAS\", \"variables\": [$(var STRING USUBJID 'Unique Subject Identifier' 12), $(var STRING LBTESTCD 'Lab Test or Examination Short Name' 8), $(var NUMERIC LBSTRESN 'Numeric Result/Finding in Standard Units'), $(var STRING LBSTRESU 'Standard Units' 10)]}" > "$T/lb.json"
make lb samples/study/LB.sas7bdat samples/LB.xpt

# No package here writes a .sas7bcat: FORMATS.sas7bcat is a placeholder so that the library has a catalog member.
echo "Placeholder for a SAS format catalog (no package here writes one)." > _DDE_/FORMATS.sas7bcat
