/*
 * Loads and holds the game's images as Sprite objects in a fixed table indexed by the IMG_
 * constants, and draws from that table. Loading is spread over repeated loadProgress calls, so a
 * loading screen drawn by drawStartupScreen can show loadPercent between calls. Before the first
 * loadProgress, and after release or releaseAll, the draw methods return without drawing. When a slot is
 * empty, the draw, anchor, size and frame-count lookups switch to a related sprite or a fixed
 * size. Smaller logo and radar tables are built and dropped as whole units. createBuffer manages a
 * screen-sized off-screen image and turns it off for good if creation fails.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
    /**
     * Each IMG_ value is a slot in the sprites table. loadProgress visits slots in this numeric order,
     * not in the order they are constructed, so where a slot sits here decides when it is handled.
     */
    public static final int IMG_CUR_BUILD = 0;
    public static final int IMG_CUR_MOVE = 1;
    public static final int IMG_CUR_UPGRADE = 2;
    public static final int IMG_CUR_BUILD_OVERLAY = 3;
    public static final int IMG_GROUND = 4;
    public static final int IMG_TANK_DOUBLE_GUN_OLD = 5;
    public static final int IMG_ROCKET_GUN_OLD = 6;
    public static final int IMG_ROBOT_GUN_OLD = 7;
    public static final int IMG_TANK_GUN_OLD = 8;
    public static final int IMG_TYREL_T1 = 9;
    public static final int IMG_TYREL_T3 = 10;
    public static final int IMG_TYREL_T4 = 11;
    public static final int IMG_TYREL_T5 = 12;
    public static final int IMG_ROCKET = 13;
    public static final int IMG_CLOUD_WHITE = 14;
    public static final int IMG_CLOUD_BLACK = 15;
    public static final int IMG_EXPLOSION = 16;
    public static final int IMG_COLOR_FLAGS = 17;
    public static final int IMG_HEART_ICON = 18;
    public static final int IMG_BG_TILE = 19;
    public static final int IMG_BORDER = 20;
    public static final int IMG_ROUND_CORNER = 21;
    public static final int IMG_EXPL_BIG = 22;
    public static final int IMG_TREE = 23;
    public static final int IMG_SHADER = 24;
    public static final int IMG_FLASH_YELLOW = 25;
    public static final int IMG_FLASH_BLUE = 26;
    public static final int IMG_LIGHTNING = 27;
    public static final int IMG_MENU_BAR = 28;
    public static final int IMG_FILM = 29;
    public static final int IMG_LOCK = 30;
    /**
     * Value 31 has no constant and no sprite. Its slot stays null, and loadProgress
     * steps over it while still counting it toward progress.
     */
    public static final int IMG_TRACK_H = 32;
    public static final int IMG_TRACK_V = 33;
    public static final int IMG_ARROW_L = 34;
    public static final int IMG_ARROW_R = 35;
    public static final int IMG_ARROW_U = 36;
    public static final int IMG_ARROW_D = 37;
    public static final int IMG_HP = 38;
    public static final int IMG_HP_YELLOW = 39;
    public static final int IMG_HP_RED = 40;
    public static final int IMG_UPGRADE_INDICATOR = 41;
    public static final int IMG_BLUE_BASE = 42;
    public static final int IMG_RED_BASE = 43;
    public static final int IMG_GROUND_ADD = 44;
    public static final int IMG_TURRET_BUILDING = 45;
    public static final int IMG_CUR_BUILD_BLUE = 46;
    public static final int IMG_CUR_MOVE_BLUE = 47;
    public static final int IMG_CUR_BUILD_RED = 48;
    public static final int IMG_CUR_MOVE_RED = 49;
    public static final int IMG_SOFTKEY_TIME = 50;
    public static final int IMG_SOFTKEY_STASIS = 51;
    public static final int IMG_SOFTKEY_BOMBER = 52;
    public static final int IMG_SOFTKEY_BACK = 53;
    public static final int IMG_SOFTKEY_LIGHT = 54;
    public static final int IMG_STAZIS_START = 55;
    public static final int IMG_STAZIS_MID = 56;
    public static final int IMG_STAZIS_END = 57;
    public static final int IMG_BOMBER = 58;
    public static final int IMG_BTN_UPGRADE_DAMAGE = 59;
    public static final int IMG_BTN_UPGRADE_RATE = 60;
    public static final int IMG_BTN_UPGRADE_RANGE = 61;
    public static final int IMG_UPGRADE_BTN_L = 62;
    public static final int IMG_UPGRADE_BTN_R = 63;
    public static final int IMG_UPGRADE_BTN_U = 64;
    public static final int IMG_UPGRADE_BTN_D = 65;
    public static final int IMG_UPGRADE_BTN_UL = 66;
    public static final int IMG_UPGRADE_BTN_UR = 67;
    public static final int IMG_UPGRADE_BTN_DL = 68;
    public static final int IMG_UPGRADE_BTN_DR = 69;
    public static final int IMG_UPGRADE_BTN_MID = 70;
    public static final int IMG_UPGRADE_BTN_L_LIGHT = 71;
    public static final int IMG_UPGRADE_BTN_R_LIGHT = 72;
    public static final int IMG_UPGRADE_BTN_U_LIGHT = 73;
    public static final int IMG_UPGRADE_BTN_D_LIGHT = 74;
    public static final int IMG_UPGRADE_BTN_UL_LIGHT = 75;
    public static final int IMG_UPGRADE_BTN_UR_LIGHT = 76;
    public static final int IMG_UPGRADE_BTN_DL_LIGHT = 77;
    public static final int IMG_UPGRADE_BTN_DR_LIGHT = 78;
    public static final int IMG_STAR_CONTOUR = 79;
    public static final int IMG_STAR_RED_FILL = 80;
    public static final int IMG_STAR_FILL = 81;
    public static final int IMG_T_TACTICS = 82;
    public static final int IMG_T_MECH = 83;
    public static final int IMG_T_ARTILERY = 84;
    public static final int IMG_T_SNABJENIE = 85;
    public static final int IMG_T_SNIPER = 86;
    public static final int IMG_T_ENERGY = 87;
    public static final int IMG_BTN_L = 88;
    public static final int IMG_BTN_R = 89;
    public static final int IMG_BTN_U = 90;
    public static final int IMG_BTN_D = 91;
    public static final int IMG_BTN_UL = 92;
    public static final int IMG_BTN_UR = 93;
    public static final int IMG_BTN_DL = 94;
    public static final int IMG_BTN_DR = 95;
    public static final int IMG_BTN_MID = 96;
    public static final int IMG_BTN_L_LIGHT = 97;
    public static final int IMG_BTN_R_LIGHT = 98;
    public static final int IMG_BTN_U_LIGHT = 99;
    public static final int IMG_BTN_D_LIGHT = 100;
    public static final int IMG_BTN_UL_LIGHT = 101;
    public static final int IMG_BTN_UR_LIGHT = 102;
    public static final int IMG_BTN_DL_LIGHT = 103;
    public static final int IMG_BTN_DR_LIGHT = 104;
    public static final int IMG_BORDER_L = 105;
    public static final int IMG_BORDER_R = 106;
    public static final int IMG_BORDER_U = 107;
    public static final int IMG_BORDER_D = 108;
    public static final int IMG_BORDER_UL = 109;
    public static final int IMG_BORDER_UR = 110;
    public static final int IMG_BORDER_DL = 111;
    public static final int IMG_BORDER_DR = 112;
    public static final int IMG_PAGE_BACK = 113;
    public static final int IMG_PAGE_FORWARD = 114;
    public static final int IMG_BTN_BACK = 115;
    public static final int IMG_TANK_RED = 116;
    public static final int IMG_TANK_GUN_RED = 117;
    public static final int IMG_TANK_DOUBLE_RED = 118;
    public static final int IMG_TANK_DOUBLE_GUN_RED = 119;
    public static final int IMG_ROCKET_TANK_BASE_RED = 120;
    public static final int IMG_ROCKET_TANK_GUN_RED = 121;
    public static final int IMG_TRIKE_RED_MOVE = 122;
    public static final int IMG_ROBOT_RED = 123;
    public static final int IMG_ROBOT_GUN_RED = 124;
    public static final int IMG_STAR_CONTOUR_SMALL = 125;
    public static final int IMG_STAR_FILL_SMALL = 126;
    public static final int IMG_DIGIT_0 = 127;
    public static final int IMG_DIGIT_1 = 128;
    public static final int IMG_DIGIT_2 = 129;
    public static final int IMG_DIGIT_3 = 130;
    public static final int IMG_DIGIT_4 = 131;
    public static final int IMG_DIGIT_5 = 132;
    public static final int IMG_DIGIT_6 = 133;
    public static final int IMG_DIGIT_7 = 134;
    public static final int IMG_DIGIT_8 = 135;
    public static final int IMG_DIGIT_9 = 136;
    public static final int IMG_FLYER_RED = 137;
    public static final int IMG_STAR_RED_CONTOUR = 138;
    public static final int IMG_T_LEARN = 139;
    public static final int IMG_T_UNLEARN = 140;
    /**
     * TOTAL sizes the table and must exceed every IMG_ value. LAST_INDEX is the last index loadProgress
     * handles before it finishes, so a slot above LAST_INDEX would be allocated but never passed to
     * setMode.
     */
    public static final int TOTAL = 141;
    public static final int LAST_INDEX = 140;

    // Logo Graphics IMG
    public static final int LOGO_ROBODEF = 0;
    public static final int LOGO_BG_NOISE = 1;
    public static final int LOGO_ROBODEF_GEAR = 2;
    /**
     * Slots 3 and 4 of the logo table, logoSprites, have no constant and are never filled.
     */
    public static final int LOGO_STUDIO = 5;
    public static final int LOGO_PUBLISHER = 6;
    public static final int LOGO_PARTNER = 7;
    // Radar Images
    public static final int RADAR_MAIN = 0;
    public static final int RADAR_WAVES = 1;

    /**
     * The main table. It is null until the first loadProgress and again after release or releaseAll; the
     * draw methods test for that and return early.
     */
    private static Sprite[] sprites;
    /**
     * Equals loadIndex times 7092, a fixed-point value that becomes a percentage when divided by
     * 10000. At the last counted index, 140, this gives 99, and the finishing call then reports
     * 100 outright.
     */
    private static int loadAccum;
    private static int loadPercent;
    /**
     * The next slot loadProgress will pass to setMode.
     */
    private static int loadIndex = 0;
    /**
     * The screen-sized off-screen image made by createBuffer. It is null until made, after a failed
     * creation, or after releaseAll.
     */
    public static Image bufferImage;
    /**
     * Cleared for good once buffer creation throws; while it is false, createBuffer does nothing.
     */
    public static boolean bufferEnabled = true;
    public static boolean bufferValid = false;
    /**
     * Stays -1 until a buffer is made. It is then 1 for portrait or square screens and 0 for
     * landscape ones.
     */
    public static int bufferOrientation = -1;
    /**
     * The Graphics of bufferImage, set and cleared together with it.
     */
    public static Graphics bufferGraphics;
    public static Sprite[] logoSprites;
    /**
     * Built only by loadRadar and kept until releaseRadar or release.
     */
    private static Sprite[] radarSprites;

    /**
     * Returns the cache to its unloaded state, so the next loadProgress builds every Sprite again. It
     * also drops the logo and radar tables; draw calls made before the rebuild return without
     * drawing.
     */
    public static final void release() {
        sprites = null;
        loadPercent = 0;
        loadAccum = 0;
        loadIndex = 0;
        releaseLogos();
        releaseRadar();
    }
    // Return value: percent loaded 0-100
    public static final int loadProgress(int quality){
        // The incoming mode is swapped before use: 1 becomes 0, and 0 or any other value becomes
        // 1. Only a caller passing 1 gets setMode(0).
        switch(quality){
            case 0: quality =1; break;
            case 1: quality =0; break;
            default: quality =1; break;
        }
            // Building only when the table is null lets the caller loop without tracking the first
            // call, and a call after release starts over.
            if(null==sprites){
                sprites = new Sprite[TOTAL];
                    //cursors
                    sprites[IMG_CUR_MOVE] = new Sprite("/cur_move.png", 4, 0);
                    sprites[IMG_CUR_BUILD] = new Sprite("/cur_build.png", 6, 0);
                    
                    // This slot shares its image path with IMG_TANK_DOUBLE_GUN_RED below. The
                    // rocket and tank gun _OLD slots likewise share paths with their _RED slots.
                    sprites[IMG_TANK_DOUBLE_GUN_OLD] = new Sprite("/mobs/Tank_double/Tank_double_red_gun.png", 16, 0);
                    
                    sprites[IMG_BG_TILE] = new Sprite("/back_noise.png", 6, 0);
                    sprites[IMG_BORDER] = new Sprite("/menu_frame.png", 8, 1);
                    sprites[IMG_CUR_BUILD_OVERLAY] = new Sprite("/cur_build_overlay.png", 2, 0);
                    sprites[IMG_EXPLOSION] = new Sprite("/explosion01.png", 8, 0);
                    sprites[IMG_CLOUD_WHITE] = new Sprite("/cloud_smoking_white.png", 8, 0);
                    sprites[IMG_COLOR_FLAGS] = new Sprite("/color_flags.png", 3, 0);
                    sprites[IMG_FLASH_YELLOW] = new Sprite("/flash_yellow.png", 4, 1);
                    sprites[IMG_ROCKET_GUN_OLD] = new Sprite("/mobs/Rocket_tank/Tank_rocket_red_gun.png", 16, 0);
                    sprites[IMG_ROCKET] = new Sprite("/rocket_rotating_5.png", 16, 0);
                    sprites[IMG_TANK_GUN_OLD] = new Sprite("/mobs/Tank/Tank_red_gun.png", 16, 0);
                    sprites[IMG_EXPL_BIG] = new Sprite("/expl_big.png", 19, 1);
                    sprites[IMG_TRACK_H] = new Sprite("/track_horiz.png", 3, 1);
                    sprites[IMG_TRACK_V] = new Sprite("/track_vert.png", 3, 1);
                    sprites[IMG_ARROW_L] = new Sprite("/arrow_left.png", 1, 0);
                    sprites[IMG_ARROW_R] = new Sprite("/arrow_right.png", 1, 0);
                    sprites[IMG_ARROW_U] = new Sprite("/arrow_up.png", 1, 0);
                    sprites[IMG_ARROW_D] = new Sprite("/arrow_down.png", 1, 0);
                    sprites[IMG_ROBOT_GUN_OLD] = new Sprite("/robot_head.png", 16, 0);
                    sprites[IMG_CLOUD_BLACK] = new Sprite("/cloud_smoking_black.png", 8, 0);
                    sprites[IMG_CUR_UPGRADE] = new Sprite("/cur_upgrade.png", 6, 0);
                    sprites[IMG_FLASH_BLUE] = new Sprite("/flash_blue.png", 4, 1);
                    sprites[IMG_LIGHTNING] = new Sprite("/lightning_effect.png", 8, 1);
                    sprites[IMG_TREE] = new Sprite("/tree.png", 1, 1);
                    sprites[IMG_MENU_BAR] = new Sprite("/menu_top_bar.png", 1, 1);
                    sprites[IMG_SHADER] = new Sprite("/shader.png", 4, 1);
                    sprites[IMG_FILM] = new Sprite("/film_effect.png", 1, 1);
                    sprites[IMG_TYREL_T1] = new Sprite("/tyrel_type1.png", 16, 1);
                    sprites[IMG_TYREL_T3] = new Sprite("/tyrel_type3.png", 16, 1);
                    sprites[IMG_TYREL_T4] = new Sprite("/tyrel_type4.png", 16, 1);
                    sprites[IMG_TYREL_T5] = new Sprite("/tyrel_type5.png", 16, 0);
                    sprites[IMG_ROUND_CORNER] = new Sprite("/round_corner.png", 2, 0);
                    sprites[IMG_HEART_ICON] = new Sprite("/heart_icon.png", 3, 0);
                    sprites[IMG_LOCK] = new Sprite("/lock.png", 1, 0);
                    sprites[IMG_GROUND] = new Sprite("/ground.png", 5, 6, 0);
                    // The three HP sprites are built with -1 as their count argument. drawSprite
                    // always draws them from their own slot, whatever frame is asked for.
                    sprites[IMG_HP] = new Sprite("/hp.png", -1, 0);
                    sprites[IMG_HP_YELLOW] = new Sprite("/hp_yellow.png", -1, 0);
                    sprites[IMG_HP_RED] = new Sprite("/hp_red.png", -1, 0);
                    sprites[IMG_UPGRADE_INDICATOR] = new Sprite("/upgrade_indicator.png", 3, 0);
                    sprites[IMG_BLUE_BASE] = new Sprite("/turret_base_blue.png", 4, 0);
                    sprites[IMG_RED_BASE] = new Sprite("/turret_base_red.png", 4, 0);
                    sprites[IMG_GROUND_ADD] = new Sprite("/ground_add.png", 5, 5, 1);
                    sprites[IMG_TURRET_BUILDING] = new Sprite("/turret_building.png", 12, 1);
                    sprites[IMG_CUR_MOVE_BLUE] = new Sprite("/cur_move_blue.png", 4, 1);
                    sprites[IMG_CUR_BUILD_BLUE] = new Sprite("/cur_build_blue.png", 6, 1);
                    sprites[IMG_CUR_MOVE_RED] = new Sprite("/cur_move_red.png", 4, 1);
                    sprites[IMG_CUR_BUILD_RED] = new Sprite("/cur_build_red.png", 6, 1);
                    // The softkey images come in two sets, chosen by Screen.sizeClass. Any
                    // other size leaves these five slots null, and drawing them then does nothing,
                    // because drawSprite has no fallback for them.
                    if (Screen.sizeClass==1||Screen.sizeClass==2){
                        sprites[IMG_SOFTKEY_TIME] = new Sprite("/softkeys/240_320/btn_time.png", 1, 0);
                        sprites[IMG_SOFTKEY_STASIS] = new Sprite("/softkeys/240_320/btn_stazis.png", 1, 0);
                        sprites[IMG_SOFTKEY_BOMBER] = new Sprite("/softkeys/240_320/btn_bomber.png", 1, 0);
                        sprites[IMG_SOFTKEY_BACK] = new Sprite("/softkeys/240_320/btn_back.png", 1, 0);
                        sprites[IMG_SOFTKEY_LIGHT] = new Sprite("/softkeys/240_320/btn_softkey_light.png", 1, 0);
                    } else if (Screen.sizeClass==0){
                        sprites[IMG_SOFTKEY_TIME] = new Sprite("/softkeys/176_208/btn_time.png", 1, 0);
                        sprites[IMG_SOFTKEY_STASIS] = new Sprite("/softkeys/176_208/btn_stazis.png", 1, 0);
                        sprites[IMG_SOFTKEY_BOMBER] = new Sprite("/softkeys/176_208/btn_bomber.png", 1, 0);
                        sprites[IMG_SOFTKEY_BACK] = new Sprite("/softkeys/176_208/btn_back.png", 1, 0);
                        sprites[IMG_SOFTKEY_LIGHT] = new Sprite("/softkeys/176_208/btn_softkey_light.png", 1, 0);
                    }
                    sprites[IMG_STAZIS_START] = new Sprite("/stasis_field/stazis_pole_start.png", 6, 0);
                    sprites[IMG_STAZIS_MID] = new Sprite("/stasis_field/stazis_pole_mid.png", 3, 0);
                    sprites[IMG_STAZIS_END] = new Sprite("/stasis_field/stazis_pole_end.png", 3, 0);
                    sprites[IMG_BOMBER] = new Sprite("/bomber_rotating8bit.png", 16, 0);
                    sprites[IMG_BTN_UPGRADE_DAMAGE] = new Sprite("/gun_upgrade/btn_uron.png", 1, 0);
                    sprites[IMG_BTN_UPGRADE_RATE] = new Sprite("/gun_upgrade/btn_rate.png", 1, 0);
                    sprites[IMG_BTN_UPGRADE_RANGE] = new Sprite("/gun_upgrade/btn_range.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_L] = new Sprite("/gun_upgrade/btn_common_L.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_R] = new Sprite("/gun_upgrade/btn_common_R.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_U] = new Sprite("/gun_upgrade/btn_common_U.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_D] = new Sprite("/gun_upgrade/btn_common_D.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_UL] = new Sprite("/gun_upgrade/btn_common_UL.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_UR] = new Sprite("/gun_upgrade/btn_common_UR.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_DL] = new Sprite("/gun_upgrade/btn_common_DL.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_DR] = new Sprite("/gun_upgrade/btn_common_DR.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_MID] = new Sprite("/gun_upgrade/btn_common_MID.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_L_LIGHT] = new Sprite("/gun_upgrade/btn_light_L.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_R_LIGHT] = new Sprite("/gun_upgrade/btn_light_R.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_U_LIGHT] = new Sprite("/gun_upgrade/btn_light_U.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_D_LIGHT] = new Sprite("/gun_upgrade/btn_light_D.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_UL_LIGHT] = new Sprite("/gun_upgrade/btn_light_UL.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_UR_LIGHT] = new Sprite("/gun_upgrade/btn_light_UR.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_DL_LIGHT] = new Sprite("/gun_upgrade/btn_light_DL.png", 1, 0);
                    sprites[IMG_UPGRADE_BTN_DR_LIGHT] = new Sprite("/gun_upgrade/btn_light_DR.png", 1, 0);
                    sprites[IMG_STAR_CONTOUR] = new Sprite("/stars/star_contour_yell.png", 1, 0);
                    sprites[IMG_STAR_RED_CONTOUR] = new Sprite("/stars/star_contour_red.png", 1, 0);
                    sprites[IMG_STAR_RED_FILL] = new Sprite("/stars/star_fill_red.png", 1, 0);
                    sprites[IMG_STAR_FILL] = new Sprite("/stars/star_fill_yell.png", 1, 0);
                    sprites[IMG_T_TACTICS] = new Sprite("/talants/tactics.png", 1, 0);
                    sprites[IMG_T_MECH] = new Sprite("/talants/mech.png", 1, 0);
                    sprites[IMG_T_ARTILERY] = new Sprite("/talants/artilery.png", 1, 0);
                    sprites[IMG_T_SNABJENIE] = new Sprite("/talants/snabjenie.png", 1, 0);
                    sprites[IMG_T_SNIPER] = new Sprite("/talants/sniper.png", 1, 0);
                    sprites[IMG_T_ENERGY] = new Sprite("/talants/energy.png", 1, 0);
                    sprites[IMG_T_LEARN] = new Sprite("/talants/learn.png", 1, 0);
                    sprites[IMG_T_UNLEARN] = new Sprite("/talants/unlearn.png", 1, 0);
                    sprites[IMG_BTN_L] = new Sprite("/interfaces/btn_L.png", 1, 0);
                    sprites[IMG_BTN_R] = new Sprite("/interfaces/btn_R.png", 1, 0);
                    sprites[IMG_BTN_U] = new Sprite("/interfaces/btn_U.png", 1, 0);
                    sprites[IMG_BTN_D] = new Sprite("/interfaces/btn_D.png", 1, 0);
                    sprites[IMG_BTN_UL] = new Sprite("/interfaces/btn_UL.png", 1, 0);
                    sprites[IMG_BTN_UR] = new Sprite("/interfaces/btn_UR.png", 1, 0);
                    sprites[IMG_BTN_DL] = new Sprite("/interfaces/btn_DL.png", 1, 0);
                    sprites[IMG_BTN_DR] = new Sprite("/interfaces/btn_DR.png", 1, 0);
                    sprites[IMG_BTN_MID] = new Sprite("/interfaces/btn_MID.png", 1, 0);
                    sprites[IMG_BTN_L_LIGHT] = new Sprite("/interfaces/light_L.png", 1, 0);
                    sprites[IMG_BTN_R_LIGHT] = new Sprite("/interfaces/light_R.png", 1, 0);
                    sprites[IMG_BTN_U_LIGHT] = new Sprite("/interfaces/light_U.png", 1, 0);
                    sprites[IMG_BTN_D_LIGHT] = new Sprite("/interfaces/light_D.png", 1, 0);
                    sprites[IMG_BTN_UL_LIGHT] = new Sprite("/interfaces/light_UL.png", 1, 0);
                    sprites[IMG_BTN_UR_LIGHT] = new Sprite("/interfaces/light_UR.png", 1, 0);
                    sprites[IMG_BTN_DL_LIGHT] = new Sprite("/interfaces/light_DL.png", 1, 0);
                    sprites[IMG_BTN_DR_LIGHT] = new Sprite("/interfaces/light_DR.png", 1, 0);
                    sprites[IMG_BORDER_L] = new Sprite("/interfaces/border_L.png", 1, 0);
                    sprites[IMG_BORDER_R] = new Sprite("/interfaces/border_R.png", 1, 0);
                    sprites[IMG_BORDER_U] = new Sprite("/interfaces/border_U.png", 1, 0);
                    sprites[IMG_BORDER_D] = new Sprite("/interfaces/border_D.png", 1, 0);
                    sprites[IMG_BORDER_UL] = new Sprite("/interfaces/border_UL.png", 1, 0);
                    sprites[IMG_BORDER_UR] = new Sprite("/interfaces/border_UR.png", 1, 0);
                    sprites[IMG_BORDER_DL] = new Sprite("/interfaces/border_DL.png", 1, 0);
                    sprites[IMG_BORDER_DR] = new Sprite("/interfaces/border_DR.png", 1, 0);
                    // Like the softkeys, this back button exists only for screen sizes 0 to 2.
                    if (Screen.sizeClass==1||Screen.sizeClass==2){
                        sprites[IMG_BTN_BACK] = new Sprite("/interfaces/back.png", 1, 0);
                    } else if (Screen.sizeClass==0){
                        sprites[IMG_BTN_BACK] = new Sprite("/interfaces/back_176.png", 1, 0);
                    }
                    sprites[IMG_PAGE_BACK] = new Sprite("/interfaces/page_back.png", 1, 0);
                    sprites[IMG_PAGE_FORWARD] = new Sprite("/interfaces/page_fwd.png", 1, 0);
                    sprites[IMG_TANK_RED] = new Sprite("/mobs/Tank/Tank_red.png", 12, 0);
                    sprites[IMG_TANK_GUN_RED] = new Sprite("/mobs/Tank/Tank_red_gun.png", 16, 0);
                    sprites[IMG_TANK_DOUBLE_RED] = new Sprite("/mobs/Tank_double/Tank_double_red.png", 12, 0);
                    sprites[IMG_TANK_DOUBLE_GUN_RED] = new Sprite("/mobs/Tank_double/Tank_double_red_gun.png", 16, 0);
                    sprites[IMG_ROCKET_TANK_BASE_RED] = new Sprite("/mobs/Rocket_tank/Tank_rocket_red_base.png", 12, 0);
                    sprites[IMG_ROCKET_TANK_GUN_RED] = new Sprite("/mobs/Rocket_tank/Tank_rocket_red_gun.png", 16, 0);
                    sprites[IMG_TRIKE_RED_MOVE] = new Sprite("/mobs/Trike/trike_red_tiles.png", 7, 4, 0);
                    sprites[IMG_ROBOT_RED] = new Sprite("/mobs/robot/robot_red_base.png", 12, 0);
                    sprites[IMG_ROBOT_GUN_RED] = new Sprite("/mobs/robot/robot_red_gun.png", 16, 0);
                    sprites[IMG_FLYER_RED] = new Sprite("/mobs/Flyer/flyer_red.png", 12, 0);
                    sprites[IMG_STAR_CONTOUR_SMALL] = new Sprite("/stars/star_contour_small.png", 1, 0);
                    sprites[IMG_STAR_FILL_SMALL] = new Sprite("/stars/star_fill_yell_small.png", 1, 0);
                    sprites[IMG_DIGIT_0] = new Sprite("/digits/digits_0.png", 1, 0);
                    sprites[IMG_DIGIT_1] = new Sprite("/digits/digits_1.png", 1, 0);
                    sprites[IMG_DIGIT_2] = new Sprite("/digits/digits_2.png", 1, 0);
                    sprites[IMG_DIGIT_3] = new Sprite("/digits/digits_3.png", 1, 0);
                    sprites[IMG_DIGIT_4] = new Sprite("/digits/digits_4.png", 1, 0);
                    sprites[IMG_DIGIT_5] = new Sprite("/digits/digits_5.png", 1, 0);
                    sprites[IMG_DIGIT_6] = new Sprite("/digits/digits_6.png", 1, 0);
                    sprites[IMG_DIGIT_7] = new Sprite("/digits/digits_7.png", 1, 0);
                    sprites[IMG_DIGIT_8] = new Sprite("/digits/digits_8.png", 1, 0);
                    sprites[IMG_DIGIT_9] = new Sprite("/digits/digits_9.png", 1, 0);
                    // The counters are zeroed after building so that this same call goes on to
                    // handle slot 0.
                    loadPercent = 0;
                    loadAccum = 0;
                    loadIndex = 0;
            }
            // This guard stops the read at the end of the table.
            if(loadIndex<sprites.length){
                // Null slots (unused indices and softkeys for other screen sizes) are skipped, but
                // they still count toward progress.
                if (sprites[loadIndex] != null) {
                    sprites[loadIndex].setMode(quality);
                }
            }
            // For example, after the call that handles slot 69, loadIndex is 70 and progress is
            // 7092 × 70 / 10000 = 49. The first call reports 0, since 7092 / 10000 rounds down.
            if (loadIndex<LAST_INDEX) {
                loadIndex++;
                loadAccum = 7092*loadIndex;
                loadPercent = loadAccum/10000;
            } else {
                // This final pass replaces any sprite whose loaded flag is still false with null.
                // The draw and size methods then treat that slot as missing and use their
                // fallbacks.
                for (int i = 0; i < sprites.length; i++) {
                    if(sprites[i]!=null){
                        if (!sprites[i].loaded){
                            sprites[i] = null; // Sprite didn't load, remove it
                        }
                    }
                }
                // The finishing call is the one where loadIndex has reached LAST_INDEX. It reports 100,
                // even though the last computed value was 99.
                loadPercent = 100;
                return 100;
            }
        return loadPercent;
    }
    /**
     * Shifts the point by the sprite's anchor, so x and y name the anchor point rather than the
     * top-left corner, then draws through drawSprite, which applies its own slot fallbacks. For
     * example, an anchor of (8, 12) and a target of (100, 50) draws at (92, 38).
     */
    public static final void drawAnchored(Graphics g, int image, int frame, int x, int y){
        if(null==sprites){
            return;
        }
        Sprite spr = sprites[image];
        if(spr!=null){
            x -= spr.anchorX;
            y -= spr.anchorY;
        } else{
            // missing sprites borrow the anchor of a sprite with the same layout
            switch(image){
                // The substitute slot must hold a sprite, because its anchor is read without a
                // null check. For empty slots not listed here, the point is passed on unshifted.
                case IMG_TYREL_T1:
                    x -= sprites[IMG_TANK_GUN_OLD].anchorX;
                    y -= sprites[IMG_TANK_GUN_OLD].anchorY;
                    break;
                case IMG_TYREL_T3:
                    x -= sprites[IMG_TANK_DOUBLE_GUN_OLD].anchorX;
                    y -= sprites[IMG_TANK_DOUBLE_GUN_OLD].anchorY;
                    break;
                case IMG_TYREL_T4:
                    x -= sprites[IMG_ROBOT_GUN_OLD].anchorX;
                    y -= sprites[IMG_ROBOT_GUN_OLD].anchorY;
                    break;
                case IMG_CUR_BUILD_BLUE:
                case IMG_CUR_BUILD_RED:
                    x -= sprites[IMG_CUR_BUILD].anchorX;
                    y -= sprites[IMG_CUR_BUILD].anchorY;
                    break;
                case IMG_CUR_MOVE_BLUE:
                case IMG_CUR_MOVE_RED:
                    x -= sprites[IMG_CUR_MOVE].anchorX;
                    y -= sprites[IMG_CUR_MOVE].anchorY;
                    break;
                default:
                    break;
            }
        }
        drawSprite(g, image, frame, x, y);
    }
    /**
     * Draws the frame from the slot when the slot is filled and the frame is below its frameCount.
     * Otherwise it picks a related sprite through the switch below, and draws nothing for slots
     * not listed there. Before loading, it returns at once.
     */
    public static final void drawSprite(Graphics g, int image, int frame, int x, int y){
        if(null==sprites){
            return;
        }
        Sprite spr = sprites[image];
        if((spr != null) && (frame < spr.frameCount)){
            spr.draw(g, frame, x, y);
            return;
        }
        // missing sprites or frames fall back to a related sprite
        switch(image){
            // Frames past the end of IMG_GROUND continue into IMG_GROUND_ADD. If IMG_GROUND had 30
            // frames, frame 32 would draw frame 2 of IMG_GROUND_ADD. IMG_GROUND must be present
            // here, since its frameCount is read directly.
            case IMG_GROUND:{
                frame -= sprites[IMG_GROUND].frameCount;
                sprites[IMG_GROUND_ADD].draw(g, frame, x, y);
                return;
            }
            case IMG_TYREL_T1:
                sprites[IMG_TANK_GUN_OLD].draw(g, frame, x, y);
                return;
            case IMG_TYREL_T3:
                sprites[IMG_TANK_DOUBLE_GUN_OLD].draw(g, frame, x, y);
                return;
            // This case ends with break rather than return, which has the same effect because
            // nothing follows the switch.
            case IMG_TYREL_T4:
                sprites[IMG_ROBOT_GUN_OLD].draw(g, frame, x, y);
                break;
            // An empty corner slot is drawn with the background tile at the same frame instead.
            case IMG_ROUND_CORNER:
                sprites[IMG_BG_TILE].draw(g, frame, x, y);
                return;
            // A missing or too-short big explosion uses the small explosion only while the frame
            // is within that sprite's range; later frames draw nothing.
            case IMG_EXPL_BIG:
                if(frame < sprites[IMG_EXPLOSION].frameCount){
                    sprites[IMG_EXPLOSION].draw(g, frame, x, y);
                    return;
                }
                break;
            // The HP sprites skip the frameCount test above and always draw from their own slot
            // with the given frame.
            case IMG_HP:
            case IMG_HP_YELLOW:
            case IMG_HP_RED:
                sprites[image].draw(g, frame, x, y);
                return;
            case IMG_CUR_BUILD_BLUE:
            case IMG_CUR_BUILD_RED:
                sprites[IMG_CUR_BUILD].draw(g, frame, x, y);
                return;
            case IMG_CUR_MOVE_BLUE:
            case IMG_CUR_MOVE_RED:
                sprites[IMG_CUR_MOVE].draw(g, frame, x, y);
                return;
            default:
                break;
        }
    }
    /**
     * Returns the slot's width when the slot is filled; otherwise the substitute's width or a
     * fixed size. The fixed sizes keep the tiling loops in drawNoiseBackground and drawScreenEffects
     * moving forward when those sprites failed to load; any other empty slot reports 0. The TYREL
     * cases need both the table and the substitute present.
     */
    public static final int getWidth(int image){
        if(sprites!=null && sprites[image]!=null){
            return sprites[image].width;
        }
        switch(image){
            case IMG_TYREL_T1:{
                return sprites[IMG_TANK_GUN_OLD].width;
            }
            case IMG_TYREL_T3:{
                return sprites[IMG_TANK_DOUBLE_GUN_OLD].width;
            }
            case IMG_TYREL_T4:{
                return sprites[IMG_ROBOT_GUN_OLD].width;
            }
            case IMG_BG_TILE:{
                return 36;
            }
            case IMG_ROUND_CORNER:{
                return 36;
            }
            case IMG_SHADER:{
                return 48;
            }
            case IMG_FILM:{
                return 4;
            }
            default:{
                return 0;
            }
        }
    }
    /**
     * Mirrors getWidth with the same substitutes. The only fixed size that differs is the film
     * strip: 4 wide but 64 tall.
     */
    public static final int getHeight(int image){
        if(sprites!=null && sprites[image]!=null){
            return sprites[image].height;
        }
        switch(image){
            case IMG_TYREL_T1:{
                return sprites[IMG_TANK_GUN_OLD].height;
            }
            case IMG_TYREL_T3:{
                return sprites[IMG_TANK_DOUBLE_GUN_OLD].height;
            }
            case IMG_TYREL_T4:{
                return sprites[IMG_ROBOT_GUN_OLD].height;
            }
            case IMG_BG_TILE:{
                return 36;
            }
            case IMG_ROUND_CORNER:{
                return 36;
            }
            case IMG_SHADER:{
                return 48;
            }
            case IMG_FILM:{
                return 64;
            }
            default:{
                return 0;
            }
        }
    }
    /**
     * Returns the slot's frame count, or the TYREL substitute's count. Any other empty slot
     * reports one frame, and before loading the answer is 0.
     */
    public static final int getFrameCount(int image){
        if(null==sprites){
           return 0;
        }
        if(sprites[image]!=null){
            return sprites[image].frameCount;
        } else{
            switch(image){
                case IMG_TYREL_T1:{
                    return sprites[IMG_TANK_GUN_OLD].frameCount;
                }
                case IMG_TYREL_T3:{
                    return sprites[IMG_TANK_DOUBLE_GUN_OLD].frameCount;
                }
                case IMG_TYREL_T4:{
                    return sprites[IMG_ROBOT_GUN_OLD].frameCount;
                }
                default:{
                    return 1;
                }
            }
        }
    }

    /**
     * Draws a lower-right panel and text one text line above the bottom edge. The panel sprites
     * sit 20 pixels above that line: the corner 92 pixels and the tile 60 pixels in from the right
     * edge. The panel appears only when Screen.detail is nonzero and GameCanvas.smallScreen is false; the text at 2
     * pixels from the right is drawn either way.
     */
    public static final void drawRightSoftkey(Graphics g, int textIndex)
    {
        int y = Screen.height - Text.lineHeight();
        if ( Screen.detail != 0 && !GameCanvas.smallScreen ) {
            Draw.drawSprite( g, Draw.IMG_ROUND_CORNER, 0, Screen.width - 92, y - 20 );
            Draw.drawSprite( g, Draw.IMG_BG_TILE, 0, Screen.width - 60, y - 20 );
        }
        Text.drawText( g, textIndex, Screen.width - 2, y + 1, 2, 1 );
    }

    /**
     * The left-hand counterpart of drawRightSoftkey, at the same height. The tile sits at x 0, corner
     * frame 1 at x 72, and the text at the left edge.
     */
    public static final void drawLeftSoftkey(Graphics g, int textIndex) {
        int y = Screen.height - Text.lineHeight();
        if ( Screen.detail != 0 && !GameCanvas.smallScreen ) {
            Draw.drawSprite( g, Draw.IMG_BG_TILE, 0, 0, y - 20 );
            Draw.drawSprite( g, Draw.IMG_ROUND_CORNER, 1, 72, y - 20 );
        }
        Text.drawText( g, textIndex, 0, y + 1, 2, 0 );
    }

    /**
     * Paints the whole screen according to GameState.state. Three loading states share the logo
     * scene, one state shows a message with both bars, and three states each show one centred logo.
     * For any other state it draws nothing.
     */
    public static final void drawStartupScreen(Graphics g) {
        switch (GameState.state) {
            case 65691:
            case 65692:
            case 65693: {
                // Without a logo table (GameState.values[7] not 0, or never loaded), the scene falls
                // back to plain black.
                if (logoSprites != null) {
                    // tiled animated noise background
                    int frame = Screen.tickCount % 6;
                    for (int y = 0; y < Screen.height; y += 36) {
                        int x = 0;
                        while (x < Screen.width) {
                            if (logoSprites[LOGO_BG_NOISE] != null && logoSprites[LOGO_BG_NOISE].loaded) {
                                logoSprites[LOGO_BG_NOISE].draw(g, frame, x, y);
                            }
                            x += 36;
                            if (++frame > 5) {
                                frame = 0;
                            }
                        }
                    }
                    // Each gear frame is held for three ticks over a nine-tick cycle: tickCount 0
                    // to 2 gives frame 0, 3 to 5 gives 1, and 6 to 8 gives 2.
                    int gearFrame = (Screen.tickCount % 9) / 3;
                    int centerX = Screen.width >> 1;
                    int centerY = Screen.height >> 1;
                    if (logoSprites[LOGO_ROBODEF] != null && logoSprites[LOGO_ROBODEF].loaded) {
                        logoSprites[LOGO_ROBODEF].draw(g, 0, centerX - logoSprites[LOGO_ROBODEF].anchorX, centerY - logoSprites[LOGO_ROBODEF].anchorY);
                    }
                    if (logoSprites[LOGO_ROBODEF_GEAR] != null && logoSprites[LOGO_ROBODEF_GEAR].loaded) {
                        logoSprites[LOGO_ROBODEF_GEAR].draw(g, gearFrame, centerX - logoSprites[LOGO_ROBODEF_GEAR].anchorX, centerY - logoSprites[LOGO_ROBODEF_GEAR].anchorY);
                    }
                } else {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                }
                Text.drawText(g, 65, Screen.width >> 1, Screen.height >> 3, 2, 2);
                // Every loading state except 65693 shows the progress bar and text 7. State 65693
                // shows text 6 at the bottom instead.
                if (GameState.state != 65693) {
                    int textHeight = Text.textHeight(7);
                    int textWidth = Text.textWidth(7);
                    int textY = Screen.height - textHeight - 3;
                    int centerX = Screen.width >> 1;
                    // A text width of zero skips the bar entirely.
                    if (textWidth > 0) {
                        // progress bar under the loading text
                        g.setColor(80, 120, 80);
                        // The bar grows with loadPercent from the text's left edge along
                        // the bottom 3 pixel rows. At 49 percent under text 120 pixels wide, it is
                        // 49 × 120 / 100 = 58 pixels.
                        int barWidth = loadPercent * textWidth / 100;
                        g.fillRect(centerX - (textWidth >> 1), Screen.height - 3, barWidth, 3);
                    }
                    Text.drawText(g, 7, centerX, textY, 2, 2);
                    return;
                }
                int textHeight = Text.textHeight(6);
                int textY = Screen.height - textHeight;
                Text.drawText(g, 6, Screen.width >> 1, textY, 2, 2);
                return;
            }
            case 65699: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                int textY = (Screen.height >> 1) - Text.textHeight(182);
                Text.drawText(g, 182, Screen.width >> 1, textY, 2, 2);
                drawLeftSoftkey(g, 16);
                drawRightSoftkey(g, 15);
                break;
            }
            case 65705: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                // In this state, the table and this slot must be present, since there is no null
                // or loaded check. The logo is centred by its width and height, not by its anchor.
                int width = logoSprites[LOGO_STUDIO].width;
                int height = logoSprites[LOGO_STUDIO].height;
                logoSprites[LOGO_STUDIO].draw(g, 0, (Screen.width >> 1) - (width >> 1), (Screen.height >> 1) - (height >> 1));
                return;
            }
            case 65706: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                int width = logoSprites[LOGO_PUBLISHER].width;
                int height = logoSprites[LOGO_PUBLISHER].height;
                logoSprites[LOGO_PUBLISHER].draw(g, 0, (Screen.width >> 1) - (width >> 1), (Screen.height >> 1) - (height >> 1));
                return;
            }
            case 65707: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                int width = logoSprites[LOGO_PARTNER].width;
                int height = logoSprites[LOGO_PARTNER].height;
                logoSprites[LOGO_PARTNER].draw(g, 0, (Screen.width >> 1) - (width >> 1), (Screen.height >> 1) - (height >> 1));
                return;
            }
            default:
                break;
        }
    }

    /**
     * Builds a fresh eight-slot logo table and calls setMode(0) on each entry, but only when
     * GameState.values exists and its entry 7 is 0. Otherwise the existing table, possibly null,
     * is left as it is. Each successful call replaces the previous table.
     */
    public static final void loadLogos() {
        if (GameState.values != null && GameState.values[7] == 0) {
            logoSprites = new Sprite[8];
            logoSprites[LOGO_ROBODEF] = new Sprite("/robodef_logo.png", 1, 0);
            logoSprites[LOGO_BG_NOISE] = new Sprite("/back_noise.png", 6, 0);
            logoSprites[LOGO_ROBODEF_GEAR] = new Sprite("/robodef_logo-gear.png", 3, 0);
            logoSprites[LOGO_ROBODEF].setMode(0);
            logoSprites[LOGO_BG_NOISE].setMode(0);
            logoSprites[LOGO_ROBODEF_GEAR].setMode(0);
            logoSprites[LOGO_STUDIO] = new Sprite("/studio_logo.png", 1, 0);
            logoSprites[LOGO_STUDIO].setMode(0);
            logoSprites[LOGO_PUBLISHER] = new Sprite("/publisher_logo_320.png", 1, 0);
            logoSprites[LOGO_PUBLISHER].setMode(0);
            logoSprites[LOGO_PARTNER] = new Sprite("/partner_logo.png", 1, 0);
            logoSprites[LOGO_PARTNER].setMode(0);
        }
    }

    /**
     * Drops the table and asks the VM for a garbage collection; System.gc is only a request.
     */
    public static final void releaseLogos() {
        if (logoSprites != null) {
            logoSprites = null;
            System.gc();
        }
    }

    /**
     * Builds the radar table once. A second call while the table exists does nothing, so it must
     * be unloaded before it can be rebuilt.
     */
    public static final void loadRadar() {
        if (GameState.values != null && GameState.values[7] == 0 && radarSprites == null) {
            radarSprites = new Sprite[2];
            radarSprites[RADAR_MAIN] = new Sprite("/load_map/load_map_radar.png", 1, 0);
            radarSprites[RADAR_WAVES] = new Sprite("/load_map/radar_waves.png", 3, 0);
            radarSprites[RADAR_MAIN].setMode(0);
            radarSprites[RADAR_WAVES].setMode(0);
        }
    }

    public static final void releaseRadar() {
        if (radarSprites != null) {
            radarSprites = null;
            System.gc();
        }
    }

    /**
     * Draws the radar centred on its anchor with the three-frame wave animation on top, or plain
     * black when the table is absent. It then draws the bottom text: text 7 in state 158, text 6
     * otherwise.
     */
    public static final void drawRadarScreen(Graphics g) {
        if (radarSprites != null) {
            // This uses the same three-ticks-per-frame cycle as the logo gear.
            int waveFrame = (Screen.tickCount % 9) / 3;
            int centerX = Screen.width >> 1;
            int centerY = Screen.height >> 1;
            if (radarSprites[RADAR_MAIN] != null && radarSprites[RADAR_MAIN].loaded) {
                radarSprites[RADAR_MAIN].draw(g, 0, centerX - radarSprites[RADAR_MAIN].anchorX, centerY - radarSprites[RADAR_MAIN].anchorY);
            }
            if (radarSprites[RADAR_WAVES] != null && radarSprites[RADAR_WAVES].loaded) {
                // The waves are placed from the radar's anchor and raised by their own anchorY, so
                // RADAR_MAIN must be present whenever the waves are.
                radarSprites[RADAR_WAVES].draw(g, waveFrame, centerX - radarSprites[RADAR_MAIN].anchorX, centerY - radarSprites[RADAR_MAIN].anchorY - radarSprites[RADAR_WAVES].anchorY);
            }
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
        if (GameState.state == 158) {
            Text.drawText(g, 7, Screen.width >> 1, Screen.height - Text.lineHeight(), 2, 2);
            return;
        }
        Text.drawText(g, 6, Screen.width >> 1, Screen.height - Text.lineHeight(), 2, 2);
    }

    /**
     * Fills black first, so a missing tile leaves black, then tiles the six-frame noise in the
     * same pattern as the loading screen. The tile size comes from getWidth and getHeight, whose
     * fixed 36 keeps the loops moving when the tile failed to load; drawing that empty slot then
     * does nothing.
     */
    public static final void drawNoiseBackground(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        int tileWidth = getWidth(IMG_BG_TILE);
        int tileHeight = getHeight(IMG_BG_TILE);
        int frame = Screen.tickCount % 6;
        for (int y = 0; y < Screen.height; y += tileHeight) {
            int x = 0;
            while (x < Screen.width) {
                drawSprite(g, IMG_BG_TILE, frame, x, y);
                x += tileWidth;
                if (++frame > 5) {
                    frame = 0;
                }
            }
        }
    }

    /**
     * Creates the screen-sized off-screen image and its Graphics once; later calls keep the
     * existing pair. The screen size is read only at creation, so the buffer keeps its first
     * dimensions.
     */
    public static final void createBuffer() {
        if (bufferEnabled) {
            try {
                if (bufferImage == null) {
                    bufferImage = Image.createImage(Screen.width, Screen.height);
                    bufferGraphics = bufferImage.getGraphics();
                    bufferOrientation = 1;
                    // For example, a screen 320 wide by 240 tall gives 0, while 240 by 320, or a
                    // square screen, gives 1.
                    if (Screen.width > Screen.height) {
                        bufferOrientation = 0;
                    }
                }
                return;
            } catch (Throwable e) {
                // no memory for an off-screen buffer: draw directly from now on
                bufferImage = null;
                bufferEnabled = false;
                bufferGraphics = null;
                return;
            }
        }
    }

    /**
     * Overlays screen effects. In GameState.mode 2 it draws a column of IMG_FILM tiles at a random
     * x. Then, only when Screen.detail is at least 2, it shades the edges of rect, using shader frames
     * 0 to 3 for the top, bottom, left and right edges.
     */
    public static void drawScreenEffects(Graphics g, Rect rect, int reserved) {
        if (GameState.mode == GameState.HC_MODE_MAIN_MENU) {
            int filmX = LicenseManager.randomRange(0, Screen.width);
            // The step is getHeight(IMG_FILM), which falls back to 64 when the sprite is missing,
            // so the loop always advances.
            for (int y = 0; y < Screen.height; y += getHeight(IMG_FILM)) {
                drawSprite(g, IMG_FILM, 0, filmX, y);
            }
        }
        if (Screen.detail < 2) {
            return;
        }
        int shaderWidth = getWidth(IMG_SHADER);
        int shaderHeight = getHeight(IMG_SHADER);
        // Normally each edge strip is centred on the rectangle's edge, with half of it outside;
        // GameState.mode 2 moves the strips fully inside. With a 48-pixel shader and rect.top at 10,
        // topY is -14 normally and 10 in mode 2.
        int topY = rect.top - (shaderHeight >> 1);
        int bottomY = rect.bottom - (shaderHeight >> 1);
        if (GameState.mode == GameState.HC_MODE_MAIN_MENU) {
            topY = rect.top;
            bottomY = rect.bottom - shaderHeight;
        }
        // The strips repeat every shaderWidth pixels from rect.left, so the last one can reach
        // past rect.right by part of a tile.
        for (int x = rect.left; x < rect.right; x += shaderWidth) {
            drawSprite(g, IMG_SHADER, 0, x, topY);
            drawSprite(g, IMG_SHADER, 1, x, bottomY);
        }
        int leftX = rect.left - (shaderWidth >> 1);
        int rightX = rect.right - (shaderWidth >> 1);
        if (GameState.mode == GameState.HC_MODE_MAIN_MENU) {
            leftX = rect.left;
            rightX = rect.right - shaderWidth;
        }
        // The side strips repeat every shaderHeight pixels from rect.top, in the same way as the
        // top and bottom ones.
        for (int y = rect.top; y < rect.bottom; y += shaderHeight) {
            drawSprite(g, IMG_SHADER, 2, leftX, y);
            drawSprite(g, IMG_SHADER, 3, rightX, y);
        }
    }

    /**
     * Drops the main table, the logo table and the buffer so their memory can be reclaimed.
     * radarSprites and bufferEnabled are left unchanged, so createBuffer would create a new buffer,
     * and the next loadProgress rebuilds the table and zeroes its own counters.
     */
    public static void releaseAll() {
        logoSprites = null;
        sprites = null;
        bufferImage = null;
        bufferGraphics = null;
    }
}
