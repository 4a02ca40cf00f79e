/*
 * Maps names to int view ids in two kinds: lettered groups of int literals, and named fields that
 * copy fields of the imported R class. Every field is static final, so callers read them without
 * an instance and none ever changes. The literal fields are constant variables, so the compiler
 * copies their values into each class that reads them, and changing one means recompiling those
 * readers. Read column by column, base names first and lowercase before uppercase, the literals
 * strictly ascend, so no two share a value. Named fields are grouped under comments naming the
 * screen or dialog whose layout declares them.
 */
package app.ids;

import locker.app.safe.applocker.R;

/**
 * Final, with only static constant members, so callers use the fields directly and no subclass can
 * add or hide ids.
 */
public final class ViewIds {

    /**
     * Each uppercase group is a base name plus suffixes 0 through 5, seven fields whose values
     * rise with the suffix: viewA is 2131362074, viewA0 2131362314, and so on up to viewA5 at
     * 2131363671.
     */
    public static final int viewA = 2131362074;

    /**
     * Column 0 lies wholly above the base names: its smallest value, viewLowerA0 at 2131362238,
     * exceeds the largest base, viewZ at 2131362225, and every later column likewise starts above
     * the one before it.
     */
    public static final int viewA0 = 2131362314;

    /**
     * viewA1, 2131362642, comes right after viewLowerZ1 at 2131362638; in each suffix column the
     * lowercase groups take the lower values and the uppercase groups follow.
     */
    public static final int viewA1 = 2131362642;

    /**
     * Column 2 spans viewLowerA2 2131362821 to viewZ2 2131363145, and column 3 begins one higher,
     * at viewLowerA3 2131363146.
     */
    public static final int viewA2 = 2131363116;

    public static final int viewA3 = 2131363302;

    public static final int viewA4 = 2131363435;

    /**
     * Column 5 runs from viewLowerA5 2131363600 to viewZ5 2131363698; only the lowercase suffix 6
     * fields lie above it.
     */
    public static final int viewA5 = 2131363671;


    /**
     * viewB is one above viewA, yet the step between letters varies, so no id can be derived from
     * a neighbour by adding a fixed offset.
     */
    public static final int viewB = 2131362075;

    public static final int viewB0 = 2131362321;

    public static final int viewB1 = 2131362643;

    public static final int viewB2 = 2131363117;

    public static final int viewB3 = 2131363304;

    public static final int viewB4 = 2131363436;

    public static final int viewB5 = 2131363672;


    /**
     * viewC jumps 73 past viewB, from 2131362075 to 2131362148, while C through F then run
     * consecutively to 2131362151.
     */
    public static final int viewC = 2131362148;

    public static final int viewC0 = 2131362324;

    public static final int viewC1 = 2131362644;

    public static final int viewC2 = 2131363120;

    public static final int viewC3 = 2131363306;

    public static final int viewC4 = 2131363437;

    public static final int viewC5 = 2131363673;


    public static final int viewD = 2131362149;

    public static final int viewD0 = 2131362327;

    public static final int viewD1 = 2131362646;

    public static final int viewD2 = 2131363121;

    public static final int viewD3 = 2131363330;

    public static final int viewD4 = 2131363438;

    public static final int viewD5 = 2131363674;


    public static final int viewE = 2131362150;

    public static final int viewE0 = 2131362330;

    /**
     * The suffix columns are uneven too: viewD1 2131362646 to viewE1 2131362679 is a step of 33.
     */
    public static final int viewE1 = 2131362679;

    public static final int viewE2 = 2131363122;

    public static final int viewE3 = 2131363338;

    public static final int viewE4 = 2131363439;

    public static final int viewE5 = 2131363675;


    public static final int viewF = 2131362151;

    public static final int viewF0 = 2131362331;

    public static final int viewF1 = 2131362692;

    public static final int viewF2 = 2131363123;

    public static final int viewF3 = 2131363340;

    public static final int viewF4 = 2131363440;

    public static final int viewF5 = 2131363676;


