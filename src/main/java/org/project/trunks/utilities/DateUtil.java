package org.project.trunks.utilities;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.logging.LogFactory;

/**
 * This class allows to use date conversion tools like formatting and
 * calculation. It can be used statically or not depending if a specific local
 * is needed.
 */
public class DateUtil {

	/**
	 * The global string defining Default Format used in DateUtil (dd/MM/yyyy).
	 */
	public static final String _defaultFormat = "dd/MM/yyyy";

	/**
	 * Only used to report an interrupted sleep in getLUniqueTime.
	 */
	private static org.apache.commons.logging.Log log = LogFactory.getLog(DateUtil.class);

	/** The default formatter used through DateUtil. */
	public static final SimpleDateFormat formatter = new SimpleDateFormat(DateUtil._defaultFormat);

	/**
	 * Shared formatters keep state, so concurrent use from several threads can corrupt parses and
	 * outputs.
	 */
	public static final SimpleDateFormat completeFormatter = new SimpleDateFormat(DateUtil._defaultFormat
			+ " HH:mm");

	public static final SimpleDateFormat completeFormatter_ss = new SimpleDateFormat(DateUtil._defaultFormat
			+ " HH:mm:ss");

	public static final SimpleDateFormat completeFormatter_ssSS = new SimpleDateFormat(DateUtil._defaultFormat
			+ " HH:mm:ss,SSS");

	public static final String[] frenchMonthes = { "Janvier", "F\u00e9vrier", "Mars", "Avril", "Mai", "Juin",
			"Juillet", "Ao\u00fbt", "Septembre", "Octobre", "Novembre", "D\u00e9cembre" };

	public static final String[] frenchMonthesC = { "Jan", "F\u00e9v", "Mar", "Avr", "Mai", "Juin", "Juil",
			"Ao\u00fbt", "Sept", "Oct", "Nov", "D\u00e9c" };

	private String codeLang = new String("FR");

