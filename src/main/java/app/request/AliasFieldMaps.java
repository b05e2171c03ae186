/*
 * Holds four static lookup tables of quote field ids: an alias-to-real and a real-to-alias table
 * for when the caller passes isUS false, and the same two for isUS true. Every entry put by the
 * fill methods maps an id to itself, so a lookup returns the id it was given. Each table starts
 * empty and is filled by its fill method on the first getter call that finds it empty. The getters
 * return the live static map, not a copy. formatStruct in QuoteStructFormatter uses the
 * real-to-alias direction to choose the id under which each formatted field is stored.
 */
package app.request;

import java.util.HashMap;

/**
 * All members are static, so the four maps are shared by every caller of the getters; the class
 * holds no instance state.
 */
public class AliasFieldMaps {
    /**
     * Used when isUS is false. The key is a field id found in a QuoteStruct, and the value is the
     * id formatStruct stores the formatted value under. Filled lazily by fillRealToAliasHk.
     */
    private static final HashMap<String, String> realToAliasHk = new HashMap<>();
    /**
     * Reverse direction for isUS false, filled lazily by fillAliasToRealHk. Its key set also holds
     * 93, 94 and 464, which realToAliasHk does not.
     */
    private static final HashMap<String, String> aliasToRealHk = new HashMap<>();
    /**
     * Real-to-alias table for isUS true, filled lazily by fillRealToAliasUs; formatStruct picks it
     * when the sequence number starts with US.
     */
    private static final HashMap<String, String> realToAliasUs = new HashMap<>();
    /**
     * Alias-to-real table for isUS true, filled lazily by fillAliasToRealUs; its keys are the same
     * as those of realToAliasUs.
     */
    private static final HashMap<String, String> aliasToRealUs = new HashMap<>();