    /**
     * The base values skip from viewF 2131362151 to viewG 2131362154, then run one apart through
     * viewS at 2131362166.
     */
    public static final int viewG = 2131362154;

    public static final int viewG0 = 2131362332;

    public static final int viewG1 = 2131362693;

    public static final int viewG2 = 2131363124;

    public static final int viewG3 = 2131363347;

    public static final int viewG4 = 2131363441;

    public static final int viewG5 = 2131363677;


    public static final int viewH = 2131362155;

    public static final int viewH0 = 2131362333;

    public static final int viewH1 = 2131362694;

    public static final int viewH2 = 2131363125;

    public static final int viewH3 = 2131363348;

    public static final int viewH4 = 2131363442;

    public static final int viewH5 = 2131363678;


    public static final int viewI = 2131362156;

    public static final int viewI0 = 2131362340;

    public static final int viewI1 = 2131362698;

    public static final int viewI2 = 2131363126;

    public static final int viewI3 = 2131363349;

    public static final int viewI4 = 2131363443;

    public static final int viewI5 = 2131363679;


    public static final int viewJ = 2131362157;

    /**
     * viewJ0 is 2131362358 and viewK0 2131362407, a step of 49, whereas viewK0 to viewL0 is just
     * one.
     */
    public static final int viewJ0 = 2131362358;

    public static final int viewJ1 = 2131362699;

    public static final int viewJ2 = 2131363127;

    public static final int viewJ3 = 2131363350;

    public static final int viewJ4 = 2131363445;

    public static final int viewJ5 = 2131363680;


    public static final int viewK = 2131362158;

    public static final int viewK0 = 2131362407;

    public static final int viewK1 = 2131362700;

    public static final int viewK2 = 2131363128;

    public static final int viewK3 = 2131363351;

    public static final int viewK4 = 2131363447;

    public static final int viewK5 = 2131363681;


    public static final int viewL = 2131362159;

    public static final int viewL0 = 2131362408;

    public static final int viewL1 = 2131362701;

    public static final int viewL2 = 2131363129;

    public static final int viewL3 = 2131363352;

    public static final int viewL4 = 2131363448;

    public static final int viewL5 = 2131363682;


    public static final int viewM = 2131362160;

    public static final int viewM0 = 2131362410;

    public static final int viewM1 = 2131362702;

    public static final int viewM2 = 2131363130;

    public static final int viewM3 = 2131363353;

    public static final int viewM4 = 2131363449;

    public static final int viewM5 = 2131363683;


    public static final int viewN = 2131362161;

    /**
     * viewN0 sits 57 above viewM0, 2131362410 to 2131362467, another uneven step in column 0.
     */
    public static final int viewN0 = 2131362467;

    public static final int viewN1 = 2131362703;

    public static final int viewN2 = 2131363131;

    public static final int viewN3 = 2131363354;

    public static final int viewN4 = 2131363450;

    public static final int viewN5 = 2131363684;


    public static final int viewO = 2131362162;

    public static final int viewO0 = 2131362468;

    public static final int viewO1 = 2131362704;

    public static final int viewO2 = 2131363132;

    public static final int viewO3 = 2131363355;

    public static final int viewO4 = 2131363452;

    public static final int viewO5 = 2131363685;


    public static final int viewP = 2131362163;

    public static final int viewP0 = 2131362476;

    public static final int viewP1 = 2131362711;

    public static final int viewP2 = 2131363133;

    public static final int viewP3 = 2131363356;

    public static final int viewP4 = 2131363453;

    public static final int viewP5 = 2131363686;


    public static final int viewQ = 2131362164;

    public static final int viewQ0 = 2131362477;

    public static final int viewQ1 = 2131362712;

    public static final int viewQ2 = 2131363134;

    public static final int viewQ3 = 2131363357;

    public static final int viewQ4 = 2131363454;

    public static final int viewQ5 = 2131363687;


    public static final int viewR = 2131362165;

    public static final int viewR0 = 2131362478;

    public static final int viewR1 = 2131362714;

    public static final int viewR2 = 2131363135;