	public final String[] englishMonthes = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	public final String[] englishMonthesC = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };

	protected static DateUtil _dateUtil = null;

	/** Empty constructor of DateUtil that does nothing. */
	public DateUtil() {
	}

	/**
	 * Constructor of DateUtil that defines the locale that will be used
	 * accordingly.
	 */
	public DateUtil(String codeLang) {
		if (codeLang != null) {
			this.codeLang = codeLang;
		}
	}

	/** Unique access authorized (Singleton design pattern). */
	public static DateUtil getInstance() {
		// Unsynchronized lazy creation: two threads arriving together can each build an instance.
		if (_dateUtil == null) {
			_dateUtil = new DateUtil();

		}

		return _dateUtil;
	}

	/**
	 * This method verifies if a String is a valid date using the global default
	 * format.
	 * 
	 * @param sDate
	 *            The date to test as a String.
	 */
	public static boolean isValidDate(String sDate) {

		return DateUtil.isValidDate(sDate, DateUtil._defaultFormat);
	}

	/**
	 * This method verifies if a String is a valid date for a given format.
	 * 
	 * @param sDate
	 *            The date to test as a String.
	 * @param format
	 *            The format to use for parsing the date.
	 */
	public static boolean isValidDate(String sDate, String format) {
		boolean valid = false;

		try {
			// A fresh strict formatter: overflowing fields and trailing text are rejected.
			final SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			final ParsePosition pos = new ParsePosition(0);
			valid = sdf.parse(sDate, pos) != null && sDate.substring(pos.getIndex()).trim().equals("");
		} catch (Throwable e) {
			// if parsing has failed the date is not valid
		}

		return valid;

	}

	/**
	 * Method which returns unique wrapped time.
	 */
	public String getUniqueTime() {
		return "" + getLUniqueTime();
	}

	/**
	 * Method which returns a unique current time.
	 */
	public long getLUniqueTime() {
		final long start = System.currentTimeMillis();
		// Spins until the clock moves past start, so two calls in one thread never return the same
		// millisecond value.
		while (start == System.currentTimeMillis()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				log.error("DateUtil.getLUniqueTime : " + ex.getMessage());
			}
		}

		// Returns the millisecond that had started, not the one reached after waiting.
		return start;

	}

	/**
	 * Method which takes a Date String as input and return its Date Format.
	 */
	public static Date stringToDate(String theStringDate) {
		Date date = null;

		try {
			// Strict parsing rejects out-of-range fields; any failure, null included, yields null.
			synchronized (DateUtil.formatter) {
				DateUtil.formatter.setLenient(false);
				date = DateUtil.formatter.parse(theStringDate);
			}
		} catch (Exception e) {
		}

		return date;
	}

	/**
	 * Method which takes a String input Date and return the same Date but in
	 * SqlDate format.
	 */
	public static java.sql.Date stringToSqlDate(String theStringDate) {
		java.sql.Date date = null;
		try {
			final Date tempDate;
			synchronized (DateUtil.formatter) {
				DateUtil.formatter.setLenient(false);
				tempDate = DateUtil.formatter.parse(theStringDate);
			}
			date = new java.sql.Date(tempDate.getTime());
		} catch (Exception e) {
		}

		return date;
	}

	/**
	 * Method which takes a String input Date and return the same Date but in
	 * SqlDate format using the formatter specified in input.
	 */
	public static java.sql.Date stringToSqlDate(String theStringDate, SimpleDateFormat formatter) {
		java.sql.Date date = null;

		try {
			// Input must match the pattern's length exactly, so "1/2/2020" fails against
			// "dd/MM/yyyy" and returns null.
			if (theStringDate.length() == formatter.toPattern().length()) {
				// Sets leniency on the caller's formatter, which stays strict afterwards.
				formatter.setLenient(false);
				final Date tempDate = formatter.parse(theStringDate);
				date = new java.sql.Date(tempDate.getTime());
			}
		} catch (Exception e) {
		}

		return date;
	}

	public static Timestamp stringToSqlTimestamp(String theStringDate, String format) {
		Timestamp timestamp = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			formatter.setLenient(false);

			final Date tempDate = formatter.parse(theStringDate);
			timestamp = new java.sql.Timestamp(tempDate.getTime());
		} catch (Exception e) {
		}
		return timestamp;
	}

	/**
	 * Method which takes a sqlDate input and returns its String format
	 * dd/MM/yyyy.
	 */
	public static String sqlDateToString(java.sql.Date theDate) {
		String s = null;
		try {
			final Date tempDate = new Date(theDate.getTime());
			s = DateUtil.dateToString(tempDate);
		} catch (Exception e) {
		}

		return s;
	}

	public static String sqlDateToString(Timestamp theDate) {
		String s = null;
		try {
			final Date tempDate = new Date(theDate.getTime());
			s = DateUtil.dateToString(tempDate);
		} catch (Exception e) {
		}

		return s;
	}

	public static Date sqlDateToDate(java.sql.Date theDate) {
		Date date = null;

		if (theDate != null) {
			try {
				date = new Date(theDate.getTime());
			} catch (Exception e) {
			}
		}
		return date;
	}

	/**
	 * Method used for the data preparation (take a String input Date and return
	 * it as a complete Date) .
	 */
	public static Date stringToCompleteDate(String theStringDate) {
		Date date = null;

		if (theStringDate != null) {
			try {
				// Blank or null input returns null without trying to parse.
				if (!theStringDate.trim().equals("")) {
					synchronized (DateUtil.completeFormatter) {
						DateUtil.completeFormatter.setLenient(false);
						date = DateUtil.completeFormatter.parse(theStringDate);
					}
				}
			} catch (Exception e) {
			}
		}

		return date;
	}

	/**
	 * Method which returns the current time as a String format using the format
	 * in parameter.
	 */
	public static String currentTimeToString(SimpleDateFormat sdf) {
		final Date currentDate = new java.util.Date();
		return sdf.format(currentDate);
	}

	/**
	 * Method which takes date input and return a GregorianCalendar.
	 */
	public static java.util.GregorianCalendar dateToCalendar(java.util.Date theDate) {
		java.util.GregorianCalendar calendar;

		try {
			calendar = new java.util.GregorianCalendar();
			calendar.setTime(theDate);
		} catch (Exception e) {
			// On failure, such as a null date, falls back to the current time instead of throwing.
			calendar = new java.util.GregorianCalendar();
		}

		return calendar;
	}

	/**
	 * Method which takes Date input and returns its GregorianCalendar format.
	 */
	public static java.util.GregorianCalendar dateToCalendar(java.sql.Date theDate) {
		java.util.GregorianCalendar calendar;

		try {
			calendar = new java.util.GregorianCalendar();
			calendar.setTime(theDate);
		} catch (Exception e) {
			calendar = new java.util.GregorianCalendar();
		}

		return calendar;
	}

	/**
	 * Method which takes a String input and returns a GregorianCalendar format
	 * of the Date in input.
	 */
	public static Calendar stringToCalendar(String theStringDate) {

		// Fixed positions assume "dd/MM/yyyy": "05/03/2021" gives day 5, month 3, year 2021; any
		// other layout throws.
		final int dayInt = Integer.parseInt(theStringDate.substring(0, 2));
		final int monthInt = Integer.parseInt(theStringDate.substring(3, 5));
		final int yearInt = Integer.parseInt(theStringDate.substring(6));
		// Calendar months count from zero, so March becomes 2.
		return new GregorianCalendar(yearInt, monthInt - 1, dayInt);

	}

	// Returns the day of the week with Monday == 1 up to Sunday == 7,
	// whereas Calendar.DAY_OF_WEEK has Sunday == 1 and Monday == 2.
	public static int getWeekDay(Calendar c) {
		// "Sunday" is 1 here, so subtracting one gives 0, which is remapped to 7.
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) {
			day = 7;
		}
		return day;
	}

	/**
	 * Method which takes a Date as input and returns a String formated date
	 * using the default formatter (=dd/MM/yyyy)
	 */
	public static String dateToString(Date theDate) {
		// On a formatting failure the method returns the pattern text itself; null input gives an
		// empty string.
		String s = DateUtil._defaultFormat;

		try {
			synchronized (DateUtil.formatter) {
				s = theDate == null ? "" : DateUtil.formatter.format(theDate);
			}
		} catch (Exception e) {
		}

		return s;
	}

	public static String timestampToString(Timestamp ts, String format) {
		String s = "";

		try {
			if (ts == null) {
				s = "";
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				s = formatter.format(new Date(ts.getTime()));
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Method which takes a Date as input and returns a String formated date.
	 */
	public static String completeDateToString(Date theDate) {
		// Same fallback: a failure returns the pattern text, null gives "".
		String s = DateUtil._defaultFormat + " HH:mm";

		try {
			synchronized (DateUtil.completeFormatter) {
				s = theDate == null ? "" : DateUtil.completeFormatter.format(theDate);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * This method verifies if the hour is valuable.
	 */
	public static boolean verifyHour(String theHour) {
		int aHour;
		int aMinute;
		boolean valid = false;

		try {
			StringTokenizer strTokens = new StringTokenizer(theHour == null ? "" : theHour, ":");
			aHour = new Integer(strTokens.nextToken()).intValue();
			aMinute = new Integer(strTokens.nextToken()).intValue();
			// Bounds are inclusive, so "24:60" counts as valid; a missing or non-numeric part
			// throws, leaving false.
			if ((aHour < 0) || (aHour > 24) || (aMinute < 0) || (aMinute > 60)) {
				valid = false;
			} else {
				valid = true;
			}
		} catch (Exception e) {
		}

		return valid;
	}

	/**
	 * Method which compares 2 dates and returns the greatest one (a null date
	 * counts as 0).
	 */
	public static Date maxDate(java.util.Date date1, java.util.Date date2) {
		Date maxi;

		// A null date counts as the epoch, so with one null the other is returned unless it is
		// before 1970; with two nulls, null.
		final long date1ms = date1 != null ? date1.getTime() : 0;
		final long date2ms = date2 != null ? date2.getTime() : 0;

		if (date1ms > date2ms) {
			maxi = date1;
		} else {
			maxi = date2;
		}

		return maxi;
	}

	/**
	 * This method compares 2 times (format HH:mm) and returns 1 if the 1st is
	 * before the 2nd, -1 if it is after, 0 if equal and -2 on error.
	 */
	public static int compareHours(String theHour1, String theHour2) {
		int result = 0;

		int aHour1, aHour2, aMinute1, aMinute2;

		try {
			// A null first argument throws here and yields -2.
			if (theHour1.equals(theHour2)) {
				result = 0;
			} else {
				StringTokenizer strTokens1 = new StringTokenizer(theHour1 == null ? "" : theHour1, ":");

				aHour1 = new Integer(strTokens1.nextToken()).intValue();
				aMinute1 = new Integer(strTokens1.nextToken()).intValue();

				StringTokenizer strTokens2 = new StringTokenizer(theHour2 == null ? "" : theHour2, ":");
				aHour2 = new Integer(strTokens2.nextToken()).intValue();
				aMinute2 = new Integer(strTokens2.nextToken()).intValue();

				// Sign is reversed from compareTo: an earlier first time gives 1.
				if (aHour1 > aHour2) {
					result = -1;
				} else if (aHour1 < aHour2) {
					result = 1;
				} else if (aMinute1 > aMinute2) {
					result = -1;
				} else if (aMinute1 < aMinute2) {
					result = 1;
				}
			}
		} catch (Exception e) {
			result = -2;
		}
		return result;
	}

	/**
	 * This method verifies for a Date its position relatively to the current
	 * date.
	 */
	public static int isOverdue(Date date) {
		final Date today = new Date();
		// Negative when the date is past, positive when future; a null date throws.
		return date.compareTo(today);
	}

	/**
	 * Method which verifies if a date is in valuable or not regarding to
	 * timespan.
	 */
	public static boolean isWithinTimeSpan(Calendar toCompareDateGC, int timespan) {
		final GregorianCalendar currentDay = new GregorianCalendar();
		currentDay.add(GregorianCalendar.DATE, timespan);
		// True when the date comes before now plus timespan days.
		return DateUtil.isOverdue(currentDay, toCompareDateGC) < 0;
	}

	/**
	 * This method verifies for a date its position relatively to another date.
	 */
	protected static int isOverdue(Calendar comparaisonRef, Calendar toCompareGC) {
		int returned = 0;

		if (comparaisonRef.after(toCompareGC)) {
			returned = -1;
		} else if (comparaisonRef.before(toCompareGC)) {
			returned = 1;
		}
		return returned;
	}

	/**
	 * Method which returns the current date as a String formated date.
	 */
	public static String getSysdate() {
		final GregorianCalendar currentDay = new GregorianCalendar();
		return DateUtil.dateToString(currentDay.getTime());
	}

	/**
	 * Method which takes a date input and returns a String corresponding to a
	 * new date incremented by x days.
	 */
	public static String getDateIn_X_Days(String aDate, int x) {
		final GregorianCalendar currentDay = (GregorianCalendar) DateUtil.stringToCalendar(aDate);
		currentDay.add(GregorianCalendar.DATE, x);
		return DateUtil.dateToString(currentDay.getTime());
	}

	/**
	 * Method which compares 2 extreme dates null by taking into account cases
	 * where a date is equal to null and the other one not.
	 */
	public static int compareDateNullLast(Date d1, Date d2) {
		int i = 0;
		// Nulls sort after any date; dates sort ascending.
		if (d1 != null || d2 != null) {
			if (d1 == null) {
				i = 1;
			} else if (d2 == null) {
				i = -1;
			} else {
				if (d1.getTime() > d2.getTime()) {
					i = 1;
				} else if (d1.getTime() < d2.getTime()) {
					i = -1;
				}
			}
		}

		return i;
	}

	/**
	 * Method which compares 2 dates first value and compares them in the order
	 * New Date before Old date with dates set empty TO THE END.
	 */
	public static int compareDateNewBeforeNullLast(Date date1, Date date2) {
		int i = 0;

		// Nulls last, but dates sort newest first: the later date gives -1.
		if (date1 == null && date2 == null) {
			i = 0;
		} else if (date1 == null) {
			i = 1;
		} else if (date2 == null) {
			i = -1;
		} else {
			// comparison of the 2 Dates (At this stage none is equal to null)
			final long date1ms = date1 != null ? date1.getTime() : 0;
			final long date2ms = date2 != null ? date2.getTime() : 0;

			if (date1ms > date2ms) {
				i = -1;
			} else if (date1ms < date2ms) {
				i = 1;
			}
		}
		return i;
	}

	// ***** month Date Format

	public String getFormattedDate(String theDate, String codeLang) {
		// The codeLang argument is not used; the instance language decides the month names.
		final GregorianCalendar gc = (GregorianCalendar) DateUtil.stringToCalendar(theDate);
		return getFormattedDate(gc);
	}

	public String getFormattedDate(java.sql.Date theDate) {
		final GregorianCalendar gc = DateUtil.dateToCalendar(theDate);
		return getFormattedDate(gc);
	}

	public String getFormattedDate(java.util.Date theDate) {
		final GregorianCalendar gc = DateUtil.dateToCalendar(theDate);
		return getFormattedDate(gc);
	}

	public String getFormattedDate(GregorianCalendar gc) {
		final int month = gc.get(Calendar.MONTH);
		final int year = gc.get(Calendar.YEAR);

		String sMonth;
		// Any code other than "EN", null included at construction, selects French abbreviations;
		// the month index 0–11 maps directly.
		if (codeLang.equals("EN")) {
			sMonth = englishMonthesC[month];
		} else {
			sMonth = frenchMonthesC[month];
		}

		return sMonth + "-" + year;

	}

	public static String getFirstDayOfWeek(Calendar p_c) throws Exception {

		// Works on a copy so the caller's calendar is left unchanged.
		final Calendar c = (Calendar) p_c.clone();

		// go back to the Monday of the current week

		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DATE, -1);

		}

		return DateUtil.dateToString(c.getTime());

	}

	public static String getFirstDayOfWeekInMonth(Calendar p_c, int month, int year) throws Exception {

		final Calendar c = (Calendar) p_c.clone();

		// if the date is in the given month and year,
		// go back until Monday or the first day of the month

		if (c.get(Calendar.MONTH) == (month - 1) && c.get(Calendar.YEAR) == year) {

			// Stops at Monday or the 1st, whichever comes first going back, so the result never
			// leaves the month.
			while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && c.get(Calendar.DAY_OF_MONTH) != 1) {
				c.add(Calendar.DATE, -1);

			}
		} else {
			// otherwise move to the last day of the month
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Dates outside the given month move to the 1st of the month after their own month.
			c.add(Calendar.DATE, 1); // then to the first day of the following month

		}
		return DateUtil.dateToString(c.getTime());

	}

	/**
	 * 
	 * @param time
	 *            long value in ms from 1.1.1970 according to GMT
	 * @return long value converted to actual locale time based on GMT
	 */
	public static long convertGMT_to_localeDate(long time) {
		final long ts = time;
		final Date localTime = new Date(ts);
		final String format = "yyyy/MM/dd HH:mm:ss";
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		final Date gmtTime = new Date(localTime.getTime());

		// Adds the default zone's offset at that instant: with an offset of +1h, 12:00 UTC becomes
		// 13:00 in millis. The UTC formatter above is never used.
		final Date fromGmt = new Date(gmtTime.getTime() + TimeZone.getDefault().getOffset(localTime.getTime()));
		return fromGmt.getTime();
	}

	/**
	 * convert GMT date to actual locale date .
	 * 
	 * @param date
	 *            in GMT
	 * @return the date in local time
	 */
	public static Date convertGMT_to_localeDate(Date date) {
		// A null date throws a NullPointerException.
		return new Date(convertGMT_to_localeDate(date.getTime()));
	}

}
