/*
 * Supplies ten encoded strings. Each getter builds an int array and pairs it with a second int,
 * then returns whatever StringDecoder.decode makes of the two. No state is shared between the
 * getters. Every call builds its array afresh and decodes again, and nothing is cached, so a
 * caller that needs a value often must keep the result itself.
 */
package app.strings;

class AccountStrings {

    /**
     * Passes a seven-element array with 502 to the decoder and returns the result unchanged.
     */
    static String getString1() {

        int[] array = new int[]{
                35983345,
                99935585,
                56161099,
                76974396,
                65365505,
                32711115,
                45485575
        };

        String decoded = StringDecoder.decode(array, 502);

        return decoded;

    }

    /**
     * Uses the shortest array here, four elements, paired with 28.
     */
    static String getString2() {

        int[] array = new int[]{
                66829918,
                27294388,
                70448840,
                33756648
        };

        String decoded = StringDecoder.decode(array, 28);

        return decoded;

    }

    /**
     * Passes a ten-element array with 435; the array is rebuilt on every call.
     */
    static String getString3() {

        int[] array = new int[]{
                14044396,
                93072222,
                6853330,
                24811102,
                40349945,
                10386618,
                58177665,
                1941118,
                40382202,
                28113342
        };

        String decoded = StringDecoder.decode(array, 435);

        return decoded;

    }

    /**
     * Passes a 33-element array with 523, the same second argument that getString5 uses with a
     * different array.
     */
    static String getString4() {

        int[] array = new int[]{
                479891,
                1943333,
                1628872,
                6449414,
                77877728,
                60252222,
                35811108,
                7614388,
                70723138,
                88279873,
                1341110,
                40806582,
                14843324,
                96924484,
                25736690,
                88537735,
                65123345,
                5152092,
                49464404,
                46161120,
                77582232,
                73212228,
                3618776,
                55142092,
                94668544,
                22321069,
                27427602,
                62087511,
                20743201,
                92457483,
                51374380,
                92313219,
                65188544
        };

        String decoded = StringDecoder.decode(array, 523);

        return decoded;

    }

    /**
     * Passes a 41-element array with 523; it shares only the second argument with getString4.
     */
    static String getString5() {

        int[] array = new int[]{
                80031099,
                77625555,
                86469981,
                40417322,
                2517728,
                42478888,
                91631108,
                31982194,
                57808368,
                1166582,
                20694440,
                71551097,
                66961108,
                61457847,
                7174460,
                35271105,
                14232230,
                56014184,
                14945485,
                71059891,
                76405580,
                30556630,
                3161111,
                50095550,
                68136276,
                86435340,
                93836414,
                54288688,
                52338584,
                35336402,
                69673207,
                26541095,
                82426438,
                30627476,
                29185475,
                31023201,
                14174288,
                20032130,
                30672156,
                52311071,
                83426414
        };

        String decoded = StringDecoder.decode(array, 523);

        return decoded;

    }

    /**
     * Passes a seven-element array with 65, so it matches getString1 in length but not in second
     * argument.
     */
    static String getString6() {

        int[] array = new int[]{
                18987721,
                71533303,
                65357812,
                51605400,
                52224388,
                341116,
                38412208
        };

        String decoded = StringDecoder.decode(array, 65);

        return decoded;

    }

    /**
     * Passes an eleven-element array with 437 and returns the decoder's result as it is.
     */
    static String getString7() {

        int[] array = new int[]{
                67116630,
                96305575,
                87087574,
                1935505,
                96473327,
                88945555,
                22865590,
                41894388,
                59651098,
                64086648,
                42229909
        };

        String decoded = StringDecoder.decode(array, 437);

        return decoded;

    }

    /**
     * Uses the longest array here, 68 elements, paired with 224, so each call allocates the most.
     */
    static String getString8() {

        int[] array = new int[]{
                19825495,
                61222222,
                80241109,
                59599414,
                76027721,
                82133333,
                70398888,
                21149927,
                57323324,
                34127707,
                34879414,
                7973291,
                77297770,
                93893300,
                98048912,
                23373333,
                3912210,
                79786600,
                8143138,
                3777721,
                6623327,
                32222230,
                33277322,
                63192194,
                78437700,
                47013345,
                84912092,
                8514420,
                79527700,
                35202202,
                8144440,
                96353348,
                25495525,
                14863306,
                71135525,
                86601101,
                92266684,
                11003138,
                13743315,
                19917770,
                76416696,
                67188808,
                31671114,
                88042220,
                98723291,
                94986648,
                35868368,
                97787511,
                50215325,
                446600,
                22232236,
                49241101,
                58877798,
                50367812,
                50235525,
                2056690,
                35153315,
                91619990,
                59992206,
                10769657,
                47254400,
                62731083,
                5704404,
                13938912,
                96503354,
                43426630,
                81784396,
                61338808
        };

        String decoded = StringDecoder.decode(array, 224);

        return decoded;

    }

    /**
     * Passes a 32-element array with 124; the result is decoded again on each call.
     */
    static String getString9() {

        int[] array = new int[]{
                79112194,
                92305550,
                76873300,
                29883342,
                16568888,
                33023315,
                25675500,
                52467322,
                23535555,
                61444460,
                81387322,
                62325575,
                31273348,
                66195555,
                92241114,
                19235485,
                56056618,
                13068808,
                87881046,
                8188664,
                42454464,
                2229999,
                67947798,
                43216582,
                61181103,
                53615505,
                93126516,
                83913333,
                1169972,
                15105585,
                79741109,
                76863303
        };

        String decoded = StringDecoder.decode(array, 124);

        return decoded;

    }

    /**
     * Passes a thirteen-element array with 180 and returns the decoder's result unchanged.
     */
    static String getString10() {

        int[] array = new int[]{
                72157721,
                11984404,
                89733348,
                57595430,
                73158888,
                55355540,
                31285585,
                20533327,
                83712202,
                55316456,
                54465525,
                25396690,
                91442232
        };

        String decoded = StringDecoder.decode(array, 180);

        return decoded;

    }

}