    public static final int viewR3 = 2131363358;

    public static final int viewR4 = 2131363455;

    public static final int viewR5 = 2131363688;


    public static final int viewS = 2131362166;

    public static final int viewS0 = 2131362479;

    public static final int viewS1 = 2131362715;

    public static final int viewS2 = 2131363137;

    public static final int viewS3 = 2131363359;

    public static final int viewS4 = 2131363456;

    public static final int viewS5 = 2131363689;


    /**
     * viewT, 2131362168, skips one value after viewS, and viewU lies three further on at
     * 2131362171.
     */
    public static final int viewT = 2131362168;

    public static final int viewT0 = 2131362480;

    public static final int viewT1 = 2131362716;

    public static final int viewT2 = 2131363138;

    public static final int viewT3 = 2131363360;

    public static final int viewT4 = 2131363462;

    public static final int viewT5 = 2131363690;


    public static final int viewU = 2131362171;

    public static final int viewU0 = 2131362481;

    public static final int viewU1 = 2131362718;

    public static final int viewU2 = 2131363139;

    public static final int viewU3 = 2131363361;

    public static final int viewU4 = 2131363463;

    public static final int viewU5 = 2131363691;


    /**
     * viewV, 2131362179, is eight above viewU, and viewW lies a further 40 above it.
     */
    public static final int viewV = 2131362179;

    public static final int viewV0 = 2131362482;

    public static final int viewV1 = 2131362774;

    public static final int viewV2 = 2131363140;

    public static final int viewV3 = 2131363362;

    /**
     * viewV4 at 2131363559 is 96 above viewU4 2131363463, the widest step within column 4.
     */
    public static final int viewV4 = 2131363559;

    public static final int viewV5 = 2131363692;


    public static final int viewW = 2131362219;

    public static final int viewW0 = 2131362483;

    public static final int viewW1 = 2131362775;

    public static final int viewW2 = 2131363141;

    public static final int viewW3 = 2131363363;

    public static final int viewW4 = 2131363561;

    public static final int viewW5 = 2131363693;


    public static final int viewX = 2131362220;

    public static final int viewX0 = 2131362484;

    public static final int viewX1 = 2131362776;

    public static final int viewX2 = 2131363142;

    public static final int viewX3 = 2131363364;

    public static final int viewX4 = 2131363562;

    public static final int viewX5 = 2131363695;


    public static final int viewY = 2131362221;

    public static final int viewY0 = 2131362486;

    public static final int viewY1 = 2131362780;

    public static final int viewY2 = 2131363144;

    public static final int viewY3 = 2131363365;

    public static final int viewY4 = 2131363564;

    public static final int viewY5 = 2131363697;


    public static final int viewZ = 2131362225;

    public static final int viewZ0 = 2131362487;

    public static final int viewZ1 = 2131362786;

    public static final int viewZ2 = 2131363145;

    public static final int viewZ3 = 2131363366;

    public static final int viewZ4 = 2131363565;

    /**
     * viewZ5, 2131363698, is the largest uppercase value; viewLowerA6 at 2131363699 is the next
     * literal up.
     */
    public static final int viewZ5 = 2131363698;


    /**
     * Lowercase groups a through l hold eight fields, suffixes 0 to 6; m through z stop at 5 like
     * the uppercase groups. viewLowerA, 2131361854, is the smallest literal in the class.
     */
    public static final int viewLowerA = 2131361854;

    public static final int viewLowerA0 = 2131362238;

    public static final int viewLowerA1 = 2131362490;

    public static final int viewLowerA2 = 2131362821;

    public static final int viewLowerA3 = 2131363146;

    public static final int viewLowerA4 = 2131363367;

    public static final int viewLowerA5 = 2131363600;

    /**
     * The suffix 6 column starts here at 2131363699 and ends at viewLowerL6, 2131363722, the
     * largest literal in the class.
     */
    public static final int viewLowerA6 = 2131363699;


    public static final int viewLowerB = 2131361870;

    public static final int viewLowerB0 = 2131362239;

    public static final int viewLowerB1 = 2131362491;