    /**
     * Loads the identity entries for the isUS-false alias-to-real table. It is called from
     * getAliasRealFieldMap only when the table is empty; a second run would just overwrite the
     * same pairs and leave the size unchanged.
     */
    private static void fillAliasToRealHk() {
        // range is only a local name: the puts go straight into the static aliasToRealHk. HashMap
        // keeps no insertion order, so the grouping and sequence of the lines below have no effect
        // on lookups.
        HashMap<String, String> range = aliasToRealHk;
        range.put("1", "1");
        range.put("2", "2");
        range.put("3", "3");
        range.put("4", "4");
        range.put("5", "5");
        range.put("6", "6");
        range.put("7", "7");
        range.put("9", "9");
        range.put("10", "10");
        range.put("11", "11");
        range.put("12", "12");
        range.put("16", "16");
        range.put("18", "18");
        range.put("20", "20");
        range.put("21", "21");
        range.put("22", "22");
        range.put("28", "28");
        range.put("34", "34");
        range.put("36", "36");
        range.put("37", "37");
        range.put("38", "38");
        range.put("39", "39");
        range.put("40", "40");
        range.put("41", "41");
        range.put("42", "42");
        range.put("43", "43");
        range.put("44", "44");
        range.put("49", "49");
        range.put("52", "52");
        range.put("53", "53");
        range.put("54", "54");
        range.put("55", "55");
        range.put("56", "56");
        range.put("57", "57");
        range.put("59", "59");
        range.put("64", "64");
        range.put("66", "66");
        range.put("67", "67");
        range.put("68", "68");
        range.put("70", "70");
        range.put("75", "75");
        range.put("76", "76");
        range.put("78", "78");
        range.put("79", "79");
        range.put("80", "80");
        range.put("82", "82");
        range.put("83", "83");
        range.put("84", "84");
        range.put("85", "85");
        range.put("86", "86");
        range.put("87", "87");
        range.put("88", "88");
        range.put("90", "90");
        range.put("91", "91");
        range.put("92", "92");
        range.put("93", "93");
        range.put("94", "94");
        range.put("95", "95");
        range.put("96", "96");
        range.put("107", "107");
        range.put("107", "107");
        range.put("119", "119");
        range.put("120", "120");
        range.put("123", "123");
        range.put("125", "125");
        range.put("126", "126");
        range.put("142", "142");
        range.put("153", "153");
        range.put("158", "158");
        range.put("160", "160");
        range.put("200", "200");
        range.put("201", "201");
        range.put("202", "202");
        range.put("203", "203");
        range.put("209", "209");
        range.put("210", "210");
        range.put("217", "217");
        range.put("223", "223");
        range.put("227", "227");
        range.put("234", "234");
        range.put("235", "235");
        range.put("237", "237");
        range.put("238", "238");
        range.put("239", "239");
        range.put("241", "241");
        range.put("535", "535");


        range.put("248", "248");
        range.put("249", "249");
        range.put("250", "250");
        range.put("284", "284");
        range.put("286", "286");
        range.put("289", "289");
        range.put("292", "292");
        range.put("315", "315");
        range.put("318", "318");
        range.put("319", "319");
        range.put("320", "320");
        range.put("323", "323");
        range.put("325", "325");
        range.put("326", "326");
        range.put("327", "327");

        range.put("400", "400");
        range.put("401", "401");
        range.put("402", "402");
        range.put("409", "409");
        range.put("411", "411");
        range.put("412", "412");
        range.put("413", "413");
        range.put("414", "414");
        range.put("417", "417");
        range.put("418", "418");
        range.put("419", "419");
        range.put("420", "420");
        range.put("421", "421");
        range.put("422", "422");
        range.put("424", "424");
        range.put("425", "425");
        range.put("426", "426");
        range.put("427", "427");
        range.put("428", "428");
        range.put("435", "435");
        range.put("436", "436");
        range.put("437", "437");
        range.put("438", "438");
        range.put("461", "461");
        range.put("462", "462");
        range.put("463", "463");
        range.put("464", "464");
        range.put("455", "455");
        range.put("456", "456");
        range.put("494", "494");
        range.put("495", "495");
        range.put("496", "496");
        range.put("497", "497");
        range.put("498", "498");
        range.put("499", "499");
        range.put("500", "500");
        range.put("501", "501");
        range.put("502", "502");
        range.put("503", "503");
        range.put("504", "504");
        range.put("505", "505");

        range.put("482", "482");
        range.put("483", "483");

        range.put("901", "901");
        range.put("902", "902");
        // Non-numeric keys share the table with the numeric ones. Lookups are exact,
        // case-sensitive String matches, so a differently cased id is not found.
        range.put("OrderRatio", "OrderRatio");
        range.put("OrderRatioAH", "OrderRatioAH");
        range.put("Fluctuation", "Fluctuation");
        range.put("82S1", "82S1");
        range.put("324S1", "324S1");
        range.put("PL", "PL");


        // index is the same object as range, so these I-prefixed ids land in aliasToRealHk next to
        // the numeric ones rather than in a separate table.
        HashMap<String, String> index = aliasToRealHk;
        index.put("I1", "I1");
        index.put("I3", "I3");
        index.put("I5", "I5");
        index.put("I15", "I15");
        index.put("I30", "I30");
        index.put("I60", "I60");
        index.put("I100", "I100");
        index.put("I101", "I101");
        index.put("I102", "I102");
        index.put("I106", "I106");
        index.put("I103", "I103");
        index.put("I104", "I104");
        index.put("I105", "I105");
        index.put("I107", "I107");

    }

