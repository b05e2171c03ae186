/*
 * Sorts lists of quote objects by a numeric value read from each element, either through a getter
 * named at run time or through toString(). Each text value goes through changeDouble, and ties
 * fall back to the element's integer code. Comparison failures are printed and treated as equal.
 * The map variant sorts string keys by the objects they map to, and compares names as text with
 * sortString.
 */
package sorting;

import app.model.QuoteData;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ListSorter<E> {
	public static ListSorter instance;

	/**
	 * Creates the shared instance lazily, checking for null again inside the class lock so two
	 * racing callers build only one.
	 */
	public static ListSorter getInstance() {
		if (instance == null) {
			synchronized (ListSorter.class) {
				if (instance == null) {
					instance = new ListSorter();
				}
			}
		}
		return instance;
	}

	/**
	 * Maps placeholder strings to fixed numbers: empty gives -999999999, "-" gives 0, "A" gives 1,
	 * "B" gives 2. "SZ.000001" parses the text after the first dot.
	 */
	public double changeDouble(String value) {
		if (TextUtils.isEmpty(value))
			return -999999999;
		double temp = -999999999;
		if (value.equals("-"))
			return 0;
		else if (value.equals("A"))
			return 1;
		else if (value.equals("B"))
			return 2;
		else if (value.startsWith("SH.") || value.startsWith("SZ.")) {
			temp = StringUtil.parseDouble(value.substring(value.indexOf(".") + 1));
		} else if (!value.equals("")) {
			// Strips plus signs, spaces, colons, percent signs and brackets, so "+1.5%" reaches
			// formatKMBToDouble as "1.5".
			value = value.replaceAll("[+ : % ( )]", "");
			temp = StringUtil.formatKMBToDouble(value);
		}
		return temp;

	}

	public void sort(List<E> list, final String methodName, final String order) {
		// The name "mySort" leaves the list in its current order.
		if (methodName.equals("mySort"))
			return;
		// Sets a process-wide system property, so it affects every later sort in the JVM, not just
		// this one.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// Holds the list's monitor for the whole sort, so other code that locks the same list
		// waits until it finishes.
		synchronized (list) {
			try {
				Collections.sort(list, new Comparator<Object>() {
					public int compare(Object x, Object y) {
						int result = 0;
						try {
							Method method_x = x.getClass().getMethod(methodName, null);
							Method method_y = y.getClass().getMethod(methodName, null);
							// Removes every "A." in the getter's text before it is converted.
							String a1 = method_x.invoke(x, null).toString().replace("A.", "");
							String b1 = method_y.invoke(y, null).toString().replace("A.", "");
							double a = changeDouble(a1);
							double b = changeDouble(b1);
							// "D" inverts the comparison: with a=1 and b=2, the result is 1, so x
							// sorts after y. Any other order, including null, sorts ascending.
							if (order != null && "D".equals(order)) {
								if (b > a) {
									result = 1;
								} else if (b != a) {
									result = -1;
								}
							} else {
								if (a > b) {
									result = 1;
								} else if (a != b) {
									result = -1;
								}
							}
							// Equal values fall back to the integer difference of the QuoteData
							// codes, so elements must be QuoteData. A failing cast or parse leaves
							// result at 0.
							if (result == 0) {
								result = (Integer.parseInt(((QuoteData) x).getCode()) - Integer.parseInt(((QuoteData) y).getCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void sortList(List<E> list, final String order) {
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		synchronized (list) {
			try {
				Collections.sort(list, new Comparator<Object>() {
					public int compare(Object x, Object y) {
						int result = 0;
						try {
							// Uses each element's toString() instead of a named getter.
							String a1 = x.toString().replace("A.", "");
							String b1 = y.toString().replace("A.", "");
							double a = changeDouble(a1);
							double b = changeDouble(b1);

							if (order != null && "D".equals(order)) {
								if (b > a) {
									result = 1;
								} else if (b != a) {
									result = -1;
								}
							} else {
								if (a > b) {
									result = 1;
								} else if (a != b) {
									result = -1;
								}
							}
							if (result == 0) {
								result = (Integer.parseInt(((QuoteData) x).getCode()) - Integer.parseInt(((QuoteData) y).getCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public int sortString(String oldStr, String newStr, String order) {
		// If only newStr is empty the result stays -1, and if only oldStr is empty it becomes 1.
		// Two empty strings compare as 0.
		int result = -1;
		if (TextUtils.isEmpty(oldStr) && TextUtils.isEmpty(newStr))
			result = 0;
		else if (!TextUtils.isEmpty(oldStr) && !TextUtils.isEmpty(newStr)) {
			if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
				result = oldStr.compareToIgnoreCase(newStr);
			} else {
				int len1 = oldStr.length();
				int len2 = newStr.length();
				int lim = Math.min(len1, len2);
				// Compares code points index by index. "ab" against "abc" matches on the shared
				// prefix, so the length rule gives -1.
				for (int k = 0; k < lim; k++) {
					result = oldStr.codePointAt(k) - newStr.codePointAt(k);
					if (result != 0) {
						break;
					}
				}
				if (result == 0) {
					if (len1 > len2) {
						result = 1;
					} else if (len1 < len2) {
						result = -1;
					} else {
						result = 0;
					}
				}
			}
		} else if (!TextUtils.isEmpty(oldStr)) {
			result = 1;
		}
		// In this method "A" negates the result, whereas the numeric comparators reverse on "D".
		if("A".equals(order)){
			return -result;
		}
		return result;

	}

	public void sort(Map<String, Object> values, List<String> list, final String methodName, final String order) {
		if (methodName.equals("mySort"))
			return;
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		synchronized (list) {
			try {
				Collections.sort(list, new Comparator<String>() {
					public int compare(String x, String y) {
						int result = 0;
						try {
							// Keys are looked up in values; a key with no entry throws, and that
							// pair compares as 0.
							Object obj_x = values.get(x);
							Object obj_y = values.get(y);
							Method method_x = obj_x.getClass().getMethod(methodName, null);
							Method method_y = obj_y.getClass().getMethod(methodName, null);
							String a1 = method_x.invoke(obj_x, null).toString();
							String b1 = method_y.invoke(obj_y, null).toString();
							if (methodName.equals("getName")) {
								// Returns straight away, so equal names skip the tie-break on the
								// code.
								return sortString(a1, b1, order);
							} else {
								double a = changeDouble(a1);
								double b = changeDouble(b1);
								if (order != null && "D".equals(order)) {
									if (b > a)
										result = 1;
									else if (b != a)
										result = -1;
								} else {
									if (a > b)
										result = 1;
									else if (a != b)
										result = -1;
								}
							}
							if (result == 0) {
								result = (Integer.parseInt(((QuoteData) obj_x).getCode()) - Integer.parseInt(((QuoteData) obj_y).getCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
