/*
 * Keeps app settings in five private SharedPreferences files. guide holds organization data, the
 * welcome image, the domain URL and the open-solution value; account holds credentials, photo URL
 * and nickname; setting holds toggles and the update id; the other two hold tip flags and the
 * shortcut flag. All five are opened in the constructor, so ContextModule must already have a
 * context when the module is created. Every write commits synchronously, and each getter returns a
 * fixed default when its key is unset.
 */
package com.dradador.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dradador.common.util.AESUtils;
import com.dradador.common.util.StringUtils;
import com.dradador.module.ContextModule;

/**
 * SharedPreference读写模块
 */
public class PrefModule implements com.dradador.module.Module {
    /**
     * Key strings are the names stored on disk; changing one makes values saved under the old name
     * unreadable.
     */
    public static final String GUIDE_ORGID = "orgID";
    public static final String GUIDE_ORGNAME = "orgName";
    public static final String GUIDE_ORGCODE = "orgCode";

    public static final String GUIDE_WELCOME_URL = "welcomeImgUrl";
    public static final String OPENSOLUTION = "OpenSolution";

    /**
     * ACCOUNT_IS_LOGIN_AUTO is stored in the setting file and ACCOUNT_DOMAINURLE in the guide
     * file, not in account.
     */
    public static final String ACCOUNT_ID = "accountName";
    public static final String ACCOUNT_PWD = "accountPwd";
    public static final String ACCOUNT_IS_LOGIN_AUTO = "isLoginAuto";
    public static final String ACCOUNT_PHOTO_URL = "accountPhotoURL";
    public static final String ACCOUNT_NICKNAME = "accountNickname";
    public static final String ACCOUNT_DOMAINURLE = "domainurl";

    public static final String SETTING_IS_SHOWMSG = "showmsgwhenreceived";
    public static final String SETTING_IS_DOWNLOAD_AUTO = "autodownloaduncompleted";
    public static final String SETTING_NETOFDOWNLOAD = "netofdownload";
    public static final String SETTING_IS_UPDATE_AUTO = "autoupdate";
    public static final String SETTING_UPDATEID = "updateid";
    public static final String SETTING_ACCESSMESSAGE = "accessmessage";
    public static final String SETTING_FREEMEMORY = "freememory";
    public static final String SETTING_ONLIENPLAY = "onlienplay";
    public static final String SETTING_DOWNLOADDIR= "downloaddir";

    public static final String SHORTCUT_IS_CREATED = "iscreated";

    private SharedPreferences guide;
    private SharedPreferences account;
    private SharedPreferences setting;
    private SharedPreferences tippref;
    private SharedPreferences shortcut;

    public void clearTipPref(){
        // Clearing removes every tip key, so getTipDisplay reports true for all of them again.
        tippref.edit().clear().commit();
    }

    public PrefModule() {
        Context context = ContextModule.getContext();
        guide = context.getSharedPreferences("guide_shared", Context.MODE_PRIVATE);
        account = context.getSharedPreferences("account_shared", Context.MODE_PRIVATE);
        setting = context.getSharedPreferences("setting_shared", Context.MODE_PRIVATE);
        tippref = context.getSharedPreferences("tip_shared", Context.MODE_PRIVATE);
        shortcut = context.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
    }