    /**
     * Counterpart of fillAliasToRealHk for isUS true. It has a smaller numeric set, and its index
     * ids carry a US suffix. Called only from getAliasRealFieldMap when aliasToRealUs is empty.
     */
    private static void fillAliasToRealUs() {
        HashMap<String, String> range = aliasToRealUs;
        range.put("1", "1");
        range.put("4", "4");
        range.put("5", "5");
        range.put("6", "6");
        range.put("7", "7");
        range.put("9", "9");
        range.put("10", "10");
        range.put("11", "11");
        range.put("12", "12");
        range.put("16", "16");
        range.put("18", "18");
        range.put("34", "34");
        range.put("36", "36");
        range.put("37", "37");
        range.put("38", "38");
        range.put("39", "39");
        range.put("40", "40");
        range.put("41", "41");
        range.put("42", "42");
        range.put("43", "43");
        range.put("45", "45");
        range.put("49", "49");
        range.put("52", "52");
        range.put("53", "53");
        range.put("54", "54");
        range.put("55", "55");

        range.put("60", "60");
        range.put("61", "61");
        range.put("85", "85");
        range.put("88", "88");
        range.put("92", "92");
        range.put("99", "99");
        range.put("104", "104");
        range.put("142", "142");
        range.put("153", "153");
        range.put("159", "159");
        range.put("160", "160");
        range.put("161", "161");
        range.put("218", "218");
        range.put("223", "223");
        range.put("286", "286");
        range.put("296", "296");
        range.put("297", "297");
        range.put("298", "298");
        range.put("301", "301");
        range.put("302", "302");
        range.put("303", "303");
        range.put("310", "310");
        range.put("320", "320");
        range.put("321", "321");
        range.put("322", "322");

        range.put("400", "400");
        range.put("401", "401");
        range.put("402", "402");
        range.put("411", "411");
        range.put("412", "412");
        range.put("451", "451");
        range.put("458", "458");
        range.put("459", "459");
        range.put("460", "460");
        range.put("461", "461");
        range.put("462", "462");
        range.put("463", "463");
        range.put("464", "464");
        range.put("465", "465");
        range.put("466", "466");
        range.put("467", "467");
        range.put("468", "468");
        range.put("469", "469");
        range.put("470", "470");
        range.put("471", "471");
        range.put("472", "472");
        range.put("517", "517");


        range.put("901", "901");
        range.put("902", "902");
        range.put("903", "903");

        // Index ids for the isUS-true tables end in US (I1US rather than I1). The I1 form used in
        // the isUS-false tables is therefore not a key here, and I1US is not a key there.
        range.put("I1US", "I1US");
        range.put("I3US", "I3US");
        range.put("I5US", "I5US");
        range.put("I15US", "I15US");
        range.put("I30US", "I30US");
        range.put("I60US", "I60US");
        range.put("I100US", "I100US");
        range.put("I101US", "I101US");
        range.put("I102US", "I102US");
        range.put("I106US", "I106US");

    }