    public static final int viewLowerB2 = 2131362824;

    public static final int viewLowerB3 = 2131363147;

    public static final int viewLowerB4 = 2131363368;

    public static final int viewLowerB5 = 2131363602;

    public static final int viewLowerB6 = 2131363700;


    public static final int viewLowerC = 2131361880;

    public static final int viewLowerC0 = 2131362240;

    public static final int viewLowerC1 = 2131362492;

    public static final int viewLowerC2 = 2131362832;

    public static final int viewLowerC3 = 2131363148;

    public static final int viewLowerC4 = 2131363369;

    public static final int viewLowerC5 = 2131363604;

    public static final int viewLowerC6 = 2131363701;


    public static final int viewLowerD = 2131361881;

    /**
     * After a, b and c run consecutively from 2131362238, viewLowerD0 steps 9 past viewLowerC0
     * 2131362240 and viewLowerE0 a further 7.
     */
    public static final int viewLowerD0 = 2131362249;

    public static final int viewLowerD1 = 2131362494;

    public static final int viewLowerD2 = 2131362833;

    public static final int viewLowerD3 = 2131363149;

    public static final int viewLowerD4 = 2131363377;

    public static final int viewLowerD5 = 2131363606;

    public static final int viewLowerD6 = 2131363702;


    public static final int viewLowerE = 2131361882;

    public static final int viewLowerE0 = 2131362256;

    public static final int viewLowerE1 = 2131362495;

    public static final int viewLowerE2 = 2131362834;

    public static final int viewLowerE3 = 2131363150;

    public static final int viewLowerE4 = 2131363378;

    public static final int viewLowerE5 = 2131363607;

    public static final int viewLowerE6 = 2131363709;


    /**
     * viewLowerF jumps 44 above viewLowerE, 2131361882 to 2131361926, then viewLowerF through
     * viewLowerM run consecutively.
     */
    public static final int viewLowerF = 2131361926;

    public static final int viewLowerF0 = 2131362257;

    public static final int viewLowerF1 = 2131362506;

    public static final int viewLowerF2 = 2131362836;

    public static final int viewLowerF3 = 2131363152;

    public static final int viewLowerF4 = 2131363387;

    public static final int viewLowerF5 = 2131363608;

    public static final int viewLowerF6 = 2131363710;


    public static final int viewLowerG = 2131361927;

    public static final int viewLowerG0 = 2131362258;

    public static final int viewLowerG1 = 2131362507;

    public static final int viewLowerG2 = 2131362839;

    public static final int viewLowerG3 = 2131363158;

    public static final int viewLowerG4 = 2131363400;

    public static final int viewLowerG5 = 2131363609;

    public static final int viewLowerG6 = 2131363711;


    public static final int viewLowerH = 2131361928;

    public static final int viewLowerH0 = 2131362259;

    public static final int viewLowerH1 = 2131362558;

    public static final int viewLowerH2 = 2131362840;

    public static final int viewLowerH3 = 2131363188;

    public static final int viewLowerH4 = 2131363412;

    public static final int viewLowerH5 = 2131363610;

    public static final int viewLowerH6 = 2131363712;


    public static final int viewLowerI = 2131361929;

    /**
     * viewLowerI0 is 29 above viewLowerH0; from here through viewLowerY0, 2131362288 to
     * 2131362304, column 0 runs consecutively, and viewLowerZ0 then skips to 2131362313.
     */
    public static final int viewLowerI0 = 2131362288;

    public static final int viewLowerI1 = 2131362560;

    public static final int viewLowerI2 = 2131362847;

    /**
     * viewLowerH3, viewLowerI3 and viewLowerJ3 are evenly 24 apart: 2131363188, 2131363212,
     * 2131363236.
     */
    public static final int viewLowerI3 = 2131363212;

    public static final int viewLowerI4 = 2131363414;

    public static final int viewLowerI5 = 2131363611;

    public static final int viewLowerI6 = 2131363713;


    public static final int viewLowerJ = 2131361930;

    public static final int viewLowerJ0 = 2131362289;

