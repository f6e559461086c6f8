/*
 * Holds two kinds of static data and no behaviour: numbered int constants used as positions into
 * arrays, and int arrays of numeric attribute ids. No method here reads or pairs them. A caller
 * picks an array and then uses one of the position constants to read a slot of it, so a correct
 * result depends on using each constant with the array it was counted against. All members are
 * static and set when the class loads, so there is no instance state and no call order to keep.
 * The position constants are compile-time constants, while the arrays are ordinary objects shared
 * by every reader.
 */
package app.ui.theme;

// Styleable attribute id arrays and the indices of attributes within them.
public final class ThemeAttrIds {
   /**
    * Each index constant is a zero-based slot number, so 10 selects the eleventh entry of
    * whichever array it is used with. Values repeat across constants, and 0 alone is held by many
    * of them, because each constant counts within its own array rather than across the class.
    * Nothing in the types ties a constant to an array. The caller must keep the value below that
    * array's length, or the read throws ArrayIndexOutOfBoundsException.
    */
   public static final int attrIndex001 = 10;
   public static final int attrIndex002 = 1;
   public static final int attrIndex003 = 2;
   public static final int attrIndex004 = 0;
   /**
    * These are static final ints with literal initialisers, so Java treats them as compile-time
    * constants and copies their values into every class that reads them. After a value changes
    * here, callers compiled against the old value keep reading the old slot until they are
    * recompiled too.
    */
   public static final int attrIndex005 = 15;
   public static final int attrIndex006 = 19;
   /**
    * 73 is in range for only one array in this class. styleableIds069 has 75 entries, and the next
    * longest, styleableIds010, has 42, so any index from 42 upward can only be meant for
    * styleableIds069.
    */
   public static final int attrIndex007 = 73;
   public static final int attrIndex008 = 11;
   public static final int attrIndex009 = 3;
   public static final int attrIndex010 = 0;
   public static final int attrIndex011 = 3;
   public static final int attrIndex012 = 1;
   public static final int attrIndex013 = 16;
   public static final int attrIndex014 = 20;
   /**
    * 74 is the highest value among these constants. It equals the last valid slot of
    * styleableIds069, whose length is 75, and it is out of range for every other array here.
    */
   public static final int attrIndex015 = 74;
   public static final int attrIndex016 = 12;
   public static final int attrIndex017 = 4;
   public static final int attrIndex018 = 1;
   public static final int attrIndex019 = 4;
   public static final int attrIndex020 = 17;
   public static final int attrIndex021 = 21;
   public static final int attrIndex022 = 13;
   public static final int attrIndex023 = 5;
   public static final int attrIndex024 = 5;
   public static final int attrIndex025 = 0;
   public static final int attrIndex026 = 18;
   public static final int attrIndex027 = 0;
   public static final int attrIndex028 = 22;
   public static final int attrIndex029 = 0;
   public static final int attrIndex030 = 14;
   public static final int attrIndex031 = 6;
   public static final int attrIndex032 = 1;
   public static final int attrIndex033 = 19;
   public static final int attrIndex034 = 1;
   public static final int attrIndex035 = 23;
   public static final int attrIndex036 = 1;
   public static final int attrIndex037 = 15;
   public static final int attrIndex038 = 7;
   public static final int attrIndex039 = 0;
   public static final int attrIndex040 = 0;
   public static final int attrIndex041 = 20;
   public static final int attrIndex042 = 2;
   public static final int attrIndex043 = 24;
   public static final int attrIndex044 = 2;
   public static final int attrIndex045 = 16;
   public static final int attrIndex046 = 8;
   public static final int attrIndex047 = 2;
   public static final int attrIndex048 = 21;
   public static final int attrIndex049 = 3;
   public static final int attrIndex050 = 25;
   public static final int attrIndex051 = 17;
   public static final int attrIndex052 = 9;
   public static final int attrIndex053 = 4;
   public static final int attrIndex054 = 0;
   public static final int attrIndex055 = 22;
   public static final int attrIndex056 = 4;
   public static final int attrIndex057 = 26;
   public static final int attrIndex058 = 18;
   public static final int attrIndex059 = 10;
   public static final int attrIndex060 = 7;
   public static final int attrIndex061 = 1;
   public static final int attrIndex062 = 23;
   public static final int attrIndex063 = 5;
   public static final int attrIndex064 = 27;
   public static final int attrIndex065 = 19;
   public static final int attrIndex066 = 11;
   public static final int attrIndex067 = 0;
   public static final int attrIndex068 = 2;
   public static final int attrIndex069 = 6;
   public static final int attrIndex070 = 28;
   public static final int attrIndex071 = 20;
   public static final int attrIndex072 = 12;
   public static final int attrIndex073 = 1;
   public static final int attrIndex074 = 1;
   public static final int attrIndex075 = 3;
   public static final int attrIndex076 = 7;
   public static final int attrIndex077 = 29;
   public static final int attrIndex078 = 21;
   public static final int attrIndex079 = 13;
   public static final int attrIndex080 = 2;
   public static final int attrIndex081 = 2;
   public static final int attrIndex082 = 4;
   public static final int attrIndex083 = 8;
   public static final int attrIndex084 = 30;
   public static final int attrIndex085 = 22;
   public static final int attrIndex086 = 14;
   public static final int attrIndex087 = 3;
   public static final int attrIndex088 = 0;
   public static final int attrIndex089 = 9;
   public static final int attrIndex090 = 31;
   public static final int attrIndex091 = 23;
   public static final int attrIndex092 = 15;
   public static final int attrIndex093 = 4;
   public static final int attrIndex094 = 0;
   public static final int attrIndex095 = 10;
   public static final int attrIndex096 = 32;
   public static final int attrIndex097 = 24;
   public static final int attrIndex098 = 16;
   public static final int attrIndex099 = 5;
   public static final int attrIndex100 = 1;
   public static final int attrIndex101 = 11;
   public static final int attrIndex102 = 33;
   public static final int attrIndex103 = 25;
   public static final int attrIndex104 = 17;
   public static final int attrIndex105 = 7;
   public static final int attrIndex106 = 2;
   public static final int attrIndex107 = 12;
   public static final int attrIndex108 = 34;
   public static final int attrIndex109 = 26;
   public static final int attrIndex110 = 18;
   public static final int attrIndex111 = 8;
   public static final int attrIndex112 = 0;
   public static final int attrIndex113 = 13;
   public static final int attrIndex114 = 35;
   public static final int attrIndex115 = 27;
   public static final int attrIndex116 = 19;
   public static final int attrIndex117 = 9;
   public static final int attrIndex118 = 14;
   public static final int attrIndex119 = 36;
   public static final int attrIndex120 = 20;
   public static final int attrIndex121 = 0;
   public static final int attrIndex122 = 10;
   public static final int attrIndex123 = 0;
   public static final int attrIndex124 = 15;
   /**
    * 37 fits only arrays with at least 38 entries. Here those are styleableIds010 (42),
    * styleableIds051 (38, where 37 is the last slot), styleableIds061 (41) and styleableIds069
    * (75).
    */
   public static final int attrIndex125 = 37;
   public static final int attrIndex126 = 21;
   public static final int attrIndex127 = 1;
   public static final int attrIndex128 = 1;
   public static final int attrIndex129 = 16;
   /**
    * 38 is one past the last slot of styleableIds051, so among the arrays here it is valid only
    * for styleableIds010, styleableIds061 and styleableIds069.
    */
   public static final int attrIndex130 = 38;
   public static final int attrIndex131 = 22;
   public static final int attrIndex132 = 2;
   public static final int attrIndex133 = 0;
   public static final int attrIndex134 = 2;
   public static final int attrIndex135 = 0;
   public static final int attrIndex136 = 17;
   public static final int attrIndex137 = 39;
   public static final int attrIndex138 = 0;
   public static final int attrIndex139 = 23;
   public static final int attrIndex140 = 3;
   public static final int attrIndex141 = 1;
   public static final int attrIndex142 = 3;
   public static final int attrIndex143 = 1;
   public static final int attrIndex144 = 18;
   public static final int attrIndex145 = 40;
   public static final int attrIndex146 = 2;
   public static final int attrIndex147 = 24;
   public static final int attrIndex148 = 4;
   public static final int attrIndex149 = 2;
   public static final int attrIndex150 = 4;
   public static final int attrIndex151 = 2;
   public static final int attrIndex152 = 19;
   public static final int attrIndex153 = 41;
   public static final int attrIndex154 = 25;
   public static final int attrIndex155 = 5;
   public static final int attrIndex156 = 3;
   public static final int attrIndex157 = 3;
   public static final int attrIndex158 = 20;
   /**
    * 42 equals the length of styleableIds010, so it already lies one past that array's last slot
    * (41). From here on, a value of 42 or more can only index styleableIds069.
    */
   public static final int attrIndex159 = 42;
   public static final int attrIndex160 = 0;
   public static final int attrIndex161 = 26;
   public static final int attrIndex162 = 6;
   public static final int attrIndex163 = 4;
   public static final int attrIndex164 = 0;
   public static final int attrIndex165 = 4;
   public static final int attrIndex166 = 21;
   public static final int attrIndex167 = 43;
   public static final int attrIndex168 = 1;
   public static final int attrIndex169 = 27;
   public static final int attrIndex170 = 5;
   public static final int attrIndex171 = 1;
   public static final int attrIndex172 = 5;
   public static final int attrIndex173 = 22;
   public static final int attrIndex174 = 44;
   public static final int attrIndex175 = 2;
   public static final int attrIndex176 = 28;
   public static final int attrIndex177 = 0;
   public static final int attrIndex178 = 6;
   public static final int attrIndex179 = 2;
   public static final int attrIndex180 = 6;
   public static final int attrIndex181 = 23;
   public static final int attrIndex182 = 45;
   public static final int attrIndex183 = 0;
   public static final int attrIndex184 = 3;
   public static final int attrIndex185 = 29;
   public static final int attrIndex186 = 1;
   public static final int attrIndex187 = 7;
   public static final int attrIndex188 = 3;
   public static final int attrIndex189 = 7;
   public static final int attrIndex190 = 24;
   public static final int attrIndex191 = 46;
   public static final int attrIndex192 = 1;
   public static final int attrIndex193 = 4;
   public static final int attrIndex194 = 30;
   public static final int attrIndex195 = 2;
   public static final int attrIndex196 = 8;
   public static final int attrIndex197 = 4;
   public static final int attrIndex198 = 8;
   public static final int attrIndex199 = 25;
   public static final int attrIndex200 = 47;
   public static final int attrIndex201 = 2;
   public static final int attrIndex202 = 5;
   public static final int attrIndex203 = 31;
   public static final int attrIndex204 = 3;
   public static final int attrIndex205 = 9;
   public static final int attrIndex206 = 5;
   public static final int attrIndex207 = 9;
   public static final int attrIndex208 = 26;
   public static final int attrIndex209 = 48;
   public static final int attrIndex210 = 3;
   public static final int attrIndex211 = 6;
   /**
    * 32 is the last slot of styleableIds015, which has 33 entries. A value of 33 or above would
    * fall outside that array.
    */
   public static final int attrIndex212 = 32;
   public static final int attrIndex213 = 4;
   public static final int attrIndex214 = 6;
   public static final int attrIndex215 = 49;
   public static final int attrIndex216 = 4;
   public static final int attrIndex217 = 7;
   public static final int attrIndex218 = 33;
   public static final int attrIndex219 = 5;
   public static final int attrIndex220 = 7;
   public static final int attrIndex221 = 0;
   public static final int attrIndex222 = 50;
   public static final int attrIndex223 = 5;
   public static final int attrIndex224 = 8;
   public static final int attrIndex225 = 34;
   public static final int attrIndex226 = 6;
   public static final int attrIndex227 = 0;
   public static final int attrIndex228 = 8;
   public static final int attrIndex229 = 2;
   public static final int attrIndex230 = 51;
   public static final int attrIndex231 = 6;
   public static final int attrIndex232 = 9;
   public static final int attrIndex233 = 35;
   public static final int attrIndex234 = 7;
   public static final int attrIndex235 = 1;
   public static final int attrIndex236 = 9;
   public static final int attrIndex237 = 3;
   public static final int attrIndex238 = 0;
   public static final int attrIndex239 = 52;
   public static final int attrIndex240 = 7;
   public static final int attrIndex241 = 10;
   public static final int attrIndex242 = 36;
   public static final int attrIndex243 = 8;
   public static final int attrIndex244 = 2;
   public static final int attrIndex245 = 10;
   public static final int attrIndex246 = 4;
   public static final int attrIndex247 = 1;
   public static final int attrIndex248 = 53;
   public static final int attrIndex249 = 8;
   public static final int attrIndex250 = 11;
   public static final int attrIndex251 = 37;
   public static final int attrIndex252 = 9;
   public static final int attrIndex253 = 3;
   public static final int attrIndex254 = 11;
   public static final int attrIndex255 = 5;
   public static final int attrIndex256 = 2;
   public static final int attrIndex257 = 54;
   public static final int attrIndex258 = 12;
   /**
    * 39 is in range for just three arrays here: styleableIds010 (42 entries), styleableIds061 (41)
    * and styleableIds069 (75).
    */
   public static final int attrIndex259 = 39;
   public static final int attrIndex260 = 10;
   public static final int attrIndex261 = 4;
   public static final int attrIndex262 = 6;
   public static final int attrIndex263 = 3;
   public static final int attrIndex264 = 55;
   public static final int attrIndex265 = 13;
   /**
    * 40 is the last slot of styleableIds061 (41 entries), and it is still valid for
    * styleableIds010 and styleableIds069.
    */
   public static final int attrIndex266 = 40;
   public static final int attrIndex267 = 11;
   public static final int attrIndex268 = 6;
   public static final int attrIndex269 = 0;
   public static final int attrIndex270 = 4;
   public static final int attrIndex271 = 56;
   public static final int attrIndex272 = 0;
   public static final int attrIndex273 = 14;
   /**
    * 41 is past the end of styleableIds061, so only styleableIds010, where it is the final slot,
    * and styleableIds069 can take it.
    */
   public static final int attrIndex274 = 41;
   public static final int attrIndex275 = 12;
   public static final int attrIndex276 = 7;
   public static final int attrIndex277 = 1;
   public static final int attrIndex278 = 5;
   public static final int attrIndex279 = 57;
   public static final int attrIndex280 = 1;
   public static final int attrIndex281 = 15;
   public static final int attrIndex282 = 13;
   public static final int attrIndex283 = 8;
   public static final int attrIndex284 = 2;
   public static final int attrIndex285 = 6;
   public static final int attrIndex286 = 58;
   public static final int attrIndex287 = 2;
   public static final int attrIndex288 = 16;
   public static final int attrIndex289 = 14;
   public static final int attrIndex290 = 9;
   public static final int attrIndex291 = 3;
   public static final int attrIndex292 = 0;
   public static final int attrIndex293 = 7;
   public static final int attrIndex294 = 59;
   public static final int attrIndex295 = 17;
   public static final int attrIndex296 = 15;
   public static final int attrIndex297 = 10;
   public static final int attrIndex298 = 4;
   public static final int attrIndex299 = 1;
   public static final int attrIndex300 = 8;
   public static final int attrIndex301 = 60;
   public static final int attrIndex302 = 0;
   public static final int attrIndex303 = 18;
   public static final int attrIndex304 = 0;
   public static final int attrIndex305 = 16;
   public static final int attrIndex306 = 5;
   public static final int attrIndex307 = 2;
   public static final int attrIndex308 = 9;
   public static final int attrIndex309 = 61;
   public static final int attrIndex310 = 1;
   public static final int attrIndex311 = 19;
   public static final int attrIndex312 = 1;
   public static final int attrIndex313 = 17;
   public static final int attrIndex314 = 6;
   public static final int attrIndex315 = 3;
   public static final int attrIndex316 = 10;
   public static final int attrIndex317 = 62;
   public static final int attrIndex318 = 2;
   public static final int attrIndex319 = 20;
   /**
    * 65 can only index styleableIds069. With that array's 75 entries, it selects the sixty-sixth
    * one.
    */
   public static final int attrIndex320 = 18;
   public static final int attrIndex321 = 0;
   public static final int attrIndex322 = 7;
   public static final int attrIndex323 = 4;
   public static final int attrIndex324 = 11;
   public static final int attrIndex325 = 65;
   public static final int attrIndex326 = 3;
   public static final int attrIndex327 = 21;
   public static final int attrIndex328 = 0;
   public static final int attrIndex329 = 19;
   public static final int attrIndex330 = 1;
   public static final int attrIndex331 = 8;
   public static final int attrIndex332 = 5;
   public static final int attrIndex333 = 12;
   public static final int attrIndex334 = 66;
   public static final int attrIndex335 = 4;
   public static final int attrIndex336 = 22;
   public static final int attrIndex337 = 1;
   public static final int attrIndex338 = 21;
   public static final int attrIndex339 = 2;
   public static final int attrIndex340 = 9;
   public static final int attrIndex341 = 6;
   public static final int attrIndex342 = 13;
   public static final int attrIndex343 = 67;
   public static final int attrIndex344 = 5;
   public static final int attrIndex345 = 24;
   public static final int attrIndex346 = 2;
   public static final int attrIndex347 = 22;
   public static final int attrIndex348 = 3;
   public static final int attrIndex349 = 10;
   public static final int attrIndex350 = 7;
   public static final int attrIndex351 = 14;
   public static final int attrIndex352 = 68;
   public static final int attrIndex353 = 6;
   public static final int attrIndex354 = 23;
   public static final int attrIndex355 = 11;
   public static final int attrIndex356 = 8;
   public static final int attrIndex357 = 15;
   public static final int attrIndex358 = 69;
   public static final int attrIndex359 = 7;
   public static final int attrIndex360 = 0;
   public static final int attrIndex361 = 0;
   public static final int attrIndex362 = 12;
   public static final int attrIndex363 = 9;
   public static final int attrIndex364 = 16;
   public static final int attrIndex365 = 70;
   public static final int attrIndex366 = 8;
   public static final int attrIndex367 = 0;
   public static final int attrIndex368 = 1;
   public static final int attrIndex369 = 13;
   public static final int attrIndex370 = 17;
   public static final int attrIndex371 = 71;
   public static final int attrIndex372 = 9;
   public static final int attrIndex373 = 0;
   public static final int attrIndex374 = 1;
   public static final int attrIndex375 = 14;
   public static final int attrIndex376 = 0;
   public static final int attrIndex377 = 18;
   /**
    * 72 is the last of the position constants and, like every value of 42 or more, falls within
    * styleableIds069 alone.
    */
   public static final int attrIndex378 = 72;
   /**
    * Each styleable array lists ids in slot order, so the entry at position n is what an index
    * constant of value n selects. In this array of 9 the entries rise from first to last. Adding
    * an id anywhere but the end shifts every later slot by one, and any index constant pointing at
    * or past that spot would then read a different id.
    */
   public static final int[] styleableIds001 = new int[]{16842964, 16843919, 16844096, 2130969073, 2130969106, 2130969415, 2130969416, 2130969417, 2130969842};
   /**
    * final fixes only the field's reference, and the entries of this and every array here can
    * still be assigned. Because one array object is shared by all readers in the process, a write
    * to any slot would be seen by every caller. With 4 entries, only indices 0 to 3 are valid
    * here.
    */
   public static final int[] styleableIds002 = new int[]{2130969833, 2130969834, 2130969838, 2130969839};
   public static final int[] styleableIds003 = new int[]{2130969411, 2130969412, 2130969413};
   /**
    * 28 entries, so valid positions run from 0 to 27. The ids rise through the whole array, which
    * means any index that fits here must be below 28.
    */
   public static final int[] styleableIds004 = new int[]{2130968656, 2130968669, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130969245, 2130969246, 2130969335, 2130969510, 2130969514, 2130969600, 2130969602, 2130970109, 2130970110};
   /**
    * 16 entries, and the single smaller id sits at slot 0 ahead of the larger ones, so slots 1 to
    * 15 hold the rest in rising order.
    */
   public static final int[] styleableIds005 = new int[]{16843065, 2130969228, 2130969273, 2130969276, 2130969281, 2130969526, 2130969769, 2130969771, 2130970057, 2130970060, 2130970077, 2130970120, 2130970126, 2130970128, 2130970129, 2130970130};
   /**
    * 17 entries, the same length as styleableIds020 and styleableIds056. A constant valid for one
    * of them is in range for the others, but it selects an unrelated id there.
    */
   public static final int[] styleableIds006 = new int[]{2130968627, 2130968677, 2130969073, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969232, 2130969521, 2130969591, 2130969623, 2130969625, 2130969626, 2130969705};
   public static final int[] styleableIds007 = new int[]{16843072, 2130968930, 2130969296, 2130969744, 2130969755};
   /**
    * 25 entries. The first five ids, in the same order, also open styleableIds060, so slots 0 to 4
    * read the same value from either array, while slot 5 onward differs.
    */
   public static final int[] styleableIds008 = new int[]{16843039, 16843040, 16843840, 2130968677, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715, 2130968716, 2130969216, 2130969448, 2130969449, 2130969450, 2130969623, 2130969625, 2130969626, 2130969630, 2130969744, 2130969755, 2130969768};
   public static final int[] styleableIds009 = new int[]{2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786};
   /**
    * 42 entries, the second longest array here, so positions 0 to 41 are valid. The values rise
    * from the first entry to the last.
    */
   public static final int[] styleableIds010 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968797, 2130968798, 2130968802, 2130968803, 2130968806, 2130968807, 2130968808, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968821, 2130968822, 2130968823, 2130968825, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130969092, 2130969229, 2130969249, 2130969255, 2130969713, 2130969744, 2130969755, 2130969774, 2130969973, 2130969988};
   public static final int[] styleableIds011 = new int[]{2130968796, 2130968817, 2130968818, 2130968819, 2130969741, 2130969799, 2130969801};
   public static final int[] styleableIds012 = new int[]{2130969272, 2130969275, 2130969277, 2130969279, 2130969280};
   /**
    * Only two entries, so an index constant other than 0 or 1 read against this array throws.
    */
   public static final int[] styleableIds013 = new int[]{2130968837, 2130968840};
   public static final int[] styleableIds014 = new int[]{2130968838, 2130969482, 2130969742};
   public static final int[] styleableIds015 = new int[]{2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968971, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969139, 2130969208, 2130969513, 2130969720, 2130969722, 2130969843, 2130969854, 2130969856, 2130970024, 2130970026, 2130970027, 2130970034, 2130970035, 2130970038, 2130970043};
   public static final int[] styleableIds016 = new int[]{2130969349, 2130969350};
   public static final int[] styleableIds017 = new int[]{2130968677, 2130969623, 2130969630};
   public static final int[] styleableIds018 = new int[]{2130968852, 2130969073, 2130969129, 2130969130, 2130969229, 2130969774, 2130969788};
   public static final int[] styleableIds019 = new int[]{2130968704, 2130968705};
   public static final int[] styleableIds020 = new int[]{16842766, 2130968677, 2130968678, 2130968720, 2130969073, 2130969092, 2130969147, 2130969148, 2130969229, 2130969247, 2130969512, 2130969678, 2130969713, 2130969744, 2130969755, 2130969774, 2130970101};
   /**
    * A single entry equal to slot 0 of styleableIds019. Index 0 therefore yields the same id from
    * either array, but index 1 is valid only for styleableIds019.
    */
   public static final int[] styleableIds021 = new int[]{2130968704};
   public static final int[] styleableIds022 = new int[]{2130968677, 2130969446, 2130969448, 2130969449, 2130969450};
   public static final int[] styleableIds023 = new int[]{2130969242, 2130969420};
   /**
    * Three entries: two smaller ids in slots 0 and 1, then one larger id in slot 2.
    */
   public static final int[] styleableIds024 = new int[]{16843017, 16843264, 2130969210};
   public static final int[] styleableIds025 = new int[]{2130969446, 2130969448, 2130969449, 2130969450, 2130969623, 2130969625, 2130969626, 2130969628, 2130969630};
   public static final int[] styleableIds026 = new int[]{2130969271, 2130969278, 2130970073, 2130970075, 2130970076};
   public static final int[] styleableIds027 = new int[]{2130968938, 2130968939, 2130968954, 2130969276, 2130969280};
   public static final int[] styleableIds028 = new int[]{2130968670, 2130968671, 2130968672, 2130968673, 2130968677};
   public static final int[] styleableIds029 = new int[]{2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456};
   public static final int[] styleableIds030 = new int[]{16843296, 16843916, 2130969063, 2130969794, 2130969795, 2130969796, 2130969797};
   public static final int[] styleableIds031 = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968677, 2130968678, 2130968982, 2130969073, 2130969248, 2130969250, 2130969252, 2130969253, 2130969256, 2130969257, 2130969610, 2130969713, 2130969744, 2130969755, 2130969845, 2130969846, 2130970042};
   /**
    * Starts with the same two ids as styleableIds033, and both arrays hold 2130969284 at slot 3.
    */
   public static final int[] styleableIds032 = new int[]{16842766, 16843027, 2130968754, 2130969284, 2130969744, 2130969755};
   /**
    * The same id need not sit at the same slot in different arrays. 2130969744 is slot 4 in
    * styleableIds032 but slot 5 here, so an index taken for one array cannot be reused for the
    * other.
    */
   public static final int[] styleableIds033 = new int[]{16842766, 16843027, 2130968795, 2130969284, 2130969741, 2130969744, 2130969755, 2130969801};
   public static final int[] styleableIds034 = new int[]{16843277, 2130968677, 2130969010, 2130969011, 2130969012, 2130969013, 2130969598, 2130969691, 2130970143, 2130970144, 2130970145};
   public static final int[] styleableIds035 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969293, 2130969307, 2130969308, 2130969315, 2130969316, 2130969321};
   public static final int[] styleableIds036 = new int[]{16843237, 2130968771, 2130968797, 2130968799, 2130968800, 2130968801, 2130968802, 2130969713, 2130969744, 2130969755, 2130969835, 2130969845, 2130969846};
   /**
    * 11 entries. Slot 5 (2130968757) and slot 10 (2130970103) are also the two entries of
    * styleableIds040, and slot 10 is the single entry of styleableIds065.
    */
   public static final int[] styleableIds037 = new int[]{16843015, 2130968746, 2130968748, 2130968750, 2130968751, 2130968757, 2130968787, 2130968804, 2130969095, 2130969102, 2130970103};
   public static final int[] styleableIds038 = new int[]{2130969836, 2130969837};
   public static final int[] styleableIds039 = new int[]{2130969038, 2130969040, 2130969041, 2130969043, 2130969337};
   /**
    * Both ids also appear in styleableIds037, at slots 5 and 10 there. Here they are slots 0 and
    * 1, so the positions differ between the two arrays.
    */
   public static final int[] styleableIds040 = new int[]{2130968757, 2130970103};
   /**
    * Holds only the pair 2130969744 and 2130969755. That pair also sits side by side in several
    * larger arrays, such as styleableIds008, styleableIds010 and styleableIds069, at a different
    * slot in each.
    */
   public static final int[] styleableIds041 = new int[]{2130969744, 2130969755};
   public static final int[] styleableIds042 = new int[]{2130969009, 2130969844};
   public static final int[] styleableIds043 = new int[]{2130969998, 2130969999, 2130970000, 2130970001, 2130970062, 2130970063, 2130970064};
   public static final int[] styleableIds044 = new int[]{16843958, 16844144, 16844159, 2130969206, 2130969419};
   public static final int[] styleableIds045 = new int[]{16842804, 16844159, 2130969419};
   public static final int[] styleableIds046 = new int[]{2130968677, 2130968839, 2130969326};
   public static final int[] styleableIds047 = new int[]{2130969440, 2130969442, 2130969591, 2130969855, 2130970025};
   public static final int[] styleableIds048 = new int[]{16843093, 16843097, 16843173, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969114, 2130969128, 2130969447, 2130969744};
   public static final int[] styleableIds049 = new int[]{2130968614, 2130968677, 2130969073, 2130969243, 2130969244, 2130969251, 2130969291, 2130969292, 2130969294, 2130969297, 2130969299, 2130969300, 2130969304, 2130969305, 2130969306, 2130969318, 2130969319, 2130969320, 2130969321, 2130969330, 2130969331, 2130969334, 2130969517, 2130969520};
   public static final int[] styleableIds050 = new int[]{2130968851, 2130968963, 2130969106, 2130969113, 2130969115, 2130969116, 2130969221, 2130969222, 2130969302, 2130969314, 2130969522, 2130969623, 2130969628, 2130969630, 2130969723, 2130969744, 2130969755, 2130969852};
   /**
    * 38 entries, so positions 0 to 37 are valid. It is the fourth longest array here, after
    * styleableIds069, styleableIds010 and styleableIds061.
    */
   public static final int[] styleableIds051 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968723, 2130969040, 2130969041, 2130969061, 2130969073, 2130969089, 2130969221, 2130969292, 2130969295, 2130969298, 2130969299, 2130969300, 2130969301, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969317, 2130969319, 2130969321, 2130969322, 2130969520, 2130969744, 2130969755, 2130969831, 2130969848, 2130969849, 2130969850, 2130969851, 2130970051};
   /**
    * One entry, the same id that styleableIds014 holds at slot 1, so only index 0 fits here.
    */
   public static final int[] styleableIds052 = new int[]{2130969482};
   public static final int[] styleableIds053 = new int[]{2130969527, 2130970108};
   public static final int[] styleableIds054 = new int[]{2130969285};
   public static final int[] styleableIds055 = new int[]{2130968712};
   public static final int[] styleableIds056 = new int[]{16842804, 16843039, 16843087, 16843088, 2130968677, 2130969015, 2130969017, 2130969073, 2130969209, 2130969230, 2130969415, 2130969416, 2130969591, 2130969845, 2130969846, 2130969970, 2130970023};
   public static final int[] styleableIds057 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968644, 2130968645, 2130968659, 2130968667, 2130968677, 2130968841, 2130968929, 2130969016, 2130969217, 2130969221, 2130969230, 2130969260, 2130969342, 2130969687, 2130969688, 2130969729, 2130969730, 2130969731, 2130969853, 2130969865, 2130970102, 2130970117};
   public static final int[] styleableIds058 = new int[]{2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987};
   public static final int[] styleableIds059 = new int[]{2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130969744, 2130969755, 2130969845, 2130969846};
   /**
    * Eight entries whose first five match styleableIds008 slot for slot. From slot 5 on the two
    * arrays diverge, and this one ends with the common pair 2130969744 and 2130969755 at slots 6
    * and 7.
    */
   public static final int[] styleableIds060 = new int[]{16843039, 16843040, 16843840, 2130968677, 2130968706, 2130968976, 2130969744, 2130969755};
   /**
    * 41 entries, so valid positions run from 0 to 40. The six smaller ids fill slots 0 to 5.
    */
   public static final int[] styleableIds061 = new int[]{16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968788, 2130969219, 2130969220, 2130969329, 2130969332, 2130969528, 2130969995, 2130969996, 2130969997, 2130970002, 2130970003, 2130970004, 2130970008, 2130970009, 2130970010, 2130970011, 2130970012, 2130970016, 2130970017, 2130970018, 2130970019, 2130970057, 2130970058, 2130970059, 2130970061, 2130970065, 2130970066, 2130970067, 2130970068, 2130970069, 2130970070, 2130970071, 2130970072, 2130970074, 2130970076};
   public static final int[] styleableIds062 = new int[]{2130969804, 2130969805, 2130969806};
   public static final int[] styleableIds063 = new int[]{16843039, 2130968612, 2130968647, 2130968674, 2130968677, 2130968678, 2130969073, 2130969508, 2130969744, 2130969755};
   public static final int[] styleableIds064 = new int[]{2130970132};
   /**
    * One entry, 2130970103, which is also the last slot of both styleableIds037 and
    * styleableIds040.
    */
   public static final int[] styleableIds065 = new int[]{2130970103};
   public static final int[] styleableIds066 = new int[]{16842754, 16842994, 16843087};
   /**
    * 27 rising entries. A slot cannot be computed by subtracting the first id: 2130969902 minus
    * 2130969879 is 23, but that id sits at slot 22 because 2130969901 is not in the array.
    */
   public static final int[] styleableIds067 = new int[]{2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969902, 2130969903, 2130969905, 2130969906, 2130969907};
   public static final int[] styleableIds068 = new int[]{2130969978};
   /**
    * The longest array at 75 entries, positions 0 to 74, and the only one that index constants of
    * 42 or more can address. The values rise throughout. The common pair 2130969744 and 2130969755
    * falls at slots 63 and 64.
    */
   public static final int[] styleableIds069 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968996, 2130968997, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969103, 2130969104, 2130969112, 2130969224, 2130969225, 2130969226, 2130969227, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969650, 2130969651, 2130969652, 2130969674, 2130969675, 2130969676, 2130969744, 2130969755, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969862, 2130969863, 2130969864};
   public static final int[] styleableIds070 = new int[]{16842804, 2130969090, 2130969091};
   /**
    * The last array, with 9 entries. It shares its first id, 16842804, with the first slot of
    * styleableIds010, styleableIds056 and styleableIds057, and that id also opens styleableIds045.
    */
   public static final int[] styleableIds071 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677, 2130969773};
}
