/*
 * Shifts a date by seconds, going back for negative values. 1000L keeps the product from
 * overflowing an int.
 */
package kd.bos.ha.watch.util;

import java.util.Date;

public class CommonUtil {

    /**
     * 时间加减秒数
     */
    public static Date dateAdd(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }
}