    public static final int viewLowerJ1 = 2131362614;

    public static final int viewLowerJ2 = 2131362848;

    public static final int viewLowerJ3 = 2131363236;

    public static final int viewLowerJ4 = 2131363416;

    public static final int viewLowerJ5 = 2131363612;

    public static final int viewLowerJ6 = 2131363714;


    public static final int viewLowerK = 2131361931;

    public static final int viewLowerK0 = 2131362290;

    public static final int viewLowerK1 = 2131362619;

    public static final int viewLowerK2 = 2131362850;

    public static final int viewLowerK3 = 2131363242;

    public static final int viewLowerK4 = 2131363417;

    public static final int viewLowerK5 = 2131363613;

    public static final int viewLowerK6 = 2131363717;


    public static final int viewLowerL = 2131361932;

    public static final int viewLowerL0 = 2131362291;

    public static final int viewLowerL1 = 2131362620;

    public static final int viewLowerL2 = 2131362864;

    public static final int viewLowerL3 = 2131363244;

    public static final int viewLowerL4 = 2131363418;

    public static final int viewLowerL5 = 2131363628;

    /**
     * This is the last suffix 6 field: groups from viewLowerM on have none, so a name such as
     * viewLowerM6 does not exist and any reference to it fails to compile.
     */
    public static final int viewLowerL6 = 2131363722;


    public static final int viewLowerM = 2131361933;

    public static final int viewLowerM0 = 2131362292;

    public static final int viewLowerM1 = 2131362621;

    public static final int viewLowerM2 = 2131362911;

    public static final int viewLowerM3 = 2131363245;

    public static final int viewLowerM4 = 2131363420;

    public static final int viewLowerM5 = 2131363655;


    public static final int viewLowerN = 2131361940;

    public static final int viewLowerN0 = 2131362293;

    public static final int viewLowerN1 = 2131362622;

    public static final int viewLowerN2 = 2131362925;

    public static final int viewLowerN3 = 2131363254;

    public static final int viewLowerN4 = 2131363422;

    public static final int viewLowerN5 = 2131363656;


    public static final int viewLowerO = 2131361974;

    public static final int viewLowerO0 = 2131362294;

    public static final int viewLowerO1 = 2131362623;

    public static final int viewLowerO2 = 2131362950;

    public static final int viewLowerO3 = 2131363255;

    public static final int viewLowerO4 = 2131363423;

    public static final int viewLowerO5 = 2131363657;


    public static final int viewLowerP = 2131361975;

    public static final int viewLowerP0 = 2131362295;

    public static final int viewLowerP1 = 2131362624;

    public static final int viewLowerP2 = 2131362983;

    public static final int viewLowerP3 = 2131363283;

    public static final int viewLowerP4 = 2131363424;

    public static final int viewLowerP5 = 2131363658;


    /**
     * viewLowerQ at 2131362022 is 47 above viewLowerP, and viewLowerR and viewLowerS then add
     * uneven steps of 19 and 22.
     */
    public static final int viewLowerQ = 2131362022;

    public static final int viewLowerQ0 = 2131362296;

    public static final int viewLowerQ1 = 2131362625;

    public static final int viewLowerQ2 = 2131363021;

    public static final int viewLowerQ3 = 2131363284;

    public static final int viewLowerQ4 = 2131363425;

    public static final int viewLowerQ5 = 2131363659;


    public static final int viewLowerR = 2131362041;

    public static final int viewLowerR0 = 2131362297;

    public static final int viewLowerR1 = 2131362626;

    public static final int viewLowerR2 = 2131363022;

    public static final int viewLowerR3 = 2131363288;

    public static final int viewLowerR4 = 2131363426;

    public static final int viewLowerR5 = 2131363660;


    public static final int viewLowerS = 2131362063;

    public static final int viewLowerS0 = 2131362298;

    public static final int viewLowerS1 = 2131362627;

    public static final int viewLowerS2 = 2131363023;

    public static final int viewLowerS3 = 2131363290;

    public static final int viewLowerS4 = 2131363427;

