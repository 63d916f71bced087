package com.peldatix.admin.domain.model

/**
 * 18-point 360-degree spherical capture rig.
 * yaw = azimuth direction (0=Front, 90=Right, 180=Rear, 270=Left)
 * pitch = elevation direction (0=Level horizon, positive=up, negative=down)
 */
val FULL_360_SPHERICAL_TARGETS = listOf(
    // Tier 1: Eye-Level Belt - Horizon Ring (0° elevation, pitch = 0.0f) 8 Stations (Every 45°)
    PhotosphereTarget(1, 0f, 0f, "الأمام (0°)", "Front View"),
    PhotosphereTarget(2, 45f, 0f, "المماسية اليمين (45°)", "Front-Right 45°"),
    PhotosphereTarget(3, 90f, 0f, "الجانب الأيمن (90°)", "Right Profile 90°"),
    PhotosphereTarget(4, 135f, 0f, "الخلف الأيمن (135°)", "Rear-Right 135°"),
    PhotosphereTarget(5, 180f, 0f, "الخلف الكامل (180°)", "Full Rear 180°"),
    PhotosphereTarget(6, 225f, 0f, "الخلف الأيسر (225°)", "Rear-Left 225°"),
    PhotosphereTarget(7, 270f, 0f, "الجانب الأيسر (270°)", "Left Profile 270°"),
    PhotosphereTarget(8, 315f, 0f, "المماسية اليسار (315°)", "Front-Left 315°"),

    // Tier 2: Overhead Tier - High Ring (+35° elevation, pitch = 35.0f) 4 Stations (Every 90°)
    PhotosphereTarget(9, 0f, 35f, "أمامي علوي (+35°)", "Upper Front +35°"),
    PhotosphereTarget(10, 90f, 35f, "أيمن علوي (+35°)", "Upper Right +35°"),
    PhotosphereTarget(11, 180f, 35f, "خلفي علوي (+35°)", "Upper Rear +35°"),
    PhotosphereTarget(12, 270f, 35f, "أيسر علوي (+35°)", "Upper Left +35°"),

    // Tier 3: Zenith - Top Pole (+70° elevation, pitch = 70.0f) 1 Station
    PhotosphereTarget(13, 0f, 70f, "المسقط الرأسي الكامل (+70°)", "Top Zenith +70°"),

    // Tier 4: Under-Object Belt - Downward Ring (-35° elevation, pitch = -35.0f) 4 Stations (Every 90°)
    PhotosphereTarget(14, 0f, -35f, "أمامي سفلي (-35°)", "Lower Front -35°"),
    PhotosphereTarget(15, 90f, -35f, "أيمن سفلي (-35°)", "Lower Right -35°"),
    PhotosphereTarget(16, 180f, -35f, "خلفي سفلي (-35°)", "Lower Rear -35°"),
    PhotosphereTarget(17, 270f, -35f, "أيسر سفلي (-35°)", "Lower Left -35°"),

    // Tier 5: Base Plate - Nadir (-70° elevation, pitch = -70.0f) 1 Station
    PhotosphereTarget(18, 0f, -70f, "قاعدة المنتج السفلية (-70°)", "Bottom Base -70°")
)

/**
 * The default is the same list as the full rig, so changing FULL_360_SPHERICAL_TARGETS changes the
 * default too. It holds 18 stations with ids 1 to 18: 8 horizon stations 45° apart (360/8), 4 at
 * +35° and 4 at -35° spaced 90° apart (360/4), and one each at +70° and -70°.
 */
val DEFAULT_360_PHOTOSPHERE_TARGETS = FULL_360_SPHERICAL_TARGETS