    public String getName() {
        return PrefModule.class.getSimpleName();
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    public void setDomainUrl(String url){
        guide.edit().putString(ACCOUNT_DOMAINURLE, url).commit();
    }

    public String getDomainUrl(){
        return guide.getString(ACCOUNT_DOMAINURLE, "");
    }

    public void setOpenSolution(int solution){
        guide.edit().putInt(OPENSOLUTION, solution).commit();
    }

    /**
     * Returns 2 when nothing has been stored.
     */
    public int getOpenSolution(){
        return guide.getInt(OPENSOLUTION, 2);
    }

    public boolean isShortcutCreated() {
        return shortcut.getBoolean(SHORTCUT_IS_CREATED, false);
    }

    public void setShortcutCreated(boolean isShortcutExists) {
        shortcut.edit().putBoolean(SHORTCUT_IS_CREATED, isShortcutExists).commit();
    }

    /**
     * Returns a boxed Boolean, though the stored value and its default are never null.
     */
    public Boolean isShowMsg(){
        return setting.getBoolean(SETTING_IS_SHOWMSG, true);
    }

    public void setShowMsg(boolean show){
        setting.edit().putBoolean(SETTING_IS_SHOWMSG, show).commit();
    }
    public String getOrgCode() {

        return guide.getString(GUIDE_ORGCODE, "");
    }

    public String getOrgID() {

        return guide.getString(GUIDE_ORGID, "");
    }

    public String getOrgName() {

        return guide.getString(GUIDE_ORGNAME, "");
    }

    /**
     * A value that StringUtils.isNotEmpty rejects leaves the stored name in place, whereas
     * setGuide writes whatever it is given.
     */
    public void setOrgNameNotEmpty(String orgName){
        if(StringUtils.isNotEmpty(orgName)){
            guide.edit().putString(GUIDE_ORGNAME,orgName).commit();
        }
    }

    public String getWelcomeImgUrl() {
        return guide.getString(GUIDE_WELCOME_URL, "");
    }

    public void setWelcomeImgUrlNotEmpty(String welcomeImgUrl){
        if(StringUtils.isNotEmpty(welcomeImgUrl)){
            guide.edit().putString(GUIDE_WELCOME_URL,welcomeImgUrl).commit();
        }
    }

    @SuppressLint("DefaultLocale")
    public void setGuide(String orgID, String orgCode,String orgName) {
        guide.edit()
                .putString(GUIDE_ORGID, orgID)
                .putString(GUIDE_ORGNAME, orgName)
                .putString(GUIDE_ORGCODE, orgCode == null ? "" : orgCode.toLowerCase())
                .commit();
    }

    public boolean isLoginAuto() {
        return setting.getBoolean(ACCOUNT_IS_LOGIN_AUTO, false);
    }

    public void setLoginAuto(boolean isLoginAuto) {
        setting.edit().putBoolean(ACCOUNT_IS_LOGIN_AUTO, isLoginAuto).commit();
    }

    /**
     * The stored value is ciphertext written by setAccountPreferences and goes through
     * AESUtils.decrypt on every read, including the empty default when nothing was saved.
     */
    public String getAccountID() {
        return AESUtils.decrypt(account.getString(ACCOUNT_ID, ""));
    }

    public String getAccountPassword() {
        return AESUtils.decrypt(account.getString(ACCOUNT_PWD, ""));
    }

    /**
     * Name and password are encrypted separately but committed in one editor, so both change
     * together.
     */
    public void setAccountPreferences(String accountName, String accountPwd) {
        SharedPreferences.Editor editor = account.edit();
        editor.putString(ACCOUNT_ID, AESUtils.encrypt(accountName));
        editor.putString(ACCOUNT_PWD, AESUtils.encrypt(accountPwd));
        editor.commit();
    }

    public void setAccountPhotoURL(String url) {
        account.edit().putString(ACCOUNT_PHOTO_URL, url).commit();
    }

    public String getAccountPhotoURL() {
        return account.getString(ACCOUNT_PHOTO_URL, "");
    }

    public void setAccountNickname(String nickname) {
        account.edit().putString(ACCOUNT_NICKNAME, nickname).commit();
    }

    public String getAccountNickname() {
        return account.getString(ACCOUNT_NICKNAME, "");
    }

    /**
     * Reads a literal key rather than a constant; defaults to true.
     */
    public boolean isShowPushedMessage() {
        return setting.getBoolean("isShowPushedMessage", true);
    }

    public boolean isUpdateAuto() {
        return setting.getBoolean(SETTING_IS_UPDATE_AUTO, true);
    }

    public void setUpdateAuto(boolean isChecked) {
        setting.edit().putBoolean(SETTING_IS_UPDATE_AUTO, isChecked).commit();
    }

    public void setUpdateId(long id) {
        setting.edit().putLong(SETTING_UPDATEID, id).commit();
    }

    /**
     * Returns 0 when no update id has been stored.
     */
    public long getUpdateId() {
        return setting.getLong(SETTING_UPDATEID, 0);
    }

    public boolean getAccessmessage() {
        return setting.getBoolean(SETTING_ACCESSMESSAGE, true);
    }

    public boolean getAutodownloaduncompleted() {
        return setting.getBoolean(SETTING_IS_DOWNLOAD_AUTO, true);
    }

    /**
     * Each tip has its own caller-chosen key in tip_shared; keys never written read as true.
     */
    public boolean getTipDisplay(String key) {
        return tippref.getBoolean(key, true);
    }

    public void setTipDisplay(String key, boolean value) {
        tippref.edit().putBoolean(key, value).commit();
    }
}
