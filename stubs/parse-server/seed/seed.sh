#!/bin/sh
# Backend stand-in: loads the sample content into the Parse Server started by parse-up.sh. Every image in
# images/ and every list in json/ is uploaded under its own name (public at /parse/files/sunsetAppId/<name>),
# then one AppXML row {refCode, jsonChangeTag, jsonFile} is created per line of the table below.
set -eu
S=http://127.0.0.1:1337/parse
A="X-Parse-Application-Id: sunsetAppId"
M="X-Parse-Master-Key: sunsetMasterKey"
cd "$(dirname "$0")"
up() { curl -sSf -o /dev/null -X POST -H "$A" -H "$M" -H "Content-Type: $2" --data-binary "@$1" "$S/files/$(basename "$1")"; }
for f in images/*.png; do up "$f" image/png; done
n=0
while read -r code file; do
    up "json/$file" application/json
    curl -sSf -o /dev/null -X POST -H "$A" -H "$M" -H "Content-Type: application/json" \
        -d "{\"refCode\":$code,\"jsonChangeTag\":\"1\",\"jsonFile\":{\"__type\":\"File\",\"name\":\"$file\"}}" "$S/classes/AppXML"
    n=$((n + 1))
done <<'TABLE'
539 banners.json
599 promo_icons.json
535 more_apps.json
623 bg_sunset.json
299 bg_animal.json
300 bg_beach.json
569 bg_bike.json
570 bg_boat.json
564 bg_buggy.json
563 bg_car.json
566 bg_fashion.json
565 bg_kid.json
298 bg_love.json
571 bg_movie.json
305 bg_nature.json
306 bg_party.json
575 bg_gym.json
270 overlay_categories.json
2701 overlays_glow.json
2702 overlays_tint.json
201 sticker_categories.json
2011 stickers_shapes.json
2012 stickers_faces.json
TABLE
echo "seeded $n AppXML rows"
