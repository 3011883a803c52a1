#!/bin/sh
# Makes the stub server's placeholder images (ImageMagick convert) and sounds (sox, lame) under data/; run once, the files are kept.
set -e
cd "$(dirname "$0")/data"
img() { # file, size, background, shape colour, shape
  mkdir -p "$(dirname "$1")"; convert -size "$2" "xc:$3" -fill "$4" -draw "$5" -strip "PNG8:$1"; }
tone() { # file, seconds, frequency
  mkdir -p "$(dirname "$1")"
  sox -V1 -n -r 16000 -c 1 -b 16 -t wav - synth "$2" sine "$3" fade 0.05 "$2" 0.1 vol 0.5 | lame --quiet -m m -b 16 - "$1"; }

i=0
for p in com.elvitec.athan com.example.quranreader com.example.qiblafinder com.example.tasbeehcounter com.example.hijricalendar; do
  i=$((i + 1)); c=$(echo "#2e7d32 #1565c0 #6a1b9a #ef6c00 #00838f" | cut -d' ' -f$i)
  img "content/promotion/${p}_icon.png" 96x96 white "$c" "circle 48,48 48,6"
  img "content/promotion/${p}_screen.png" 360x640 "$c" white "roundrectangle 40,120 320,520 20,20"
done
img content/wallpapers/crescent_iphone.png 640x1136 "#0d1b3e" "#f5e6a8" "circle 320,568 320,388"
img content/wallpapers/crescent_ipad.png 768x1024 "#0d1b3e" "#f5e6a8" "circle 384,512 384,312"
img content/wallpapers/lantern_iphone.png 640x1136 "#3e1f0d" "#ffb300" "rectangle 220,380 420,760"
img content/wallpapers/lantern_ipad.png 768x1024 "#3e1f0d" "#ffb300" "rectangle 284,312 484,712"
img content/wallpapers/arches_iphone.png 640x1136 "#e0d6c2" "#8d6e63" "ellipse 320,700 200,300 180,360"
img content/wallpapers/arches_ipad.png 768x1024 "#e0d6c2" "#8d6e63" "ellipse 384,640 220,320 180,360"
for f in content/wallpapers/*_iphone.png content/wallpapers/*_ipad.png; do
  convert "$f" -resize 25% -strip "PNG8:${f%.png}_thumb.png"; done
img content/cards/eid_mubarak.png 600x600 "#1b5e20" "#ffd54f" "circle 300,300 300,120"
img content/cards/ramadan_kareem.png 600x600 "#311b92" "#fff59d" "circle 300,300 300,160"
img content/cards/jumua_mubaraka.png 600x600 "#004d40" "#b2dfdb" "rectangle 150,150 450,450"
for n in 1 2 3; do c=$(echo "#37474f #4e342e #1a237e" | cut -d' ' -f$n)
  img "content/picture/phone/$n.png" 480x800 "$c" "#eceff1" "circle 240,400 240,$((250 + 20 * n))"
  img "content/picture/tablet/$n.png" 800x1280 "$c" "#eceff1" "circle 400,640 400,$((400 + 30 * n))"
done
for m in tv_makkah tv_madinah tv_quran tv_sunnah radio_quran radio_talks; do
  img "content/media/$m.png" 320x180 "#263238" "#80cbc4" "rectangle 120,50 200,130"; done
img content/today/hadith.png 600x400 "#f1f8e9" "#558b2f" "rectangle 100,80 500,320"
img content/today/post.png 600x400 "#e3f2fd" "#1565c0" "circle 300,200 300,80"
img content/today/event.png 600x400 "#fff3e0" "#e65100" "circle 300,200 300,60"
img content/today/countdown.png 600x400 "#ede7f6" "#4527a0" "circle 300,200 300,90"
img archive/cover.png 300x300 "#212121" "#bdbdbd" "circle 150,150 150,60"

tone content/sounds/athan_makkah_short.mp3 1 440; tone content/sounds/athan_makkah_full.mp3 3 440
tone content/sounds/athan_madinah_short.mp3 1 494; tone content/sounds/athan_madinah_full.mp3 3 494
tone content/sounds/athan_alaqsa_short.mp3 1 523; tone content/sounds/athan_alaqsa_full.mp3 3 523
tone content/sounds/athan_fajr_short.mp3 1 587; tone content/sounds/athan_fajr_full.mp3 3 587
tone content/radio/radio_quran.mp3 4 330
tone content/radio/radio_talks.mp3 4 392
tone archive/recitation.mp3 4 262
img places/icons/building/religious_mosque_.png 64x64 none "#2e7d32" "circle 32,32 32,6"
img places/icons/food/default_.png 64x64 none "#ef6c00" "circle 32,32 32,6"
