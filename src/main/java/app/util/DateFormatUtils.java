/*
 * Formats epoch-millisecond timestamps as locale-dependent date strings. formatDate and
 * formatDateTime use the default locale directly. formatDateForLocale formats a medium date in the
 * app's resource locale, then trims it with one of the private string helpers, chosen by the id
 * LocaleUtils returns, to keep only month and year. The helpers work on raw characters and spaces,
 * so their result depends on the exact shape of the platform's medium date format.
 */
package app.util;

import android.content.Context;

import com.norritec.myapp.Myapp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormatUtils {
    public static String formatDate(long d)
    {
        // A new formatter is built on each call, so no formatter state is shared between threads.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) ;
        return df.format(d) ;
    }

    public static String formatDateTime(long d)
    {
        // Medium-length date followed by a short time, both in the default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()) ;

        return df.format(d) ;
    }

    /**
     * get short date string based on locale, special case with 中文/日本
     *
     * @param con  context
     * @param d    time in millisecond
     * @param myapp Myapp
     * @return date string
     */
    public static String formatDateForLocale(Context con, Myapp myapp, long d)
    {
        String retval;
        int idx;
        Locale locale = LocaleUtils.getLocale(con);
        // The locale comes from the resource configuration rather than Locale.getDefault(), so it
        // follows the app's language setting.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        String str_date = df.format(d);

        // getMatchedLocaleIndex picks a list index and getLocaleId maps it to an id from 1000 to
        // 1010; the id selects how the medium date is cut.
        idx= LocaleUtils.getLocaleId(con, LocaleUtils.getMatchedLocaleIndex(con));
        switch(idx)
        {
            case 1001: //de
                retval= dropFirstThree(str_date);
                break;
            case 1000: //en
                retval=removeSecondWord(str_date);
                break;
            case 1002: //fr
                retval=dropFirstWord(str_date);
                break;
            case 1009: //ja
                retval=dropLastThree(str_date);
                break;
            case 1008: //ko
                retval= dropLastThree(str_date);
                break;
            case 1005: //it
                retval=dropFirstWord(str_date);
                break;
            case 1006: //es
                retval=dropFirstWord(str_date);
                break;
            case 1007: //pt
                retval=dropFirstThree(str_date);
                break;
            case 1004: //cmn
                retval= truncateAfterMonth(str_date);
                break;
            case 1003: //cmn
                retval= truncateAfterMonth(str_date);
                break;
            case 1010:  //en outside US
                retval=dropFirstThree(str_date);
                break;
            default:
                // Any id not listed above yields an empty string.
                retval="";
                break;
        }
        if (idx== -1 )
        {
            SimpleDateFormat sdf;
            sdf=new SimpleDateFormat("yyyy-MMM");
            retval = sdf.format(d) ;
        }
        return retval ;
    }

    private static String dropFirstThree(String s) {
        // Removes the first three characters, e.g. "01.10.2017" becomes "10.2017". Throws
        // StringIndexOutOfBoundsException for strings shorter than three characters.
        return s.substring(3);
    }


    /**
     * removes the second space-separated word
     * Oct 1, 2017 -> Oct 2017
     *
     * @param s string
     * @return string
     */
    private static String removeSecondWord(String s)
    {
        StringBuilder sb=new StringBuilder();
        char ch;
        // State 0 copies the first word; state 1 skips up to and keeps the next space; state 2
        // copies the rest. A string without spaces comes back unchanged, and with one space only
        // the first word remains, e.g. "Oct 1" gives "Oct".
        int state=0;

        for (int i=0; i< s.length(); i++)
        {
            ch=s.charAt(i);
            if (state==0)
            {
                if (ch==' ')
                {
                    state=1;
                }
                else
                {
                    // Formatting with %c appends the character itself.
                    sb.append(String.format(Locale.getDefault(), "%c", ch));
                }
            }
            else if (state==1)
            {
                if (ch==' ')
                {
                    sb.append(String.format(Locale.getDefault(), "%c", ch));
                    state=2;
                }
            }
            else
            {
                sb.append(String.format(Locale.getDefault(), "%c", ch));
            }

        }
        return sb.toString();
    }

    /**
     * for fr, it, es: drops the first word
     *
     * @param s 1 oct. 2017  -> oct. 2017
     * @return string
     */
    private static String dropFirstWord(String s)
    {
        StringBuilder sb=new StringBuilder();
        char ch;
        // Everything up to and including the first space is dropped; a string with no space yields
        // "".
        int state=0;

        for (int i=0; i< s.length(); i++)
        {
            ch=s.charAt(i);
            if (state==0)
            {
                if (ch==' ')
                {
                    state=1;
                }
            }
            else if (state==1)
            {
                sb.append(String.format(Locale.getDefault(), "%c", ch));
            }

        }
        return sb.toString();
    }

    /**
     * drop the last 3 chars from string
     *
     * @param s string
     * @return string
     */
    private static String dropLastThree(String s)
    {
        // "2017/10/01" becomes "2017/10". Throws when the string is shorter than three characters.
        return s.substring(0, s.length()-3);
    }

    /**
     * copy up to and including 月
     *
     * @param s string
     * @return string
     */
    private static String truncateAfterMonth(String s)
    {
        StringBuilder sb=new StringBuilder();
        char ch, ch_search='月';

        // "2017年10月1日" yields "2017年10月"; if 月 never appears, the whole string is copied.
        for (int i=0; i< s.length(); i++)
        {
            ch=s.charAt(i);
            sb.append(String.format(Locale.getDefault(), "%c", ch));
            if (ch==ch_search)
            {
                break;
            }
        }
        return sb.toString();
    }
}
