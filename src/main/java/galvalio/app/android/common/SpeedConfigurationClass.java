/*
 * Defines int constants ZERO through FORTY_NINE, each equal to the number its name spells, from 0
 * to 49. SpeedAnimation.start has cases only for 0 to 30.
 */
package galvalio.app.android.common;

/**
 * Has only static final int fields and no methods. These are compile-time constants, so the Java
 * compiler inlines their values into any code that uses them.
 */
public class SpeedConfigurationClass {

    // 偏移量
    public static final int ZERO = 0;
    /**
     * The values rise by exactly one per field, so each name maps to its plain number.
     */
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
    public static final int TEN = 10;
    public static final int ELEVEN = 11;
    public static final int TWELVE = 12;
    public static final int THIRTEEN = 13;
    public static final int FOURTEEN = 14;
    public static final int FIFTEEN = 15;
    public static final int SIXTEEN = 16;
    public static final int SEVENTEEN = 17;
    public static final int EIGHTEEN = 18;
    public static final int NINETEEN = 19;
    public static final int TWENTY = 20;
    public static final int TWENTY_ONE = 21;
    public static final int TWENTY_TWO = 22;
    public static final int TWENTY_THREE = 23;
    public static final int TWENTY_FOUR = 24;
    public static final int TWENTY_FIVE = 25;
    public static final int TWENTY_SIX = 26;
    public static final int TWENTY_SEVEN = 27;
    public static final int TWENTY_EIGHT = 28;
    public static final int TWENTY_NINE = 29;
    /**
     * THIRTY is the largest value that SpeedAnimation.start has a case for.
     */
    public static final int THIRTY = 30;
    /**
     * THIRTY_ONE and every constant after it match no case in SpeedAnimation.start, so passing one
     * there plays nothing.
     */
    public static final int THIRTY_ONE = 31;
    public static final int THIRTY_TWO = 32;
    public static final int THIRTY_THREE = 33;
    public static final int THIRTY_FOUR = 34;
    public static final int THIRTY_FIVE = 35;
    public static final int THIRTY_SIX = 36;
    public static final int THIRTY_SEVEN = 37;
    public static final int THIRTY_EIGHT = 38;
    public static final int THIRTY_NINE = 39;
    public static final int FORTY = 40;
    public static final int FORTY_ONE = 41;
    public static final int FORTY_TWO = 42;
    public static final int FORTY_THREE = 43;
    public static final int FORTY_FOUR = 44;
    public static final int FORTY_FIVE = 45;
    public static final int FORTY_SIX = 46;
    public static final int FORTY_SEVEN = 47;
    public static final int FORTY_EIGHT = 48;
    /**
     * FORTY_NINE is the largest offset defined here.
     */
    public static final int FORTY_NINE = 49;
}
