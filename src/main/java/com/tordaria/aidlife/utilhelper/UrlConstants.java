/*
 * Builds each server endpoint as one root prefix plus a script name. The root comes from the
 * aidlife.root_url system property when it is set, or else from a built-in default. It is read
 * once when the class initializes, so setting the property later changes none of these constants.
 */
package com.tordaria.aidlife.utilhelper;

public class UrlConstants {

    /*Project's Root Url, unless the setting aidlife.root_url points elsewhere*/
    private static final String ROOT_URL = System.getProperty("aidlife.root_url", "https://shopapp.example/user/app/");

    /*<---------------URL constants------------------->*/

    public static final String URL_VERIFY = ROOT_URL + "verify.php";
    /**
     * Each constant is plain concatenation, so the root must end with a slash for the script name
     * to join as a path.
     */
    public static final String URL_HOME = ROOT_URL + "home.php";
    public static final String URL_PROFILE = ROOT_URL + "profile.php";
    public static final String URL_GET_USER_NAME = ROOT_URL + "get_user.php";
    public static final String URL_ASSOCIATE_REGISTRATION = ROOT_URL + "associate_regs.php";
    public static final String URL_GET_POST_OFFICE = ROOT_URL + "get_po.php";
    public static final String URL_GET_DISTRICT_POLICE_STATE = ROOT_URL + "get_dist.php";
    public static final String URL_GET_BANK_BRANCH = ROOT_URL + "get_bnk_brnch.php";
    public static final String URL_GET_PLAN = ROOT_URL + "plan.php";
    public static final String URL_MY_WALLET = ROOT_URL + "wallet.php";
    public static final String URL_TOPUP = ROOT_URL + "topup.php";
    public static final String URL_VOUCHER = ROOT_URL + "voucher.php";
    public static final String URL_TRANSFER_AMOUNT = ROOT_URL + "transfer.php";
    public static final String URL_UPDATE_PROFILE = ROOT_URL + "update_profile.php";
    public static final String URL_CHANGE_PASSWORD = ROOT_URL + "change_pass.php";
    public static final String URL_UPLOAD_PROFILE_PICTURE = ROOT_URL + "upload.php";
    public static final String URL_GET_MY_PLAN_LIST = ROOT_URL + "my_plan.php";
    /**
     * Ends with the uid query key, so callers append the user id, e.g. URL_TREE_VIEW + "42"
     * requests treeview.php?uid=42 under the root.
     */
    public static final String URL_TREE_VIEW = ROOT_URL + "treeview.php?uid=";

    /*<---------------URL constants------------------->*/

}
