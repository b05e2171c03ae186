/*
 * Loads a classpath CSV once, at class initialisation, storing each line in order under
 * consecutive code points starting at 0x4E00. Lookups take a code point and return -1 when nothing
 * is stored for it.
 */
package app.util;

import java.util.Properties;
import java.util.Scanner;

/**
 * A class to get the stroke count of a Chinese Character
 */
public class StrokeCounts {

    private static Properties strokeTable = new Properties();

    static {

        Scanner scanner = new Scanner(StrokeCounts.class.getClassLoader().getResourceAsStream("config/ChineseStroke.csv"));
        // Line n, counting from 0, is stored under key 0x4E00 + n, so the file needs one count per
        // line in code-point order with no header line.
        int index = 0x4E00;
        while (scanner.hasNextLine()) {
            String s = scanner.nextLine();
            strokeTable.setProperty("" + index, s);
            index++;
        }
        scanner.close();
    }

    public static int stroke(int chineseChar) {
        String count = strokeTable.getProperty("" + chineseChar);
        if (count == null) count = "-1";
        // Integer.valueOf throws NumberFormatException if the stored line is not a plain integer.
        return Integer.valueOf(count);
    }
}
