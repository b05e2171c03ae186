/*
 * Holds four named int constants whose declared order does not follow their values.
 */
package app.res;

public final class StringIds {

  public static final int data_8_108 = 2131623936;
  public static final int stocklistcn = 2131623939;
  public static final int stocklisthk = 2131623940;
  public static final int keyword = 2131623938;

}
