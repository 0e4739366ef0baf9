/*
 * Holds one cached string and the time it was saved, as a serializable bean that FileCache writes
 * into a single disk entry and rebuilds on read.
 */
package cn.galtadex.cupid.android.common.cache;

import java.io.Serializable;
import java.util.Date;

public class CacheEntry implements Serializable {
    private String value;
    private Date time;

    public CacheEntry() {

    }

    public CacheEntry(String value, Date time) {
        this.value = value;
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