    public static final int viewLowerS5 = 2131363661;


    public static final int viewLowerT = 2131362064;

    public static final int viewLowerT0 = 2131362299;

    public static final int viewLowerT1 = 2131362631;

    public static final int viewLowerT2 = 2131363055;

    public static final int viewLowerT3 = 2131363291;

    public static final int viewLowerT4 = 2131363428;

    public static final int viewLowerT5 = 2131363662;


    public static final int viewLowerU = 2131362066;

    public static final int viewLowerU0 = 2131362300;

    public static final int viewLowerU1 = 2131362632;

    /**
     * viewLowerU2 is 46 above viewLowerT2, 2131363055 to 2131363101, one of the wider steps in
     * column 2.
     */
    public static final int viewLowerU2 = 2131363101;

    public static final int viewLowerU3 = 2131363293;

    public static final int viewLowerU4 = 2131363429;

    public static final int viewLowerU5 = 2131363664;


    public static final int viewLowerV = 2131362067;

    public static final int viewLowerV0 = 2131362301;

    public static final int viewLowerV1 = 2131362633;

    public static final int viewLowerV2 = 2131363102;

    public static final int viewLowerV3 = 2131363294;

    public static final int viewLowerV4 = 2131363430;

    public static final int viewLowerV5 = 2131363665;


    public static final int viewLowerW = 2131362068;

    public static final int viewLowerW0 = 2131362302;

    public static final int viewLowerW1 = 2131362634;

    public static final int viewLowerW2 = 2131363112;

    public static final int viewLowerW3 = 2131363295;

    public static final int viewLowerW4 = 2131363431;

    public static final int viewLowerW5 = 2131363666;


    public static final int viewLowerX = 2131362069;

    public static final int viewLowerX0 = 2131362303;

    public static final int viewLowerX1 = 2131362635;

    public static final int viewLowerX2 = 2131363113;

    public static final int viewLowerX3 = 2131363297;

    public static final int viewLowerX4 = 2131363432;

    public static final int viewLowerX5 = 2131363667;


    public static final int viewLowerY = 2131362070;

    public static final int viewLowerY0 = 2131362304;

    public static final int viewLowerY1 = 2131362637;

    public static final int viewLowerY2 = 2131363114;

    public static final int viewLowerY3 = 2131363300;

    public static final int viewLowerY4 = 2131363433;

    public static final int viewLowerY5 = 2131363668;


    /**
     * viewLowerZ at 2131362073 is one below viewA: the largest lowercase base sits directly under
     * the smallest uppercase one.
     */
    public static final int viewLowerZ = 2131362073;

    public static final int viewLowerZ0 = 2131362313;

    public static final int viewLowerZ1 = 2131362638;

    public static final int viewLowerZ2 = 2131363115;

    public static final int viewLowerZ3 = 2131363301;

    public static final int viewLowerZ4 = 2131363434;

    /**
     * viewLowerZ5, 2131363670, is one below viewA5, the same lowercase-then-uppercase seam found
     * in every column.
     */
    public static final int viewLowerZ5 = 2131363670;

    // Named ids: each equals the R.id the layouts declare, so these stay compile-time constants.

    // ui.BaseAlertDialog: its container layout (dialog_container) and the dialog content views.

    public static final int TOUCH_OUTSIDE = R.id.touch_outside;

    public static final int BACKGROUND = R.id.dialog_container_background;

    public static final int CONTENT_CONTAINER = R.id.dialog_content_container;

    /**
     * TITLE copies dialog_title, while title further down copies R.id.title; Java names are
     * case-sensitive, so these are two separate fields.
     */
    public static final int TITLE = R.id.dialog_title;

    public static final int MESSAGE = R.id.dialog_message;

    /**
     * CANCEL copies dialog_cancel, a different R field from the cancel_button that the progress
     * dialog below uses.
     */
    public static final int CANCEL = R.id.dialog_cancel;

    public static final int CONFIGURATION_LAYOUT = R.id.configuration_layout;

    // app.dialog2.ExportProgressDialog (dialog_progress).

