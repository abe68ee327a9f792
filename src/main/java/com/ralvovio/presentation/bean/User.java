/*
 * Carries one account's profile, traffic counters, balance, plan and subscription data, with
 * fastjson JSONField names mapping the payload's snake_case or one-letter keys onto the fields.
 * Most accessors pass values straight through, but several getters derive their result: the
 * balance is scaled, the plan id and name prefer the attached Plan, and a missing expiry becomes a
 * date one month ahead. Reading a value back through one of those getters can therefore differ
 * from what its setter stored.
 */
package com.ralvovio.presentation.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralvovio.demo.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class User {

    private String id;
    private String uuid;

    @JSONField(name = "user_name")
    private String username;

    @JSONField(name = "passwd")
    private String password;

    @JSONField(name = "avatar_url")
    private String avatar;

    private String email;
    private Plan plan;

    @JSONField(name = "transfer_enable")
    private long totalTraffic;

    /**
     * The keys "u" and "d" fill the upload and download counters; like the total, they are long,
     * so byte counts above Integer.MAX_VALUE parse without overflow.
     */
    @JSONField(name = "u")
    private long uploadTraffic;

    @JSONField(name = "d")
    private long downloadTraffic;

    /**
     * Kept as the raw balance string; the scaling happens only when getMoney reads it.
     */
    @JSONField(name = "balance")
    private String money;

    @JSONField(name = "im_type")
    private String imType;

    @JSONField(name = "im_value")
    private String imValue;

    @JSONField(name="telegram_id")
    private String telegramId;

    private String token;

    /**
     * Filled from plan_id, but getVipId can still return a larger id taken from the attached Plan.
     */
    @JSONField(name = "plan_id")
    private int vipId;
    private String vipName;
    /**
     * The expiry is parsed from strings in the "yyyy-MM-dd HH:mm:ss" pattern.
     */
    @JSONField(name = "class_expire", format = "yyyy-MM-dd HH:mm:ss")
    private Date vipExpireTime;

    @JSONField(name="reset_day")
    private String resetDays;

    private String inviteCode;
    private List<String> cookie;

    @JSONField(name = "subscribe_url")
    private String subscribeUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public long getUploadTraffic() {
        return uploadTraffic;
    }

    public void setUploadTraffic(long uploadTraffic) {
        this.uploadTraffic = uploadTraffic;
    }

    public long getDownloadTraffic() {
        return downloadTraffic;
    }

    public void setDownloadTraffic(long downloadTraffic) {
        this.downloadTraffic = downloadTraffic;
    }

    public String getMoney() {
        // Parses the stored string and divides by 100, returning Double's string form rather than
        // a two-decimal value: "1250" gives "12.5" and "5" gives "0.05". A null or non-numeric
        // balance makes parseDouble throw, which yields "0.00".
        try {
            return "" + (Double.parseDouble(money) / 100D);
        } catch (Exception e) {
            return "0.00";
        }
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getImValue() {
        return imValue;
    }

    public void setImValue(String imValue) {
        this.imValue = imValue;
    }

    public String getTelegramId() {
        return telegramId;
    }

    public void setTelegramId(String telegramId) {
        this.telegramId = telegramId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVipId() {
        // With a Plan attached, returns the larger of its parsed id and vipId, so a plan id "3"
        // with vipId 1 gives 3. A non-numeric plan id is printed as a stack trace and falls
        // through to vipId.
        if (plan != null) {
            try {
                return Math.max(Integer.parseInt(plan.getId()), vipId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public String getVipName() {
        try {
            // The plan's name goes to StringUtils.defaultIfEmpty with vipName as the fallback. Any
            // exception, including the NullPointerException from a null plan, also returns
            // vipName.
            return StringUtils.defaultIfEmpty(plan.getName(), vipName);
        } catch (Exception e) {
            return vipName;
        }
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public Date getVipExpireTime() {
        // When no expiry was parsed, each call builds a fresh date one month after now and stores
        // nothing. Repeated reads therefore return different instants.
        if (vipExpireTime == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            return calendar.getTime();
        }
        return vipExpireTime;
    }

    public void setVipExpireTime(Date vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public List<String> getCookie() {
        return cookie;
    }

    public void setCookie(List<String> cookie) {
        this.cookie = cookie;
    }

    public String getSubscribeUrl() {
        return subscribeUrl;
    }

    public void setSubscribeUrl(String subscribeUrl) {
        this.subscribeUrl = subscribeUrl;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public Plan getPlan() {
        return plan;
    }

    public String getResetDays() {
        return resetDays;
    }

    public void setResetDays(String resetDays) {
        this.resetDays = resetDays;
    }
}
