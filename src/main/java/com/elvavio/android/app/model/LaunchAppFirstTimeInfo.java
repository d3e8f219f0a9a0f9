/*
 * A greenDAO entity in the local store. id is the generated row key, and versionCode is the only
 * data column.
 */
package com.elvavio.android.app.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Records that the app was launched once with the given version code.
 */
@Entity
public class LaunchAppFirstTimeInfo {
    @Id(autoincrement = true)
    private Long id;
    private int versionCode;

    /**
     * Leaves id null so greenDAO assigns the next key when the row is inserted.
     */
    public LaunchAppFirstTimeInfo(int versionCode) {
        this.versionCode = versionCode;
    }

    public LaunchAppFirstTimeInfo(Long id, int versionCode) {
        this.id = id;
        this.versionCode = versionCode;
    }

    /**
     * Needed so greenDAO can create empty instances.
     */
    public LaunchAppFirstTimeInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
