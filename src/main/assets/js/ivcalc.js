// IV calculator: the level table, the base stats and the search for IV combinations.
// IVCalcActivity injects this file into its WebView; JsHandler runs allLevels(), allIvs(...)
// and baseStats(...), and each hands its answer as a JSON string to the "JsHandler" object.

// level: CP multiplier, stardust and candy cost of the power-up from that level.
var LEVELS = [
    [1, 0.094, 200, 1], [1.5, 0.135137432, 200, 1],
    [2, 0.16639787, 200, 1], [2.5, 0.192650919, 200, 1],
    [3, 0.21573247, 400, 1], [3.5, 0.236572661, 400, 1],
    [4, 0.25572005, 400, 1], [4.5, 0.273530381, 400, 1],
    [5, 0.29024988, 600, 1], [5.5, 0.306057377, 600, 1],
    [6, 0.3210876, 600, 1], [6.5, 0.335445036, 600, 1],
    [7, 0.34921268, 800, 1], [7.5, 0.362457751, 800, 1],
    [8, 0.37523559, 800, 1], [8.5, 0.387592406, 800, 1],
    [9, 0.39956728, 1000, 1], [9.5, 0.411193551, 1000, 1],
    [10, 0.42250001, 1000, 1], [10.5, 0.432926419, 1000, 1],
    [11, 0.44310755, 1300, 2], [11.5, 0.453059958, 1300, 2],
    [12, 0.46279839, 1300, 2], [12.5, 0.472336083, 1300, 2],
    [13, 0.48168495, 1600, 2], [13.5, 0.4908558, 1600, 2],
    [14, 0.49985844, 1600, 2], [14.5, 0.508701765, 1600, 2],
    [15, 0.51739395, 1900, 2], [15.5, 0.525942511, 1900, 2],
    [16, 0.53435433, 1900, 2], [16.5, 0.542635767, 1900, 2],
    [17, 0.55079269, 2200, 2], [17.5, 0.558830576, 2200, 2],
    [18, 0.56675452, 2200, 2], [18.5, 0.574569153, 2200, 2],
    [19, 0.58227891, 2500, 2], [19.5, 0.589887917, 2500, 2],
    [20, 0.59740001, 2500, 2], [20.5, 0.604818814, 2500, 2],
    [21, 0.61215729, 3000, 3], [21.5, 0.619399365, 3000, 3],
    [22, 0.62656713, 3000, 3], [22.5, 0.633644533, 3000, 3],
    [23, 0.64065295, 3500, 3], [23.5, 0.647576426, 3500, 3],
    [24, 0.65443563, 3500, 3], [24.5, 0.661214806, 3500, 3],
    [25, 0.667934, 4000, 3], [25.5, 0.674577537, 4000, 3],
    [26, 0.68116492, 4000, 4], [26.5, 0.687680648, 4000, 4],
    [27, 0.69414365, 4500, 4], [27.5, 0.700538673, 4500, 4],
    [28, 0.70688421, 4500, 4], [28.5, 0.713164996, 4500, 4],
    [29, 0.71939909, 5000, 4], [29.5, 0.725571552, 5000, 4],
    [30, 0.7317, 5000, 4], [30.5, 0.734741009, 5000, 4],
    [31, 0.73776948, 6000, 6], [31.5, 0.740785574, 6000, 6],
    [32, 0.74378943, 6000, 6], [32.5, 0.746781211, 6000, 6],
    [33, 0.74976104, 7000, 8], [33.5, 0.752729087, 7000, 8],
    [34, 0.75568551, 7000, 8], [34.5, 0.758630378, 7000, 8],
    [35, 0.76156384, 8000, 10], [35.5, 0.764486065, 8000, 10],
    [36, 0.76739717, 8000, 10], [36.5, 0.770297266, 8000, 10],
    [37, 0.7731865, 9000, 12], [37.5, 0.776064962, 9000, 12],
    [38, 0.77893275, 9000, 12], [38.5, 0.781790055, 9000, 12],
    [39, 0.78463697, 10000, 15], [39.5, 0.787473578, 10000, 15],
    [40, 0.79030001, 10000, 15], [40.5, 0.792803968, 10000, 15]
];

// national number: base attack, defense, stamina.
var BASE_STATS = {
    1: [118, 118, 90],     // Bulbasaur
    4: [116, 96, 78],      // Charmander
    7: [94, 122, 88],      // Squirtle
    10: [55, 62, 90],      // Caterpie
    16: [85, 76, 80],      // Pidgey
    25: [112, 96, 70],     // Pikachu
    35: [116, 124, 140],   // Clefairy
    63: [195, 103, 50],    // Abra
    66: [137, 88, 140],    // Machop
    74: [132, 163, 80],    // Geodude
    92: [186, 70, 60],     // Gastly
    133: [104, 121, 110],  // Eevee
    147: [119, 94, 82],    // Dratini
    172: [77, 63, 40],     // Pichu
    236: [64, 64, 70]      // Tyrogue
};

function cpAt(stats, a, d, s, cpm) {
    return Math.max(10, Math.floor((stats[0] + a) * Math.sqrt(stats[1] + d) * Math.sqrt(stats[2] + s) * cpm * cpm / 10));
}

function hpAt(stats, s, cpm) {
    return Math.max(10, Math.floor((stats[2] + s) * cpm));
}

// Each level with its CP multiplier and the stardust and candy of the power-up that reaches it
// (the one from half a level below; none reaches level 1).
function allLevels() {
    var levels = [];
    for (var i = 0; i < LEVELS.length; i++) {
        var from = LEVELS[i - 1] || [0, 0, 0, 0];
        levels.push({level: LEVELS[i][0], cpm: LEVELS[i][1], dust: from[2], candy: from[3]});
    }
    JsHandler.levelsFound(JSON.stringify(levels));
}

function baseStats(number) {
    var stats = BASE_STATS[number];
    if (stats) {
        JsHandler.baseStatsFound(JSON.stringify({attack: stats[0], defense: stats[1], stamina: stats[2]}));
    }
}

// Every level whose power-up costs dust (whole levels only when never powered up) and every
// IV triple 0..15 that gives this cp and hp there.
function allIvs(number, cp, hp, dust, noPowerUp) {
    var stats = BASE_STATS[number];
    var found = [];
    if (stats) {
        for (var i = 0; i < LEVELS.length; i++) {
            var level = LEVELS[i][0];
            var cpm = LEVELS[i][1];
            if (LEVELS[i][2] != dust || (noPowerUp && level % 1 != 0)) {
                continue;
            }
            for (var s = 0; s <= 15; s++) {
                if (hpAt(stats, s, cpm) != hp) {
                    continue;
                }
                for (var a = 0; a <= 15; a++) {
                    for (var d = 0; d <= 15; d++) {
                        if (cpAt(stats, a, d, s, cpm) == cp) {
                            found.push({level: level, attack: a, defense: d, stamina: s, perfection: (a + d + s) / 45});
                        }
                    }
                }
            }
        }
    }
    JsHandler.ivsFound(JSON.stringify(found));
}
