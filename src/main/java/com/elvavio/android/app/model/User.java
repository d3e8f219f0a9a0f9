package com.elvavio.android.app.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * The signed-in account kept in the local store (one row at most): its token, mobile number,
 * user type (1 teacher, 2 and 5 student) and status (4 means a password must still be set).
 */
@Entity
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id(autoincrement = true)
    private Long id;
    private String token;
    private String mobile;
    private Integer userType;
    private Integer status;

    public User(Long id, String token, String mobile, Integer userType, Integer status) {
        this.id = id;
        this.token = token;
        this.mobile = mobile;
        this.userType = userType;
        this.status = status;
    }

    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