    /**
     * Fills the isUS-false real-to-alias table, which formatStruct uses to choose the output id of
     * each formatted field. formatStruct writes an id that is absent from the map under its
     * original id, so each identity pair here gives the same result as having no entry. An output
     * name that must differ needs a non-identity pair.
     */
    private static void fillRealToAliasHk() {
        HashMap<String, String> range = realToAliasHk;

        range.put("1", "1");
        range.put("2", "2");
        range.put("3", "3");
        range.put("4", "4");
        range.put("5", "5");
        range.put("6", "6");
        range.put("7", "7");
        range.put("9", "9");
        range.put("10", "10");
        range.put("11", "11");
        range.put("12", "12");
        range.put("16", "16");
        range.put("18", "18");
        range.put("20", "20");
        range.put("21", "21");
        range.put("22", "22");
        range.put("28", "28");
        range.put("34", "34");
        range.put("36", "36");
        range.put("37", "37");
        range.put("38", "38");
        range.put("39", "39");
        range.put("40", "40");
        range.put("41", "41");
        range.put("42", "42");
        range.put("43", "43");
        range.put("44", "44");
        range.put("49", "49");
        range.put("52", "52");
        range.put("53", "53");
        range.put("54", "54");
        range.put("55", "55");
        range.put("56", "56");
        range.put("57", "57");
        range.put("59", "59");
        range.put("64", "64");
        range.put("66", "66");
        range.put("67", "67");
        range.put("68", "68");
        range.put("70", "70");
        range.put("75", "75");
        range.put("76", "76");
        range.put("78", "78");
        range.put("79", "79");
        range.put("80", "80");
        range.put("82", "82");
        range.put("83", "83");
        range.put("84", "84");
        range.put("85", "85");
        range.put("86", "86");
        range.put("87", "87");
        range.put("88", "88");
        range.put("90", "90");
        range.put("91", "91");
        range.put("92", "92");
        // 93 and 94 are not put in this table. formatStruct keeps their original ids, which is the
        // same id an identity entry would give.
        range.put("95", "95");
        range.put("96", "96");
        range.put("107", "107");
        range.put("107", "107");
        range.put("119", "119");
        range.put("120", "120");
        range.put("123", "123");
        range.put("125", "125");
        range.put("126", "126");
        range.put("142", "142");
        range.put("153", "153");
        range.put("158", "158");
        range.put("160", "160");
        range.put("200", "200");
        range.put("201", "201");
        range.put("202", "202");
        range.put("203", "203");
        range.put("209", "209");

        range.put("210", "210");

        range.put("217", "217");
        range.put("223", "223");
        range.put("227", "227");
        range.put("234", "234");
        range.put("235", "235");
        range.put("237", "237");
        range.put("238", "238");
        range.put("239", "239");
        range.put("241", "241");
        range.put("535", "535");
        range.put("248", "248");
        range.put("249", "249");
        range.put("250", "250");
        range.put("284", "284");
        range.put("286", "286");
        range.put("289", "289");
        range.put("292", "292");
        range.put("315", "315");
        range.put("318", "318");
        range.put("319", "319");
        range.put("320", "320");
        range.put("323", "323");
        range.put("325", "325");
        range.put("326", "326");
        range.put("327", "327");

        range.put("400", "400");
        range.put("401", "401");
        range.put("402", "402");
        range.put("409", "409");
        range.put("411", "411");
        range.put("412", "412");
        range.put("413", "413");
        range.put("414", "414");
        range.put("417", "417");
        range.put("418", "418");
        range.put("419", "419");
        range.put("420", "420");
        range.put("421", "421");
        range.put("422", "422");
        range.put("424", "424");
        range.put("425", "425");
        range.put("426", "426");
        range.put("427", "427");
        range.put("428", "428");
        range.put("435", "435");
        range.put("436", "436");
        range.put("437", "437");
        range.put("438", "438");
        range.put("461", "461");
        range.put("462", "462");
        range.put("463", "463");
        // 464 is not put here, unlike in aliasToRealHk; as with 93 and 94, formatStruct writes
        // such a field under its own id.
        range.put("455", "455");
        range.put("456", "456");
        range.put("494", "494");
        range.put("495", "495");
        range.put("496", "496");
        range.put("497", "497");
        range.put("498", "498");
        range.put("499", "499");
        range.put("500", "500");
        range.put("501", "501");
        range.put("502", "502");
        range.put("503", "503");
        range.put("504", "504");
        range.put("505", "505");

        range.put("482", "482");
        range.put("483", "483");

        range.put("901", "901");
        range.put("902", "902");
        range.put("OrderRatio", "OrderRatio");
        range.put("OrderRatioAH", "OrderRatioAH");
        range.put("Fluctuation", "Fluctuation");
        range.put("82S1", "82S1");
        range.put("324S1", "324S1");
        range.put("PL", "PL");
        // Same object as range; the I-prefixed ids go into realToAliasHk itself.
        HashMap<String, String> index = realToAliasHk;
        index.put("I1", "I1");
        index.put("I3", "I3");
        index.put("I5", "I5");
        index.put("I15", "I15");
        index.put("I30", "I30");
        index.put("I60", "I60");
        index.put("I100", "I100");
        index.put("I101", "I101");
        index.put("I102", "I102");
        index.put("I106", "I106");
        index.put("I103", "I103");
        index.put("I104", "I104");
        index.put("I105", "I105");
        index.put("I107", "I107");

    }

