/*
 * A greenDAO entity in the local store, holding one counter row. The advert's own id is an
 * ordinary column, and the row key is the separate autoincrement key. So nothing shown stops
 * several rows from having the same advert id, for example one for each date or type.
 */
package com.elvavio.android.app.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * How many times the home banner showed one advert (id, type) on one day (date, "yyyy-MM-dd"),
 * kept until it has been reported.
 */
@Entity
public class AdvShowCount {
    /**
     * The key is generated on insert, so a new row leaves it null.
     */
    @Id(autoincrement = true)
    private Long key;
    private Long id;
    private String type;
    private String date;
    private Long count;

    /**
     * Used for loading rows as well as building them. For a new row pass null as key; count is a
     * Long and may also be null.
     */
    public AdvShowCount(Long key, Long id, String type, String date, Long count) {
        this.key = key;
        this.id = id;
        this.type = type;
        this.date = date;
        this.count = count;
    }

    /**
     * Needed so greenDAO can create empty instances.
     */
    public AdvShowCount() {
    }

    public Long getKey() {
        return this.key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getCount() {
        return this.count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