    public static final int progress_bar = R.id.progress_bar;

    public static final int cancel_button = R.id.cancel_button;

    // Gallery base activities: optional in any gallery screen.

    public static final int toolbar = R.id.toolbar;

    public static final int rootView = R.id.root_view;

    /**
     * firstOverlay and secondOverlay copy first_overlay and second_overlay, R fields distinct from
     * the overlay field in the trash group.
     */
    public static final int firstOverlay = R.id.first_overlay;

    public static final int secondOverlay = R.id.second_overlay;

    // AddPrivacyActivity (activity_add_privacy); selectAll / selectAllBackground share the ids of select_all / select_all_bg.

    public static final int back = R.id.back;

    /**
     * selectAll equals select_all below, and selectAllBackground equals select_all_bg, so both
     * names of a pair cannot be case labels in one switch: the compiler rejects duplicate labels.
     */
    public static final int selectAll = R.id.select_all;

    public static final int selectAllBackground = R.id.select_all_bg;

    public static final int done = R.id.done;

    public static final int title = R.id.title;

    public static final int tabIndicator = R.id.tab_indicator;

    public static final int viewPager = R.id.view_pager;

    // PhotoPreviewIntentActivity and PhotoPreviewTrashActivity (activity_photo_preview).

    public static final int preview_slide_layout = R.id.preview_slide_layout;

    public static final int preview_pager = R.id.preview_pager;

    public static final int preview_top_bar = R.id.preview_top_bar;

    public static final int preview_back = R.id.preview_back;

    public static final int preview_title = R.id.preview_title;

    public static final int preview_select = R.id.preview_select;

    public static final int preview_more = R.id.preview_more;

    public static final int preview_info_bar = R.id.preview_info_bar;

    public static final int preview_size = R.id.preview_size;

    public static final int preview_description = R.id.preview_description;

    public static final int preview_play = R.id.preview_play;

    public static final int preview_extra_view = R.id.preview_extra_view;

    public static final int preview_bottom_bar = R.id.preview_bottom_bar;

    public static final int preview_share = R.id.preview_share;

    public static final int preview_edit = R.id.preview_edit;

    public static final int preview_favorite = R.id.preview_favorite;

    public static final int preview_delete = R.id.preview_delete;

    public static final int preview_extra_action = R.id.preview_extra_action;

    // TrashActivity (activity_trash).

    public static final int view_flipper = R.id.view_flipper;

    public static final int menu = R.id.menu;

    public static final int select_cancel = R.id.select_cancel;

    /**
     * Holds the same value as selectAll above, so a test against either name matches the other;
     * the same holds for select_all_bg and selectAllBackground.
     */
    public static final int select_all = R.id.select_all;

    public static final int select_all_bg = R.id.select_all_bg;

    public static final int select_count = R.id.select_count;

    public static final int select_restore = R.id.select_restore;

    public static final int select_delete = R.id.select_delete;

    public static final int select_more = R.id.select_more;

    public static final int keep_days = R.id.keep_days;

    public static final int share = R.id.share;

    public static final int sliding_select_layout = R.id.sliding_select_layout;

    public static final int recycler_view = R.id.recycler_view;

    public static final int empty_view = R.id.empty_view;

    public static final int overlay = R.id.overlay;

    public static final int select_bottom_bar = R.id.select_bottom_bar;

    /**
     * bottom_restore and bottom_delete copy R fields of their own, not select_restore and
     * select_delete from the top bar above.
     */
    public static final int bottom_restore = R.id.bottom_restore;

    public static final int bottom_delete = R.id.bottom_delete;

    // VideoAlbumActivity (activity_video_album).

    public static final int album_title = R.id.album_title;

    public static final int album_count = R.id.album_count;

    public static final int search = R.id.search;

    public static final int preview_container = R.id.preview_container;

    /**
     * content_container copies R.id.content_container, a separate field from CONTENT_CONTAINER,
     * which copies dialog_content_container; the two names differ only in case.
     */
    public static final int content_container = R.id.content_container;

}