    /**
     * Fills the real-to-alias table that formatStruct uses when the sequence number starts with
     * US. Its key set is the same as that of fillAliasToRealUs.
     */
    private static void fillRealToAliasUs() {
        HashMap<String, String> range = realToAliasUs;
        range.put("1", "1");
        range.put("4", "4");
        range.put("5", "5");
        range.put("6", "6");
        range.put("7", "7");
        range.put("9", "9");
        range.put("10", "10");
        range.put("11", "11");
        range.put("12", "12");
        range.put("16", "16");
        range.put("18", "18");
        range.put("34", "34");
        range.put("36", "36");
        range.put("37", "37");
        range.put("38", "38");
        range.put("39", "39");
        range.put("40", "40");
        range.put("41", "41");
        range.put("42", "42");
        range.put("43", "43");
        range.put("45", "45");
        range.put("49", "49");
        range.put("52", "52");
        range.put("53", "53");
        range.put("54", "54");
        range.put("55", "55");
        range.put("60", "60");
        range.put("61", "61");
        range.put("85", "85");
        range.put("88", "88");
        range.put("92", "92");
        range.put("99", "99");
        range.put("104", "104");
        range.put("142", "142");
        range.put("153", "153");
        range.put("159", "159");
        range.put("160", "160");
        range.put("161", "161");
        range.put("218", "218");
        range.put("223", "223");
        range.put("286", "286");
        range.put("296", "296");
        range.put("297", "297");
        range.put("298", "298");
        range.put("301", "301");
        range.put("302", "302");
        range.put("303", "303");
        range.put("310", "310");
        range.put("320", "320");
        range.put("321", "321");
        range.put("322", "322");

        range.put("400", "400");
        range.put("401", "401");
        range.put("402", "402");
        range.put("411", "411");
        range.put("412", "412");
        range.put("451", "451");
        range.put("458", "458");
        range.put("459", "459");
        range.put("460", "460");
        range.put("461", "461");
        range.put("462", "462");
        range.put("463", "463");
        range.put("464", "464");
        range.put("465", "465");
        range.put("466", "466");
        range.put("467", "467");
        range.put("468", "468");
        range.put("469", "469");
        range.put("470", "470");
        range.put("471", "471");
        range.put("472", "472");
        range.put("517", "517");


        // The isUS-true tables hold 901 to 903, while the isUS-false tables stop at 902.
        range.put("901", "901");
        range.put("902", "902");
        range.put("903", "903");

        range.put("I1US", "I1US");
        range.put("I3US", "I3US");
        range.put("I5US", "I5US");
        range.put("I15US", "I15US");
        range.put("I30US", "I30US");
        range.put("I60US", "I60US");
        range.put("I100US", "I100US");
        range.put("I101US", "I101US");
        range.put("I102US", "I102US");
        range.put("I106US", "I106US");

    }

    /**
     * Returns the alias-to-real table for the requested side, filling it first if it is empty.
     * Example: the first call with isUS true finds aliasToRealUs at size 0, runs fillAliasToRealUs
     * and returns the populated map; later calls skip the fill. The result is the static instance,
     * so a caller's put or remove changes what every later caller sees, and clearing it makes the
     * next call refill it.
     */
    protected static HashMap<String, String> getAliasRealFieldMap(boolean isUS) {
        HashMap<String, String> map = null;
        if (!isUS) {
            map = aliasToRealHk;
            // Size zero is the only "not yet filled" marker; there is no separate flag.
            if (map.size() == 0) {
                fillAliasToRealHk();
            }
        } else {
            map = aliasToRealUs;
            if (map.size() == 0) {
                fillAliasToRealUs();
            }
        }
        return map;
    }

    /**
     * Real-to-alias counterpart of getAliasRealFieldMap, with the same fill on size 0.
     * formatStruct calls it once per struct to get the table it renames ids with.
     */
    protected static HashMap<String, String> getRealAliasFieldMap(boolean isUS) {
        HashMap<String, String> map = null;
        if (!isUS) {
            map = realToAliasHk;
            if (map.size() == 0) {
                fillRealToAliasHk();
            }
        } else {
            map = realToAliasUs;
            if (map.size() == 0) {
                fillRealToAliasUs();
            }
        }
        return map;
    }

}
